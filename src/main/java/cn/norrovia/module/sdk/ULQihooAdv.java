/*
 * Connects Torch ad loaders to the module's ad framework for video, banner and interstitial ads,
 * and disables the other ad types. Event listeners registered at init route show and close
 * requests into the show methods. Each request posts its work to the main looper, dispatches a
 * request-statistics event, then creates or reuses a loader. Loader callbacks report show, click,
 * close and ready back through the base class, or hand the request to showNextAdv and fire
 * eventShowQihooAdvCallBack on failure. One reward loader and its payload are shared across video
 * requests, banners are tracked per advId in two maps, and the interstitial loader is rebuilt for
 * each request.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.banner.TorchRenderBannerAdLoader;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;

public class ULQihooAdv extends ULModuleBaseAdv implements ULILifeCycle {
    private final static String TAG = "ULQihooAdv";
    /**
     * Created once by preLoadVideo and reused afterwards, so its single listener serves every
     * video request and reads videoJson and isVideoClick when each callback fires.
     */
    private TorchRenderRewardAdLoader videoAdLoader;
    private TorchRenderInterstitialAdLoader interAdLoader;
    /**
     * Payload of the latest video request; the shared listener reports every play, click and close
     * against it, so a new request replaces the target of those reports.
     */
    private JsonObject videoJson;
    /**
     * Fallback flag of the latest video request, passed to showNextAdv on load failure or early
     * close; banners and interstitials keep their own local copies instead.
     */
    private boolean isStopDispatch;
    /**
     * Set by a click during playback and cleared at each new request and at an early close, so
     * that closing after a click counts as a normal close rather than a failure.
     */
    private boolean isVideoClick;
    /**
     * Containers keyed by advId; each entry pairs with the loader stored under the same key in
     * bannerLoaderMap.
     */
    private HashMap<String, FrameLayout> bannerLayoutMap = new HashMap<>();
    private HashMap<String, TorchRenderBannerAdLoader> bannerLoaderMap = new HashMap<>();
    /**
     * Read once in initModuleAdv; the reward loader is built from it only when first created.
     */
    private String videoId;

    @Override
    public void initModuleAdv() {
        // Listeners go first so show requests from events can reach this module; videoId must be
        // set before preLoadVideo because the ad space is built from it.
        addListener();
        videoId = ULTool.getCopOrConfigString("s_sdk_adv_qihoo_videoid", "");
        preLoadVideo(ULSplashActivity.splashActivity);
    }

    @Override
    public void onConstructorAdv() {
        // These are the types whose show methods below have empty bodies.
        setDisableAdvPriority(advType.typeSplash, advType.typeEmbedded, advType.typeGift, advType.typeIcon, advType.typeUrl);
    }

    @Override
    public void showSplashAdv(JsonValue json) {
    }

    @Override
    public void showVideoAdv(final JsonValue json) {
        // Stored before posting so the shared video listener reports against this request even
        // before the posted work runs.
        videoJson = json.asObject();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String advId = json.asObject().get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                // 广告请求数据统计
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULQihooAdv", "video", "branchAdvRequest", "", advGroupId, advId));
                // Both per-request flags are reset here, on the main thread, before showing, so
                // callbacks from the new playback see fresh values.
                isStopDispatch = ULTool.GetJsonValBoolean(videoJson, "isStopDispatch", false);
                isVideoClick = false;
                // Creates the loader only if initModuleAdv did not; otherwise it does nothing and
                // isReady reflects the loads started earlier.
                preLoadVideo(NorroViaManager.getGameActivity());
                if (videoAdLoader.isReady()) {
                    videoAdLoader.show();
                } else {
                    // Not ready means no loaded ad, so the request moves to the next network, and
                    // the callback event carries the same reason text.
                    showNextAdv(advType.typeVideo, videoJson, "广告加载失败", isStopDispatch);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowQihooAdvCallBack", "广告加载失败");
                }
                // Runs after both the show and the failure branch, so the next request can find a
                // loaded ad.
                videoAdLoader.loadAds();
            }
        });
    }

    /**
     * The null check keeps the loader and its listener single; later calls do nothing.
     */
    private void preLoadVideo(final Activity activity) {
        if (videoAdLoader == null) {
            videoAdLoader = TorchAd.getRenderRewardAdLoader(activity, new TorchAdSpace(videoId), new TorchAdRewordLoaderListener() {
                @Override
                public void onAdLoadSuccess(String s) {
                    // 加载成功
                    ULLog.i(TAG, "showVideoAdv----onAdLoadSuccess:预加载广告");
                }

                @Override
                public void onAdLoadFailed(int errorCode, String errorMsg) {
                    // 加载失败
                    ULLog.e(TAG, "showVideoAdv----onAdLoadFailed:" + errorMsg);
                }

                @Override
                public void onAdVideoPlay() {
                    // Playback start is reported as the display of the current videoJson request.
                    ULLog.i(TAG, "showVideoAdv----onAdVideoPlay:");
                    // 对账展示数据统计
                    showAdv(advType.typeVideo, videoJson);
                }

                @Override
                public void onAdVideoStop() {
                    ULLog.i(TAG, "showVideoAdv----onAdVideoStop:");
                }

                @Override
                public void onAdClick() {
                    ULLog.i(TAG, "showVideoAdv----onAdClick:");
                    isVideoClick = true;
                    // 广告点击数据统计
                    showClicked(advType.typeVideo, videoJson);
                }

                @Override
                public void onAdClose(boolean isPlayCompletion) {
                    // Three cases: full playback is a normal close; an early close after a click
                    // is also a normal close and clears the click flag; any other early close is a
                    // failure that falls back to the next ad.
                    ULLog.i(TAG, "showVideoAdv----onAdClose:");
                    if (isPlayCompletion) {
                        // 视频完整播放完毕
                        showClose(advType.typeVideo, videoJson);
                    } else {
                        if (isVideoClick) {
                            // 视频播放中途点击了广告，关闭时按正常关闭处理
                            isVideoClick = false;
                            showClose(advType.typeVideo, videoJson);
                            return;
                        }
                        ULLog.e(TAG, "showVideoAdv----onAdClose:视频未播放完就关闭");
                        // 未播放完，调用其他广告
                        showNextAdv(advType.typeVideo, videoJson, "视频未播放完就关闭", isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowQihooAdvCallBack", "视频未播放完就关闭");
                    }
                }

                @Override
                public void onAdShow() {
                    ULLog.i(TAG, "showVideoAdv----onAdShow:");
                }
            });
            // Starts the first load right after creation so an ad may be ready when a show request
            // comes.
            videoAdLoader.loadAds();
        }
    }


    /**
     * Each call adds a new container over the game activity and creates a new loader. Both are
     * stored under the request's advId, replacing an earlier banner of that advId, until
     * removeBannerView drops them.
     */
    @Override
    public void showBannerAdv(JsonValue json) {
        final JsonObject bannerJson = json.asObject();
        // Held as a local captured by this banner's listener, so its fallback uses this request's
        // flag even if other banners follow.
        final boolean isStopDispatch = ULTool.GetJsonValBoolean(bannerJson, "isStopDispatch", false);
        // Queued before this request, so an earlier banner of the advId goes first.
        removeBannerView(bannerJson, false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike removeBannerView, this reads advId directly, so a request must contain
                // it.
                String advId = bannerJson.get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                // 广告请求数据统计
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULQihooAdv", "banner", "branchAdvRequest", "", advGroupId, advId));
                String bannerId = ULTool.getCopOrConfigString("s_sdk_adv_qihoo_bannerid", "");
                TorchAdSpace bannerTorch = new TorchAdSpace(bannerId); // 对应平台上创建的广告位标识
                //获取广告位展示位置配置，配置为bottom或未配置时在最下面展示，其他在最上面展示
                String gravity = ULTool.GetJsonVal(getBaseAdvInfoObjById(advId), "gravity", "bottom");
                final FrameLayout mBannerContainer = new FrameLayout(NorroViaManager.getGameActivity()); // banner 用来存放广告视图的容器
                FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if ("bottom".equals(gravity)) {
                    bannerParams.gravity = Gravity.BOTTOM;
                } else {
                    bannerParams.gravity = Gravity.TOP;
                }
                // addContentView layers the container over the activity's content, full width and
                // only as tall as the banner.
                NorroViaManager.getGameActivity().addContentView(mBannerContainer, bannerParams);
                // Replaces any entry for this advId; the removal queued before this post has
                // already cleared the earlier one.
                bannerLayoutMap.put(advId, mBannerContainer);
                TorchRenderBannerAdLoader bannerLoader = TorchAd.getRenderBannerAdLoader(NorroViaManager.getGameActivity(), bannerTorch, mBannerContainer, new TorchAdViewLoaderListener() {
                    @Override
                    public void onAdShow() {
                        // 对账展示数据统计
                        showAdv(advType.typeBanner, bannerJson);
                    }

                    @Override
                    public void onAdClose() {
                        // 关闭
                        showClose(advType.typeBanner, bannerJson);
                    }

                    @Override
                    public void onAdLoadSuccess(String s) {
                        // 加载成功
                        ULLog.i(TAG, "s:" + s);
                        // A successful load is reported as the banner being ready.
                        showReady(advType.typeBanner, bannerJson);

                    }

                    @Override
                    public void onAdLoadFailed(int errorCode, String errorMsg) {
                        // 加载失败
                        ULLog.e(TAG, "showBannerAdv----onAdLoadFailed: errorCode=" + errorCode + " ;errorMsg=" + errorMsg);
                        // Passing false drops the container and loader for this advId without
                        // sending a close result, since the client did not ask to close.
                        removeBannerView(bannerJson, false); // 加载失败后释放container
                        showNextAdv(advType.typeBanner, bannerJson, "errorCode:" + errorCode + ";errorMsg:" + errorMsg, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowQihooAdvCallBack", "errorCode:" + errorCode + ";errorMsg:" + errorMsg);
                    }

                    @Override
                    public void onAdClick() {
                        // 广告点击数据统计
                        showClicked(advType.typeBanner, bannerJson);
                    }
                });
                // Stored so removeBannerView can destroy this loader along with its container.
                bannerLoaderMap.put(advId, bannerLoader);
                // Load starts only after both maps hold this banner, so failure callbacks can find
                // and remove it.
                bannerLoader.loadAds();
            }
        });
    }

    private void removeBannerView(final JsonObject bannerJson, final boolean isClientCloseBanner) {
        // Posting keeps removal ordered with banner creation on the main looper, so the maps are
        // only touched on that thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A request without advId looks up "" and falls through to the no-banner branch.
                String advId = ULTool.GetJsonVal(bannerJson, "advId", "");
                FrameLayout mBannerContainer = bannerLayoutMap.get(advId);
                TorchRenderBannerAdLoader bannerLoader = bannerLoaderMap.get(advId);
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    // The container was added through addContentView, so its parent is the view it
                    // must be detached from.
                    ViewGroup parent = (ViewGroup) mBannerContainer.getParent();
                    parent.removeView(mBannerContainer);
                    bannerLayoutMap.remove(advId);
                    bannerLoader.destroy();
                    // Only a client close via closeAdv reports a result; internal cleanup with
                    // false reports nothing in either branch.
                    if (isClientCloseBanner) {
                        // 客户端成功关闭广告后返回
                        showCloseResultSuccess(bannerJson);
                    }
                } else {
                    // 当前无广告展示
                    if (isClientCloseBanner) {
                        ULLog.e(TAG, "当前无banner展示,关闭消息直接返回失败!");
                        // The client asked to close a banner that is not on screen, so the close
                        // result is failure.
                        showCloseResultFailed(bannerJson);
                    }
                }
            }
        });
    }

    @Override
    public void showInterstitialAdv(final JsonValue json) {
        // Captured by the listener below, so each interstitial's callbacks report against its own
        // request.
        final JsonObject interJson = json.asObject();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String advId = json.asObject().get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                // 广告请求数据统计
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULQihooAdv", "interstitial", "branchAdvRequest", "", advGroupId, advId));
                final boolean isStopDispatch = ULTool.GetJsonValBoolean(interJson, "isStopDispatch", false);
                String interId = ULTool.getCopOrConfigString("s_sdk_adv_qihoo_interid", "");
                // Each request destroys the previous loader before replacing it, so at most one
                // interstitial loader is held.
                if (interAdLoader != null) {
                    interAdLoader.destroy();
                }
                // There is no preload for interstitials: a new loader is built and shown at once,
                // and a load failure sends the request to the next network.
                interAdLoader = TorchAd.getRenderInterstitialAdLoader(NorroViaManager.getGameActivity(), new TorchAdSpace(interId), new TorchAdViewLoaderListener() {
                    @Override
                    public void onAdShow() {
                        ULLog.i(TAG, "showInterstitialAdv----onAdShow:");
                        // 对账展示数据统计
                        showAdv(advType.typeInterstitial, interJson);
                    }

                    @Override
                    public void onAdClose() {
                        ULLog.i(TAG, "showInterstitialAdv----onAdClose:");
                        showClose(advType.typeInterstitial, interJson);
                    }

                    @Override
                    public void onAdLoadSuccess(String s) {
                        ULLog.i(TAG, "showInterstitialAdv----onAdLoadSuccess:");
                    }

                    @Override
                    public void onAdLoadFailed(int errorCode, String errorMsg) {
                        ULLog.e(TAG, "showInterstitialAdv----onAdLoadFailed:" + errorMsg);
                        showNextAdv(advType.typeInterstitial, interJson, errorMsg, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowQihooAdvCallBack", errorMsg);
                    }

                    @Override
                    public void onAdClick() {
                        ULLog.i(TAG, "showInterstitialAdv----onAdClick:");
                        // 广告点击数据统计
                        showClicked(advType.typeInterstitial, interJson);
                    }
                });
                // Called right after creation; success shows through onAdShow and failure arrives
                // through onAdLoadFailed.
                interAdLoader.show();
            }
        });
    }

    @Override
    public void showEmbeddedAdv(JsonValue json) {
    }

    @Override
    public void showGiftAdv(JsonValue json) {
    }

    @Override
    public void showIconAdv(JsonValue json) {
    }

    @Override
    public void showUrlAdv(JsonValue json) {
    }

    @Override
    public void closeAdv(JsonValue json) {
        // A missing advId gives "", whose type lookup does not match "banner".
        String advId = ULTool.GetJsonVal(json.asObject(), "advId", "");
        String advType = getBaseAdvInfoTypeById(advId);
        // Only banners can be closed here; other ad types are ignored and get no close result.
        if ("banner".equals(advType)) {
            removeBannerView(json.asObject(), true);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");
    }

    private void addListener() {
        // Priority -1 with stopImmediatePropagation means later listeners for these show events do
        // not receive them once this module handles one.
        ULEventDispatcher.getInstance().addEventListener("eventShowQihooVideoAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                // 停止传递
                e.stopImmediatePropagation();
                showVideoAdv((JsonValue) e.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowQihooInterAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                // 停止传递
                e.stopImmediatePropagation();
                showInterstitialAdv((JsonValue) e.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowQihooBannerAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                // 停止传递
                e.stopImmediatePropagation();
                showBannerAdv((JsonValue) e.data);
            }
        });
        // This listener does not stop propagation, so other listeners of /c/closeAdv still receive
        // the close request.
        ULEventDispatcher.getInstance().addEventListener("/c/closeAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                closeAdv((JsonValue) e.data);
            }
        });
    }

    @Override
    public void onDisposeModule() {
        // Releases the shared video payload and destroys the interstitial and video loaders if
        // they were created.
        videoJson = null;
        if (interAdLoader != null) {
            interAdLoader.destroy();
        }
        if (videoAdLoader != null) {
            videoAdLoader.destroy();
        }
        bannerLayoutMap = null;
        bannerLoaderMap = null;
    }

    @Override
    public String onJsonAPI(String s) {
        // Returns null for any input.
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject json) {
        // Returns null whatever the input.
        return null;
    }

    @Override
    public void onShowSuccess(advType type) {
    }

    @Override
    public void onShowFailed(advType type) {
    }

    @Override
    public void onShowCancel(advType type) {
    }

    @Override
    public String onJsonRpcCall(String s) {
        // Returns null for any call.
        return null;
    }
}
