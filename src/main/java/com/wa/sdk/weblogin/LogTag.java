package com.wa.sdk.weblogin;

/**
 * TAG is not final, so a value assigned at run time reaches only code that reads it afterwards.
 */
public abstract class LogTag {
    /**
     * Log tag of the web login screens.
     */
    public static String TAG = "WASDK_WEBLOGIN4.6.0";
}
