/*
 * Collects fixed values for the WA SDK interface: SDK type codes, a log tag, module and channel
 * identifiers, gender, real-name, ad-closing, pay-method and channel-status codes, request types,
 * permission names, currency codes and several com.wa.sdk-prefixed key strings. The constructor is
 * private and every field is static final, so the class is only read through its fields.
 */
package com.wa.sdk;

public class WAConstants {
    /**
     * The tag embeds 4.6.0, the same value as WASdkInterfaceVersion.BUILD, so changing one without
     * the other makes them disagree.
     */
    public static final String TAG = "WA_INTERFACE_4.6.0";
    public static final String SP_KEY_WA_SDK_TYPE = "wa_sdk_type";
    /**
     * The two SDK type codes are 0 and 1 and must stay distinct.
     */
    public static final int WA_SDK_TYPE_FR = 0;
    public static final int WA_SDK_TYPE_CN = 1;
    /**
     * Private, so no instance is ever created and access is only through the static fields.
     */
    private WAConstants() {
    }
    /**
     * Notification opened.
     */
    public static final String ACTION_NOTIFICATION_OPENED = "com.wa.sdk.push.intent.NOTIFICATION_OPENED";

    /**
     * Module.
     */
    public static final String MODULE_AD = "AD";
    /**
     * MODULE_AD has the same value AD as CHANNEL_AD, and MODULE_CSC the same CSC as CHANNEL_CSC,
     * so a bare string cannot tell a module from a channel.
     */
    public static final String MODULE_APP_WALL = "APW";
    public static final String MODULE_CORE = "CORE";
    public static final String MODULE_USER = "USR";
    public static final String MODULE_SOCIAL = "SOC";
    public static final String MODULE_HUP = "HUP";
    public static final String MODULE_PAY = "PAY";
    public static final String MODULE_PUSH = "PUSH";
    public static final String MODULE_TRACK = "TRA";
    public static final String MODULE_COMMON = "CMN";
    public static final String MODULE_CSC = "CSC";
    public static final String MODULE_LOGIN_TRACK = "LOGINCSC";
    public static final String MODULE_CMP = "CMP";
    public static final String MODULE_CMP_VENDOR = "CMP_VENDOR";

    /**
     * Gender.
     */
    public static final int GENDER_MALE = 1;
    /**
     * Gender codes are not in name order: male 1, female 0, unknown 2, so 0 cannot be read as
     * unset.
     */
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_UNKNOWN = 2;

    /**
     * Game open the permission to block minors
     */
    public static final int GAME_ADDICTION_UNKNOWN = -1;
    /**
     * Only two states are named, -1 unknown and 1 open; no constant is defined for 0.
     */
    public static final int GAME_ADDICTION_OPEN = 1;

    /**
     * The login interface matches the real-name authentication mode
     */
    public static final int LOGIN_REAL_NAME_AUTH_OFF = 0;
    /**
     * Login modes: 0 off, 1 forced, 2 tip only.
     */
    public static final int LOGIN_REAL_NAME_AUTH_ON_FORCE = 1;
    public static final int LOGIN_REAL_NAME_AUTH_ON_TIP = 2;

    /**
     * Pay real-name authentication mode
     */
    public static final int PAYMENT_REAL_NAME_AUTH_OFF = 0;
    /**
     * Payment mode is on or off only: 1 on, 0 off.
     */
    public static final int PAYMENT_REAL_NAME_AUTH_ON = 1;
    /**
     * Age of Real-Name Authentication
     */
    public static final int REAL_NAME_AGE_UNKNOWN = -1;
    /**
     * The adult threshold is 18 and -1 marks an unknown age, so a comparison against 18 must rule
     * out -1 first.
     */
    public static final int REAL_NAME_AGE_ADULT = 18;
    public static final int REAL_NAME_STATUS_UNKNOWN = -1;
    /**
     * Status codes do not follow meaning: 0 yes, 1 no, 3 yes while identifying, the deprecated 2
     * sits between them, and -1 is unknown.
     */
    public static final int REAL_NAME_STATUS_YES = 0;
    public static final int REAL_NAME_STATUS_YES_IDENTIFYING = 3;
    public static final int REAL_NAME_STATUS_NO = 1;
    /**
     * @deprecated key words:半认证;防沉迷
     */
    @Deprecated
    public static final int REAL_NAME_STATUS_YES_MINOR = 2;
    /**
     * Real-name authentication type
     */
    public static final int REAL_NAME_TYPE_NONE = 0;

    /**
     * When the ad is closed relative to video playback.
     */
    public static final int CLOSE_AD_BEFORE_PLAY_VIDEO = 0;
    /**
     * Close timing relative to video playback: 0 before, 1 during, 2 after.
     */
    public static final int CLOSE_AD_IN_PLAYING_VIDEO = 1;
    public static final int CLOSE_AD_AFTER_PLAY_VIDEO = 2;

    /**
     * The type of com
     */
    public static final int COM_GHG = 0;
    public static final int COM_R2 = 1;


    /**
     * The value for requestType.
     */
    public static final String REQUEST_REQUEST = "REQUEST";
    public static final String REQUEST_INVITE = "INVITE";
    public static final String REQUEST_GIFT_SEND = "GIFT_SEND";
    public static final String REQUEST_GIFT_ASK = "GIFT_ASK";

