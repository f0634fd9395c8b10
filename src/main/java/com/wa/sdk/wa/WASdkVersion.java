package com.wa.sdk.wa;

/**
 * Abstract, so it cannot be created directly; only SDK_VER is used.
 */
public abstract class WASdkVersion {
    /**
     * Version of the WA module, sent as sdkVer with every request (HttpTask reads it by reflection).
     */
    public static String SDK_VER = "4.6.0";
}
