package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;

/**
 * Core component of a platform, initialised by WACoreProxy.initialize. The optional services
 * default to "not supported".
 */
public abstract class WAICore {

    public abstract void initialize(Activity activity);

    public abstract void setDebugMode(boolean debugMode);

    /**
     * An empty string means no advertising id is available.
     */
    public String getGGAdvertisingId(Context context) {
        return "";
    }

    public void openReview(Activity activity, WACallback<Boolean> callback) {
        // Error 400 carries false as the result.
        callback.onError(400, "openReview not supported", false, null);
    }

    /**
     * Fetches the deferred app link of an install campaign; the link arrives as the result.
     */
    public void fetchDeferredAppLink(Context context, WACallback<String> callback) {
        // The default answers success with an empty link, so callers must treat "" as no link.
        callback.onSuccess(200, "", "");
    }
}
