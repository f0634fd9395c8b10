/*
 * Reports an app install to the SDK server for three sources: an organic first launch, a stored
 * Google referrer string, and a Facebook deferred app link. checkCampaigns drives it. It first
 * loads parameter maps that earlier failed sends left in the "sp_campaign_cache" preferences, then
 * tries each source in turn. Each try sets an in-memory pending flag, checks the persisted sent
 * flag and any queued retry, and then either resends cached params or builds fresh ones.
 * reportCampaign signs and posts the params on WAExecutor. Success stores the sent flag and drops
 * the cache; failure retries at once, then caches the params and resends through the Handler ten
 * minutes later.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道接入.
 * 
 * @Description: 处理推广信息
 */
public class CampaignHelper implements Handler.Callback {

    /**
     * The int type goes into the deeplinkType parameter and into the preference keys
     * "send_flag_<type>" and "deeplink_type_<type>". Renumbering a constant would therefore orphan
     * values already stored on devices, for example "deeplink_type_1" for FACEBOOK.
     */
    enum CampaignSource {
        ORGANIC(0),      // 自然量(激活)
        /** Facebook放量 */
        FACEBOOK(1),
        /** Google放量 */
        GOOGLE(2);

        private int type;

        CampaignSource(int t) {
            type = t;
        }
    }

    // Singleton
    private static CampaignHelper instance = null;

    /**
     * Application context used by handleMessage, which gets none from the message. It is set by
     * checkCampaigns or setGoogleReference, and replaced only once the old referent has been
     * collected.
     */
    private WeakReference contextRef;

    // Delayed re-report of failed campaigns
    private final Handler handler = new Handler(this);
    // Cached campaign report params, keyed by deeplink type
    private final Map deeplinkCache = new HashMap<>();

    /**
     * Each flag is true while its source is being checked, fetched or sent, so overlapping
     * checkCampaigns calls skip that source. Every path that ends an attempt (success, giving up
     * and scheduling, nothing to send) clears it; a path that did not would block that source for
     * the rest of the process.
     */
    private boolean organicPending = false;
    private boolean googlePending = false;
    private boolean facebookPending = false;

    /**
     * Makes a nested call to setGoogleReference return early while an earlier call is still inside
     * the method.
     */
    private boolean referenceUpdating = false;

    /**
     * SharedPreference Keys.
     */
    private static final String organicSentFlagKey = "send_flag_" + CampaignSource.ORGANIC.type;
    /**
     * Resolves to "send_flag_1"; the GOOGLE key below resolves to "send_flag_2" and is public, so
     * code outside this class can read it.
     */
    private static final String facebookSentFlagKey = "send_flag_" + CampaignSource.FACEBOOK.type;
    public static final String googleSentFlagKey = "send_flag_" + CampaignSource.GOOGLE.type;

    private CampaignHelper() {
    }

    /**
     * Lazy singleton created under the class lock. The Handler field is built with no explicit
     * Looper, so the first call must come from a thread that has a Looper; delayed resends then
     * run on that thread.
     */
    public static CampaignHelper getInstance() {
        synchronized(CampaignHelper.class) {
            if (null == instance) {
                instance = new CampaignHelper();
            }
        }
        return instance;
    }

