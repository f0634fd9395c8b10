/*
 * Runs the screen that binds a mobile number to an account: the user enters a number, requests a
 * code, then submits the code with a password. Requesting a code starts a 60-second countdown on
 * the button, driven by delayed `Handler` messages with `what` 1. It also sends the request
 * through `WAUserRequests`. A successful bind sets `RESULT_OK`, then either opens
 * `RealNameAuthFragment` or exits. The choice depends on the online login parameter and the user's
 * real-name status. The back button makes the same choice in `onSetup`. The `handler`, `codeSent`
 * and the two tasks are shared by the callbacks, and `onDestroyView` stops them.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.Locale;

/**
 * 绑定手机页面
 */
public class BindMobileFragment extends PhoneAndPasswordValidator implements Handler.Callback {

    /**
     * Holds the pending code request so `onDestroyView` can cancel it; each new request overwrites
     * it.
     */
    private AsyncTask sendCodeTask;

    /**
     * Holds the pending bind request, also cancelled in `onDestroyView`.
     */
    private AsyncTask bindTask;

    private Handler handler;

    /**
     * Format string read in `onCreate`; it is filled with the remaining seconds, passed as a
     * String.
     */
    private String countdownFormat;

    private EditText userNameEdit;

    private Button getCodeButton;

    private EditText verificationCodeEdit;

    private EditText passwordEdit;

