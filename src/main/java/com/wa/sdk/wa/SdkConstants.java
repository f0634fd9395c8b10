/*
 * Holds the SDK log tag and the binding endpoint path.
 */
package com.wa.sdk.wa;

public abstract class SdkConstants {
    public static String sdkTag = "WASDK_" + WASdkVersion.SDK_VER;

    public static String bindingPath = "/v4/binding.do";
}
