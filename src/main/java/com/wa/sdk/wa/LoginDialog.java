/*
 * Shows a login dialog with a mobile tab, an email tab and an email registration page. Each is
 * driven by its own presenter, and all share one LoginPanelHost config. The constructor inflates
 * the layout, sizes the window, initializes WAUserRequests and builds the presenters. startLogin
 * then fills in the account text and config flags, selects the mobile tab and shows the dialog.
 * Any presenter success goes through onLoginSuccess, which reports to the login callback and
 * dismisses. dismiss releases the presenters and reports success or cancel to the result callback.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;

public class LoginDialog extends Dialog {

    /**
     * Tab ids for switchTab. Only TAB_EMAIL_REGISTER swaps to the registration page; the other two
     * choose a tab on the login page.
     */
    private static final int TAB_MOBILE_LOGIN = 0;
    private static final int TAB_EMAIL_LOGIN = 1;
    private static final int TAB_EMAIL_REGISTER = 2;

    private WACallback loginCallback;
    private WACallback resultCallback;

    private String pendingAccount = "";
    private TextView loginMobileTab;
    private TextView loginEmailTab;

    private View loginPage;
    private View registerEmailPage;

    private MobileLoginDialog mobileLoginPresenter;
    private EmailLoginPanel emailLoginPresenter;
    private EmailSignupView emailRegisterPresenter;

    private LoginPanelHost loginConfig;

    /**
     * Set only by onLoginSuccess. dismiss reads it to choose between onSuccess and onCancel on
     * resultCallback.
     */
    private boolean loginSuccess;

    public LoginDialog(Context context) {
        this(context, R.style.WASdkWaUiDialogTheme);
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        setContentView(R.layout.wa_sdk_dialog_login_winga);

        Resources resources = getContext().getResources();
        float screenWidth = resources.getDisplayMetrics().widthPixels;
        float screenHeight = resources.getDisplayMetrics().heightPixels;
        int orientation = resources.getConfiguration().orientation;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        // Width is 95% of the screen width in portrait and 95% of the screen height otherwise. For
        // example, a 1080x2340 portrait screen gives 1026 px, and the same device in landscape
        // (2340x1080) also gives 1026 px.
        if (isPortrait) {
            attributes.width = (int) (screenWidth * 0.95f);
        } else {
            attributes.width = (int) (screenHeight * 0.95f);
        }
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);

        // initSdk must run before initViews, because the presenters are built with loginConfig,
        // which would otherwise still be null.
        initSdk(context);
        initViews(context);
    }

    private void initSdk(Context context) {
        WAUserRequests.getInstance().initialize(context);
        loginConfig = new LoginPanelHost();
        loginConfig.showInDialog = true;
    }

    private void initViews(Context context) {
        loginPage = findViewById(R.id.wa_layout_page_login);
        registerEmailPage = findViewById(R.id.wa_layout_page_register_email);

        loginMobileTab = findViewById(R.id.wa_sdk_tab_login_mobile);
        loginEmailTab = findViewById(R.id.wa_sdk_tab_login_email);
        loginMobileTab.setOnClickListener(v -> switchTab(TAB_MOBILE_LOGIN));
        loginEmailTab.setOnClickListener(v -> switchTab(TAB_EMAIL_LOGIN));
        mobileLoginPresenter = new MobileLoginDialog(this, loginConfig);
        // pendingAccount is still the empty string at this point; startLogin later puts the real
        // account into all three presenters.
        mobileLoginPresenter.setInputText(pendingAccount);
        mobileLoginPresenter.setListener(this::onLoginSuccess);

        emailLoginPresenter = new EmailLoginPanel(this, loginConfig);
        emailLoginPresenter.setInputText(pendingAccount);
        emailLoginPresenter.setRegisterListener(new EmailLoginPanel.RegisterListener() {
            @Override
            public void onRegisterClick() {
                switchTab(TAB_EMAIL_REGISTER);
            }

            @Override
            public void onLoginSuccess(int code, String msg, WALoginResult result) {
                LoginDialog.this.onLoginSuccess(code, msg, result);
            }
        });
        emailRegisterPresenter = new EmailSignupView(this, loginConfig);
        emailRegisterPresenter.setInputText(pendingAccount);
        // All three presenters report success through onLoginSuccess, so the dialog closes the
        // same way whichever page was used.
        emailRegisterPresenter.setSignupListener((code, msg, result) -> onLoginSuccess(code, msg, result));

        findViewById(R.id.wa_sdk_btn_close_login).setOnClickListener(v -> cancel());
        // Closing the registration page goes back to the email login tab rather than closing the
        // dialog.
        findViewById(R.id.wa_sdk_btn_close_register).setOnClickListener(v -> switchTab(TAB_EMAIL_LOGIN));
    }

    private void switchTab(int tab) {
        if (tab == TAB_EMAIL_REGISTER) {
            loginPage.setVisibility(View.GONE);
            registerEmailPage.setVisibility(View.VISIBLE);
            emailRegisterPresenter.setLayoutVisible(true);
        } else {
            loginPage.setVisibility(View.VISIBLE);
            registerEmailPage.setVisibility(View.GONE);
            loginMobileTab.setSelected(tab == TAB_MOBILE_LOGIN);
            loginEmailTab.setSelected(tab == TAB_EMAIL_LOGIN);
            mobileLoginPresenter.setMobileLayoutVisible(tab == TAB_MOBILE_LOGIN);
            emailLoginPresenter.setLayoutVisible(tab == TAB_EMAIL_LOGIN);
        }
    }

    public static void showLogin(Activity activity, boolean canBack, boolean policyAgreed, String account,
                                 WACallback callback, WACallback resultCallback) {
        new LoginDialog(activity).startLogin(canBack, policyAgreed, account, callback, resultCallback);
    }

    public void startLogin(boolean canBack, boolean policyAgreed, String account,
                           WACallback callback, WACallback resultCallback) {
        loginCallback = callback;
        pendingAccount = account;
        this.resultCallback = resultCallback;
        // These flags are written into the LoginPanelHost object that was already handed to all
        // three presenters in initViews.
        loginConfig.canBack = canBack;
        loginConfig.policyAgreed = policyAgreed;

        emailLoginPresenter.setInputText(account);
        mobileLoginPresenter.setInputText(account);
        emailRegisterPresenter.setInputText(account);
        // Touches outside the window do not cancel. The close button calls cancel, which ends in
        // dismiss and so reports onCancel.
        setCanceledOnTouchOutside(false);
        // Every start opens on the mobile tab, whatever page was shown before.
        switchTab(TAB_MOBILE_LOGIN);
        show();
    }

    private void onLoginSuccess(int code, String message, WALoginResult result) {
        if (loginCallback != null) {
            loginCallback.onSuccess(code, message, result);
        }
        // The flag must be set before dismiss; otherwise dismiss would report onCancel instead of
        // onSuccess(200).
        loginSuccess = true;
        dismiss();
    }

    @Override
    public void dismiss() {
        mobileLoginPresenter.release();
        emailLoginPresenter.dismissView();
        emailRegisterPresenter.dispose();
        LogUtil.d("WA_INTERFACE_4.6.0", "WA登录完成，结果:" + loginSuccess);
        // Runs on every close path, so resultCallback gets onSuccess only after a login succeeded
        // and onCancel in every other case.
        if (resultCallback != null) {
            if (loginSuccess) {
                resultCallback.onSuccess(200, "", null);
            } else {
                resultCallback.onCancel();
            }
        }
        super.dismiss();
    }
}
