package com.wa.sdk.wa.common.utils;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

/**
 * The email login attempt limit, kept in the login preferences.
 */
public class LoginEmailLimitHelper {

    private final WASharedPrefHelper prefHelper;

    public LoginEmailLimitHelper(Context context) {
        // File and key must match the ones the failed attempts are counted under, or reset clears
        // nothing.
        prefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_login_config");
    }

    /**
     * Clears the failed email login attempts, e.g. after the password was reset.
     */
    public void reset() {
        prefHelper.remove("wa_sdk_login_email_failed_times");
    }
}
