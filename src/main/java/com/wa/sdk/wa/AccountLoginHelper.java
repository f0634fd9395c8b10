/*
 * Opens the account UI screen for login and turns its activity result into calls on the caller's
 * callback. The instance is a lazily created singleton. startLogin registers a result handler
 * under the login request code before it launches the screen. That handler reports success with
 * the parcelled login result, a cancellation, or an error, and isChangeAccountEnabled reads a
 * switch from the online client parameters.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.UserLoginManager;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;

public class AccountLoginHelper extends UserLoginManager {

    /**
     * Declared volatile so the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AccountLoginHelper instance;

    private AccountLoginHelper() {
    }

    public static AccountLoginHelper getInstance() {
        if (instance == null) {
            synchronized (AccountLoginHelper.class) {
                if (instance == null) {
                    instance = new AccountLoginHelper();
                }
            }
        }
        return instance;
    }

    public void startLogin(Activity activity, WACallback loginCallback) {
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 3);
        // The same request code keys both the registered handler and startActivityForResult, so
        // the screen's result is routed back to this handler.
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNUILogin.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // With no callback the result is still consumed, since true is returned in every
                // case.
                if (loginCallback != null) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                        // Result code 2 is handled exactly like RESULT_OK.
                        case 2: {
                            // 登录成功
                            if (data != null && data.hasExtra("extra_login_result_data")) {
                                WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                                loginCallback.onSuccess(200, "Login success", loginResult);
                                // The account info view is shown only after the callback has
                                // received the success.
                                new AccountInfoHelper(activity).show();
                            } else {
                                loginCallback.onError(400, "Login result data is null", null, null);
                            }
                            break;
                        }
                        case Activity.RESULT_CANCELED: {
                            // 取消登录
                            loginCallback.onCancel();
                            break;
                        }
                        // Any other result code is an error; the code and message come from the
                        // parcelled result when it is present, otherwise 400 with a generic
                        // message.
                        default: {
                            if (data != null && data.hasExtra("extra_login_result_data")) {
                                WALoginResult loginResult = data.getParcelableExtra("extra_login_result_data");
                                loginCallback.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                            } else {
                                loginCallback.onError(400, "Login failed", null, null);
                            }
                            break;
                        }
                    }
                }
                return true;
            }
        });
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isChangeAccountEnabled() {
        // Any non-zero value enables the feature.
        return WASdkOnlineParameter.getInstance().getClientParameter().getEnableChangeAccount() != 0;
    }

}
