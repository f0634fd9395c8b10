/*
 * A lazily created singleton builds account requests (verification codes, email sign-up, password
 * sign-in, fast sign-in, password update, account binding, ad tracking) and parses login replies
 * into the shared login session. Most builders put their fields in an insertion-ordered map and
 * pass it to signParams or signParamsWithType. These add app and device fields plus an MD5 "osign"
 * over a fixed prefix followed by the caller's values in that order. requestValidateCode and
 * bindWAAccount build their osign by hand. Each builder starts a RequestTask and returns it so the
 * caller can cancel it. The task posts off the main thread, then either sends a 4084 reply through
 * the account-deletion flow or calls onSuccess/onError.
 */
package com.wa.sdk.wa;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.UserLoginManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WAUserRequests extends UserLoginManager {

    /**
     * Created on the first getInstance call; the private constructor means no other instance is
     * made here.
     */
    private static WAUserRequests instance;

    private WAUserRequests() {
    }

    public static WAUserRequests getInstance() {
        // Locking on the class makes racing first calls create a single instance.
        synchronized (WAUserRequests.class) {
            if (instance == null) {
                instance = new WAUserRequests();
            }
        }
        return instance;
    }

    /**
     * 发送手机验证码
     *
     * @param mobile    手机号
     * @param sendType  发送验证码类型
     * @param callback
     */
    public AsyncTask sendMobileValidateCode(String mobile, int sendType, com.wa.sdk.common.model.WACallback callback) {
        // Insertion order matters: signParams appends these values to the osign in the order they
        // were put, so reordering the puts changes the signature.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("sendType", sendType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        // signParams adds sdkVer, os, clientId, appId and osign; the callback is answered from
        // onPostExecute.
        RequestTask task = new RequestTask("/v4/send_validate_code.do", signParams(params), callback);
        task.execute();
        return task;
    }

    public AsyncTask sendEmailValidateCode(String email, int sendType, com.wa.sdk.common.model.WACallback callback) {
        // The only difference from sendMobileValidateCode is the email key in place of mobile; the
        // path is the same.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("email", email);
        params.put("sendType", sendType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        RequestTask task = new RequestTask("/v4/send_validate_code.do", signParams(params), callback);
        task.execute();
        return task;
    }

    public AsyncTask signUpWithEmail(String email, String password, String code, String graphCode, String extra, boolean isHonor, com.wa.sdk.common.model.WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");

        try {
            // The plain password is replaced by its MD5 hex digest; if MD5 is unavailable the
            // error is logged and the request goes out with no password field.
            params.put("password", WAUtil.getMD5Hex(password));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "WASdkCNUser" + "--" + LogUtil.getStackTrace(e));
        }
        params.put("validateCode", code);
        int bindType = isHonor ? 2 : 1;
        params.put("bindType", bindType);
        String signupType = "2";
        params.put("signUpType", signupType);

        params.put("email", email);

        // graphCode is added only when non-empty, so an empty one is neither sent nor appended to
        // the osign.
        if (!TextUtils.isEmpty(graphCode)) {
            params.put("graphCode", graphCode);
        }

        params.put("extra", extra);

        //忽略Osign 签名中字段
        List<String> ignoreSignFields = new ArrayList<>();
        // extra is still sent in the body, but its value is skipped when the signature string is
        // built, so changing it does not change osign.
        ignoreSignFields.add("extra");
        RequestTask task = new RequestTask("/v6/sign_up.do", signParams(params, ignoreSignFields), callback);
        task.execute();
        return task;
    }


    /**
     * @param userName      用户名
     * @param password      密码
     * @param validateCode   短信验证码
     * @param graphCode 图形验证码
     * @param extra         扩展字段，不参与osign签名
     * @param isHonor       为true时bindType为2，否则为1
     * @param callback
     *
     * @return
     */
    public AsyncTask signInWithPassword(String userName, String password, String validateCode, String graphCode, String extra , boolean isHonor, com.wa.sdk.common.model.WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        params.put("userName", userName);
        String convertedPassword = null;
        try {
            // An empty password is left out entirely, so a request that carries only validateCode
            // has no password key and nothing for it in the osign.
            if (!TextUtils.isEmpty(password)) {
                convertedPassword = WAUtil.getMD5Hex(password);
                params.put("password", convertedPassword);
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "sign_in.do " + "--" +  LogUtil.getStackTrace(e));
        }
        if (!TextUtils.isEmpty(validateCode)) {
            params.put("validateCode", validateCode);
        }
        if (!TextUtils.isEmpty(graphCode)) {
            params.put("graphCode", graphCode);
        }

        int bindType = isHonor ? 2 : 1;
        params.put("bindType", bindType);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("extra", extra);

        //忽略Osign 签名中字段
        List<String> ignoreSignFields = new ArrayList<>();
        ignoreSignFields.add("extra");
        // A failed reply on this path keeps its raw data, and a 4084 reply is passed to
        // handleDeleteAccount before the callback sees it.
        RequestTask task = new RequestTask("/v9/sign_in.do", signParams(params, ignoreSignFields), callback);
        task.execute();
        return task;
    }

    /**
     *
     * @param userName
     * @param mobile
     * @param email
     * @param password
     * @param validateCode
     * @param sendType  作为optType上传
     * @param isHonor
     * @param callback
     * @return
     */
    public AsyncTask updatePassword(String userName, String mobile, String email, String password, String validateCode, int sendType, boolean isHonor, com.wa.sdk.common.model.WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        // userName, mobile and email that StringUtil reports empty are sent as empty strings, so
        // all three keys are always present and always take part in the signature.
        userName = StringUtil.isEmpty(userName) ? "" : userName;
        params.put("userName", userName);

        mobile = StringUtil.isEmpty(mobile) ? "" : mobile;
        params.put("mobile", mobile);

        email = StringUtil.isEmpty(email) ? "" : email;
        params.put("email", email);

        try {
            params.put("password", WAUtil.getMD5Hex(password));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "WASdkCNUser" + "--" +  LogUtil.getStackTrace(e));
        }
        params.put("validateCode", validateCode);
        params.put("optType", sendType);
        int bindType = isHonor ? 2 : 1;
        params.put("bindType", bindType);
        // A 4084 reply on this path is rewritten to 200 in handleDeleteAccount, so the caller gets
        // onSuccess.
        RequestTask task = new RequestTask("/v7/update_pwd.do", signParams(params), callback);
        task.execute();
        return task;
    }

    /**
     *
     * @param mobile
     * @param email
     * @param validateCode
     * @param graphCode
     * @param sendType 发送验证码类型
     * @param callback
     */
    public AsyncTask requestValidateCode(String mobile, String email, String validateCode, String graphCode, int sendType, WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        // Signed by hand rather than through signParams, so a change to the body fields here does
        // not change the signature unless the builder below changes too; os is sent but not
        // signed.
        final String tempSdkVer = WASdkVersion.SDK_VER;
        final String tempClientId = WASdkProperties.getInstance().getClientId();
        final String appId = WASdkProperties.getInstance().getSdkAppId();
        final String appKey = WASdkProperties.getInstance().getSdkAppKey();
        // A non-empty mobile wins: email is sent only when mobile is empty, and the same choice
        // feeds the osign below.
        boolean verifyMobile = !TextUtils.isEmpty(mobile);
        params.put(verifyMobile ? "mobile" : "email",   verifyMobile ? mobile : email);
        params.put("validateCode", validateCode);
        params.put("sendType", sendType);
        if (!TextUtils.isEmpty(graphCode)) {
            params.put("graphCode", graphCode);
        }
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("sdkVer", tempSdkVer);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", tempClientId);
        params.put("appId", appId);

        StringBuilder oSignStringBuilder = new StringBuilder();
        // Signature order: appId, appKey, sdkVer, runPlatform, gamePlatform, clientId, mobile or
        // email, validateCode, sendType, graphCode; graphCode is appended even when it was left
        // out of the body.
        oSignStringBuilder.append(appId).append(appKey).append(tempSdkVer)
                .append("android").append("android") //runPlatform, gamePlatform
                .append(tempClientId).append(verifyMobile ? mobile : email) //mobile or email
                .append(validateCode).append(sendType).append(graphCode);
        try {
            params.put("osign", WAUtil.getMD5Hex(oSignStringBuilder.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "WAUserDao" + "--" + LogUtil.getStackTrace(e));
        }

        // Passed straight through, not to signParams, because osign is already in the map.
        RequestTask task = new RequestTask("/v4/validate_code.do", params, callback);
        task.execute();
        return task;
    }

    /**
     * Used by trackAd. Base fields go in first and putAll lets caller values overwrite them. The
     * osign prefix is then read back from the merged map, so an overwritten base value is the one
     * that gets signed. Unlike signParams, sdkType, runPlatform and gamePlatform are part of both
     * the body and the signature.
     */
    private HashMap signParamsWithType(LinkedHashMap<String, Object> params, List<String> ignoreSignFields) {
        String tempSdkVer = WASdkVersion.SDK_VER;
        String tempClientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sdkVer", tempSdkVer);
        hashMap.put("sdkType", "android");
        hashMap.put("os", WASdkProperties.getInstance().getOS());
        hashMap.put("runPlatform", "android");
        hashMap.put("gamePlatform", "android");
        hashMap.put("clientId", tempClientId);
        hashMap.put("appId", appId);
        if (params != null) {
            hashMap.putAll(params);
        }
        StringBuilder oSignStringBuilder = new StringBuilder();
        oSignStringBuilder.append(hashMap.get("appId"))
                .append(appKey) //appKey
                .append(hashMap.get("sdkVer"))
                .append(hashMap.get("sdkType"))
                .append(hashMap.get("os"))
                .append(hashMap.get("runPlatform"))
                .append(hashMap.get("gamePlatform"))
                .append(hashMap.get("clientId"));

        // Only values are appended, never keys, in the caller map's insertion order; base fields a
        // caller also supplied are therefore signed twice, once in the prefix and once here.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                /*
                忽略字段，不拼接到osign
                 */
                if (ignoreSignFields != null && !ignoreSignFields.isEmpty()) {
                    String key = entry.getKey();
                    if(ignoreSignFields.contains(key)){
                        LogUtil.d("WA_INTERFACE_4.6.0", "忽略Osign:" + key);
                        continue;
                    }
                }
                oSignStringBuilder.append(entry.getValue());
            }
        }
        // If MD5 is unavailable the map is returned without an osign key.
        try {
            hashMap.put("osign", WAUtil.getMD5Hex(oSignStringBuilder.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "WAUserDao" + "--" + LogUtil.getStackTrace(e));
        }
        return hashMap;
    }

    /**
     * 约定：userName,mobile,email都可以为空，为空时传空字符串；
     *       sendType为5时携带ghwToken，并参与osign签名。
     *
     * @param userName
     * @param mobile
     * @param email
     * @param password
     * @param validateCode
     * @param callback
     */
    public AsyncTask bindWAAccount(String userName, String mobile, String email, String password,
                                   String validateCode, int sendType, boolean isHonor,
                                   com.wa.sdk.common.model.WACallback callback) {
        final String runPlatform = "android";
        final String gamePlatform = "android";

        userName = StringUtil.isEmpty(userName) ? "" : userName;
        mobile = StringUtil.isEmpty(mobile) ? "" : mobile;
        email = StringUtil.isEmpty(email) ? "" : email;

        // The map keeps body order, but the osign below is built from local variables in its own
        // fixed order, not by walking this map.
        HashMap params = new LinkedHashMap();
        params.put("userName", userName);
        params.put("mobile", mobile);
        params.put("email", email);
        String signedToken = mLoginSession.getToken();
        if (sendType == 5) {
            params.put("ghwToken", signedToken);
        } else {
            // For any sendType other than 5 the token is not sent, and an empty string takes its
            // place in the signature.
            signedToken = "";
        }
        // An empty password is not sent and is signed as an empty string. A non-empty one is
        // replaced by its MD5 hex, which is both sent and signed.
        if (!StringUtil.isEmpty(password)) {
            try {
                password = WAUtil.getMD5Hex(password);
                params.put("password", password);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.sdkTag, "WAUserDao" + "--" + LogUtil.getStackTrace(e));
            }
        } else {
            password = "";
        }
        params.put("sendType", sendType);
        int bindType = isHonor ? 2 : 1;
        params.put("bindType", bindType);
        params.put("validateCode", validateCode);
        // userId comes from WASdkProperties, while the login platform comes from this singleton's
        // session.
        String userId = WASdkProperties.getInstance().getUserId();
        params.put("userId", userId);
        String platformId = getInstance().getLoginSession().getLoginPlatform();
        params.put("platform", platformId);

        params.put("runPlatform", runPlatform);
        params.put("gamePlatform", gamePlatform);

        final String tempSdkVer = WASdkVersion.SDK_VER;
        final String tempClientId = WASdkProperties.getInstance().getClientId();
        final String appId = WASdkProperties.getInstance().getSdkAppId();
        final String appkey = WASdkProperties.getInstance().getSdkAppKey();

        params.put("sdkVer", tempSdkVer);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", tempClientId);
        params.put("appId", appId);
        StringBuilder oSignStringBuilder = new StringBuilder();
        // Signature order: appId, appKey, sdkVer, clientId, runPlatform, gamePlatform, userName,
        // mobile, email, password digest, sendType, bindType, validateCode, token, userId,
        // platformId. os is sent but not signed.
        oSignStringBuilder.append(appId).append(appkey)
                .append(tempSdkVer).append(tempClientId)
                .append(runPlatform).append(gamePlatform)
                .append(userName).append(mobile)
                .append(email).append(password)
                .append(sendType).append(bindType)
                .append(validateCode).append(signedToken)
                .append(userId).append(platformId);

        try {
            String osign = WAUtil.getMD5Hex(oSignStringBuilder.toString());
            LogUtil.v(SdkConstants.sdkTag,"bindWAAccount: osign:" + osign);
            params.put("osign", osign);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "bind account" + "--" +  LogUtil.getStackTrace(e));
        }

        RequestTask task = new RequestTask("/v7/bind_wa_account.do", params, callback);
        task.execute();
        return task;
    }

    public AsyncTask fastSignIn(String ghwToken, com.wa.sdk.common.model.WACallback callback) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ghwToken", ghwToken);
        // A 4084 reply here goes to the account-deletion reminder instead of onError.
        RequestTask task = new RequestTask("/v6/fast_sign_in.do", signParams(params), callback);
        task.execute();
        return task;
    }

    public AsyncTask trackAd(String channelID, String campaignID, String adSetID, String siteID, String targetAppID, String sdkAdID, String extra, com.wa.sdk.common.model.WACallback callback){
        String extInfo = "";
        // When extra is given it is wrapped as the JSON object {"extra": value} and sent as
        // extInfo; otherwise extInfo is an empty string.
        if (!TextUtils.isEmpty(extra)) {
            JSONObject jsonObjectExtInfo = new JSONObject();
            try {
                jsonObjectExtInfo.put("extra", extra);
                extInfo = jsonObjectExtInfo.toString();
            } catch (Exception e) {
                LogUtil.e(SdkConstants.sdkTag, "Json wrap extra error:" + e);
            }
        }
        LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
        // Token and userId come from WASdkLogin's session, not from this instance's mLoginSession.
        WALoginSession session = WASdkLogin.getInstance().getLoginSession();
        String token = session.getToken();
        hashMap.put("ghwToken", token);
        hashMap.put("userId", session.getUserId());

        hashMap.put("adType", "3");
        hashMap.put("targetAppId", targetAppID);
        hashMap.put("channelId", channelID);
        // Missing optional IDs are sent as empty strings, so every key is present and the
        // signature always has the same number of values.
        hashMap.put("campaignId", TextUtils.isEmpty(campaignID) ? "" : campaignID);
        hashMap.put("adsetId", TextUtils.isEmpty(adSetID) ? "" : adSetID);
        hashMap.put("siteId", TextUtils.isEmpty(siteID) ? "" : siteID);
        hashMap.put("sdkAdId", TextUtils.isEmpty(sdkAdID) ? "" : sdkAdID);
        hashMap.put("extInfo", TextUtils.isEmpty(extInfo) ? "" : extInfo);

        // No fields are ignored, so every value above, including ghwToken and extInfo, is signed
        // after the base prefix.
        RequestTask task = new RequestTask("/v2/ad_track.do", signParamsWithType(hashMap, null), callback);
        task.execute();
        return task;
    }

    /**
     * 解析登录结果信息
     *
     * @param resultData 登录结果JSON Str
     */
    public WALoginResult parseLoginResult(String platform, String resultData) {
        try {
            // Only this constructor can throw JSONException here, because the opt and has reads do
            // not. Unparsable text therefore returns null before the session, userId or
            // doAfterLoginSuccess are touched.
            JSONObject jsonObject = new JSONObject(resultData);
            // 用户信息
            WALoginResult loginResultInfo = new WALoginResult();
            // No code in the JSON is checked: any parseable reply is saved as a login.
            loginResultInfo.setCode(jsonObject.optInt("code"));
            loginResultInfo.setMessage(jsonObject.optString("msg"));
            loginResultInfo.setPlatform(platform);
            loginResultInfo.setUserId(jsonObject.optString("userId"));
            loginResultInfo.setToken(jsonObject.optString("token"));
            // Flags arrive as ints; only 1 counts as true, and an absent key counts as false.
            loginResultInfo.setBindMobile(1 == jsonObject.optInt("isBindMobile", 0));
            loginResultInfo.setFirstLogin(1 == jsonObject.optInt("isFirstLogin", 0));
            // Optional fields call their setters only when the key is present, so an absent key is
            // not turned into optInt's 0.
            if (jsonObject.has("userRealNameStatus")) {
                loginResultInfo.setUserRealNameStatus(jsonObject.optInt("userRealNameStatus"));
            }
            if (jsonObject.has("age")) {
                loginResultInfo.setAge(jsonObject.optInt("age"));
            }
            if (jsonObject.has("gameAddiction")) {
                loginResultInfo.setGameAddiction(jsonObject.optInt("gameAddiction"));
            }
            if (jsonObject.has("isBindAccount")) {
                loginResultInfo.setIsBindAccount(jsonObject.optInt("isBindAccount"));
            }
            if (jsonObject.has("userFlag")) {
                // userFlag is stored as its decimal string, and isBindUser is read only when
                // userFlag is present.
                loginResultInfo.setUserFlag("" + jsonObject.optInt("userFlag"));
                loginResultInfo.setBindUser(jsonObject.optBoolean("isBindUser"));
            }

            mLoginSession.saveLoginData(loginResultInfo);
            WASdkProperties.getInstance().setUserId(loginResultInfo.getUserId());
            // The platform argument is stored on the result, while doAfterLoginSuccess always
            // receives "WINGA".
            doAfterLoginSuccess("WINGA",
                    loginResultInfo.getUserId(),
                    loginResultInfo.getMessage(), loginResultInfo);

            return loginResultInfo;
        } catch (JSONException e) {
            LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
        }
        return null;
    }

    private HashMap signParams(LinkedHashMap<String, Object> params) {
        return signParams(params, null);
    }

    private HashMap signParams(LinkedHashMap<String, Object> params, List<String> ignoreSignFields) {
        String tempSdkVer = WASdkVersion.SDK_VER;
        String tempClientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();

        HashMap<String, Object> hashMap = new HashMap<>();
        if (params != null) {
            // Caller values go in first, so the sdkVer, os, clientId and appId put below overwrite
            // any same-named keys. appKey is only signed, never sent.
            hashMap.putAll(params);
        }
        hashMap.put("sdkVer", tempSdkVer);
        hashMap.put("os", WASdkProperties.getInstance().getOS());
        hashMap.put("clientId", tempClientId);
        hashMap.put("appId", appId);

        StringBuilder oSignStringBuilder = new StringBuilder();
        oSignStringBuilder.append(appId)
                .append(appKey)
                .append(tempSdkVer)
                .append(tempClientId);

        // Example: fastSignIn's {ghwToken=T} gives the MD5 of appId+appKey+sdkVer+clientId+T.
        // Keys, os and ignored fields such as extra are left out.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                /*
                忽略字段，不拼接到osign
                 */
                if (ignoreSignFields != null && !ignoreSignFields.isEmpty()) {
                    String key = entry.getKey();
                    if(ignoreSignFields.contains(key)){
                        LogUtil.d("WA_INTERFACE_4.6.0", "忽略Osign:" + key);
                        continue;
                    }
                }
                oSignStringBuilder.append(entry.getValue());
            }
        }
        try {
            hashMap.put("osign", WAUtil.getMD5Hex(oSignStringBuilder.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "WAUserDao" + "--" + LogUtil.getStackTrace(e));
        }
        return hashMap;
    }

    /**
     * One-shot AsyncTask. doInBackground posts params and builds a WAResult, then onPostExecute
     * hands it to deliverResult on the main thread. CancelDeletionCallback also builds one to
     * resend an original request.
     */
    class RequestTask extends AsyncTask<String, Void, WAResult> {
        private String path;
        private HashMap params;
        private WACallback callback;

        public RequestTask(String path, HashMap params, WACallback callback) {
            this.path = path;
            this.params = params;
            this.callback = callback;
        }

        protected WAResult doRequest(String... values) {
            WAResult result = new WAResult();

            // The base URL is read when the task runs, not when it is built.
            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + path;
            try {
                HttpResult<String> httpResult =  HttpRequest.httpPostRequest(SdkConstants.sdkTag, url, params);
                String responseInfo = httpResult.getResponseData();
                int responseCode = httpResult.getResponseCode();
                // There are two levels of status: the HTTP status must be 200, and then the JSON
                // code decides. Only JSON code 200 is success, and it carries the raw response
                // text as data.
                if (200 == responseCode) {
                    JSONObject json = new JSONObject(responseInfo);
                    // Response code
                    int code = json.optInt("code");
                    // Response message
                    String msg = json.optString("msg");
                    result.setCode(code);
                    if (200 == code) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "Get data success";
                        }
                        result.setMessage(msg);
                        result.setData(responseInfo);
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "Http request error: " + code;
                        }
                        result.setMessage(msg);

                        //账号注销中，或登录/注册/校验验证码接口，返回数据给请求上层处理
                        boolean keepResponseData = (4084 == code ||
                                "/v9/sign_in.do".equals(path) || "/v6/sign_up.do".equals(path)) ||
                        /*校验验证码类接口同样返回数据*/
                        "/v4/validate_code.do".equals(path);
                        // Other failures carry only code and message; without the kept data,
                        // handleDeleteAccount could not read the deletion date and user id from a
                        // 4084 reply.
                        if (keepResponseData) {
                            result.setData(responseInfo);
                        }
                    }
                } else {
                    // A non-200 HTTP status still expects a JSON body; a body that cannot be
                    // parsed falls into the JSONException branch as 500 "Server error".
                    JSONObject json = new JSONObject(responseInfo);
                    // Response code
                    int code = json.optInt("code");

                    // Response message
                    String msg = json.optString("msg");

                    result.setCode(code);
                    if (TextUtils.isEmpty(msg)) {
                        msg = "http request error: " + code;
                    }
                    result.setMessage(msg);
                }

            } catch (IOException e) {
                // -402, 500 and 400 are set locally for a transport failure, an unparsable body
                // and any other exception, so the server's own codes never reach these branches.
                result.setCode(-402);
                result.setMessage("Network error");
            } catch (JSONException e) {
                result.setCode(500);
                result.setMessage("Server error");
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
                com.wa.sdk.common.utils.LogUtil.e(SdkConstants.sdkTag, "WASdkCNUser--" + "error: " + com.wa.sdk.common.utils.LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            // For a task cancelled before it finishes, AsyncTask calls this instead of
            // onPostExecute, so the callback gets onCancel from here.
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        /**
         * Checks run in order: cancelled, missing result, account-deletion handling, then the
         * result code. Each case that applies returns before the later ones run.
         */
        protected void deliverResult(WAResult result) {
            if (isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            if (result == null) {
                if (callback != null) {
                    callback.onError(400, "Http request error.", null, null);
                    return;
                }
            }

            // When the deletion reminder takes over, the callback is answered later through
            // DeleteAccountCallback instead of here.
            if (handleDeleteAccount(path, params, callback, result)) {
                return;
            }

            // Any code other than 200 goes to onError with the WAResult as data; a 4084 from
            // update_pwd.do arrives here already rewritten to 200.
            if (result.getCode() != 200) {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            }
        }

        /**
         * 提示账号注销处理
         *
         * @param url      原请求链接
         * @param params   原请求参数
         * @param callback 回调实例
         * @return true--已处理账号注销
         */
        private boolean handleDeleteAccount(String url, HashMap params, com.wa.sdk.common.model.WACallback callback,
                                            WAResult result) {
            //仅登录、快速登录和更新密码接口，在返回4084时处理
            boolean isSignIn = "/v9/sign_in.do".equals(path);
            // These compare the task's own path field; deliverResult passes that same path as url,
            // so the two agree.
            boolean isFastSignIn = "/v6/fast_sign_in.do".equals(path);
            boolean isGlobalUpdatePassword = "/v7/update_pwd.do".equals(path);
            boolean isNeedRemindDeleteAccount = isFastSignIn || isSignIn;
            isNeedRemindDeleteAccount = isNeedRemindDeleteAccount || isGlobalUpdatePassword;
            // Both a matching path and code 4084 are needed. For example, sign_up.do with 4084
            // returns false and ends in onError with its data kept.
            isNeedRemindDeleteAccount = isNeedRemindDeleteAccount && 4084 == result.getCode();
            if (isNeedRemindDeleteAccount) {
                /*
                特殊处理
                更新密码接口返回4084时，按更新成功处理
                 */
                if (isGlobalUpdatePassword) {
                    com.wa.sdk.common.utils.LogUtil.d("WA_INTERFACE_4.6.0", "账号删除中，国外更新密码，实际是更新成功了");
                    // Returning false with code 200 lets deliverResult go on to onSuccess.
                    result.setCode(200);
                    return false;
                }
                // This is the raw response text that doRequest keeps for every 4084 reply.
                String resultStr = (String) result.getData();
                String userId = "";
                String deleteDate = "";
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    jsonObject.optInt("apply_delete_status");
                    deleteDate = jsonObject.optString("delete_date");
                    userId = jsonObject.optString("userId");
                } catch (Exception e) {
                    com.wa.sdk.common.utils.LogUtil.e("WA_INTERFACE_4.6.0", "账号删除数据解析异常：" + e.getMessage());
                    if (callback != null) {
                        callback.onError(4084, "json parse error", result, e);
                    }
                    return false;
                }
                // showDeletingRemindDialog's return decides whether deliverResult stops here. The
                // DeleteAccountCallback keeps path, params, the callback and the result so the
                // later answer can resend the request or report the original 4084.
                return AccountDeletionManager.getInstance().showDeletingRemindDialog(deleteDate, new DeleteAccountCallback(RequestTask.this, userId, url, params, callback, result));
            }

            return false;
        }

        @Override
        protected WAResult doInBackground(String... values) {
            return doRequest(values);
        }

        @Override
        protected void onPostExecute(WAResult result) {
            // Runs on the main thread, so every callback reached through deliverResult is called
            // there.
            deliverResult(result);
        }
    }

}
