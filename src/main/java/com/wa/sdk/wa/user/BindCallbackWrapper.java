/*
 * Stands in for the caller's bind callback while a bind request runs. Every event passes straight
 * to the callback held by the BindLoginCallback, except error 4014. On 4014 it refreshes the login
 * token and binds again with the same platform token and platform user id, which it keeps in its
 * two fields.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;

class BindCallbackWrapper implements WABindCallback{
    final BindLoginCallback outer;
    final String platformToken;
    final String platformUserId;

    BindCallbackWrapper(BindLoginCallback loginCallback, String token, String puserId){
        this.outer = loginCallback;
        this.platformToken = token;
        this.platformUserId = puserId;
    }

    @Override
    public void onSuccess(int code, String message, WABindResult data) {
         if (outer.callback != null) {
            outer.callback.onSuccess(code, message, data);
        }
    }

    @Override
    public void onBindingAccount(String platformToken, String platform) {
        if (outer.callback != null) {
            outer.callback.onBindingAccount(platformToken, platform);
        }
    }

    @Override
    public void onCancel() {
        if (outer.callback != null) {
            outer.callback.onCancel();
        }
    }

    @Override
    public void onLoginAccount(String platform) {
        if (outer.callback != null) {
            outer.callback.onLoginAccount(platform);
        }

    }

    @Override
    public void onError(int code, String message, WABindResult data, Throwable e) {
        // The retry runs through BindRefreshCallback, which binds again with the caller's own
        // callback rather than this wrapper. A second 4014 therefore goes straight to the caller.
        if (4014 == code) {
            //token失效，重新loginAccount获取token后，再继续绑定
            outer.outer.refreshToken(new BindRefreshCallback(this));
        } else {
            if (outer.callback != null) {
                outer.callback.onError(code, message, data, e);
            }
        }
    }
}
