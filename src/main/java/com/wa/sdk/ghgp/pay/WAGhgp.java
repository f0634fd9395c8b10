package com.wa.sdk.ghgp.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;

public class WAGhgp extends WAIPay {

    /**
     * Delegates initialization to the shared pay helper.
     *
     * @param appContext
     * @param callback
     */
    @Override
    public void  initialize(Context appContext, WACallback<WAResult> callback) {
        // Every instance hands off to the same GhgpPayHelper singleton, so initialization state is
        // shared.
        GhgpPayHelper.getInstance().initialize(appContext, callback);
    }

    /**
     * Delegates the UI purchase to the shared pay helper.
     *
     * @param activity
     * @param payChannel
     * @param callback
     */
    @Override
    public void payUI(Activity activity, WASdkPayChannel payChannel, WACallback<WAPurchaseResult> callback) {
        GhgpPayHelper.getInstance().payUI(activity, payChannel, callback);
    }

    /**
     * @see WAIPay#pay(Activity, String, String, WACallback)
     */
    @Override
    public void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
    }

    /**
     * @see WAIPay#queryInventory(WACallback)
     */
    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false, so no activity result is ever consumed here.
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        // Reports the service as available only when the factory can create a "GHGP"/"PAY"
        // component.
        return WAComponentFactory.createComponent("GHGP", "PAY") != null;
    }
}
