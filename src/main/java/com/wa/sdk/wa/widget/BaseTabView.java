package com.wa.sdk.wa.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The view of one tab of a tab host; a subclass fills it from its layout.
 */
public class BaseTabView extends LinearLayout {

    public BaseTabView(Context context) {
        super(context);
        // Children are centred both ways.
        setGravity(Gravity.CENTER);
    }
}
