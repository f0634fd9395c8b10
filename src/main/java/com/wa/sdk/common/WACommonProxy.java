package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.wa.PermissionManager;

/**
 * Entry points the game's activity forwards to: permission requests and their results, and
 * activity results.
 */
public final class WACommonProxy {

    private WACommonProxy() {
    }

    public static void checkSelfPermission(Activity activity, String permission, boolean isMandatory,
                                           String rationaleMessage, String settingsMessage,
                                           WAPermissionCallback callback) {
        PermissionManager.getInstance().requestPermission(activity, permission, isMandatory,
                rationaleMessage, settingsMessage, callback);
    }

    public static boolean onRequestPermissionsResult(Activity activity, int requestCode,
                                                     String[] permissions, int[] grantResults) {
        // The activity should forward every permission result here. The return value says whether
        // PermissionManager handled the request code.
        return PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode,
                permissions, grantResults);
    }

    /**
     * Offers the result to the callback registered under its request code, then to each user
     * and pay component, and stops at the first that handles it.
     *
     * @return true when one of them handled the result
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback registered under the request code is asked before any component.
        if (WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        WASdkProperties properties = WASdkProperties.getInstance();
        // A component the factory cannot create (null) is skipped.
        for (WAComponent component : properties.getComponentsByModule(WAConstants.MODULE_USER).values()) {
            // Every component registered under MODULE_USER must be a WAIUser, or this cast throws
            // ClassCastException.
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null && user.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        // Pay components are asked only when no user component handled the result.
        for (WAComponent component : properties.getComponentsByModule(WAConstants.MODULE_PAY).values()) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (pay != null && pay.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as {@link #onActivityResult(int, int, Intent)}, for the SDK's own activities.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity is not used. The result goes through the same order as above.
        return onActivityResult(requestCode, resultCode, data);
    }
}
