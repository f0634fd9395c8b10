/*
 * Passes the unbind request's result to the caller's callback held by UnbindCallback. The one
 * exception is error 4014: it refreshes the token and asks RefreshRetryCallback to repeat the
 * unbind, keeping the original error in case the refresh fails.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class UnbindResultCallback implements WACallback<WAResult> {

    final UnbindCallback outer;

    UnbindResultCallback(UnbindCallback unbindCallback){
        this.outer = unbindCallback;
    }

    @Override
    public void onSuccess(int code, String message, WAResult data) {
        if (outer.callback != null) {
            outer.callback.onSuccess(code, message, data);
        }
    }

    @Override
    public void onCancel() {
        if (this.outer.callback != null) {
            this.outer.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WAResult data, Throwable e) {
        if (4014 == code) {
            //token失效, 重新登陆获取token后,再继续解绑
            this.outer.outer.refreshToken(new RefreshRetryCallback(this, code, message, data, e));
        } else if (this.outer.callback != null) {
            this.outer.callback.onError(code, message, data, e);
        }
    }
}
