/*
 * Drives the new-password step of the reset dialog. It checks the two entries locally, then sends
 * the update request together with the account, validation code and email flag supplied by its
 * listener. The listener also receives the success signal. A loading dialog covers the request,
 * and cancelling it cancels the task. release tears down pending work when the dialog closes.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.common.utils.LoginEmailLimitHelper;

class SetPasswordPage extends BaseUiHelper {
    private View pageView;
    private EditText passwordEdit;
    private EditText confirmEdit;
    /**
     * Holds the request that is in flight. It is cancelled when the loading dialog is cancelled or
     * when release runs.
     */
    private AsyncTask task;

    private SetPasswordListener listener;

    public SetPasswordPage(Dialog dialog) {
        super(dialog, null);
        bindViews();
    }

    private void submitNewPassword() {
        String password = passwordEdit.getText().toString();
        // The match check runs first, so two mismatched entries report a mismatch even if both
        // also break the password rule.
        if (!password.equals(confirmEdit.getText().toString())) {
            showShortToast(R.string.wa_sdk_twice_password_not_match);
            return;
        }

        if (!isValidPassword(password)) {
            showShortToast(R.string.wa_sdk_password_rule_tips);
            return;
        }

        // setListener must have been called before a submit. The array holds account at index 0,
        // validation code at index 1, and the email flag "1" at index 2.
        String[] accountInfo = listener.getAccountInfo();
        String account = accountInfo[0];
        String validateCode = accountInfo[1];
        boolean isEmail = "1".equals(accountInfo[2]);
        showLoadingCancelable(dialog -> cancelTask(task));
        task = WAUserRequests.getInstance().updatePassword(null, null, account, password, validateCode, 3, isEmail, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                handleSuccess(code, msg, result);
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable t) {
                handleError(code, msg, result, t);
            }

            @Override
            public void onCancel() {
                SetPasswordPage.this.hideLoading();
            }

            private void handleSuccess(int code, String msg, WAResult result) {
                SetPasswordPage.this.hideLoading();
                // A successful reset clears the email-limit state before the listener moves the
                // dialog to its result step.
                new LoginEmailLimitHelper(getContext()).reset();
                listener.onResetSuccess();
            }

            private void handleError(int code, String msg, WAResult result, Throwable t) {
                SetPasswordPage.this.hideLoading();
                // Codes 4033, -402 and 500 get fixed messages. Any other code shows the code and
                // the server message.
                switch (code) {
                    case 4033:
                        showLongToast(R.string.wa_sdk_incorrect_verification_code);
                        break;
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;
                    default:
                        showLongToastText(formatError(R.string.wa_sdk_update_password_failed, code, msg));
                }
            }
        });
    }

    private void bindViews() {
        pageView = dialog.findViewById(R.id.wa_layout_page_set_new_password);
        passwordEdit = dialog.findViewById(R.id.wa_edt_password_1);
        confirmEdit = dialog.findViewById(R.id.wa_edt_password_2);
        Button confirmButton = dialog.findViewById(R.id.wa_btn_update_password);
        confirmButton.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                submitNewPassword();
            }
        });
        confirmEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing the keyboard's Done action on the confirm field is routed to the confirm
        // button.
        confirmEdit.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(confirmButton));
    }

    public void release() {
        hideLoading();
        cancelTask(task);
        // hideLoading and cancelTask run before dialog is cleared.
        dialog = null;
    }

    public void setListener(SetPasswordListener listener) {
        this.listener = listener;
    }

    public void setPageVisible(boolean visible) {
        pageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Inputs are cleared on every call, so showing or hiding the page discards any typed
        // passwords.
        passwordEdit.getText().clear();
        confirmEdit.getText().clear();
        passwordEdit.clearFocus();
        confirmEdit.clearFocus();
    }

    public interface SetPasswordListener {
        String[] getAccountInfo();

        void onResetSuccess();
    }
}
