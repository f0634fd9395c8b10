package com.wa.sdk.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.wa.sdk.core.WASdkProperties;

/**
 * Short toasts. Call on the main thread.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shows the text with the SDK's application context, so it needs WASdkProperties initialised.
     */
    public static void showShortToast(int resId) {
        // The resource is resolved through the application context, so its configuration and
        // locale apply.
        showShortToast(WASdkProperties.getInstance().getApplicationContext(), resId);
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        // The text is shown as given; Toast.makeText needs a thread with a Looper.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
