/*
 * Tab view that inflates its own layout into itself and exposes one title text, which can be set
 * as plain text or a string resource.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wa.sdk.wa.widget.BaseTabView;

public class LogcatTabView extends BaseTabView {

    private TextView titleView;

    public LogcatTabView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout, so the title is found on this
        // view.
        View.inflate(context, R.layout.wa_sdk_layout_logcat_tab, this);
        titleView = findViewById(R.id.wa_sdk_tv_logcat_tab_title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }
}
