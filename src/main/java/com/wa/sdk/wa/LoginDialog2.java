/*
 * Runs the SDK login dialog. It decides whether to log in silently from cached state or to show a
 * login UI, and relays the outcome to a callback the caller supplies. launch goes through login,
 * which may first query login types from the server, then through autoLoginOrShowUi. launchQuick
 * goes through showDialog, which tries a cached WINGA token before falling back to the separate
 * LoginDialog page. Success paths set loginSucceeded before calling dismiss, because dismiss
 * reports onCancel to the caller whenever that flag is still false. The privacy policy URL, its
 * time and the agreement flag live in the wa_sdk_config preferences and decide which controls are
 * visible.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.WAUiUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.widget.LoadingDialog;

public class LoginDialog2 extends Dialog {

    /**
     * The caller's callback, set by login or showDialog before any login starts; loginCallback,
     * dismiss and the query callbacks all read it.
     */
    private WACallback callback;
    private String account;
    private LoginPanelHost loginSettings;

    private ThirdPartyLoginPanel loginTypeManager;
    private LoadingDialog loadingDialog;
    /**
     * When true, a failed token login or a cancelled LoginDialog page closes this dialog; when
     * false, this dialog is shown again instead.
     */
    private boolean dismissOnCancel;
    /**
     * Once true, dismiss no longer reports onCancel; onLoginSuccess and the LoginDialog success
     * path set it.
     */
    private boolean loginSucceeded;
    private WALoginSession loginSession;
    private View pageAgreePolicy;
    private View layoutTop;
    private CheckBox checkPrivacy;
    private View layoutBtnAgree;
    private TextView moreEntranceView;
    private WASharedPrefHelper prefHelper;
    /**
     * Policy time recorded by the last show; updatePolicyState compares it with onlinePolicyTime
     * to decide whether the agree page is needed.
     */
    private String savedPolicyTime;
    private String onlinePolicyUrl = "";
    private String onlinePolicyTime;
    private View aiHelpButton;
    private View aiHelpRedDot;
    /**
     * Pending fast sign-in request from loginWithToken; cancelled by dismiss or by cancelling the
     * loading dialog.
     */
    private AsyncTask platformLoginTask;

    /**
     * Internal callback passed to token and platform logins. It casts the data to WALoginResult,
     * sends success to onLoginSuccess and failure to handleLoginFailure, and forwards cancel
     * straight to the caller.
     */
    private final WACallback loginCallback = new WACallback() {
        public void handleLoginSuccess(int code, String msg, WALoginResult result) {
            onLoginSuccess(code, msg, result);
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onError(int code, String msg, Object data, Throwable throwable) {
            handleLoginFailure(code, msg, (WALoginResult) data, throwable);
        }

        @Override
        public void onSuccess(int code, String msg, Object data) {
            handleLoginSuccess(code, msg, (WALoginResult) data);
        }

        // On failure the SDK user is logged out and the login cache cleared before the caller's
        // onError runs.
        public void handleLoginFailure(int code, String msg, WALoginResult result, Throwable throwable) {
            LogUtil.w(SdkConstants.sdkTag,"cache login failed : " + msg + " -- " + code);
            WAUserProxy.logout();
            WAUserProxy.clearLoginCache();
            if (callback != null) {
                callback.onError(code, msg, result,throwable);
            }
        }
    };

    public LoginDialog2(Context context) {
        this(context, R.style.WASdkWaUiDialogTheme);
    }

    /**
     * initDialog runs from the constructor, so every view and all preference state exist before
     * login or showDialog can be called.
     */
    public LoginDialog2(Context context, int themeResId) {
        super(context, themeResId);
        initDialog(context);
    }

    /**
     * Closing without a recorded success counts as a cancel for the caller. The dialog also
     * releases the panel's resources and cancels any token login that is still running, so a late
     * response does not act on a closed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (!loginSucceeded && callback != null) {
            callback.onCancel();
        }
        loginTypeManager.releaseResources();
        if(platformLoginTask!=null&&!platformLoginTask.isCancelled()){
            platformLoginTask.cancel(true);
            platformLoginTask = null;
        }
    }

    /**
     * Each showing stores the online policy URL and time as the saved values. Example: the online
     * time is B and the saved time is A, so the agree page appears; after show, the saved time
     * becomes B, and the next dialog's updatePolicyState finds the times equal.
     */
    @Override
    public void show() {
        super.show();
        // 保存下线上隐私政策
        prefHelper.saveString("privacy_and_cookie_policy", onlinePolicyUrl);
        prefHelper.saveString("privacy_and_cookie_policy_time", onlinePolicyTime);
    }

    /**
     * Must run before initViews, because ThirdPartyLoginPanel is built around loginSettings and
     * the checkbox starts from policyAgreed. policyAgreed defaults to true when no choice has been
     * stored.
     */
    private void initState(Context context){
        WAUserRequests.getInstance().initialize(context);
        loginSession = new WALoginSession(context);
        loginSettings=new LoginPanelHost();

        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        savedPolicyTime = prefHelper.getString("privacy_and_cookie_policy_time", "");
        onlinePolicyUrl = prefHelper.getString("online_privacy_and_cookie_policy", "");
        onlinePolicyTime = prefHelper.getString("online_privacy_and_cookie_policy_time", "");
        loginSettings.policyAgreed = prefHelper.getBoolean("agree_privacy_and_cookie_policy_time", true);
    }
    private void initViews(Context context){
        layoutTop = findViewById(R.id.wa_layout_top);

        loginTypeManager = new ThirdPartyLoginPanel(this,loginSettings);
        loginTypeManager.setLoginListener(this::onLoginSuccess);

        moreEntranceView = findViewById(R.id.wa_btn_more_entrance);
        // Opens the LoginDialog page through showDialog with dismissOnCancel false, so cancelling
        // that page brings this dialog back. Until the policy is agreed, only a toast appears.
        moreEntranceView.setOnClickListener(v -> {
            if(loginSettings.policyAgreed){
                showDialog(false, account, callback);
            }else{
                Toast.makeText(getContext(),R.string.please_agree_to_the_policy_first,Toast.LENGTH_SHORT).show();
            }
        });

        pageAgreePolicy = findViewById(R.id.wa_page_agree_policy);
        View tvReject = findViewById(R.id.wa_sdk_tv_privacy_reject);
        View tvAgree = findViewById(R.id.wa_sdk_tv_privacy_agree);
        View tvReadPrivacy = findViewById(R.id.wa_sdk_tv_read_privacy);

        // Reject and agree both leave the agree page and show the checkbox row. Setting the
        // checkbox also persists the choice through its change listener, which is attached further
        // down but before any click can happen.
        tvReject.setOnClickListener(v->{
            checkPrivacy.setChecked(false);
            setPolicyVisible(false,true);
            LoginTrack.getInstance().ghwPrivacyClick(getAppContext(),0);
        });
        tvAgree.setOnClickListener(v->{
            checkPrivacy.setChecked(true);
            setPolicyVisible(false,true);
            LoginTrack.getInstance().ghwPrivacyClick(getAppContext(),1);
        });
        tvReadPrivacy.setOnClickListener(v -> WebDialog.open(context,context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePolicyUrl));

        // Dialog.cancel ends in dismiss, so closing here reports onCancel to the caller unless a
        // login already succeeded.
        findViewById(R.id.wa_sdk_ibtn_close).setOnClickListener(v->cancel());

        aiHelpButton = findViewById(R.id.wa_sdk_ibtn_support);
        aiHelpButton.setVisibility(WACscProxy.isOpenAiHelp()?View.VISIBLE:View.GONE);
        aiHelpButton.setOnClickListener(v->{
            WACscProxy.openAiHelpV2();
            // Opening the help screen clears the unread indicator locally.
            aiHelpRedDot.setVisibility(View.INVISIBLE);
        });

        aiHelpRedDot = findViewById(R.id.wa_sdk_aihelp_red_dot);
        // The unread-count reply may arrive after the activity is gone, so the dot is updated only
        // while the activity is alive and the view exists. Errors and cancels leave the dot
        // unchanged.
        WACscProxy.getUnreadMessageCount(new WACallback<Integer>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String msg, Integer result, Throwable throwable) {}

            @Override
            public void onSuccess(int code, String msg, Integer result) {
                handleUnreadCount(code, msg, result);
            }

            public void handleUnreadCount(int code,String msg,Integer num){
                if(aiHelpRedDot!=null&&WAUiUtils.isActivityAlive(getContext())){
                    aiHelpRedDot.setVisibility(num>0?View.VISIBLE:View.INVISIBLE);
                }
            }
        });

        TextView privacy1 = findViewById(R.id.tv_privacy1);
        TextView privacy2 = findViewById(R.id.tv_privacy2);

        layoutBtnAgree = findViewById(R.id.wa_layout_btn_agree_policy);
        checkPrivacy = findViewById(R.id.cb_privacy);
        // Every toggle updates policyAgreed in memory and in preferences, including the
        // programmatic toggles from the agree and reject buttons.
        checkPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            loginSettings.policyAgreed = isChecked;
            prefHelper.saveBoolean("agree_privacy_and_cookie_policy_time", isChecked);
        });
        // This runs after the listener is attached, so when the value differs from the unchecked
        // default it writes the loaded value back to preferences.
        checkPrivacy.setChecked(loginSettings.policyAgreed);
        layoutBtnAgree.setOnClickListener(v -> checkPrivacy.performClick());

        privacy1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy1.setOnClickListener(v -> WebDialog.open(context,context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePolicyUrl));

        privacy2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy2.setOnClickListener(v -> WebDialog.open(context,context.getString(R.string.i_have_read_and_agree_to_the_policy_2), onlinePolicyUrl));

        // The link text has two layouts. After each layout pass the full string is measured at
        // privacy1's text size and compared with privacy1's width. Example: text 420 px wide in a
        // 360 px view shows privacy2 and hides privacy1. A width of 0 means the view is not laid
        // out yet, so nothing changes.
        privacy1.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            Paint paint = privacy1.getPaint();
            paint.setTextSize(privacy1.getTextSize());
            int width = (int) paint.measureText(getContext().getResources().getText(R.string.i_have_read_and_agree_to_the_policy_2).toString());
            int realWidth = privacy1.getWidth();
            if (realWidth == 0) {
                return;
            }
            if(width > realWidth) {
                privacy1.setVisibility(View.GONE);
                privacy2.setVisibility(View.VISIBLE);
            } else {
                privacy1.setVisibility(View.VISIBLE);
                privacy2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reuses a loading dialog that is already showing instead of stacking a second one.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }

    /**
     * Uses hide rather than dismiss so this dialog can come back without reporting a cancel. The
     * caller's callback goes to LoginDialog directly. The extra callback only decides what happens
     * to this dialog: success marks loginSucceeded and, when autoLogin is on, records WINGA as the
     * last platform.
     */
    private void showLoginPage(){
        hide();
        LoginDialog.showLogin(getActivity(), loginSettings.autoLogin, loginSettings.policyAgreed, account, callback, new WACallback<Void>() {
            @Override
            public void onSuccess(int code, String msg, Void result) {
                loginSucceeded = true;
                if(loginSettings.autoLogin) {
                    loginSession.saveLastLoginPlatform("WINGA");
                }
                dismiss();
            }

            @Override
            public void onCancel() {
                LogUtil.d("WA_INTERFACE_4.6.0","WA登录取消，LoginDialog："+(dismissOnCancel?"dismiss":"show"));

                // With dismissOnCancel true, dismiss reports onCancel to the caller because
                // loginSucceeded is still false.
                if(dismissOnCancel){
                    dismiss();
                }else{
                    show();
                }
            }

            @Override
            public void onError(int code, String msg, Void result, Throwable throwable) {}
        });
    }

    /**
     * Decision order: with autoLogin on and a cached last platform, log in with it, unless that
     * platform is switched off, in which case clear the cache and show the UI. With no cached
     * platform and an autoGuestLogin parameter of 0, log in as guest. With no single nowgg
     * platform, show the UI. Otherwise start that platform's login. The chosen outcome is tracked
     * at the end.
     */
    private void autoLoginOrShowUi(){
        updatePolicyState();

        String lastLoginPlatform = loginSession.getLastLoginPlatform();
        boolean showUi;
        if(loginSettings.autoLogin && !StringUtil.isEmpty(lastLoginPlatform)){
            // 如果上次登录方式存在的话，则自动登录
            LogUtil.i(SdkConstants.sdkTag,"登录方式缓存自动登录：" + lastLoginPlatform);
            // A cached platform that is no longer enabled clears the cache and shows the UI
            // instead of attempting a doomed login.
            if(!WASdkLogin.getInstance().isLoginPlatformOn(lastLoginPlatform)){
                WASdkLogin.getInstance().clearLoginCache();
                showLater();
                showUi = true;
            }else{
                // WINGA logs in again with the stored token. Other platforms go through the panel.
                // Both report to loginCallback.
                if("WINGA".equals(lastLoginPlatform)){
                    loginWithToken(loginCallback, loginSession.getToken());
                }else {
                    loginTypeManager.loginWithPlatform(lastLoginPlatform, loginCallback);
                }
                showUi = false;
            }
        }else if(StringUtil.isEmpty(lastLoginPlatform)&&WASdkOnlineParameter.getInstance().getClientParameter().getAutoGuestLogin()==0){
            // 新用户游客登录
            LogUtil.i(SdkConstants.sdkTag,"新用户游客登录");
            loginTypeManager.loginWithPlatform("GUEST", loginCallback);
            showUi = false;
        }else if(TextUtils.isEmpty(loginTypeManager.getSingleNowggPlatform())){
            hideLoadingDialog();
            showLater();
            showUi = true;
        }else{
            // 直接调用该平台登录
            String platform=loginTypeManager.getSingleNowggPlatform();
            LogUtil.i(SdkConstants.sdkTag,"直接调用登录：" + platform);
            loginTypeManager.startLogin(platform);
            showUi = false;
        }

        LogUtil.d(SdkConstants.sdkTag,"show login UI:"+showUi);
        LoginTrack.getInstance().ghwShowLoginWindow(getAppContext(),showUi, WASdkLogin.getInstance().getLoginTypeSize());
    }

    /**
     * show is routed through ConsentManager's after-init callback instead of being called
     * directly.
     */
    private void showLater(){
        ConsentManager.getInstance().addAfterInitCallback(this::show);
    }


    /**
     * The content view must be set first so that findViewById in initViews finds the views. The
     * width is 90% of the screen width in portrait and 90% of the screen height otherwise.
     * Example: 1080×2340 in portrait and 2340×1080 in landscape both give 972 px.
     */
    private void initDialog(Context context) {
        setContentView(R.layout.wa_sdk_dialog_login);

        int widthPixels;
        int heightPixels;
        Resources res = getContext().getResources();
        widthPixels = res.getDisplayMetrics().widthPixels;
        heightPixels = res.getDisplayMetrics().heightPixels;
        boolean isPortrait = (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = isPortrait?(int) (widthPixels * 0.9f) : (int) (heightPixels * 0.9f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        initState(context);
        initViews(context);
    }



    /**
     * Three cases. If a policy URL exists and its time differs from the saved one, only the agree
     * page shows. If a URL exists and the times match, the login UI shows with the checkbox row.
     * If there is no URL, the checkbox row is hidden and the policy counts as agreed, so the more
     * entrance is not blocked.
     */
    private void updatePolicyState(){
        boolean hasOnlinePolicy=!TextUtils.isEmpty(onlinePolicyUrl);
        boolean showPrivacyDialog=!TextUtils.equals(onlinePolicyTime, savedPolicyTime);

        if (hasOnlinePolicy && showPrivacyDialog) {
            setPolicyVisible(true, true);
        }else if(hasOnlinePolicy){
            setPolicyVisible(false, true);
        }else{
            setPolicyVisible(false,false);
            loginSettings.policyAgreed = true;
        }
    }

    /**
     * @param dismissOnCancel 登录界面被取消时，是否关闭本对话框
     * @param account 登录界面账号密码框的默认账号值
     * @param callback 回调
     */
    public void showDialog(boolean dismissOnCancel, String account, WACallback callback){

        this.dismissOnCancel = dismissOnCancel;
        this.account = account;
        this.callback = callback;

        loginTypeManager.setInputText(account);
        if(this.dismissOnCancel){
            loginSettings.autoLogin = true;
        }

        setCanceledOnTouchOutside(false);

        boolean loginCacheExists=false;
        String token = null;
        if(this.dismissOnCancel){
            String lastLoginPlatform = loginSession.getLastLoginPlatform();
            token = loginSession.getToken();
            loginCacheExists = "WINGA".equals(lastLoginPlatform)&&!StringUtil.isEmpty(token);
        }

        if(loginCacheExists){
           loginWithToken(loginCallback, token);
        }else{
            showLoginPage();
        }
    }

    public Activity getActivity(){
        return WAUiUtils.getActivityByContext(getContext());
    }

    /**
     * The agree page and the top area never show together. Third-party logins and the more
     * entrance appear only when the agree page is hidden, and the more entrance also needs the
     * panel to offer a WINGA login. The checkbox row needs the page hidden and showBtn true.
     */
    private void setPolicyVisible(boolean agreePolicyPageVisible,boolean showBtn) {

        pageAgreePolicy.setVisibility(agreePolicyPageVisible?View.VISIBLE:View.GONE);
        layoutTop.setVisibility(agreePolicyPageVisible?View.GONE:View.VISIBLE);

        loginTypeManager.setThirdLoginVisible(!agreePolicyPageVisible);

        moreEntranceView.setVisibility((!agreePolicyPageVisible&&loginTypeManager.hasWingaLogin())?View.VISIBLE:View.GONE);

        layoutBtnAgree.setVisibility(agreePolicyPageVisible||!showBtn?View.GONE:View.VISIBLE);
    }

    /**
     * @param activity activity
     * @param autoLogin 是否自动登录
     * @param account 登录界面账号密码框的默认账号值
     * @param callback 回调
     */
    public static void launch(Activity activity, boolean autoLogin, String account, WACallback callback){
        LoginTrack.getInstance().ghwCallLoginUI(WASdkProperties.getInstance().getApplicationContext(),WASdkLogin.getInstance().getLoginTypeSize());
        LoginDialog2 dialog = new LoginDialog2(activity);
        dialog.setOnShowListener(dialog1 ->
                LoginTrack.getInstance().ghwShowLoginWindowSuccess(WASdkProperties.getInstance().getApplicationContext()));
        dialog.login(autoLogin, account, callback);
    }

    /**
     * @param activity activity
     * @param account 登录界面账号密码框的默认账号值
     * @param callback 回调
     */
    public static void launchQuick(Activity activity, String account, WACallback callback){
        // Skips the login-type query and goes straight to showDialog with dismissOnCancel true, so
        // a cancelled LoginDialog page closes this dialog.
        LoginDialog2 dialog = new LoginDialog2(activity);
        dialog.showDialog(true,account,callback);
    }

    /**
     * The server query for login types runs only when no login options are known yet (no grid
     * item and no WINGA type); with cached options it is skipped.
     */
    public void login(boolean autoLogin, String account, WACallback callback){
        this.account=account;
        this.callback=callback;
        loginSettings.autoLogin = autoLogin;
        loginTypeManager.setInputText(account);
        setCanceledOnTouchOutside(false);

        // Known login options go straight to the auto-login decision without a loading dialog.
        if(!loginTypeManager.hasNoLoginOptions()){
            autoLoginOrShowUi();
            return;
        }

        showLoadingDialog();
        LoginTrack.getInstance().ghwInitiatedLoginWay(getActivity());

        WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
            @Override
            public void onSuccess(int code, String msg, WASdkLoginTypeResult result) {
                hideLoadingDialog();
                LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "" + result.getData().size());
                loginTypeManager.populateLoginTypes(result.getData());
                autoLoginOrShowUi();
            }

            @Override
            public void onCancel() {
                // A cancelled or failed query reaches the caller without showing this dialog. A
                // cancel is tracked as "-100" and an error by its code; the caller's onError
                // receives neither data nor throwable.
                LoginTrack.getInstance().ghwPostLoginWay(getActivity(),"-100");
                hideLoadingDialog();
                WACallback callback2 = callback;
                if (callback2 != null) {
                    callback2.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WASdkLoginTypeResult result, Throwable throwable) {
                LoginTrack.getInstance().ghwPostLoginWay(getActivity(),""+code);
                hideLoadingDialog();
                WACallback callback2 = callback;
                if (callback2 != null) {
                    callback2.onError(code, msg, null, null);
                }
            }
        });
    }



    /**
     * The callback parameter shadows the field; every current caller passes loginCallback. The
     * loading dialog can be cancelled, and cancelling it cancels the request and clears
     * platformLoginTask.
     */
    private void loginWithToken(WACallback callback, String token){
        showCancelableLoading(dialog -> {
            if (platformLoginTask != null && (!platformLoginTask.isCancelled())) {
                platformLoginTask.cancel(true);
                platformLoginTask = null;
            }
        });
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(), "WINGA");
        platformLoginTask = WAUserRequests.getInstance().fastSignIn(token, new WACallback<WAResult>() {

            @Override
            public void onSuccess(int code, String msg, WAResult result) {
                hideLoadingDialog();
                // An empty response and an unparseable one are handled the same way: toast, track
                // as "-1", log out, then fall back to the LoginDialog page when dismissOnCancel is
                // true or to showing this dialog otherwise.
                if (result == null) {
                    LogUtil.e(SdkConstants.sdkTag, "Login failed, result is null: " + msg);
                    Toast.makeText(getContext(), R.string.wa_sdk_login_faild, Toast.LENGTH_SHORT).show();
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "Login failed, result is null. code:" + code + ", message:" + msg);
                    WAUserProxy.logout();
                    if (dismissOnCancel) {
                        showLoginPage();
                    }else{
                        showLater();
                    }
                    return;
                }

                WALoginResult loginResult = WAUserRequests.getInstance().parseLoginResult("WINGA", (String) result.getData());
                if (loginResult == null) {
                    LogUtil.e(SdkConstants.sdkTag, "Login failed, loginResult is null: " + msg);
                    Toast.makeText(getContext(), R.string.wa_sdk_login_faild, Toast.LENGTH_SHORT).show();
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-1", "Login failed, loginResult is null. code: " + code + ", message:" + msg);
                    WAUserProxy.logout();

                    if (dismissOnCancel) {
                        showLoginPage();
                    }else{
                        showLater();
                    }
                    return;
                }
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "200");
                // Success goes to the supplied callback, which for loginCallback leads to
                // onLoginSuccess and dismiss.
                callback.onSuccess(code, msg, loginResult);
            }

            @Override
            public void onCancel() {
                hideLoadingDialog();
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "-100");
                callback.onCancel();
            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable throwable) {
                hideLoadingDialog();

                // Codes 4036, 4057 and 4058 share the incorrect-account-or-password toast with the
                // code appended. -402 and 4033 get their own messages. Any other code shows a
                // generic failure with the code and, when present, the server message.
                switch (code) {
                    case 4036:
                    case 4057:
                    case 4058:
                        Toast.makeText(getContext(), getContext().getString(R.string.wa_sdk_incorrect_account_or_password) + " (" + code + ")", Toast.LENGTH_LONG).show();
                        break;
                    case -402:
                        Toast.makeText(getContext(), R.string.wa_sdk_network_error, Toast.LENGTH_LONG).show();
                        break;
                    case 4033:
                        Toast.makeText(getContext(), R.string.wa_sdk_incorrect_verification_code, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(getContext(), getContext().getString(R.string.wa_sdk_login_failed) + "(" + code + ")" + (TextUtils.isEmpty(msg) ? "" : ":" + msg), Toast.LENGTH_LONG).show();
                }
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA", "400", "code:" + code + " , message:" + msg);
                WAUserProxy.logout();

                if (dismissOnCancel) {
                    showLoginPage();
                }else{
                    showLater();
                }
            }
        });
    }

    /**
     * Unlike showLoadingDialog, this loading dialog is cancelable and runs the given listener on
     * cancel.
     */
    private void showCancelableLoading(DialogInterface.OnCancelListener listener) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            this.loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, listener);
        }
    }

    /**
     * Safe to call when nothing is showing. The field is cleared so the next show call creates a
     * fresh dialog.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * The flag is set before the caller is notified and before dismiss, so dismiss does not also
     * report onCancel. The platform from the result is remembered only when autoLogin is on, for
     * use by the next autoLoginOrShowUi.
     */
    private void onLoginSuccess(int code,String msg,WALoginResult result){
        loginSucceeded = true;
        if (callback != null) {
            callback.onSuccess(code, msg, result);
        }
        if(loginSettings.autoLogin){
            loginSession.saveLastLoginPlatform(result.getPlatform());
        }
        dismiss();
    }

    /**
     * Tracking calls use the SDK's application context instead of the dialog's context.
     */
    private Context getAppContext(){
        return WASdkProperties.getInstance().getApplicationContext();
    }
}
