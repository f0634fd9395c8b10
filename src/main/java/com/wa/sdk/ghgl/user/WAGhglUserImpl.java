/*
 * Runs a web-based platform login for two integration platforms and passes the resulting platform
 * token to the WA user component. One shared instance keeps the app context, a WALoginSession and
 * the WA user component, all set once by initialize, which must run before login or logout. login
 * reads the platform from the extra JSON. It then either reuses a token stored in the session, or
 * registers a result callback under request code 1001 and opens CustomTabLoginActivity. Both paths
 * end in loginWa, which forwards to the WA user's loginWA. Outcomes are reported through
 * LoginTrack unless the login is silent.
 */
package com.wa.sdk.ghgl.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.ghgl.CustomTabLoginActivity;
import com.wa.sdk.ghgl.GhglVersion;
import com.wa.sdk.ghgl.WAGhglActivity;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WAGhglUserImpl{

    /**
     * Holds the application context rather than the calling activity, so the long-lived singleton
     * keeps no activity alive.
     */
    private Context appContext;
    private WALoginSession loginSession;
    private WAIUser user;

    /**
     * Maps each supported platform key to a non-empty short value; isSupportPlatform accepts only
     * keys found here.
     */
    private final Map platformAuthorizeMap = new HashMap();
    private static final int WEB_LOGIN_REQUEST_CODE = 1001;


    private boolean initialized = false;

    private WAGhglUserImpl(){

        platformAuthorizeMap.put("GHG_INTEGRATION", "ghg");
        platformAuthorizeMap.put("R2_INTEGRATION", "r2");
    }

    /**
     * The holder class builds INSTANCE on the first getInstance call, and JVM class initialization
     * keeps that to a single instance.
     */
    private static abstract class SingletonHolder{
        static final WAGhglUserImpl INSTANCE = new WAGhglUserImpl();
    }

    public static WAGhglUserImpl getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns "" for a null or empty platform, and null for a key the map lacks. For example,
     * "R2_INTEGRATION" gives "r2".
     */
    public String getPlatformAuthorize(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return "";
        }
        return (String) platformAuthorizeMap.get(platform);
    }

    /**
     * Repeated calls return early, so the session and user component are created only once. The
     * factory may return null. In that case loginWa later fails every login with an error instead
     * of throwing.
     */
    public void initialize(Context context) {
        if (initialized) {
            return;
        }
        appContext = context.getApplicationContext();
        loginSession = new WALoginSession(appContext);
        user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user != null) {
            user.initialize(context);
        }
        initialized = true;
    }

    /**
     * True only for "GHG_INTEGRATION" and "R2_INTEGRATION", because the lookup must yield a
     * non-empty value.
     */
    public boolean isSupportPlatform(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return false;
        }
        return !TextUtils.isEmpty((CharSequence) platformAuthorizeMap.get(platform));
    }

    /**
     * Does nothing before initialize has run or when no WA user component exists. Otherwise it
     * clears the web-login cookies, and forwards the logout only when the session's login platform
     * passes isGhglPlatform.
     */
    public void logout() {
        if(loginSession == null || user == null){
            return;
        }
        WAGhglActivity.clearCookies(appContext);
        String loginPlatform = loginSession.getLoginPlatform();
        if (WASdkProperties.getInstance().isGhglPlatform(loginPlatform)) {
            user.logout();
        }
    }

    /**
     * The extra argument must be a JSON object carrying "platform" and optionally "realExtInfo".
     * Malformed or null JSON lands in the catch block, which reports code -100 and returns error
     * 400.
     */
    public void login(Activity activity, boolean isSilent, final WACallback<WALoginResult> callback, String extra) {
        String curPlatform = "";
        try {
            JSONObject extraObj = new JSONObject(extra);
            curPlatform = extraObj.optString("platform");
            String realExtInfo = extraObj.optString("realExtInfo");
            LogUtil.d(GhglVersion.TAG, "Login Platform:" + curPlatform +  " , RealExtra:" + realExtInfo + " , extra:" + extra);
            // An unsupported platform fails with 400 before anything is tracked or opened.
            if(!isSupportPlatform(curPlatform)){
                if (callback != null) {
                    callback.onError(400, "GHGL Login Not Support Platform：'" + curPlatform + "'", null, null);
                }
                return;
            }
            if(!isSilent){
                LoginTrack.getInstance().ghwInitiatedPlatformLogin(appContext, curPlatform);
            }

            String lastLoginPlatform = loginSession.getLastLoginPlatform();
            String lastPlatformToken = loginSession.getPlatformToken();
            String lastPlatformUserId = loginSession.getPlatformUserId();

            // Reuse the stored platform token when logging in again with the same platform
            boolean isLoginSilent = !isSilent && lastLoginPlatform.equals(curPlatform) && !TextUtils.isEmpty(lastPlatformToken);
            // Taken only for a non-silent call whose platform matches the last one and whose
            // stored token is non-empty. The web page is skipped and the stored user id and token
            // go straight to loginWa.
            if(isLoginSilent){
                LogUtil.i(GhglVersion.TAG, "--" + curPlatform + " 无授权登录--");
                reportLoginResult(isSilent, appContext, curPlatform, 200);
                loginWa(curPlatform, lastPlatformUserId, lastPlatformToken, callback, realExtInfo);
                return;
            }

            String finalCurPlatform = curPlatform;
            // Registered before the login activity starts, so the result delivered for request
            // code 1001 finds this handler.
            WACallbackManager.getInstance().registerCallbackImpl(WEB_LOGIN_REQUEST_CODE, (resultCode, data) -> {
                // -1 and 0 are Android's RESULT_OK and RESULT_CANCELED. Any other code falls to
                // the error branch.
                if (resultCode == -1) {
                    if(data == null){
                        if (callback != null) {
                            callback.onError(400, "web-login result data is null", null, null);
                        }
                        return false;
                    }
                    WALoginResult result = data.getParcelableExtra("loginResult");
                    String token = result.getPlatformToken();
                    String userId = result.getPlatformUserId();
                    // A silent login stops here with only the platform token and platform set in
                    // the result. No WA login runs and nothing is tracked.
                    if (isSilent) {
                        if(callback != null) {
                            String msg = "Login " + finalCurPlatform + " account success";
                            WALoginResult res = new WALoginResult("", "", "", token, finalCurPlatform);
                            res.setCode(200);
                            res.setMessage(msg);
                            callback.onSuccess(200, msg, res);
                        }
                        return true;
                    }
                    reportLoginResult(isSilent, appContext, finalCurPlatform, 200);
                    loginWa(finalCurPlatform, userId, token, callback, realExtInfo);
                }else if(resultCode == 0){
                    // Cancellation is tracked with the same -100 code used for exceptions.
                    reportLoginResult(isSilent, appContext, finalCurPlatform, -100);
                    if (callback != null) {
                        callback.onCancel();
                    }
                }else{
                    // data may be null here, so the code falls back to 400 and an empty message.
                    WALoginResult result = data == null ? null : (WALoginResult) data.getParcelableExtra("loginResult");
                    int code = result != null ? result.getCode() : 400;
                    String msg = result == null ? "" : result.getMessage();
                    if (!isSilent) {
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(appContext, finalCurPlatform
                                , "400", "code:" + code + ", message:" + msg);
                    }
                    if (callback != null) {
                        callback.onError(code, msg, result, null);
                    }
                }
                return false;
            });

            startPlatformLogin(activity, curPlatform, callback);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(GhglVersion.TAG, LogUtil.getStackTrace(e));
            reportLoginResult(isSilent, appContext, curPlatform, -100);
            if (callback != null) {
                callback.onError(400, "Call Api with Exception:" + e.getMessage(), null, e);
            }
        }
    }

    /**
     * Without a WA user component, the platform token cannot be exchanged, so the caller gets
     * error 400.
     */
    private void loginWa(String platform, String platformUserId, String platformToken, WACallback callback, String realExtInfo){
        if(user == null){
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
            return;
        }

        WACallback<WALoginResult> callbackWrapper = new WACallback<WALoginResult>(){
            @Override
            public void onError(int
                                        errorCode, String message, WALoginResult data, Throwable throwable) {
                if (callback != null) {
                    callback.onError(errorCode, message, data, throwable);
                }
                // The error is forwarded first, and then resetPlatformLoginData runs on the
                // session.
                loginSession.resetPlatformLoginData();

            }

            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                if(callback != null) {
                    callback.onSuccess(code, msg, data);
                }
            }

            @Override
            public void onCancel() {
                if(callback != null) {
                    callback.onCancel();
                }
            }
        };
        user.loginWA(platform, platformUserId, platformToken, callbackWrapper, realExtInfo, "");
    }

    private void startPlatformLogin(Activity activity, String platform, WACallback callback){
        openWebLogin(activity, platform, callback);
    }
    /**
     * Silent logins are never tracked. Callers pass 200 for success and -100 for cancel or
     * exception.
     */
    private void reportLoginResult(boolean isSilent, Context context, String platform, int code) {
        if(!isSilent){
            LoginTrack.getInstance().ghwPostThirdPartyLogin(context, platform, code + "");
        }
    }

    private void openWebLogin(Activity activity, String loginWay, WACallback callback){
        String loginPlatfomUrl = (new WALoginSession(activity)).getPlatformLoginUrl(loginWay);
        String loginClientUrl = WASdkOnlineParameter.getInstance().getClientParameter().getPlatformLoginUrl();
        // The per-platform URL from a fresh session wins, and the online client parameter is the
        // fallback. If both are empty, the login fails with 400 and no activity starts.
        String loginUrl = TextUtils.isEmpty(loginPlatfomUrl) ? loginClientUrl : loginPlatfomUrl;
        LogUtil.d(GhglVersion.TAG, "loginUrl:" + loginUrl + ", loginWay:" + loginPlatfomUrl + ", client:" + loginClientUrl);
        if(TextUtils.isEmpty(loginUrl)){
            if(callback != null){
                callback.onError(400, "web-login url is empty:" + loginUrl, null, null);
            }
            return;
        }
        Intent intent = new Intent(activity, CustomTabLoginActivity.class);
        intent.putExtra("loginUrl", loginUrl);
        intent.putExtra("loginPlatform", loginWay);
        // The request code must equal the one used in registerCallbackImpl, or the result reaches
        // no handler.
        activity.startActivityForResult(intent, WEB_LOGIN_REQUEST_CODE);
    }

}
