/*
 * A Dialog with a fixed layout holding a title, divider, message and two buttons, with its window
 * sized to wrap its content and centred. Every constructor ends in initDialog, which sets the
 * layout, applies the window size and binds the views. The chained setters then fill and reveal
 * parts of the layout. Button taps go to DialogInterface.OnClickListener callbacks with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The tap handlers do not dismiss the dialog; the listener
 * gets the dialog and must do that itself.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;
    /**
     * Stays null until the matching setter runs, and a tap on that button then does nothing.
     */
    private OnClickListener positiveListener = null;
    private OnClickListener negativeListener = null;

    public CustomDialog(Context context) {
        this(context, R.style.WASdkCustomDialogTheme);
    }

    public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        // The theme is found by name at run time, not through an R constant; getIdentifier returns
        // 0 when the name is not found.
        super(context, getResourceId(context, "WASdkCustomDialogTheme", "style"));
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
        // Cancelable and cancel listener are set before initDialog, so they are in place before
        // any view is bound.
        initDialog(context);
    }

    public CustomDialog(Context context, int resId) {
        super(context, resId);
        initDialog(context);
    }

    private void initDialog(Context context) {
        this.context = context;
        // setContentView must come before bindViews, because findViewById searches the content
        // view.
        setContentView(R.layout.wa_sdk_layout_custom_dialog);
        context.getResources().getDisplayMetrics();
        // Width and height use WRAP_CONTENT, so the dialog's size follows the layout, not the
        // screen.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
        bindViews();
    }

    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private void bindViews() {
        titleView = this.findViewById(R.id.wa_sdk_tv_custom_dialog_title);
        dividerView = this.findViewById(R.id.wa_sdk_view_custom_dialog_divider);
        messageView = this.findViewById(R.id.wa_sdk_tv_custom_dialog_message);
        negativeButton = this.findViewById(R.id.wa_sdk_btn_custom_dialog_negative);
        positiveButton = this.findViewById(R.id.wa_sdk_btn_custom_dialog_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != positiveListener) {
                    positiveListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != negativeListener) {
                    negativeListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    /**
     * A resId of 0 is ignored and leaves the title as the layout had it; otherwise the divider is
     * shown together with the title.
     */
    public CustomDialog setTitleResId(int resId) {
        if (0 != resId) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resId);
            dividerView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * A null title changes nothing, while an empty string still makes the title and divider
     * visible.
     */
    public CustomDialog setTitleText(CharSequence title) {
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            dividerView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomDialog setMessageResId(int resId) {
        if (0 != resId) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(resId);
        }
        return this;
    }

    /**
     * Always makes the button visible; a null listener gives a visible button that does nothing.
     */
    public CustomDialog setPositiveButton(int resId, OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(resId);
        this.positiveListener = listener;
        return this;
    }

    public CustomDialog setNegativeButton(int resId, OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(resId);
        this.negativeListener = listener;
        return this;
    }

    /**
     * Both setTitle overrides send the framework's title calls to the custom title view, not the
     * window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    @Override
    public void setTitle(int resId) {
        setTitleResId(resId);
    }
}
