/*
 * Holds this AdMob module's version label in a public static field.
 */
package com.wa.sdk.admob;

public abstract class SdkVersion {
    public static String version = "ADMOB4.6.0";
}
