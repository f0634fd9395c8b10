/*
 * First screen of account deletion: it shows the agreement text with the buffer-day count in red,
 * and makes the agreement name a red link that opens the protocol URL in a WebDialog. The URL and
 * day count come from the online client parameters each time the view is built. Cancel calls
 * exitApp. Next does nothing but show a toast until the checkbox is ticked. After that, it opens
 * RealNameFragment when WAUserProxy.canCheckIdentity is true. Otherwise it asks
 * AccountDeletionManager to apply for deletion and, on success, opens DeletionApplySuccessFragment
 * with the returned dates.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

public class DeletionAgreementFragment extends BaseFragment {

    private CheckBox readCheckBox;
    /**
     * Filled in initViews and read later by openProtocolPage when either link is tapped.
     */
    private String protocolUrl;

    public static DeletionAgreementFragment newInstance() {
        return new DeletionAgreementFragment();
    }

    public DeletionAgreementFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_deletion_agreement, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        TextView contentTv = rootView.findViewById(R.id.wa_sdk_tv_content);
        readCheckBox = rootView.findViewById(R.id.wa_sdk_cb_id_read);
        TextView iReadTv = rootView.findViewById(R.id.wa_sdk_tv_i_read);
        TextView cancelTv = rootView.findViewById(R.id.wa_sdk_tv_cancel);
        TextView nextTv = rootView.findViewById(R.id.wa_sdk_tv_next);
        // Read each time the view is built, so a changed online value shows up on the next view
        // creation.
        WAParameterResult waParameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        protocolUrl = waParameterResult.getDeleteAccountProtocolURL();
        int bufferDays = waParameterResult.getAccountDeleteBufferDays();
        final String agreementName = getString(R.string.wasdk_ad_agreement_match1);
        // The same count fills three placeholders; with 7 buffer days each placeholder becomes 7.
        String content = getString(R.string.wasdk_ad_agreement_content, bufferDays, bufferDays, bufferDays);
        // The count's decimal text, e.g. 15 gives "15", is the substring passed to setColor for
        // highlighting.
        String bufferDaysText = "" + bufferDays;
        SpannableUtils.with(contentTv, content)
                .setClick(agreementName, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openProtocolPage();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(Color.RED);
                    }
                })
                .setColor(bufferDaysText, Color.RED)
                .complete();

        // The "have read" line gets the same link and opens the same protocol page.
        SpannableUtils.with(iReadTv, getString(R.string.wasdk_ad_agreement_haveread))
                .setClick(agreementName, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openProtocolPage();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(Color.RED);
                    }
                })
                .complete();

        // Both buttons put their action in onThrottledClick of
        // BaseUiHelper.ThrottledClickListener, not in onClick.
        cancelTv.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                exitApp();
            }
        });

        nextTv.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                confirmAgreement();
            }
        });
    }

    private void confirmAgreement() {
        // With the box unticked, a toast is the only effect; no request is made.
        if (!readCheckBox.isChecked()) {
            showShortToast(R.string.wasdk_ad_agreement_readalert);
        } else {
            // When identity can be checked, the request is not made here and the flow moves to the
            // real-name screen.
            if (WAUserProxy.canCheckIdentity()) {
                addFragment(RealNameFragment.newInstance());
            } else {
                AccountDeletionManager.getInstance().applyForDeletion(new WACallback<WADeleteResult>() {
                    @Override
                    public void onCancel() {
                        showShortToast(R.string.wa_sdk_cancel);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, WADeleteResult result, Throwable error) {
                        onApplyError(errorCode, errorMsg, result, error);
                    }

                    @Override
                    public void onSuccess(int code, String message, WADeleteResult result) {
                        onApplySuccess(code, message, result);
                    }

                    // These helpers sit on the anonymous callback and are reached only through
                    // onError and onSuccess.
                    public void onApplyError(int errorCode, String errorMsg, WADeleteResult result, Throwable error) {
                        showShortToast("Error:" + errorCode + "," + errorMsg);
                    }

                    public void onApplySuccess(int code, String message, WADeleteResult result) {
                        // The result's apply and delete dates become the arguments of the success
                        // screen.
                        addFragment(DeletionApplySuccessFragment.newInstance(result.getApplyDate(),
                                result.getDeleteDate()));
                    }
                });
            }
        }
    }

    private void openProtocolPage() {
        Context context = getContext();
        String url = protocolUrl;
        // With no context (for example when the fragment is detached) or an empty URL, it only
        // logs and no dialog opens.
        if (null == context || TextUtils.isEmpty(url)) {
            LogUtil.e(SdkConstants.sdkTag, "Context:" + context + " url:" + url);
            return;
        }
        WebDialog webDialog = new WebDialog(context);
        webDialog.setCallback(null);
        webDialog.showUrl(getString(R.string.wasdk_ad_agreement_match1), url);
    }
}
