/*
 * Shows the account manager under a title bar. onCreate adds AccountManagerFragment with the
 * launch extras only on a fresh start, because after recreation the fragment manager restores it.
 * setTitleText and the Bundle form of setResult are public so the hosted pages can change the
 * title and the result. Back and the left title button both leave through exit.
 */
package com.wa.sdk.wa.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.wa.AccountManagerFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * Account manager screen: hosts AccountManagerFragment under a title bar and returns its result
 * to AccountManager.
 */
public class WAAccountActivity extends BaseActivity {

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account);
        containerId = R.id.wa_sdk_fl_account_container;
        // Looked up once here; setTitleText relies on it, so it works only after onCreate.
        titleText = findViewById(R.id.wa_sdk_tv_titlebar_title);
        findViewById(R.id.wa_sdk_btn_titlebar_left).setOnClickListener(v -> exit());
        if (savedInstanceState == null) {
            addFragmentToStack(AccountManagerFragment.newInstance(getIntent().getExtras()));
        }
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setResult(int resultCode, Bundle data) {
        // Copies the bundle's entries as extras of a fresh Intent, which becomes the activity's
        // result data.
        setResult(resultCode, new Intent().putExtras(data));
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bind logins started from this screen (web login, login dialog) deliver their results here.
        WACommonProxy.onActivityResult(this, requestCode, resultCode, data);
    }
}
