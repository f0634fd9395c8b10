/*
 * Holds what was read from an apk: its signatures, package name, version code and version name,
 * each filled in separately through its setter.
 */
package com.wa.sdk.common.bean;

import android.content.pm.Signature;

/**
 * Package name, version and signatures read from an apk file.
 */
public class WAApkInfo {
    private Signature[] signatures;
    private String packageName;
    /**
     * This is boxed, so it stays null until it is set.
     */
    private Integer versionCode;
    private String versionName;

    public void setSignatures(Signature[] signatures) {
        this.signatures = signatures;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
