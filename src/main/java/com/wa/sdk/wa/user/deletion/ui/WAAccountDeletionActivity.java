package com.wa.sdk.wa.user.deletion.ui;

import android.os.Bundle;

import com.wa.sdk.wa.DeletionAgreementFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * Account deletion screen: the agreement first, then the pages it opens. The result code is the
 * one the pages set (RESULT_OK once the deletion was applied for).
 */
public class WAAccountDeletionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account_deletion);
        containerId = R.id.wa_sdk_fl_container;
        // After recreation the fragment manager restores the stack, so adding again would put a
        // second agreement on it.
        if (savedInstanceState == null) {
            addFragmentToStack(DeletionAgreementFragment.newInstance());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen, not only the top page.
        exit();
    }
}
