/*
 * Gives games a static entry point for user and account operations and keeps no state of its own.
 * Most methods look up a WAIUser through WAComponentFactory.createComponent with the module "USR".
 * The platform key is the caller's channel, the fixed key "WINGA", or each component that
 * WASdkProperties lists for that module. The lookup runs on every call, and the request then goes
 * to the matching WAIUser method. When no component resolves, a method logs and returns, and some
 * also report an error code and message to the callback first.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;

import java.util.Map;

public final class WAUserProxy {

    /**
     * Only stores the value in the WASdkProperties singleton; no component is looked up or
     * notified.
     */
    public static void setLoginFlowType(int loginFlowType) {
        WASdkProperties.getInstance().setLoginFlowType(loginFlowType);
    }

    public static void login(Activity activity, String channel, WACallback<WALoginResult> callback,
                             String loginOrder) {

        // The component is chosen by the caller's channel. When it cannot be created, the callback
        // gets -102 with the channel in the text; for example, channel "ABC" gives "Login api not
        // supported for ABC platform : load api failed".
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (waIUser == null) {
            if (callback != null) {
                String error = "Login api not supported for " + channel + " platform : load api failed";
                callback.onError(-102, error, null, null);
            }
            return;
        }

        // Both branches apply the same wrapping. A channel that starts with YSDK is wrapped
        // without the multi-platform check, any other channel is wrapped only if WASdkProperties
        // lists it as a multi-platform module, and otherwise loginOrder reaches the component
        // unchanged.
        if (channel.startsWith("YSDK")) {
            loginOrder = WAUtil.extraWrapper(channel, loginOrder);
        } else if (WASdkProperties.getInstance().isMultiPlatformModule(channel)) {
            loginOrder = WAUtil.extraWrapper(channel, loginOrder);
        }
        // isReLogin is always false on this path, unlike loginUI, which passes it through.
        waIUser.login(activity, false, callback, loginOrder);
    }

    public static void loginUI(Activity activity, boolean isReLogin, WACallback<WALoginResult> callback) {
        // UI login always uses the WINGA component, whatever channel the game uses for login.
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (waIUser == null) {
            if (callback != null) {
                String error = "Login api not supported ui login : load api failed";
                callback.onError(-102, error, null, null);
            }
            return;
        }

        // The debug tip is only advisory. The call still proceeds with isReLogin set to false.
        if (!isReLogin) {
            WACPHelper.tipsDebug("loginUI 方法 enableCache 当前为: " + isReLogin + " , 建议设为 true");
        }
        waIUser.loginUI(activity, isReLogin, callback);
    }

    public static void clearLoginCache() {
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        // If the WINGA component is missing, this returns without any log or error.
        if (null != waIUser) {
            waIUser.clearLoginCache();
        }
    }

    public static void logout() {
        LogUtil.i("WA_INTERFACE_4.6.0", "退出登录");
        // The logout goes out to every component registered under "USR". Each one is created again
        // from its platform and module, and any that resolves to null is skipped, so one missing
        // platform does not stop the others.
        Map<String, WAComponent> components =
                WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(),
                    component.getModule());
            if (null != waIUser) {
                waIUser.logout();
            }
        }
    }

    public static void logout(Activity activity) {
        // The debug tip is emitted on every call, before the loop. The loop is the same as
        // logout(), but it calls the Activity overload, whose WAIUser default does nothing.
        WACPHelper.tipsDebug("logout 调用错误，国外建议使用无参方法 WAUserProxy.logout()");
        LogUtil.i("WA_INTERFACE_4.6.0", "退出登录-CN");
        Map<String, WAComponent> components =
                WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(),
                    component.getModule());
            if (null != waIUser) {
                waIUser.logout(activity);
            }
        }
    }

    public static void bindingAccount(Activity activity, String bindType, String bindName,
                                      WABindCallback callback) {
        // bindType is passed as the component's platform argument and bindName as its extraInfo
        // argument.
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == waIUser) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA account manager not supported");
            }
            return;
        }
        waIUser.bindingAccount(activity, bindType, bindName, callback);
    }

    public static void queryBoundAccount(WACallback<WAAccountResult> callback) {
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == waIUser) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA account manager not supported");
            }
            return;
        }
        // Only the full query is exposed here, because queryAll is always true.
        waIUser.queryBoundAccount(true, callback);
    }

    public static void unBindAccount(String bindType, String bindName, WACallback<WAResult> callback) {
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == waIUser) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA account manager not supported");
            }
            return;
        }
        // The parameter mapping is the same as in bindingAccount: bindType becomes platform and
        // bindName becomes extraInfo.
        waIUser.unBindAccount(bindType, bindName, callback);
    }

    public static void switchAccount(Activity activity, String channel, WACallback<WALoginResult> callback) {
        // Only this one channel uses the component's own switchAccount. Every other channel
        // switches by running the whole login flow again.
        if ("QIHU360".equals(channel)) {
            WAIUser waIUser =
                    (WAIUser) WAComponentFactory.createComponent(channel, "USR");
            if (null == waIUser) {
                LogUtil.e("WA_INTERFACE_4.6.0", "Login platform QIHU360 not supported!");
                if (callback != null) {
                    String error = "Login platform QIHU360 not supported!";
                    callback.onError(-102, error, null, null);
                }
                return;
            }
            waIUser.switchAccount(activity, callback);
        } else {
            // The wrapper passes success and error straight through but turns a cancel into
            // onError(-203, "Login failed!"), so the caller's onCancel is never called on this
            // path. The login is started with a null loginOrder.
            login(activity, channel, new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int code, String msg, WALoginResult result) {
                    if (callback != null) {
                        callback.onSuccess(code, msg, result);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onError(-203, "Login failed!", null, null);
                    }
                }

                @Override
                public void onError(int code, String msg, WALoginResult result, Throwable throwable) {
                    if (callback != null) {
                        callback.onError(code, msg, result, throwable);
                    }
                }
            }, null);
        }
    }

    public static void createNewAccount(WACallback<WALoginResult> callback) {
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == waIUser) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA account manager not supported");
            }
            return;
        }
        waIUser.createNewAccount(callback);
    }

    public static void openAccountManager(Activity activity, WAAccountCallback accountCallback) {
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == waIUser) {
            if (null != accountCallback) {
                LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA account manager not supported");
            }
            return;
        }
        waIUser.openAccountManager(activity, accountCallback);
    }

    public static boolean isBoundPlatformAccount() {
        WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        // Returns false when the component is missing; otherwise returns the component's answer,
        // which defaults to true in WAIUser.
        if (null == waIUser) {
            return false;
        }
        return waIUser.isBoundPlatformAccount();
    }

    public static void getAccountInfo(Activity activity, String channel, WACallback<WAUser> callback) {
        // Lookups by channel report a missing component in two ways: the callback gets code 400
        // with the channel quoted, and an error is logged. For example, channel "ABC" gives the
        // message Platform "ABC" not supported!.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (null == user) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null,
                        null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Get account info failed: Platform \"" + channel + "\" not found");
            return;
        }
        user.getAccountInfo(activity, callback);
    }

    public static void queryLoginUserAuthenticateState(Activity activity, String channel,
                                                       WACallback<Integer> callback) {
        // This follows the same channel lookup and 400 error pattern as getAccountInfo; only the
        // log text and the forwarded method differ.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (null == user) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null,
                        null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0",
                    "Query loginUser authenticate state failed: Platform \"" + channel + "\" not found");
            return;
        }
        user.queryLoginUserAuthenticateState(activity, callback);
    }

    public static void setSuspendWindowChangeAccountListener(Activity pActivity, String channel,
                                                             WACallback<WALoginResult> callback) {
        // The listener is registered only on the component for this channel. Other platforms'
        // components are not informed.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (null == user) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null,
                        null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0",
                    "Set suspend window change account listener failed: Platform \"" + channel + "\" not found");
            return;
        }
        user.setSuspendWindowChangeAccountListener(pActivity, callback);
    }

    public static void setSessionInvalidListener(String channel, WACallback<WAResult> callback) {
        // As with the other channel lookups, a missing component leaves no listener registered,
        // and the caller learns this only through the 400 error.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (null == user) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null,
                        null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Set session invalid listener failed: Platform \"" + channel + "\" not" +
                    " found");
            return;
        }
        user.setSessionInvalidListener(callback);
    }

    public static void submitRoleData(String channel, Activity pActivity, Map<String, Object> data) {
        // There is no callback here, so the only sign of an unknown channel is the error log.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Submit role data failed: Platform \"" + channel + "\" not found");
            return;
        }
        user.submitRoleData(pActivity, data);
    }

    public static void entryLoginInit(Context pContext, Intent pIntent) {
        // Like logout(), this fans out to every "USR" component, skipping any that resolve to
        // null.
        Map<String, WAComponent> components =
                WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            WAIUser waIUser = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(),
                    component.getModule());
            if (null != waIUser) {
                waIUser.entryLoginInit(pContext, pIntent);
            }
        }
    }

    /**
     * Finds the current channel. An empty component map gives "". Otherwise the first key, in the
     * map's iteration order, that is not one of the three fixed keys below is returned. If every
     * key is a fixed one, the manifest meta-data "com.wa.sdk.CHANNEL_CONFIG_MARK" is used when it
     * is non-empty, and "" otherwise. For example, keys WINGA and ABC give "ABC", while WINGA
     * alone with no meta-data gives "".
     */
    public static String getCurrChannel() {
        String channel = "";
        Map<String, WAComponent> components =
                WASdkProperties.getInstance().getComponentsByModule("USR");

        if (components.isEmpty()) {
            return channel;
        }

        for (String key : components.keySet()) {
            if (!key.equals("WINGA") && !key.equals("WECHAT")
                    && !key.equals("QQ")) {
                return key;
            }
        }
        // This fallback is reached only when the loop found no non-fixed key. It reads the
        // manifest through the application context held by WASdkProperties.
        String markString = WAUtil.getMataDataFromManifest(WASdkProperties.getInstance().getApplicationContext(), "com.wa.sdk.CHANNEL_CONFIG_MARK");
        if (!StringUtil.isEmpty(markString)) {
            return markString;
        }
        return channel;
    }

    public static void getUserCenterNotice(Activity pActivity, WACallback<WAShortUrlResult> pCallback) {
        // Notice data and the notice UI both use the WINGA component. Each reports 400 to the
        // callback and logs when that component is missing.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == user) {
            if (pCallback != null) {
                pCallback.onError(400, "Platform \"WAConstants.CHANNEL_WA\" not " +
                        "supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA get user center Notice not supported");

            return;
        }
        user.getUserCenterNoticeData(pActivity, pCallback);
    }

    public static void showUserCenterNoticeUI(Activity pActivity, WACallback<WAShortUrlResult> pCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == user) {
            if (pCallback != null) {
                pCallback.onError(400, "Platform \"WAConstants.CHANNEL_WA\" not " +
                        "supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA show user center ui not supported");

            return;
        }
        user.showUserCenterNoticeUI(pActivity, pCallback);
    }

    public static void queryUserCertificationInfo(Activity pActivity, String channel,
                                                  WACallback<WACertificationInfo> callback) {
        // This uses the same channel lookup pattern as queryLoginUserAuthenticateState, and it
        // also reuses that method's log text.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(channel, "USR");
        if (null == user) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + channel + "\" not supported!", null,
                        null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0",
                    "Query loginUser authenticate state failed: Platform \"" + channel + "\" not found");
            return;
        }
        user.queryUserCertificationInfo(pActivity, callback);
    }

    public static void openAccountCenter(Activity pActivity, WAAccountCallback pAccountCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA AccountCenter not supported");
        }
    }

    public static void openRealNameAuthManager(Activity pActivity, WACallback<WACertificationInfo> pCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA RealNameAuth not supported");
        }
    }

    public static boolean canOpenRealNameAuth(Activity pActivity) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA RealNameAuth not supported");
        }
        return false;
    }

    public static void openAccountSwitchManager(Activity pActivity, WACallback<WALoginResult> pCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA AccountSwitch not supported");
        }
    }

    public static boolean canOpenAccountSwitch() {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA canOpenAccountSwitch not supported");
        }
        return false;
    }

    public static boolean canOpenAccountManager() {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA canOpenAccountManager not supported");
        }
        return false;
    }

    public static void openReview(Activity pActivity, WACallback<Boolean> pCallback) {
        // This looks up a core component, not a user component, using a fixed platform key and the
        // module "CORE". On failure it reports 400 with true as the result value.
        WAICore core = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");
        if (null == core) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA openReview not supported");
            pCallback.onError(400, "WA openReview not supported",
                    true, null);
            return;
        }
        core.openReview(pActivity, pCallback);
    }

    public static void openPrivacyAgreementWindow(Activity pActivity, WACallback<Boolean> pCallback) {
        // initComponents runs before the lookup, so the WINGA lookup sees whatever components that
        // call registers for this activity.
        WASdkProperties.getInstance().initComponents(pActivity);
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy--WA openPrivacyAgreementWindow not supported");
        }
    }


    public static void openGameReview(Activity pActivity, WAGameReviewCallback pCallback) {
        // A missing WINGA component is only logged here. The callback is not told, which also
        // holds for the two account-deletion requests below.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy-- WA openReview not supported");
            return;
        }
        user.openGameReview(pActivity, pCallback);
    }

    public static void requestDeleteAccountUI(Activity pActivity, WACallback<WAResult> pCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy-- WA requestDeleteAccountUI not supported");
            return;
        }
        user.requestDeleteAccountUI(pActivity, pCallback);
    }

    public static void requestDeleteAccount(WACallback<WADeleteResult> pCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy-- WA requestDeleteAccount not supported");
            return;
        }
        user.requestDeleteAccount(pCallback);
    }

    /**
     * reviewId is passed through unchanged to WAIUser.cancelRequestDeleteAccount.
     */
    public static void cancelRequestDeleteAccount(String reviewId, WACallback<WAResult> pCallback) {
        // reviewId reaches the component unchanged, and a missing WINGA component is only logged.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy-- WA cancelRequestDeleteAccount not supported");
            return;
        }
        user.cancelRequestDeleteAccount(reviewId, pCallback);
    }

    /**
     * 是否可以实名认证
     *
     * @return false：不可以， true：可以
     */
    public static boolean canCheckIdentity() {
        // Returns false when the component is missing; otherwise returns the component's own
        // answer, which is false unless it is overridden.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA",
                "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy-- WA canCheckIdentity not supported");
            return false;
        }
        return user.canCheckIdentity();
    }

    public static void identityCheck(String name, String identityCard, WACallback<WAResult> pCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            LogUtil.e("WA_INTERFACE_4.6.0", "WAUserProxy-- WA identityCheck not supported");
        }
    }
}
