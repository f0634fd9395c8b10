/*
 * Lists one of two WALogcat log buffers, chosen by mode: 1 for the primary log and 2 for the
 * secondary. Any other mode gives an empty list, because getCount returns 0 and getItem returns
 * null. Each row is a TextView with black text that is created once and then recycled.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.common.logcat.WALogcat;

public class LogListAdapter extends BaseAdapter {

    private Context context;
    private int mode;

    public LogListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public CharSequence getItem(int position) {
        switch (mode) {
            case 1:
                return WALogcat.getInstance().getPrimaryLog(position);
            case 2:
                return WALogcat.getInstance().getSecondaryLog(position);
            default:
                break;
        }
        return null;
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 1:
                return WALogcat.getInstance().getPrimaryLogCount();
            case 2:
                return WALogcat.getInstance().getSecondaryLogCount();
            default:
                break;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // New rows are styled once and recycled rows keep that styling, so only the text is set
        // per call. setPadding takes raw pixels, so the padding is not density-scaled, unlike the
        // 14sp text.
        if(convertView == null){
            textView = new TextView(this.context);
            convertView = textView;
            textView.setTextColor(Color.BLACK);
            textView.setPadding(5, 5, 5, 5);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        } else {
            textView = (TextView)convertView;
        }

        textView.setText(getItem(position));
        return convertView;
    }
}
