/*
 * Lets the user switch to another account, either with a mobile number plus a verification code or
 * a password, or with the QQ, WeChat or guest buttons built from the available login types. Each
 * sign-in path checks the agreement checkbox first. On success it stores the login result in the
 * fragment's arguments and sets an OK result. It then opens real-name verification, a bind-mobile
 * tip or calls exitApp. A Handler owned by the fragment runs the get-code button countdown, and
 * onDestroyView cancels the code and login tasks and resets that button.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.common.utils.SpanUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.util.Collection;
import java.util.Locale;

/**
 * sdk account change fragment.
 */

public class AccountChangeFragment extends BaseFragment implements Handler.Callback {

    /**
     * Message code for one countdown tick; arg1 carries the seconds left and obj the button to
     * update.
     */
    private static final int MSG_REFRESH_BUTTON = 1;

    private static final int LOGIN_M_CODE = 1; // M + VerificationCode
    private static final int LOGIN_M_PWD = 2; // M + Password

    private Button getCodeButton, submitButton, switchModeButton, changePasswordButton;
    private EditText mobileInput, verifyCodeInput, passwordInput;
    private TableRow verifyRow, passwordRow;
    private LinearLayout inputBox;
    private ProgressBar loadingBar;

    /**
     * Starts in code mode, which matches bindViews hiding the change-password button and leaving
     * the password row as the layout has it.
     */
    private int loginMode = LOGIN_M_CODE;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment, so countdown
     * messages come back to handleMessage on that thread.
     */
    private Handler handler = new Handler(this);

    /**
     * Set while the login-type query is in flight and cleared by each of its three callbacks.
     */
    private boolean loading = false;

    /**
     * Mirrors the agreement checkbox and is read by every login path before any request is made;
     * each new fragment starts unchecked.
     */
    private boolean agreed = false;

    /**
     * Kept only so onDestroyView can cancel requests still running when the view goes away.
     */
    private AsyncTask codeTask, loginTask;

    private View rootView;
    /**
     * Set by addLoginTypeButtons once at least one login type was received; after that
     * onCreateView returns the cached rootView instead of inflating again.
     */
    private boolean viewCreated = false;

