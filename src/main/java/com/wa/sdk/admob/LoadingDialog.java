package com.wa.sdk.admob;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The SDK's loading dialog, shown while an ad loads.
 */
public class LoadingDialog extends com.wa.sdk.wa.widget.LoadingDialog {

    private LoadingDialog(Activity activity, CharSequence message, boolean cancelable,
                          boolean cancelOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        super(activity, message, cancelable, cancelOnTouchOutside, cancelListener);
    }

    public static LoadingDialog show(Activity activity, CharSequence message, boolean cancelable,
                                     boolean cancelOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(activity, message, cancelable, cancelOnTouchOutside, cancelListener);
        dialog.show();
        return dialog;
    }
}
