/*
 * Continues a bound-account query after a token refresh. On success it starts a new
 * QueryBoundAccountsTask with the caller's callback directly, so a second 4014 isn't retried. If
 * the refresh fails, the caller gets the original query error stored here, not the refresh error.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WALoginResult;

class RefreshCallback implements WACallback<WALoginResult> {
    final QueryCallback outer;
    final int code;
    final String message;
    final WAAccountResult result;
    final Throwable error;

    RefreshCallback(QueryCallback queryCallback, int code, String message, WAAccountResult result, Throwable error) {
        this.outer = queryCallback;
        this.code = code;
        this.message = message;
        this.result = result;
        this.error = error;
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult result) {
        outer.outer.new QueryBoundAccountsTask(outer.callback).execute(outer.excludeGuest);
    }

    @Override
    public void onCancel() {
        if (outer.callback != null) {
            outer.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable e) {
        if (outer.callback != null) {
            outer.callback.onError(this.code, this.message, this.result, this.error);
        }
    }
}
