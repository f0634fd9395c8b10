/*
 * Brings the SDK up in a fixed order. WASdkProperties loads first, because every later step looks
 * up components through it. Then the core and user components start, and the online config request
 * decides how the callback is answered. The role setters and setDebugMode write into
 * WASdkProperties, and setDebugMode also reaches each core component. The client id and the
 * privacy and open URLs are read from the "wa_sdk_config" preferences, and the two page methods
 * answer onError 400 while their key is empty.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WebDialog;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.util.UUID;

/**
 * Static entry points of the SDK core: initialisation, the game's role data and the pages of the
 * online config.
 */
public final class WACoreProxy {

    private WACoreProxy() {
    }

    /**
     * Loads the SDK config and meta-data, starts every core and user component, then fetches the
     * online config. The callback is answered on the main thread once the online config arrives.
     */
    public static void initialize(Activity activity, final WACallback<Void> callback) {
        try {
            // Config problems surface as IllegalStateException. The callback then gets 400 with
            // the exception's message, and returning here means no component is created and no
            // online config is requested.
            WASdkProperties.getInstance().initialize(activity);
        } catch (IllegalStateException e) {
            LogUtil.e(WAConstants.TAG, "SDK initialize failed: " + LogUtil.getStackTrace(e));
            callback.onError(400, e.getMessage(), null, e);
            return;
        }
        // createComponent keeps one instance per class name, so the object initialised here is the
        // same one setDebugMode later reaches.
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule(WAConstants.MODULE_CORE).values()) {
            // The cast expects each class registered under the core module to extend WAICore; any
            // other type throws ClassCastException here.
            WAICore core = (WAICore) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (core != null) {
                core.initialize(activity);
            }
        }
        // User components start only after every core component has been initialised.
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule(WAConstants.MODULE_USER).values()) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null) {
                user.initialize(activity);
            }
        }
        // The online parameter object is initialised before its config is requested, and only that
        // request's answer completes initialisation.
        WASdkOnlineParameter.getInstance().initialize(activity);
        WASdkOnlineParameter.getInstance().requestConfig(new WACallback<WAParameterResult>() {
            @Override
            public void onSuccess(int code, String message, WAParameterResult result) {
                LogUtil.i(WAConstants.TAG, "SDK initialize success");
                // Success passes on the code and message of the online config request, with a null
                // result.
                callback.onSuccess(code, message, null);
            }

            @Override
            public void onError(int code, String message, WAParameterResult result, Throwable throwable) {
                LogUtil.e(WAConstants.TAG, "SDK initialize failed: online config " + code + " " + message);
                callback.onError(code, message, null, throwable);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * The id of this install: created once and kept in the SDK preferences.
     */
    public static String getClientId(Context context) {
        // A null context falls back to the SDK's application context. If that is null too,
        // VALUE_UNKNOWN is returned and nothing is stored.
        if (context == null) {
            context = WASdkProperties.getInstance().getApplicationContext();
        }
        if (context == null) {
            return WASdkProperties.VALUE_UNKNOWN;
        }
        WASharedPrefHelper helper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String clientId = helper.getString("wa_sdk_client_id", "");
        // Only an empty stored value makes a new id: a random UUID with its four dashes removed
        // leaves 32 hex characters. Saving it makes later calls return the same id.
        if (StringUtil.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            helper.saveString("wa_sdk_client_id", clientId);
        }
        return clientId;
    }

    public static void setDebugMode(boolean debugMode) {
        WASdkProperties.getInstance().setDebugMode(debugMode);
        // The flag is stored first and then pushed to each core component. Components that cannot
        // be created are skipped silently.
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule(WAConstants.MODULE_CORE).values()) {
            WAICore core = (WAICore) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (core != null) {
                core.setDebugMode(debugMode);
            }
        }
    }

    public static void setServerId(String serverId) {
        WASdkProperties.getInstance().setServerId(serverId);
    }

    public static void setGameUserId(String gameUserId) {
        WASdkProperties.getInstance().setGameUserId(gameUserId);
    }

    public static void setNickname(String nickname) {
        WASdkProperties.getInstance().setGameUserNickname(nickname);
    }

    public static void setLevel(int level) {
        WASdkProperties.getInstance().setLevel(level);
    }

    /**
     * @return the privacy policy URL of the online config, "" until the config has one
     */
    public static String getPrivacyUrl(Context context) {
        // The privacy URL is read straight from preferences on each call, so it reflects whatever
        // was last saved under that key.
        return WASharedPrefHelper.newInstance(context, "wa_sdk_config").getString("online_privacy_and_cookie_policy", "");
    }

    /**
     * Shows the privacy policy page; closing it calls onCancel.
     */
    public static void showPrivacyUI(Activity activity, WACallback<WAResult> callback) {
        String url = getPrivacyUrl(activity);
        if (StringUtil.isEmpty(url)) {
            callback.onError(400, "No privacy url", null, null);
            return;
        }
        // The dialog takes the same callback, so the caller gets onSuccess right after the dialog
        // opens and may get onCancel later from the dialog.
        WebDialog dialog = new WebDialog(activity);
        dialog.setCallback(callback);
        dialog.showUrl(activity.getString(R.string.privacy_and_cookie_policy), url);
        callback.onSuccess(200, "success", null);
    }

    /**
     * Opens the open URL of the online config in the browser.
     */
    public static void showOpenUrl(Activity activity, WACallback<WAResult> callback) {
        String url = WASharedPrefHelper.newInstance(activity, "wa_sdk_config").getString("sp_key_open_url", "");
        if (StringUtil.isEmpty(url)) {
            callback.onError(400, "No open url", null, null);
            return;
        }
        // The BROWSABLE category limits the handlers to those that accept links; onSuccess only
        // means the intent was started, not that the page loaded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
        callback.onSuccess(200, "success", null);
    }
}
