/*
 * Hosts the China login and real-name dialogs as a dialog-sized activity whose content is a stack
 * of fragments. onCreate reads the dialog type from the launching intent. For login, it reuses the
 * cached session's platform and token, starts an automatic guest login, or shows the login-way
 * chooser. For real-name, it shows the auth fragment directly. Each login path shows a loading
 * dialog, then on success puts the login result into the activity result and either finishes or
 * pushes a follow-up fragment; failures fall back to the chooser with a toast or message dialog
 * picked by result code.
 */
package com.wa.sdk.wa.user.cn;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.AccountBindCacheManager;
import com.wa.sdk.wa.BindMobileTipsFragment;
import com.wa.sdk.wa.LoginWayFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.RealNameAuthFragment;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WAUserRequests;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;

/**
 * 用户登录实名认证弹窗容器
 */
public class CNUserDialogActivity extends BaseActivity {
    /**
     * Intent extra keys shared with the fragments: the launcher supplies dialog type, cache flag
     * and ext info, and the login flows write the login result and real-name types back into the
     * extras they pass on.
     */
    public static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";
    public static final String EXTRA_ENABLE_CACHE = "extra_enable_cache";
    public static final String EXTRA_LOGIN_PLATFORM = "extra_login_platform";
    public static final String EXTRA_EXT_INFO = "extra_ext_info";
    public static final String EXTRA_LOGIN_RESULT_DATA = "extra_login_result_data";
    public static final String EXTRA_REAL_NAME_ERROR_TYPE = "extra_real_name_error_type";

    public static final String EXTRA_REAL_NAME_ERROR_CODE = "extra_real_name_error_code";
    public static final String EXTRA_REAL_NAME_ERROR_MESSAGE = "extra_real_name_error_mesage";
    /**
     * DIALOG_TYPE_REAL_NAME needs both type keys or onCreate cancels; the login flows here put 1
     * under TYPE_1 and the online loginRna value under TYPE_2.
     */
    public static final String EXTRA_REAL_NAME_TYPE_1 = "extra_real_name_type_1";
    public static final String EXTRA_REAL_NAME_TYPE_2 = "extra_real_name_type_2";

    public static final String EXTRA_VERIFICATION_CODE_TYPE = "extra_verification_type";
    public static final String EXTRA_MOBILE = "extra_mobile";
    public static final String EXTRA_VERIFICATION_CODE = "extra_verification_code";
    public static final String EXTRA_GHW_TOKEN = "extra_ghw_token";

    /**
     * Values of EXTRA_DIALOG_TYPE; any other value, including the default 0 when the extra is
     * absent, makes onCreate cancel and finish.
     */
    public static final int DIALOG_TYPE_LOGIN = 1;
    public static final int DIALOG_TYPE_REAL_NAME = 2;

    /**
     * Custom result codes alongside RESULT_OK and RESULT_CANCELED; the methods in this class set
     * only the platform codes.
     */
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_NEXT_TIME = 2;

    // 默认
    public static final int REAL_NAME_ERROR_TYPE_DEFAULT = 0;
    // 重试次数过多
    public static final int REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES = 1;
    // 强制风控
    public static final int REAL_NAME_ERROR_TYPE_FREEZE_AUTH = 2;
    // 防沉迷
    public static final int REAL_NAME_ERROR_TYPE_ADDICTION_CONTROL = 3;


    /**
     * Task returned by the WINGA fast sign-in, kept so onDestroy can hand it to cancelTask; the
     * other login flows do not assign it.
     */
    private AsyncTask loginRequest;

