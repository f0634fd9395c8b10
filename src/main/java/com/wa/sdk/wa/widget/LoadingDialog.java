/*
 * Shows a spinner dialog with an optional message. The static helpers build, configure and show it
 * in one call, and return it so the caller can dismiss it when its request ends.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wa.sdk.wa.R;

/**
 * A progress spinner with an optional message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        // The content view is set here so findViewById finds the message view before show.
        super(context, R.style.WASdkLoadingDialogTheme);
        setContentView(R.layout.wa_sdk_layout_loading_dialog);
    }

    /**
     * Not cancelable: it stays until the caller dismisses it.
     */
    public static LoadingDialog showLoadingDialog(Context context, String message) {
        // Cannot be cancelled by back or an outside touch, and has no cancel listener.
        return showLoadingDialog(context, message, false, false, null);
    }

    public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable,
                                                  boolean cancelOnTouchOutside, OnCancelListener listener) {
        LoadingDialog dialog = new LoadingDialog(context);
        TextView messageView = dialog.findViewById(R.id.wa_sdk_tv_loading_dialog_message);
        messageView.setText(message);
        // A null or empty message hides the text view, leaving only the spinner.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Fires only when the user cancels; a dismiss by the caller does not call it.
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
