/*
 * Shows a mobile-number login screen. The user signs in either with an SMS verification code or
 * with a password, and a switch button toggles between the two. The inflated view is kept in
 * rootView and reused when the fragment returns. onDestroyView cancels running requests and resets
 * the code countdown. Code requests go through MobileAccountHelper, which is given this fragment's
 * Handler, and handleMessage ticks the button countdown by reposting MSG_VALIDATE once per second.
 * Submitting validates the fields and calls WAUserRequests.signInWithPassword. On success it
 * records the parsed result in the result intent, then opens RealNameAuthFragment or calls
 * exitApp.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.Locale;

public class AccountLoginFragment extends BaseFragment implements Handler.Callback {
    /**
     * 登录方式：密码
     */
    private static final int LOGIN_BY_PASSWORD = 2;
    /**
     * 登录方式：验证码
     */
    private static final int LOGIN_BY_VALIDATECODE = 1;

    /**
     * Message what-value shared by requestVerificationCode, handleMessage and onDestroyView; each
     * tick carries the seconds left in arg1 and the button to update in obj.
     */
    private static final int MSG_VALIDATE = 1;

    private View rootView;
    /**
     * Set at the end of bindViews; once true, onCreateView returns the cached rootView instead of
     * inflating and binding a second time.
     */
    private boolean viewCreate = false;

    private EditText etUserName;

    private Button btnSwitch;
    private Button btnUpdatePsw;
    private Button btnGetVerificationCode;

    private TableRow trValidate;
    private TableRow trPwd;

    private EditText etValidateCode;
    private EditText etPwd;

    /**
     * Starts in verification-code mode, which is why bindViews hides btnUpdatePsw; only
     * switchLoginMode changes it, and it keeps the rows and that button in step.
     */
    private int loginMode = LOGIN_BY_VALIDATECODE;

    /**
     * Held so onDestroyView can cancel whichever request is still running when the view goes away.
     */
    private AsyncTask loginTask;
    private AsyncTask smsCodeTask;

    /**
     * Built with this class as its Callback, so every message it dispatches reaches handleMessage
     * first.
     */
    private Handler handler = new Handler(this);

    /**
     * With null args no arguments are set, so getArguments() later returns null; onClick and
     * submitLogin both allow for that.
     */
    public static AccountLoginFragment newInstance(Bundle args) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained view tree comes back with its listeners and entered text intact; nothing is
        // rebound.
        if (viewCreate) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_login, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the requests and removing pending ticks here keeps callbacks and the countdown
        // from touching the detached view.
        cancelTask(loginTask);
        cancelTask(smsCodeTask);
        handler.removeMessages(MSG_VALIDATE);
        // The view is reused when the fragment returns, so the button is put back to its idle state.
        btnGetVerificationCode.setEnabled(true);
        btnGetVerificationCode.setText(R.string.wa_sdk_request_vaild_code);
        // Clearing the shared sent flag lets the next Next action on the user name field request a
        // fresh code.
        MobileAccountHelper.getInstance().setValidateCodeSent(false);

    }

    @Override
    public void onSetup() {
        super.onSetup();
        // Serves as the back action: the host gets RESULT_CANCELED before this fragment is popped.
        setResultCode(Activity.RESULT_CANCELED);
        popBack();
    }

    private void bindViews(View view) {
        ImageButton btnBack = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        btnBack.setImageResource(R.drawable.wa_sdk_back);
        btnBack.setOnClickListener(this);

        TextView tvTitle = view.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_mobile_login);

        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        etUserName = view.findViewById(R.id.et_login_user_name);
        etPwd = view.findViewById(R.id.et_login_pwd);
        setAsciiOnlyFilter(etPwd);

        btnSwitch = view.findViewById(R.id.btn_account_login_change_phone_type);
        btnSwitch.setOnClickListener(this);

        btnUpdatePsw = view.findViewById(R.id.btn_login_update_pwd);
        btnUpdatePsw.setOnClickListener(this);
        // Hidden at first because loginMode starts in code mode; only password mode shows it.
        btnUpdatePsw.setVisibility(View.GONE);

        Button btnLogin = view.findViewById(R.id.btn_login_submit);
        btnLogin.setOnClickListener(this);

        trValidate = view.findViewById(R.id.tr_account_login_validate);
        trPwd = view.findViewById(R.id.tr_account_login_userpwd);

        etValidateCode = view.findViewById(R.id.edt_account_login_verification_code);

        btnGetVerificationCode = view.findViewById(R.id.btn_account_login_get_verification_code);
        btnGetVerificationCode.setOnClickListener(this);

        // Prefills the last saved user name; submitLogin saves the name again after a successful
        // login.
        WALoginSession loginSession = new WALoginSession(getActivity());
        etUserName.setText(loginSession.getWAUserName());
        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // In code mode, pressing Next requests a code only when none is marked as sent.
                // Returning true consumes the action, so focus does not move. Returning false
                // keeps the default Next behaviour.
                if (EditorInfo.IME_ACTION_NEXT == actionId && loginMode == LOGIN_BY_VALIDATECODE) {
                    boolean sended = MobileAccountHelper.getInstance().isValidateCodeSent();
                    if (sended) {
                        return false;
                    } else {
                        requestVerificationCode();
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        viewCreate = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onSetup();
        } else if (R.id.btn_account_login_change_phone_type == id) {
            switchLoginMode();
        } else if (R.id.btn_login_update_pwd == id) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            // Type 1 selects the password update flow in UpdatePasswordFragment; the original
            // arguments are forwarded with it.
            args.putInt("extra_verification_type", 1);
            addFragment(UpdatePasswordFragment.newInstance(args));
        } else if (R.id.btn_login_submit == id) {
            submitLogin();
        } else if (R.id.btn_account_login_get_verification_code == id) {
            requestVerificationCode();
        }
    }

    /**
     * 切到验证码登录时，重新发送验证码，点击发送验证码按钮，执行此方法
     */
    private void requestVerificationCode() {
        // The returned task is stored for cancellation; no empty-name check is made here before
        // the request.
        String userName = etUserName.getText().toString().trim();
        smsCodeTask = MobileAccountHelper.getInstance().sendValidateCode(getActivity(), handler, btnGetVerificationCode,
                8, userName,
                MSG_VALIDATE, 60);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_VALIDATE:
                // arg1 is decremented before display. A message with arg1 = 3 shows 2, then the
                // reposts show 1 and 0. The message carrying 0 drops to -1 and restores the
                // button.
                int time = msg.arg1;
                time--;
                Button btnValidate = (Button) msg.obj;
                // A negative count ends the countdown without reposting; if the button is null,
                // only the reposting stops and the sent flag is left as it was.
                if (time < 0) {
                    if (btnValidate != null) {
                        btnValidate.setEnabled(true);
                        btnValidate.setText(R.string.wa_sdk_request_vaild_code);
                        MobileAccountHelper.getInstance().setValidateCodeSent(false);
                    }
                } else {
                    if (btnValidate != null) {
                        btnValidate.setEnabled(false);
                        String format = getString(R.string.wa_sdk_request_validate_code_need_time);
                        // The count is passed as a String, so the format's placeholder must accept
                        // a String argument.
                        String text = String.format(Locale.getDefault(), format, String.valueOf(time));
                        btnValidate.setText(text);
                    }
                    // obtainMessage fills what and arg1; obj is set afterwards so the next tick
                    // updates the same button, and it is delivered after 1000 ms.
                    Message m = handler.obtainMessage(MSG_VALIDATE, time, 0);
                    m.obj = btnValidate;
                    handler.sendMessageDelayed(m, 1000);
                }
                return true;
        }
        // Other message ids return false, so the Handler falls back to its own handleMessage.
        return false;
    }

    /**
     * 切换验证码登录、密码登录
     */
    private void switchLoginMode() {
        // Both inputs are cleared on every switch, so each mode starts with empty fields.
        etPwd.setText("");
        etValidateCode.setText("");
        if (loginMode == LOGIN_BY_VALIDATECODE) {
            loginMode = LOGIN_BY_PASSWORD;
            btnSwitch.setText(R.string.wa_sdk_mobile_switch_verificatecode);
            trValidate.setVisibility(View.GONE);
            trPwd.setVisibility(View.VISIBLE);
            btnUpdatePsw.setVisibility(View.VISIBLE);
        } else {
            loginMode = LOGIN_BY_VALIDATECODE;
            btnSwitch.setText(R.string.wa_sdk_mobile_switch_accountpwd);
            trValidate.setVisibility(View.VISIBLE);
            trPwd.setVisibility(View.GONE);
            btnUpdatePsw.setVisibility(View.GONE);
        }
    }

    /**
     * 提交登录请求
     */
    private void submitLogin() {
        final String userName = etUserName.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            showShortToast(R.string.wa_sdk_user_name_is_empty);
            return;
        }
        // Exactly one of smsCode and pwd is filled, chosen by loginMode; the other is sent as
        // null.
        String smsCode = null;
        String pwd = null;

        if (loginMode == LOGIN_BY_PASSWORD) {
            pwd = etPwd.getText().toString().trim();
            if (StringUtil.isEmpty(pwd)) {
                showShortToast(R.string.wa_sdk_password_is_empty);
                return;
            }
        } else {
            smsCode = etValidateCode.getText().toString().trim();
            if (StringUtil.isEmpty(smsCode)) {
                showShortToast(R.string.wa_sdk_validate_code_is_empty);
                return;
            }
        }

        // Caching stays off unless the caller's arguments set extra_enable_cache to true.
        boolean enableCache;
        Bundle bundle = getArguments();
        if (bundle != null) {
            enableCache = bundle.getBoolean("extra_enable_cache", false);
        } else {
            enableCache = false;
        }

        // The loading dialog is dismissed in every outcome: onSuccess, onCancel, and
        // handleLoginFailure for onError.
        showLoading(getString(R.string.wa_sdk_logining), false, false, null);
        loginTask = WAUserRequests.getInstance().signInWithPassword(userName, pwd, smsCode, null, "", enableCache, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                WAResult result = (WAResult) data;
                dismissLoading();
                // A null result counts as failure even though onSuccess was called.
                if (result == null) {
                    LogUtil.e(SdkConstants.sdkTag, "CNAccountLoginFragment--Login failed: " + message);
                    showShortToast(R.string.wa_sdk_login_faild);
                } else {
                    // The payload string is parsed as a WINGA login; if it cannot be parsed, the
                    // same login-failed toast is shown.
                    WALoginResult loginResult = WAUserRequests.getInstance().parseLoginResult("WINGA", (String) result.getData());
                    if (null == loginResult) {
                        LogUtil.e(SdkConstants.sdkTag, "CNAccountLoginFragment--Login failed: " + message);
                        showShortToast(R.string.wa_sdk_login_faild);
                        return;
                    }
                    // The name is saved only after parsing succeeds, so bindViews prefills it next
                    // time.
                    WAUserRequests.getInstance().getLoginSession().saveWAUserName(userName);
                    Intent intent = new Intent();
                    // The intent carries the fragment's arguments plus the parsed result under
                    // extra_login_result_data.
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }

                    bundle.putParcelable("extra_login_result_data", loginResult);
                    intent.putExtras(bundle);
                    // RESULT_OK is recorded before deciding whether real-name verification
                    // follows. putExtras copies the bundle's entries at call time, so the
                    // real-name keys added below reach only RealNameAuthFragment, not the result
                    // intent.
                    setResult(Activity.RESULT_OK, intent);
                    int realNameType = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                    // The decision combines the online client parameter from getLoginRna with the
                    // account's real-name status from the login result.
                    boolean isShowRealNameLogin = CNProtectChecker.isShowRealNameLogin(realNameType, loginResult.getUserRealNameStatus());
                    if (isShowRealNameLogin) {
                        bundle.putInt("extra_real_name_type_2", realNameType);
                        bundle.putInt("extra_real_name_type_1", 1);
                        addFragment(RealNameAuthFragment.newInstance(bundle));
                    } else {
                        exitApp();
                    }
                }
            }

            @Override
            public void onError(int statusCode, String msg, Object data, Throwable throwable) {
                handleLoginFailure(statusCode, msg, (WAResult) data, throwable);
            }

            @Override
            public void onCancel() {
                dismissLoading();
                // Cancellation reports RESULT_CANCELED but leaves this screen open.
                setResultCode(Activity.RESULT_CANCELED);
            }

            private void handleLoginFailure(int statusCode, String msg, WAResult result, Throwable throwable) {
                dismissLoading();
                LogUtil.e(SdkConstants.sdkTag, "CNAccountLoginFragment--Login failed: " + msg);
                // 4036 maps to the credentials-error string, and the listed codes show the message
                // text as received. -402 maps to the network-error string, and any other code gets
                // the generic failure toast.
                switch (statusCode) {
                    case 4036:
                        showLongToast(R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4080:
                    case 4057:
                    case 4058:
                    case 4068:
                    case 4069:
                        showLongToast(msg);
                        break;
                    case -402:
                        showLongToast(R.string.wa_sdk_network_error);
                        break;
                    default:
                        showLongToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }
        });
    }
}
