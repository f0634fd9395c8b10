/*
 * Controls the account deletion features. Each public entry point checks the online client
 * parameters and, where needed, the login state before it opens the deletion screen, calls
 * AccountApiRequests, or shows a login reminder dialog. Deletion counts as enabled only when
 * isOpenAccountDelete is 1 or 2. Any other value makes the open, apply and cancel paths report
 * error 400 to the callback without sending a request. Results come back through the caller's
 * WACallback, which may be null in every method. The screen flow registers its result handler with
 * WACallbackManager under a fixed request code before it starts the activity.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WActivityLifecycleUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;

/**
 * 账号删除流程管理
 *
 */
public class AccountDeletionManager {
    /**
     * Created lazily by getInstance.
     */
    private static AccountDeletionManager instance;

    private AccountDeletionManager() {
        super();
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static AccountDeletionManager getInstance() {
        if (instance == null) {
            synchronized (AccountDeletionManager.class) {
                if (instance == null) {
                    instance = new AccountDeletionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开账号删除申请界面，界面关闭后通过callback返回结果
     */
    public void deleteAccount(Activity activity, WACallback callback) {

        // When checkDeletionAvailable returns true it has already reported the error to the
        // callback, so this only stops.
        if (checkDeletionAvailable(callback)) return;

        // 按界面返回的resultCode回调：成功、取消或错误
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.AccountDeletion.toRequestCode();
        // Success reports code 200 with no data. Any resultCode other than OK or CANCELED maps to
        // error 400. For example, RESULT_FIRST_USER (1) falls to default and yields onError(400,
        // "error").
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (callback != null) {
                        callback.onSuccess(200, "success", null);
                    }
                    return false;
                case Activity.RESULT_CANCELED:
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return false;
                default:
                    if (callback != null) {
                        callback.onError(400, "error", null, null);
                    }
                    return false;
            }
        });

        Intent intent = new Intent(activity, WAAccountDeletionActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 为当前登录账号申请删除，成功时回调中返回申请日期和删除日期
     */
    public void applyForDeletion(WACallback callback) {

        if (checkDeletionAvailable(callback)) return;

        // The callback is passed straight through, so on success it receives the WADeleteResult
        // built by AccountApiRequests.
        String userId = WASdkLogin.getInstance().getLoginSession().getUserId();

        AccountApiRequests.applyForAccountDeletion(userId, callback);
    }

    /**
     * 账号删除登录提醒弹窗
     * 仅当 isOpenAccountDelete 为1或2 且 deletingAccountRemind 为1 时弹窗
     *
     * @param userName 弹窗内容中以红色显示的用户名
     * @return 弹窗时返回true，否则返回false
     */
    public boolean showDeletingRemindDialog(String userName, WACallback callback) {
        // The test below is the negation of the rule in the Javadoc. For example,
        // isOpenAccountDelete 2 with remind 0 logs a message and returns false without a dialog.
        WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        int isOpenAccountDelete = parameterResult.getIsOpenAccountDelete();
        int remind = parameterResult.getDeletingAccountRemind();
        if (!((isOpenAccountDelete == 1 || isOpenAccountDelete == 2) && remind == 1)) {
            LogUtil.d("WA_INTERFACE_4.6.0", "账号删除：未开启登录提醒 isOpen:"+isOpenAccountDelete+",remind:"+remind);
            return false;
        }
        // remind==1

        Activity activity = WActivityLifecycleUtil.getInstance().getTopActivity();
        // With no foreground activity there is nothing to attach the dialog to, so the reminder is
        // skipped and false is returned.
        if (activity == null) {
            LogUtil.d("WA_INTERFACE_4.6.0", "账号删除登录提示异常，未找到Activity");
            return false;
        }
        // userName fills the message format and is passed again below so that part of the text is
        // colored red.
        String message = activity.getString(R.string.wasdk_ad_login_alertcontent, userName);

        String title = activity.getString(R.string.wasdk_ad_login_alerttitle);
        String positive = activity.getString(R.string.wasdk_ad_login_goonlogin);
        String negative = activity.getString(R.string.wasdk_ad_login_cancellogin);
        // The strings are resolved before posting. The dialog is built and shown on the UI thread,
        // while this method returns true at once, before the user answers.
        activity.runOnUiThread(()->{
            SpannableStringBuilder spansTitle = SpannableUtils.onlySpan(title)
                    .Color(title, Color.BLACK)
                    .get();
            SpannableStringBuilder spansContent = SpannableUtils.onlySpan(message)
                    .Color(message, Color.BLACK)
                    .Color(userName, Color.RED)
                    .get();
            SpannableStringBuilder spansPositive = SpannableUtils.onlySpan(positive)
                    .Color(positive, Color.BLUE)
                    .get();
            SpannableStringBuilder spansNegative = SpannableUtils.onlySpan(negative)
                    .Color(negative, Color.GRAY)
                    .get();

            // The dialog is not cancelable, so the user must choose either continue (onSuccess 200
            // with a null message) or cancel (onCancel).
            new AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(spansContent)
                    .setCancelable(false)
                    .setPositiveButton(spansPositive, (dialog, which) -> {
                        if (callback != null) {
                            callback.onSuccess(200, null, null);
                        }
                    })
                    .setNegativeButton(spansNegative, (dialog, which) -> {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    })
                    .show();
        });
        return true;
    }

    /**
     * 撤销账号删除申请
     *
     * @param userId 需要撤销删除的用户ID
     */
    public void cancelDeletion(String userId, WACallback callback) {
        // Same enabled check as checkDeletionAvailable but with no login check, so a revoke
        // request can be sent for any userId while logged out.
        int isOpenAccountDelete = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenAccountDelete();
        if (isOpenAccountDelete != 1 && isOpenAccountDelete != 2) {
            if (callback != null) {
                callback.onError(400, "account deletion function is close", null, null);
            }
            return;
        }

        AccountApiRequests.cancelAccountDeletion(userId, callback);
    }

    /**
     * 是否可进行身份验证；目前总是返回false，仅在日志中输出相关参数
     */
    public boolean canVerifyIdentity() {
        // When logged in, logs the open flag, the login real-name flag and the session's real-name
        // status for diagnosis. None of these values changes the result.
        if (!WASdkProperties.getInstance().isLogin()) {
            LogUtil.d("WA_INTERFACE_4.6.0", "可否身份验证:"+false+",未登录");
            return false;
        }

        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        int isOpenAccountDelete = clientParameter.getIsOpenAccountDelete();
        int loginRna = clientParameter.getLoginRna();
        WALoginSession loginSession = WASdkLogin.getInstance().getLoginSession();
        int realNameStatus = loginSession.getUserRealNameStatus();
        String text = "可否身份验证:"+false
                +"\nisOpenAccountDelete:"+isOpenAccountDelete
                +"\nloginRna:"+loginRna
                +"\nrealNameStatus:"+realNameStatus;

        LogUtil.d("WA_INTERFACE_4.6.0", text);
        return false;
    }

    /**
     * 提交实名信息进行身份验证
     *
     * @param realName 姓名
     * @param idCardNo 身份证号
     */
    public void verifyIdentity(String realName, String idCardNo, WACallback callback) {
        // No enabled or login check happens here. The request reads the token and user ID from the
        // current session itself.
        AccountApiRequests.verifyRealNameIdentity(realName, idCardNo, callback);
    }

    /**
     * Returns true when the caller must stop, after reporting why. The disabled check comes before
     * the login check, so a disabled feature is reported even when the user is logged out.
     */
    private boolean checkDeletionAvailable(WACallback callback) {
        // 账号删除没有开启
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        int isOpenAccountDelete = clientParameter.getIsOpenAccountDelete();
        if (isOpenAccountDelete != 1 && isOpenAccountDelete != 2) {
            if (callback != null) {
                callback.onError(400, "account deletion function is close", null, null);
            }
            return true;
        }

        // 没有登录用户
        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(400, "user not login", null, null);
            }
            return true;
        }

        return false;
    }
}
