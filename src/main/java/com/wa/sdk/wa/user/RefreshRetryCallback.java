/*
 * Continues an unbind after a token refresh triggered by 4014. On success it calls startUnbind
 * again with the caller's own callback, so a second 4014 goes straight to the caller. If the
 * refresh fails, the caller gets the original unbind error stored here.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WALoginResult;

class RefreshRetryCallback implements WACallback<WALoginResult> {
    final UnbindResultCallback outer;
    final int code;
    final String message;
    final WAResult result;
    final Throwable error;

    RefreshRetryCallback(UnbindResultCallback unbindResultCallback, int code, String message, WAResult result, Throwable error) {
        this.outer = unbindResultCallback;
        this.code = code;
        this.message = message;
        this.result = result;
        this.error = error;
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult result) {
        UnbindCallback unbind = outer.outer;
        unbind.outer.startUnbind(unbind.platform, unbind.platformUserId, unbind.callback);
    }

    @Override
    public void onCancel() {
        if (outer.outer.callback != null) {
            outer.outer.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable e) {
        if (outer.outer.callback != null) {
            outer.outer.callback.onError(this.code, this.message, this.result, this.error);
        }
    }
}
