package com.wa.sdk.admob;

/**
 * The class is abstract so that it cannot be instantiated. It only holds constants.
 */
public abstract class AdMobConstants {
    /**
     * Log tag of the AdMob module, built from SdkVersion.version when this class loads.
     */
    public static String TAG = "WASDK_" + SdkVersion.version;
}
