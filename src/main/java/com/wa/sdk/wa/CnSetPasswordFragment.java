/*
 * Lets a user set a new password after phone verification, with the phone number, verification
 * code and cache flag read from the fragment arguments. The submit button validates both inputs
 * and calls WAUserRequests.updatePassword under a loading dialog. On success the parsed login
 * result goes back as an RESULT_OK activity result, then either RealNameAuthFragment is added or
 * the app exits. Error codes map to toasts, and some map to an exit with that code as the result.
 * The back button cancels and pops this fragment.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CN用户设置密码界面
 *
 */
public class CnSetPasswordFragment extends PhoneAndPasswordValidator {
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private AsyncTask firstTask = null;
    private AsyncTask secondTask = null;

    public CnSetPasswordFragment() {
    }

    /**
     * The back button goes through onSetup, which reports RESULT_CANCELED and pops. The submit
     * button starts validation and the request.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == viewId) {
            onSetup();
        } else if (R.id.btn_set_pwd_submit == viewId) {
            submitNewPassword();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_set_pwd, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(firstTask);
        cancelTask(secondTask);
    }

    /**
     * Checks run in this order: new password empty, strength, confirm empty, mismatch. Each
     * failure shows one toast and returns before the loading dialog appears. Both inputs are
     * trimmed, so "abc1 " and "abc1" count as equal.
     */
    private void submitNewPassword() {
        String password = newPasswordInput.getText().toString().trim();
        if (StringUtil.isEmpty(password)) {
            showShortToast(R.string.wa_sdk_new_password_is_empty);
            return;
        }
        // Any nonzero result from the inherited strength check rejects the password, whatever the
        // reason code.
        if (0 != checkPasswordStrength(password)) {
            showShortToast(R.string.wa_sdk_please_enter_right_psw);
            return;
        }

        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (StringUtil.isEmpty(confirmPassword)) {
            showShortToast(R.string.wa_sdk_please_enter_confirm_password);
            return;
        }
        if (!confirmPassword.equals(password)) {
            showShortToast(R.string.wa_sdk_password_is_diff);
            return;
        }
        // The loading dialog is shown as non-cancelable, so each callback below has to dismiss it
        // itself, and each one does.
        showLoading(getString(R.string.wa_sdk_update_password_loading), false, false, null);

        // These defaults apply when the fragment was created without arguments. Empty mobile and
        // code strings are then sent as they stand.
        boolean enableCache = false;
        String mobile = "";
        String verificationCode = "";
        Bundle args = getArguments();
        if (args != null) {
            enableCache = args.getBoolean("extra_enable_cache", false);
            mobile = args.getString("extra_mobile", "");
            verificationCode = args.getString("extra_verification_code", "");
        }
        WAUserRequests.getInstance().updatePassword(null, mobile, null, password, verificationCode,
                1, enableCache, new WACallback<WAResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAResult result) {
                        dismissLoading();
                        // A success callback with a null result is still treated as a failed
                        // update.
                        if (result == null) {
                            LogUtil.e(SdkConstants.sdkTag, "CNSetPwdFragment--Update password:" +
                                    " " + msg);
                            showShortToast(R.string.wa_sdk_update_password_faild);
                            return;
                        }

                        // The result data is cast to String and parsed as a WINGA login. A null
                        // parse means the update cannot be reported as a login, so it fails.
                        WALoginResult loginResult = WAUserRequests.getInstance().parseLoginResult(
                                "WINGA", (String) result.getData());
                        if (loginResult == null) {
                            LogUtil.e(SdkConstants.sdkTag, "CNSetPwdFragment--Update password " +
                                    "failed: " + msg);
                            showShortToast(R.string.wa_sdk_update_password_faild);
                            return;
                        }

                        Intent data = new Intent();
                        Bundle args = getArguments();
                        if (args == null) {
                            args = new Bundle();
                        }

                        // The fragment's own argument bundle is modified and reused. The same
                        // bundle carries the login result both into the activity result and into
                        // RealNameAuthFragment.
                        args.putParcelable("extra_login_result_data", loginResult);
                        data.putExtras(args);
                        // RESULT_OK is set before the branch below, so it holds whether the
                        // real-name screen opens or the app exits.
                        setResult(Activity.RESULT_OK, data);

                        // 判断是否展示登录时实名制
                        int loginRnaType = WASdkOnlineParameter.getInstance().getClientParameter()
                                .getLoginRna();
                        // Whether real-name verification appears depends on the online login
                        // setting and the user's status. When it appears, the same bundle gains
                        // both type values and becomes the new fragment's arguments.
                        if (CNProtectChecker.isShowRealNameLogin(loginRnaType,
                                loginResult.getUserRealNameStatus())) {
                            args.putInt("extra_real_name_type_2", loginRnaType);
                            args.putInt("extra_real_name_type_1", 1);
                            RealNameAuthFragment fragment = RealNameAuthFragment.newInstance(args);
                            addFragment(fragment);
                        } else {
                            exitApp();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, WAResult result,
                                        Throwable t) {
                        dismissLoading();
                        // Mapping: -402 shows the network error, 500 the server error, and 4080
                        // the server's own message. 4084 goes to the account-deletion handling.
                        // 4072/4073 exit with the code as the result. Anything else shows the
                        // generic failure.
                        switch (code) {
                            case -402:
                                showShortToast(R.string.wa_sdk_network_error);
                                break;
                            case 500:
                                showShortToast(R.string.wa_sdk_server_error);
                                break;
                            case 4080:
                                showShortToast(msg);
                                break;
                            case 4084:
                                handleJsonError(code, msg, result, t);
                                break;
                            case 4072:
                            // For 4072 and 4073 the error code itself becomes the activity
                            // result code before the app exits.
                            case 4073:
                                showShortToast(msg);
                                setResultCode(code);
                                exitApp();
                                break;
                            default:
                                showShortToast(R.string.wa_sdk_update_password_faild);
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissLoading();
                    }

                    // Builds a login result carrying the error code, the message and the deletion
                    // fields from the JSON data. If the JSON fails to parse, the intent stays
                    // null, but the code is still set as the result and the app still exits.
                    private void handleJsonError(int code, String msg, WAResult result,
                                                 Throwable ex) {
                        Intent intent = null;
                        try {
                            JSONObject json = new JSONObject((String) result.getData());
                            WALoginResult loginResult = new WALoginResult();
                            loginResult.setCode(code);
                            loginResult.setMessage(msg);
                            loginResult.setUserId(json.optString("userId"));
                            loginResult.setApplyDeleteStatus(json.optInt("apply_delete_status"));
                            loginResult.setDeleteDate(json.optString("delete_date"));

                            intent = new Intent();
                            Bundle args = getArguments();
                            if (args == null) {
                                args = new Bundle();
                            }
                            args.putParcelable("extra_login_result_data", loginResult);
                            intent.putExtras(args);
                        } catch (JSONException e) {
                            LogUtil.d("WA_INTERFACE_4.6.0", "账号删除CN结果解析失败：" + e.getMessage());
                        }
                        showShortToast(msg);
                        setResult(code, intent);
                        exitApp();
                    }
                });
    }

