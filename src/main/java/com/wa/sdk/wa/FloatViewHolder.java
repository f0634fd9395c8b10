/*
 * Holds the window manager, layout parameters and view for one floating overlay so that it can be
 * attached, repositioned and detached later. Each method acts only when the fields it needs are
 * non-null. addView logs any failure, removeView ignores failures, and updateView lets
 * window-manager exceptions propagate.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.wa.sdk.common.utils.LogUtil;

public class FloatViewHolder {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View view;
    public Activity activity;

    public void removeView() {
        try {
            if (windowManager != null && view != null) {
                // removeViewImmediate detaches the view synchronously, so the view is gone when
                // this returns.
                windowManager.removeViewImmediate(view);
            }
        }catch (Exception e){

        }
    }

    public void addView(){
        if (windowManager != null && layoutParams != null && view != null){
            try {
                windowManager.addView(view,layoutParams);
            }catch (Exception e){
                LogUtil.e(SdkConstants.sdkTag, "FlowBean--" + LogUtil.getStackTrace(e));
            }
        }else{
            LogUtil.e(SdkConstants.sdkTag, "FlowBean--" + "Logcat Uninitialized");
        }
    }

    public void updateView() {
        if (windowManager != null && view != null && layoutParams != null) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }
}
