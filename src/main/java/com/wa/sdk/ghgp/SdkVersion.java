/*
 * Version string that LogTag appends to its log tag.
 */
package com.wa.sdk.ghgp;

public abstract class SdkVersion {
    public static String VERSION = "GHGP4.6.0";
}
