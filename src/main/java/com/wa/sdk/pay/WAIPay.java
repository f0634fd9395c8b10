package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.List;

/**
 * Base for per-platform pay modules, registered under the module "PAY".
 */
public abstract class WAIPay {

    /**
     * WAPayProxy passes the application context and a shared counting callback, so each module
     * must answer exactly once.
     */
    public abstract void initialize(Context context, WACallback<WAResult> callback);

    /**
     * Buys productId directly on this platform.
     */
    public abstract void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback);

    /**
     * Buys through this platform's own pay screen for a channel the user picked.
     */
    public void payUI(Activity activity, WASdkPayChannel payChannel, WACallback<WAPurchaseResult> callback) {
        // The default needs a non-null callback and always answers error 400.
        callback.onError(400, "payUI not supported", null, null);
    }

    public abstract void queryInventory(WACallback<WASkuResult> callback);

    /**
     * Lets a native store fill in its own prices for the channels of this platform.
     */
    public void fetchProductInformationForIds(List<WASdkPayChannel> channels) {
    }

    /**
     * WAPayProxy asks only the WINGA module.
     */
    public abstract boolean isPayServiceAvailable(Context context);

    /**
     * Returns whether this module handled the activity result.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * WAPayProxy.onDestroy calls this on every registered pay module, creating any not yet made.
     */
    public abstract void onDestroy();
}
