/*
 * A WAResult subclass that holds one set of parameters, such as switches, URLs, keys, ids and
 * timings. Other code fills it through the setters and reads it back through the getters. No
 * getter computes anything: each returns the stored field, so a value that was never set reads as
 * its initializer, or as 0, false or null. setIsTestDevice is the only member that does more than
 * assign, and it logs when the test switch is 1. toString writes the fields to one line for
 * logging. Nothing is synchronized, so one thread should finish filling an instance before others
 * read it.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

/**
 * The class declares no constructor, so a new instance starts with the field initializers below
 * plus whatever WAResult's constructor sets. Every value after that arrives through a setter.
 */
public class WAParameterResult extends WAResult {

    /**
     * Stays null until setFbSecretKey is called. Neither the getter nor toString changes the value
     * in any way.
     */
    private String fbSecretKey;
    /**
     * These three ids start as null rather than empty, unlike cpsDownloadUrl. Code that reads them
     * before they are set must handle null.
     */
    private String afadChannelId;
    private String rycadChannelId;
    private String afadAppKey;
    /**
     * Both flags are real booleans that default to false. Most other switches in this class are
     * int codes instead.
     */
    private boolean enableExtend;
    private boolean enableHotPatch;
    /**
     * The three timings default to 0, and nothing here checks their unit or range. A caller that
     * uses one as a delay or period gets 0 if the value was never delivered.
     */
    private int reorderLimitTime;
    private int paymentReportTime;
    private int heartBeatTime;
    /**
     * Starts as an empty string, so getCpsDownloadUrl returns "" instead of null until it is set.
     * A later setCpsDownloadUrl(null) can still make it null, because the setters do no checking.
     */
    private String cpsDownloadUrl  = "";
    /**
     * These two start at 1, while most other int switches start at 0. An instance that is never
     * filled therefore still reports both features as enabled.
     */
    private int enableNewAccount   = 1;          //默认支持展示创建新账号
    private int enableChangeAccount= 1;          //默认支持快速注册和切换账号
    /**
     * Only the exact value 1 makes setIsTestDevice log. Any other value, including 2 or a negative
     * number, is stored without a log.
     */
    private int isTestDevice       = 0;          //测试服开关 0：关闭 1：开启
    private int uploadPurchaseLog  = 0;          //支付日志提交开关 0：关闭 1：开启
    private String userAgreementUrl;             //用户协议地址
    /**
     * Reads 0 when the value was never set.
     */
    private int adVideoCacheExpiredTime;         //预加载缓存有效期, 单位小时
    /**
     * Stored as given. Nothing here checks that the count is a multiple of 3 or splits it among
     * the three ad kinds; that is left to whatever code reads it.
     */
    private int adVideoCacheCount;               //预加载缓存个数 ，为3的倍数时分别代表奖励广告、插屏视频广告、banner视频广告
    private String hwGamePublicKey;              //RSA公钥
    private String hwPayRsaPublic;               //RSA公钥
    /**
     * Both default to 0 until set, and the setters accept any int.
     */
    private int enableBindAccount;               //启用绑定账号
    private int enableUnbindAccount;             //启用解绑账号
    private String privacyUrl;                   //隐私协议URL
    /**
     * Kept as a raw string. No date parsing or comparison happens in this class, so any format
     * check belongs to the reader.
     */
    private String privacyUpdateTime;            //隐私协议更新时间
    /**
     * An unset instance reads 0, which is neither of the listed codes 1 and 2.
     */
    private int userCenterStatusV2;              //个人中心开关  1-小游戏 2-web积分墙
    /**
     * The two support switches have three states. Test them against the specific code, for example
     * == 2 for the game-enabled case; treating any nonzero value as "on" would merge codes 1 and
     * 2.
     */
    private int isOpenKefu                = 0;   //客服：0-关闭 1-开启代理 2-游戏开启
    private int isOpenKefuV2              = 0;   //新版客服：0-关闭 1-开启代理 2-游戏开启
    /**
     * Starts empty rather than null, as does the review entrance id below. Callers can call
     * length() on either without a null check unless null was set explicitly.
     */
    private String kefuEntranceId         = "";  //客服聊天入口
    private int isOpenGameReview          = 0;   //游戏审核入口：1-开启，0-关闭
    private String kefuGameReviewEntranceId = "";//游戏审核聊天入口
    private int loginRna;                        //匿名市场登录活动的RNA
    private int paymentRna;                      //匿名市场支付活动的RNA
    /**
     * Starts at 1, so it is the only switch in this guest and recharge group that defaults to
     * enabled. The next two default to 0.
     */
    private int autoGuestLogin             = 1;  //游客账号自动切换功能 默认开启
    private int guestLoginBindAlert;             //游客绑定提醒 默认关闭
    private int isRechargeCenterPay;             //充值中心支付开关 默认关闭
    private String rechargeCenterIcon;           //充值中心图标
    private String childPrivacyUrl;              //儿童隐私政策协议
    /**
     * Starts as an empty string rather than null.
     */
    private String mobileCountry           = "";
    private String userPolicyUrl;                //用户协议（版权）
    private int isOpenAccountDelete        = 0;  //是否开启注销账号功能(0 1)
    /**
     * 15 applies only while the setter has never been called. setAccountDeleteBufferDays accepts
     * any int, including 0 or negative values.
     */
    private int accountDeleteBufferDays    = 15; //账号注销缓冲天数
    private int deletingAccountRemind      = 0;  //正在注销账号的提醒 0，登陆时提醒，d-正在注销的账号无法登陆
    private String deleteAccountProtocolURL= ""; //注销协议地址
    /**
     * Held as one string. This class does not split it into a list of allowed entries.
     */
    private String openUrl                 = ""; //SDK SafeWebview 允许打开的配置列表
    private String platformGameId          = ""; //平台游戏ID
    private String floatingPageUrl         = ""; //悬浮窗 H5 地址
    private int floatingPageSwitch;              //悬浮窗 H5 开关
    /**
     * Defaults to 0, which matches neither of the listed schemes.
     */
    private int floatingPageControl;             //悬浮窗补偿领取方案 1->发放弹窗，2->待领取列表，
    private int floatingPageAutoOpen;            //悬浮窗自动展开 1->自动展开 2->不自动展开，
    /**
     * This field is a String, while floatingPageAutoOpen is an int with the same 1/2 codes.
     * Readers must compare it with "1" or "2" as text, and they get null while it is unset.
     */
    private String floatingPageRefreshAutoOpen;  //刷新后是否自动展开 1->自动展开 2->不自动展开
    /**
     * Defaults to 0, which falls under the "other" case in the comment.
     */
    private int platformPackageType;             //1查询测试包，其他直接使用资源id
    private String platformClientKey;            //oauth 登录请求
    private String platformLoginUrl;             //oauth 登录请求
    /**
     * toString prints this value under the key purchaseSevConfig, not under its own name.
     */
    private int isOpenEventSend;                 //数蟹开关
    
