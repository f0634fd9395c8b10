/*
 * Shows the account center screen: a title bar with a back button, buttons to bind an account,
 * switch account and start real-name verification, and a row of labels for accounts already bound
 * to the current login. When the view is built, initViews wires the clicks to onClick,
 * refreshButtons disables buttons according to online parameters and the session's real-name
 * status, and loadAccounts fetches the bound accounts, caches them and passes them to
 * showAccounts. The accounts field keeps the last non-empty list shown, and openSwitchPage reads
 * it to choose between a warning page and the switch page. Real-name verification runs in
 * CNUserDialogActivity and reports back through a callback registered under a request code.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.cn.CNUserDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class AccountCenterFragment extends BaseFragment {

    private Button bindButton;
    private Button changeButton;
    private Button realNameButton;

    private TextView bindedListText;

    private LinearLayout bindedListLayout;

    /**
     * Copy of the bound accounts last shown. It is replaced only when a non-empty list arrives, so
     * it stays empty until then, and openSwitchPage treats that as no bound accounts.
     */
    private List<WAAccount> accounts = new ArrayList<>();

    /**
     * Shows a loading indicator and asks AccountManager for the bound accounts. The loading
     * indicator is dismissed on success, cancel and error, and only success updates the list and
     * the cache.
     */
    private void loadAccounts() {
        showLoading(null, false, false, null);
        AccountManager.getInstance().queryBoundAccounts(true, new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult result) {
                handleAccounts(code, message, result);
            }

            private void handleAccounts(int code, String message, WAAccountResult result) {
                dismissLoading();
                // showAccounts handles a null or empty list by showing the not-bound message, and
                // the same list is then handed to the cache.
                List<WAAccount> accounts = result.getAccounts();
                showAccounts(accounts);
                // 保存账号信息到缓存
                new AccountBindCacheManager().saveBoundAccounts(accounts);
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }

            @Override
            public void onError(int code, String message, WAAccountResult result, Throwable throwable) {
                handleAccountError(code, message, result, throwable);
            }

            private void handleAccountError(int code, String message, WAAccountResult result, Throwable throwable) {
                // Codes -202 and 4014 get the need-login toast, and every other error code gets
                // the generic read-error toast.
                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                }
                else {
                    showShortToast(R.string.wa_sdk_read_account_error);
                }
                dismissLoading();
            }
        });
    }

    /**
     * Only disables buttons or changes the real-name label and never re-enables anything, so a
     * button disabled here stays disabled for this view. Bind and switch are disabled when their
     * client parameter flag is 0. Real-name is disabled both when the status is unknown and when
     * verification is done, and the done case also switches the label to the finished text.
     */
    private void refreshButtons() {
        WASdkOnlineParameter sdkOnlineParameter = WASdkOnlineParameter.getInstance();
        WAParameterResult parameterResult = sdkOnlineParameter.getClientParameter();
        if (0 == parameterResult.getEnableBindAccount()) {
            this.bindButton.setEnabled(false);
            this.bindButton.setBackgroundColor(getColorValue(R.color.wa_sdk_user_manager_btn_disable_color));
        }

        if (0 == parameterResult.getEnableChangeAccount()) {
            this.changeButton.setEnabled(false);
            this.changeButton.setBackgroundColor(getColorValue(R.color.wa_sdk_user_manager_btn_disable_color));
        }

        // A fresh WALoginSession is read on each call, so calling this again after verification
        // uses whatever status the session now holds.
        WALoginSession loginSession = new WALoginSession(getActivity());
        int realNameStatus = loginSession.getUserRealNameStatus();
        if (CNProtectChecker.isUnknownRealName(realNameStatus)) {
            this.realNameButton.setEnabled(false);
            this.realNameButton.setBackgroundColor(getColorValue(R.color.wa_sdk_user_manager_btn_disable_color));
        }
        else if (CNProtectChecker.isRealName(realNameStatus)) {
            this.realNameButton.setText(R.string.wa_sdk_real_name_auth_finish);
            this.realNameButton.setEnabled(false);
            this.realNameButton.setBackgroundColor(getColorValue(R.color.wa_sdk_user_manager_btn_disable_color));
        }
    }

    private void openBindPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("account_bind_page_from_mark", 1);
        AccountBindFragment accountBindFragment = AccountBindFragment.newInstance(bundle);
        addFragment(accountBindFragment);
    }

    /**
     * Launches CNUserDialogActivity in real-name mode with the stored login data. The result
     * callback is registered under the CNRealName request code before the activity starts, so the
     * result can be matched to it.
     */
    private void startRealNameAuth() {
        WALoginSession loginSession = new WALoginSession(getActivity());
        Intent intent = new Intent(getActivity(), CNUserDialogActivity.class);
        intent.putExtra("extra_dialog_type", CNUserDialogActivity.DIALOG_TYPE_REAL_NAME);
        intent.putExtra("extra_real_name_type_1", 3);
        intent.putExtra("extra_real_name_type_2", 0);
        intent.putExtra("extra_login_result_data", loginSession.getLoginData());
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNRealName.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                WAResult realNameResult = new WAResult<>();
                switch (resultCode) {
                    // Listeners are notified in all three branches, with 200, -100 or 400 as the
                    // code.
                    case Activity.RESULT_OK:
                        // Re-running refreshButtons lets the real-name button show the finished
                        // state once the session reports verification.
                        refreshButtons();
                        realNameResult.setData(RealNameUtil.getCertificationInfo(getActivity()));
                        realNameResult.setCode(200);
                        CNAccountManager.getInstance().notifyRealNameAuthChanged(realNameResult);
                        break;
                    case Activity.RESULT_CANCELED:
                        realNameResult.setCode(-100);
                        CNAccountManager.getInstance().notifyRealNameAuthChanged(realNameResult);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_real_name_auth_error);
                        realNameResult.setCode(400);
                        realNameResult.setMessage(getString(R.string.wa_sdk_real_name_auth_error));
                        CNAccountManager.getInstance().notifyRealNameAuthChanged(realNameResult);
                        break;
                }

                return false;
            }
        });
        // Started from the host activity rather than the fragment, using the same request code the
        // callback was registered under.
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * A guest login with an empty accounts field gets the warning page, and any other case goes to
     * the switch page with account_switch_page_from_mark set to 1. accounts fills only after a
     * non-empty load, so a guest who taps before loadAccounts returns also sees the warning page.
     */
    private void openSwitchPage() {
        WALoginSession session = new WALoginSession(getActivity());
        if ("GUEST".equals(session.getLoginPlatform())
                && accounts.isEmpty()) {
            AccountChangeWarningFragment fragment = AccountChangeWarningFragment.newInstance(null);
            addFragment(fragment);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putInt("account_switch_page_from_mark", 1);
            AccountChangeFragment accountChangeFragment = AccountChangeFragment.newInstance(bundle);
            addFragment(accountChangeFragment);
        }
    }

    /**
     * Runs the base setup and then pops this fragment; the title bar back button reaches this
     * through onClick.
     */
    @Override
    public void onSetup() {
        super.onSetup();
        popBack();
    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the four buttons are ignored.
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onSetup();
        } else if (R.id.btn_account_center_account_bind == id) {
            this.openBindPage();
        } else if (R.id.btn_account_center_account_change == id) {
            this.openSwitchPage();
        } else if (R.id.btn_account_center_real_name_auth == id) {
            this.startRealNameAuth();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_center, container, false);
        this.initViews(contentView);
        return contentView;
    }

    /**
     * The list text becomes visible in every case. A null or empty list shows the not-bound
     * message at 12sp, centered. Otherwise the text is set to 16sp, the row is vertically
     * centered, the accounts field is replaced with this list, and labels are appended.
     */
    private void showAccounts(List<WAAccount> accounts) {
        this.bindedListText.setVisibility(View.VISIBLE);
        if (null == accounts || accounts.isEmpty()) {
            this.bindedListText.setText(getString(R.string.wa_sdk_not_bind_any_account));
            this.bindedListText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            this.bindedListLayout.setGravity(Gravity.CENTER);
        }
        else {
            this.bindedListText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            this.bindedListLayout.setGravity(Gravity.CENTER_VERTICAL);
            this.accounts.clear();
            this.accounts.addAll(accounts);
            this.addAccountLabels(accounts);
        }
    }

    public static AccountCenterFragment newInstance(Bundle bundle) {
        AccountCenterFragment accountCenterFragment = new AccountCenterFragment();
        accountCenterFragment.setArguments(bundle);
        return accountCenterFragment;
    }

    /**
     * Finds and wires the title bar and the three buttons, and hides the list text until
     * showAccounts runs. Button state is applied before the account query starts, so buttons are
     * already disabled as needed while accounts load.
     */
    private void initViews(View contentView) {
        ImageButton titlebarBackButton = contentView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        titlebarBackButton.setImageResource(R.drawable.wa_sdk_back);
        titlebarBackButton.setOnClickListener(this);

        TextView titlebarTitleText = contentView.findViewById(R.id.tv_cn_user_titlebar_title);
        titlebarTitleText.setVisibility(View.VISIBLE);
        titlebarTitleText.setText(R.string.wa_sdk_account_center_title);

        View titlebarLogoImage = contentView.findViewById(R.id.iv_cn_user_titlebar_logo);
        titlebarLogoImage.setVisibility(View.GONE);

        this.bindButton = contentView.findViewById(R.id.btn_account_center_account_bind);
        bindButton.setOnClickListener(this);

        this.changeButton = contentView.findViewById(R.id.btn_account_center_account_change);
        changeButton.setOnClickListener(this);

        this.realNameButton = contentView.findViewById(R.id.btn_account_center_real_name_auth);
        realNameButton.setOnClickListener(this);

        this.bindedListText = contentView.findViewById(R.id.tv_account_center_binded_list);
        this.bindedListText.setVisibility(View.GONE);

        this.bindedListLayout = contentView.findViewById(R.id.ll_account_center_binded_list);

        this.refreshButtons();
        this.loadAccounts();
    }

    /**
     * Appends one TextView per supported account after the layout's existing children. WINGA
     * accounts with a mobile number, QQ and WECHAT get labels. Every other platform, including
     * WINGA without a mobile number, hits continue and adds no view.
     */
    private void addAccountLabels(List<WAAccount> accounts) {
        if (null == accounts || accounts.isEmpty()) {
            return;
        }

        for (WAAccount account : accounts) {
            TextView textView = new TextView(getActivity());
            if ("WINGA".equals(account.getPlatform())
                    && !StringUtil.isEmpty(account.getMobile())) {
                // The number is shown through maskMobile instead of in full.
                textView.setText(WAUtil.maskMobile(account.getMobile()));
            }
            else if ("QQ".equals(account.getPlatform())) {
                textView.setText("QQ");
            }
            else if ("WECHAT".equals(account.getPlatform())) {
                textView.setText("微信");
            }
            else {
                continue;
            }

            textView.setTextColor(getColorValue(R.color.wa_sdk_color_white_alpha_cc));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = this.getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_12dp);
            textView.setLayoutParams(layoutParams);
            this.bindedListLayout.addView(textView);
        }
    }
}
