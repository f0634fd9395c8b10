/*
 * Shows a three-step password-reset dialog: first an email or account page, then a new-password
 * page, then a result page. Exactly one step is visible at a time, and currentStep records which
 * one. The steps are chained by listener callbacks: a finished email step opens step 1, a
 * successful reset opens step 2, and the set-password step reads the pending account and code back
 * from the email page. The close button steps back from step 1 to step 0, and from any other step
 * it dismisses the dialog.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

public class ForgotPasswordDialog extends Dialog {
    private SetPasswordPage setPasswordPage;
    private FindPasswordView emailPage;
    private BindSuccessPage resultPage;
    /**
     * 0 means the email page, 1 the set-password page and 2 the result page. It is written only by
     * showStep.
     */
    private int currentStep;

    private boolean emailFlag;

    public ForgotPasswordDialog(Context context, boolean emailFlag) {
        this(context, R.style.WASdkWaUiDialogTheme);
        this.emailFlag = emailFlag;
        initView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        emailPage.release();
        setPasswordPage.release();
        resultPage.onComplete();
    }

    private void bindListeners() {
        View closeButton = findViewById(R.id.wa_sdk_ibtn_close);
        closeButton.setOnClickListener(v -> {
            if (currentStep == 1) {
                showStep(0);
            } else {
                dismiss();
            }
        });

        emailPage = new FindPasswordView(this);
        emailPage.setResetListener(() -> showStep(1));

        setPasswordPage = new SetPasswordPage(this);
        setPasswordPage.setListener(new SetPasswordPage.SetPasswordListener() {
            @Override
            public String[] getAccountInfo() {
                String[] accountInfo = emailPage.getPendingValues();
                // Overwrites the third slot of the email page's values with "1" or "0".
                // SetPasswordPage reads that slot as its isEmail flag.
                accountInfo[2] = emailFlag ? "1" : "0";
                return accountInfo;
            }

            @Override
            public void onResetSuccess() {
                showStep(2);
            }
        });

        resultPage = new BindSuccessPage(this);
    }

    private void initView() {
        setContentView(R.layout.wa_sdk_dialog_forgot_password);
        setCanceledOnTouchOutside(false);

        Resources resources = getContext().getResources();
        float widthScale = 0.95f;
        float screenWidth = resources.getDisplayMetrics().widthPixels;
        float screenHeight = resources.getDisplayMetrics().heightPixels;
        float dialogWidth;
        // Any orientation other than portrait counts as landscape. The width is then taken from
        // heightPixels, the shorter side. For example, a 2400x1080 landscape screen gives 1080 *
        // 0.95 = 1026 px.
        boolean isLandscape = resources.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        if (isLandscape) {
            dialogWidth = screenHeight * widthScale;
        } else {
            dialogWidth = screenWidth * widthScale;
        }

        lParams.width = (int) dialogWidth;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lParams);

        // The pages must exist before showStep, because showStep calls into all three of them.
        bindListeners();
        showStep(0);
    }

    private ForgotPasswordDialog(Context context, int theme) {
        super(context, theme);
    }

    private void showStep(int step) {
        currentStep = step;
        emailPage.setVisible(step == 0);
        setPasswordPage.setPageVisible(step == 1);
        resultPage.setSuccessVisible(step == 2);
    }
}
