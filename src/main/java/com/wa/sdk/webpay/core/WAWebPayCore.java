/*
 * Sets the web-pay version string and derives the log tag from it; debug mode is ignored.
 * WebPayActivity sends and signs this version, so initialize has to run before a payment.
 */
package com.wa.sdk.webpay.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.webpay.WebPayLog;
import com.wa.sdk.webpay.WebPayVersion;

public class WAWebPayCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        WebPayVersion.sdkVersion = "4.1.1_WEBPAY4.1.1";
        WebPayLog.tag = "WASDK_" + WebPayVersion.sdkVersion;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // dummy
    }
}
