/*
 * initialize fans out to every PAY component and gathers their answers in one InitCallback, which
 * reports to the caller only when its count reaches zero. queryInventory, isPayServiceAvailable
 * and payUI look up only the WINGA/PAY component, and fail with -102 (or return false) when it
 * cannot be created. onDestroy walks the same PAY list as initialize. Because WAComponentFactory
 * caches by class name, both reach the same module instances.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry points of payment. Products and purchases go through the WINGA pay module, which
 * offers the other pay channels itself; initialize and onDestroy reach every pay module.
 */
public final class WAPayProxy {

    private WAPayProxy() {
    }

    /**
     * Initializes every registered pay module and answers once, after all of them have: success
     * only when each one succeeded, otherwise the first error or cancel.
     */
    public static void initialize(Activity activity, WACallback<WAResult> callback) {
        // Components that fail to be created are dropped, so the count covers only modules that
        // exist.
        List<WAIPay> pays = new ArrayList<>();
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule("PAY").values()) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (null != pay) {
                pays.add(pay);
            }
        }
        // With no module at all the caller gets -102 at once, and no InitCallback is made.
        if (pays.isEmpty()) {
            LogUtil.e(WAConstants.TAG, "WAPayProxy--Pay api not supported : load api failed");
            if (callback != null) {
                callback.onError(-102, "Pay api not supported : load api failed", null, null);
            }
            return;
        }
        // All modules share one InitCallback. For example, with three modules pending starts at 3,
        // and only the third answer reaches the caller.
        InitCallback initCallback = new InitCallback(pays.size(), callback);
        for (WAIPay pay : pays) {
            // Each module gets the application context rather than the activity.
            pay.initialize(activity.getApplicationContext(), initCallback);
        }
    }

    public static void queryInventory(WACallback<WASkuResult> callback) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (null == pay) {
            LogUtil.e(WAConstants.TAG, "WAPayProxy--Query inventory failed: WA pay not supported");
            if (callback != null) {
                callback.onError(-102, "Pay api not supported for WINGA platform : load api failed", null, null);
            }
            return;
        }
        pay.queryInventory(callback);
    }

    public static boolean isPayServiceAvailable(Context context) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (null == pay) {
            LogUtil.e(WAConstants.TAG, "WAPayProxy--WA pay not supported");
            return false;
        }
        return pay.isPayServiceAvailable(context);
    }

    /**
     * Starts a purchase of the WA product; the WINGA module lets the user choose among the
     * product's pay channels.
     */
    public static void payUI(Activity activity, String waProductId, String extInfo,
                             WACallback<WAPurchaseResult> callback) {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (null == pay) {
            LogUtil.e(WAConstants.TAG, "WAPayProxy--Pay failed: WA pay not supported");
            if (callback != null) {
                callback.onError(-102, "Pay api not supported for WINGA platform : load api failed", null, null);
            }
            return;
        }
        // This forwards to WAIPay.pay, not WAIPay.payUI.
        pay.pay(activity, waProductId, extInfo, callback);
    }

    public static void onDestroy() {
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule("PAY").values()) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (null != pay) {
                pay.onDestroy();
            }
        }
    }

    /**
     * Counts the answers of the pay modules and keeps the first failure.
     */
    private static class InitCallback implements WACallback<WAResult> {
        private final WACallback<WAResult> callback;
        /**
         * Counts the answers still expected; it drops by one for every onSuccess, onError or
         * onCancel.
         */
        private int pending;
        /**
         * At most one of failed and canceled is ever set, and whichever outcome arrives first
         * wins.
         */
        private boolean failed;
        private boolean canceled;
        private int errorCode;
        private String errorMessage;
        private WAResult errorResult;
        private Throwable errorThrowable;

        InitCallback(int count, WACallback<WAResult> callback) {
            this.pending = count;
            this.callback = callback;
        }

        /**
         * The methods are synchronized so that the count and the first-failure fields change
         * together if answers arrive on several threads.
         */
        @Override
        public synchronized void onSuccess(int code, String message, WAResult result) {
            done(code, message, result);
        }

        @Override
        public synchronized void onError(int code, String message, WAResult result, Throwable throwable) {
            LogUtil.e(WAConstants.TAG, "WAPayProxy--Pay initialize failed: " + code + " " + message);
            // Only the first failure is recorded; an error that follows a cancel leaves the cancel
            // in place.
            if (!failed && !canceled) {
                failed = true;
                errorCode = code;
                errorMessage = message;
                errorResult = result;
                errorThrowable = throwable;
            }
            done(code, message, result);
        }

        @Override
        public synchronized void onCancel() {
            if (!failed && !canceled) {
                canceled = true;
            }
            // A cancel still counts as one answer, with no code or result of its own.
            done(0, null, null);
        }

        private void done(int code, String message, WAResult result) {
            pending--;
            // With a null caller callback, answers are still counted but nothing is reported.
            if (pending != 0 || callback == null) {
                return;
            }
            if (failed) {
                callback.onError(errorCode, errorMessage, errorResult, errorThrowable);
            } else if (canceled) {
                callback.onCancel();
            } else {
                // On full success the caller gets the code, message and result of the last module
                // to answer. With modules A then B, the caller receives B's answer.
                callback.onSuccess(code, message, result);
            }
        }
    }
}