    /**
     * Back navigation: marks the result canceled before popping, so the caller sees a cancel
     * rather than a stale result.
     */
    @Override
    public void onSetup() {
        super.onSetup();
        setResultCode(Activity.RESULT_CANCELED);
        popBack();
    }

    /**
     * With null args no arguments are set, and submitNewPassword then falls back to its empty
     * defaults.
     */
    public static CnSetPasswordFragment newInstance(Bundle args) {
        CnSetPasswordFragment fragment = new CnSetPasswordFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Reuses the shared title bar: sets the back icon and title and hides the logo. Both password
     * fields accept ASCII only.
     */
    private void initViews(View view) {
        ImageButton btnLeft = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        btnLeft.setImageResource(R.drawable.wa_sdk_back);
        btnLeft.setOnClickListener(this);

        TextView titleView = view.findViewById(R.id.tv_cn_user_titlebar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.wa_sdk_rest_password);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        newPasswordInput = view.findViewById(R.id.et_set_pwd_new);
        confirmPasswordInput = view.findViewById(R.id.et_set_pwd_confirm);
        setAsciiOnlyFilter(newPasswordInput);
        setAsciiOnlyFilter(confirmPasswordInput);

        view.findViewById(R.id.btn_set_pwd_submit).setOnClickListener(this);
    }

}
