/*
 * Receives the user's answer to the deletion reminder that RequestTask shows when sign-in or fast
 * sign-in returns 4084. It keeps the original path, params, callback and result so the request can
 * be finished later. Success asks AccountDeletionManager to cancel deletion for userId and
 * continues in CancelDeletionCallback. Cancel reports the stored 4084 reply as an error, and
 * errors are passed through.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;

import java.util.HashMap;

class DeleteAccountCallback implements com.wa.sdk.common.model.WACallback {

    final WAUserRequests.RequestTask requestTask;
    final String userId;
    final String path;
    final HashMap params;
    final com.wa.sdk.common.model.WACallback callback;
    final WAResult result;

    DeleteAccountCallback(WAUserRequests.RequestTask requestTask, String userId, String
            path, HashMap params, com.wa.sdk.common.model.WACallback callback, WAResult result) {
        this.requestTask = requestTask;
        this.userId = userId;
        this.path = path;
        this.params = params;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            // The caller gets the same code, message and WAResult as the reply that triggered the
            // reminder, as if no dialog had been shown.
            callback.onError(result.getCode(), result.getMessage(), result, null);
        }
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable error) {
        if (callback != null) {
            callback.onError(code, msg, data, error);
        }
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        AccountDeletionManager.getInstance().cancelDeletion(userId, new CancelDeletionCallback(DeleteAccountCallback.this));
    }
}
