package com.wa.sdk.wa.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Window and activity helpers of the SDK screens.
 */
public class WAUiUtils {

    public interface InsetsListener {
        void onInsets(int left, int top, int right, int bottom);
    }

    /**
     * @return the activity behind the context, unwrapping ContextWrappers; null if there is none
     */
    public static Activity getActivityByContext(Context context) {
        // An Activity is itself a ContextWrapper, so it is checked inside the loop; an application
        // context unwraps to a non-wrapper and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A null base context ends the loop, since null is no ContextWrapper.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityAlive(Context context) {
        Activity activity = getActivityByContext(context);
        // Finishing or destroyed activities count as gone, so callers skip work on them.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Lets the activity draw behind the system bars; call before super.onCreate.
     */
    public static void enableEdge2Edge(Activity activity) {
        // Layout flags only: the bars stay visible and the content is drawn under them.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Lays the window out full screen and hands the insets of the system bars and display cutout
     * to the listener, which keeps the content clear of them.
     */
    public static void setInsetsFullScreen(Window window, final InsetsListener listener) {
        View decor = window.getDecorView();
        // Unlike enableEdge2Edge, no HIDE_NAVIGATION flag.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // getInsets(Type) exists from API 30; older versions report the system window
                // insets.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars()
                            | WindowInsets.Type.displayCutout());
                    listener.onInsets(bars.left, bars.top, bars.right, bars.bottom);
                } else {
                    listener.onInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                            insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                }
                // Passes the insets on to the view's own handling, so the rest of the hierarchy
                // still gets them.
                return v.onApplyWindowInsets(insets);
            }
        });
    }
}
