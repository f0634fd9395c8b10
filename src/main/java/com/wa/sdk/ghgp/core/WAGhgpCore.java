package com.wa.sdk.ghgp.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.ghgp.LogTag;
import com.wa.sdk.ghgp.SdkVersion;

public class WAGhgpCore extends WAICore {

    /**
     * Sets the SDK version string and the log tag derived from it.
     *
     * @param activity
     */
    @Override
    public void initialize(Activity activity) {
        // VERSION has to be set before TAG, because TAG is built from it. Here TAG becomes
        // "WASDK_4.6.0_GHGP4.6.0".
        SdkVersion.VERSION = "4.6.0_GHGP4.6.0";
        LogTag.TAG = "WASDK_" + SdkVersion.VERSION;
    }

    @Override
    public void setDebugMode(boolean isDebug) {
    }

}