    /**
     * Becomes true only after a code request succeeds, and false again when the countdown ends
     * with the button present; the number field's Next action reads it.
     */
    private boolean codeSent;
    public BindMobileFragment() {
        // `Handler(Callback)` attaches to the Looper of the thread that constructs the fragment;
        // every message it delivers ends up in `handleMessage` below.
        handler = new Handler(this);
        sendCodeTask = null;
        bindTask = null;
        codeSent = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message other than the countdown tick only dismisses loading and reports it
        // unhandled.
        if (msg.what != 1) {
            dismissLoading();
            return false;
        }
        // Countdown trace: the request shows 60 and posts `arg1` 60; ticks then show 59 down to 0,
        // and the tick carrying 0 makes `num` -1, which restores the button, about 61 seconds
        // after the click.
        int num = msg.arg1;
        if (--num < 0) {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                codeSent = false;
            }
        } else {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(false);
                getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(num)));
            }
            // Reposts the decremented count so the next tick fires one second later.
            Message message = handler.obtainMessage(1, num, 0);
            handler.sendMessageDelayed(message, 1000);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back goes through `onSetup`, so leaving by the title bar reports the same result as the
        // system back path.
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onSetup();
        } else if (R.id.btn_bind_mobile_get_verification_code == id) {
            requestVerificationCode();
        } else if (R.id.btn_bind_mobile_confirm == id) {
            submitBind();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists, so the format is ready for the first click.
        countdownFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping pending ticks keeps the countdown from running on after the view is destroyed,
        // and cancelling both tasks stops their pending requests.
        handler.removeMessages(1);
        cancelTask(sendCodeTask);
        cancelTask(bindTask);
    }

    private void submitBind() {
        String userName = userNameEdit.getText().toString().trim();
        // An invalid number stops the bind here; `submitBind` shows no toast of its own for this
        // case.
        if (!isValidMobile(userName)) {
            return;
        }
        String validateCode = verificationCodeEdit.getText().toString().trim();
        if (StringUtil.isEmpty(validateCode)) {
            showShortToast(R.string.wa_sdk_validate_code_is_empty);
            return;
        }

        String password = passwordEdit.getText().toString().trim();
        // Only a strength result of 0 is accepted; any other value blocks the bind with a single
        // generic password toast.
        int result = checkPasswordStrength(password);
        if (0 != result) {
            showShortToast(R.string.wa_sdk_please_enter_right_psw);
            return;
        }
        // One `Bundle` object is reused for the result intent and for the real-name page, so keys
        // added to it later travel with it.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Missing arguments are replaced by an empty bundle. The defaults
        // are verification type 3 and caching off.
        final int mobileValidationType = args.getInt("extra_verification_type", 3);
        final boolean enableCache = args.getBoolean("extra_enable_cache", false);

        // The trimmed number is passed as both of the first two arguments, and `null` as the
        // third; the request handle is kept for cancellation.
        bindTask = WAUserRequests.getInstance().bindWAAccount(userName, userName, null, password,
                validateCode, mobileValidationType, enableCache, new WACallback<WAResult>() {

                    @Override
                    public void onSuccess(int code, String msg, WAResult result) {
                        // A successful call without a result body is still reported as a failed
                        // bind.
                        if (result == null) {
                            showShortToast(R.string.wa_sdk_bind_faild);
                            return;
                        }
                        Intent intent = new Intent();
                        // The result intent carries the whole argument bundle back to the caller.
                        intent.putExtras(args);
                        setResult(Activity.RESULT_OK, intent);
                        // The login result comes from the arguments first, then from the saved
                        // login session.
                        WALoginResult loginResult = args.getParcelable("extra_login_result_data");
                        if (loginResult == null) {
                            loginResult = new WALoginSession(getActivity()).getLoginData();
                        }
                        // With neither source available, the screen sets result code 1 and exits.
                        if (loginResult == null) {
                            setResultCode(1);
                            exitApp();
                            return;
                        }
                        // The login protection level comes from the client's online parameters.
                        int loginProtect = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                        // If real-name verification is needed, the same arguments are passed on to
                        // RealNameAuthFragment with types 2 and 1 set; otherwise the page closes.
                        boolean showProtect = CNProtectChecker.isShowRealNameLogin(loginProtect, loginResult.getUserRealNameStatus());

                        if (showProtect) {
                            // These keys are written into the shared bundle, which then becomes
                            // the new page's arguments.
                            args.putInt("extra_real_name_type_2", loginProtect);
                            args.putInt("extra_real_name_type_1", 1);
                            addFragment(RealNameAuthFragment.newInstance(args));
                        } else {
                            exitApp();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, WAResult result, Throwable t) {
                        //显示错误提示
                        switch (code) {
                            // Network (-402) and server (500) errors get fixed messages, 4033
                            // shows the server's own text, and any other code shows the generic
                            // bind failure.
                            case -402:
                                showShortToast(R.string.wa_sdk_network_error);
                                break;
                            case 500:
                                showShortToast(R.string.wa_sdk_server_error);
                                break;
                            case 4033:
                                showShortToast(msg);
                                break;
                            default:
                                showShortToast(R.string.wa_sdk_bind_faild);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void requestVerificationCode() {
        String userName = userNameEdit.getText().toString().trim();
        if (!isValidMobile(userName)) {
            return;
        }

        // With no arguments, the verification type falls back to 3, the same default `submitBind`
        // uses.
        Bundle args = getArguments();
        final int mobileValidationType = args != null ?
                args.getInt("extra_verification_type", 3) : 3;
        // The button is disabled and the countdown started before the request goes out, so
        // repeated taps cannot send a second request while it runs.
        getCodeButton.setEnabled(false);
        getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(60)));
        Message message = handler.obtainMessage(1, 60, 0);
        handler.sendMessageDelayed(message, 1000);
        sendCodeTask = WAUserRequests.getInstance().sendMobileValidateCode(userName, mobileValidationType, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                showShortToast(R.string.wa_sdk_send_validate_code_success);
                // On success, focus moves to the code field, ready for input.
                verificationCodeEdit.setFocusable(true);
                verificationCodeEdit.requestFocus();
                codeSent = true;
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable t) {
                // A failed request stops the countdown at once and restores the button; `codeSent`
                // is left as it was.
                handler.removeMessages(1);
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                }
                //验证码提示
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        showShortToast(R.string.wa_sdk_server_error);
                        break;
                    default:
                        // Other codes show the server message, or a fixed fallback text when it is
                        // empty.
                        showShortToast(StringUtil.isEmpty(msg) ? "未知错误" : msg);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling resets the countdown and button like an error, but shows no toast.
                handler.removeMessages(1);
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                }
            }
        });
    }

    /**
     * Going back without a login result reports result 0. With a result, the real-name page may
     * replace this one, in which case exitApp is skipped.
     */
    @Override
    public void onSetup() {
        super.onSetup();
        Bundle arguments = getArguments();
        boolean showProtect = false;
        // Reaching the real-name page requires the login-result key to be present and its value to
        // be non-null.
        if (arguments != null && arguments.containsKey("extra_login_result_data")) {
            WALoginResult result = arguments.getParcelable("extra_login_result_data");
            int loginProtect = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
            if (result == null) {
                setResultCode(Activity.RESULT_CANCELED);
            } else {
                if (CNProtectChecker.isShowRealNameLogin(loginProtect, result.getUserRealNameStatus())) {
                    showProtect = true;
                    // The arguments bundle is changed in place and handed to the real-name page.
                    arguments.putInt("extra_real_name_type_2", loginProtect);
                    arguments.putInt("extra_real_name_type_1", 1);
                    addFragment(RealNameAuthFragment.newInstance(arguments));
                }
            }
        } else {
            setResultCode(Activity.RESULT_CANCELED);
        }
        if (!showProtect) {
            exitApp();
        }
    }

    public static BindMobileFragment newInstance(Bundle args) {
        BindMobileFragment fragment = new BindMobileFragment();
        // Null arguments leave the fragment without arguments; the methods above fall back to
        // defaults in that case.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void initViews(View view) {
        ImageButton backBtn = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backBtn.setImageResource(R.drawable.wa_sdk_back);
        backBtn.setOnClickListener(this);

        TextView titleText = view.findViewById(R.id.tv_cn_user_titlebar_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.wa_sdk_mobile_bind);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        userNameEdit = view.findViewById(R.id.et_bind_mobile_user_name);
        getCodeButton = view.findViewById(R.id.btn_bind_mobile_get_verification_code);
        getCodeButton.setOnClickListener(this);
        verificationCodeEdit = view.findViewById(R.id.et_bind_mobile_verification_code);
        passwordEdit = view.findViewById(R.id.et_bind_mobile_pwd);
        // Restricts the password field to ASCII input.
        setAsciiOnlyFilter(passwordEdit);
        view.findViewById(R.id.btn_bind_mobile_confirm).setOnClickListener(this);

        ToggleButton tbtn_visibility = view.findViewById(R.id.tbtn_bind_mobile_pwd_visibility);
        tbtn_visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked switches the input type to the visible-password variation; unchecked
                // restores masked text input.
                passwordEdit.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                        (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }
        });

        // skip requesting the code again from the keyboard once it has been sent
        userNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the keyboard's default Next handling run; otherwise Next
                // requests a code and consumes the action.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (codeSent) {
                        return false;
                    }
                    requestVerificationCode();
                    return true;
                }
                return false;
            }
        });
    }
}
