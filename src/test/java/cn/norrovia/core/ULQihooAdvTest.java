/*
 * Each test relaunches through GameRun and drives the module with script lines. It then compares
 * GameRun.received, in order, with lines built by request and result. assertReceived clears
 * received afterwards, so a later check sees only newer events.
 */
package cn.norrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULQihooAdv;

import com.eclipsesource.json.Json;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The module's ads as the game sees them, through the real start and the Torch stand-in's views.
 * In the scripts and the expected lines, ' stands for ".
 */
@RunWith(RobolectricTestRunner.class)
public class ULQihooAdvTest {
    private static final String VIDEO = "eventShowQihooVideoAdv {'advId':'qihoo_video'}";
    private static final String INTER = "eventShowQihooInterAdv {'advId':'qihoo_inter'}";
    /**
     * Every show request is expected to be reported first as an eventULAccountTask with String[]
     * data. request rebuilds that data's Arrays.toString form, in which an empty element appears
     * as ", , ".
     */
    private static final String VIDEO_REQUEST = request("video", "video_group", "qihoo_video");
    private static final String VIDEO_SHOW = result("qihoo_video", "show", "");

    @Before
    public void launch() throws Exception {
        GameRun.launch();
    }

    private static void play(String... lines) {
        for (String line : lines) {
            GameRun.play(line.replace('\'', '"'));
        }
    }

    private static void assertReceived(String... lines) {
        List<String> expected = new ArrayList<>();
        for (String line : lines) {
            expected.add(line.replace('\'', '"'));
        }
        assertEquals(expected, GameRun.received);
        GameRun.received.clear();
    }

    private static String request(String type, String groupId, String advId) {
        return "eventULAccountTask [3, ULQihooAdv, " + type + ", branchAdvRequest, , " + groupId + ", " + advId + "]";
    }

    private static String result(String advId, String result, String msg) {
        return "/c/showAdvResult {'advId':'" + advId + "','result':'" + result + "','msg':'" + msg + "'}";
    }

    @Test
    public void startPreloadsAVideoAndShowEventsStopAtTheModule() {
        List<String> passedOn = new ArrayList<>();
        for (String type : new String[]{"eventShowQihooVideoAdv", "/c/closeAdv"}) {
            // At priority -2 these listeners run after the recorders at 0. Only the closeAdv event
            // is expected to reach them, so the video show event must have been stopped before
            // them.
            ULEventDispatcher.getInstance().addEventListener(type, -2, e -> passedOn.add(type));
        }
        play(VIDEO, "/c/closeAdv {'advId':'qihoo_video'}");
        assertReceived(VIDEO_REQUEST, VIDEO_SHOW);
        assertEquals(Collections.singletonList("/c/closeAdv"), passedOn);
    }

    @Test
    public void rewardVideoPlayedToItsEndClosesAndTheNextIsReady() {
        // wait 15 reaches VIDEO_LENGTH_MILLIS, so the video counts as played to its end. The
        // second VIDEO must then find a newly loaded video and show it.
        play(VIDEO, "wait 15", "tap Close", VIDEO);
        assertReceived(VIDEO_REQUEST, VIDEO_SHOW,
                result("qihoo_video", "close", ""),
                VIDEO_REQUEST, VIDEO_SHOW);
    }

    @Test
    public void rewardVideoClosedEarlyFailsUnlessItWasClicked() {
        // 14 seconds is short of the video's length, so the close comes with isPlayCompletion
        // false. It is expected as a failure followed by the module's own callback event.
        play(VIDEO, "wait 14", "tap Close");
        assertReceived(VIDEO_REQUEST, VIDEO_SHOW,
                result("qihoo_video", "failed", "视频未播放完就关闭"), "eventShowQihooAdvCallBack 视频未播放完就关闭");
        // With no wait, a click before the close is expected to turn the early close into click
        // and close results.
        play(VIDEO, "tap Reward video", "tap Close");
        assertReceived(VIDEO_REQUEST, VIDEO_SHOW,
                result("qihoo_video", "click", ""), result("qihoo_video", "close", ""));
    }

    @Test
    public void bannerShowsAtItsGravityAndReportsClickAndClose() {
        // The unknown advId has no advInfo entry, so its request carries an empty group id. Both
        // banners show, and tap hits the newer one, so the click and close name unknown.
        play("eventShowQihooBannerAdv {'advId':'qihoo_banner_top'}", "eventShowQihooBannerAdv {'advId':'unknown'}", "tap Banner ad", "tap Close");
        assertReceived(request("banner", "banner_group", "qihoo_banner_top"),
                result("qihoo_banner_top", "ready", ""), result("qihoo_banner_top", "show", ""),
                request("banner", "", "unknown"), result("unknown", "ready", ""), result("unknown", "show", ""),
                result("unknown", "click", ""), result("unknown", "close", ""));
        ViewGroup content = GameRun.app.get().findViewById(android.R.id.content);
        // The content view's first two children are laid out at the top and at the bottom, and one
        // banner text remains after the close.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams()).gravity);
        assertEquals(1, GameRun.viewsShowing("Banner ad").size());
    }

