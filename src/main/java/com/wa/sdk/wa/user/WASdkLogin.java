/*
 * Fetches the list of enabled login platforms from the SDK server and runs platform logins on top
 * of the inherited login manager. initialize starts an asynchronous query through LoginTypeTask,
 * which signs and posts the request on the shared SDK executor. The task parses the listed
 * platforms, saves each platform's login URL in the session and preloads its logo. deliverResult
 * then replaces mLoginTypeMap on the main thread and informs the caller. Failed initial queries
 * are retried from the main looper under one shared counter, and login checks initialization,
 * unpacks APPSELF credentials and hands off to the inherited loginWA.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WASdkLogin extends UserLoginManager {

    /**
     * Lazily created singleton; getInstance takes the class lock on every call, so two threads
     * cannot create two instances.
     */
    private static WASdkLogin mInstance;
    /**
     * Counts failed login-type queries since the last initialize; every retry reuses the same
     * callback, so the cap in onQueryRetry holds across all attempts.
     */
    private int mRetryQueryTimes;
    /**
     * Maps each platform name to its login type in the order the server listed them; LinkedHashMap
     * keeps that order for getLoginTypeData.
     */
    private final Map<String, WASdkLoginType> mLoginTypeMap = new LinkedHashMap<>();

    public static WASdkLogin getInstance() {
        synchronized (WASdkLogin.class) {
            if (mInstance == null) {
                mInstance = new WASdkLogin();
            }
            return mInstance;
        }
    }

    private WASdkLogin() {
    }

    /**
     * Replaces the whole map with the given list, while a null list leaves the current entries
     * untouched. If two entries share a platform, the later value wins but the key keeps the
     * position of the first.
     */
    private void updateLoginTypeData(Collection<WASdkLoginType> dataList) {
        if (dataList == null) {
            return;
        }
        mLoginTypeMap.clear();
        for (WASdkLoginType loginType : dataList) {
            mLoginTypeMap.put(loginType.getPlatform(), loginType);
        }
    }

    /**
     * Only forgets the last used login platform in the inherited session and leaves the login type
     * map as it is; does nothing while that session is not set.
     */
    public void clearLoginCache() {
        LogUtil.v("WA_INTERFACE_4.6.0", "清除登录方式缓存：" + (mLoginSession != null));
        if (mLoginSession == null) {
            return;
        }
        mLoginSession.resetLastLoginPlatform();
    }

    /**
     * Returns the map's live values view, so the caller sees later updates and the server order.
     */
    public Collection<WASdkLoginType> getLoginTypeData() {
        return mLoginTypeMap.values();
    }

    public int getLoginTypeSize() {
        return mLoginTypeMap.values().size();
    }

    /**
     * Resets the retry counter on every call but starts the query only while the manager is not
     * yet initialized; super.initialize runs right after the query is started, without waiting for
     * its result.
     */
    @Override
    public void initialize(Context context) {
        // 查询有用的登录方式
        mRetryQueryTimes = 0;
        if (!mInitialized) {
            // Tracks that the login way query was started.
            new WAEvent.Builder()
                    .setDefaultEventName("ghw_initiated_login_way")
                    .build()
                    .track(context);        //统计查询登录方式
            // The same anonymous callback is reused for every retry, so success and retry handling
            // stay identical on each attempt.
            queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String msg, WASdkLoginTypeResult result) {
                    onQuerySuccess(code, msg, result);
                }

                @Override
                public void onError(int errCode, String msg, WASdkLoginTypeResult result, Throwable e) {
                    onQueryRetry(errCode, msg, result, e);
                }

                // Only logs, because deliverResult has already replaced the map before this
                // callback runs.
                private void onQuerySuccess(int code, String msg, WASdkLoginTypeResult result) {
                    // 请求成功
                    LogUtil.d(SdkConstants.sdkTag, "LoginWay", "initialize query success.");
                }

                @Override
                public void onCancel() {

                }

                // Allows five retries after the first failure: the sixth failure raises the
                // counter to 6, passes the limit and stops, so at most six queries run per
                // initialize.
                private void onQueryRetry(int code, String msg, WASdkLoginTypeResult result, Throwable throwable) {
                    mRetryQueryTimes++;
                    LogUtil.w(SdkConstants.sdkTag, "LoginWay", "start retry query, last error:" + code + ", " + msg);
                    if (mRetryQueryTimes > 5) {
                        LogUtil.e(SdkConstants.sdkTag, "LoginWay", "over retry times ...");
                        return;
                    }
                    // 延迟1秒重试
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> WASdkLogin.this.queryLoginType(this), 1000);
                }

            });
        }
        super.initialize(context);
    }

    /**
     * True only once a successful query listed the platform; before that the map is empty, and
     * after a failed query it still holds the last good list.
     */
    public boolean isLoginPlatformOn(String platform) {
        return mLoginTypeMap.containsKey(platform);
    }

    /**
     * Refuses with code 400 before initialization. For APPSELF, extraInfo must be a JSON object
     * carrying puserId, accessToken and extInfo, and a malformed value ends with error 400 and no
     * login. Other platforms pass empty credentials and the raw extraInfo to loginWA.
     */
    public void login(Activity activity, String platform, WACallback<WALoginResult> callback, String extraInfo) {
        if (!mInitialized) {
            LogUtil.e(SdkConstants.sdkTag, "Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }
        // Hands the activity to the inherited resetContextIfNeeded before any tracking or login
        // happens.
        resetContextIfNeeded(activity);
        String realExtInfo = extraInfo;
        String puserId = "";
        String accessToken = "";
        if ("APPSELF".equals(platform)) {
            try {
                // A null extraInfo becomes an empty string, which JSONObject rejects, so APPSELF
                // without extra info always takes the parse error branch.
                JSONObject jObj = new JSONObject(extraInfo == null ? "" : extraInfo);
                jObj.optBoolean("appSelfLogin", true);
                puserId = jObj.optString("puserId");
                accessToken = jObj.optString("accessToken");
                // For example {"puserId":"u1","accessToken":"t1","extInfo":"x"} gives puserId u1
                // and accessToken t1 and passes x on as the extra info; missing keys become empty
                // strings.
                realExtInfo = jObj.optString("extInfo");
            } catch (JSONException e) {
                LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
                if (callback != null) {
                    callback.onError(400, "App Self Login Extra Info Parse Error.", null, e);
                }
                return;
            }
        }
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, platform);
        loginWA(platform, puserId, accessToken, callback, realExtInfo);
    }

    /**
     * Each call builds a new task, since an AsyncTask can run only once, and runs it on the SDK
     * executor instead of AsyncTask's default serial executor.
     */
    public void queryLoginType(WACallback<WASdkLoginTypeResult> callback) {
        LoginTypeTask task = new LoginTypeTask(callback);
        task.executeOnExecutor(WAExecutor.getInstance().getExecutorService());
    }

    /**
     * Reads age and real-name status from a fresh session for this activity and answers
     * synchronously with 200; any exception while reading becomes error 400, and a null callback
     * means nothing is read.
     */
    public void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {
        if (callback != null) {
            try {
                WALoginSession session = new WALoginSession(activity);
                WACertificationInfo userCertificationInfo = new WACertificationInfo();
                userCertificationInfo.setAge(session.getAge());
                userCertificationInfo.setUserRealNameStatus(session.getUserRealNameStatus());
                callback.onSuccess(200, "success", userCertificationInfo);
            } catch (Exception e) {
                callback.onError(400, "call queryUserCertificationInfo error", null, null);
            }

        }
    }

    /**
     * Runs the login type query: doInBackground does the network call and parsing off the main
     * thread, and onPostExecute passes the result to deliverResult.
     */
    private class LoginTypeTask extends AsyncTask<String, Void, WASdkLoginTypeResult> {

        private WACallback<WASdkLoginTypeResult> callback;

        LoginTypeTask(WACallback<WASdkLoginTypeResult> callback) {
            this.callback = callback;
        }

        /**
         * 查询登录方式
         */
        @Override
        protected WASdkLoginTypeResult doInBackground(String... args) {
            WASdkLoginTypeResult result = new WASdkLoginTypeResult();
            StringBuilder signStr = new StringBuilder();
            // The sign is the MD5 hex of app id, app key, SDK version and OS, then the two android
            // values sent as runPlatform and sdkType, then client id, all joined without
            // separators.
            signStr.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getOS())
                    .append("androidandroid")
                    .append(WASdkProperties.getInstance().getClientId());
            String sign = null;
            try {
                // If MD5 is unavailable, the sign stays null and the request is still sent.
                sign = WAUtil.getMD5Hex(signStr.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.sdkTag, "WASdkLogin type--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.v(SdkConstants.sdkTag, "WASdkLogin type--sign:" + sign);
            // TreeMap keeps the parameters sorted by key.
            Map<String, String> params = new TreeMap<>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("runPlatform", "android");
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("sdkType", "android");
            params.put("osign", sign);
            // 组装业务请求参数
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v8/login_way.do", params);
                String resultStr = httpResult.getResponseData();
                // There are three outcomes here. HTTP 200 with body code 200 fills the result,
                // HTTP 200 with another body code keeps that code and message, and any other HTTP
                // status is reported as 400. Network and JSON errors fall into the catch below as
                // 400.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jObj = new JSONObject(resultStr);
                    int errCode = jObj.optInt("code");
                    String msg = jObj.optString("msg");
                    result.setCode(errCode);
                    if (200 == errCode) {
                        result.setMessage(TextUtils.isEmpty(msg) ? "Get data success" : msg);
                        result.setSize(jObj.optInt("size", 0));
                        JSONArray jArr = jObj.optJSONArray("data");
                        if (jArr != null) {
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject jItemObj = jArr.optJSONObject(i);
                                if (jItemObj != null) {
                                    String platform = jItemObj.optString("platform");
                                    // Entries without a platform are skipped and never reach the
                                    // map.
                                    if (StringUtil.isEmpty(platform)) {
                                        continue;
                                    }
                                    String loginUrl = jItemObj.optString("loginUrl");
                                    if (!TextUtils.isEmpty(loginUrl)) {
                                        // Login URLs are saved per platform in the inherited
                                        // session while parsing, before delivery, so they are
                                        // saved even when the task ends up cancelled.
                                        mLoginSession.savePlatformLoginUrl(platform, loginUrl);
                                    }
                                    String logoUrl = jItemObj.optString("logoUrl");
                                    WASdkLoginType data = new WASdkLoginType(platform, logoUrl);
                                    String isOfficialWebPackage = jItemObj.optString("isOfficialWebPackage");
                                    // Only the exact string "1" marks the package as official; a
                                    // missing key gives an empty string and false.
                                    data.setOfficial("1".equals(isOfficialWebPackage));
                                    result.addData(data);

                                    //start preload platform image
                                    preloadPlatformLogo(mContextWeakRef, platform, logoUrl);
                                }
                            }
                        }
                    } else {
                        result.setMessage((msg == null) ? ("Http request error: " + errCode) : msg);
                    }
                } else {
                    JSONObject jObj = new JSONObject(resultStr);
                    int errCode = jObj.optInt("code");
                    String msg = jObj.optString("msg");
                    result.setCode(errCode);
                    result.setCode(400);
                    result.setMessage((msg == null) ? ("http request error: " + errCode) : msg);
                }
            } catch (Exception e) {
                // Any failure, including an error body that is not JSON, is reported as code 400
                // with the exception text as the message.
                result.setCode(400);
                result.setMessage(e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WASdkLoginTypeResult result) {
            deliverResult(result);
        }

        /**
         * Skips silently once the context is gone; the preload outcome is only logged and never
         * changes the query result.
         */
        private void preloadPlatformLogo(WeakReference<Context> contextRef, String platform, String logoUrl) {
            if (contextRef != null && contextRef.get() != null) {
                LogUtil.v(SdkConstants.sdkTag, "start preload " + platform + " platform image ..." + logoUrl);
                if (!StringUtil.isEmpty(logoUrl)) {
                    ImageUtils.preloadImage(contextRef.get(), logoUrl, new ImageUtils.ImageLoadCallback() {
                        @Override
                        public void success() {
                            LogUtil.v(SdkConstants.sdkTag, "preload " + platform
                                    + " platform image success:" + logoUrl);
                        }

                        @Override
                        public void fail(Exception e) {
                            LogUtil.v(SdkConstants.sdkTag, "preload " + platform
                                    + " platform image fail url:" + logoUrl);
                        }
                    });
                } else {
                    LogUtil.v(SdkConstants.sdkTag, "preload " + platform
                            + " platform image fail: logoUrl is NULL");
                }
            }
        }

        /**
         * Runs on the main thread, and a cancelled task reports only onCancel. On success the
         * platform count is tracked, the map is replaced and then the caller is told. On failure
         * -1 is tracked instead of a count, and the map keeps its previous entries.
         */
        protected void deliverResult(WASdkLoginTypeResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            // Only code 200 counts as success; for example, body code 200 with three data entries
            // tracks "3" and stores three platforms.
            if (200 == result.getCode()) {
                // success
                if (mContextWeakRef != null) {
                    LoginTrack.getInstance().ghwPostLoginWay(mContextWeakRef.get(), result.getData().size() + "");
                }
                updateLoginTypeData(result.getData());
                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            } else {
                // error called
                if (mContextWeakRef != null) {
                    LoginTrack.getInstance().ghwPostLoginWay(mContextWeakRef.get(), "-1");
                }
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            }
        }

    }

}
