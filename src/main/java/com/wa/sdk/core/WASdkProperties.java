/*
 * Holds the process-wide SDK state in one lazily created singleton: configuration read from
 * manifest meta-data, device and app identifiers, the current user, game and session values, and a
 * registry of components by platform and module parsed from XML files in the assets. initialize
 * must run first; it parses the component files, validates the meta-data and creates the two
 * shared-preference helpers that the patch, SDK-type and tracking accessors read from. setClientId
 * and setLoginFlowType may be called earlier; their values are held in memory and written to
 * preferences when initialize runs. Component lookups fold several platform names into two shared
 * keys before reading the registry. Changes to the user id and game user id are pushed to track
 * and user components through WAComponentFactory.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.user.WAIUser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Final with a private constructor, so getInstance is the only way to obtain the shared instance.
 */
public final class WASdkProperties {

    public static final String SDK_ID = "com.wa.sdk";
    public static final String VALUE_UNKNOWN = "_unknown";
    public static final String VALUE_INVALID = "-1";
    public static final String VALUE_ORGANIC = "_organic";
    public static final String VALUE_OTHERS = "others";
    public static final String DEFAULT_PLATFORM = "android";

    private static final String SDK_CONFIG_FILE = "wa_sdk_config.xml";
    private static final String SDK_CONFIG_FILE_PATH = "wingsdk";
    private static final String SDK_CONFIG_FILE_REGULAR_EXPRESSION = "wa_sdk_impl_config_\\w*.xml";
    private static final String META_KEY_SDK_APP_ID = "com.wa.sdk.APP_ID";
    private static final String META_KEY_SDK_APP_KEY = "com.wa.sdk.APP_KEY";
    private static final String META_KEY_SDK_HTTP_BASE_URL = "com.wa.sdk.HTTP_BASE_URL";
    private static final String META_KEY_SDK_COMP_TYPE = "com.wa.sdk.COM_TYPE";
    private static final String META_KEY_SDK_OFFICIAL_PACKAGE = "com.wa.sdk.OFFICIAL_PACKAGE";
    private static WASdkProperties mInstance = null;
    /**
     * The outer key is a platform name and the inner key a module name. initComponents fills it,
     * and the lookup methods read it under its own lock. putAll replaces a platform's whole inner
     * map when a later file lists the same platform.
     */
    private final SortedMap<String, SortedMap<String, WAComponent>> mSupportedComponents = new TreeMap<>();
    private boolean mDebugMode = false;
    private final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";
    /**
     * Replaced in initComponents, either by the main config's version or by the fixed prefix
     * joined with each implementation file's version.
     */
    private String mSdkFingerId = VALUE_UNKNOWN;
    private String mSdkAppId;
    private String mSdkAppKey;
    private String mSdkBaseUrl;
    private String mOS = DEFAULT_PLATFORM;
    private String mAppPackageName = "";
    private String mAndroidId = VALUE_UNKNOWN;
    private String mClientId = VALUE_UNKNOWN;
    private String mDeviceId = VALUE_UNKNOWN;
    private String mMac = VALUE_UNKNOWN;
    /**
     * VALUE_INVALID marks that no user is signed in; isLogin and setGameUserId compare against it.
     */
    private String mUserId = VALUE_INVALID;
    private String mPlatformUserName = "";
    private String mGameUserId = VALUE_INVALID;
    private String mGameUserNickname = "";
    private String mServerId = VALUE_UNKNOWN;
    private Integer mLevel = 0;
    private String mSessionId = VALUE_UNKNOWN;
    private String mAppSessionId = VALUE_UNKNOWN;
    private int mPublishAppVer;
    private String mChannel = "";
    private WASharedPrefHelper mSdkConfigSPHelper;
    private WASharedPrefHelper mLoginSPHelper;
    /**
     * setLoginFlowType accepts only 1 and 2. At initialize time a value other than 1 is written to
     * preferences; otherwise the stored value is loaded.
     */
    private int mLoginFlowType = 1;
    private boolean mInitialized = false;
    private boolean mInitComponent = false;
    private String mCollectionInfo = "";
    private boolean mIsOfficialPackage;
    /**
     * Set when setClientId runs before initialize has created mSdkConfigSPHelper, so initialize
     * knows to persist mClientId instead of loading it.
     */
    private boolean mClientSetWithUnSave = false;
    private final Bundle mProperties = new Bundle();
    private String userFlag = "";
    private Context mApplicationContext = null;
    private int mComType = 0; // 0-ghg  1-r2
    private boolean mIsRunningOnPlayGamesPC;