    /**
     * Runs only while the memory cache is empty, so once anything is cached the preferences are
     * not read again. Each stored "deeplink_type_" JSON string becomes a key/value map, and an
     * entry that fails to parse is skipped.
     */
    private void loadDeeplinkCache(Context context) {
        if (deeplinkCache.isEmpty()) {
            Map all = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache").getAll();
            if (all != null && !all.isEmpty()) {
                Iterator iterator = all.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    // The same preferences file also holds send flags, "is_first_launch",
                    // "send_seq" and "google_campaign_reference". None of those keys has this
                    // prefix, so only cached report params are loaded.
                    if (((String)entry.getKey()).startsWith("deeplink_type_") && entry.getValue() instanceof String) {
                        try {
                            JSONObject jsonObject = new JSONObject((String)entry.getValue());
                            Iterator<String> keys = jsonObject.keys();
                            HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = jsonObject.opt(key);
                                hashMap.put(key, value);
                            }
                            deeplinkCache.put(entry.getKey(), hashMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否发过Facebook广告
     */
    private void tryFacebookCampaign(Context context) {
        // Steps in order: pending check, mark pending, persisted sent flag, queued resend, cached
        // params, and finally a fresh deep-link fetch. Every early exit clears the pending flag
        // again.
        if (isPending(CampaignSource.FACEBOOK)) {
            return;
        }
        markPending(CampaignSource.FACEBOOK);
        if (WASharedPrefHelper.newInstance(context, "sp_campaign_cache").getBoolean(facebookSentFlagKey, false)) {
            clearPending(CampaignSource.FACEBOOK);
            return;
        }
        // A delayed retry for FACEBOOK is already queued; it will resend the cached params, so a
        // second send is not started now.
        if (handler.hasMessages(0, CampaignSource.FACEBOOK)) {
            clearPending(CampaignSource.FACEBOOK);
            return;
        }
        String deeplinkCacheKey = "deeplink_type_" + CampaignSource.FACEBOOK.type;
        // Cached params come from a send that already used up its retries. Passing retryCount -1
        // allows a single attempt, because reportCampaign treats a negative count as exhausted and
        // caches and reschedules on failure.
        if (deeplinkCache.containsKey(deeplinkCacheKey)) {
            reportCampaign(context, CampaignSource.FACEBOOK, -1, (Map)deeplinkCache.get(deeplinkCacheKey));
        } else {
            // Without cached params, the Facebook core component fetches the link on the executor.
            // The pending flag stays set until FacebookLinkCallback, which holds a
            // DeeplinkFetchTask, clears it or the report finishes.
            if (WASdkProperties.getInstance().isComponentSupported("FACEBOOK", "CORE")) {
                WAICore iCore = (WAICore) WAComponentFactory.createComponent("FACEBOOK", "CORE");
                if (null == iCore) {
                    clearPending(CampaignSource.FACEBOOK);
                } else {
                    WAExecutor.getInstance().addExecTask(new DeeplinkFetchTask(this, iCore, context));
                }
            } else {
                clearPending(CampaignSource.FACEBOOK);
            }
        }
    }

    /**
     * 是否Google发过广告
     */
    private void tryGoogleCampaign(Context context) {
        // Same order of checks as the Facebook path. The deep link here is the referrer string
        // saved by setGoogleReference. If none is stored, pending is cleared and nothing is sent,
        // so a later setGoogleReference or checkCampaigns can start it.
        if (isPending(CampaignSource.GOOGLE)) {
            return;
        }
        markPending(CampaignSource.GOOGLE);
        WASharedPrefHelper helper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        if (helper.getBoolean(googleSentFlagKey, false)) {
            clearPending(CampaignSource.GOOGLE);
            return;
        }
        if (handler.hasMessages(0, CampaignSource.GOOGLE)) {
            clearPending(CampaignSource.GOOGLE);
            return;
        }
        String deeplinkCacheKey = "deeplink_type_" + CampaignSource.GOOGLE.type;
        if (deeplinkCache.containsKey(deeplinkCacheKey)) {
            reportCampaign(context, CampaignSource.GOOGLE, -1, (Map)deeplinkCache.get(deeplinkCacheKey));
        } else {
            String googleCampaignReference = helper.getString("google_campaign_reference", "");
            if (StringUtil.isEmpty(googleCampaignReference)) {
                clearPending(CampaignSource.GOOGLE);
            } else {
                // Fresh params start at retryCount 0. Failures then resend with counts 1, 2 and 3;
                // a failure at 3 caches and schedules, so there are four immediate attempts in
                // all.
                reportCampaign(context, CampaignSource.GOOGLE, 0, buildReportParams(context, CampaignSource.GOOGLE, googleCampaignReference));
            }
        }
    }

    /**
     * 是否是初次激活
     */
    private void tryOrganicCampaign(Context context) {
        // First launch is detected by "is_first_launch", which defaults to true. It is cleared
        // before the send, so a failed first report is not rebuilt on the next launch; it survives
        // only as cached params and the delayed resend.
        if (isPending(CampaignSource.ORGANIC)) {
            return;
        }
        markPending(CampaignSource.ORGANIC);
        WASharedPrefHelper helper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        if (helper.getBoolean("is_first_launch", true)) {
            helper.saveBoolean("is_first_launch", false);
            reportCampaign(context, CampaignSource.ORGANIC, 0, buildReportParams(context, CampaignSource.ORGANIC, (String)null));
        } else {
            // On later launches only organic params cached by a failed send are resent; otherwise
            // there is nothing to do.
            if (handler.hasMessages(0, CampaignSource.ORGANIC)) {
                clearPending(CampaignSource.ORGANIC);
                return;
            }
            String deeplinkCacheKey = "deeplink_type_" + CampaignSource.ORGANIC.type;
            if (deeplinkCache.containsKey(deeplinkCacheKey)) {
                reportCampaign(context, CampaignSource.ORGANIC, -1, (Map)deeplinkCache.get(deeplinkCacheKey));
            } else {
                clearPending(CampaignSource.ORGANIC);
            }
        }
    }

    /**
     * Keeps the application context for delayed resends and loads cached params before the three
     * tries, so each try can find its own cache entry. Each try only queues its own work and does
     * not wait for the others.
     */
    void checkCampaigns(Context context) {
        if (null == contextRef || null == contextRef.get()) {
            contextRef = new WeakReference(context.getApplicationContext());
        }
        loadDeeplinkCache(context);
        tryOrganicCampaign(context);
        tryGoogleCampaign(context);
        tryFacebookCampaign(context);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 0) {
            return false;
        } else {
            Context ctx = (Context) contextRef.get();
            if (null != ctx && null != msg.obj && msg.obj instanceof CampaignSource) {
                CampaignSource source = (CampaignSource)msg.obj;
                String deeplinkCacheKey = "deeplink_type_" + source.type;
                reportCampaign(ctx, source, -1, (Map)deeplinkCache.get(deeplinkCacheKey));
            }
            return true;
        }
    }

    /**
     * 获取发送序列号
     * @return seq
     */
    private synchronized int nextSendSeq(Context context) {
        WASharedPrefHelper helper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        int seq = helper.getInt("send_seq", 1);
        helper.saveInt("send_seq", seq + 1);
        return seq;
    }

    /**
     * Each constant has its own boolean flag; isPending and clearPending use the same mapping.
     */
    private void markPending(CampaignSource src) {
        switch(src) {
            case ORGANIC:
                organicPending = true;
                break;
            case GOOGLE:
                googlePending = true;
                break;
            case FACEBOOK:
                facebookPending = true;
                break;
        }
    }

    /**
     * Package-visible so FacebookLinkCallback can end a Facebook attempt that found no link.
     */
    void clearPending(CampaignSource src) {
        switch(src) {
            case ORGANIC:
                organicPending = false;
                break;
            case GOOGLE:
                googlePending = false;
                break;
            case FACEBOOK:
                facebookPending = false;
                break;
        }
    }

    /**
     * Saves the referrer so tryGoogleCampaign can use it as the deep link; a later call overwrites
     * an earlier string. It tries to send only when the SDK is initialized and no Google attempt
     * is running. Otherwise the string waits for the next checkCampaigns.
     */
    public void setGoogleReference(Context ctx, String reference) {
        if (StringUtil.isEmpty(reference)) {
            // 清空数据没有意义
            return;
        }
        if (null == contextRef || null == contextRef.get()) {
            contextRef = new WeakReference(ctx.getApplicationContext());
        }
        if (referenceUpdating) {
            // Concurrent call ignored
            return;
        }
        referenceUpdating = true;
        WASharedPrefHelper.newInstance(ctx, "sp_campaign_cache").saveString("google_campaign_reference", reference);
        if( WASdkProperties.getInstance().isInitialized() && null != ctx ) {
            // 尝试触发广告
            if (!isPending(CampaignSource.GOOGLE)) {
                tryGoogleCampaign(ctx);
            }
        }
        referenceUpdating = false;
    }

    /**
     * ext information
     * @return json string
     */
    private String buildExtInfo(Context context) {
        // Device details serialized as a JSON string for the extInfo parameter. org.json putOpt
        // skips null values. Any exception stops filling at that key, and the fields collected so
        // far are still returned.
        JSONObject data = new JSONObject();
        try {
            data.putOpt("osVersion", WAUtil.getClientOsVersion());          // 操作系统版本
            data.putOpt("osVersionName", WAUtil.getClientOsVersionName());
            data.putOpt("board", WAUtil.getClientBoard());                  // 设硬件制造商(主板)
            data.putOpt("device", WAUtil.getClientDevice());
            data.putOpt("buildId", WAUtil.getClientBuildId());              // 设备版本Id
            data.putOpt("brand", WAUtil.getClientBrand());                  // 品牌名称
            data.putOpt("model", WAUtil.getClientModel());
            data.putOpt("storageSize", WAUtil.getStorageSize(context));
            data.putOpt("sysBootTime", WAUtil.getClientBuildTime());
            data.putOpt("countryCode", WAUtil.getCurrentCountryCode());     // 国家
            data.putOpt("language", WAUtil.getCurrentLanguage(context));
            data.putOpt("deviceName", WAUtil.getDeviceName());
            data.putOpt("simOperator", WAUtil.getSimOperator(context));
            data.putOpt("sdkAdId", WASdkAdIdHelper.readOtherApp(context));
        } catch (Exception e) {
            LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
        }
        return data.toString();
    }

    /**
     * 保存广告.
     */
    private void saveDeeplink(Context context, CampaignSource src, Map report) {
        // Writes the params to both the memory cache and the preferences, so the delayed resend
        // survives a restart through loadDeeplinkCache. Entries that JSON cannot hold are skipped
        // one by one.
        if (null != report && null != src) {
            String deeplinkCacheKey = "deeplink_type_" + src.type;
            deeplinkCache.put(deeplinkCacheKey, report);
            JSONObject jsonObject = new JSONObject();
            Iterator iterator = report.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();

                try {
                    jsonObject.putOpt((String)entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache").saveString(deeplinkCacheKey, jsonObject.toString());
        }

    }

    /**
     * Called after a successful report so that neither the memory cache nor the preferences keep
     * params to resend.
     */
    private void removeDeeplink(Context context, CampaignSource src) {
        String deeplinkCacheKey = "deeplink_type_" + src.type;
        deeplinkCache.remove(deeplinkCacheKey);
        WASharedPrefHelper helper = WASharedPrefHelper.newInstance(context, "sp_campaign_cache");
        if (helper.contains(deeplinkCacheKey)) {
            helper.remove(deeplinkCacheKey);
        }
    }

    /**
     * Runs on WAExecutor and changes params in place; the same map is reused on every retry and is
     * what saveDeeplink caches. adsId is fetched only when absent, so cached params keep theirs.
     * The SDK identity fields are rewritten on each attempt.
     */
    final void reportCampaign(final Context context, final CampaignSource src, final int retryCount, final Map params) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                if (!params.containsKey("adsId")) {
                    params.put("adsId", fetchGoogleAdId(context));
                }
                // sdkId
                params.put("sdkId", WASdkProperties.getInstance().getSdkId());
                // sdkVer
                params.put("sdkVer", WASdkVersion.SDK_VER);
                // os
                params.put("os", WASdkProperties.getInstance().getOS());
                // clientId
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                // appId
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                // appKey
                params.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
                // sdkType
                params.put("sdkType", "android");
                // runPlatform
                params.put("runPlatform", "android");
                // sign
                StringBuilder origin = new StringBuilder();
                // The signature input is these values joined in a fixed order. A missing key
                // appends "null" through StringBuilder.append(Object). cpsChannel is added only
                // when present, and extInfo becomes an empty string when absent. deviceBrand and
                // sendSeq are sent but not signed. Changing the order or the set of fields changes
                // osign.
                origin.append(params.get("sdkId"));
                origin.append(params.get("sdkVer"));
                origin.append(params.get("sdkType"));
                origin.append(params.get("os"));
                origin.append(params.get("osVersion"));
                origin.append(params.get("runPlatform"));
                origin.append(params.get("systemVersion"));
                origin.append(params.get("clientId"));
                origin.append(params.get("appId"));
                origin.append(params.get("appKey"));
                origin.append(params.get("appVersion"));
                origin.append(params.get("deeplinkType"));
                origin.append(params.get("deeplink"));
                origin.append(params.get("language"));
                origin.append(params.get("carrier"));
                origin.append(params.get("wifi"));
                origin.append(params.get("imei"));
                origin.append(params.get("mac"));
                origin.append(params.get("idfa"));
                origin.append(params.get("idfv"));
                origin.append(params.get("adsId"));
                origin.append(params.get("androidId"));
                origin.append(params.get("deviceName"));
                origin.append(params.get("deviceType"));
                origin.append(params.get("model"));
                if (params.containsKey("cpsChannel")) {
                    origin.append(params.get("cpsChannel"));
                }
                Object extInfo = params.get("extInfo");
                origin.append(null == extInfo ? "" : extInfo);
                String sign = null;
                try {
                    // If MD5 is unavailable, sign stays null and the request still goes out with a
                    // null osign.
                    sign = WAUtil.getMD5Hex(origin.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(SdkConstants.sdkTag, "WACampaignHelper--Campaign report/Get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(SdkConstants.sdkTag, "WACampaignHelper--Campaign report/sign:" + sign);
                // filter
                Map finalParams = new TreeMap<>();
                finalParams.putAll(params);
                finalParams.remove("appKey");
                finalParams.put("osign", sign);
                // report
                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/event/install/first_launch.do", finalParams);
                    String response = httpResult.getResponseData();
                    LogUtil.d(SdkConstants.sdkTag, "WACampaignHelper--Campaign report/response data:" + response);
                    // Success requires both HTTP 200 and a body whose "code" is 200. A missing
                    // code reads as 0 through optInt and counts as failure.
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jObj = new JSONObject(response);
                        int code = jObj.optInt("code");
                        String message = jObj.optString("msg");
                        if (200 == code) {
                            LogUtil.i(SdkConstants.sdkTag, "WACampaignHelper--Campaign report/success: " + message);
                            WASharedPrefHelper helper = WASharedPrefHelper.newInstance(context, "sp_campaign_cache");
                            // Google success also deletes the stored referrer, so it is not
                            // rebuilt into a new report.
                            switch(src) {
                                case ORGANIC:
                                    helper.saveBoolean(CampaignHelper.organicSentFlagKey, true);
                                    break;
                                case GOOGLE:
                                    helper.saveBoolean(CampaignHelper.googleSentFlagKey, true);
                                    helper.remove("google_campaign_reference");
                                    break;
                                case FACEBOOK:
                                    helper.saveBoolean(CampaignHelper.facebookSentFlagKey, true);
                                    break;
                            }
                            // Clears the cached params before the pending flag, so a check running
                            // right after sees neither a pending attempt nor stale params.
                            CampaignHelper.this.removeDeeplink(context, src);
                            CampaignHelper.this.clearPending(src);
                        } else {
                            // Counts 0, 1 and 2 resend with the count plus one. A count of 3, or
                            // the -1 used for cached params, gives up.
                            if (retryCount >= 0 && retryCount <= 2) {
                                CampaignHelper.this.reportCampaign(context, src, retryCount + 1, params);
                            } else {
                                CampaignHelper.this.saveDeeplink(context, src, params);
                                // Gives up by caching the params, scheduling what 0 with the
                                // source after 600000 ms (10 minutes), and clearing pending. The
                                // queued message makes the try methods skip this source until it
                                // fires.
                                CampaignHelper.this.handler.sendMessageDelayed(CampaignHelper.this.handler.obtainMessage(0, src), 600000L);
                                CampaignHelper.this.clearPending(src);
                            }
                        }
                    } else {
                        // A non-200 HTTP body is parsed as JSON only for logging. A body that is
                        // not JSON throws and lands in the catch below, which applies the same
                        // retry rule.
                        JSONObject err = new JSONObject(response);
                        int errCode = err.optInt("code");
                        String errMessage = err.optString("msg");
                        LogUtil.e(SdkConstants.sdkTag, "WACampaignHelper--Campaign report/error code: " + errCode + " message:" + errMessage);
                        // Same rule as the branch above, written the other way round: -1 or any
                        // count above 2 caches and schedules, while 0 to 2 resends.
                        if (retryCount < 0 || 2 < retryCount) {
                            CampaignHelper.this.saveDeeplink(context, src, params);
                            CampaignHelper.this.handler.sendMessageDelayed(CampaignHelper.this.handler.obtainMessage(0, src), 600000L);
                            CampaignHelper.this.clearPending(src);
                        } else {
                            CampaignHelper.this.reportCampaign(context, src, retryCount + 1, params);
                        }
                    }
                } catch (IOException | JSONException err) {
                    // Network failures and unparseable bodies follow the same retry ladder as a
                    // rejected response.
                    LogUtil.e(SdkConstants.sdkTag, "WACampaignHelper--Campaign report/nexception: " + LogUtil.getStackTrace(err));
                    if (retryCount < 0 || 2 < retryCount) {
                        CampaignHelper.this.saveDeeplink(context, src, params);
                        CampaignHelper.this.handler.sendMessageDelayed(CampaignHelper.this.handler.obtainMessage(0, src), 600000L);
                        CampaignHelper.this.clearPending(src);
                    } else {
                        CampaignHelper.this.reportCampaign(context, src, retryCount + 1, params);
                    }
                }
            }
        });
    }

    private boolean isPending(CampaignSource src) {
        switch(src) {
            case ORGANIC:
                return organicPending;
            case GOOGLE:
                return googlePending;
            case FACEBOOK:
                return facebookPending;
            default:
                return false;
        }
    }

    /**
     * Builds fresh params for one report, and each call uses up one sendSeq. appVersion falls back
     * to "" if the package lookup fails. cpsChannel is added only when non-empty, which matches
     * the containsKey check in the signature.
     */
    Map buildReportParams(Context context, CampaignSource src, String deeplink) {
        String clientId = WACoreProxy.getClientId(context);
        PackageManager pm = context.getPackageManager();
        String appVersion;
        try {
            appVersion = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
            e.printStackTrace();
        }
        // Carrier
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Name of the current network operator, taken from TelephonyManager.
        String carrier = tm.getNetworkOperatorName();
        // wifi
        int wifi = 1;
        // wifi code: 0 when there is no current network, 1 on Wi-Fi, 2 on any other network type.
        NetworkInfo info = WANetworkManager.getInstance().getCurrentNetwork();
        if (null == info) {
            wifi = 0;
        } else if (ConnectivityManager.TYPE_WIFI != info.getType()) {
            wifi = 2;
        }
        // cpsChannel
        String cpsChannel = WASdkProperties.getInstance().getChannel();
        Map params = new HashMap<>();
        // sdkId
        params.put("sdkId", WASdkProperties.getInstance().getSdkId());
        // sdkVer
        params.put("sdkVer", WASdkVersion.SDK_VER);
        // sdkType
        params.put("sdkType", "android");
        // 操作系统
        params.put("os", WASdkProperties.getInstance().getOS());
        // osVersion
        params.put("osVersion", WAUtil.getClientOsVersion());
        // runPlatform
        params.put("runPlatform", "android");
        // systemVersion
        params.put("systemVersion", WAUtil.getClientOsVersionName());
        // clientId
        params.put("clientId", clientId);
        // appId
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        // appKey
        params.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        // appVersion
        params.put("appVersion", appVersion);
        // deeplinkType
        params.put("deeplinkType", src.type);
        // 广告渠道的deeplink链接
        params.put("deeplink", null == deeplink ? "" : deeplink);
        // language
        params.put("language", WAUtil.getCurrentLanguage(context));
        // carrier
        params.put("carrier", carrier);
        // wifi
        params.put("wifi", wifi);
        // imei
        params.put("imei", WAUtil.getDeviceId(context));
        // mac
        params.put("mac", WAUtil.getMac(context));
        // idfa
        params.put("idfa", "");
        // idfv
        params.put("idfv", "");
        // androidId
        params.put("androidId", WAUtil.getAndroidId(context));
        // deviceName
        params.put("deviceName", WAUtil.getDeviceName());
        // deviceType
        params.put("deviceType", WAUtil.getDeviceType());
        // deviceBrand
        params.put("deviceBrand", WAUtil.getClientBrand());
        // model
        params.put("model", WAUtil.getClientModel());

        // cpsChannel
        if (!StringUtil.isEmpty(cpsChannel)) {
            params.put("cpsChannel", cpsChannel);
        }

        // extInfo
        params.put("extInfo", buildExtInfo(context));

        // Message sequence
        params.put("sendSeq", nextSendSeq(context));

        return params;
    }

    /**
     * Returns "" when the Google core component is unsupported or cannot be created. Otherwise it
     * returns whatever that component gives, which reportCampaign stores as adsId.
     */
    private String fetchGoogleAdId(Context context) {
        if( WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE") ) {
            WAICore iCore = (WAICore)WAComponentFactory.createComponent("GOOGLE", "CORE");
            if( iCore != null ) {
                return iCore.getGGAdvertisingId(context);
            }
        }
        return "";
    }
}
