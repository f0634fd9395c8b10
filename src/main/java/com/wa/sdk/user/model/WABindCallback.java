package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * Bind result, plus the steps of a bind that first has to log in to the platform.
 */
public interface WABindCallback extends WACallback<WABindResult> {

    void onLoginAccount(String platform);

    /**
     * accessToken belongs to the platform account being bound.
     */
    void onBindingAccount(String accessToken, String platform);
}
