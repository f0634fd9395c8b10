/*
 * Logs a user in and refreshes their token against a backend for an Android SDK. The loginWA
 * overloads pack their inputs into a positional string array and start a LoginTask. Its background
 * step signs those fields with an MD5 hex digest and posts them; its main-thread step saves the
 * session, tracks events, and notifies the caller's callback and the shared observable.
 * refreshToken follows the same path with RefreshTokenTask, which stores the new token only while
 * the same user is still set. initialize must run before the loginWA overloads that take no userId
 * and token, because they dereference mLoginSession.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.RoiEventSender;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.DisplayState;
import com.wa.sdk.wa.ReportManager;
import com.wa.sdk.wa.AccountDeletionManager;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class UserLoginManager {
    /**
     * Keys read from the login response JSON.
     */
    static final String FIELD_USER_ID = "userId";
    static final String FIELD_TOKEN = "token";
    static final String FIELD_PLATFORM_USER_ID = "puserId";
    static final String FIELD_PLATFORM = "platform";

    /**
     * The most recent task started by loginWA. Each call replaces it, so cancelTask reaches only
     * the newest task, while earlier ones keep running.
     */
    protected LoginTask mLoginTask;
    /**
     * Created in initialize and null before that. Holds the stored WA userId, token and login
     * platform that later logins reuse.
     */
    protected WALoginSession mLoginSession;
    protected boolean mOnlyLoginPlatform = false;
    /**
     * Holds the application context weakly, so it can be cleared. Every reader checks for null and
     * skips tracking or toasts when it is gone.
     */
    protected WeakReference<Context> mContextWeakRef;

    /**
     * Set by the first initialize call. Later calls only restore a cleared context.
     */
    protected boolean mInitialized = false;

    /**
     * Owned by this manager. It is notified on login errors, cancels and logout.
     */
    private final WAUserObservable mUserObservable = new WAUserObservable();

    /**
     * cancelLogin fires callback.onCancel and a -100 observer notification before calling
     * AsyncTask.cancel(true). The field is cleared even when the task was already cancelled or
     * finished.
     */
    protected void cancelTask() {
        if (mLoginTask != null && !mLoginTask.isCancelled()) {
            mLoginTask.cancelLogin();
        }
        mLoginTask = null;
    }

    /**
     * Runs on the main thread from onLoginResult, after the session and WASdkProperties user id
     * are saved. When the context is alive it tracks the login event and triggers a report. A
     * guest login uses the client id as puserId, and any other platform with an empty puserId is
     * tracked as "_unknown".
     */
    protected void doAfterLoginSuccess(String platform, String puserId, String msg, WALoginResult result) {
        LogUtil.i(SdkConstants.sdkTag, "登录成功. platform=" + platform + ", userId=" + result.getUserId() + ", puid=" + result.getPlatformUserId());
        Context context = null;
        if (null != mContextWeakRef) {
            context = mContextWeakRef.get();
        }
        if (context != null) {
            //成功登陆过后的逻辑处理
            if ("GUEST".equals(platform)) {
                puserId = WASdkProperties.getInstance().getClientId();
            } else {
                if (TextUtils.isEmpty(puserId)) {
                    puserId = "_unknown";
                }
            }
            Map<String, Object> params = new HashMap<>();
            params.put("loginPlatform", platform);
            params.put("puserId", puserId);
            WAEvent waEvent = new WAEvent.Builder().setDefaultEventName("ghw_login").setDefaultEventValues(params).build();
            waEvent.track(context);
            // ReportManager is initialized with the context before tryReport, so the report step
            // has a context even on the first login.
            ReportManager.getInstance().init(context);
            ReportManager.getInstance().tryReport();
        }

        // Notifies through WASdkLogin's observable, not this instance's mUserObservable field. It
        // does so with code 200 whether or not the context is alive.
        WAUserObservable userObservable = WASdkLogin.getInstance().getUserObservable();
        if (userObservable != null) {
            userObservable.notifyLoginResult(200, msg, result);
        }
        //自增登陆天数
        mLoginSession.countLoginDays();
        //进行上报
        new RoiEventSender().sendRoiEvents();
    }

    public WALoginSession getLoginSession() {
        return mLoginSession;
    }

    public WAUserObservable getUserObservable() {
        return mUserObservable;
    }

    /**
     * The first call keeps the application context rather than the passed one, so a passed
     * Activity is not held. It also creates the session. Later calls only replace a cleared
     * context and keep the existing session.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            resetContextIfNeeded(context);
            return;
        }
        mContextWeakRef = new WeakReference<Context>(context.getApplicationContext());
        mLoginSession = new WALoginSession(context);
        mInitialized = true;
    }

    /**
     * The caller supplies the WA userId and token directly, and the session is not consulted. A
     * null or empty puserId or accessToken becomes "". requestFrom lands at index 5, which
     * requestLogin reads as extInfo. With no index 6, extra is sent as "".
     */
    public void loginWA(String userId, String token, String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String requestFrom) {
        mLoginTask = new LoginTask(callback);
        String[] loginParams = new String[]{userId, token, platform, StringUtil.isEmpty(puserId) ? "" : puserId,
                StringUtil.isEmpty(accessToken) ? "" : accessToken, requestFrom};
        mLoginTask.execute(loginParams);
    }

    /**
     * Clears SDK properties and the session, then notifies observers and the display state. The
     * session is null-checked, so logout before initialize still notifies observers.
     */
    public void logout() {
        WASdkProperties.getInstance().logout();
        if (mLoginSession != null) {
            mLoginSession.reset();
        }
        mUserObservable.notifyLogout();
        DisplayState.getInstance().onLogout();
    }

    /**
     * Before initialize this fails at once with 400. Otherwise it posts the stored userId and
     * token; the result is reported asynchronously.
     */
    public void refreshToken(WACallback<WALoginResult> callback){
        if (mLoginSession == null) {
            if (callback != null) {
                callback.onError(400, "SDK uninitialized error.", null, null);
            }

            return;
        }

        String[] tokenParams = new String[] {mLoginSession.getUserId(), mLoginSession.getToken()};
        new RefreshTokenTask(callback).execute(tokenParams);
    }

    /**
     * Registering an observer that is already present is ignored, so it is never notified twice.
     */
    public void registerUserObserver(WAUserObserver observer) {
        if (!mUserObservable.containsObserver(observer)) {
            mUserObservable.registerObserver(observer);
        }
    }

    /**
     * Keeps the current reference while it still resolves. Otherwise it wraps the new argument's
     * application context.
     */
    protected void resetContextIfNeeded(Context context) {
        if (null == mContextWeakRef || null == mContextWeakRef.get()) {
            mContextWeakRef = new WeakReference<Context>(context.getApplicationContext());
        }
    }

    public void unregisterAllUserObserver() {
        mUserObservable.unregisterAll();
    }

    /**
     * Does nothing for an observer that is not registered.
     */
    void unregisterUserObserver(WAUserObserver observer) {
        if (mUserObservable.containsObserver(observer)) {
            mUserObservable.unregisterObserver(observer);
        }
    }

    /**
     * Same as the six-argument form with extra set to "".
     */
    public void loginWA(String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String requestFrom) {
        loginWA(platform, puserId, accessToken, callback, requestFrom, "");
    }

    /**
     * Reuses the stored userId and token only when platform equals the last login platform.
     * Otherwise it clears the stored WA data, so switching platforms logs in without WA
     * credentials. platform must be non-null and initialize must have run, since both are
     * dereferenced. Array layout: 0 userId, 1 token, 2 platform, 3 puserId, 4 accessToken, 5
     * requestFrom (read as extInfo), 6 extra.
     */
    public void loginWA(String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String requestFrom, String extra) {
        String userId = "";
        String token = "";
        if (platform.equals(mLoginSession.getLoginPlatform())) {
            userId = mLoginSession.getUserId();
            token = mLoginSession.getToken();
        } else {
            mLoginSession.resetWALoginData();
        }
        mLoginTask = new LoginTask(callback);
        String[] loginParams = new String[]{userId, token, platform, StringUtil.isEmpty(puserId) ? "" : puserId,
                StringUtil.isEmpty(accessToken) ? "" : accessToken, requestFrom, extra};
        mLoginTask.execute(loginParams);
    }

    /**
     * A one-shot AsyncTask. requestLogin runs in the background and onLoginResult on the main
     * thread. It keeps its params so the account-deletion path can run the same login again.
     */
    protected class LoginTask extends AsyncTask<String, Void, WALoginResult> {

        private WACallback<WALoginResult> callback;
        private String[] params;

        public LoginTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        /**
         * @param params userId, loginToken, platform, puserId, platformToken, optional: EXT_INFO
         */
        @Override
        protected WALoginResult doInBackground(String... params) {
            return requestLogin(params);
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            onLoginResult(result);
        }

        /**
         * @param params userId, loginToken, platform, puserId, platformToken
         * @return result
         */
        protected WALoginResult requestLogin(String... params) {
            // Saved for handleAccountDeletion, which re-executes a new task with this same array.
            this.params = params;
            WALoginResult result = new WALoginResult();
            // Fewer than two elements produces a 400 result without any request.
            if (params == null || params.length < 2) {
                result.setCode(400);
                result.setMessage("Parameters error");
                LogUtil.e(SdkConstants.sdkTag, "WASdkLogin--Parameters error");
                return result;
            }
            String userId = params[0], token = params[1], platform = params[2];
            String osign;
            String sdkGameChannel = WASdkProperties.getInstance().getChannel();
            String platformUserId = params.length > 3 ? params[3] : "";
            String platformToken = params.length > 4 ? params[4] : "";
            // Index 5 becomes extInfo. It is "" when absent, null or empty; index 6 is extra, ""
            // when absent.
            String extInfo = params.length > 5 ? !StringUtil.isEmpty(params[5]) ? params[5] : "" : "";
            String extra = params.length > 6 ? params[6] : "";
            // The digest covers these values in exactly this order, so reordering changes osign.
            // If userFlag is non-empty it is appended alone. Otherwise token then userId are
            // appended only when both are non-empty. The channel comes last if present.
            StringBuilder sign = new StringBuilder();
            sign.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getLoginFlowType())
                    .append(WASdkVersion.SDK_VER)
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append("androidandroid");
            // The empty append adds nothing. The string is platform followed directly by
            // platformToken.
            sign.append(platform). //登录渠道
                    append("");
            sign.append(platformToken); //三方渠道token
            String userFlag = WASdkProperties.getInstance().getUserFlag();
            if (userFlag != null && !"".equals(userFlag))
                sign.append(userFlag);
            else if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token))
                sign.append(token)
                        .append(userId);
            if (!StringUtil.isEmpty(sdkGameChannel)) {
                sign.append(sdkGameChannel);
            }

            // If MD5 is unavailable, osign is null and the request is still sent with that null
            // value.
            try {
                osign = WAUtil.getMD5Hex(sign.toString());
            } catch (NoSuchAlgorithmException e) {
                osign = null;
                LogUtil.e(SdkConstants.sdkTag, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.sdkTag, "WASdkLogin--sign:" + osign);
            
            // TreeMap sends the keys in alphabetical order. It uses the same userFlag versus
            // userId/ghwToken choice as the signature, so the form and the digest cover the same
            // credentials.
            Map treeMap = new TreeMap<>();
            treeMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            treeMap.put("clientId", WASdkProperties.getInstance().getClientId());
            treeMap.put("os", WASdkProperties.getInstance().getOS());
            treeMap.put("sdkVer", WASdkVersion.SDK_VER);
            treeMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
            treeMap.put("sdkType", "android");
            treeMap.put("runPlatform", "android");
            treeMap.put("gamePlatform", "android");
            treeMap.put("platform", platform);
            // Always empty here. The caller's requestFrom reaches the server only as extInfo.
            treeMap.put("requestFrom", "");
            treeMap.put("puserId", platformUserId);
            treeMap.put("accessToken", platformToken);
            if (userFlag != null && !"".equals(userFlag))
                treeMap.put("userFlag", userFlag);
            else if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token)) {
                treeMap.put("userId", userId);
                treeMap.put("ghwToken", token);
            }
            if (!StringUtil.isEmpty(sdkGameChannel)) {
                treeMap.put("cpsChannel", sdkGameChannel);
            }
            treeMap.put("extInfo", extInfo);
            treeMap.put("extra", extra);
            treeMap.put("osign", osign);

            try {
                // Blocking POST to the base URL plus "/v23/init.do". This is safe here because it
                // runs on the AsyncTask background thread.
                HttpResult<String> requestResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag, WASdkProperties.getInstance().getSdkRequestBaseUrl()
                        + "/v23/init.do", treeMap);
                String resultData = requestResult.getResponseData();
                // On HTTP 200, the result code becomes the body's "code", which decides success
                // separately from the HTTP status.
                if (HttpURLConnection.HTTP_OK == requestResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(resultData);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    result.setCode(code);
                    if (200 == code) {
                        result.setMessage(message == null ? "Get data success" : message);
                        result.setUserId(jsonObject.optString(FIELD_USER_ID));
                        result.setToken(jsonObject.optString(FIELD_TOKEN));
                        // The caller's platformUserId wins. Only when it is empty is the server's
                        // puserId used.
                        result.setPlatformUserId(StringUtil.isEmpty(platformUserId) ? jsonObject.optString(FIELD_PLATFORM_USER_ID) : platformUserId);
                        result.setPlatformToken(platformToken);
                        result.setPlatform(platform);
                        // Only a value of 1 counts as true, and a missing key defaults to 0, so
                        // false.
                        result.setBindMobile((1 == jsonObject.optInt("isBindMobile", 0)));
                        result.setFirstLogin((1 == jsonObject.optInt("isFirstLogin", 0)));
                        // Optional fields are set only when their key is present. Otherwise
                        // WALoginResult keeps its own defaults.
                        if (jsonObject.has("userRealNameStatus")) {
                            result.setUserRealNameStatus(jsonObject.optInt("userRealNameStatus"));
                        }
                        if (jsonObject.has("age")) {
                            result.setAge(jsonObject.optInt("age"));
                        }
                        if (jsonObject.has("gameAddiction")) {
                            result.setGameAddiction(jsonObject.optInt("gameAddiction"));
                        }
                        if (jsonObject.has("isBindAccount")) {
                            result.setIsBindAccount(jsonObject.optInt("isBindAccount"));
                        }
                        if (jsonObject.has("userFlag")) {
                            // Stored as a string, so 3 becomes "3". isBindUser is read only when
                            // userFlag is present.
                            int userFlagValue = jsonObject.optInt("userFlag");
                            result.setUserFlag(userFlagValue + "");
                            boolean isBindUser = jsonObject.optBoolean("isBindUser");
                            result.setBindUser(isBindUser);
                        }

                        //设置游客是否为绑定游客
                        if ("GUEST".equals(platform)) {
                            if (result.getIsBindAccount() == 0) {
                                result.setIsGuestAccount(1);
                            }
                        }
                    } else {
                        // An empty message becomes "http request error: " plus the code, e.g. code
                        // 5001 gives "http request error: 5001". Code 4080 keeps the server
                        // message as-is, and onLoginResult shows it in a toast.
                        result.setMessage(TextUtils.isEmpty(message) ? "http request error: " + code : message);
                        if (code == 4080) {
                            result.setMessage(message);
                        } else if (code == 4084) {
                            // Code 4084 carries the deletion status, date and userId that the
                            // deletion dialog and cancelDeletion need.
                            int apply_delete_status = jsonObject.optInt("apply_delete_status");
                            String delete_date = jsonObject.optString("delete_date");
                            result.setApplyDeleteStatus(apply_delete_status);
                            result.setDeleteDate(delete_date);
                            result.setUserId(jsonObject.optString(FIELD_USER_ID));
                        }
                    }

                } else {
                    // A non-200 HTTP body is also parsed as JSON. A body that is not JSON throws
                    // and ends in the 400 branch below.
                    JSONObject jsonObject = new JSONObject(resultData);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    result.setCode(code);
                    result.setMessage(TextUtils.isEmpty(message) ? "http request error: " + code : message);
                }
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.sdkTag, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        /**
         * Runs on the main thread. A task cancelled through cancelLogin stops here, so its
         * callback gets only the onCancel already sent.
         */
        protected void onLoginResult(WALoginResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                // Canceled! Do nothing.
                return;
            }
            // Failure path. When the context is alive the code is recorded through LoginTrack, and
            // 4080 also shows the server message in a long toast.
            if (result.getCode() != 200) {
                Context context = null;
                if (null != mContextWeakRef) {
                    context = mContextWeakRef.get();
                }
                if (null != context) {
                    LoginTrack.getInstance().ghwPostWingLogin(context, result.getCode() + ""); //记录登陆状态
                    if (result.getCode() == 4080) {
                        LogUtil.d(SdkConstants.sdkTag, "toast 提示封禁登录");
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                if (handleAccountDeletion(params, result)) return;
                if (this.callback != null) {
                    this.callback.onError(result.getCode(), result.getMessage(), result, null);
                }
                // Observers always receive 400 on failure, not the server's code. The code is
                // still inside result.
                mUserObservable.notifyLoginResult(400, result.getMessage(), result);
            } else {
                // The session and user id are saved before doAfterLoginSuccess, so tracking and
                // observers see the new user. The callback's onSuccess comes last.
                mLoginSession.saveLoginData(result);
                WASdkProperties.getInstance().setUserId(result.getUserId());
                String loginPlatform = result.getPlatform();
                String puid = result.getPlatformUserId();
                doAfterLoginSuccess(loginPlatform, puid, result.getMessage(), result);

                if (this.callback != null) {
                    this.callback.onSuccess(200, result.getMessage(), result);
                }
            }
        }

        /**
         * Acts only on 4084. The reminder dialog's confirm path cancels the deletion and then
         * retries the same login with the saved params and callback. If the dialog or the
         * cancellation reports an error or a cancel, the caller and observers are told with code
         * 400.
         */
        private boolean handleAccountDeletion(String[] params, final WALoginResult result) {
            if (result.getCode() == 4084) {
                return AccountDeletionManager.getInstance().showDeletingRemindDialog(result.getDeleteDate(), new WACallback() {
                    @Override
                    public void onSuccess(int code, String message, Object data) {
                        //取消删除
                        AccountDeletionManager.getInstance().cancelDeletion(result.getUserId(), new WACallback<WAResult>() {
                            @Override
                            public void onSuccess(int code, String message, WAResult data) {
                                LogUtil.d("WA_INTERFACE_4.6.0", "取消账号删除成功，再次请求进行登录");
                                // A fresh task is required because an AsyncTask can execute only
                                // once. It is not stored in mLoginTask, so cancelTask cannot reach
                                // the retry.
                                getOuter().new LoginTask(callback).execute(params);
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the deletion request cancels this finished login
                                // task, which sends onCancel and the -100 notification.
                                cancelLogin();
                            }

                            @Override
                            public void onError(int code, String message, WAResult data, Throwable throwable) {
                                if (callback != null) {
                                    callback.onError(code, message, null, null);
                                }
                                mUserObservable.notifyLoginResult(400, result.getMessage(), result);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message, Object data, Throwable throwable) {
                        if (callback != null) {
                            callback.onError(code, message, null, null);
                        }
                        mUserObservable.notifyLoginResult(400, result.getMessage(), result);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            // Closing the dialog reports the original 4084 result to the caller,
                            // unlike the error path, which passes null data.
                            callback.onError(result.getCode(), result.getMessage(), result, null);
                        }
                        mUserObservable.notifyLoginResult(400, result.getMessage(), result);
                    }
                });
            }
            return false;
        }

        /**
         * Notifies the callback and observers before cancelling, so they hear about it even if the
         * task has already finished. Returns AsyncTask.cancel(true), which is false in that case.
         */
        public boolean cancelLogin() {
            if (callback != null) {
                callback.onCancel();
            }
            mUserObservable.notifyLoginResult(-100, "User canceled!", null);
            return this.cancel(true);
        }

        /**
         * Gives the anonymous callbacks access to the enclosing manager so they can construct a
         * new inner LoginTask.
         */
        final UserLoginManager getOuter() {
            return UserLoginManager.this;
        }
    }

    /**
     * A one-shot task that posts the stored userId and token in the background. On the main thread
     * it saves the new token only if the logged-in user has not changed meanwhile.
     */
    protected class RefreshTokenTask extends AsyncTask<String, Void, WALoginResult>{

        private WACallback<WALoginResult> callback;

        public RefreshTokenTask(WACallback<WALoginResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            return requestRefreshToken(params);
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            handleRefreshResult(result);
        }

        protected WALoginResult requestRefreshToken(String... params) {
            WALoginResult result = new WALoginResult();
            // Fewer than two elements produces a 400 result without any request.
            if (params == null || params.length < 2) {
                result.setCode(400);
                result.setMessage("Parameters error");
                LogUtil.e(SdkConstants.sdkTag, "WASdkLogin--Parameters error");
                return result;
            }

            String userId = params[0];
            String token = params[1];
            // This signature's field order differs from the login one. It begins with OS and ends
            // with token then userId, which are always included, even when empty.
            StringBuilder sign = new StringBuilder();
            sign.append(WASdkProperties.getInstance().getOS())
                    .append("androidandroid")
                    .append("android")
                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey()) // appKey
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(token)
                    .append(userId);

            String osign;
            try {
                osign = WAUtil.getMD5Hex(sign.toString());
            } catch (NoSuchAlgorithmException e) {
                osign = null;
                LogUtil.e(SdkConstants.sdkTag, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.sdkTag, "WASdkLogin--sign:" + osign);

            // The form carries the same fields the signature covers, plus osign. The TreeMap sends
            // them in key order.
            TreeMap<String, String> requestParams = new TreeMap<String, String>();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("userId", userId);
            requestParams.put("ghwToken", token);
            requestParams.put("osign", osign);
            requestParams.put("sdkType", "android");
            requestParams.put("runPlatform", "android");
            requestParams.put("gamePlatform", "android");

            try {
                // Blocking POST to the base URL plus "/v4/refresh_token.do", run on the background
                // thread.
                HttpResult<String> requestResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v4/refresh_token.do",
                        requestParams);
                String resultData = requestResult.getResponseData();
                LogUtil.d(SdkConstants.sdkTag, "WASdkLogin--response data:" + resultData);
                if (HttpURLConnection.HTTP_OK == requestResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(resultData);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    result.setCode(code);
                    // The userId comes from the request, not the response. handleRefreshResult
                    // compares the user who asked against the current user.
                    result.setUserId(userId);
                    if (200 == code) {
                        result.setMessage(message == null ? "Refresh token success" : message);
                        // On success only the new token is taken from the body, under the key
                        // "ghwToken".
                        result.setToken(jsonObject.optString("ghwToken"));
                    } else {
                        result.setMessage(message == null ? "Refresh token error: " + code : message);
                    }
                } else {
                    // A non-200 HTTP body is parsed as JSON too. A body that is not JSON ends in
                    // the 400 branch below.
                    JSONObject jsonObject = new JSONObject(resultData);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    result.setCode(code);
                    result.setMessage(message == null ? "Refresh token error: " + code : message);
                }
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.sdkTag, "WASdkLogin--Refresh token error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        /**
         * Runs on the main thread and does nothing after cancellation. Errors reach the callback
         * with null data, and observers are never notified on refresh.
         */
        protected void handleRefreshResult(WALoginResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                // Canceled! Do nothing.
                return;
            }
            if (result.getCode() != 200) {
                if (this.callback != null) {
                    this.callback.onError(result.getCode(), result.getMessage(), null, null);
                }
            } else {
                // Example: the refresh was sent for user A, but another login set user B before it
                // returned. The ids differ, nothing is saved, and the callback gets 400 "userId
                // changed".
                if (WASdkProperties.getInstance().getUserId().equals(result.getUserId())) {
                    mLoginSession.saveWALoginData(result.getUserId(), result.getToken());
                    if (this.callback != null) {
                        this.callback.onSuccess(200, result.getMessage(), result);
                    }
                } else {
                    if (this.callback != null) {
                        this.callback.onError(400, "Refresh token error: userId changed", null, null);
                    }
                }
            }
        }
    }
}
