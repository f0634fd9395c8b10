/*
 * Dialog for binding an account by mobile number or by email, with one tab per method.
 * Construction sizes the window, initializes WAUserRequests, builds both pages and shows the
 * mobile tab. A page reports success through its listener, which marks bindSucceeded, reports code
 * 200 to the BindDialogListener and dismisses. dismiss reports onCancel only when no bind
 * succeeded, then releases both pages. setListener has to be called before the dialog can close or
 * a bind can finish, because the listener is used without a null check.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.wa.sdk.user.model.WABindResult;

public class BindWaDialog extends Dialog {

    private Button bindMobileTab;
    private Button bindEmailTab;

    private MobileBindPage mobilePage;
    private BindEmailPage emailPage;

    private BindDialogListener listener;
    private boolean bindSucceeded;

    public BindWaDialog(Context context) {
        super(context, R.style.WASdkWaUiDialogTheme);
        initWindow();
    }

    private void initWindow() {
        setContentView(R.layout.wa_sdk_dialog_bind_wa);
        setCanceledOnTouchOutside(false);

        Resources resources = getContext().getResources();
        final float width = resources.getDisplayMetrics().widthPixels;
        final float height = resources.getDisplayMetrics().heightPixels;
        final boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (isPortrait) {
            // Portrait takes 95% of screen width and landscape 95% of screen height, so the dialog
            // keeps about the same width when rotated: on a 1080x2340 screen it is 1026 px either
            // way.
            params.width = (int) (width * 0.95f);
        } else {
            params.width = (int) (height * 0.95f);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // The pages send their requests through this singleton, so it is initialized before they
        // are built.
        WAUserRequests.getInstance().initialize(getContext());
        initTabs();
        selectTab(0);
    }

    private void initTabs() {
        bindMobileTab = findViewById(R.id.wa_sdk_tab_bind_mobile);
        bindEmailTab = findViewById(R.id.wa_sdk_tab_bind_email);
        bindMobileTab.setOnClickListener(view -> selectTab(0));
        bindEmailTab.setOnClickListener(view -> selectTab(1));

        ImageButton ibtnClose = findViewById(R.id.wa_sdk_ibtn_close);
        ibtnClose.setOnClickListener(view -> dismiss());

        mobilePage = new MobileBindPage(this);
        mobilePage.setListener(result -> {
            // Set before dismiss so the dismiss override does not also report onCancel.
            bindSucceeded = true;
            listener.onBindResult(200, "success", result);
            dismiss();
        });

        emailPage = new BindEmailPage(this);
        emailPage.setListener(result -> {
            bindSucceeded = true;
            listener.onBindResult(200, "success", result);
            dismiss();
        });

        selectTab(0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!bindSucceeded) {
            listener.onCancel();
        }
        // Released after closing so the pages' timers and pending requests stop.
        mobilePage.release();
        emailPage.release();
    }

    public void setListener(BindDialogListener listener) {
        this.listener = listener;
    }

    private void selectTab(int pagePosition) {
        // Position 0 means mobile and 1 means email; any other value hides both pages.
        bindMobileTab.setSelected(pagePosition == 0);
        bindEmailTab.setSelected(pagePosition == 1);

        mobilePage.setMobilePageVisible(pagePosition == 0);
        emailPage.setLayoutVisible(pagePosition == 1);
    }

    public interface BindDialogListener {
        void onCancel();
        void onBindResult(int  code, String message, WABindResult result);
    }
}
