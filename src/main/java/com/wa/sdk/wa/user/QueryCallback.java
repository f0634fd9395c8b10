/*
 * Wraps the caller's callback for a bound-account query and passes results through. On error 4014
 * it refreshes the login token and queries again through RefreshCallback. It keeps excludeGuest so
 * the second query filters the list the same way as the first.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountResult;

class QueryCallback implements WACallback<WAAccountResult> {
    final AccountManager outer;
    final WACallback<WAAccountResult> callback;
    final boolean excludeGuest;

    QueryCallback(AccountManager accountManager, WACallback<WAAccountResult> callback, boolean excludeGuestAccount) {
        this.outer = accountManager;
        this.callback = callback;
        this.excludeGuest = excludeGuestAccount;
    }

    @Override
    public void onSuccess(int code, String message, WAAccountResult result) {
        if (callback != null) {
            callback.onSuccess(code, message, result);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WAAccountResult data, Throwable e) {
        if (4014 == code) {
            //token失效, 重新登陆获取token后,再查询绑定列表
            outer.refreshToken(new RefreshCallback(this, code, message, data, e));
        } else if (callback != null) {
            callback.onError(code, message, data, e);
        }
    }
}
