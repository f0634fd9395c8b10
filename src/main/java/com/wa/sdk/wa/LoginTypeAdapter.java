/*
 * Feeds the CN login way list: the caller adds login types in order, and each row gets a name
 * string and a left icon chosen from the type's platform. QQ, WeChat and guest each have their own
 * name and icon, and every other platform is shown as mobile login.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the CN login way list: an icon and a name per platform.
 */
public class LoginTypeAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<WASdkLoginType> items = new ArrayList<>();

    public LoginTypeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Passing false lets a caller add several types and refresh once, but a list shown before a
     * later refresh still has the old count.
     */
    public void addLoginType(WASdkLoginType loginType, boolean refresh) {
        items.add(loginType);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WASdkLoginType getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the list's layout
            // params while the adapter returns it itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.wa_sdk_item_cn_login_way, parent, false);
        }
        TextView nameView = convertView.findViewById(R.id.tv_login_way_name);
        // Compared as exact strings: "qq" or any other spelling falls through to the mobile login
        // row, as does every platform not listed.
        switch (getItem(position).getPlatform()) {
            case "QQ":
                nameView.setText(R.string.wa_sdk_visitor_qq);
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_sdk_ic_cn_qq, 0, 0, 0);
                break;
            case "WECHAT":
                nameView.setText(R.string.wa_sdk_visitor_wx);
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_sdk_ic_cn_wechat, 0, 0, 0);
                break;
            case "GUEST":
                nameView.setText(R.string.wa_sdk_visitor_login);
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_sdk_ic_cn_anonymous, 0, 0, 0);
                break;
            default:
                nameView.setText(R.string.wa_sdk_mobile_login);
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_sdk_ic_cn_phone, 0, 0, 0);
                break;
        }
        return convertView;
    }
}