    /**
     * Each getter returns its field directly, with no fallback, conversion or copy.
     */
    public String getFbSecretKey() {
        return fbSecretKey;
    }
    
    public String getAfadChannelId() {
        return afadChannelId;
    }
    
    public String getRycadChannelId() {
        return rycadChannelId;
    }
    
    public String getAfadAppKey() {
        return afadAppKey;
    }
    
    public boolean isEnableExtend() {
        return enableExtend;
    }
    
    public boolean isEnableHotPatch() {
        return enableHotPatch;
    }
    
    public int getReorderLimitTime() {
        return reorderLimitTime;
    }
    
    public int getPaymentReportTime() {
        return paymentReportTime;
    }
    
    public int getHeartBeatTime() {
        return heartBeatTime;
    }
    
    public String getCpsDownloadUrl() {
        return cpsDownloadUrl;
    }
    
    public int getEnableNewAccount() {
        return enableNewAccount;
    }
    
    public int getEnableChangeAccount() {
        return enableChangeAccount;
    }
    
    public int getIsTestDevice() {
        return isTestDevice;
    }
    
    public int getUploadPurchaseLog() {
        return uploadPurchaseLog;
    }
    
    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }
    
    public int getAdVideoCacheExpiredTime() {
        return adVideoCacheExpiredTime;
    }
    
    public int getAdVideoCacheCount() {
        return adVideoCacheCount;
    }
    
    public String getHwGamePublicKey() {
        return hwGamePublicKey;
    }
    
    public String getHwPayRsaPublic() {
        return hwPayRsaPublic;
    }
    
    public int getEnableBindAccount() {
        return enableBindAccount;
    }
    
    public int getEnableUnbindAccount() {
        return enableUnbindAccount;
    }
    
    public String getPrivacyUrl() {
        return privacyUrl;
    }
    
    public String getUserPolicyUrl() {
        return userPolicyUrl;
    }
    
    public String getPrivacyUpdateTime() {
        return privacyUpdateTime;
    }
    
    public int getUserCenterStatusV2() {
        return userCenterStatusV2;
    }
    
    public int getIsOpenKefu() {
        return isOpenKefu;
    }
    
    public int getIsOpenKefuV2() {
        return isOpenKefuV2;
    }
    
    public int getIsOpenGameReview() {
        return isOpenGameReview;
    }
    
    public String getKefuEntranceId() {
        return kefuEntranceId;
    }
    
    public String getKefuGameReviewEntranceId() {
        return kefuGameReviewEntranceId;
    }
    
    public int getIsOpenAccountDelete() {
        return isOpenAccountDelete;
    }
    
    public int getAccountDeleteBufferDays() {
        return accountDeleteBufferDays;
    }
    
    public int getDeletingAccountRemind() {
        return deletingAccountRemind;
    }
    
    public String getDeleteAccountProtocolURL() {
        return deleteAccountProtocolURL;
    }
    
    public int getAutoGuestLogin() {
        return autoGuestLogin;
    }
    
    public int getGuestLoginBindAlert() {
        return guestLoginBindAlert;
    }
    
    public int getLoginRna() {
        return loginRna;
    }
    
    public int getPaymentRna() {
        return paymentRna;
    }
    
    public int getIsRechargeCenterPay() {
        return isRechargeCenterPay;
    }
    
    public String getRechargeCenterIcon() {
        return rechargeCenterIcon;
    }
    
    public String getChildPrivacyUrl() {
        return childPrivacyUrl;
    }
    
    public String getMobileCountry() {
        return mobileCountry;
    }
    
    public String getOpenUrl() {
        return openUrl;
    }
    
    public String getPlatformGameId() {
        return platformGameId;
    }
    
    public String getFloatingPageUrl() {
        return floatingPageUrl;
    }
    
    public int getFloatingPageSwitch() {
        return floatingPageSwitch;
    }
    
    public int getFloatingPageControl() {
        return floatingPageControl;
    }
    
    public int getFloatingPageAutoOpen() {
        return floatingPageAutoOpen;
    }
    
    public String getFloatingPageRefreshAutoOpen() {
        return floatingPageRefreshAutoOpen;
    }
    
    /**
     * Each setter assigns its argument as given, with no range or null check and no side effect.
     * The one exception is setIsTestDevice.
     */
    public void setFloatingPageUrl(String floatingPageUrl) {
        this.floatingPageUrl = floatingPageUrl;
    }
    
    public void setFloatingPageSwitch(int floatingPageSwitch) {
        this.floatingPageSwitch = floatingPageSwitch;
    }
    
    public void setFloatingPageControl(int floatingPageControl) {
        this.floatingPageControl = floatingPageControl;
    }
    
    public void setFloatingPageAutoOpen(int floatingPageAutoOpen) {
        this.floatingPageAutoOpen = floatingPageAutoOpen;
    }
    
    public void setFloatingPageRefreshAutoOpen(String floatingPageRefreshAutoOpen) {
        this.floatingPageRefreshAutoOpen = floatingPageRefreshAutoOpen;
    }
    
    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }
    
    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }
    
    public void setIsRechargeCenterPay(int isRechargeCenterPay) {
        this.isRechargeCenterPay = isRechargeCenterPay;
    }
    
    public void setRechargeCenterIcon(String rechargeCenterIcon) {
        this.rechargeCenterIcon = rechargeCenterIcon;
    }
    
    public void setChildPrivacyUrl(String childPrivacyUrl) {
        this.childPrivacyUrl = childPrivacyUrl;
    }
    
    public void setMobileCountry(String mobileCountry) {
        this.mobileCountry = mobileCountry;
    }
    
    public void setIsOpenAccountDelete(int isOpenAccountDelete) {
        this.isOpenAccountDelete = isOpenAccountDelete;
    }
    
    public void setAccountDeleteBufferDays(int accountDeleteBufferDays) {
        this.accountDeleteBufferDays = accountDeleteBufferDays;
    }
    
    public void setDeletingAccountRemind(int deletingAccountRemind) {
        this.deletingAccountRemind = deletingAccountRemind;
    }
    
    public void setDeleteAccountProtocolURL(String deleteAccountProtocolURL) {
        this.deleteAccountProtocolURL = deleteAccountProtocolURL;
    }
    
    public void setAutoGuestLogin(int autoGuestLogin) {
        this.autoGuestLogin = autoGuestLogin;
    }
    
    public void setGuestLoginBindAlert(int guestLoginBindAlert) {
        this.guestLoginBindAlert = guestLoginBindAlert;
    }
    
    public void setUserCenterStatusV2(int userCenterStatusV2) {
        this.userCenterStatusV2 = userCenterStatusV2;
    }
    
    public void setIsOpenKefu(int isOpenKefu) {
        this.isOpenKefu = isOpenKefu;
    }
    
    public void setIsOpenKefuV2(int isOpenKefuV2) {
        this.isOpenKefuV2 = isOpenKefuV2;
    }
    
    public void setKefuEntranceId(String kefuEntranceId) {
        this.kefuEntranceId = kefuEntranceId;
    }
    
    public void setIsOpenGameReview(int isOpenGameReview) {
        this.isOpenGameReview = isOpenGameReview;
    }
    
    public void setKefuGameReviewEntranceId(String kefuGameReviewEntranceId) {
        this.kefuGameReviewEntranceId = kefuGameReviewEntranceId;
    }
    
    public void setEnableBindAccount(int enableBindAccount) {
        this.enableBindAccount = enableBindAccount;
    }
    
    public void setEnableUnbindAccount(int enableUnbindAccount) {
        this.enableUnbindAccount = enableUnbindAccount;
    }
    
    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }
    
    public void setUserPolicyUrl(String userPolicyUrl) {
        this.userPolicyUrl = userPolicyUrl;
    }
    
    public void setPrivacyUpdateTime(String privacyUpdateTime) {
        this.privacyUpdateTime = privacyUpdateTime;
    }
    
    public void setHwGamePublicKey(String hwGamePublicKey) {
        this.hwGamePublicKey = hwGamePublicKey;
    }
    
    public void setHwPayRsaPublic(String hwPayRsaPublic) {
        this.hwPayRsaPublic = hwPayRsaPublic;
    }
    
    public void setAdVideoCacheExpiredTime(int adVideoCacheExpiredTime) {
        this.adVideoCacheExpiredTime = adVideoCacheExpiredTime;
    }
    
    public void setAdVideoCacheCount(int adVideoCacheCount) {
        this.adVideoCacheCount = adVideoCacheCount;
    }
    
    public void setFbSecretKey(String fbSecretKey) {
        this.fbSecretKey = fbSecretKey;
    }
    
    public void setAfadChannelId(String afadChannelId) {
        this.afadChannelId = afadChannelId;
    }
    
    public void setRycadChannelId(String rycadChannelId) {
        this.rycadChannelId = rycadChannelId;
    }
    
    public void setAfadAppKey(String afadAppKey) {
        this.afadAppKey = afadAppKey;
    }
    
    public void setEnableExtend(boolean enableExtend) {
        this.enableExtend = enableExtend;
    }
    
    public void setEnableHotPatch(boolean enableHotPatch) {
        this.enableHotPatch = enableHotPatch;
    }
    
    public void setReorderLimitTime(int reorderLimitTime) {
        this.reorderLimitTime = reorderLimitTime;
    }
    
    public void setPaymentReportTime(int paymentReportTime) {
        this.paymentReportTime = paymentReportTime;
    }
    
    public void setHeartBeatTime(int heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }
    
    public void setCpsDownloadUrl(String cpsDownloadUrl) {
        this.cpsDownloadUrl = cpsDownloadUrl;
    }
    
    public void setEnableNewAccount(int enableNewAccount) {
        this.enableNewAccount = enableNewAccount;
    }
    
    public void setEnableChangeAccount(int enableChangeAccount) {
        this.enableChangeAccount = enableChangeAccount;
    }
    
    /**
     * Stores the value first, then calls LogUtil.e only when it equals 1. Calling it twice with 1
     * logs twice. Calling it later with 0 clears the switch without any log.
     */
    public void setIsTestDevice(int isTestDevice) {
        this.isTestDevice = isTestDevice;
        
        if (isTestDevice == 1) {
            LogUtil.e("WA_INTERFACE_4.6.0", "后台启用调试模式");
        }
    }
    
    public void setUploadPurchaseLog(int uploadPurchaseLog) {
        this.uploadPurchaseLog = uploadPurchaseLog;
    }
    
    /**
     * The parameter is named url, but it fills userAgreementUrl, which getUserAgreementUrl
     * returns.
     */
    public void setUserAgreementUrl(String url) {
        this.userAgreementUrl = url;
    }
    
    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }
    
    public void setPlatformGameId(String platformGameId) {
        this.platformGameId = platformGameId;
    }

    /**
     * The platform getters and setters below follow the same plain pattern, even though they are
     * declared after the others.
     */
    public int getPlatformPackageType() {
        return platformPackageType;
    }

    /**
     * Any int is accepted. Per the field comment, 1 is the special case and every other value is
     * handled alike.
     */
    public void setPlatformPackageType(int platformPackageType) {
        this.platformPackageType = platformPackageType;
    }

    public String getPlatformClientKey() {
        return platformClientKey;
    }

    public void setPlatformClientKey(String platformClientKey) {
        this.platformClientKey = platformClientKey;
    }

    public String getPlatformLoginUrl() {
        return platformLoginUrl;
    }

    public void setPlatformLoginUrl(String platformLoginUrl) {
        this.platformLoginUrl = platformLoginUrl;
    }
    
    @Override
    public String toString() {
        // Concatenates the fields in roughly declaration order. It does not call super.toString,
        // so state inherited from WAResult is left out, and childPrivacyUrl and userPolicyUrl do
        // not appear at all. String fields up to rechargeCenterIcon are wrapped in single quotes.
        // From kefuEntranceId on, every string except rechargeCenterIcon is unquoted. As a result,
        // an empty mobileCountry prints as "mobileCountry=" with nothing after it, and a null
        // string prints as the word null.
        return "WAParameterResult{" +
                "fbSecretKey='" + fbSecretKey + '\'' +
                ", afadChannelId='" + afadChannelId + '\'' +
                ", rycadChannelId='" + rycadChannelId + '\'' +
                ", afadAppKey='" + afadAppKey + '\'' +
                ", enableExtend=" + enableExtend +
                ", enableHotPatch=" + enableHotPatch +
                ", reorderLimitTime=" + reorderLimitTime +
                ", paymentReportTime=" + paymentReportTime +
                ", heartBeatTime=" + heartBeatTime +
                ", cpsDownloadUrl='" + cpsDownloadUrl + '\'' +
                ", enableNewAccount=" + enableNewAccount +
                ", enableChangeAccount=" + enableChangeAccount +
                ", isTestDevice=" + isTestDevice +
                ", uploadPurchaseLog=" + uploadPurchaseLog +
                ", userAgreementUrl='" + userAgreementUrl + '\'' +
                ", adVideoCacheExpiredTime=" + adVideoCacheExpiredTime +
                ", adVideoCacheCount=" + adVideoCacheCount +
                ", hwGamePublicKey='" + hwGamePublicKey + '\'' +
                ", hwPayRsaPublic='" + hwPayRsaPublic + '\'' +
                ", enableBindAccount=" + enableBindAccount +
                ", enableUnbindAccount=" + enableUnbindAccount +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", privacyUpdateTime='" + privacyUpdateTime + '\'' +
                ", userCenterStatusV2=" + userCenterStatusV2 +
                ", isOpenKefu=" + isOpenKefu +
                ", isOpenKefuV2=" + isOpenKefuV2 +
                ", kefuEntranceId=" + kefuEntranceId +
                ", isOpenGameReview=" + isOpenGameReview +
                ", kefuGameReviewEntranceId=" + kefuGameReviewEntranceId +
                ", loginRna=" + loginRna +
                ", paymentRna=" + paymentRna +
                ", autoGuestLogin=" + autoGuestLogin +
                ", guestLoginBindAlert=" + guestLoginBindAlert +
                ", isRechargeCenterPay=" + isRechargeCenterPay +
                ", rechargeCenterIcon='" + rechargeCenterIcon + '\'' +
                ", mobileCountry=" + mobileCountry +
                ", isOpenAccountDelete=" + isOpenAccountDelete +
                ", accountDeleteBufferDays=" + accountDeleteBufferDays +
                ", deletingAccountRemind=" + deletingAccountRemind +
                ", deleteAccountProtocolURL=" + deleteAccountProtocolURL +
                ", openUrl=" + openUrl +
                ", platformGameId=" + platformGameId +
                ", floatingPageUrl=" + floatingPageUrl +
                ", floatingPageSwitch=" + floatingPageSwitch +
                ", floatingPageControl=" + floatingPageControl +
                ", floatingPageAutoOpen=" + floatingPageAutoOpen +
                ", floatingPageRefreshAutoOpen=" + floatingPageRefreshAutoOpen +
                ", platformPackageType=" + platformPackageType +
                ", platformClientKey=" + platformClientKey +
                ", platformLoginUrl=" + platformLoginUrl +
                ", purchaseSevConfig=" + isOpenEventSend +
                '}';
    }

    /**
     * Set like the other switches, and the setter accepts any int. The field reads 0 until it is
     * set.
     */
    public void setIsOpenEventSend(int isOpenEventSend) {
        this.isOpenEventSend = isOpenEventSend;
    }

    /**
     * Returns the stored value. In toString output this value is the one labelled
     * purchaseSevConfig.
     */
    public int getIsOpenEventSend() {
        return isOpenEventSend;
    }
}
