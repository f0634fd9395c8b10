/*
 * Handles the result of logging in to the platform being bound and turns it into the bind request.
 * On success it hands the platform token and platform user id, along with the user id, previous
 * account and extra info captured when it was built, to executeBind, wrapped in a
 * BindCallbackWrapper. Its fields are also read by BindCallbackWrapper and BindRefreshCallback to
 * repeat the bind after a token refresh.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.SdkConstants;

class BindLoginCallback implements WACallback<WALoginResult> {
    final AccountManager outer;
    final WABindCallback callback;
    final String platform;
    final String userId;
    final String preUserId;
    final String prePlatform;
    final String extra;
    BindLoginCallback(AccountManager accountManager, WABindCallback callback, String platform,
                      String userId, String preUserId, String prePlatform , String extra){
        this.outer = accountManager;
        this.callback = callback;
        this.platform = platform;
        this.userId = userId;
        this.preUserId = preUserId;
        this.prePlatform = prePlatform;
        this.extra = extra;
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult data) {
        // The login is asynchronous, so a cancelPending made during it ends the flow here with
        // onCancel.
        if (outer.cancelled) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        if (data == null) {
            if (callback != null) {
                callback.onError(400, "Binding account failed, loginAccount to account error", null, null);
            }
        } else {
            LogUtil.i(SdkConstants.sdkTag, "WAAccountManager--Binding account/loginAccount platform " + platform + " success.");
            String token = data.getPlatformToken();
            String platformUserId = data.getPlatformUserId();
            outer.executeBind(userId, preUserId, prePlatform, platform,
                    token, platformUserId, extra, new BindCallbackWrapper(this, token, platformUserId));
        }

    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable t) {
        if (callback != null) {
            // Login failures always reach the caller as 400. The throwable's message is used when
            // there is one, otherwise the login's own message.
            callback.onError(400, "Binding account failed, loginAccount to account error:" +
                            (null != t ? t.getMessage() : message),
                    null, null);
        }
    }
}
