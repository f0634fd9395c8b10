/*
 * Keeps one process-wide manager that opens the CN account activity for login and passes later
 * account events to the caller's callback. launchLogin first stores the callback. It then
 * registers a result handler with WACallbackManager under the CNUILogin request code and starts
 * the activity. notifyBoundAccountChanged and notifyRealNameAuthChanged reuse the callback from
 * the most recent launchLogin.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;
import com.wa.sdk.wa.user.UserLoginManager;

/**
 * 账号更改管理器：启动登录界面并通知账号相关变化
 */
public class CNAccountManager extends UserLoginManager {

    /**
     * 单例
     */
    private static volatile CNAccountManager instance;

    /**
     * 账号有关的回调
     */
    private WAAccountCallback accountCallback;

    /**
     * 构造函数
     */
    private CNAccountManager() {
        super();
    }

    /**
     * 获取单例
     *
     * @return 返回单例
     */
    public static CNAccountManager getInstance() {
        // The first null check skips locking once the instance exists. The second check, inside
        // the lock, stops two threads that both passed the first one from building two managers.
        if (instance == null) {
            synchronized (CNAccountManager.class) {
                if (instance == null) {
                    instance = new CNAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动登录界面
     *
     * @param activity 使用登录的Activity
     * @param callback 登录结果回调
     */
    public void launchLogin(Activity activity, WAAccountCallback callback) {
        // Replaces any callback from an earlier call, so both notify methods below report to this
        // latest one.
        accountCallback = callback;
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 1);
        // The same code is used for registration and for startActivityForResult, which routes the
        // result to the handler below. The handler is registered before the activity starts.
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        // 注册回调
        WACallbackManager.getInstance().registerCallbackImpl(requestCode,
                new WACallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // Reads the captured launchLogin parameter, not the field, so a later
                        // launchLogin does not redirect this result. With a null callback every
                        // result is dropped.
                        if (callback != null) {
                            switch (resultCode) {
                                case Activity.RESULT_OK:
                                // Result code 2 is treated exactly like RESULT_OK.
                                case 2: {
                                    // 登录成功
                                    if (data != null
                                            && data.hasExtra("extra_login_result_data")) {
                                        // The caller is told about the new login before the
                                        // account info popup is shown. Both happen only when the
                                        // result extra is present.
                                        WALoginResult result = data.getParcelableExtra("extra_login_result_data");
                                        callback.onLoginAccountChanged(result);
                                        // 新登录的时候显示弹窗
                                        new AccountInfoHelper(activity).show();
                                    } else {
                                        LogUtil.e(SdkConstants.sdkTag, "Login result data is null");
                                    }
                                    break;
                                }
                                case Activity.RESULT_CANCELED:
                                    // 取消切换
                                    LogUtil.d(SdkConstants.sdkTag, "cancel switch");
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Returns true for every result code, including those only logged or
                        // ignored.
                        return true;
                    }
                });
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 通知绑定账号变化
     *
     * @param isSuccess 是否成功
     * @param result    绑定结果
     */
    public void notifyBoundAccountChanged(boolean isSuccess, WABindResult result) {
        // Does nothing until launchLogin has run with a non-null callback.
        if (accountCallback != null) {
            accountCallback.onBoundAccountChanged(isSuccess, result);
        }
    }

    /**
     * 通知实名认证变化
     *
     * @param result 认证结果
     */
    public void notifyRealNameAuthChanged(WAResult result) {
        if (accountCallback != null) {
            accountCallback.onRealNameAuthChanged(result);
        }
    }
}