    @Override
    public boolean handleMessage(Message msg) {
        // Each tick decrements arg1 and posts itself again one second later until the count goes
        // below zero. For example, arg1 = 2 shows 1, then 0 a second later, and on the next second
        // re-enables the button and clears the sent flag.
        if (msg.what == MSG_REFRESH_BUTTON) {
            int tick = msg.arg1;
            tick--;
            Button button = (Button) msg.obj;
            // Below zero ends the countdown: the button becomes clickable again with its normal
            // label, and the helper's sent flag is cleared so the keyboard "next" action can
            // request a code again.
            if (tick < 0) {
                if (button != null) {
                    button.setEnabled(true);
                    button.setText(R.string.wa_sdk_request_vaild_code);
                    MobileAccountHelper.getInstance().setValidateCodeSent(false);
                }
            } else {
                // A null button still keeps the countdown going, so the sent flag is only cleared
                // when the count runs out with a button present.
                if (button != null) {
                    button.setEnabled(false);
                    button.setText(String.format(Locale.getDefault(), getString(R.string.wa_sdk_request_validate_code_need_time), String.valueOf(tick)));
                }
                // The decremented tick goes into the new message, so the next call shows a count
                // one lower.
                Message message = handler.obtainMessage(MSG_REFRESH_BUTTON, tick, 0);
                message.obj = button;
                handler.sendMessageDelayed(message, 1000);
            }
            // Returning true marks the message as handled; other message codes return false and
            // are left to the Handler.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // All five clickable views registered in bindViews share this listener; the login-type
        // image buttons get their own listeners in addLoginButton.
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onSetup();
        } else if (R.id.btn_account_change_get_verification_code == id) {
            requestVerificationCode();
        } else if (R.id.btn_account_change_change_phone_type == id) {
            toggleLoginMode();
        } else if (R.id.btn_account_change_change_pwd == id) {
            changePassword();
        } else if (R.id.btn_account_change_submit == id) {
            submitLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request singleton is initialised only when it has no login session yet, so returning
        // to this screen does not reset an existing session.
        if (WAUserRequests.getInstance().getLoginSession() == null) {
            WAUserRequests.getInstance().initialize(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a second onCreateView the cached view keeps its typed input, listeners and added
        // login buttons, and bindViews and the login-type query are not run again.
        if (viewCreated) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_change, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling the code task and removing every pending tick stops the countdown, so the
        // button and the sent flag are reset here by hand.
        cancelTask(codeTask);
        handler.removeMessages(MSG_REFRESH_BUTTON);
        getCodeButton.setEnabled(true);
        getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
        MobileAccountHelper.getInstance().setValidateCodeSent(false);

        // The login task is cancelled last, after the countdown state is restored.
        cancelTask(loginTask);
    }

    private void toggleLoginMode() {
        // Both fields are cleared so text typed in one mode is never sent in the other.
        passwordInput.setText("");
        verifyCodeInput.setText("");
        // Password mode shows the password row and the change-password button and hides the code
        // row; code mode does the reverse.
        if (loginMode == LOGIN_M_CODE) {
            loginMode = LOGIN_M_PWD;
            switchModeButton.setText(R.string.wa_sdk_mobile_switch_verificatecode);
            verifyRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.VISIBLE);
        } else {
            loginMode = LOGIN_M_CODE;
            switchModeButton.setText(R.string.wa_sdk_mobile_switch_accountpwd);
            verifyRow.setVisibility(View.VISIBLE);
            passwordRow.setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.GONE);
        }
    }

    private void loginWithQq() {
        // Nothing is sent until the agreement box is ticked; the toast is the only feedback.
        if (!agreed) {
            showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
            return;
        }
        // The cancel listener does nothing, so dismissing the dialog leaves the QQ login running
        // and its callback still handles the outcome.
        showLoading(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // The last argument is a JSON string passed through to the QQ login as its extra data.
        WAUserProxy.login(getActivity(), "QQ", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                dismissLoading();
                // A social login clears the stored mobile name, so the next visit does not prefill
                // the number.
                new WALoginSession(getActivity()).resetWAUserName();

                // The fragment's own arguments bundle is reused, so the login result and any
                // real-name extras travel on to the next fragment along with the original
                // arguments.
                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(arguments);
                // The OK result is set before the real-name check, so it already holds the login
                // data whether or not the verification screen is shown.
                setResult(Activity.RESULT_OK, intent);

                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                // When the online parameter and the user's real-name status call for it,
                // verification is shown with both real-name extras instead of calling exitApp.
                if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                    arguments.putInt("extra_real_name_type_2", loginRna);
                    arguments.putInt("extra_real_name_type_1", 1);
                    addFragment(RealNameAuthFragment.newInstance(arguments));
                    return;
                }

                exitApp();
            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable throwable) {
                dismissLoading();
                // Code -402 shows the network-error text, 4068 and 4069 show the server's message
                // as a long toast, and any other code shows the generic login-failed text.
                if (code == -402) {
                    showShortToast(R.string.wa_sdk_network_error);
                } else if (code == 4068 || code == 4069) {
                    showLongToast(msg);
                } else {
                    showShortToast(R.string.wa_sdk_login_faild);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled QQ login only closes the loading dialog and keeps this screen open.
                dismissLoading();
            }
        }, "{\"mustAuth\":\"1\"}");
    }

