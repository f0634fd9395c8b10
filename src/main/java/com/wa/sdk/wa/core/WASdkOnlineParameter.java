/*
 * Fetches the SDK's remote client configuration over HTTP, keeps it in memory and in a
 * shared-preferences store named wa_sdk_config, and serves it back from that store later.
 * fetchConfig signs the app, client, OS, version and channel values with an MD5 hash, posts them,
 * and parses the JSON reply into a WAParameterResult. Only when the body's code is 200 does it
 * hand that result to saveConfig, which sets the in-memory cache and persists each field.
 * getClientParameter returns the in-memory result, rebuilding it lazily from preferences through
 * loadCachedConfig. requestConfig runs the fetch on an AsyncTask and reports to a WACallback;
 * initialize must run before the preference-backed paths do useful work.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.PurchaseLogger;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import static com.wa.sdk.wa.SdkConstants.sdkTag;

/**
 * wasdk sdk在线配置，单例
 */
public class WASdkOnlineParameter {
    /**
     * The single shared instance, created lazily by getInstance while it holds the class lock.
     */
    private static WASdkOnlineParameter instance;
    /**
     * Backing store for every persisted config value. It is null until initialize runs, and
     * saveConfig writes through it with no check, so a fetch that succeeds needs initialize to
     * have run first.
     */
    private WASharedPrefHelper prefHelper;

    /**
     * In-memory copy shared by the fetch and read paths. saveConfig replaces it after each
     * successful fetch, and getClientParameter fills it lazily from preferences; it stays null
     * while uninitialized.
     */
    private WAParameterResult cachedResult = null;
    /**
     * Makes initialize create the preference helper once; later calls, even with another Context,
     * change nothing.
     */
    private boolean initialized = false;

    /**
     * Private, so instances come only from getInstance.
     */
    private WASdkOnlineParameter() {
    }

    public static WASdkOnlineParameter getInstance() {
        // Locking on the class object makes the null check and the creation one atomic step, so
        // concurrent first callers get the same instance.
        synchronized (WASdkOnlineParameter.class) {
            if (instance == null) {
                instance = new WASdkOnlineParameter();
            }
            return instance;
        }
    }

    public void initialize(Context context) {
        if (!initialized) {
            // Takes the application context rather than the given one, so a short-lived Context
            // such as an Activity is not held by the singleton.
            prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
            initialized = true;
        }
    }

    public String getUserAgreementUrl() {
        // Reads straight from preferences rather than cachedResult, so it shows the last value
        // saveConfig stored; before initialize it returns an empty string.
        if (prefHelper == null) return "";
        return prefHelper.getString("wa_sdk_user_agreement_url", "");
    }

    /**
     * Waits for the HTTP response, so it belongs off the main thread, as in requestConfig. It
     * returns a result in every case: code 200 with parsed fields on success, the server's code
     * and message when HTTP succeeds but the body code differs, or 400 with a message on HTTP or
     * parse failure.
     */
    public WAParameterResult fetchConfig() {
        WAParameterResult result = new WAParameterResult();

        StringBuilder sign = new StringBuilder();
        // The signature input joins, with no separators, the app id, app key, client id, OS, SDK
        // version, the literal androidandroid (the sdkType and runPlatform values back to back)
        // and the channel. The app key goes only into the hash; it is not one of the posted
        // fields.
        sign.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkProperties.getInstance().getOS())
                .append(WASdkVersion.SDK_VER)
                .append("androidandroid")
                .append(WASdkProperties.getInstance().getChannel());

