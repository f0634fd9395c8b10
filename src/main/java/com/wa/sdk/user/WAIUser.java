/*
 * Defines the base type that each platform's user component extends. WAUserProxy gets instances
 * from WAComponentFactory under the module key "USR", casts them to this type, and forwards
 * account calls to them. Only initialize, login, the no-argument logout and onActivityResult are
 * abstract. Every other method has a do-nothing body or a fixed return value, so a subclass
 * overrides only what its platform supports. Results come back through the callback objects that
 * are passed in, not through return values, except for the few boolean and list queries.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;

import java.util.List;
import java.util.Map;

public abstract class WAIUser {
    public abstract void initialize(Context context);

    /**
     * WAUserProxy.login always passes false for isReLogin. It passes its loginOrder as mark, which
     * has already been rewritten by WAUtil.extraWrapper for channels that start with YSDK or are
     * multi-platform modules.
     */
    public abstract void login(Activity activity, boolean isReLogin, WACallback<WALoginResult> callback, String mark);

    /**
     * The default bodies of these loginWA overloads do nothing, so a callback given to one that a
     * subclass does not override is never invoked.
     */
    public void loginWA(String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extraInfo) {
    }

    public void loginWA(String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extraInfo, String channelID) {
    }

    public void loginWA(String waLoginType, String channel, String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extraInfo) {
    }

    /**
     * WAUserProxy reaches this only through the WINGA component, and it passes isReLogin through
     * unchanged.
     */
    public void loginUI(Activity activity, boolean isReLogin, WACallback<WALoginResult> callback) {
    }

    /**
     * WAUserProxy.logout() calls this on every component registered under "USR", so each
     * implementation ends only its own platform's session.
     */
    public abstract void logout();

    /**
     * The default does nothing, so a component that overrides only logout() is unaffected by
     * WAUserProxy.logout(Activity).
     */
    public void logout(Activity activity) {
    }

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public void clearLoginCache() {
    }

    public void bindingAccount(Activity activity, String platform, String extraInfo, WABindCallback callback) {
    }

    /**
     * The proxy always calls this with queryAll set to true.
     */
    public void queryBoundAccount(boolean queryAll, WACallback<WAAccountResult> callback) {
    }

    public void unBindAccount(String platform, String extraInfo, WACallback<WAResult> callback) {
    }

    public void createNewAccount(WACallback<WALoginResult> callback) {
    }

    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {
    }

    public void openAccountManager(Activity activity, WAAccountCallback accountCallback) {
    }

    /**
     * Defaults to true. WAUserProxy.isBoundPlatformAccount returns false only when no WINGA
     * component can be created.
     */
    public boolean isBoundPlatformAccount() {
        return true;
    }

    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
    }

    public void queryLoginUserAuthenticateState(Activity activity, WACallback<Integer> callback) {
    }

    public void setSuspendWindowChangeAccountListener(Activity pActivity, WACallback<WALoginResult> callback) {
    }

    public void setSessionInvalidListener(WACallback<WAResult> callback) {
    }

    public void submitRoleData(Activity pActivity, Map<String, Object> data) {
    }

    /**
     * Called on every "USR" component by WAUserProxy.entryLoginInit with the same context and
     * intent.
     */
    public void entryLoginInit(Context pContext, Intent pIntent) {
    }

    public void registerUserObserver(WAUserObserver pObserver) {
    }

    public void unregisterUserObserver(WAUserObserver pObserver) {
    }

    /**
     * Returns null by default, so callers must handle a null observable for components that do not
     * override it.
     */
    public WAUserObservable getUserObserver() {
        return null;
    }

    public void getUserCenterNoticeData(Activity activity, WACallback<WAShortUrlResult> pCallback) {
    }

    public void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> pCallback) {
    }

    public void queryUserCertificationInfo(Activity pActivity, WACallback<WACertificationInfo> callback) {
    }

    public void openCNAccountManager(Activity pActivity, WAAccountCallback pAccountCallback) {
    }

    public void openAccountCenter(Activity pActivity, WAAccountCallback pAccountCallback) {
    }

    public void openRealNameAuthManager(Activity pActivity, WACallback<WACertificationInfo> pCallback) {
    }

    /**
     * The capability checks below default to false, so a platform reports a feature only by
     * overriding its check.
     */
    public boolean canOpenRealNameAuth(Activity pActivity) {
        return false;
    }

    public void openAccountSwitchManager(Activity pActivity, WACallback<WALoginResult> pCallback) {
    }

    public boolean canOpenAccountSwitch() {
        return false;
    }

    public boolean canOpenAccountManager() {
        return false;
    }

    public void openGameReview(Activity pActivity, WAGameReviewCallback pCallback) {
    }

    public void openPrivacyAgreementWindow(Activity pActivity, WACallback<Boolean> pCallback) {
    }

    public void requestDeleteAccountUI(Activity pActivity, WACallback<WAResult> pCallback) {
    }

    public void requestDeleteAccount(WACallback<WADeleteResult> pCallback) {
    }

    /**
     * reviewId is passed through unchanged from WAUserProxy.cancelRequestDeleteAccount.
     */
    public void cancelRequestDeleteAccount(String reviewId, WACallback<WAResult> pCallback) {
    }

    /**
     * 是否可以实名认证
     *
     * @return false：不可以， true：可以
     */
    public boolean canCheckIdentity() {
        // The default says identity checks are unavailable. WAUserProxy.canCheckIdentity returns
        // this value as it is.
        return false;
    }

    public void identityCheck(String name, String identityCard, WACallback<WAResult> pCallback) {
    }

    /**
     * 多平台账户列表查询
     *
     * @param loginName      首次输入的账户名
     * @param oldMultiResult 上次查询的结果集合
     * @return 本次请求的结果集合 如果为null 则查询该功能不可用
     */
    public List<WAUser> queryWAUserIdAndWaite(String loginName, List<WAUser> oldMultiResult) {
        // With the default null, the documented contract reports the multi-platform query as
        // unavailable for any component that does not override it.
        return null;
    }
}
