/*
 * Drives the email password-reset page of a dialog. The send button validates the address, starts
 * a countdown on itself and asks the server to mail a code. The submit button checks the address,
 * the six-digit code and, when its row is visible, the graph code, then asks the server to verify
 * them behind a cancelable loading dialog. A verified email and code are kept in pendingValues and
 * the listener is told, so the caller can continue the reset. release stops the timer and both
 * pending requests.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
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

class FindPasswordView extends BaseUiHelper {

    /**
     * After a successful check, index 0 holds the email and index 1 the verified code; this class
     * never writes index 2. getPendingValues returns this same array, so callers see later writes
     * and can change it.
     */
    private final String[] pendingValues = new String[3];
    private OnResetSuccessListener listener;
    private EditText emailInput;
    private EditText emailCodeInput;
    private View graphCodeContainer;
    private ImageView graphCodeImg;
    private EditText graphCodeInput;

    private CountDownTimer emailTimer;
    private AsyncTask emailTask;
    private AsyncTask resetTask;
    private View pageView;

    public FindPasswordView(Dialog dialog) {
        super(dialog, null);
        // The dialog must already contain the find-password page, since every view is looked up in
        // it here.
        initViews();
    }

    private void initViews() {
        pageView = dialog.findViewById(R.id.wa_layout_page_find_password);
        emailInput = dialog.findViewById(R.id.wa_edt_email);
        emailCodeInput = dialog.findViewById(R.id.wa_edt_email_code);
        Button emailBtn = dialog.findViewById(R.id.wa_btn_send_email_code);
        emailBtn.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendEmailCode();
            }
        });

        // The graph-code row keeps whatever visibility the layout gives it. submitPasswordReset
        // requires its input only while the row is visible.
        graphCodeContainer = findView(R.id.wa_item_graph_code);
        graphCodeImg = (ImageView) findView(R.id.wa_iv_graph_code);
        graphCodeInput = (EditText) findView(R.id.wa_edt_graph_code);

        Button findPasswordBtn = dialog.findViewById(R.id.wa_btn_find_password);
        findPasswordBtn.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                submitPasswordReset();
            }
        });

        // The send action on the email field is routed to the send-code button, and the done
        // action on the code field to the reset button.
        emailInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        emailInput.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(emailBtn));
        emailCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailCodeInput.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(findPasswordBtn));
        emailTimer = new BaseUiHelper.CodeCountDownTimer(emailBtn);
    }

    private void sendEmailCode() {
        String email = emailInput.getText().toString().trim();
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        // The timer starts before the request, so the button is locked at once. Every failure path
        // calls cancel and then onFinish directly, because CountDownTimer.cancel does not run
        // onFinish.
        emailTimer.start();
        emailTask = WAUserRequests.getInstance().sendEmailValidateCode(email, 1, new WACallback() {
            public void handleCodeSent(int resultCode, String errorMsg, WAResult resultData) {
                showShortToast(R.string.wa_sdk_verification_code_has_sent_to_email);
                // Moves focus to the code field so the user can type the mailed code.
                emailCodeInput.setFocusable(true);
                emailCodeInput.requestFocus();
            }

            public void handleSendError(int resultCode, String errorMsg, WAResult resultData, Throwable e) {
                emailTimer.cancel();
                emailTimer.onFinish();
                handleSendCodeError(resultCode, errorMsg, resultData, e);
            }

            @Override
            public void onCancel() {
                emailTimer.cancel();
                emailTimer.onFinish();
            }

            @Override
            public void onError(int resultCode, String errorMsg, Object resultData, Throwable e) {
                handleSendError(resultCode, errorMsg, (WAResult) resultData, e);
            }

            @Override
            public void onSuccess(int resultCode, String message, Object resultData) {
                handleCodeSent(resultCode, message, (WAResult) resultData);
            }
        });
    }

    public void setResetListener(OnResetSuccessListener listener) {
        this.listener = listener;
    }

    private void submitPasswordReset() {
        final String email = emailInput.getText().toString().trim();
        final String emailCode = emailCodeInput.getText().toString();
        if (!isValidEmail(email)) {
            showShortToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        // isSixDigitCode gates the request locally, so codes it rejects never reach the server.
        if(!isSixDigitCode(emailCode)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        // An empty string is sent when the graph-code row is hidden.
        String graphCode = "";
        boolean graphCodeVisible = graphCodeContainer.getVisibility() == View.VISIBLE;
        if(graphCodeVisible) {
            graphCode = graphCodeInput.getText().toString().trim();
            if(TextUtils.isEmpty(graphCode)) {
                showShortToast(R.string.wa_sdk_please_input_correct_graph_code);
                return;
            }
        }

        // Cancelling the loading dialog cancels the reset request.
        showLoadingCancelable(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(resetTask);
            }
        });
        resetTask = WAUserRequests.getInstance().requestValidateCode(null, email, emailCode, graphCode, 1, new WACallback() {

            public void handleSuccess(int resultCode, String message, WAResult resultData) {
                hideLoading();

                // Stored only after the server accepts the code, so getPendingValues holds a
                // verified pair.
                pendingValues[0] = email;
                pendingValues[1] = emailCode;
                if(listener != null) {
                    listener.onCodeVerified();
                }
            }

            public void handleUpdateError(int resultCode, String errorMsg, WAResult resultData, Throwable e) {
                hideLoading();
                // Codes -402 (network), 500 (server) and 4033 (wrong code) get fixed messages. Any
                // other code is shown with its number and the server's message.
                switch (resultCode) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;
                    case 4033 :
                        showLongToast(R.string.wa_sdk_incorrect_verification_code);
                        break;
                    default:
                        showLongToastText(formatError(R.string.wa_sdk_update_password_failed, resultCode, errorMsg));
                        break;
                }
                // Runs after every failure so the graph-code views can be updated from the
                // response.
                handleGraphCode(resultCode, resultData, graphCodeContainer, graphCodeInput, graphCodeImg);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onError(int resultCode, String errorMsg, Object resultData, Throwable e) {
                handleUpdateError(resultCode, errorMsg, (WAResult) resultData, e);
            }

            @Override
            public void onSuccess(int resultCode, String message, Object resultData) {
                handleSuccess(resultCode, message, (WAResult) resultData);
            }
        });
    }

    public String[] getPendingValues() {
        return pendingValues;
    }

    public void release() {
        emailTimer.cancel();
        hideLoading();
        cancelTask(emailTask);
        cancelTask(resetTask);

        // Cleared last, after hideLoading has run. Methods that use the dialog must not be called
        // after release.
        dialog = null;
    }

    public void setVisible(boolean visible) {
        pageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface OnResetSuccessListener {
        void onCodeVerified();
    }
}
