/*
 * Reads norrovia_config.json from the activity's assets and builds one module per class name in
 * its "modules" array, then initialises each module in list order. The static activity, config and
 * module list are shared by every module: ULModuleBaseAdv reads advInfo through getConfig and
 * walks modules in showNextAdv. init must run before anything reads them. dispose clears only the
 * module list.
 */
package cn.norrovia.core;

import android.app.Activity;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK: reads its config and creates and initialises the modules that the config names,
 * in their order.
 */
public class NorroViaManager {
    private static Activity gameActivity;
    private static JsonObject config;
    /** The modules in the config's order, which is the order of showNextAdv. */
    static final List<ULModuleBaseAdv> modules = new ArrayList<>();

    public static void init(Activity activity) {
        gameActivity = activity;
        try (Reader reader = new InputStreamReader(activity.getAssets().open("norrovia_config.json"), "UTF-8")) {
            config = Json.parse(reader).asObject();
            for (JsonValue className : config.get("modules").asArray()) {
                // Each class must extend ULModuleBaseAdv and have a public no-argument
                // constructor. Any failure in this block is rethrown as IllegalStateException, and
                // the modules added before the failure stay in the list.
                modules.add((ULModuleBaseAdv) Class.forName(className.asString()).newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Initialisation starts only after every module is built, so a module that is initialising
        // can already find the modules after it. Errors thrown from here propagate unwrapped.
        for (ULModuleBaseAdv module : modules) {
            module.initModuleAdv();
            module.onInitModule();
        }
    }

    public static void dispose() {
        for (ULModuleBaseAdv module : modules) {
            module.onDisposeModule();
        }
        modules.clear();
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static JsonObject getConfig() {
        return config;
    }
}
