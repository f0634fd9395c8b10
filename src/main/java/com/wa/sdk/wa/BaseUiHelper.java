/*
 * Base for the SDK's account panels. It holds a Context, and optionally a Dialog and a
 * LoginPanelHost. It checks user input, turns server error codes into toasts, reads graph-code
 * images and login results, and manages one loading dialog. Subclasses find views on the dialog,
 * validate fields and run requests, then pass the outcome to the handle methods. Those methods
 * either show a toast or hand a parsed session to a LoginResultCallback. Nested helpers throttle
 * clicks, forward keyboard send/done actions to a button, and run the 60-second countdown on a
 * code button.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUiHelper {
    /**
     * Set once and used for every toast, string lookup and the loading dialog, so those calls need
     * it to be non-null.
     */
    private final Context context;

    private LoadingDialog loadingDialog;
    protected final long timeoutMillis = 60000L;

    /**
     * Only the two-argument constructor sets this; findView dereferences it, so a helper built
     * from a bare Context must not call findView.
     */
    protected Dialog dialog;
    protected String inputText;
    private LoginPanelHost host;

    public BaseUiHelper(Context context) {
        this.context =  context;
    }

    /**
     * A panel working on the views of a dialog; host may be null for pages that read no settings.
     */
    public BaseUiHelper(Dialog dialog, LoginPanelHost host) {
        // The dialog must be non-null, because its Context becomes the helper's Context.
        this(dialog.getContext());
        this.dialog = dialog;
        this.host = host;
    }

    protected View findView(int id) {
        return dialog.findViewById(id);
    }

    protected LoginPanelHost getHost() {
        return host;
    }

    /**
     * The account or extra info later sent as "extra" with the login request.
     */
    public void setInputText(String text) {
        this.inputText = text;
    }

    protected boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    protected boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Expects a non-null code; exactly six digits are required, so "012345" passes while "12345"
     * and "1234567" fail.
     */
    protected boolean isSixDigitCode(String code) {
        return code.matches("\\d{6}");
    }

    /**
     * TextUtils.isDigitsOnly goes by Character.isDigit, so it also accepts non-ASCII digits, which
     * isSixDigitCode's \d does not.
     */
    protected boolean isDigits(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /**
     * 6 to 16 characters with at least one digit and one letter.
     */
    protected boolean isValidPassword(String password) {
        // The lookaheads need one digit and one ASCII letter anywhere, and any characters fill the
        // length. So "abc123" passes, "abcdef" fails for lack of a digit, and a 17-character
        // string fails. The password must be non-null.
        return password.matches("(?=.*\\d)(?=.*[a-zA-Z]).{6,16}");
    }

    /**
     * The message with the code and the server's text, e.g. "Login failed(4001):Bad request".
     */
    protected String formatError(int resId, int code, String msg) {
        return context.getString(resId) + "(" + code + ")" + (TextUtils.isEmpty(msg) ? "" : ":" + msg);
    }

    /**
     * 4036, 4057 and 4058 share the wrong-account-or-password text with the code appended, e.g.
     * "... (4057)". Any code not listed falls back to formatError with the server's message.
     */
    protected void handleLoginError(int code, String msg, WAResult result, Throwable throwable) {
        switch (code) {
            case 4036:
            case 4057:
            case 4058:
                showLongToastText(context.getString(R.string.wa_sdk_incorrect_account_or_password) + " (" + code + ")");
                break;
            case -402:
                showLongToast(R.string.wa_sdk_network_error);
                break;
            case 4033:
                showLongToast(R.string.wa_sdk_incorrect_verification_code);
                break;
            default:
                showLongToastText(formatError(R.string.wa_sdk_login_failed, code, msg));
        }
    }

    /**
     * Unlike handleLoginError, network and server errors here use short toasts.
     */
    protected void handleSendCodeError(int code, String msg, WAResult result, Throwable throwable) {
        switch (code) {
            case -402:
                showShortToast(R.string.wa_sdk_network_error);
                break;
            case 500:
                showShortToast(R.string.wa_sdk_server_error);
                break;
            default:
                showLongToastText(formatError(R.string.wa_sdk_verification_code_send_fail, code, msg));
        }
    }

    protected void handleBindError(int code, String msg, WAResult result, Throwable throwable) {
        switch (code) {
            case 4033:
                showLongToast(R.string.wa_sdk_incorrect_verification_code);
                break;
            case 4031:
                showLongToast(R.string.wa_sdk_mobile_registered);
                break;
            case 4054:
                showLongToast(R.string.wa_sdk_email_already_exist);
                break;
            case -402:
                showShortToast(R.string.wa_sdk_network_error);
                break;
            case 500:
                showShortToast(R.string.wa_sdk_server_error);
                break;
            default:
                showLongToastText(formatError(R.string.wa_sdk_bind_faild, code, msg));
        }
    }

    /**
     * The error body of a sign-in, sign-up or code check may carry a base64 image in "graphCode":
     * then the graph code row shows it and asks for the new code; without one the row is hidden.
     */
    protected void handleGraphCode(int code, WAResult result, View item, EditText edit, ImageView image) {
        // optString gives an empty string when the key is absent, and a parse failure also leaves
        // it empty, so both cases hide the row.
        String graphCode = "";
        if (result.getData() instanceof String) {
            try {
                graphCode = new JSONObject((String) result.getData()).optString("graphCode");
            } catch (JSONException e) {
                LogUtil.w(SdkConstants.sdkTag, "graph code parse error: " + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(graphCode)) {
            item.setVisibility(View.GONE);
            return;
        }
        byte[] bytes = Base64.decode(graphCode, Base64.DEFAULT);
        image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        // The old entry is cleared because a new image makes any typed code stale.
        edit.setText("");
        item.setVisibility(View.VISIBLE);
    }

    /**
     * A WINGA sign-in or sign-up answered 200: the raw body becomes the session and goes to the
     * listener; a body that cannot be read shows failResId.
     */
    protected void handleLoginResult(int code, String msg, WAResult result, LoginResultCallback listener, int failResId) {
        // The data is cast to String, and a null from parseLoginResult counts as failure.
        WALoginResult loginResult = WAUserRequests.getInstance().parseLoginResult("WINGA", (String) result.getData());
        if (loginResult == null) {
            // Tracking is posted before the toast or listener: "-1" with code and message on
            // failure, "200" on success.
            LoginTrack.getInstance().ghwPostThirdPartyLogin(context, "WINGA", "-1", "code:" + code + ", message:" + msg);
            showShortToast(failResId);
            return;
        }
        LoginTrack.getInstance().ghwPostThirdPartyLogin(context, "WINGA", "200");
        listener.onLoginSuccess(code, msg, loginResult);
    }

    protected void showLongToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        // A new dialog is made only when none is held or the held one is no longer showing, so
        // repeated calls do not stack dialogs.
        if (null == loadingDialog || (!loadingDialog.isShowing() && null != context)) {
            loadingDialog = LoadingDialog.showLoadingDialog(context, null);
        }
    }

    protected void showLongToastText(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    protected Context getContext() {
        return context;
    }

    protected void showLoadingCancelable(DialogInterface.OnCancelListener onCancelListener) {
        if (null == loadingDialog || (!loadingDialog.isShowing() && null != context)) {
            loadingDialog = LoadingDialog.showLoadingDialog(context, null, true, false, onCancelListener);
        }
    }

    protected void hideLoading() {
        // Clearing the reference after cancel lets the next showLoading build a fresh dialog.
        if (null != loadingDialog && loadingDialog.isShowing() && null != context) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    protected void cancelTask(AsyncTask asyncTask) {
        // Null or already-cancelled tasks are left alone; true allows interrupting a running
        // doInBackground.
        if (null != asyncTask && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }

    }

    public static abstract class ThrottledClickListener implements View.OnClickListener {

        /**
         * Kept per listener instance, so separate buttons throttle on their own.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // elapsedRealtime ignores wall-clock changes. After a click accepted at 5000 ms, a
            // click at 5800 is dropped and one at 6000 passes; dropped clicks do not move
            // lastClickTime.
            if (now - lastClickTime < 1000L) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            onThrottledClick(v);
        }

        public abstract void onThrottledClick(View v);
    }

    protected class EditorActionListener implements TextView.OnEditorActionListener {
        Button button;

        public EditorActionListener(Button button) {
            this.button = button;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // When the button is disabled, returning false leaves the action to the keyboard's
            // default handling; otherwise the click is performed and true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (!button.isEnabled()) return false;

                button.performClick();
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!button.isEnabled()) return false;

                button.performClick();
                return true;
            }
            return false;
        }
    }

    protected class CodeCountDownTimer extends CountDownTimer {
        private final Button button;

        public CodeCountDownTimer(Button button) {
            // Runs for 60 seconds with one tick per second.
            super(60000L, 1000L);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setEnabled(false);
            // Integer division floors the remaining time, so 45500 ms shows "45 s". The button
            // stays disabled until onFinish restores it.
            button.setText(millisUntilFinished / 1000 + " s");
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText(R.string.wa_sdk_get_code);
        }
    }

}
