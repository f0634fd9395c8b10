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

    DeleteAccountCallback(WAUserRequests.RequestTask requestTask, String uid, String
            url, HashMap hashMap, com.wa.sdk.common.model.WACallback waCallback, WAResult result1) {
        this.requestTask = requestTask;
        userId = uid;
        path = url;
        params = hashMap;
        callback = waCallback;
        result = result1;
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onError(result.getCode(), result.getMessage(), result, null);
        }
    }

    @Override
    public void onError(int code, String msg, Object dat, Throwable error) {
        if (callback != null) {
            callback.onError(code, msg, dat, error);
        }
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        AccountDeletionManager accountDeletionManager = AccountDeletionManager.getInstance();
        accountDeletionManager.cancelDeletion(userId, new CancelDeletionCallback(DeleteAccountCallback.this));
    }
}
