/*
 * Tag prefix "WASDK_" plus SdkVersion.VERSION, built once at class load.
 */
package com.wa.sdk.ghgp;

public abstract class LogTag {
    public static String TAG = "WASDK_" + SdkVersion.VERSION;
}
