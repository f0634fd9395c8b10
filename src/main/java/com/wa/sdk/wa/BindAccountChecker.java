/*
 * Reports binding as enabled whenever the server-supplied getEnableBindAccount client parameter is
 * nonzero.
 */
package com.wa.sdk.wa;

import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class BindAccountChecker {
    public boolean isBindAccountEnabled() {
        return 0 != WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount();
    }
}
