/*
 * Real-name verification screen. The caller's argument bundle picks the flow (authType: 1 login, 2
 * payment, anything else other) and a protection setting (protectType) that CNProtectChecker
 * reads. While the view is built, bindViews wires the controls, initArgs decides whether back or
 * "later" is offered, and checkAuthFrozen sends a frozen user to the error page. Submitting
 * validates the name and ID number, finds the platform and token, and runs AuthSubmitTask, which
 * signs and posts them off the main thread. A passing answer saves real-name status, age and
 * addiction flags into the login session and returns -1. A failure counts toward a freeze through
 * CNAuthFailControl and opens RealNameErrorFragment.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthFragment extends BaseFragment {

    /** 认证类型：1登陆2支付3其他 */
    private int authType = 3;
    /** 实名保护开关类型 */
    private int protectType = 2;

    private ImageButton backButton;
    private EditText idNumberInput;
    private EditText nameInput;
    private Button nextTimeButton;

    /**
     * Keeps the defaults 3 and 2 when the bundle is null or empty. It touches both buttons, so it
     * must run after bindViews has found them.
     */
    private void initArgs() {
        Bundle argument = getArguments();
        if (null != argument && !argument.isEmpty()) {
            authType = argument.getInt("extra_real_name_type_1", 3);
            protectType = argument.getInt("extra_real_name_type_2", 2);
        }

        // Starts neutral, with later hidden and back shown; only the login flow changes this
        // below.
        nextTimeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        if (authType == 1) {
            if (CNProtectChecker.isEnableRealNameLoginForce(protectType)) {
                //强制：不给用户任何选择，没法关闭，也没有返回按钮，只能登陆成功后关闭。
                backButton.setVisibility(View.GONE);
            } else {
                //非强制时显示稍后按钮
                nextTimeButton.setVisibility(View.VISIBLE);
            }
        } else if (authType == 2) {
            CNProtectChecker.isEnableRealNamePayment(protectType);
        }
    }

    /**
     * Runs during view creation, so a frozen user sees the type 2 error page, with no message,
     * before any input.
     */
    private void checkAuthFrozen() {
        String userId = WASdkProperties.getInstance().getUserId();
        CNAuthFailControl control = CNAuthFailControl.getInstance(getContext(), userId);
        if (control.isFrozen()) {
            // 冻结中
            LogUtil.d(SdkConstants.sdkTag, "CNAuthFailControl::isFrozen");
            addFragment(RealNameErrorFragment.newInstance(authType, 2, null));
        }
    }

    /**
     * Repeated on every resume because the focus and key listener belong to the current view; only
     * the forced login flow is affected.
     */
    private void applyForcedLoginRules() {
        if (authType == 1 && CNProtectChecker.isEnableRealNameLoginForce(protectType)) {
            backButton.setVisibility(View.GONE);

            // The view must hold focus in touch mode to get key events. The listener then consumes
            // Back by returning true and lets other keys through.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyForcedLoginRules();
    }

    /**
     * Returns the original arguments unchanged with result code 2; back and later use this in the
     * non-forced login flow.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        setResult(2, intent);
        exitApp();
    }

    /**
     * A failure to start a viewer for the URL, such as no app handling it, is logged rather than
     * thrown. bindViews hides the link when the URL is empty.
     */
    private void openAgreement() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = WASdkOnlineParameter.getInstance().getUserAgreementUrl();
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception ex) {
            LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(ex));
        }
    }

    private void submitAuth() {
        String name = nameInput.getText().toString().trim();
        LogUtil.d(SdkConstants.sdkTag, "名字长度：" + name.length());
        // The bullet "•" is turned into the middle dot "·" before validation, so a name typed with
        // either separator is checked and sent the same way.
        if (name.contains("•")) {
            name = name.replace("•", "·");
            LogUtil.d(SdkConstants.sdkTag, "名字分隔符已替换");
        }
        // Checks stop at the first failure, each with its own toast: invalid name, then empty ID,
        // then invalid ID.
        if (!RealNameUtil.isValidName(name)) {
            showShortToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }

        String idCard = idNumberInput.getText().toString().trim();
        LogUtil.d(SdkConstants.sdkTag, "身份证长度：" + idCard.length());
        if (StringUtil.isEmpty(idCard)) {
            showShortToast(R.string.wa_sdk_id_card_number_hint);
            return;
        }

        if (!RealNameUtil.isValidIdCard(idCard)) {
            showShortToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }

        // The arguments are dereferenced here, so the fragment must have been given a bundle.
        Bundle bundle = getArguments();
        String platform = bundle.getString("extra_login_platform", "");
        String token = bundle.getString("extra_ghw_token", "");
        // When the bundle names no platform, both platform and token come from the stored session,
        // replacing any token the bundle carried.
        if (StringUtil.isEmpty(platform)) {
            WALoginSession session = new WALoginSession(getActivity());
            platform = session.getLoginPlatform();
            token = session.getToken();
        }
        // Without both values no request is sent, and the user is told to log in.
        if (!StringUtil.isEmpty(token) && !StringUtil.isEmpty(platform)) {
            // The order idCard, name, platform, token must match the indexes requestAuth reads.
            new AuthSubmitTask().execute(idCard, name, platform, token);
        } else {
            showShortToast(R.string.wa_sdk_need_login);
        }
    }

    /**
     * 检查状态；开启，按开启；关闭，按关闭
     */
    @Override
    public void onSetup() {
        // Handles back. A forced login ignores it, and a non-forced login finishes with result 2.
        // Payment closes with result 0 only when isEnableRealNamePayment is true; otherwise the
        // press does nothing. Any other authType just exits.
        switch (authType) {
            case 1:
                if (CNProtectChecker.isEnableRealNameLoginForce(protectType)) {
                    //强制必须完成认证
                    return;
                } else {
                    // 非强制时点击返回按关闭处理
                    finishWithResult();
                }
                break;
            case 2:
                if (CNProtectChecker.isEnableRealNamePayment(protectType)) {
                    //选填，支付时关闭
                    setResultCode(0);
                    exitApp();
                }
                break;
            default:
                exitApp();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onSetup();
        } else if (R.id.iv_real_name_agreement_and_privacy_policy == id) {
            openAgreement();
        } else if (R.id.btn_real_name_auth_next_time == id) {
            // The later button follows the same payment rule as back, but in the login flow it
            // finishes only when isEnableRealNameLoginTip is true.
            if (authType == 1) {
                if (CNProtectChecker.isEnableRealNameLoginTip(protectType)) {
                    //不强制 则点击稍后进入游戏
                    finishWithResult();
                }
            } else if (authType == 2) {
                if (CNProtectChecker.isEnableRealNamePayment(protectType)) {
                    //选填，支付时点击稍后关闭实名
                    setResultCode(0);
                    exitApp();
                }
            }
        } else if (R.id.btn_real_name_auth_submit_auth == id) {
            submitAuth();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStae) {
        View v = inflater.inflate(R.layout.wa_sdk_fragment_real_name_auth, container, false);

        // bindViews also runs initArgs and checkAuthFrozen, so the arguments are applied before
        // the view is returned.
        bindViews(v);
        return v;
    }

    private void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.tv_cn_user_titlebar_title);
        title.setText(R.string.wa_sdk_real_name_auth);

        idNumberInput = (EditText) view.findViewById(R.id.et_real_name_auth_id_no);
        nameInput = (EditText) view.findViewById(R.id.et_real_name_auth_id_name);

        TextView agreementAndPrivacyPolicy = (TextView) view.findViewById(R.id.iv_real_name_agreement_and_privacy_policy);
        agreementAndPrivacyPolicy.setOnClickListener(this);
        String userAgreementUrl = WASdkOnlineParameter.getInstance().getUserAgreementUrl();
        if (StringUtil.isEmpty(userAgreementUrl)) {
            agreementAndPrivacyPolicy.setVisibility(View.GONE);
        }

        View submitButton = view.findViewById(R.id.btn_real_name_auth_submit_auth);
        submitButton.setOnClickListener(this);

        nextTimeButton = (Button) view.findViewById(R.id.btn_real_name_auth_next_time);
        nextTimeButton.setOnClickListener(this);

        initArgs();
        checkAuthFrozen();
    }

    /**
     * The bundle may carry "extra_real_name_type_1" (authType), "extra_real_name_type_2"
     * (protectType), "extra_login_platform" and "extra_ghw_token".
     */
    public static RealNameAuthFragment newInstance(Bundle args) {
        RealNameAuthFragment f = new RealNameAuthFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Each call adds one failure. Past the limit the user is frozen and shown the type 2 page
     * without a message; otherwise the type 1 page shows the server's message. The save comes
     * after the freeze, so both changes are stored together.
     */
    private void onAuthError(String errorMessage) {
        LogUtil.d(SdkConstants.sdkTag, "handle auth error...");
        Context context = getContext();
        WASdkProperties properties = WASdkProperties.getInstance();
        String userId = properties.getUserId();
        CNAuthFailControl control = CNAuthFailControl.getInstance(context, userId);
        control.optPlusFailureTimes();
        boolean over = control.isOverMaxFailureTimes();
        RealNameErrorFragment fragment;
        if (over) {
            control.optFreezeAuth();
            fragment = RealNameErrorFragment.newInstance(authType, 2, null);
        } else {
            fragment = RealNameErrorFragment.newInstance(authType, 1, errorMessage);
        }
        control.save(context);
        addFragment(fragment);
    }

    /**
     * requestAuth runs on a worker thread. handleResult runs on the main thread through
     * onPostExecute, so it may touch views and fragments.
     */
    private class AuthSubmitTask extends AsyncTask<String, Void, WAResult<String>> {

        @Override
        protected WAResult<String> doInBackground(String... params) {
            return requestAuth(params);
        }

        @Override
        protected void onPostExecute(WAResult<String> result) {
            handleResult(result);
        }

        protected void handleResult(WAResult<String> result) {
            super.onPostExecute(result);
            // A cancelled task leaves the screen untouched.
            if (isCancelled()) {
                return;
            }
            if (result == null) {
                onAuthError(null);
                return;
            }
            int code = result.getCode();
            // 200, 4068 and 4069 all count as passing. In the login flow, 4068 and 4069 instead
            // open the type 3 error page with the message, code and authType. A 200 in any flow,
            // or 4068/4069 outside login, saves the profile and closes with -1.
            if (code == 200 || code == 4068 || code == 4069) {
                //认证通过，刷新用户信息
                if ((code == 4068 || code == 4069) && authType == 1) {
                    //跳转异常页面
                    Bundle args = new Bundle();
                    args.putString("extra_real_name_error_mesage", result.getMessage());
                    args.putInt("extra_real_name_error_type", 3);
                    args.putInt("extra_real_name_error_code", code);
                    args.putInt("authType", authType);
                    RealNameErrorFragment f = RealNameErrorFragment.newInstance(args);
                    addFragment(f);
                } else {
                    WALoginSession session = new WALoginSession(getActivity());

                    try {
                        // Only keys present in the body are saved; a body that is not JSON skips
                        // saving but still closes with success.
                        JSONObject json = new JSONObject(result.getData());
                        if (json.has("userRealNameStatus")) {
                            session.saveRealNameStatus(json.optInt("userRealNameStatus"));
                        }

                        if (json.has("age")) {
                            session.saveAge(json.optInt("age"));
                        }

                        if (json.has("gameAddiction")) {
                            session.saveGameAddiction(json.optInt("gameAddiction"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Intent intent = new Intent();
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        // The login data goes into the fragment's own argument bundle before that
                        // bundle is copied into the result.
                        bundle.putParcelable("extra_login_result_data", session.getLoginData());
                        intent.putExtras(bundle);
                    }
                    // -1 is Activity.RESULT_OK.
                    setResult(-1, intent);

                    exitApp();
                }
            } else {
                //认证失败
                onAuthError(result.getMessage());
            }
        }

        /**
         * With fewer than four parameters, 400 "Parameter error" is returned and no request is
         * made.
         */
        protected WAResult<String> requestAuth(String... params) {
            if (null != params && params.length >= 4) {
                String idCard = params[0];
                String realName = params[1];
                String platform = params[2];
                String token = params[3];
                String sign;
                // The signature is the MD5 hex of appId, appKey, SDK version, clientId, platform,
                // token, name and ID joined with no separators; any change to this order changes
                // the signature.
                StringBuilder signBuilder = new StringBuilder();
                signBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(platform)
                    .append(token)
                    .append(realName)
                    .append(idCard);
                // 签名原文含应用密钥与令牌，不输出到日志
                LogUtil.d(SdkConstants.sdkTag, "RealNameAuthn--sign string built");
                try {
                    sign = WAUtil.getMD5Hex(signBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    // If MD5 is unavailable, the sign stays null and the request is still built.
                    sign = null;
                    LogUtil.e(SdkConstants.sdkTag, "RealNameAuth--Get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(SdkConstants.sdkTag, "RealNameAuth--sign:" + sign);
                // TreeMap keeps the form fields sorted by key.
                Map<String, String> map = new TreeMap();
                map.put("appId", WASdkProperties.getInstance().getSdkAppId());
                map.put("clientId", WASdkProperties.getInstance().getClientId());
                map.put("os", WASdkProperties.getInstance().getOS());
                map.put("sdkVer", WASdkVersion.SDK_VER);
                map.put("bindType", String.valueOf(WASdkProperties.getInstance().getLoginFlowType()));
                map.put("platform", platform);
                map.put("ghwToken", token);
                map.put("realName", realName);
                map.put("idCard", idCard);
                map.put("osign", sign);

                WAResult<String> waResult = new WAResult<>();
                try {
                    String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/real_name_authentication.do";
                    HttpResult<String> result = HttpRequest.httpPostRequest(SdkConstants.sdkTag, url, map);
                    String resultData = result.getResponseData();
                    // On HTTP 200 the body's own code decides the result. Code 200 gets the
                    // default message "成功" when msg is empty. Any other code gets "请求错误：" plus the
                    // code, e.g. code 4001 with no msg gives "请求错误：4001". Both keep the raw body
                    // as data.
                    if (HttpURLConnection.HTTP_OK == result.getResponseCode()) {
                        JSONObject json = new JSONObject(resultData);
                        int resultCode = json.optInt("code");
                        String msg = json.optString("msg");
                        waResult.setCode(resultCode);
                        if (HttpURLConnection.HTTP_OK == resultCode) {
                            if (TextUtils.isEmpty(msg)) {
                                waResult.setMessage("成功");
                            } else {
                                waResult.setMessage(msg);
                            }

                            waResult.setData(resultData);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "请求错误：" + resultCode;
                            }
                            waResult.setMessage(msg);
                            waResult.setData(resultData);
                        }
                    } else {
                        // On other HTTP statuses the body is still parsed for code and msg, but no
                        // data is set; a missing code reads as 0.
                        JSONObject json = new JSONObject(resultData);
                        int resultCode = json.optInt("code");
                        String msg = json.optString("msg");
                        waResult.setCode(resultCode);
                        if (TextUtils.isEmpty(msg)) {
                            msg = "请求错误：" + resultCode;
                        }
                        waResult.setMessage(msg);
                    }
                } catch (Exception e) {
                    // Network errors and bodies that are not JSON become code 400 with the
                    // exception text, which handleResult treats as an auth failure.
                    waResult.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                    waResult.setMessage("请求异常：" + e.toString());
                    LogUtil.e(SdkConstants.sdkTag, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
                }
                return waResult;
            }
            LogUtil.e(SdkConstants.sdkTag, "RealNameAuth--Real name auth error: parameter error!");
            return new WAResult<>(HttpURLConnection.HTTP_BAD_REQUEST, "Parameter error");
        }

    }
}
