package com.wa.sdk.weblogin;

/**
 * Copied from LogTag.TAG when this class is initialised; later changes to TAG do not reach it.
 */
public abstract class WebLoginLog {
    /**
     * Log tag of the web login module.
     */
    public static String tag = LogTag.TAG;
}
