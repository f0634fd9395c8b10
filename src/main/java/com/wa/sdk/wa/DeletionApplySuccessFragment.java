/*
 * Confirmation screen shown after a deletion request. newInstance stores the apply and delete
 * dates as arguments, and initViews reads them back. initViews formats two text blocks from the
 * dates and the online buffer-day count. In the second block the count and dates are red; in the
 * third the count is blue. Finish sets RESULT_OK and then calls exitApp.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class DeletionApplySuccessFragment extends BaseFragment {

    /**
     * The keys "applyDate" and "deleteDate" must match those read in initViews. The fragment must
     * be built here, since initViews calls getArguments without a null check.
     */
    public static DeletionApplySuccessFragment newInstance(String applyDate, String deleteDate) {
        Bundle bundle = new Bundle();
        bundle.putString("applyDate", applyDate);
        bundle.putString("deleteDate", deleteDate);
        DeletionApplySuccessFragment fragment = new DeletionApplySuccessFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public DeletionApplySuccessFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_deletion_apply_success, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        TextView content2Tv = rootView.findViewById(R.id.wa_sdk_tv_content2);
        TextView content3Tv = rootView.findViewById(R.id.wa_sdk_tv_content3);
        String applyDate = getArguments().getString("applyDate");
        String deleteDate = getArguments().getString("deleteDate");
        int bufferDays = WASdkOnlineParameter.getInstance().getClientParameter().getAccountDeleteBufferDays();
        // Placeholder order is apply date, delete date, then the buffer-day count twice.
        String content2Text = getString(R.string.wasdk_ad_finished_content2, applyDate,
                deleteDate, bufferDays, bufferDays);
        String content3Text = getString(R.string.wasdk_ad_finished_content3, bufferDays);
        String bufferDaysText = "" + bufferDays;
        // Each setColor looks up its text in the block, so the date strings must appear in the
        // formatted text exactly as passed.
        SpannableUtils.with(content2Tv, content2Text)
                .setColor(bufferDaysText, Color.RED)
                .setColor(applyDate, Color.RED)
                .setColor(deleteDate, Color.RED)
                .complete();
        SpannableUtils.with(content3Tv, content3Text)
                .setColor(bufferDaysText, Color.BLUE)
                .complete();
        rootView.findViewById(R.id.wa_sdk_tv_finish).setOnClickListener(v -> {
            // Reports RESULT_OK before leaving.
            setResultCode(Activity.RESULT_OK);
            exitApp();
        });
    }
}
