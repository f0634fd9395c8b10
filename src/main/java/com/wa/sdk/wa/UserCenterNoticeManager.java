package com.wa.sdk.wa;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAShortUrlResult;

/**
 * Shows the user center notice: the user's ids and the text the payment-center link request
 * returns. Closing the dialog reports onCancel; a failed request closes it and reports onError.
 */
public class UserCenterNoticeManager {

    private static UserCenterNoticeManager instance;

    public static UserCenterNoticeManager getInstance() {
        synchronized (UserCenterNoticeManager.class) {
            if (instance == null) {
                instance = new UserCenterNoticeManager();
            }
            return instance;
        }
    }

    public void showNotice(Activity activity, final WACallback<WAShortUrlResult> callback) {
        final UserNoticeDialog dialog = new UserNoticeDialog(activity);
        // Any dismissal, by the user or by onCancel below, reports onCancel to the caller.
        dialog.setDismissCallback(() -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
        // Shown at once in its loading state; the notice replaces it only if the request succeeds.
        dialog.showLoading();
        dialog.show();
        new PaymentCenterHelper().openPaymentCenter(activity, new WACallback<WAShortUrlResult>() {
            @Override
            public void onSuccess(int code, String message, WAShortUrlResult result) {
                dialog.setNoticeContent(result.getInfo(), result.getCharacterId(), result.getUid());
                dialog.showContent();
            }

            @Override
            public void onError(int code, String message, WAShortUrlResult result, Throwable t) {
                // A dialog the user already closed has reported its cancel.
                if (dialog.isShowing()) {
                    // Cleared before dismiss, so the caller gets onError alone and not onCancel as
                    // well.
                    dialog.setDismissCallback(null);
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onError(code, message, result, t);
                    }
                }
            }

            @Override
            public void onCancel() {
                // A cancelled request closes the dialog, which reports onCancel through the
                // dismiss callback.
                dialog.dismiss();
            }
        });
    }
}