    /**
     * Pay Method
     */
    public static final int PAY_METHOD_NATIVE = 1;
    /**
     * Pay methods are 1, 2 and 3; the sandbox code is 99, outside that sequence.
     */
    public static final int PAY_METHOD_GHGP = 2;
    public static final int PAY_METHOD_WS_PAYMENT_CENTER = 3;
    public static final int PAY_METHOD_SANDBOX = 99;


    /**
     * PayChannel status.
     */
    public static final int PAY_CHANNEL_STATUS_OPEN = 1;
    /**
     * Closed is -1 rather than 0; no status is named for 0.
     */
    public static final int PAY_CHANNEL_STATUS_CLOSED = -1;

    /**
     * Facebook permission.
     */
    public static final String FB_PERMISSION_PUBLIC_PROFILE = "public_profile";
    public static final String FB_PERMISSION_USER_FRIENDS = "user_friends";
    public static final String FB_PERMISSION_PUBLISH_ACTIONS = "publish_actions";

    /**
     * Channel name.
     */
    public static final String CHANNEL_FACEBOOK = "FACEBOOK";
    /**
     * Several channel values differ from their constant names: CHANNEL_APW is WAAPW, CHANNEL_HUP
     * is WAHUP, CHANNEL_GHG is GHG_INTEGRATION and CHANNEL_R2 is R2_INTEGRATION, so compare
     * against the constant, not a string built from its name.
     */
    public static final String CHANNEL_INSTAGRAM = "INSTAGRAM";
    public static final String CHANNEL_TWITTER = "TWITTER";
    public static final String CHANNEL_FIREBASE = "FIREBASE";
    public static final String CHANNEL_APW = "WAAPW";
    public static final String CHANNEL_APPSELF = "APPSELF";
    public static final String CHANNEL_HUP = "WAHUP";
    public static final String CHANNEL_CHARTBOOST = "CHARTBOOST";
    public static final String CHANNEL_GOOGLE = "GOOGLE";
    public static final String CHANNEL_APPLE = "APPLE";
    public static final String CHANNEL_GUEST = "GUEST";
    public static final String CHANNEL_WECHAT = "WECHAT";
    public static final String CHANNEL_YSDK = "YSDK";
    public static final String CHANNEL_YSDK_WX = "YSDK_WX";
    public static final String CHANNEL_YSDK_QQ = "YSDK_QQ";
    public static final String CHANNEL_QIHU360 = "QIHU360";
    public static final String CHANNEL_UC = "UC";
    public static final String CHANNEL_QQ = "QQ";
    public static final String CHANNEL_VK = "VK";
    public static final String CHANNEL_XIAOMI = "XIAOMI";
    public static final String CHANNEL_OPPO = "OPPO";
    public static final String CHANNEL_VIVO = "VIVO";
    public static final String CHANNEL_MEIZU = "MEIZU";
    public static final String CHANNEL_HUAWEI = "HUAWEI";
    public static final String CHANNEL_BAIDU = "BAIDU";
    public static final String CHANNEL_APPSFLYER = "APPSFLYER";
    public static final String CHANNEL_AD = "AD";
    public static final String CHANNEL_APTOIDE = "APTOIDE";
    public static final String CHANNEL_HUAWEI_HMS = "HUAWEI_HMS";
    public static final String CHANNEL_WA = "WINGA";
    public static final String CHANNEL_ADMOB = "ADMOB";
    public static final String CHANNEL_CSC = "CSC";
    public static final String CHANNEL_NOWGG = "NOWGG";
    public static final String CHANNEL_H5_PLATFORM = "H5_PLATFORM";
    public static final String CHANNEL_GHG = "GHG_INTEGRATION";
    public static final String CHANNEL_GHGL = "GHGL";
    public static final String CHANNEL_GHGP = "GHGP";
    public static final String CHANNEL_R2 = "R2_INTEGRATION";


    /**
     * Currency.
     */
    public final static String CURRENCY_USD = "USD";
    /**
     * Currency values are three-letter ISO 4217 codes; TWD alone has no CURRENCY_ prefix, so it is
     * referenced as WAConstants.TWD.
     */
    public final static String CURRENCY_JPY = "JPY";
    public final static String CURRENCY_HKD = "HKD";
    public final static String TWD = "TWD";
    public final static String CURRENCY_KRW = "KRW";
    public final static String CURRENCY_CNY = "CNY";
    public final static String CURRENCY_KPW = "KPW";
    public final static String CURRENCY_EUR = "EUR";
    public final static String CURRENCY_VND = "VND";
    public final static String CURRENCY_CAD = "CAD";
    public final static String CURRENCY_BRL = "BRL";
    public final static String CURRENCY_GBP = "GBP";

    /**
     * A full key string under the com.wa.sdk prefix, separate from the short module and channel
     * codes.
     */
    public final static String CHANNEL_CONFIG_MARK = "com.wa.sdk.CHANNEL_CONFIG_MARK";

    /**
     * The two interface switches differ only in their last segment, ENABLE_AND and ENABLE_IM.
     */
    public final static String COM_WA_SDK_INTERFACE_ENABLE_AND = "com.wa.sdk.interface.ENABLE_AND";
    public final static String COM_WA_SDK_INTERFACE_ENABLE_IM = "com.wa.sdk.interface.ENABLE_IM";
}
