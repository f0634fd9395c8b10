/*
 * Runs third-party web login and hands the platform token on to the WA user component. login
 * checks the platform against a fixed table and then picks a path. If the last login used the same
 * platform and a token is stored, it signs in with that token. Otherwise it registers a result
 * handler under code 1001 and opens CustomTabLoginActivity with the same request code. The handler
 * feeds the returned token to loginWithWa, or hands it straight back in silent mode. All state
 * lives in one lazily built singleton, and initialize must run before login or logout touch the
 * session.
 */
package com.wa.sdk.weblogin.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.weblogin.CustomTabLoginActivity;
import com.wa.sdk.weblogin.WebLoginActivity;
import com.wa.sdk.weblogin.WebLoginLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WAWebLoginUserImpl {

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * pin an Activity.
     */
    private Context appContext;
    private WALoginSession loginSession;

    /**
     * Maps a platform key to a short code. Only keys with a non-empty value count as supported.
     */
    private final Map<String, String> platformAuthorizeMap = new HashMap<>();
    /**
     * Created by WAComponentFactory and may be null. In that case loginWithWa reports an error and
     * logout does nothing.
     */
    private WAIUser userComponent;

    public static WAWebLoginUserImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns "" for a null or empty platform. For a key not in the map, Map.get yields null, not
     * "".
     */
    public String getPlatformAuthorize(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return "";
        } else {
            return platformAuthorizeMap.get(platform);
        }
    }

    private boolean initialized = false;

    /**
     * Only the first call does any work. Later calls return at once, even with a different
     * context.
     */
    public void initialize (Context context) {
        if (initialized) {
            return;
        }
        
        appContext = context.getApplicationContext();
        loginSession = new WALoginSession(appContext);
        // The component lookup may return null, so initialize is only forwarded when one exists.
        userComponent = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userComponent != null) {
            userComponent.initialize(context);
        }
        // Set even when no user component was found, so a later call will not retry the lookup.
        initialized = true;
    }

    /**
     * Checks the value, not just the key. For example, "GHG_INTEGRATION" maps to "ghg" and passes,
     * while a key absent from the map gives null, which counts as empty, so it fails.
     */
    public boolean isSupportPlatform(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return false;
        } else {
            return !TextUtils.isEmpty(platformAuthorizeMap.get(platform));
        }
    }

    /**
     * extra must be a JSON object string. optString gives "" for a missing "platform" or
     * "realExtInfo", and a missing platform then fails the support check.
     */
    public void login(final Activity activity, final boolean silent, final WACallback<WALoginResult> callback, String extra) {
        String platform = "";
        try {
            JSONObject jsonObject = new JSONObject(extra);
            platform = jsonObject.optString("platform");
            final String realExtInfo = jsonObject.optString("realExtInfo");
            LogUtil.d(WebLoginLog.tag, "Login Platform:" + platform + " , RealExtra:" + realExtInfo + " , extra:" + extra);

            // Rejected platforms get error 400 before any tracking or session access.
            if (!isSupportPlatform(platform)) {
                if (callback != null) {
                    callback.onError(400, "Web Login Not Support Platform\uff1a'" + platform + "'", null, null);
                }
                return;
            }

            if (!silent) {
                LoginTrack.getInstance().ghwInitiatedPlatformLogin(appContext, platform);
            }

            final String lastLoginPlatform = loginSession.getLastLoginPlatform();
            final String platformToken = loginSession.getPlatformToken();
            final String platformUserId = loginSession.getPlatformUserId();

            // A silent call never reuses the stored token. For example, last platform
            // "R2_INTEGRATION", a request for "R2_INTEGRATION", a non-empty token and silent false
            // reuse it; the same call with silent true opens the web page.
            final boolean reuseStoredToken = !silent && lastLoginPlatform.equals(platform) && !TextUtils.isEmpty(platformToken);

            if (reuseStoredToken) { // 上次就是这个平台登录且Token不为空, 走无授权登录(黄金登录)
                LogUtil.i(WebLoginLog.tag, "--" + platform + " \u65e0\u6388\u6743\u767b\u5f55--");
                trackThirdPartyLogin(silent, appContext, platform, 200);
                loginWithWa(platform, platformUserId, platformToken, callback, realExtInfo);
            } else {
                final String loginPlatform = platform;
                // The handler is registered before the activity starts. It keys on 1001, the same
                // code launchWebLogin passes to startActivityForResult.
                WACallbackManager.getInstance().registerCallbackImpl(1001,
                        (resultCode, data) -> handleLoginResult(callback, silent, loginPlatform, realExtInfo, resultCode, data));

                startPlatformLogin(activity, platform, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(WebLoginLog.tag, LogUtil.getStackTrace(e));
            trackThirdPartyLogin(silent, appContext, platform, -100);
            if (callback != null) {
                callback.onError(400, "Call Api with Exception:" + e.getMessage(), null, e);
            }
        }
    }

    /**
     * Does nothing until initialize has set the session and found a user component. With no
     * component, even the cookies are left in place.
     */
    public void logout(){
        if (loginSession == null || userComponent == null){
            return;
        }

       WebLoginActivity.clearCookies(appContext);

        String loginPlatform = loginSession.getLoginPlatform();
        // Only logs out of the WA user component when the stored login platform is one that
        // isGhglPlatform accepts.
        if (WASdkProperties.getInstance().isGhglPlatform(loginPlatform)) {
            userComponent.logout();
        }
    }

    /**
     * The holder class is loaded on first use of getInstance, which gives lazy, single creation
     * under JVM class initialization rules.
     */
    private static final class InstanceHolder {
        static final WAWebLoginUserImpl instance = new WAWebLoginUserImpl();
    }

    /**
     * Fills the table that isSupportPlatform and getPlatformAuthorize read.
     */
    private WAWebLoginUserImpl() {
        platformAuthorizeMap.put("GHG_INTEGRATION", "ghg");
        platformAuthorizeMap.put("R2_INTEGRATION", "r2");
    }

    /**
     * Returns true only for a silent success; every other path returns false. Tracking runs only
     * when silent is false.
     */
    private boolean handleLoginResult(WACallback callbackImpl, boolean silent, String platform, String realExtInfo, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) { // 成功返回了授权码，开始调用WA登录
            if (data == null) {
                if (callbackImpl != null) {
                    callbackImpl.onError(400, "web-login result data is null", null, null);
                }
                return false;
            }

            // The login result is read from the "loginResult" extra, which holds the platform
            // token and user id.
            WALoginResult result = data.getParcelableExtra("loginResult");
            String platformToken = result.getPlatformToken();
            String platformUserId = result.getPlatformUserId();

            // Silent mode skips the WA login and returns only the platform user id, token and
            // platform, with code 200. The first two result fields are empty strings.
            if (silent) {
                if (callbackImpl != null) {
                    String message = "Login " + platform + " account success";
                    WALoginResult loginResult = new WALoginResult("", "", platformUserId, platformToken, platform);
                    loginResult.setCode(200);
                    loginResult.setMessage(message);
                    callbackImpl.onSuccess(200, message, loginResult);
                }
                return true;
            }

            // The stored-token path and this one both track 200 before calling loginWithWa.
            trackThirdPartyLogin(silent, appContext, platform, 200);

            loginWithWa(platform, platformUserId, platformToken, callbackImpl, realExtInfo);

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled page is tracked as -100 and reaches the caller as onCancel, not onError.
            trackThirdPartyLogin(silent, appContext, platform, -100);
            if (callbackImpl != null) {
                callbackImpl.onCancel();
            }
        } else {
            trackThirdPartyLogin(silent, appContext, platform, 400);

            // For other result codes, the error code and message come from the returned result
            // when one exists; otherwise the code is 400 and the message is empty.
            WALoginResult errorResult = data == null ? null : (WALoginResult) data.getParcelableExtra("loginResult");

            int errCode = errorResult != null ? errorResult.getCode() : 400;
            String errMsg = errorResult == null ? "" : errorResult.getMessage();
            if (callbackImpl != null) {
                callbackImpl.onError(errCode, errMsg, errorResult, null);
            }
        }

        return false;
    }

    /**
     * Wraps the caller's callback and passes realExtInfo to loginWA, with "" as the last argument.
     */
    private void loginWithWa(String platform, String platformUserId, String platformToken, final WACallback<WALoginResult> callback, String realExtInfo) {
        if (userComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
            return;
        }

        userComponent.loginWA(platform, platformUserId, platformToken, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                if (callback != null) {
                    callback.onSuccess(code, message, result);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WALoginResult result, Throwable throwable) {
                if (callback != null) {
                    callback.onError(code, msg, result, throwable);
                }
                // Runs after the caller's onError, so the caller sees the error before the stored
                // platform data is reset.
                loginSession.resetPlatformLoginData();
            }
        }, realExtInfo, "");
    }

    private void startPlatformLogin(Activity activity, String platform, WACallback<WALoginResult> callback) {
        launchWebLogin(activity, platform, callback);
    }

    /**
     * Uses its own WALoginSession built on the activity, not the singleton's field.
     */
    private void launchWebLogin(Activity activity, String platform, WACallback callbackImpl) {
        WALoginSession loginSession = new WALoginSession(activity);
        String platformLoginUrl = loginSession.getPlatformLoginUrl(platform);
        String clientLoginUrl = WASdkOnlineParameter.getInstance().getClientParameter().getPlatformLoginUrl();

        // The per-platform URL wins. When it is empty, the online client parameter is used
        // instead; when both are empty, the error below fires and no activity starts.
        String loginUrl = !TextUtils.isEmpty(platformLoginUrl) ? platformLoginUrl : clientLoginUrl;

        LogUtil.d(WebLoginLog.tag, "loginUrl:" + loginUrl + ", loginWay:" + platformLoginUrl + ", client:" + clientLoginUrl);
        if (TextUtils.isEmpty(loginUrl)) {
            if (callbackImpl != null) {
                callbackImpl.onError(400, "web-login url is empty:" + loginUrl, null, null);
            }
            return;
        }
        Intent loginIntent;

        // 采用系统自带的CustomTabs进行登陆
        loginIntent = new Intent(activity, CustomTabLoginActivity.class);
        // CustomTabLoginActivity reads the page to open and the platform from these extras.
        loginIntent.putExtra("loginUrl", loginUrl);
        loginIntent.putExtra("loginPlatform", platform);
        activity.startActivityForResult(loginIntent, 1001);
    }

    /**
     * Sends the code as a decimal string, so 200 becomes "200". Silent logins are never tracked.
     */
    private void trackThirdPartyLogin(boolean silent, Context context, String platform, int errorCode) {
        if (!silent) {
            LoginTrack.getInstance().ghwPostThirdPartyLogin(context, platform, errorCode + "");
        }
    }
}
