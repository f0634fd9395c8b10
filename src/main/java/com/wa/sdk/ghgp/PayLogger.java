package com.wa.sdk.ghgp;

import com.wa.sdk.wa.pay.WASdkPay;

public abstract class PayLogger {

    /**
     * Creates a new WASdkPay on every call and passes the three arguments through unchanged.
     */
    public static void payLog2(String debug, String tag, String content) {
        WASdkPay waSdkPayUtils = new WASdkPay();
        waSdkPayUtils.payLog(debug, tag, content);
    }
}
