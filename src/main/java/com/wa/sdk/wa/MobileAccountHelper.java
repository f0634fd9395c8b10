/*
 * Validates a mobile number, then either requests a verification code or binds the number through
 * WAUserRequests, reporting outcomes with toasts. One lazily created instance holds a flag
 * recording whether the last code request succeeded. sendValidateCode starts a button countdown,
 * driven by the caller's handler, before the request goes out, and on failure stops it and
 * restores the button. bindMobile notifies CNAccountManager or AccountManager of the new WINGA
 * binding, depending on the bind page's entrance mark.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.user.AccountManager;

import java.util.Locale;

/**
 * @describe 手机号验证码与绑定逻辑
 */
public class MobileAccountHelper {

    /**
     * volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile MobileAccountHelper instance;
    /**
     * Shared by every caller through the singleton. Only a successful code request sets it to
     * true.
     */
    private boolean validateCodeSent = false;

    public static MobileAccountHelper getInstance(){
        if(null == instance){
            synchronized(MobileAccountHelper.class){
                if(null==instance){
                    instance = new MobileAccountHelper();
                }
            }
        }
        return instance;
    }

    public boolean isValidateCodeSent() {
        return validateCodeSent;
    }

    /**
     * Returns null, without starting a countdown, when the number is empty or fails verifyMobile.
     * Otherwise the button is disabled and shows the countdown text. Example: initialCountdown 60
     * shows the format with "60" and posts a message with what=timerMessage, arg1=60 and obj=btn
     * after 1000 ms for the caller's handler.
     */
    public AsyncTask sendValidateCode(Activity activity, Handler handler, Button btn, int businessType, String mobile, int timerMessage, int initialCountdown){
        if(StringUtil.isEmpty(mobile)){
            ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_is_empty);
            return null;
        }

        if (!WAUtil.verifyMobile(mobile)) {
            Toast.makeText(activity, R.string.wa_sdk_please_enter_right_phone,
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        String countdownFormat = activity.getString(R.string.wa_sdk_request_validate_code_need_time);
        btn.setEnabled(false);
        btn.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(initialCountdown)));
        Message message = handler.obtainMessage(timerMessage, initialCountdown, 0);
        message.obj = btn;
        handler.sendMessageDelayed(message, 1000);

        return WAUserRequests.getInstance().sendMobileValidateCode(mobile, businessType, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                ToastUtils.showShortToast(activity, R.string.wa_sdk_send_validate_code_success);
                btn.setFocusable(true);
                btn.requestFocus();
                setValidateCodeSent(true);
            }

            // Removing pending timerMessage messages stops the countdown. The button then becomes
            // usable again with its original label.
            @Override
            public void onCancel() {
                setValidateCodeSent(false);
                handler.removeMessages(timerMessage);
                if(btn != null){
                    btn.setEnabled(true);
                    btn.setText(R.string.wa_sdk_request_vaild_code);
                }
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                setValidateCodeSent(false);
                handler.removeMessages(timerMessage);
                if(btn != null){
                    btn.setEnabled(true);
                    btn.setText(R.string.wa_sdk_request_vaild_code);
                }

                // -402 and 500 get fixed messages. Any other code shows the server message, or a
                // fixed fallback text when it is empty.
                switch (code) {
                    case -402:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_server_error);
                        break;
                    default:
                        ToastUtils.showShortToast(activity, StringUtil.isEmpty(msg) ? "未知错误" : msg);
                        break;
                }
            }
        });
    }

    public void setValidateCodeSent(boolean validateCodeSent) {
        this.validateCodeSent = validateCodeSent;
    }

    /**
     * Checks run in order: empty number, invalid number, empty code. The first failure shows its
     * toast and returns null without sending a request.
     */
    public AsyncTask bindMobile(Activity activity, Bundle bundle, String mobile, String validateCode, int validateCodeType, final AccountBindFragment.ResultCallback callback){
        if(StringUtil.isEmpty(mobile)){
            ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_is_empty);
            return null;
        }

        if (!WAUtil.verifyMobile(mobile)) {
            Toast.makeText(activity, R.string.wa_sdk_please_enter_right_phone,
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        if (StringUtil.isEmpty(validateCode)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_validate_code_is_empty);
            return null;
        }

        // The mobile number is passed as both of the first two arguments.
        return WAUserRequests.getInstance().bindWAAccount(mobile, mobile, null, "", validateCode, validateCodeType, true, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                // A null result shows the bind-failed toast and returns before the callback or any
                // manager is notified.
                if (result == null) {
                    ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_faild);
                    return;
                }
                // The callback receives 200 on success, -100 on cancel and the server code on
                // error. The success toast appears only when a callback is present.
                if (callback != null) {
                    callback.onResult(200);
                    ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_account_success);
                }

                WABindResult bindResult = new WABindResult();
                bindResult.setPlatform("WINGA");
                // The entry mark comes from the bind page's arguments and defaults to 2. Only the
                // value 1 routes the change to CNAccountManager.
                int entrance = null != bundle ? bundle.getInt("account_bind_page_from_mark", 2) : 2;
                if(entrance==1) {
                    CNAccountManager.getInstance().notifyBoundAccountChanged(true,bindResult);
                }else{
                    AccountManager.getInstance().notifyBoundAccountChanged(true, bindResult);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onResult(-100);
                }
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                if (callback != null) {
                    callback.onResult(code);
                }
                // 4033 shows the server's own message text. 4031, 500 and -402 have fixed
                // messages, and every other code shows a generic bind failure.
                switch (code) {
                    case 4033:
                        ToastUtils.showShortToast(activity, msg);
                        break;
                    case 4031:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_registered);
                        break;
                    case 500:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_server_error);
                        break;
                    case -402:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_network_error);
                        break;
                    default:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_faild);
                }
            }

        });
    }
}
