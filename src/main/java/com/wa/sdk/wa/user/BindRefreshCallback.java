/*
 * Runs after a token refresh forced by a 4014 bind error. On success it calls executeBind again
 * with the arguments stored in the BindLoginCallback and the platform token and user id from the
 * first login, which are not fetched again. The refresh result itself is ignored, and refresh
 * errors reach the caller with the refresh's own code.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class BindRefreshCallback implements WACallback<WALoginResult> {
    final BindCallbackWrapper wrapper;
    BindRefreshCallback(BindCallbackWrapper bindCallbackWrapper) {
        this.wrapper = bindCallbackWrapper;
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult result) {
        BindLoginCallback login = wrapper.outer;
        login.outer.executeBind(login.userId, login.preUserId, login.prePlatform, login.platform,
                wrapper.platformToken, wrapper.platformUserId, login.extra, login.callback);
    }

    @Override
    public void onCancel() {
        if (wrapper.outer.callback != null) {
            wrapper.outer.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable e) {
        if (wrapper.outer.callback != null) {
            wrapper.outer.callback.onError(code, message, null, null);
        }
    }
}
