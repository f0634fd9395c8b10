package com.quaririo.loap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Log and toast helpers of the app.
 */
public class LogUtils {
    /**
     * Every message of the game screen is logged under this tag.
     */
    private static final String TAG = "loap";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Shows a short toast on the main thread, whatever thread calls it.
     */
    public static void toast(final Context context, final String msg) {
        // Toast.makeText needs a Looper on its thread. Posting to the main looper meets that need
        // when the caller is on a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
