/*
 * Each subclass implements one show method per advType. It reports back through showReady,
 * showAdv, showClicked, showClose and the two close results, which become /c/showAdvResult and
 * /c/closeAdvResult events on the shared dispatcher. When a show fails, showNextAdv walks
 * NorroViaManager.modules after this module and skips those whose disabled set holds the type. It
 * then either calls the first taker's show method or sends the failure. Ad info for an id is
 * looked up in the config's advInfo array.
 */
package cn.norrovia.core;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * An ad module: shows the ad types it serves, reports results to the game and hands what it
 * cannot show to the next module.
 */
public abstract class ULModuleBaseAdv {
    public enum advType {typeSplash, typeVideo, typeBanner, typeInterstitial, typeEmbedded, typeGift, typeIcon, typeUrl}

    /**
     * Filled only by setDisableAdvPriority. It is read by other modules' showNextAdv, which checks
     * each later module's set, not its own.
     */
    private final EnumSet<advType> disableAdvTypes = EnumSet.noneOf(advType.class);

    public ULModuleBaseAdv() {
        // This runs inside the superclass constructor, before the subclass's field initialisers
        // and constructor body, so onConstructorAdv sees those fields unset.
        onConstructorAdv();
    }

    public abstract void initModuleAdv();

    public abstract void onConstructorAdv();

    public abstract void showSplashAdv(JsonValue json);

    public abstract void showVideoAdv(JsonValue json);

    public abstract void showBannerAdv(JsonValue json);

    public abstract void showInterstitialAdv(JsonValue json);

    public abstract void showEmbeddedAdv(JsonValue json);

    public abstract void showGiftAdv(JsonValue json);

    public abstract void showIconAdv(JsonValue json);

    public abstract void showUrlAdv(JsonValue json);

    public abstract void closeAdv(JsonValue json);

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String s);

    public abstract JsonObject onResultChannelInfo(JsonObject json);

    public abstract void onShowSuccess(advType type);

    public abstract void onShowFailed(advType type);

    public abstract void onShowCancel(advType type);

    public abstract String onJsonRpcCall(String s);

    /**
     * The types this module does not serve: showNextAdv passes them by.
     */
    public void setDisableAdvPriority(advType... types) {
        disableAdvTypes.addAll(Arrays.asList(types));
    }

    /**
     * The config's advInfo entry with this advId, or an empty object.
     */
    public JsonObject getBaseAdvInfoObjById(String advId) {
        // The config must hold an advInfo array of objects. The first entry whose advId matches
        // wins, and an entry without advId is compared as the empty string.
        for (JsonValue advInfo : NorroViaManager.getConfig().get("advInfo").asArray()) {
            if (advId.equals(ULTool.GetJsonVal(advInfo.asObject(), "advId", ""))) {
                return advInfo.asObject();
            }
        }
        return new JsonObject();
    }

    public String getBaseAdvInfoGroupIdById(String advId) {
        return ULTool.GetJsonVal(getBaseAdvInfoObjById(advId), "groupId", "");
    }

    public String getBaseAdvInfoTypeById(String advId) {
        return ULTool.GetJsonVal(getBaseAdvInfoObjById(advId), "type", "");
    }

    /**
     * These four send only their result word with an empty msg. The type argument does not enter
     * the event.
     */
    public void showReady(advType type, JsonObject json) {
        showAdvResult(json, "ready", "");
    }

    public void showAdv(advType type, JsonObject json) {
        showAdvResult(json, "show", "");
    }

    public void showClicked(advType type, JsonObject json) {
        showAdvResult(json, "click", "");
    }

    public void showClose(advType type, JsonObject json) {
        showAdvResult(json, "close", "");
    }

    public void showCloseResultSuccess(JsonObject json) {
        closeAdvResult(json, "success");
    }

    public void showCloseResultFailed(JsonObject json) {
        closeAdvResult(json, "failed");
    }

    /**
     * Hands the request to the next module in the config's order that serves the type. When
     * isStopDispatch is true or none is left, the game gets the failure with msg.
     */
    public void showNextAdv(advType type, JsonObject json, String msg, boolean isStopDispatch) {
        if (!isStopDispatch) {
            // indexOf compares by equals. A module not in the list gets -1, so the search starts
            // at the first module. For example, with modules [A, B, C] and B disabling typeBanner,
            // A's banner failure goes to C's showBannerAdv with the same json.
            for (int i = NorroViaManager.modules.indexOf(this) + 1; i < NorroViaManager.modules.size(); i++) {
                ULModuleBaseAdv module = NorroViaManager.modules.get(i);
                if (!module.disableAdvTypes.contains(type)) {
                    module.showAdvByType(type, json);
                    return;
                }
            }
        }
        // Reached when isStopDispatch is true or when no later module serves the type, so the game
        // sees the failure of the module that gave up last.
        showAdvResult(json, "failed", msg);
    }

    private void showAdvByType(advType type, JsonObject json) {
        // Every advType has a case. A null type throws NullPointerException.
        switch (type) {
            case typeSplash:
                showSplashAdv(json);
                break;
            case typeVideo:
                showVideoAdv(json);
                break;
            case typeBanner:
                showBannerAdv(json);
                break;
            case typeInterstitial:
                showInterstitialAdv(json);
                break;
            case typeEmbedded:
                showEmbeddedAdv(json);
                break;
            case typeGift:
                showGiftAdv(json);
                break;
            case typeIcon:
                showIconAdv(json);
                break;
            case typeUrl:
                showUrlAdv(json);
                break;
        }
    }

    private void showAdvResult(JsonObject json, String result, String msg) {
        // advId is copied from the request json, or left empty when missing, so the game can match
        // the result to its request.
        ULEventDispatcher.getInstance().dispatchEventWith("/c/showAdvResult", new JsonObject()
                .add("advId", ULTool.GetJsonVal(json, "advId", "")).add("result", result).add("msg", msg));
    }

    private void closeAdvResult(JsonObject json, String result) {
        ULEventDispatcher.getInstance().dispatchEventWith("/c/closeAdvResult", new JsonObject()
                .add("advId", ULTool.GetJsonVal(json, "advId", "")).add("result", result));
    }
}
