/*
 * Implements the SDK's user interface mostly by delegating to singletons. WASdkLogin handles
 * login, logout, observers and certification info; AccountManager handles binding and account
 * screens; AccountDeletionManager handles deletion and identity checks; other helpers cover
 * real-name, notices and account switching. initialize sets up WASdkLogin before AccountManager.
 * login reads the target platform from a JSON extraInfo and either logs in directly or opens the
 * quick login dialog. Game review and the privacy agreement start dialog activities whose results
 * return through handlers registered with WACallbackManager under their own request codes.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAIUser;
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
import com.wa.sdk.wa.BindAccountChecker;
import com.wa.sdk.wa.AccountDeletionManager;
import com.wa.sdk.wa.AccountLoginHelper;
import com.wa.sdk.wa.CNAccountManager;
import com.wa.sdk.wa.LoginDialog2;
import com.wa.sdk.wa.PaymentCenterHelper;
import com.wa.sdk.wa.RealNameUtil;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.UserCenterNoticeManager;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.cn.CNAgreementDialogActivity;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class WASdkUser extends WAIUser {

    @Override
    public void initialize(Context context) {
        // WASdkLogin is set up first, which starts its login type query, and AccountManager
        // follows.
        WASdkLogin.getInstance().initialize(context);
        AccountManager.getInstance().initialize(context);
    }

    @Override
    public void getUserCenterNoticeData(Activity activity,
                                        WACallback<WAShortUrlResult> callback) {
        // Opens the payment center through PaymentCenterHelper, and the callback receives that
        // result.
        new PaymentCenterHelper().openPaymentCenter(activity, callback);
    }

    @Override
    public void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback) {
        UserCenterNoticeManager.getInstance().showNotice(activity, callback);
    }

    /**
     * extraInfo is expected as JSON with platform and realExtInfo. If it is null or not JSON, the
     * platform stays GUEST and the raw extraInfo is passed on, giving a guest login. JSON without
     * a platform key yields an empty platform, which opens the quick dialog.
     */
    @Override
    public void login(Activity activity, boolean isLandscape, WACallback<WALoginResult> callback, String extraInfo) {

        String platform = "GUEST";
        String realExtInfo = "";
        try {
            JSONObject jObj = new JSONObject(extraInfo == null ? "" : extraInfo);
            platform = jObj.optString("platform");
            realExtInfo = jObj.optString("realExtInfo");
        } catch (JSONException e) {
            LogUtil.w(SdkConstants.sdkTag, "WA Module Login parse extra JSON Error:" + e.getMessage());
            realExtInfo = extraInfo;
        }

        LogUtil.d(SdkConstants.sdkTag, "login Platform:" + platform + " , RealExtra:" + realExtInfo + " , extra:" + extraInfo);
        // Only GUEST and APPSELF log in directly. For example,
        // {"platform":"APPSELF","realExtInfo":"{...}"} sends the inner JSON to WASdkLogin.login,
        // which parses it again for puserId and accessToken.
        if ("GUEST".equals(platform) || "APPSELF".equals(platform)) {
            WASdkLogin.getInstance().login(activity, platform, callback, realExtInfo);
        } else {
            // 打开Dialog
            LoginDialog2.launchQuick(activity, realExtInfo, callback);
        }
    }

    @Override
    public void loginUI(Activity activity, boolean isLandscape, WACallback<WALoginResult> callback) {
        // Opens the full login dialog with empty extra info.
        LoginDialog2.launch(activity, isLandscape, "",callback);
    }

    @Override
    public void loginWA(String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extraInfo) {
        WASdkLogin.getInstance().loginWA(platform, puserId, accessToken, callback, extraInfo);
    }

    @Override
    public void loginWA(String waLoginType, String channel, String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extraInfo) {
        // The channel argument reaches WASdkLogin as the channel ID in the last position.
        WASdkLogin.getInstance().loginWA(platform, puserId, accessToken, callback, extraInfo, channel);
    }

    @Override
    public void loginWA(String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extraInfo, String channelID) {
        WASdkLogin.getInstance().loginWA(platform, puserId, accessToken, callback, extraInfo, channelID);
    }

    @Override
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {

    }

    @Override
    public void logout(Activity activity) {
        logout();
    }

    /**
     * Logs out through WASdkLogin first and then resets the remembered last login platform in the
     * session.
     */
    @Override
    public void logout() {
        WASdkLogin.getInstance().logout();
        clearLoginCache();
    }

    @Override
    public void clearLoginCache() {
        WASdkLogin.getInstance().clearLoginCache();
    }

    @Override
    public void bindingAccount(Activity activity, String platform, String extraInfo, WABindCallback callback) {
        AccountManager.getInstance().bindAccount(activity, platform, extraInfo, callback);
    }

    @Override
    public void unBindAccount(String platform, String extraInfo, WACallback<WAResult> callback) {
        AccountManager.getInstance().unbindAccount(platform, extraInfo, callback);
    }

    @Override
    public void queryBoundAccount(boolean fromServer, WACallback<WAAccountResult> callback) {
        AccountManager.getInstance().queryBoundAccounts(fromServer, callback);
    }

    @Override
    public boolean isBoundPlatformAccount() {
        return AccountManager.getInstance().isBoundPlatformAccount();
    }

    @Override
    public boolean canOpenAccountManager() {
        // Each call creates a new BindAccountChecker to read the current setting.
        return new BindAccountChecker().isBindAccountEnabled();
    }

    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        AccountManager.getInstance().startAccountActivity(activity, callback);
    }

    @Override
    public boolean canOpenAccountSwitch() {
        return AccountLoginHelper.getInstance().isChangeAccountEnabled();
    }

    @Override
    public void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback) {
        AccountLoginHelper.getInstance().startLogin(activity, callback);
    }

    @Override
    public WAUserObservable getUserObserver() {
        // Observers are kept by WASdkLogin; this class holds none itself.
        return WASdkLogin.getInstance().getUserObservable();
    }

    @Override
    public void registerUserObserver(WAUserObserver observer) {
        WASdkLogin.getInstance().registerUserObserver(observer);
    }

    @Override
    public void unregisterUserObserver(WAUserObserver observer) {
        WASdkLogin.getInstance().unregisterUserObserver(observer);
    }

    @Override
    public boolean canOpenRealNameAuth(Activity activity) {
        // Real-name checks and the auth screen both go through RealNameUtil with the given
        // activity.
        return RealNameUtil.needRealNameAuth(activity);
    }

    @Override
    public void openRealNameAuthManager(Activity activity, WACallback<WACertificationInfo> callback) {
        RealNameUtil.startRealNameAuth(activity, callback);
    }

    @Override
    public void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {
        // Answers from the stored session data through WASdkLogin without any network query.
        WASdkLogin.getInstance().queryUserCertificationInfo(activity, callback);
    }

    @Override
    public List<WAUser> queryWAUserIdAndWaite(String params, List<WAUser> platformUsers) {
        // The batch lookup runs in AccountManager and its result comes back as the return value
        // rather than through a callback.
        return AccountManager.getInstance().queryUsersInBatches(params, platformUsers);
    }

    @Override
    public void openGameReview(Activity activity, final WAGameReviewCallback waGameReviewCallback) {
        // Only review types 1 and 3 from the online client parameters allow the review dialog; any
        // other value answers onError 400 at once.
        int reviewType = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenGameReview();
        if (reviewType != 1 && reviewType != 3) {
            waGameReviewCallback.onError(400, "Game Review function is close");
            return;
        }

        Intent intent = new Intent(activity, GameReviewDialogActivity.class);

        // The handler is registered under the GameReview request code before the activity starts,
        // so it is in place when the result returns. Result codes 0, 1 and 2 map to reject, open
        // help and review complete, and any other code calls nothing.
        final int requestCode = WACallbackManagerImpl.RequestCodeOffset.GameReview
                .toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(
                requestCode, new WACallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        switch (resultCode) {
                            case 0:
                                if (waGameReviewCallback != null) {
                                    waGameReviewCallback.onReject();
                                }
                                break;
                            case 1:
                                if (waGameReviewCallback != null) {
                                    waGameReviewCallback.onOpenAiHelp();
                                }
                                break;
                            case 2:
                                if (waGameReviewCallback != null) {
                                    waGameReviewCallback.onReviewComplete();
                                }
                                break;
                        }
                        return false;
                    }
                });
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request; the two dialogs in this class get their results through
        // the handlers registered with WACallbackManager instead.
        return false;
    }

    @Override
    public void createNewAccount(WACallback<WALoginResult> callback) {
        // A new account is created through AccountManager's guest account creation.
        AccountManager.getInstance().createGuestAccount(callback);
    }

    @Override
    public void openCNAccountManager(Activity activity, WAAccountCallback callback) {
        AccountManager.getInstance().startCnAccountActivity(activity, callback);
    }

    @Override
    public void openAccountCenter(Activity activity, WAAccountCallback callback) {
        // The account center opens through CNAccountManager's login launch.
        CNAccountManager.getInstance().launchLogin(activity, callback);
    }

    @Override
    public void openPrivacyAgreementWindow(Activity activity, WACallback<Boolean> callback) {
        Intent intent = new Intent(activity, CNAgreementDialogActivity.class);
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNAgreement.toRequestCode();
        // Cancel maps to onCancel, OK to onSuccess and any other result code to onError 400. The
        // success value is the negation of the isNotShowUi extra, so a missing intent or extra
        // gives true and isNotShowUi=true gives false.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {

            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        if (callback != null) {
                            callback.onCancel();
                        }
                        break;
                    case Activity.RESULT_OK:
                        if (callback != null) {
                            callback.onSuccess(200, "同意协议",
                                    !(data != null ? data.getBooleanExtra("isNotShowUi", false) : false));
                        }
                        break;
                    default:
                        if (callback != null) {
                            callback.onError(400, "拒绝协议", null, null);
                        }
                }
                return false;
            }
        });
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        // The UI flow passes the activity to deleteAccount, whereas requestDeleteAccount below
        // takes no activity and answers with a WADeleteResult.
        AccountDeletionManager.getInstance().deleteAccount(activity,
                callback);
    }

    @Override
    public void requestDeleteAccount(WACallback<WADeleteResult> callback) {
        AccountDeletionManager.getInstance().applyForDeletion(callback);
    }

    @Override
    public void cancelRequestDeleteAccount(String reviewId, WACallback<WAResult> callback) {
        // Passes the review ID to AccountDeletionManager to cancel that deletion request.
        AccountDeletionManager.getInstance().cancelDeletion(reviewId, callback);
    }

    @Override
    public boolean canCheckIdentity() {
        // canCheckIdentity and identityCheck both go to AccountDeletionManager: the first asks
        // whether identity verification is available, and the second submits the name and card
        // number.
        return AccountDeletionManager.getInstance().canVerifyIdentity();
    }

    @Override
    public void identityCheck(String name, String cardNo, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().verifyIdentity(name, cardNo, callback);
    }
}
