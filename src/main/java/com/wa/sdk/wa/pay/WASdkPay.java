package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.PurchaseLogger;

/**
 * Pay component of the WINGA platform: products and purchases through PayManager, purchase reports
 * through WAPayReporter and the pay-flow log through PurchaseLogger.
 */
public class WASdkPay extends WAIPay {

    /**
     * Set only by initialize; isPayServiceAvailable reports it.
     */
    private boolean initialized = false;

    @Override
    public void initialize(Context context, WACallback<WAResult> callback) {
        // Sends again the purchase reports a former run could not deliver.
        WAPayReporter.getInstance().initialize(context);
        PurchaseLogger.getInstance().init(context);
        initialized = true;
        if (callback != null) {
            // Always reports success with 200; there is no failing path here.
            callback.onSuccess(200, "Initialize success", new WAResult(200, "Initialize success"));
        }
    }

    @Override
    public void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        PayManager.getInstance().pay(activity, productId, extInfo, callback);
    }

    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
        PayManager.getInstance().queryProducts(callback);
    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        // The context is not used; true once initialize has run on this instance.
        return initialized;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // This component handles no activity results, so the next one may.
        return false;
    }

    /**
     * Closes the pay dialog that is open.
     */
    @Override
    public void onDestroy() {
        // Called from onDestroy, so a pay dialog does not outlive the component.
        PayManager.getInstance().onReset();
    }

    /**
     * Writes one entry of the pay-flow log, or uploads it when the online config asks for that.
     */
    public void payLog(String channel, String filename, String content) {
        // The channel and filename are passed through as given.
        PurchaseLogger.getInstance().log(channel, filename, content);
    }
}
