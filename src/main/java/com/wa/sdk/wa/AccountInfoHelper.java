package com.wa.sdk.wa;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.user.WALoginSession;

/**
 * The "welcome back" note shown at the top after a CN login, with the logged-in account.
 */
public class AccountInfoHelper {

    private final Activity activity;

    public AccountInfoHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // A new session is read on every show, so the text reflects what is stored at that moment.
        WALoginSession session = new WALoginSession(activity);
        // The WA user name is the mobile number of an account login; other logins show the user id.
        String account = session.getWAUserName();
        account = StringUtil.isEmpty(account) ? session.getUserId() : WAUtil.maskMobile(account);

        // Inflated with no parent, so the layout params of the XML root are dropped and the toast
        // decides the size.
        View view = activity.getLayoutInflater().inflate(R.layout.wa_sdk_layout_cn_login_success, null);
        TextView messageView = view.findViewById(R.id.tv_login_success_message);
        // The account is the only format argument of this string.
        messageView.setText(activity.getString(R.string.wa_sdk_welecome_back, account));
        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Shown at the top center with no offset.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