        // Stays null if MD5 is unavailable; the request still goes out, with null put into the map
        // as osign.
        String signMd5 = null;
        try {
            signMd5 = WAUtil.getMD5Hex(sign.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        LogUtil.v(sdkTag, "WASdkOnlineParameter--sign:" + signMd5);

        // A TreeMap orders the parameters by key, so iteration runs appId, clientId, cpsChannel,
        // os, osign, runPlatform, sdkType, sdkVer.
        Map<String, String> dataMap = new TreeMap<>();
        dataMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
        dataMap.put("clientId", WASdkProperties.getInstance().getClientId());
        dataMap.put("os", WASdkProperties.getInstance().getOS());
        dataMap.put("sdkVer", WASdkVersion.SDK_VER);
        dataMap.put("cpsChannel", WASdkProperties.getInstance().getChannel());
        dataMap.put("sdkType", "android");
        dataMap.put("runPlatform", "android");
        dataMap.put("osign", signMd5);

        HttpResult<String> response = null;
        try {
            // The endpoint is the configured base URL plus /v4/config/client.do; an IOException
            // thrown here lands in the catch below as code 400.
            response = HttpRequest.httpPostRequest(sdkTag, WASdkProperties.getInstance().getSdkRequestBaseUrl()
                    + "/v4/config/client.do", dataMap);

            String resData = response.getResponseData();

            // The HTTP status and the body code are checked separately. A 200 status with a
            // non-200 body code keeps the server's code and message and skips both parsing and
            // saving.
            if (HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(resData);
                int errcode = jsonObject.optInt("code");
                result.setCode(errcode);
                result.setMessage(jsonObject.optString("msg"));

                // Only a body code of 200 fills the config fields and persists them. Any other
                // code returns just the code and message, with every other field left at the
                // result object's own values.
                if (200 == errcode) {
                    /**
                     * 解析config数据
                     */
                    //fbsdk
                    result.setFbSecretKey(jsonObject.optString("fbSecretKey"));

                    //AppsFlyer
                    result.setAfadAppKey(jsonObject.optString("afadAppKey"));
                    result.setAfadChannelId(jsonObject.optString("afadChannelId"));

                    //Rycad
                    result.setRycadChannelId(jsonObject.optString("rycadChannelId"));

                    //hot patch switch
                    result.setEnableExtend(jsonObject.optBoolean("enableExtend"));
                    // The server sends an int flag; only exactly 1 turns hot patching on, and a
                    // missing key counts as 0.
                    result.setEnableHotPatch(1 == jsonObject.optInt("enableHotPatch", 0));

                    //order reissue time limit
                    result.setReorderLimitTime(jsonObject.optInt("reorderLimitTime", 3));

                    //payment report time
                    result.setPaymentReportTime(jsonObject.optInt("paymentReportTime", 15));

                    //上报心跳间隔（毫秒）
                    result.setHeartBeatTime(jsonObject.optInt("heartbeatIntervalTime", 90) * 1000);

                    //cps download package url
                    result.setCpsDownloadUrl(jsonObject.optString("cpsDownloadUrl"));

                    //账号管理-创建新账号开关
                    result.setEnableNewAccount(jsonObject.optInt("enableNewAccount", 1));

                    //账号管理-切换账号开关
                    result.setEnableChangeAccount(jsonObject.optInt("enableChangeAccount", 1));

                    //测试设备
                    result.setIsTestDevice(jsonObject.optInt("isTestDevice", 0));
                    //是否上传日志
                    result.setUploadPurchaseLog(jsonObject.optInt("uploadPurchaseLog", 0));
                    //用户协议URL
                    result.setUserAgreementUrl(jsonObject.optString("userAgreementUrl", ""));
                    //广告视频缓存过期时间,默认 24
                    result.setAdVideoCacheExpiredTime(jsonObject.optInt("adVideoCacheExpiredTime", 24));
                    //广告视频缓存数量,默认 3 个
                    int adVideoCacheCount = jsonObject.optInt("adVideoCacheCount", 3);
                    // Clamps the count to at least 3: a reply of 1 becomes 3, 5 stays 5, and a
                    // missing key gives 3.
                    result.setAdVideoCacheCount(adVideoCacheCount >= 3 ? adVideoCacheCount : 3);

                    //华为自有渠道包：游戏公钥
                    result.setHwGamePublicKey(jsonObject.optString("hwGamePublicKey", ""));
                    //华为自有渠道包：支付公钥
                    result.setHwPayRsaPublic(jsonObject.optString("hwPayRsaPublic", ""));

                    //账号管理-绑定账号开关 {wa_sdk_enable_bind_account}
                    result.setEnableBindAccount(jsonObject.optInt("enableBindAccount", 1));
                    //账号管理-解绑账号开关 {wa_sdk_enable_unbind_account}
                    result.setEnableUnbindAccount(jsonObject.optInt("enableUnbindAccount", 1));

                    //隐私与cookie政策更新时间
                    result.setPrivacyUpdateTime(jsonObject.optString("privacyUpdateTime"));
                    //隐私与cookie政策链接
                    result.setPrivacyUrl(jsonObject.optString("privacyUrl"));
                    //儿童隐私政策
                    result.setChildPrivacyUrl(jsonObject.optString("childPrivacyUrl"));
                    result.setUserPolicyUrl(jsonObject.optString("userPolicyUrl"));

                    //玩家中心开关
                    result.setUserCenterStatusV2(jsonObject.optInt("userCenterStatusV2"));

                    //客服开关
                    if (jsonObject.has("isOpenKefu"))
                        result.setIsOpenKefu(jsonObject.optInt("isOpenKefu"));

                    // The has checks leave the result's own values in place when the key is
                    // absent, and each entrance id is read only together with its switch.
                    if (jsonObject.has("isOpenKefuV2")){
                        result.setIsOpenKefuV2(jsonObject.optInt("isOpenKefuV2"));
                        result.setKefuEntranceId(jsonObject.optString("kefuEntranceId"));
                    }

                    if (jsonObject.has("isOpenGameReview")){
                        result.setIsOpenGameReview(jsonObject.optInt("isOpenGameReview"));
                        result.setKefuGameReviewEntranceId(jsonObject.optString("kefuGameReviewEntranceId"));
                    }

                    result.setMobileCountry(jsonObject.optString("mobile_country", ""));

                    // optInt with no default yields 0 for a missing key, whereas autoGuestLogin
                    // just below falls back to 1.
                    result.setLoginRna(jsonObject.optInt("loginRna"));
                    result.setPaymentRna(jsonObject.optInt("paymentRna"));
                    result.setAutoGuestLogin(jsonObject.optInt("autoGuestLogin", 1));
                    result.setGuestLoginBindAlert(jsonObject.optInt("guestLoginBindAlert", 0));
                    result.setIsRechargeCenterPay(jsonObject.optInt("isRechargeCenterPay", 0));
                    result.setRechargeCenterIcon(jsonObject.optString("rechargeCenterIcon", ""));

                    result.setIsOpenAccountDelete(jsonObject.optInt("isOpenAccountDelete", 0));
                    result.setAccountDeleteBufferDays(jsonObject.optInt("accountDeleteBufferDays", 15));
                    result.setDeletingAccountRemind(jsonObject.optInt("deletingAccountRemind", 0));
                    // The server value wins; the fixed URL is used only when the key is absent,
                    // and loadCachedConfig falls back to the same one.
                    result.setDeleteAccountProtocolURL(jsonObject.optString("deleteAccountProtocolURL", "https://cdn.sdk.example/privacy/cancellation_agreement_zh.html"));

                    result.setOpenUrl(jsonObject.optString("openUrl", ""));
                    result.setPlatformGameId(jsonObject.optString("platformGameId", ""));

                    result.setFloatingPageUrl(jsonObject.optString("floatingPageUrl", ""));
                    result.setFloatingPageSwitch(jsonObject.optInt("floatingPageSwitch", 0));
                    result.setFloatingPageControl(jsonObject.optInt("floatingPageControl", 0));
                    result.setFloatingPageAutoOpen(jsonObject.optInt("floatingPageAutoOpen", 0));
                    result.setFloatingPageRefreshAutoOpen(jsonObject.optString("floatingPageRefreshAutoOpen", ""));

                    result.setPlatformPackageType(jsonObject.optInt("platformPackageType", 0));
                    result.setPlatformClientKey(jsonObject.optString("platformClientKey", ""));
                    result.setPlatformLoginUrl(jsonObject.optString("platformLoginUrl", ""));

                    result.setIsOpenEventSend(jsonObject.optInt("isOpenEventSend", 0));

                    // Persisting happens only on this path, so a failed fetch leaves cachedResult
                    // and the preferences holding the last good config.
                    saveConfig(result);
                }
            } else {
                // A non-200 HTTP status still parses the body as JSON; a body that is not JSON
                // throws JSONException, which ends in the catch with the exception text as the
                // message.
                JSONObject jsonObject = new JSONObject(resData);
                int errcode = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");

                // The code is set to 400 whatever the HTTP status was, and the body's code and msg
                // go into the message text; a body code 500 with msg busy gives Http request
                // error: 500--busy.
                result.setCode(400);
                result.setMessage("Http request error: " + errcode + "--" + msg);
            }
        } catch (IOException | JSONException e) {
            // Network and parse failures share code 400 with the non-200 HTTP branch, so callers
            // cannot tell them apart by code alone.
            result.setCode(400);
            result.setMessage(e.toString());

            e.printStackTrace();
        }
        return result;
    }

    /**
     * The first call with cachedResult unset loads it from preferences, and later calls return
     * that same object until saveConfig replaces it. Before initialize, loadCachedConfig returns
     * null, so this returns null and tries again on the next call.
     */
    public WAParameterResult getClientParameter() {
        if (cachedResult == null) {
            cachedResult = loadCachedConfig();
        }
        return cachedResult;
    }

    /**
     * Writes each field under a preference key that loadCachedConfig reads back with the same key,
     * so a new field needs entries in fetchConfig, here and there. afadAppKey, afadChannelId and
     * rycadChannelId exist only in the returned and in-memory result and are not written here. The
     * four privacy and policy strings go under online_* keys that loadCachedConfig does not read
     * back.
     */
    private void saveConfig(WAParameterResult result) {
        // Set before the preference writes so getClientParameter returns this fresh result at
        // once.
        cachedResult = result;
        prefHelper.saveString("wa_sdk_fb_secret_key", result.getFbSecretKey());
        prefHelper.saveBoolean("wa_sdk_enable_extend", result.isEnableExtend());
        prefHelper.saveBoolean("wa_sdk_enable_patch", result.isEnableHotPatch());
        prefHelper.saveInt("wa_sdk_pay_order_delay", result.getReorderLimitTime());
        prefHelper.saveInt("wa_sdk_payment_report_time", result.getPaymentReportTime());
        // Stored already in milliseconds, since fetchConfig multiplied the seconds value by 1000;
        // the default of 90 seconds becomes 90000, matching the load default.
        prefHelper.saveInt("wa_sdk_track_heartbeat_time", result.getHeartBeatTime());
        // The key ends with the current channel, so a change of channel reads a different slot;
        // loadCachedConfig builds the same suffixed key.
        prefHelper.saveString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel()
                , result.getCpsDownloadUrl());
        prefHelper.saveInt("wa_sdk_am_new_account_switch", result.getEnableNewAccount());
        prefHelper.saveInt("wa_sdk_am_change_account_switch", result.getEnableChangeAccount());
        prefHelper.saveInt("wa_sdk_is_test_device", result.getIsTestDevice());
        prefHelper.saveInt("wa_sdk_upload_purchase_log", result.getUploadPurchaseLog());
        // Writes an empty string in place of any value that StringUtil.isEmpty rejects.
        prefHelper.saveString("wa_sdk_user_agreement_url", StringUtil.isEmpty(result.getUserAgreementUrl())
                ? "" : result.getUserAgreementUrl());
        prefHelper.saveInt("wa_sdk_ad_video_cache_expired_time", result.getAdVideoCacheExpiredTime());
        prefHelper.saveInt("wa_sdk_ad_video_cache_count", result.getAdVideoCacheCount());

        //绑定账号开关
        prefHelper.saveInt("wa_sdk_enable_bind_account", result.getEnableBindAccount());
        //解绑账号开关
        prefHelper.saveInt("wa_sdk_enable_unbind_account", result.getEnableUnbindAccount());

        //隐私与cookie政策链接
        prefHelper.saveString("online_privacy_and_cookie_policy",
                StringUtil.isEmpty(result.getPrivacyUrl()) ? "" : result.getPrivacyUrl());
        //用户协议
        prefHelper.saveString("online_user_policy_url",
                StringUtil.isEmpty(result.getUserPolicyUrl()) ? "" : result.getUserPolicyUrl());
        //儿童隐私政策
        prefHelper.saveString("online_child_policy_url",
                StringUtil.isEmpty(result.getChildPrivacyUrl()) ? "" : result.getChildPrivacyUrl());
        //隐私与cookie政策更新时间
        prefHelper.saveString("online_privacy_and_cookie_policy_time",
                StringUtil.isEmpty(result.getPrivacyUpdateTime()) ? "" : result.getPrivacyUpdateTime());

        //玩家中心开关
        prefHelper.saveInt("wa_sdk_user_center_status", result.getUserCenterStatusV2());
        //客服开关
        prefHelper.saveInt("wa_sdk_customer_service_switch", result.getIsOpenKefu());
        //客服开关 v2
        prefHelper.saveInt("wa_sdk_customer_service_switch_v2", result.getIsOpenKefuV2());
        // Written on every save, unlike the parse, which sets it only when isOpenKefuV2 is present
        // in the reply.
        prefHelper.saveString("wa_sdk_customer_service_entrance_id", result.getKefuEntranceId());
        prefHelper.saveInt("wa_sdk_game_review_switch", result.getIsOpenGameReview());
        prefHelper.saveString("wa_sdk_game_review_kefu_entrance_id", result.getKefuGameReviewEntranceId());
        prefHelper.saveString("wa_sdk_mobile_country", result.getMobileCountry());

        prefHelper.saveInt("sp_key_login_real_name_auth_switch", result.getLoginRna());
        prefHelper.saveInt("sp_key_payment_real_name_auth_switch", result.getPaymentRna());
        prefHelper.saveInt("sp_key_anonymous_auto_login_switch", result.getAutoGuestLogin());
        prefHelper.saveInt("sp_key_anonymous_login_bind_alert_switch", result.getGuestLoginBindAlert());
        prefHelper.saveInt("sp_key_is_recharge_center_pay", result.getIsRechargeCenterPay());
        prefHelper.saveString("sp_key_recharge_center_icon", result.getRechargeCenterIcon());

        prefHelper.saveInt("sp_key_is_open_account_delete", result.getIsOpenAccountDelete());
        prefHelper.saveInt("sp_key_account_delete_buffer_days", result.getAccountDeleteBufferDays());
        prefHelper.saveInt("sp_key_deleting_account_remind", result.getDeletingAccountRemind());
        prefHelper.saveString("sp_key_delete_account_protocol_url", result.getDeleteAccountProtocolURL());
        prefHelper.saveString("sp_key_open_url", result.getOpenUrl());
        prefHelper.saveString("sp_key_platform_game_id", result.getPlatformGameId());

        prefHelper.saveString("sp_key_floating_page_url", result.getFloatingPageUrl());
        prefHelper.saveInt("sp_key_floating_page_switch", result.getFloatingPageSwitch());
        prefHelper.saveInt("sp_key_floating_page_control", result.getFloatingPageControl());
        prefHelper.saveInt("sp_key_floating_page_auto_open", result.getFloatingPageAutoOpen());
        prefHelper.saveString("sp_key_floating_page_refresh_auto_open", result.getFloatingPageRefreshAutoOpen());

        prefHelper.saveInt("sp_key_platform_package_type", result.getPlatformPackageType());
        prefHelper.saveString("sp_key_platform_client_key", result.getPlatformClientKey());
        prefHelper.saveString("sp_key_platform_login_url", result.getPlatformLoginUrl());

        prefHelper.saveInt("sp_key_is_open_event_send", result.getIsOpenEventSend());

        // The two public keys go to WASdkProperties, not to preferences, and only when non-empty,
        // so an empty reply value leaves any earlier property in place; loadCachedConfig reads
        // them back from there.
        if (!StringUtil.isEmpty(result.getHwGamePublicKey())) {
            WASdkProperties.getInstance().addProperty("hwGamePublicKey", result.getHwGamePublicKey());
        }
        if (!StringUtil.isEmpty(result.getHwPayRsaPublic())) {
            WASdkProperties.getInstance().addProperty("hwPayRsaPublic", result.getHwPayRsaPublic());
        }

        // Posted to the main looper, since this method is reached from doInBackground on a worker
        // thread when requestConfig starts the fetch. If the build's debug mode is already on, the
        // test-device flag is ignored; otherwise isTestDevice equal to 1 turns SDK debug mode on
        // and any other value turns it off.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!WASdkProperties.getInstance().isDebugMode()) {
                //非debug包才根据测试设备开关调整sdk的debug开关
                WACoreProxy.setDebugMode(1 == result.getIsTestDevice());
            }
        });
    }

    /**
     * Each call creates and starts a new task, so overlapping calls fetch on their own and the
     * last one to reach saveConfig sets the cache.
     */
    public void requestConfig(WACallback callback) {
        new ConfigFetchTask(callback).execute();
    }

    /**
     * Builds a result only from preferences and WASdkProperties, and returns null before
     * initialize. Defaults for keys never saved differ from fetchConfig's in places: reorder limit
     * and payment report time fall back to 0 here against 3 and 15 there, and enableExtend and
     * enableHotPatch default to true here.
     */
    private WAParameterResult loadCachedConfig() {
        if (!initialized) return null;
        WAParameterResult result = new WAParameterResult();

        result.setFbSecretKey(prefHelper.getString("wa_sdk_fb_secret_key", ""));
        result.setEnableExtend(prefHelper.getBoolean("wa_sdk_enable_extend", true));
        result.setEnableHotPatch(prefHelper.getBoolean("wa_sdk_enable_patch", true));
        result.setReorderLimitTime(prefHelper.getInt("wa_sdk_pay_order_delay", 0));
        result.setPaymentReportTime(prefHelper.getInt("wa_sdk_payment_report_time", 0));
        // The stored heartbeat is already in milliseconds; 90000 is the 90-second default.
        result.setHeartBeatTime(prefHelper.getInt("wa_sdk_track_heartbeat_time", 90000));
        result.setCpsDownloadUrl(prefHelper.getString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel()
                , ""));

        result.setEnableNewAccount(prefHelper.getInt("wa_sdk_am_new_account_switch", 1));
        result.setEnableChangeAccount(prefHelper.getInt("wa_sdk_am_change_account_switch", 1));
        result.setIsTestDevice(prefHelper.getInt("wa_sdk_is_test_device", 0));
        result.setUploadPurchaseLog(prefHelper.getInt("wa_sdk_upload_purchase_log", 0));
        result.setUserAgreementUrl(prefHelper.getString("wa_sdk_user_agreement_url", ""));
        result.setAdVideoCacheExpiredTime(prefHelper.getInt("wa_sdk_ad_video_cache_expired_time", 24));
        result.setAdVideoCacheCount(prefHelper.getInt("wa_sdk_ad_video_cache_count", 3));
        // Taken from WASdkProperties, where saveConfig puts the public keys, rather than from
        // preferences.
        result.setHwGamePublicKey(WASdkProperties.getInstance().getProperty("hwGamePublicKey"));
        result.setHwPayRsaPublic(WASdkProperties.getInstance().getProperty("hwPayRsaPublic"));
        //绑定账号开关
        result.setEnableBindAccount(prefHelper.getInt("wa_sdk_enable_bind_account", 1));
        //解绑账号开关
        result.setEnableUnbindAccount(prefHelper.getInt("wa_sdk_enable_unbind_account", 1));
        //玩家中心开关
        result.setUserCenterStatusV2(prefHelper.getInt("wa_sdk_user_center_status", 0));
        //客服开关
        result.setIsOpenKefu(prefHelper.getInt("wa_sdk_customer_service_switch", 0));
        //客服开关 v2
        result.setIsOpenKefuV2(prefHelper.getInt("wa_sdk_customer_service_switch_v2", 0));
        result.setKefuEntranceId(prefHelper.getString("wa_sdk_customer_service_entrance_id", ""));
        result.setIsOpenGameReview(prefHelper.getInt("wa_sdk_game_review_switch", 0));
        result.setKefuGameReviewEntranceId(prefHelper.getString("wa_sdk_game_review_kefu_entrance_id", ""));

        result.setMobileCountry(prefHelper.getString("wa_sdk_mobile_country", ""));

        result.setLoginRna(prefHelper.getInt("sp_key_login_real_name_auth_switch", 0));
        result.setPaymentRna(prefHelper.getInt("sp_key_payment_real_name_auth_switch", 0));
        result.setAutoGuestLogin(prefHelper.getInt("sp_key_anonymous_auto_login_switch", 1));
        result.setGuestLoginBindAlert(prefHelper.getInt("sp_key_anonymous_login_bind_alert_switch", 0));
        result.setIsRechargeCenterPay(prefHelper.getInt("sp_key_is_recharge_center_pay", 0));
        result.setRechargeCenterIcon(prefHelper.getString("sp_key_recharge_center_icon", ""));

        result.setIsOpenAccountDelete(prefHelper.getInt("sp_key_is_open_account_delete", 0));
        result.setAccountDeleteBufferDays(prefHelper.getInt("sp_key_account_delete_buffer_days", 15));
        result.setDeletingAccountRemind(prefHelper.getInt("sp_key_deleting_account_remind", 0));
        // Uses the same fallback URL as fetchConfig when nothing has been saved.
        result.setDeleteAccountProtocolURL(prefHelper.getString("sp_key_delete_account_protocol_url", "https://cdn.sdk.example/privacy/cancellation_agreement_zh.html"));
        result.setOpenUrl(prefHelper.getString("sp_key_open_url", ""));
        result.setPlatformGameId(prefHelper.getString("sp_key_platform_game_id", ""));

        result.setFloatingPageUrl(prefHelper.getString("sp_key_floating_page_url", ""));
        result.setFloatingPageSwitch(prefHelper.getInt("sp_key_floating_page_switch", 0));
        result.setFloatingPageControl(prefHelper.getInt("sp_key_floating_page_control", 0));
        result.setFloatingPageAutoOpen(prefHelper.getInt("sp_key_floating_page_auto_open", 0));
        result.setFloatingPageRefreshAutoOpen(prefHelper.getString("sp_key_floating_page_refresh_auto_open", ""));

        result.setPlatformPackageType(prefHelper.getInt("sp_key_platform_package_type", 0));
        result.setPlatformClientKey(prefHelper.getString("sp_key_platform_client_key", ""));
        result.setPlatformLoginUrl(prefHelper.getString("sp_key_platform_login_url", ""));

        result.setIsOpenEventSend(prefHelper.getInt("sp_key_is_open_event_send", 0));

        return result;
    }

    /**
     * As an inner class it calls the outer singleton's fetchConfig directly. The String and Object
     * type slots carry nothing, because execute is called with no arguments and no progress is
     * published.
     */
    private class ConfigFetchTask extends AsyncTask<String, Object, WAParameterResult> {
        /**
         * May be null; each use below is null-checked.
         */
        private WACallback callback;

        public ConfigFetchTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected WAParameterResult doInBackground(String... strings) {
            // Runs on the worker thread. fetchConfig's catch turns IO and JSON failures into a
            // result with code 400, so those do not surface here as exceptions.
            return fetchConfig();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(WAParameterResult result) {
            // Runs on the main thread after doInBackground; AsyncTask calls onCancelled instead of
            // this method if the task was cancelled.
            deliverResult(result);
        }

        @Override
        protected void onCancelled() {
            // Only the no-argument onCancelled is overridden; AsyncTask's default
            // onCancelled(result) delegates to it, so cancellation reaches callback.onCancel.
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        /**
         * Splits on the result's code: 200 calls onSuccess and then asks PurchaseLogger to upload
         * if enabled. Any other code, including the 400 built for failures, calls onError with the
         * result attached and null as the last argument.
         */
        protected void deliverResult(WAParameterResult result) {
            super.onPostExecute(result);
            // Checks cancellation again so that a task cancelled after doInBackground finished
            // reports nothing here.
            if (isCancelled()) return;

            if (200 != result.getCode()) {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
                // Reached only after a success, when saveConfig has just refreshed the
                // uploadPurchaseLog value; it runs even when callback is null.
                PurchaseLogger.getInstance().uploadIfEnabled();
            }
        }
    }

}
