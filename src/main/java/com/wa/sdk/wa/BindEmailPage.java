/*
 * Drives the email-binding page inside a dialog. It wires the page's fields and two buttons,
 * requests a verification code for the typed email, then submits the email, code and password to
 * bind an account. A countdown timer tied to the send-code button starts with each code request
 * and is reset early when that request fails or is cancelled. Binding shows a cancelable loading
 * indicator whose cancel aborts the request, and a success is reported to the registered
 * BindResultListener. release() stops the timer and both requests and drops the dialog reference.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WABindResult;

/**
 * WA SDK - USER - Bind email page logic
 */
public class BindEmailPage extends BaseUiHelper {

    private EditText emailEdit;
    private EditText emailCodeEdit;
    private EditText password1Edit, password2Edit;
    private View pageView;

    /**
     * Held so release() can cancel a pending code request; replaced on each send.
     */
    private AsyncTask sendCodeTask;
    private CountDownTimer countDownTimer;

    /**
     * Optional; when null, a successful bind only hides the loading indicator.
     */
    private BindResultListener listener;
    private AsyncTask bindTask;

    /**
     * initViews() runs during construction, so the views it looks up must already exist at that
     * point.
     */
    public BindEmailPage(Dialog dialog) {
        super(dialog, null);
        initViews();
    }

    private void bindEmail() {
        final String email = emailEdit.getText().toString().trim();
        String emailCode = emailCodeEdit.getText().toString();
        String password1 = password1Edit.getText().toString();
        String password2 = password2Edit.getText().toString();

        // Checks run in this order and stop at the first failure with a single toast: email
        // format, six-digit code, matching passwords, then password rules. Mismatched passwords
        // are therefore reported before a weak password.
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        if (!isSixDigitCode(emailCode)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }
        if (!password1.equals(password2)) {
            showShortToast(R.string.wa_sdk_twice_password_not_match);
            return;
        }
        if (!isValidPassword(password1)) {
            showShortToast(R.string.wa_sdk_password_rule_tips);
            return;
        }
        // Cancelling the loading dialog cancels bindTask through cancelTask().
        showLoadingCancelable(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(bindTask);
            }
        });

        // Only the trimmed email, the first password and the code come from the form; the
        // remaining arguments are fixed values.
        bindTask = WAUserRequests.getInstance().bindWAAccount(null, null, email, password1 , emailCode, 5, false, new WACallback<WAResult>() {
            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                handleError(code, msg, result, throwable);
            }

            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                handleResult(code, msg, result);
            }

            // The reported result is built locally with code 200, message "success", platform
            // "WINGA" and the trimmed email. The server's code, msg and waResult are not copied
            // into it.
            private void handleResult(int code, String msg, WAResult waResult) {
                hideLoading();
                if (listener != null) {
                    WABindResult result = new WABindResult();
                    result.setCode(200);
                    result.setMessage("success");
                    result.setPlatform("WINGA");
                    result.setEmail(email);
                    listener.onBindSuccess(result);
                }
            }

            // Loading is hidden before the shared base-class bind error handling runs.
            private void handleError(int code, String msg, WAResult data, Throwable throwable) {
                hideLoading();
                handleBindError(code, msg, data, throwable);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    private void initViews() {
        pageView = findView(R.id.wa_layout_page_email);
        emailEdit = (EditText) findView(R.id.wa_edt_email);
        emailCodeEdit = (EditText) findView(R.id.wa_edt_email_code);
        password1Edit = (EditText) findView(R.id.wa_edt_password_1);
        password2Edit = (EditText) findView(R.id.wa_edt_password_2);
        Button sendCodeBtn = (Button) findView(R.id.wa_btn_send_email_code);
        sendCodeBtn.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendEmailCode();
            }
        });
        Button bindBtn = (Button) findView(R.id.wa_btn_bind_email);
        bindBtn.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                bindEmail();
            }
        });

        // The keyboard action on the email field triggers the send-code button, and the one on the
        // confirm-password field triggers the bind button, both through EditorActionListener.
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        emailEdit.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(sendCodeBtn));
        password2Edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        password2Edit.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(bindBtn));

        // One timer bound to the send-code button is reused for every code request.
        countDownTimer = new BaseUiHelper.CodeCountDownTimer(sendCodeBtn);
    }

    private void sendEmailCode() {
        String emailStr = emailEdit.getText().toString().trim();
        // check
        if (!isValidEmail(emailStr)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        // The countdown starts before the request is issued, so it also runs while the request is
        // still pending.
        countDownTimer.start();

        sendCodeTask = WAUserRequests.getInstance().sendEmailValidateCode(emailStr, 5, new WACallback<WAResult>() {
            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                handleError(code, msg, result, throwable);
            }

            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                handleResult(code, msg, result);
            }

            private void handleResult(int code, String msg, WAResult waResult) {
                showShortToast(R.string.wa_sdk_verification_code_has_sent_to_email);
                // On success, focus moves to the code field so the emailed code can be typed
                // straight away.
                emailCodeEdit.setFocusable(true);
                emailCodeEdit.requestFocus();
            }

            private void handleError(int code, String msg, WAResult data, Throwable throwable) {
                // CountDownTimer.cancel() does not invoke onFinish(), so onFinish() is called
                // directly to put the button back into its finished state at once.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                handleSendCodeError(code, msg, data, throwable);
            }

            @Override
            public void onCancel() {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }

    /**
     * Cancels the timer and both pending requests, hides loading and clears the inherited dialog
     * reference.
     */
    public void release() {
        countDownTimer.cancel();
        hideLoading();
        cancelTask(sendCodeTask);
        cancelTask(bindTask);
        dialog = null;
    }

    public void setListener(BindResultListener listener) {
        this.listener = listener;
    }


    /**
     * GONE also removes the page from the layout, unlike INVISIBLE.
     */
    public void setLayoutVisible(boolean show) {
        pageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public interface BindResultListener {
        void onBindSuccess(WABindResult result);
    }

}
