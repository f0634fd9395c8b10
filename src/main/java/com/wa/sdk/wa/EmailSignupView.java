/*
 * Wires the sign-up fields found in the dialog, sends an email verification code while a countdown
 * runs on the send button, then validates the form and submits the registration. A successful
 * sign-up saves the email and passes the outcome to `handleLoginResult` with the listener from
 * `setSignupListener`. A failed one shows an error toast, then lets `handleGraphCode` show or
 * update the image-code row, whose text `submitRegister` then requires. `dispose` stops the timer,
 * loading and both requests, then clears `dialog`, so the panel cannot be used afterwards.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.track.LoginTrack;

/**
 * Email sign-up panel of the login dialog.
 **/
public class EmailSignupView extends BaseUiHelper {

    private AsyncTask sendCodeViewTask;
    private AsyncTask registerTask;

    private View lytEmailSignup;

    private EditText edtSignupEmail;
    private EditText edtCodeEmailSignup;

    private View graphCodeItem;
    private ImageView graphCodeImage;
    private EditText graphCodeEdit;

    private EditText edtPwd1EmailSignup;
    private EditText edtPwd2EmailSignup;

    /**
     * Created in `initViews` around the send button; both send paths rely on it being non-null.
     */
    private CountDownTimer countDownTimer;

    /**
     * May stay null if `setSignupListener` is never called; it is passed to `handleLoginResult` as
     * is.
     */
    private SignupListener signupListener;

    public EmailSignupView(final Dialog dialog,
                           final LoginPanelHost host) {
        super(dialog, host);
        // Views are looked up immediately, so the dialog must already hold its content when this
        // is constructed.
        initViews();
    }

