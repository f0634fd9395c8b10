/*
 * Finishes the original request after the user chose to cancel the pending account deletion. On
 * success it resends the original path and params through a new RequestTask, with the original
 * callback. On error or cancel it reports to that callback. It gets its state from the
 * DeleteAccountCallback passed to it.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;

class CancelDeletionCallback implements com.wa.sdk.common.model.WACallback {

    final DeleteAccountCallback deleteCallback;

    CancelDeletionCallback(DeleteAccountCallback deleteAccountCallback) {
        deleteCallback = deleteAccountCallback;
    }

    public void onDeletionCancelError(int code, String msg, WAResult result, Throwable
            error) {
        com.wa.sdk.common.model.WACallback callback = deleteCallback.callback;
        if (callback != null) {
            // Only the code and message are forwarded; the WAResult and throwable are passed on as
            // null.
            callback.onError(code, msg, null, null);
        }
    }

    public void onRelogin(int code, String msg, WAResult result) {
        com.wa.sdk.common.utils.LogUtil.d("WA_INTERFACE_4.6.0", "取消账号删除成功，再次请求进行登录");
        // The params are the map that was already signed for the first attempt, so the resent
        // request carries the same osign; the "new" on getInstance() ties the inner task to the
        // shared WAUserRequests.
        WAUserRequests.RequestTask requestTask = WAUserRequests.getInstance().new RequestTask(
                deleteCallback.path,
                deleteCallback.params,
                deleteCallback.callback
        );
        requestTask.execute();
    }

    @Override
    public void onCancel() {
        com.wa.sdk.common.model.WACallback callback = deleteCallback.callback;
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable error) {
        onDeletionCancelError(code, msg, (WAResult) data, error);
    }

    @Override
    public void onSuccess(int code, String msg, Object result) {
        onRelogin(code, msg, (WAResult) result);
    }
}
