package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Changes made from the account manager pages.
 */
public interface WAAccountCallback {

    void onLoginAccountChanged(WALoginResult result);

    void onBoundAccountChanged(boolean isBind, WABindResult result);

    /**
     * The result carries the new real-name state as a WACertificationInfo.
     */
    void onRealNameAuthChanged(WAResult<WACertificationInfo> result);
}