    private void sendVerificationCode() {
        String username = edtSignupEmail.getText().toString().trim();
        if (!isValidEmail(username)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        // The countdown starts before the request, so the send button is already counting while it
        // is in flight.
        countDownTimer.start();
        // Uses email code type 2 for sign-up.
        sendCodeViewTask = WAUserRequests.getInstance().sendEmailValidateCode(username, 2, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                showShortToast(R.string.wa_sdk_verification_code_has_sent_to_email);
                edtCodeEmailSignup.setFocusable(true);
                edtCodeEmailSignup.requestFocus();
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable t) {
                // `CountDownTimer.cancel()` does not call `onFinish`, so `onFinish` is called
                // directly to restore the button now.
                countDownTimer.cancel();
                countDownTimer.onFinish();

                handleSendCodeError(code, msg, result, t);

            }

            @Override
            public void onCancel() {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }

    private void submitRegister() {
        // The policy check comes before all field checks, so nothing else is validated until the
        // policy is agreed.
        if (!getHost().policyAgreed) {
            showShortToast(R.string.please_agree_to_the_policy_first);
            return;
        }
        String email = edtSignupEmail.getText().toString().trim();
        // Only the email is trimmed; the code and both password fields are used exactly as typed.
        String verificationCode = edtCodeEmailSignup.getText().toString();
        String password = edtPwd1EmailSignup.getText().toString();
        String confirmPassword = edtPwd2EmailSignup.getText().toString();

        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        // The code must pass `isSixDigitCode` before anything is sent.
        if (!isSixDigitCode(verificationCode)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        // The image code is required only while its row is visible; when hidden, an empty string
        // is sent.
        boolean showGraphCode = graphCodeItem.getVisibility() == View.VISIBLE;
        String graphCodeStr = "";
        if (showGraphCode) {
            graphCodeStr = graphCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(graphCodeStr)) {
                showShortToast(R.string.wa_sdk_please_input_correct_graph_code);
                return;
            }
        }
        // The passwords must match before their strength is checked, so a mismatch shows first.
        if (!password.equals(confirmPassword)) {
            showShortToast(R.string.wa_sdk_twice_password_not_match);
            return;
        }
        if (!isValidPassword(password)) {
            showShortToast(R.string.wa_sdk_password_rule_tips);
            return;
        }
        // Cancelling the loading dialog cancels the registration request.
        showLoadingCancelable(__ -> cancelTask(registerTask));
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");
        registerTask = WAUserRequests.getInstance().signUpWithEmail(email, password, verificationCode, graphCodeStr,
                inputText, getHost().agreementInfo, new WACallback<WAResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAResult result) {
                        hideLoading();
                        // save last email
                        WAUserRequests.getInstance().getLoginSession().saveLastEmail(email);

                        // The email is saved for every success callback, before
                        // `handleLoginResult` decides the outcome with the register-failed text as
                        // its fallback.
                        handleLoginResult(code, msg, result, signupListener, R.string.wa_sdk_register_failed);
                    }

                    @Override
                    public void onError(int code, String msg, WAResult result, Throwable t) {
                        // Each failure is tracked as "400" with the error code and message joined
                        // into one string.
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA",
                                "400", "code:" + code + " , message:" + msg);

                        hideLoading();

                        //显示错误提示
                        switch (code) {
                            // Codes -402 and 500 get fixed short toasts, 4033 and 4054 their own
                            // long toasts, and any other code a formatted message that includes
                            // the code and text.
                            case -402:
                                showShortToast(R.string.wa_sdk_network_error);
                                break;
                            case 500:
                                showShortToast(R.string.wa_sdk_server_error);
                                break;
                            case 4033:
                                showLongToast(R.string.wa_sdk_incorrect_verification_code);
                                break;
                            case 4054:
                                showLongToast(R.string.wa_sdk_email_already_exist);
                                break;
                            default:
                                showLongToastText(formatError(R.string.wa_sdk_register_failed, code, msg));
                        }

                        //显示图形验证码
                        handleGraphCode(code, result, graphCodeItem, graphCodeEdit, graphCodeImage);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is tracked with the code "-100".
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-100");
                        hideLoading();
                    }
                });
    }

    public void dispose() {
        // Stopping the timer and cancelling both requests keeps their callbacks from running after
        // the panel is disposed.
        countDownTimer.cancel();
        hideLoading();
        cancelTask(sendCodeViewTask);
        cancelTask(registerTask);
        // After this, any method that uses `dialog` must not be called.
        dialog = null;
    }

    private void initViews() {
        lytEmailSignup = dialog.findViewById(R.id.wa_layout_email_signup);
        edtSignupEmail = dialog.findViewById(R.id.wa_edt_signup_email);
        edtCodeEmailSignup = dialog.findViewById(R.id.wa_edt_code_email_signup);
        edtPwd1EmailSignup = dialog.findViewById(R.id.wa_edt_password_1);
        edtPwd2EmailSignup = dialog.findViewById(R.id.wa_edt_password_2);

        Button button = dialog.findViewById(R.id.wa_btn_send_code_email_signup);
        // Sending is wrapped in a throttled listener, which limits repeated taps.
        button.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendVerificationCode();
            }
        });

        graphCodeItem = findView(R.id.wa_item_graph_code_email_signup);
        graphCodeImage = (ImageView) findView(R.id.wa_iv_graph_code_email_signup);
        graphCodeEdit = (EditText) findView(R.id.wa_edt_graph_code_email_signup);

        Button submitSignup = dialog.findViewById(R.id.wa_btn_email_signup);
        submitSignup.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                submitRegister();
            }
        });

        // ime options
        edtSignupEmail.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The email field's send action is tied to the send-code button.
        edtSignupEmail.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(button));

        edtPwd2EmailSignup.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The confirm field's done action is tied to the sign-up button.
        edtPwd2EmailSignup.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(submitSignup));

        // Created last in `initViews`, which runs in the constructor, so it exists before any
        // click can reach `sendVerificationCode`.
        countDownTimer = new BaseUiHelper.CodeCountDownTimer(button);
    }

    public void setSignupListener(SignupListener signupListener) {
        this.signupListener = signupListener;
    }

    public void setLayoutVisible(boolean visibility) {
        // Hiding uses `GONE`, so the panel takes no space in the layout.
        lytEmailSignup.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds no methods to `LoginResultCallback`; it only gives this panel its own listener type.
     */
    public interface SignupListener extends LoginResultCallback {
    }
}
