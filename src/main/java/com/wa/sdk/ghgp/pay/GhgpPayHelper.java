package com.wa.sdk.ghgp.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.ghgp.LogTag;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

/**
 * The GHGP pay helper behind WAGhgp: starts the web cashier
 * WAGhgpActivity for a channel and turns the result it ends with into callback calls.
 */
public class GhgpPayHelper {

    private static GhgpPayHelper instance;

    private GhgpPayHelper() {
    }

    public static GhgpPayHelper getInstance() {
        // Locked on the class so concurrent first calls create one instance.
        synchronized (GhgpPayHelper.class) {
            if (instance == null) {
                instance = new GhgpPayHelper();
            }
            return instance;
        }
    }

    /**
     * Nothing is set up; it always succeeds at once, and the callback may be null.
     */
    public void initialize(Context context, WACallback<WAResult> callback) {
        if (callback != null) {
            callback.onSuccess(200, "GHGP pay initialize success", new WAResult(200, "GHGP pay initialize success"));
        }
    }

    /**
     * The cashier answers through WACallbackManager, so the host activity must forward its
     * activity results there. The outcome is the code of the "payUIResult" extra, whatever the
     * activity's result code: 200 paid, -100 canceled, anything else failed.
     */
    public void payUI(Activity activity, WASdkPayChannel payChannel, final WACallback<WAPurchaseResult> callback) {
        // Every payment uses this one request code; the host activity's results must reach
        // WACallbackManager with it.
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.GhgpPay.toRequestCode();
        // Registered before the activity starts so the result cannot arrive before its handler.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Missing data or a missing extra gives a null result, answered as error 400.
                WAPurchaseResult result = data == null ? null : (WAPurchaseResult) data.getParcelableExtra("payUIResult");
                LogUtil.d(LogTag.TAG, "WAGhgp--pay result: " + resultCode + " " + result);
                if (callback == null) {
                    // Returning true marks the result handled even when nobody listens.
                    return true;
                }
                if (result == null) {
                    callback.onError(400, "Pay result is null", null, null);
                } else if (200 == result.getCode()) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                } else if (-100 == result.getCode()) {
                    callback.onCancel();
                } else {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
                return true;
            }
        });
        Intent intent = new Intent(activity, WAGhgpActivity.class);
        // The chosen channel reaches WAGhgpActivity as the "payChannel" extra.
        intent.putExtra("payChannel", payChannel);
        activity.startActivityForResult(intent, requestCode);
    }
}
