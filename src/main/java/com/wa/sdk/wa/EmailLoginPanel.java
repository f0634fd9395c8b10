/*
 * Drives the email sign-in section of a login dialog. It prefills the last used email and checks
 * policy agreement, email format, an optional graph code and the password. It then calls
 * WAUserRequests.signInWithPassword and routes the outcome through the BaseUiHelper result and
 * error handlers. LoginTrack records each attempt, plus each cancel or failure. The host supplies
 * the policyAgreed and enableCache flags, and dismissView cancels any running login and drops the
 * dialog.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.track.LoginTrack;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class EmailLoginPanel extends BaseUiHelper {

    private View layoutView;

    private EditText emailInput;
    private EditText passwordInput;

    private View graphCodeItem;
    private ImageView graphCodeImage;
    private EditText graphCodeInput;

    private AsyncTask loginTask;

    private RegisterListener registerListener;

    public EmailLoginPanel(Dialog dialog, LoginPanelHost host) {
        super(dialog, host);
        bindViews();
    }

    private void bindViews() {
        // Runs once from the constructor; views come from the dialog.
        layoutView = dialog.findViewById(R.id.wa_layout_email_login);
        String emailInitValue = WAUserRequests.getInstance().getLoginSession().getLastEmail();

        emailInput = dialog.findViewById(R.id.wa_edt_login_email);
        emailInput.setText(emailInitValue);

        passwordInput = dialog.findViewById(R.id.wa_edt_password_email_login);

        graphCodeItem = findView(R.id.wa_item_graph_code_email_login);
        graphCodeImage = (ImageView) findView(R.id.wa_iv_graph_code_email_login);
        graphCodeInput = (EditText) findView(R.id.wa_edt_graph_code_email_login);

        Button submitButton = dialog.findViewById(R.id.wa_btn_login_email);
        submitButton.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                submitLogin();
            }
        });
        TextView registerButton = dialog.findViewById(R.id.wa_btn_register_email);
        registerButton.setPaintFlags(registerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerButton.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (registerListener != null) {
                    registerListener.onRegisterClick();
                }
            }
        });
        TextView forgetPasswordButton = dialog.findViewById(R.id.wa_btn_forget_password);
        forgetPasswordButton.setPaintFlags(forgetPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The login dialog is hidden, not dismissed, while the forgot-password dialog is open;
        // dismissing that dialog shows this one again with its entered text still in place.
        forgetPasswordButton.setOnClickListener(v -> {
            dialog.hide();
            Dialog forgetPasswordDialog = new ForgotPasswordDialog(dialog.getContext(), getHost().enableCache);
            forgetPasswordDialog.setOnDismissListener(dismissedDialog -> dialog.show());
            forgetPasswordDialog.show();
        });
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The editor listener is given the submit button, so Done on the password field leads to
        // the same submit action.
        passwordInput.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(submitButton));
    }

    private void submitLogin() {
        // Checks run in a fixed order: policy, email, graph code if shown, then password. The
        // first failing check shows its toast and stops.
        if (!getHost().policyAgreed) {
            showShortToast(R.string.please_agree_to_the_policy_first);
            return;
        }
        String email = emailInput.getText().toString().trim();
        // Unlike the email and graph code, the password is not trimmed, so surrounding spaces are
        // sent as typed.
        String password = passwordInput.getText().toString();
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        String graphCode;
        boolean isGraphCodeVisible = graphCodeItem.getVisibility() == View.VISIBLE;
        if (isGraphCodeVisible) {
            graphCode = graphCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(graphCode)) {
                showShortToast(R.string.wa_sdk_please_input_correct_graph_code);
                return;
            }
        } else {
            // With the row hidden, an empty graph code is sent.
            graphCode = "";
        }
        if (!isNotEmpty(password)) {
            showShortToast(R.string.wa_sdk_password_must_not_empty);
            return;
        }

        // Cancelling the loading dialog cancels loginTask.
        showLoadingCancelable(dialog -> cancelTask(loginTask));

        boolean enableCache = getHost().enableCache;
        // Tracked before the request, so every attempt is recorded, including ones later
        // cancelled.
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");
        loginTask = WAUserRequests.getInstance().signInWithPassword(email, password, null, graphCode, inputText, enableCache, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                hideLoading();
                // The email is saved on every onSuccess, before handleLoginResult inspects the
                // result.
                WAUserRequests.getInstance().getLoginSession().saveLastEmail(email);
                handleLoginResult(code, message, (WAResult) data, registerListener, R.string.wa_sdk_login_faild);
            }

            @Override
            public void onError(int statusCode, String msg, Object data, Throwable throwable) {
                handleLoginFailure(statusCode, msg, (WAResult) data, throwable);
            }

            @Override
            public void onCancel() {
                // Cancels are tracked with the code string -100; failures use 400 with the status
                // code and message appended.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-100");
                hideLoading();
            }

            private void handleLoginFailure(int statusCode, String msg, WAResult result, Throwable throwable) {
                hideLoading();
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "400",
                        "code:"+statusCode+", message:"+msg);
                handleLoginError(statusCode, msg, result, throwable);
                // Runs after the generic error handling and gets the status, result, and the
                // graph-code row, input and image.
                handleGraphCode(statusCode, result, graphCodeItem, graphCodeInput, graphCodeImage);
            }
        });
    }

    public void setLayoutVisible(boolean visible) {
        layoutView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // The loading dialog and task are dealt with before the dialog reference is dropped.
    public void dismissView() {
        hideLoading();
        cancelTask(loginTask);
        dialog = null;
    }

    public void setRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    // Also a LoginResultCallback, so the same listener is passed to handleLoginResult.
    public interface RegisterListener extends LoginResultCallback {
        void onRegisterClick();
    }

}
