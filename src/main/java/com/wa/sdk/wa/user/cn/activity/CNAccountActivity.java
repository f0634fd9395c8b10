package com.wa.sdk.wa.user.cn.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.wa.AccountBindFragment;
import com.wa.sdk.wa.AccountCenterFragment;
import com.wa.sdk.wa.AccountChangeFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * Host of the CN account screens. Extra "extra_page_type" picks the first screen: 1 the account
 * center (CNAccountManager), 2 account binding (AccountManager), 3 account switch
 * (AccountLoginHelper). The extras are handed to that screen.
 */
public class CNAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_cn_account);
        // Set before addFragmentToStack, which places the fragment in this container.
        containerId = R.id.wa_sdk_fl_cn_account_container;

        // Null when the intent has no extras; handed on as it is.
        Bundle extras = getIntent().getExtras();
        // 0 when the extra is missing, which falls to the default branch.
        switch (getIntent().getIntExtra("extra_page_type", 0)) {
            case 1:
                addFragmentToStack(AccountCenterFragment.newInstance(extras));
                break;
            case 2:
                addFragmentToStack(AccountBindFragment.newInstance(extras));
                break;
            case 3:
                addFragmentToStack(AccountChangeFragment.newInstance(extras));
                break;
            default:
                // A missing or unknown page type closes the screen at once as cancelled.
                setResult(RESULT_CANCELED);
                exit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logins, binds and the real-name dialog started from these screens report back here.
        WACommonProxy.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The top fragment decides what back does, e.g. popping a page or closing.
        handleBackPressedByTopFragment();
    }
}