    private WASdkProperties() {
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static WASdkProperties getInstance() {
        synchronized (WASdkProperties.class) {
            if (mInstance == null) {
                mInstance = new WASdkProperties();
            }
            return mInstance;
        }
    }

    /**
     * Runs once; later calls return at the first check. Components are parsed before the meta-data
     * is checked, so a missing-key exception still leaves the registry filled and the application
     * context stored. A later retry skips the parse because initComponents keeps its own flag.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            return;
        }
        mApplicationContext = context.getApplicationContext();
        initComponents(context);
        Bundle metaDatas = WAUtil.getMataDatasFromManifest(context);
        if (metaDatas == null || metaDatas.isEmpty()) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error");
        }
        checkMetaData(metaDatas);
        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        // Written on every initialize, so a tracking switch-off from setTrackingEnable lasts only
        // until initialize runs in a new process.
        mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, true);
        // String.valueOf turns non-string meta-data, such as a numeric app id, into text;
        // checkMetaData has already confirmed that the three keys exist.
        mSdkAppId = String.valueOf(metaDatas.get(META_KEY_SDK_APP_ID));
        mSdkAppKey = String.valueOf(metaDatas.get(META_KEY_SDK_APP_KEY));
        mSdkBaseUrl = String.valueOf(metaDatas.get(META_KEY_SDK_HTTP_BASE_URL));
        // These keys are optional: a missing COM_TYPE gives 0 and a missing OFFICIAL_PACKAGE gives
        // false.
        mComType = metaDatas.getInt(META_KEY_SDK_COMP_TYPE, 0);
        mIsOfficialPackage = metaDatas.getBoolean(META_KEY_SDK_OFFICIAL_PACKAGE, false);
        mOS = DEFAULT_PLATFORM;
        mAndroidId = WAUtil.getAndroidId(context);

        // Example: setClientId("abc") before initialize finds no helper, so the flag is set; here
        // "abc" is saved, the flag is cleared and WACoreProxy is not asked.
        if (mClientSetWithUnSave) {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
            mClientSetWithUnSave = false;
        } else {
            mClientId = WACoreProxy.getClientId(context);
        }
        LogUtil.w("WA_INTERFACE_4.6.0", "appId=" + mSdkAppId + ", clientId=" + mClientId + ", app=" + context.getPackageName()
                + ", package=" + (mIsOfficialPackage ? "official" : "google") + ", com=" + (mComType == WAConstants.COM_GHG ? "ghg" : "r2"));

        mDeviceId = WAUtil.getDeviceId(context);
        // Normalises a null or empty id to VALUE_UNKNOWN, so callers see one marker for a missing
        // id.
        if (mDeviceId == null || mDeviceId.length() == 0) {
            mDeviceId = VALUE_UNKNOWN;
        }
        mMac = WAUtil.getMac(context);
        mChannel = WAUtil.getChannelFromMetaInf(context, "WA");
        // Built after mDeviceId is resolved, so the snapshot holds the final id; its level,
        // session id and network are refreshed later by getCollectionInfo.
        mCollectionInfo = createCollectionInfo(context);
        mLoginSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
        // Example: setLoginFlowType(2) before initialize leaves mLoginFlowType at 2 with no
        // helper, so 2 is saved here. With the default 1, the stored value, or 1 if there is none,
        // is loaded instead.
        if (1 == mLoginFlowType) {
            mLoginFlowType = mLoginSPHelper.getInt("wa_sdk_login_flow", 1);
        } else {
            mLoginSPHelper.saveInt("wa_sdk_login_flow", mLoginFlowType);
        }

        mAppPackageName = context.getPackageName();
        try {
            // On NameNotFoundException mPublishAppVer keeps its default of 0.
            mPublishAppVer = context.getPackageManager().getPackageInfo(mAppPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("GhwSdkProperties", "---Error happen when getting the app version code---" + e.getMessage());
        }

        // Reads the HPE_EXPERIENCE system feature flag through PackageManager.
        mIsRunningOnPlayGamesPC = context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        if (mIsRunningOnPlayGamesPC){
            LogUtil.w("WA_INTERFACE_4.6.0", "Detect Running on PC.");
        }
        // Set last, so an exception thrown above leaves the instance uninitialized.
        mInitialized = true;
    }

    /**
     * Scans the wingsdk asset folder in listed order. Each implementation file matching the
     * pattern is parsed, merged into the registry and has its version appended to the fingerprint.
     * The main config file is merged and ends the scan, so files listed after it are never read.
     */
    public void initComponents(Context context) {
        if (mInitComponent) {
            LogUtil.d("WA_INTERFACE_4.6.0", "Components already init & skip");
            return;
        }

        try {
            String[] fileNames = context.getAssets().list(SDK_CONFIG_FILE_PATH);
            WASdkConfig config = null;
            StringBuilder builder = new StringBuilder("4.6.0");
            for (String fileName : fileNames) {
                // The \w* part allows only letters, digits and underscores between the fixed
                // prefix and .xml, for example wa_sdk_impl_config_track.xml.
                if (fileName.matches(SDK_CONFIG_FILE_REGULAR_EXPRESSION)) {
                    WASdkConfig implConfig = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + fileName));
                    if (implConfig != null) {
                        // Example: two implementation files with versions a and b give a
                        // fingerprint of the prefix string followed by _a_b.
                        builder.append("_").append(implConfig.getVersion());
                        mSupportedComponents.putAll(implConfig.getSupportedComponents());
                    }
                } else if (SDK_CONFIG_FILE.equals(fileName)) {
                    config = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + SDK_CONFIG_FILE));
                    mSupportedComponents.putAll(config.getSupportedComponents());
                    break;
                }
            }
            // Whenever the main config file was found, its version is used instead of the built
            // string.
            if (config == null) {
                mSdkFingerId = builder.toString();
            } else {
                mSdkFingerId = config.getVersion();
            }

        } catch (IOException e) {
            // IO and parse failures are only logged. The flag below is still set, so a failed scan
            // is not repeated and the registry keeps whatever was merged before the error.
            LogUtil.e("WA_INTERFACE_4.6.0", "sdk config file not found." + e);
        } catch (XmlPullParserException e) {
            LogUtil.e("WA_INTERFACE_4.6.0", "sdk config file parse error." + e);
        }
        mInitComponent = true;
        LogUtil.d("WA_INTERFACE_4.6.0", "Components init success");
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Replaces any earlier value under the key. The Bundle lives only in memory, and getProperty
     * returns an empty string for an absent key.
     */
    public void addProperty(String key, String value) {
        if (mProperties.containsKey(key)) {
            mProperties.remove(key);
        }
        mProperties.putString(key, value);
    }

    public String getProperty(String key) {
        return mProperties.getString(key, "");
    }

    /**
     * Builds a JSON snapshot of device data once, during initialize. putOpt skips null values, so
     * a null network operator name, for example, leaves out the op key.
     */
    private String createCollectionInfo(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("idfa", "");
            data.putOpt("ipaAmount", 1);
            // Reads back through the singleton, so level and session id here hold whatever was set
            // before initialize.
            data.putOpt("level", getInstance().getLevel());
            data.putOpt("sessionId", getInstance().getSessionId());
            data.putOpt("deviceId", getInstance().getDeviceId());
            data.putOpt("device", Build.DEVICE);
            data.putOpt("tz", WAUtil.getTimeZone());
            data.putOpt("deviceType", WAUtil.getDeviceType());
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            data.putOpt("op", (telephonyManager == null) ? VALUE_UNKNOWN : telephonyManager.getNetworkOperatorName());
            NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
            data.putOpt("network", (networkInfo == null) ? VALUE_UNKNOWN : ((networkInfo.getTypeName())));
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Example: a 1080 by 2340 display yields 1080*2340.
            data.putOpt("resolution", "" + displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
            data.putOpt("model", Build.MODEL);
            data.putOpt("product", Build.PRODUCT);
            data.putOpt("deviceBrand", Build.BRAND);
        } catch (JSONException e) {
            LogUtil.e("WASdkProperties", LogUtil.getStackTrace(e));
        }
        return data.toString();
    }

    @SuppressWarnings("unused")
    public void setSDKType(int type) {
        // Writes through mSdkConfigSPHelper, which exists only after initialize; the same holds
        // for getSDKType and the patch accessors.
        mSdkConfigSPHelper.saveInt("wa_sdk_type", type);
    }

    public int getSDKType() {
        return mSdkConfigSPHelper.getInt("wa_sdk_type", 0);
    }

    /**
     * Ignored before initialize, because no preferences helper exists yet.
     */
    public void setTrackingEnable(boolean enable) {
        if (mInitialized) {
            mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enable);
        }
    }

    public boolean isTrackingEnabled() {
        // Reports enabled before initialize; afterwards it returns the stored flag, which defaults
        // to true.
        return !mInitialized || mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
    }

    /**
     * Also passes the id to each registered track component through setUserIdForTrackModule.
     */
    public synchronized void setUserId(String userId) {
        mUserId = userId;
        setUserIdForTrackModule(userId);
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized void setPlatformUserName(String userName) {
        mPlatformUserName = userName;
    }

    public synchronized String getPlatformUserName() {
        return mPlatformUserName;
    }

    public synchronized void setGameUserId(String gameUserId) {
        boolean isFirstEnterGame = false;
        // A game user counts as entering for the first time only when the stored id is still
        // VALUE_INVALID and the new one is non-empty. logout resets the id to VALUE_INVALID, so
        // the next non-empty id after a logout fires the notice again.
        if (VALUE_INVALID.equals(mGameUserId) && !TextUtils.isEmpty(gameUserId)) {
            isFirstEnterGame = true;
        }

        this.mGameUserId = gameUserId;
        LogUtil.i("WA_INTERFACE_4.6.0", "setGameUserId:" + gameUserId
                + " , isFirstEnterGame:" + isFirstEnterGame);

        // The notices go to the user component of the WINGA platform. If the factory returns null,
        // nothing is notified, but the id is still stored.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user != null) {
            if (isFirstEnterGame){
                user.getUserObserver().notifyFirstEnterGame();
            }
            // Sent on every call, even when the new id is empty. When both notices apply, it comes
            // after the first-entry notice.
            user.getUserObserver().notifyUpdateGameUserId(mGameUserId);
        }
    }

    public synchronized String getGameUserId() {
        return mGameUserId;
    }

    public synchronized void setGameUserNickname(String userNickname) {
        this.mGameUserNickname = userNickname;
        LogUtil.i("WA_INTERFACE_4.6.0", "SetNickName:" + userNickname);
    }

    public synchronized String getGameUserNickname() {
        return mGameUserNickname;
    }

    public synchronized void setServerId(String serverId) {
        mServerId = serverId;
        LogUtil.i("WA_INTERFACE_4.6.0", "setServerId:" + serverId);
    }

    public synchronized String getServerId() {
        return mServerId;
    }

    public synchronized void setLevel(int level) {
        mLevel = level;
        LogUtil.i("WA_INTERFACE_4.6.0", "setLevel:" + level);
    }

    /**
     * The id is the MD5 hex of the current milliseconds, app id and device id joined as text; for
     * example, 1000, A and D give the hash of 1000AD. If MD5 is unavailable, the previous id
     * stays.
     */
    public synchronized void updateSessionId() {
        try {
            mSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    /**
     * Uses the same derivation as updateSessionId but keeps the result in a separate field, so
     * renewing one leaves the other unchanged.
     */
    public synchronized void updateAppSessionId() {
        try {
            mAppSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getAppSessionId() {
        return mAppSessionId;
    }

    public synchronized int getLevel() {
        return mLevel;
    }

    public synchronized String getSdkAppId() {
        return mSdkAppId;
    }

    public synchronized String getSdkAppKey() {
        return mSdkAppKey;
    }

    public synchronized String getSdkId() {
        return SDK_ID;
    }

    public synchronized int getPatchId() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
    }

    public synchronized int getPatchVersion() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
    }

    public synchronized String getAppPackageName() {
        return mAppPackageName;
    }

    public synchronized int getPublishAppVer() {
        return mPublishAppVer;
    }

    public synchronized void setPatchVersion(int patchVersion) {
        mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", patchVersion);
    }

    public synchronized String getSdkFingerId() {
        return mSdkFingerId;
    }

    public synchronized String getOS() {
        return mOS;
    }

    public synchronized String getSdkRequestBaseUrl() {
        return mSdkBaseUrl;
    }

    public synchronized String getAndroidId() {
        return mAndroidId;
    }

    /**
     * Persists at once when preferences exist; otherwise the save waits for initialize through
     * mClientSetWithUnSave.
     */
    public synchronized void setClientId(String clientId) {
        mClientId = clientId;
        if (mSdkConfigSPHelper == null) {
            mClientSetWithUnSave = true;
        } else {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
        }
    }

    public synchronized String getClientId() {
        // While the id is still the VALUE_UNKNOWN marker, for example after clearClientId reset
        // it, it is resolved lazily through WACoreProxy using the stored application context.
        if (mClientId == WASdkProperties.VALUE_UNKNOWN) {
            mClientId = WACoreProxy.getClientId(getApplicationContext());
        }
        return mClientId;
    }

    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    public synchronized String getMac() {
        return mMac;
    }

    public synchronized String getChannel() {
        return mChannel;
    }

    /**
     * Re-parses the stored snapshot, replaces sessionId, level and network with current values and
     * stores the result back. On a JSON error the previous string is returned unchanged.
     */
    public synchronized String getCollectionInfo() {
        try {
            JSONObject jsonObject = new JSONObject(mCollectionInfo);
            if (jsonObject.has("sessionId")) {
                jsonObject.remove("sessionId");
            }
            jsonObject.putOpt("sessionId", getInstance().getSessionId());

            if (jsonObject.has("level")) {
                jsonObject.remove("level");
            }
            jsonObject.putOpt("level", getInstance().getLevel());

            if (jsonObject.has("network")) {
                jsonObject.remove("network");
            }

            NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
            jsonObject.putOpt("network", (networkInfo == null) ? VALUE_UNKNOWN : networkInfo.getTypeName());
            mCollectionInfo = jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_4.6.0", LogUtil.getStackTrace(e));
        }
        return mCollectionInfo;
    }

    public synchronized boolean isLogin() {
        // Before initialize there is no login helper, so the token is null. An empty or
        // VALUE_INVALID user id, or an empty stored token, makes this return false.
        String wingToken = (mLoginSPHelper == null) ? null : mLoginSPHelper.getString("wa_sdk_login_wa_token", "");
        return !(StringUtil.isEmpty(mUserId) || VALUE_INVALID.equals(mUserId) || StringUtil.isEmpty(wingToken));
    }

    public synchronized boolean isOnServer() {
        // True only when the server id is set and is not the VALUE_UNKNOWN marker.
        return !StringUtil.isEmpty(mServerId) && !VALUE_UNKNOWN.equals(mServerId);
    }

    /**
     * Resets the user, game, server, level and name fields to their starting values. Client id,
     * session ids and the stored login token are left as they are.
     */
    public synchronized void logout() {
        mUserId = VALUE_INVALID;
        mGameUserId = VALUE_INVALID;
        mServerId = VALUE_UNKNOWN;
        mLevel = 0;
        mPlatformUserName = "";
        mGameUserNickname = "";
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        LogUtil.setDebugMode(mDebugMode);
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * The two defaults differ before initialize: extension is reported enabled and hot patching
     * disabled. After initialize both read stored flags that default to true.
     */
    public boolean isExtendEnabled() {
        if (!mInitialized) {
            return true;
        }
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true);
    }

    public boolean isHotPatchEnabled() {
        if (!mInitialized) {
            return false;
        }
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true);
    }

    /**
     * Platform names are folded before lookup: R2_INTEGRATION and GHG_INTEGRATION map to GHGL, and
     * GUEST, WINGA and APPSELF map to WINGA. For example, (GUEST, USR) checks for USR in the WINGA
     * map. Empty arguments give false.
     */
    public synchronized boolean isComponentSupported(String plaf, String module) {
        if (StringUtil.isEmpty(plaf) || StringUtil.isEmpty(module)) {
            return false;
        }
        if (isGhglPlatform(plaf)) {
            plaf = "GHGL";
        } else if (isWaLoginPlatform(plaf)) {
            plaf = "WINGA";
        }
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(plaf)) {
                return mSupportedComponents.get(plaf).containsKey(module);
            }
            return false;
        }
    }

    /**
     * Uses the same platform folding as isComponentSupported. Returns null for empty arguments, an
     * unknown platform or an unregistered module.
     */
    public synchronized WAComponent getComponent(String plaf, String module) {
        if (StringUtil.isEmpty(plaf) || StringUtil.isEmpty(module)) {
            return null;
        }
        if (isGhglPlatform(plaf)) {
            plaf = "GHGL";
        } else if (isWaLoginPlatform(plaf)) {
            plaf = "WINGA";
        }
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(plaf)) {
                return mSupportedComponents.get(plaf).get(module);
            }
            return null;
        }
    }

    /**
     * Returns the registry's own inner map rather than a copy, so changes to it alter the
     * registry. An unregistered platform gives null, while an empty name gives a new empty map.
     */
    public synchronized SortedMap<String, WAComponent> getCompoentsByPlatform(String plaf) {
        if (StringUtil.isEmpty(plaf)) {
            return new TreeMap<>();
        }
        if (isGhglPlatform(plaf)) {
            plaf = "GHGL";
        } else if (isWaLoginPlatform(plaf)) {
            plaf = "WINGA";
        }
        synchronized (mSupportedComponents) {
            return mSupportedComponents.get(plaf);
        }
    }

    /**
     * Collects one component from each platform that has the module, keyed by platform; for
     * example, TRA registered under A and B gives entries for A and B. No platform folding is
     * applied here.
     */
    public synchronized SortedMap<String, WAComponent> getComponentsByModule(String moduleName) {
        if (StringUtil.isEmpty(moduleName)) {
            return new TreeMap<>();
        }

        synchronized (mSupportedComponents) {
            SortedMap<String, WAComponent> components = new TreeMap<>();
            for (String plaf : mSupportedComponents.keySet()) {
                SortedMap<String, WAComponent> cs = mSupportedComponents.get(plaf);
                if (cs.containsKey(moduleName)) {
                    components.put(plaf, cs.get(moduleName));
                }
            }
            return components;
        }
    }

    /**
     * True for any name that the lookup methods fold into GHGL or WINGA.
     */
    public boolean isMultiPlatformModule(String plaf) {
        return isGhglPlatform(plaf) || isWaLoginPlatform(plaf);
    }

    public boolean isWaLoginPlatform(String plaf) {
        return "GUEST".equals(plaf)
                || "WINGA".equals(plaf)
                || "APPSELF".equals(plaf);
    }

    public boolean isGhglPlatform(String plaf) {
        return "R2_INTEGRATION".equals(plaf)
                || "GHG_INTEGRATION".equals(plaf);
    }

    /**
     * Maps three platform ids to user-facing labels and returns any other id unchanged; null or
     * empty gives an empty string.
     */
    public String getChannelDisplayName(String plaf) {
        if (TextUtils.isEmpty(plaf)) {
            return "";
        }
        switch (plaf) {
            case "WINGA":
                return "Mobile/Email";
            case "GHG_INTEGRATION":
                return "Game Hollywood Games";
            case "R2_INTEGRATION":
                return "R2Games";
            default:
                return plaf;
        }
    }

    /**
     * Values other than 1 and 2 are ignored. Before initialize only the field changes, and
     * initialize then saves it if it is 2.
     */
    public void setLoginFlowType(int loginFlowType) {
        if (1 == loginFlowType || 2 == loginFlowType) {
            mLoginFlowType = loginFlowType;
            if (mLoginSPHelper != null) {
                mLoginSPHelper.saveInt("wa_sdk_login_flow", loginFlowType);
            }
        }
    }

    public int getLoginFlowType() {
        return mLoginFlowType;
    }

    /**
     * Throws on the first missing required key and names it in the message; the later keys are
     * checked only once the earlier ones are present.
     */
    private void checkMetaData(Bundle meta) {
        if (!meta.containsKey(META_KEY_SDK_APP_ID)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_ID + "\"");
        }
        if (!meta.containsKey(META_KEY_SDK_APP_KEY)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_KEY + "\"");
        }
        if (!meta.containsKey(META_KEY_SDK_HTTP_BASE_URL)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_HTTP_BASE_URL + "\"");
        }
    }

    /**
     * Finds every component registered under module TRA on any platform and hands each one the
     * user id; this runs under the lock already held by setUserId.
     */
    private void setUserIdForTrackModule(String userId) {
        for (WAComponent waComponent : getComponentsByModule("TRA").values()) {
            WAITrack waiTrack = ((WAITrack) WAComponentFactory.createComponent(waComponent.getPlaf(), waComponent.getModule()));
            if (waiTrack != null) {
                waiTrack.setUserId(userId);
            }
        }
    }

    @SuppressWarnings("unused")
    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public String getUserFlag() {
        return userFlag;
    }

    /**
     * One-time reset guarded by a marker key in the same preferences file. The first call clears
     * the stored client id, resets mClientId so getClientId resolves it again, and writes the
     * marker; later calls find the marker and do nothing.
     */
    public void clearClientId(Context context) {
        // Builds its own helper from the passed context, so it does not depend on initialize
        // having run.
        WASharedPrefHelper configPrefs = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String DDTS_MARWEE_CLIENTID = "wa_sdk_ddts_marwee_clientId";
        String FLAG = "1";
        if (configPrefs.getString(DDTS_MARWEE_CLIENTID, null) == null) {
            configPrefs.saveString("wa_sdk_client_id", "");
            mClientId = VALUE_UNKNOWN;
            configPrefs.saveString(DDTS_MARWEE_CLIENTID, FLAG);
        }
    }

    public Context getApplicationContext(){
        return mApplicationContext;
    }

    public boolean isRunningOnPlayGamesPC() {
        return mIsRunningOnPlayGamesPC;
    }

    public int getComType(){
        return mComType;
    }

    public boolean isOfficialPackage() {
        return mIsOfficialPackage;
    }
}
