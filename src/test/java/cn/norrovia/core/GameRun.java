/*
 * Registers recorders for the game-facing events before launching the activity, and stores each
 * event as "type data" in received. It then feeds script lines to play, which idles the main
 * looper after each line so posted loads and shows finish before the next one. ULQihooAdvTest
 * calls the same launch, play, received and viewsShowing, and its expected lines follow these
 * formats.
 */
package cn.norrovia.core;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's start: plays the game's part under Robolectric. It launches ULSplashActivity, prints
 * what the game receives, then runs the script that -Dgame names, a line at a time:
 * "EVENT JSON" dispatches an event, "tap TEXT" clicks the newest view showing TEXT,
 * "wait SECONDS" lets that much main-looper time pass, and "#" starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    /** What the game has received since the launch, a line each: the event and its data. */
    static final List<String> received = new ArrayList<>();
    static ActivityController<ULSplashActivity> app;

    @Test
    public void play() throws Exception {
        launch();
        // The script path comes from the game system property. Each line is echoed with "> "
        // before it runs, so the output interleaves commands with the events they caused.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("game")))) {
            System.out.println("> " + line);
            play(line);
        }
        app.destroy();
    }

    /**
     * Launches the app afresh: Robolectric keeps the dispatcher's listeners and the modules of
     * the run before.
     */
    static void launch() throws Exception {
        // The dispatcher is a static singleton with no way to remove listeners, so its map is
        // emptied by reflection.
        Field listenerMap = ULEventDispatcher.class.getDeclaredField("listenerMap");
        listenerMap.setAccessible(true);
        ((Map<?, ?>) listenerMap.get(ULEventDispatcher.getInstance())).clear();
        NorroViaManager.modules.clear();
        received.clear();
        for (String type : new String[]{"/c/showAdvResult", "/c/closeAdvResult", "eventShowQihooAdvCallBack", "eventULAccountTask"}) {
            // Priority 0 puts these recorders ahead of any listener a test adds with a lower
            // priority, such as -2.
            ULEventDispatcher.getInstance().addEventListener(type, 0, e -> {
                // String[] data prints through Arrays.toString, e.g. [3, ULQihooAdv, video, …].
                // Other data prints through its toString, which for a JSON value is compact JSON.
                String line = type + " " + (e.data instanceof String[] ? Arrays.toString((String[]) e.data) : e.data);
                System.out.println(line);
                received.add(line);
            });
        }
        // setup takes the activity through create, start and resume, so ULSplashActivity.onCreate
        // calls NorroViaManager.init here.
        app = Robolectric.buildActivity(ULSplashActivity.class).setup();
        shadowOf(getMainLooper()).idle();
    }

    static void play(String line) {
        // The limit of 2 keeps spaces in the rest, so "tap Reward video" gives tap and "Reward
        // video". An event name without data after it leaves no words[1] and throws.
        String[] words = line.trim().split(" ", 2);
        if (words[0].equals("tap")) {
            List<TextView> views = viewsShowing(words[1]);
            if (views.isEmpty()) {
                throw new AssertionError("No view shows " + words[1]);
            }
            // Views are collected depth first with children in index order, so the last match is
            // the latest added among its siblings.
            views.get(views.size() - 1).performClick();
        } else if (words[0].equals("wait")) {
            // Advances the main looper's clock and runs the delayed tasks that fall due, such as
            // the reward video's end after 15 seconds.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
        } else if (!words[0].isEmpty() && !words[0].startsWith("#")) {
            ULEventDispatcher.getInstance().dispatchEventWith(words[0], Json.parse(words[1]));
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The views on the activity that show text, oldest first. */
    static List<TextView> viewsShowing(String text) {
        List<TextView> found = new ArrayList<>();
        addViewsShowing(app.get().getWindow().getDecorView(), text, found);
        return found;
    }

    private static void addViewsShowing(View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addViewsShowing(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