    @Override
    public void exit() {
        // Uses the no-op animation for both enter and exit so the dialog closes without a
        // transition.
        overridePendingTransition(R.anim.wa_sdk_anim_none, R.anim.wa_sdk_anim_none);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the common proxy so results of activities started
        // through the SDK from this screen reach it.
        WACommonProxy.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back handling is left to the top fragment instead of the default
        // finish.
        handleBackPressedByTopFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the onCreate sizing on rotation: full width in portrait, 60% of screen width in
        // landscape (e.g. 1920 px wide gives 1152 px), with height always wrapping content.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            p.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_cn_user_dialog);
        // Set before any addFragmentToStack call below, including the ones in login callbacks.
        containerId = R.id.wa_sdk_fl_cn_user_dialog_container;

        // Sizes the window like a dialog for the current orientation; onConfigurationChanged
        // applies the same rule later.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            p.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);

        // The request singleton is initialised before the login session is read below.
        WAUserRequests.getInstance().initialize(CNUserDialogActivity.this);

        Intent intent = getIntent();
        // A missing extra yields 0, which matches no case and falls to default.
        int type = intent.getIntExtra(EXTRA_DIALOG_TYPE, 0);
        switch (type) {
            case DIALOG_TYPE_LOGIN:
                boolean enableCache = intent.getBooleanExtra(EXTRA_ENABLE_CACHE, false);
                final String loginPlatform = WAUserRequests.getInstance().getLoginSession().getLoginPlatform();
                String token = WAUserRequests.getInstance().getLoginSession().getToken();
                final WALoginSession loginSession = WAUserRequests.getInstance().getLoginSession();
                // A cached session is reused only when the caller enabled the cache and a token
                // exists; the stored platform then picks the flow. Example: platform QQ,
                // enableCache true and a non-empty token start loginQq, while the same session
                // with enableCache false falls through to the checks below.
                if ("WINGA".equals(loginPlatform) && enableCache && !StringUtil.isEmpty(token)) {
                    loginWingaWithToken(token);
                } else if ("GUEST".equals(loginPlatform) && enableCache && !StringUtil.isEmpty(token)) {
                    loginGuest();
                } else if ("QQ".equals(loginPlatform) && enableCache && !StringUtil.isEmpty(token)) {
                    loginQq();
                } else if ("WECHAT".equals(loginPlatform) && enableCache && !StringUtil.isEmpty(token)) {
                    loginWechat();
                } else if (StringUtil.isEmpty(token) && StringUtil.isEmpty(loginSession.getLastLoginPlatform()) && WASdkOnlineParameter.getInstance().getClientParameter().getAutoGuestLogin() == 0) {
                    loginGuest();
                } else {
                    addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                }
                break;
            case DIALOG_TYPE_REAL_NAME:
                Bundle bundle = intent.getExtras();
                // Real-name mode needs an extras bundle holding both type keys; otherwise it logs
                // an error and cancels instead of showing the fragment.
                if (bundle == null || !bundle.containsKey(EXTRA_REAL_NAME_TYPE_1) || !bundle.containsKey(EXTRA_REAL_NAME_TYPE_2)) {
                    LogUtil.e(SdkConstants.sdkTag, "CNUserDialogActivity--Real name error: unknown real name type");
                    setResult(RESULT_CANCELED);
                    exit();
                    // Without this return the switch would go on and add the fragment after
                    // exit().
                    return;
                }
                addFragmentToStack(RealNameAuthFragment.newInstance(bundle));
                break;
            default:
                setResult(RESULT_CANCELED);
                exit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the fast sign-in task to cancelTask when the activity is destroyed.
        cancelTask(loginRequest);
    }

    /**
     * Re-login with the cached WINGA token. fastSignIn returns raw data, which is parsed and saved
     * to the session. That result is returned as the activity result, and then the real-name check
     * chooses between the auth fragment and exit.
     */
    private void loginWingaWithToken(String token) {
        // Cancelling the loading dialog marks the result cancelled but keeps the activity open on
        // the login-way chooser.
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
            }
        });
        loginRequest = WAUserRequests.getInstance().fastSignIn(token, new WACallback() {
            @Override
            public void onCancel() {
                // A cancelled fast sign-in falls back to the manual chooser without closing the
                // dialog.
                dismissLoadingDialog();
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));

            }

            @Override
            public void onError(int resultCode, String resultMsg, Object obj, Throwable e) {
                dismissLoadingDialog();
                // The chooser is pushed first, then the message is picked by result code. -402
                // shows the network-error toast and 4036 the username/password toast. 4068/4069
                // show a dialog with the server message, 4080/4057/4058 show a toast of the server
                // message, and anything else shows the generic failure toast.
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                switch (resultCode) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4036:
                        showToast(com.wa.sdk.wa.R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4068:
                    case 4069:
                        showMessageDialog(resultMsg);
                        break;
                    case 4080:
                    case 4057:
                    case 4058:
                        showMessageToast(resultMsg);
                        break;
                    default:
                        showToast(R.string.wa_sdk_login_faild);
                }
            }

            @Override
            public void onSuccess(int resultCode, String resultMsg, Object obj) {
                dismissLoadingDialog();
                WAResult result = (WAResult) obj;
                // A null WAResult gives a null loginResult without parsing; a null from
                // parseLoginResult takes the same failure branch below.
                WALoginResult loginResult = result == null ? null
                        : WAUserRequests.getInstance().parseLoginResult("WINGA", (String) result.getData());
                if (loginResult != null) {
                    // The session is updated before the result is returned, so it holds this
                    // login's data from here on.
                    WAUserRequests.getInstance().getLoginSession().saveLoginData(loginResult);
                    Intent intent = getIntent();
                    // The launching intent is reused as the result intent so the caller's original
                    // extras travel back with the login result.
                    if (intent == null) {
                        intent = new Intent();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(EXTRA_LOGIN_RESULT_DATA, loginResult);
                    intent.putExtras(bundle);
                    // The result is set before the real-name decision, so exit() in the else
                    // branch returns RESULT_OK with the login data.
                    setResult(RESULT_OK, intent);

                    int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                    // isShowRealNameLogin combines the online loginRna setting with the user's
                    // real-name status. When it is true, the same bundle gains TYPE_1 = 1 and
                    // TYPE_2 = loginRna for RealNameAuthFragment.
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, loginResult.getUserRealNameStatus())) {
                        bundle.putInt(EXTRA_REAL_NAME_TYPE_2, loginRna);
                        bundle.putInt(EXTRA_REAL_NAME_TYPE_1, 1);
                        addFragmentToStack(RealNameAuthFragment.newInstance(bundle));
                    } else {
                        exit();
                    }

                } else {
                    showToast(R.string.wa_sdk_login_faild);
                    addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                }

            }
        });

    }

    /**
     * Third-party QQ login through WAUserProxy, passing the caller's ext info. On success, the
     * login result is added to the caller's extras bundle, returned as the activity result, and
     * the real-name check follows.
     */
    private void loginQq() {
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
            }
        });

        Bundle extras = getIntent().getExtras();
        String extInfo = "";
        if (extras != null) {
            // Ext info defaults to an empty string when the intent has no extras or no such key.
            extInfo = extras.getString(EXTRA_EXT_INFO, "");
        }
        WAUserProxy.login(CNUserDialogActivity.this, "QQ", new WACallback<WALoginResult>() {
            @Override
            public void onCancel() {
                dismissLoadingDialog();
                // Cancelling inside the platform login closes the whole dialog with
                // RESULT_CANCELED, whereas cancelling the loading dialog returns to the chooser.
                showToast(R.string.wa_sdk_login_cancel);
                setResult(RESULT_CANCELED);
                exit();
            }

            @Override
            public void onError(int resultCode, String resultMsg, WALoginResult obj, Throwable e) {
                dismissLoadingDialog();
                // The login session is reset before the chooser is shown.
                WAUserRequests.getInstance().getLoginSession().reset();
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                // -402 shows the network-error toast, 4068/4069 show a dialog with the server
                // message, and anything else shows the generic failure toast.
                switch (resultCode) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showMessageDialog(resultMsg);
                        break;
                    default:
                        showToast(R.string.wa_sdk_login_faild);
                }
            }

            @Override
            public void onSuccess(int resultCode, String resultMsg, WALoginResult obj) {
                dismissLoadingDialog();
                WAUserRequests.getInstance().getLoginSession().resetWAUserName();
                // extras is the bundle captured from the launching intent; the result is added to
                // it and the bundle is put into a fresh result intent.
                extras.putParcelable(EXTRA_LOGIN_RESULT_DATA, obj);
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);

                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                // Same real-name rule as the WINGA path: when required, TYPE_1 = 1 and TYPE_2 =
                // loginRna are added to extras for RealNameAuthFragment.
                if (CNProtectChecker.isShowRealNameLogin(loginRna, obj.getUserRealNameStatus())) {
                    extras.putInt(EXTRA_REAL_NAME_TYPE_2, loginRna);
                    extras.putInt(EXTRA_REAL_NAME_TYPE_1, 1);
                    addFragmentToStack(RealNameAuthFragment.newInstance(extras));
                } else {
                    exit();
                }
            }
        }, extInfo);
    }

    /**
     * Same flow as loginQq with the WECHAT platform, with identical cancel, error and success
     * handling.
     */
    private void loginWechat() {
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
            }
        });

        Bundle extras = getIntent().getExtras();
        String extInfo = "";
        if (extras != null) {
            extInfo = extras.getString(EXTRA_EXT_INFO, "");
        }
        // The platform name string selects the third-party channel; ext info is passed as the last
        // argument.
        WAUserProxy.login(CNUserDialogActivity.this, "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onCancel() {
                dismissLoadingDialog();
                showToast(R.string.wa_sdk_login_cancel);
                setResult(RESULT_CANCELED);
                exit();
            }

            @Override
            public void onError(int resultCode, String resultMsg, WALoginResult obj, Throwable e) {
                dismissLoadingDialog();
                WAUserRequests.getInstance().getLoginSession().reset();
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                switch (resultCode) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showMessageDialog(resultMsg);
                        break;
                    default:
                        showToast(R.string.wa_sdk_login_faild);
                }
            }

            @Override
            public void onSuccess(int resultCode, String resultMsg, WALoginResult obj) {
                dismissLoadingDialog();
                WAUserRequests.getInstance().getLoginSession().resetWAUserName();
                extras.putParcelable(EXTRA_LOGIN_RESULT_DATA, obj);
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);

                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(loginRna, obj.getUserRealNameStatus())) {
                    extras.putInt(EXTRA_REAL_NAME_TYPE_2, loginRna);
                    extras.putInt(EXTRA_REAL_NAME_TYPE_1, 1);
                    addFragmentToStack(RealNameAuthFragment.newInstance(extras));
                } else {
                    exit();
                }
            }
        }, extInfo);
    }

    /**
     * Guest login via loginWA with empty second and third arguments. On success it refreshes bound
     * accounts and may show a bind-mobile prompt instead of the real-name check.
     */
    private void loginGuest() {
        // Unlike the other flows, no cancel listener is passed for the loading dialog.
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        Bundle extras = getIntent().getExtras();
        String extInfo = "";
        if (extras != null) {
            extInfo = extras.getString(EXTRA_EXT_INFO, "");
        }
        WAUserRequests.getInstance().loginWA("GUEST", "", "", new WACallback<WALoginResult>() {
            @Override
            public void onCancel() {
                dismissLoadingDialog();
                showToast(R.string.wa_sdk_login_cancel);
                setResult(RESULT_CANCELED);
                exit();
            }

            @Override
            public void onError(int resultCode, String resultMsg, WALoginResult obj, Throwable e) {
                dismissLoadingDialog();
                WAUserRequests.getInstance().getLoginSession().reset();
                addFragmentToStack(LoginWayFragment.newInstance(getIntent().getExtras()));
                // -402 shows the network-error toast, 4057/4058 a toast of the server message,
                // 4068/4069 a message dialog, 4036 the username/password toast, and anything else
                // the generic failure toast.
                switch (resultCode) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4057:
                    case 4058:
                        showMessageToast(resultMsg);
                        break;
                    case 4068:
                    case 4069:
                        showMessageDialog(resultMsg);
                        break;
                    case 4036:
                        showToast(R.string.wa_sdk_login_username_password_error);
                        break;
                    default:
                        showToast(R.string.wa_sdk_login_faild);
                }
            }

            @Override
            public void onSuccess(int resultCode, String resultMsg, WALoginResult obj) {
                dismissLoadingDialog();
                WAUserRequests.getInstance().getLoginSession().resetWAUserName();
                Intent intent = new Intent();
                // The login result is added to the captured extras and returned in a fresh intent
                // with RESULT_OK before any follow-up fragment is chosen.
                extras.putParcelable(EXTRA_LOGIN_RESULT_DATA, obj);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);

                // The bound-account cache is refreshed after the guest login succeeds, before any
                // follow-up fragment is shown.
                new AccountBindCacheManager().refreshBoundAccounts();

                // 游客登录账号绑定手机号弹窗策略
                WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
                // A getGuestLoginBindAlert() value of 0, or an account already bound to a mobile,
                // goes straight to the real-name check. Otherwise BindMobileTipsFragment is pushed
                // with the login extras, and no real-name check runs here. Example: alert 1 with
                // no bound mobile opens the bind tips.
                if (parameterResult.getGuestLoginBindAlert() == 0) {
                    int loginRna = parameterResult.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, obj.getUserRealNameStatus())) {
                        extras.putInt(EXTRA_REAL_NAME_TYPE_2, loginRna);
                        extras.putInt(EXTRA_REAL_NAME_TYPE_1, 1);
                        addFragmentToStack(RealNameAuthFragment.newInstance(extras));
                    } else {
                        exit();
                    }
                } else if (obj.isBindMobile()) {
                    int loginRna = parameterResult.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, obj.getUserRealNameStatus())) {
                        extras.putInt(EXTRA_REAL_NAME_TYPE_2, loginRna);
                        extras.putInt(EXTRA_REAL_NAME_TYPE_1, 1);
                        addFragmentToStack(RealNameAuthFragment.newInstance(extras));
                    } else {
                        exit();
                    }
                } else {
                    addFragmentToStack(BindMobileTipsFragment.newInstance(extras));
                }


            }
        }, extInfo);
    }
}