    /**
     * Same flow as loginWithQq with the "WECHAT" platform: agreement check, loading dialog, result
     * in the arguments, then real-name verification or exitApp.
     */
    private void loginWithWechat() {
        if (!agreed) {
            showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
            return;
        }
        showLoading(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // The same JSON extra as the QQ login is passed through to the WeChat login.
        WAUserProxy.login(getActivity(), "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                dismissLoading();
                new WALoginSession(getActivity()).resetWAUserName();

                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(arguments);
                setResult(Activity.RESULT_OK, intent);

                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                    arguments.putInt("extra_real_name_type_2", loginRna);
                    arguments.putInt("extra_real_name_type_1", 1);
                    addFragment(RealNameAuthFragment.newInstance(arguments));
                    return;
                }

                exitApp();
            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable throwable) {
                dismissLoading();
                // Error codes map to toasts as in loginWithQq.
                if (code == -402) {
                    showShortToast(R.string.wa_sdk_network_error);
                } else if (code == 4068 || code == 4069) {
                    showLongToast(msg);
                } else {
                    showShortToast(R.string.wa_sdk_login_faild);
                }
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }
        }, "{\"mustAuth\":\"1\"}");
    }

    private void changePassword() {
        // The arguments bundle is reused and gets a verification type of 1 before the
        // password-update fragment is opened with it.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt("extra_verification_type", 1);
        addFragment(UpdatePasswordFragment.newInstance(arguments));
    }

    private void requestVerificationCode() {
        String mobile = mobileInput.getText().toString().trim();
        // The request sends the raw trimmed number; checks on it and the 60-second countdown are
        // handled inside MobileAccountHelper. A null task means no request went out, so focus stays
        // where it is.
        codeTask = MobileAccountHelper.getInstance().sendValidateCode(getActivity(), handler, getCodeButton, 8, mobile, MSG_REFRESH_BUTTON, 60);
        if (codeTask != null) {
            verifyCodeInput.setFocusable(true);
            verifyCodeInput.requestFocus();
        }
    }

    /**
     * A mobile number is always required; the code or the password is required depending on the
     * current mode.
     */
    private void submitLogin() {
        // 手机号
        String mobile = mobileInput.getText().toString().trim();
        if (StringUtil.isEmpty(mobile)) {
            showShortToast(R.string.wa_sdk_user_name_is_empty);
            return;
        }

        // 验证码
        String verificationCode = null;
        // 密码
        String password = null;

        // Only the field for the current mode is read, and the other value stays null.
        // signInWithPassword therefore gets either a code or a password, never both.
        if (loginMode == LOGIN_M_CODE) {
            verificationCode = verifyCodeInput.getText().toString().trim();
            if (StringUtil.isEmpty(verificationCode)) {
                showShortToast(R.string.wa_sdk_validate_code_is_empty);
                return;
            }
        } else {
            password = passwordInput.getText().toString().trim();
            if (StringUtil.isEmpty(password)) {
                showShortToast(R.string.wa_sdk_password_is_empty);
                return;
            }
        }

        // The agreement is checked only after the inputs are valid, so an empty field is reported
        // first.
        if (!agreed) {
            showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
            return;
        }

        showLoading(getString(R.string.wa_sdk_logining), false, false, null);

        // The task is kept in loginTask so onDestroyView can cancel it if the view goes away
        // first.
        loginTask = WAUserRequests.getInstance().signInWithPassword(mobile, password, verificationCode, null, "", true, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult data) {
                dismissLoading();
                // The raw response string is parsed as a "WINGA" login; a null result counts as a
                // failure even though the request itself succeeded.
                WALoginResult result = WAUserRequests.getInstance().parseLoginResult("WINGA", (String) data.getData());
                if (result == null) {
                    LogUtil.e(SdkConstants.sdkTag, "CNAccountLoginFragment--Login failed: " + msg);
                    showShortToast(R.string.wa_sdk_login_faild);
                    return;
                }

                // Unlike the social and guest logins, a successful mobile login saves the number,
                // which bindViews uses to prefill the field next time.
                WAUserRequests.getInstance().getLoginSession().saveWAUserName(mobile);

                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putParcelable("extra_login_result_data", result);
                Intent intent = new Intent();
                intent.putExtras(arguments);
                setResult(Activity.RESULT_OK, intent);

                // After the OK result is set, real-name verification is shown if required;
                // otherwise exitApp is called.
                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(loginRna, result.getUserRealNameStatus())) {
                    arguments.putInt("extra_real_name_type_2", loginRna);
                    arguments.putInt("extra_real_name_type_1", 1);
                    addFragment(RealNameAuthFragment.newInstance(arguments));
                    return;
                }

                exitApp();
            }

            @Override
            public void onError(int code, String msg, WAResult data, Throwable throwable) {
                dismissLoading();
                LogUtil.e(SdkConstants.sdkTag, "CNAccountLoginFragment--Login failed: " + msg);
                // Code -402 shows the network-error text and 4036 the wrong-credentials text.
                // 4080, 4057 and 4058 show the server's message briefly, 4068 and 4069 show it as
                // a long toast, and any other code shows login failed.
                if (code == -402) {
                    showShortToast(R.string.wa_sdk_network_error);
                } else if (code == 4036) {
                    showShortToast(R.string.wa_sdk_login_username_password_error);
                } else if (code == 4080 || code == 4057 || code == 4058) {
                    showShortToast(msg);
                } else if (code == 4068 || code == 4069) {
                    showLongToast(msg);
                } else {
                    showShortToast(R.string.wa_sdk_login_faild);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled mobile login also sets RESULT_CANCELED and calls exitApp, whereas
                // the other login paths only close the loading dialog on cancel.
                dismissLoading();
                showShortToast(R.string.wa_sdk_login_cancel);
                setResultCode(Activity.RESULT_CANCELED);
                exitApp();
            }
        });
    }

    private void loadLoginTypes() {
        // Cached login types are used directly when present; an empty cache triggers a query, with
        // the progress bar shown until any of its three callbacks runs.
        Collection<WASdkLoginType> types = WASdkLogin.getInstance().getLoginTypeData();
        if (types.isEmpty()) {
            loading = true;
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String msg, WASdkLoginTypeResult data) {
                    loading = false;
                    // The bar is null-checked in each callback because the query answers some time
                    // after this call.
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    // Buttons are built from the query's result list, which addLoginTypeButtons
                    // checks for null or empty.
                    addLoginTypeButtons(data.getData());
                }

                @Override
                public void onError(int code, String msg, WASdkLoginTypeResult data, Throwable throwable) {
                    loading = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    // A failed query leaves no social or guest buttons; only a new view creation
                    // queries again.
                    showShortToast(R.string.wa_sdk_load_login_method_error);
                }

                @Override
                public void onCancel() {
                    loading = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            addLoginTypeButtons(types);
        }
    }

    private void loginAsGuest() {
        // Like the other logins, a guest login is refused until the agreement box is ticked.
        if (!agreed) {
            showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
            return;
        }

        showLoading(getString(R.string.wa_sdk_logining), false, false, null);

        Bundle arguments = getArguments();
        // Extra info comes from the caller's arguments and defaults to an empty string when there
        // are none.
        String extInfo = arguments != null ? arguments.getString("extra_ext_info", "") : "";
        WAUserRequests.getInstance().loginWA("GUEST", "", "", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                dismissLoading();

                // A guest login clears the stored mobile name, sets the OK result with the login
                // data and refreshes the bound-account cache before choosing the next screen.
                new WALoginSession(getActivity()).resetWAUserName();

                Intent intent = new Intent();
                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putParcelable("extra_login_result_data", data);
                intent.putExtras(arguments);
                setResult(Activity.RESULT_OK, intent);
                new AccountBindCacheManager().refreshBoundAccounts();

                WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
                // With the bind alert set to 0, the flow goes straight to real-name verification
                // or exitApp. With any other value, a guest already bound to a mobile does the
                // same, and an unbound guest is sent to the bind-mobile tips. For example, alert 1
                // and no bound mobile opens BindMobileTipsFragment.
                if (parameterResult.getGuestLoginBindAlert() == 0) {
                    int loginRna = parameterResult.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                        arguments.putInt("extra_real_name_type_2", loginRna);
                        arguments.putInt("extra_real_name_type_1", 1);
                        addFragment(RealNameAuthFragment.newInstance(arguments));
                        return;
                    }

                    exitApp();
                } else if (data.isBindMobile()) {
                    int loginRna = parameterResult.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                        arguments.putInt("extra_real_name_type_2", loginRna);
                        arguments.putInt("extra_real_name_type_1", 1);
                        addFragment(RealNameAuthFragment.newInstance(arguments));
                        return;
                    }

                    exitApp();
                } else {
                    addFragment(BindMobileTipsFragment.newInstance(arguments));
                }

            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable throwable) {
                dismissLoading();

                // Same mapping as the mobile login, except that 4080 falls through to the generic
                // login-failed text here.
                if (code == -402) {
                    showShortToast(R.string.wa_sdk_network_error);
                } else if (code == 4036) {
                    showShortToast(R.string.wa_sdk_login_username_password_error);
                } else if (code == 4057) {
                    showShortToast(msg);
                } else if (code == 4058) {
                    showShortToast(msg);
                } else if (code == 4068 || code == 4069) {
                    showLongToast(msg);
                } else {
                    showShortToast(R.string.wa_sdk_login_faild);
                }
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }
        }, extInfo);
    }

    @Override
    public void onSetup() {
        super.onSetup();
        popBack();
    }

    /**
     * The given bundle becomes the arguments that every login path later extends with its result.
     */
    public static AccountChangeFragment newInstance(Bundle arguments) {
        AccountChangeFragment fragment = new AccountChangeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void bindViews(View rootView) {

        // The shared title bar gets a back icon and the switch-account title, and the logo is
        // hidden.
        ImageButton backButton = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        TextView titleText = rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.wa_sdk_account_switch_title);

        rootView.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        loadingBar = rootView.findViewById(R.id.pb_cn_account_change_loading);

        mobileInput = rootView.findViewById(R.id.edt_account_change_mobile);
        verifyCodeInput = rootView.findViewById(R.id.edt_account_change_verification_code);
        passwordInput = rootView.findViewById(R.id.edt_account_change_pwd);

        getCodeButton = rootView.findViewById(R.id.btn_account_change_get_verification_code);
        getCodeButton.setOnClickListener(this);

        submitButton = rootView.findViewById(R.id.btn_account_change_submit);
        submitButton.setOnClickListener(this);

        switchModeButton = rootView.findViewById(R.id.btn_account_change_change_phone_type);
        switchModeButton.setOnClickListener(this);

        changePasswordButton = rootView.findViewById(R.id.btn_account_change_change_pwd);
        changePasswordButton.setOnClickListener(this);
        // Hidden at first because the fragment starts in code mode; toggleLoginMode shows it only
        // in password mode.
        changePasswordButton.setVisibility(View.GONE);

        verifyRow = rootView.findViewById(R.id.tr_account_change_account_validate);
        passwordRow = rootView.findViewById(R.id.tr_account_change_account_pwd);
        inputBox = rootView.findViewById(R.id.ll_account_change_box);

        // keyboard "next" on the mobile field requests a verification code
        mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only in code mode and only while no code has been sent does "next" request a
                // code and consume the action. Returning false otherwise lets the keyboard move
                // focus as usual.
                if (actionId == EditorInfo.IME_ACTION_NEXT && loginMode == LOGIN_M_CODE) {
                    if (!MobileAccountHelper.getInstance().isValidateCodeSent()) {
                        requestVerificationCode();
                        return true;
                    }
                }
                return false;
            }
        });
        // Prefills the number saved by the last successful mobile login; social and guest logins
        // clear it.
        mobileInput.setText(new WALoginSession(getActivity()).getWAUserName());

        TextView agreementText = rootView.findViewById(R.id.tv_agreement);

        CheckBox agreementCheck = rootView.findViewById(R.id.cb_agreement);
        // The box is set from the field, so a rebuilt view shows the last state.
        agreementCheck.setChecked(agreed);
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
            }
        });
        // LinkMovementMethod is needed for the click spans below to receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout's own text is read before SpanUtils replaces the content, then appended as
        // the first span so tapping it toggles the checkbox.
        CharSequence agreementSource = agreementText.getText();
        SpanUtils.with(agreementText)
                .append(agreementSource)
                .setClickSpan(agreementText.getCurrentTextColor(), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // performClick changes the checked state, which fires the listener above
                        // and updates agreed.
                        agreementCheck.performClick();
                    }
                })
                .append("《" + getString(R.string.wa_sdk_cn_user_agreements) + "》")
                .setClickSpan(0xFF0000FF, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each policy link prefers the URL stored online in the "wa_sdk_config"
                        // preferences and falls back to the bundled property when that is empty.
                        String online_url = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config")
                                .getString("online_user_policy_url", "");
                        String url = TextUtils.isEmpty(online_url) ? WASdkProperties.getInstance().getProperty("cn_user_policy_url") : online_url;
                        openPolicyDialog(R.string.wa_sdk_cn_user_agreements, url);
                    }
                })
                .append("、")
                .append("《" + getString(R.string.wa_sdk_cn_privacy_agreements) + "》")
                .setClickSpan(0xFF0000FF, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String online_url = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config")
                                .getString("online_privacy_and_cookie_policy", "");

                        String url = TextUtils.isEmpty(online_url) ? WASdkProperties.getInstance().getProperty("cn_privacy_url") : online_url;
                        openPolicyDialog(R.string.wa_sdk_cn_privacy_agreements, url);
                    }
                })
                .append(" 和 ")
                .append("《" + getString(R.string.wa_sdk_cn_child_privacy_agreements) + "》")
                .setClickSpan(0xFF0000FF, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String online_url = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config")
                                .getString("online_child_policy_url", "");

                        String url = TextUtils.isEmpty(online_url) ? WASdkProperties.getInstance().getProperty("cn_child_privacy_url") : online_url;
                        openPolicyDialog(R.string.wa_sdk_cn_child_privacy_agreements, url);
                    }
                })
                .create();

        // Runs last so inputBox, which receives the login-type buttons, is already bound.
        loadLoginTypes();
    }

    private void openPolicyDialog(int titleId, String url) {
        LogUtil.d(SdkConstants.sdkTag, "openPolicyWebDialog:" + url);

        final Context context = getContext();
        // Without a context, as when the fragment is detached, or without a URL, the dialog is not
        // shown and only an error is logged.
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil.e(SdkConstants.sdkTag, "Context:" + context + " url:" + url);
            return;
        }
        WebDialog dialog = new WebDialog(context);
        // The dialog is given a null callback and shows the page under the given title string.
        dialog.setCallback(null);
        dialog.showUrl(getString(titleId), url);
    }

    private void addLoginTypeButtons(Collection<WASdkLoginType> types) {
        // A null or empty list adds no buttons and leaves viewCreated false, so the next
        // onCreateView inflates and queries again.
        if (types != null && !types.isEmpty()) {
            // A from-mark of 1, the default, allows only QQ and WeChat buttons; any other value
            // also allows the guest button. For example, types [QQ, GUEST] with mark 1 add only
            // the QQ button.
            if (getArguments().getInt("account_switch_page_from_mark", 1) == 1) {
                for (WASdkLoginType loginType : types) {
                    if ("QQ".equals(loginType.getPlatform()) || "WECHAT".equals(loginType.getPlatform())) {
                        addLoginButton(loginType.getPlatform());
                    }
                }
            } else {
                for (WASdkLoginType loginType : types) {
                    if ("QQ".equals(loginType.getPlatform()) ||
                            "WECHAT".equals(loginType.getPlatform()) ||
                            "GUEST".equals(loginType.getPlatform())) {
                        addLoginButton(loginType.getPlatform());
                    }
                }
            }
            // Marks the view as complete so onCreateView reuses it instead of adding the buttons a
            // second time.
            viewCreated = true;
        }
    }

    private void addLoginButton(String platform) {
        // Each button is a square image sized from the dimension resource with a right margin,
        // added to inputBox in the order the types arrive.
        ImageView button = new ImageView(getActivity());
        int size = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_35dp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_16dp);
        button.setLayoutParams(layoutParams);
        // Callers pass only QQ, WECHAT or GUEST, so every button added here gets an image and a
        // click handler.
        if ("QQ".equals(platform)) {
            button.setImageResource(R.drawable.wa_sdk_ic_cn_qq);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithQq();
                }
            });
        } else if ("WECHAT".equals(platform)) {
            button.setImageResource(R.drawable.wa_sdk_ic_cn_wechat);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithWechat();
                }
            });
        } else if ("GUEST".equals(platform)) {
            button.setImageResource(R.drawable.wa_sdk_ic_cn_anonymous);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginAsGuest();
                }
            });
        }
        inputBox.addView(button);
    }
}