    @Test
    public void closeAdvRemovesAShownBannerOnly() {
        play("eventShowQihooBannerAdv {'advId':'qihoo_banner_bottom'}", "eventShowQihooBannerAdv {'advId':'qihoo_banner_bottom'}", INTER);
        GameRun.received.clear();
        play("/c/closeAdv {'advId':'qihoo_banner_bottom'}", "/c/closeAdv {'advId':'qihoo_banner_bottom'}", "/c/closeAdv {'advId':'qihoo_inter'}");
        // Only the banner closes are expected to report: the first succeeds and the second finds
        // nothing shown and fails. The interstitial's close sends no result and leaves its view.
        assertReceived("/c/closeAdvResult {'advId':'qihoo_banner_bottom','result':'success'}",
                "/c/closeAdvResult {'advId':'qihoo_banner_bottom','result':'failed'}");
        assertEquals(0, GameRun.viewsShowing("Banner ad").size());
        assertEquals(1, GameRun.viewsShowing("Interstitial ad").size());
    }

    @Test
    public void interstitialShowsAndReportsClickAndClose() {
        play(INTER, "tap Interstitial ad", "tap Close");
        assertReceived(request("interstitial", "inter_group", "qihoo_inter"), result("qihoo_inter", "show", ""),
                result("qihoo_inter", "click", ""), result("qihoo_inter", "close", ""));
        assertEquals(0, GameRun.viewsShowing("Interstitial ad").size());
    }

    @Test
    public void failuresGoToTheNextModuleThatServesTheTypeUnlessStopped() {
        // Empty ad space ids make every banner and interstitial load fail with "ad space id is
        // empty". The extra module is placed last, so it receives what the first module passes on.
        NorroViaManager.getConfig().set("s_sdk_adv_qihoo_bannerid", "").set("s_sdk_adv_qihoo_interid", "");
        NorroViaManager.modules.add(new ULQihooAdv());
        String error = "errorCode:40001;errorMsg:ad space id is empty";
        play("eventShowQihooBannerAdv {'advId':'qihoo_banner_bottom'}");
        // The first module reports its error and hands the request on. The last module has nobody
        // after it, so it sends the failed result with the coded message.
        assertReceived(request("banner", "banner_group", "qihoo_banner_bottom"), "eventShowQihooAdvCallBack " + error,
                request("banner", "banner_group", "qihoo_banner_bottom"), result("qihoo_banner_bottom", "failed", error),
                "eventShowQihooAdvCallBack " + error);
        assertEquals(0, ((ViewGroup) GameRun.app.get().findViewById(android.R.id.content)).getChildCount());
        // The next module does not serve splash ads: it is passed by.
        NorroViaManager.modules.get(0).showNextAdv(ULModuleBaseAdv.advType.typeSplash, Json.parse("{\"advId\":\"splash\"}").asObject(), "no splash", false);
        assertReceived(result("splash", "failed", "no splash"));
        // isStopDispatch true makes the first module report the failure itself, with the bare
        // error message, and hand nothing on. Only one request is expected.
        play("eventShowQihooInterAdv {'advId':'qihoo_inter','isStopDispatch':true}");
        assertReceived(request("interstitial", "inter_group", "qihoo_inter"),
                result("qihoo_inter", "failed", "ad space id is empty"), "eventShowQihooAdvCallBack ad space id is empty");
        // A second request before the first one's reload finds no video ready.
        NorroViaManager.modules.remove(1);
        // Dispatched directly rather than through play, so the main looper is not idled. The
        // reload of the consumed video has therefore not run when the second VIDEO arrives.
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowQihooVideoAdv", Json.parse("{\"advId\":\"qihoo_video\"}"));
        play(VIDEO);
        assertTrue(GameRun.received.contains(result("qihoo_video", "failed", "广告加载失败").replace('\'', '"')));
        assertTrue(GameRun.received.contains("eventShowQihooAdvCallBack 广告加载失败"));
    }

    @Test
    public void destroyDisposesTheModules() {
        play(VIDEO, INTER);
        // destroy runs NorroViaManager.dispose. After that, neither the reward video nor the
        // interstitial is expected to remain on screen.
        GameRun.app.destroy();
        assertEquals(0, GameRun.viewsShowing("Reward video").size());
        assertEquals(0, GameRun.viewsShowing("Interstitial ad").size());
    }

    @Test
    public void dispatcherCallsByPriorityAndStopsWhenAsked() {
        List<String> called = new ArrayList<>();
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // Priorities 1, 2, 1, 0 and -1 are added out of order. The calls follow 2, then the two 1s
        // in the order added, then 0, which stops the event before -1.
        dispatcher.addEventListener("test", 1, e -> called.add("b"));
        dispatcher.addEventListener("test", 2, e -> called.add("a" + e.data));
        dispatcher.addEventListener("test", 1, e -> called.add("c"));
        dispatcher.addEventListener("test", 0, e -> {
            called.add("stop");
            e.stopImmediatePropagation();
        });
        dispatcher.addEventListener("test", -1, e -> called.add("never"));
        dispatcher.dispatchEventWith("test", 1);
        dispatcher.dispatchEventWith("nobody listens", 1);
        assertEquals(Arrays.asList("a1", "b", "c", "stop"), called);
    }
}
