/*
 * Each call creates a new WASdkPay and forwards channel, filename and content to it.
 */
package com.wa.sdk.ghgp;

import com.wa.sdk.wa.pay.WASdkPay;

public abstract class PayLogger {

    public static void payLog(String channel, String filename, String content) {
        new WASdkPay().payLog(channel, filename, content);
    }
}
