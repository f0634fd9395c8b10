package com.wa.sdk.wa;

import com.wa.sdk.user.model.WALoginResult;

/**
 * Told when a login panel has logged the user in.
 */
public interface LoginResultCallback {
    /**
     * Only success comes through here; there is no failure method.
     */
    void onLoginSuccess(int code, String msg, WALoginResult result);
}
