/*
 * Shows the account-binding screen. It lists the sign-in platforms, and each row shows the bound
 * account or an unbound marker next to a bind or unbind button; two more buttons create a new
 * guest account or switch accounts. The lifecycle sets the loading order: onCreate collects the
 * USR module components and builds the adapter, onCreateView wires the views, and onViewCreated
 * loads the login types, whose first display starts the bound-account query. accountsByPlatform is
 * the shared state: the query fills it, bind and unbind callbacks edit it and update row views
 * directly, and the adapter and confirmUnbind read it to choose labels and actions. Row buttons
 * stay disabled until accountsLoaded is set, bind and unbind outcomes (cancels included) are
 * reported through AccountManager.notifyBoundAccountChanged, and creating or switching an account
 * ends the hosting activity with a login result.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AccountManagerFragment extends BaseFragment {
    /**
     * Disabled while the create-account confirmation or request is open, and re-enabled by the
     * dialog's cancel paths and by each createAccount callback.
     */
    private Button createButton;
    private Button switchButton;
    /**
     * Spinner that loadLoginTypes shows only while login types are being fetched and hides on
     * every outcome.
     */
    private ProgressBar loadingProgress;
    /**
     * Components registered under the USR module, copied once in onCreate; showLoginTypes keeps
     * only platforms that appear as keys here.
     */
    private final Map moduleComponents = new HashMap<>();
    /**
     * Bound accounts keyed by platform, so a later account of the same platform replaces an
     * earlier one. The guest account whose id equals this device's client id is kept out and goes
     * to guestIds instead; any other GUEST account lands here.
     */
    private final Map accountsByPlatform = new HashMap<>();
    /**
     * Can only ever hold this device's client id, because no other id is added; confirmUnbind
     * checks it before letting the last binding go.
     */
    private final SortedSet guestIds = new TreeSet<>();
    /**
     * Set only when the query returns at least one account; until then every row button is
     * rendered disabled and each showLoginTypes call queries again.
     */
    private boolean accountsLoaded = false;
    /**
     * Shared by the account query and startBind. Once the loading dialog is cancelled, a later
     * success is dropped. loadAccounts and startBind each set it back to false when they start.
     */
    private boolean cancelled = false;
    /**
     * Built in onCreate; loadLoginTypes returns early while it is still null.
     */
    private AccountAdapter adapter;

    /**
     * Listener for both buttons, registered as this in initViews; any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wa_sdk_btn_account_create) {
            showCreateAccountDialog();
        } else if (v.getId() == R.id.wa_sdk_btn_account_switch) {
            switchAccount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // putAll copies the entries into this fragment's own map, so the lookup happens once per
        // fragment instance.
        moduleComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        adapter = new AccountAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_account_manager, container, false);
        // initViews must run here, before onViewCreated, because loadLoginTypes uses
        // loadingProgress, which is assigned there.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the chain: login types first, then the bound-account query from showLoginTypes.
        loadLoginTypes();
    }

    /**
     * Queries bound accounts and splits them between accountsByPlatform and guestIds. Neither
     * collection is cleared first, so a repeated query merges into what is already there.
     */
    private void loadAccounts() {
        // Reset so that a cancel from an earlier dialog does not make this query's result be
        // dropped.
        cancelled = false;
        showLoading(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
        AccountManager.getInstance().queryBoundAccounts(false, new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult data) {
                // Dismissed before the cancelled check so the dialog never outlives the request,
                // even when the result is then ignored.
                dismissLoading();
                if (cancelled) {
                    return;
                }
                List<WAAccount> accounts = data.getAccounts();
                // A null or empty list leaves accountsLoaded false and skips the adapter refresh,
                // so the row buttons stay disabled.
                if (accounts != null && !accounts.isEmpty()) {
                    for (WAAccount account : accounts) {
                        // Only this device's own guest account is kept apart from the bound accounts
                        if ("GUEST".equals(account.getPlatform())
                                && WACoreProxy.getClientId(getActivity()).equals(account.getPlatformUserId())) {
                            guestIds.add(account.getPlatformUserId());
                        } else {
                            // Two accounts of the same platform keep only the last one in the
                            // list.
                            accountsByPlatform.put(account.getPlatform(), account);
                        }
                    }
                    accountsLoaded = true;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message, WAAccountResult data, Throwable exception) {
                // Codes -202 and 4014 both get the need-login message, here and in the bind and
                // unbind error callbacks.
                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else {
                    showShortToast(R.string.wa_sdk_read_account_error);
                }
                // Redraws the rows with accountsLoaded still false, so their buttons remain
                // disabled.
                adapter.notifyDataSetChanged();
                dismissLoading();
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }
        });
    }

    /**
     * Sets the title only when the host is WAAccountActivity; any other host keeps its own title.
     */
    private void updateTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_account_manager);
        }
    }

    /**
     * Opens the login dialog. A successful login ends the activity with the same result code and
     * extra key that createAccount uses, so the caller receives a login result in both cases.
     */
    private void switchAccount() {
        WACallback<WALoginResult> loginCallback = new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult loginResult) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("wa_sdk_extra_data", loginResult);
                // RESULT_FIRST_USER is 1, so the result code here is 2.
                finishWithResult(Activity.RESULT_FIRST_USER + 1, bundle);
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable exception) {
                // Failure only logs and shows a toast; the screen stays open.
                LogUtil.e(SdkConstants.sdkTag, "账号切换失败：" + message + "(" + code + ")");
                showShortToast(R.string.wa_sdk_switch_account_login_error);
            }

            // A cancelled login leaves the screen as it is.
            @Override
            public void onCancel() {
            }
        };
        LoginDialog2.launch(getActivity(), false, "", loginCallback);
    }

    /**
     * Asks for confirmation before creating a new guest account, with the create button disabled
     * so a second dialog cannot be opened meanwhile.
     */
    private void showCreateAccountDialog() {
        createButton.setEnabled(false);
        new CustomDialog(getActivity(), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                createButton.setEnabled(true);
            }
        }).setTitleResId(R.string.wa_sdk_warning)
                .setMessageResId(R.string.wa_sdk_warning_new_account)
                .setNegativeButton(R.string.wa_sdk_cancel, (dialog, which) -> {
                    createButton.setEnabled(true);
                    dialog.cancel();
                })
                .setPositiveButton(R.string.wa_sdk_ok, (dialog, which) -> {
                    dialog.cancel();
                    // createAccount re-enables the create button in each of its callbacks.
                    createAccount();
                })
                .show();
    }

    /**
     * Creates a guest account and, on success, closes the activity with that login as the result,
     * the same way switchAccount does.
     */
    private void createAccount() {
        showLoading(null, false, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                createButton.setEnabled(true);
            }
        });
        AccountManager.getInstance().createGuestAccount(new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult data) {
                createButton.setEnabled(true);
                dismissLoading();
                Bundle bundle = new Bundle();
                bundle.putParcelable("wa_sdk_extra_data", data);
                finishWithResult(Activity.RESULT_FIRST_USER + 1, bundle);
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable exception) {
                createButton.setEnabled(true);
                dismissLoading();
                showShortToast(R.string.wa_sdk_create_account_error);
            }

            @Override
            public void onCancel() {
                createButton.setEnabled(true);
                dismissLoading();
            }
        });
    }

    /**
     * Uses login types cached by WASdkLogin when there are any. Only when none are cached and the
     * list is still empty does it fetch them, with the spinner shown meanwhile; otherwise it just
     * hides the spinner.
     */
    private void loadLoginTypes() {
        // Guards against a call before onCreate has built the adapter.
        if (adapter == null) {
            return;
        }
        Collection loginTypes = WASdkLogin.getInstance().getLoginTypeData();
        if (loginTypes != null && !loginTypes.isEmpty()) {
            showLoginTypes(loginTypes);
        } else if (adapter.isEmpty()) {
            loadingProgress.setVisibility(View.VISIBLE);
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String message, WASdkLoginTypeResult data) {
                    // showLoginTypes ignores a null collection, so an empty response leaves the
                    // list blank.
                    showLoginTypes(data.getData());
                    loadingProgress.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, String message, WASdkLoginTypeResult data, Throwable exception) {
                    // On failure the list stays empty and the account query is never started.
                    loadingProgress.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    loadingProgress.setVisibility(View.GONE);
                }
            });
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a WINGA account, the only platform the row click sends here, without a loading dialog.
     * The new entry is built from the bind result, and the label shows the mobile number, or the
     * email when the mobile number is empty.
     */
    private void bindPlatform(String platform, TextView label, Button bindButton) {
        // An already bound platform only logs, so clicks after a successful bind start nothing.
        if (accountsByPlatform.containsKey(platform)) {
            LogUtil.w(SdkConstants.sdkTag, "已绑定，不再执行绑定：" + platform);
            return;
        }
        bindButton.setEnabled(false);
        AccountManager.getInstance().bindAccount(getActivity(), platform, "", new WABindCallback() {
            @Override
            public void onSuccess(int code, String message, WABindResult result) {
                String mobile = result.getMobile();
                String email = result.getEmail();
                WAAccount account = new WAAccount(result);
                // Once stored, the row's click handler finds this account and offers unbind
                // instead of bind.
                accountsByPlatform.put(account.getPlatform(), account);
                label.setText(displayName(TextUtils.isEmpty(mobile) ? email : mobile));
                bindButton.setText(R.string.wa_sdk_unbind);
                // The button now unbinds, so it follows the unbind flag; with that flag at 0 it
                // stays disabled.
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                showLongToast(R.string.wa_sdk_bind_account_success);
                // Bind outcomes pass true to notifyBoundAccountChanged, and unbind outcomes pass
                // false.
                AccountManager.getInstance().notifyBoundAccountChanged(true, result);
            }

            // Intermediate bind events are not used by this screen.
            @Override
            public void onBindingAccount(String platform, String platformId) {
            }

            @Override
            public void onLoginAccount(String platform) {
            }

            // On error a message is shown, the button follows the bind flag and the error is reported.
            @Override
            public void onError(int code, String message, WABindResult result, Throwable exception) {
                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else {
                    showShortToast(R.string.wa_sdk_bind_account_error);
                }
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                // The reported result is built from the callback's code and message plus the
                // requested platform, not from the callback's own result object.
                WABindResult data = new WABindResult();
                data.setCode(code);
                data.setMessage(message);
                data.setPlatform(platform);
                AccountManager.getInstance().notifyBoundAccountChanged(true, data);
            }

            @Override
            public void onCancel() {
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                WABindResult result = new WABindResult();
                // -100 marks a cancelled bind or unbind in every notification this screen sends.
                result.setCode(-100);
                result.setMessage("Bind canceled");
                AccountManager.getInstance().notifyBoundAccountChanged(true, result);
            }
        });
    }

    /**
     * Factory that attaches the arguments before the fragment is added.
     */
    public static AccountManagerFragment newInstance(Bundle args) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        // Runs from onCreateView, so the title is set again each time the view is rebuilt.
        updateTitle();
        ((ListView) view.findViewById(R.id.wa_sdk_lv_account_list)).setAdapter(adapter);
        loadingProgress = view.findViewById(R.id.pb_account_manager_loading);
        createButton = view.findViewById(R.id.wa_sdk_btn_account_create);
        createButton.setOnClickListener(this);
        switchButton = view.findViewById(R.id.wa_sdk_btn_account_switch);
        switchButton.setOnClickListener(this);
        WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
        // Without client parameters both buttons keep the visibility set in the layout; a flag
        // value of 1 shows a button and any other value hides it.
        if (parameter != null) {
            createButton.setVisibility(1 == parameter.getEnableNewAccount() ? View.VISIBLE : View.GONE);
            switchButton.setVisibility(1 == parameter.getEnableChangeAccount() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unbinds one platform behind a cancelable loading dialog. data is filled with the platform
     * and user id up front, so success, error and cancel all report the same target.
     */
    private void unbindAccount(String platform, String platformUserId, TextView label, Button bindButton) {
        WABindResult data = new WABindResult();
        data.setPlatform(platform);
        data.setPlatformUserId(platformUserId);

        showLoading(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bindButton.setEnabled(true);
            }
        });
        bindButton.setEnabled(false);

        AccountManager.getInstance().unbindAccount(platform, platformUserId, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                // Removing the entry makes the row's next click start a bind again and lowers the
                // count that confirmUnbind compares.
                accountsByPlatform.remove(platform);
                bindButton.setTag(null);
                label.setText(R.string.wa_sdk_account_unbound);
                bindButton.setText(R.string.wa_sdk_bind);
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                dismissLoading();
                showShortToast(R.string.wa_sdk_unbind_account_success);

                data.setCode(code);
                data.setMessage(message);
                AccountManager.getInstance().notifyBoundAccountChanged(false, data);
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable exception) {
                dismissLoading();
                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else if (4049 == code) {
                    // 4049 sets the unbind flag to 0, so the next line disables this button and
                    // getView disables every unbind button drawn after this.
                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableUnbindAccount(0);
                    showShortToast(R.string.wa_sdk_unbind_account_failed);
                } else {
                    showShortToast(R.string.wa_sdk_unbind_account_error);
                }
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);

                data.setCode(code);
                data.setMessage(message);
                AccountManager.getInstance().notifyBoundAccountChanged(false, data);
            }

            @Override
            public void onCancel() {
                // The button and dialog are updated through runOnUiThread rather than directly
                // from the cancel callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                        dismissLoading();
                        data.setCode(-100);
                        data.setMessage("Unbind canceled");
                        AccountManager.getInstance().notifyBoundAccountChanged(false, data);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the rows from the login types. Empty and GUEST platforms are skipped, platforms
     * that isGhglPlatform reports are looked up under the single key "GHGL", and a type is kept
     * only when moduleComponents has its key. Example: a type whose platform is reported as GHGL
     * is kept when a GHGL component exists, but its row still carries its own platform for display
     * and binding.
     */
    private void showLoginTypes(Collection loginTypes) {
        if (loginTypes == null) {
            return;
        }

        // Cleared without a notify, so the single notify after the loop redraws the list once.
        adapter.clearItems(false);

        for (Iterator iterator = loginTypes.iterator(); iterator.hasNext(); ) {
            WASdkLoginType type = (WASdkLoginType) iterator.next();
            String platform = type.getPlatform();
            if (!StringUtil.isEmpty(platform) && !"GUEST".equals(platform)) {
                if (WASdkProperties.getInstance().isGhglPlatform(platform)) {
                    platform = "GHGL";
                }
                if (moduleComponents.containsKey(platform)) {
                    adapter.addLoginType(type, false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The account query runs again on each call until a non-empty result has set
        // accountsLoaded.
        if (!accountsLoaded) {
            loadAccounts();
        }
    }

    /**
     * Binds any platform other than WINGA behind a cancelable loading dialog. Cancelling asks
     * AccountManager to drop the pending request and sets cancelled, so a success that still
     * arrives only dismisses the dialog, and the map, row and listeners are left unchanged.
     */
    private void startBind(String platform, TextView label, Button bindButton) {
        if (accountsByPlatform.containsKey(platform)) {
            return;
        }
        cancelled = false;
        showLoading("", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AccountManager.getInstance().cancelPending();
                cancelled = true;
                bindButton.setEnabled(true);
            }
        });
        bindButton.setEnabled(false);
        AccountManager.getInstance().bindAccount(getActivity(), platform, "", new WABindCallback() {

            @Override
            public void onSuccess(int code, String message, WABindResult result) {
                dismissLoading();
                if (cancelled) {
                    return;
                }

                WAAccount account = new WAAccount();
                // The key comes from the result's platform; this local shadows the requested
                // platform inside onSuccess. The label shows the platform user id, not the mobile
                // number or email.
                String platform = result.getPlatform();
                account.setPlatform(platform);
                account.setPlatformUserId(result.getPlatformUserId());
                accountsByPlatform.put(platform, account);
                label.setText(displayName(result.getPlatformUserId()));
                bindButton.setText(R.string.wa_sdk_unbind);
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                showLongToast(R.string.wa_sdk_bind_account_success);
                AccountManager.getInstance().notifyBoundAccountChanged(true, result);
            }

            @Override
            public void onBindingAccount(String platform, String platformId) {
            }

            @Override
            public void onLoginAccount(String platform) {
            }

            @Override
            public void onError(int code, String message, WABindResult result, Throwable exception) {
                dismissLoading();
                if (-202 == code || 4014 == code) {
                    showShortToast(R.string.wa_sdk_need_login);
                } else if (4018 == code) {
                    showShortToast(R.string.wa_sdk_account_bound_other_user);
                } else if (4048 == code) {
                    showShortToast(R.string.wa_sdk_bind_account_failed);
                    // 4048 sets the bind flag to 0, so the next line disables this button and
                    // unbound rows drawn later render their buttons disabled too.
                    WASdkOnlineParameter.getInstance().getClientParameter().setEnableBindAccount(0);
                } else {
                    showShortToast(R.string.wa_sdk_bind_account_error);
                }
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                WABindResult data = new WABindResult();
                data.setCode(code);
                data.setMessage(message);
                // Here platform is the requested one, since onError declares no local of that
                // name.
                data.setPlatform(platform);
                AccountManager.getInstance().notifyBoundAccountChanged(true, data);
            }

            @Override
            public void onCancel() {
                Activity activity = getActivity();
                // Nothing is updated once the fragment is no longer attached to an activity.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                            dismissLoading();
                            WABindResult data = new WABindResult();
                            data.setCode(-100);
                            data.setMessage("Bind canceled");
                            AccountManager.getInstance().notifyBoundAccountChanged(true, data);
                        }
                    });
                }
            }

        });
    }


    /**
     * Decides whether a bound platform may be unbound. WINGA is always refused. With two or more
     * bindings the unbind starts at once. With exactly one, it goes ahead after a warning only
     * when the device guest id is in guestIds, and is refused otherwise. Example: one binding plus
     * the guest id gives the warning, one binding without it gives the refusal, and two bindings
     * unbind straight away.
     */
    private void confirmUnbind(String platform, String platformUserId, TextView label, Button bindButton) {
        // An unbound platform falls through with no dialog at all.
        if (!accountsByPlatform.isEmpty() && accountsByPlatform.containsKey(platform)) {
            if ("WINGA".equals(platform)) {
                new CustomDialog(getActivity())
                        .setTitleResId(R.string.wa_sdk_unbind_account)
                        .setMessageResId(R.string.wa_sdk_error_not_allow_unbind)
                        .setPositiveButton(R.string.wa_sdk_ok, (dialog, which) -> {
                            dialog.cancel();
                        })
                        .show();
                return;
            }
            // The count includes a WINGA binding, so a WINGA account plus one other lets the other
            // be unbound without confirmation.
            if (accountsByPlatform.size() > 1) {
                unbindAccount(platform, platformUserId, label, bindButton);
                return;
            }
            if (accountsByPlatform.size() == 1 && guestIds.contains(WACoreProxy.getClientId(getActivity()))) {
                new CustomDialog(getActivity())
                        .setTitleResId(R.string.wa_sdk_warning)
                        .setMessageResId(R.string.wa_sdk_warning_last_account)
                        .setNegativeButton(R.string.wa_sdk_cancel, (dialog, which) -> dialog.cancel())
                        .setPositiveButton(R.string.wa_sdk_ok, (dialog, which) -> {
                            dialog.cancel();
                            unbindAccount(platform, platformUserId, label, bindButton);
                        })
                        .show();
            } else {
                new CustomDialog(getActivity())
                        .setTitleResId(R.string.wa_sdk_unbind_account)
                        .setMessageResId(R.string.wa_sdk_error_not_allow_unbind)
                        .setPositiveButton(R.string.wa_sdk_ok, (dialog, which) -> {
                            dialog.cancel();
                        })
                        .show();
            }
        }
    }

    /**
     * Does nothing outside WAAccountActivity, so in that case the screen stays open.
     */
    private void finishWithResult(int resultCode, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            WAAccountActivity accountActivity = (WAAccountActivity) activity;
            accountActivity.setResult(resultCode, bundle);
            accountActivity.exit();
        }
    }

    /**
     * Returns the name unchanged; every user id the screen shows passes through here.
     */
    private String displayName(String originName) {
        return originName;
    }

    /**
     * One row per kept login type; each row reads accountsByPlatform and the bind and unbind flags
     * when it is drawn.
     */
    private class AccountAdapter extends BaseAdapter {
        private final List items = new ArrayList();

        public AccountAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is passed in, and the holder
            // stored as its tag saves the view lookups.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.wa_sdk_item_bind_account, null);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_label);
                holder.accountId = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_id);

                holder.bindButton = convertView.findViewById(R.id.wa_sdk_btn_facebook_bind);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WASdkLoginType loginType = getItem(position);
            // The label reads as the channel display name followed by ": ".
            holder.label.setText(String.format("%s: ", WASdkProperties.getInstance().getChannelDisplayName(loginType.getPlatform())));
            boolean enabled;
            if (accountsByPlatform.containsKey(loginType.getPlatform())) {
                WAAccount account = (WAAccount) accountsByPlatform.get(loginType.getPlatform());
                if (account != null) {
                    String userId = account.getPlatformUserId();
                    // For a bound WINGA account the row shows the mobile number, or the email when
                    // the mobile number is empty.
                    if ("WINGA".equals(account.getPlatform())) {
                        String mobile = account.getMobile();
                        String email = account.getEmail();
                        userId = TextUtils.isEmpty(mobile) ? email : mobile;
                    }
                    holder.accountId.setText(displayName(userId));
                    holder.bindButton.setText(R.string.wa_sdk_unbind);
                }
                enabled = WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1;
            } else {
                holder.accountId.setText(R.string.wa_sdk_account_unbound);
                holder.bindButton.setText(R.string.wa_sdk_bind);
                enabled = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1;
            }
            ViewHolder viewHolder = holder;
            // The listener reads accountsByPlatform at click time, so a bind or unbind made since
            // the row was drawn decides the action without a redraw.
            holder.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String platform = loginType.getPlatform();
                    WAAccount account = (WAAccount) accountsByPlatform.get(platform);
                    if (account == null) {
                        if ("WINGA".equals(platform)) {
                            bindPlatform(platform, viewHolder.accountId, viewHolder.bindButton);
                            return;
                        } else {
                            startBind(platform, viewHolder.accountId, viewHolder.bindButton);
                            return;
                        }
                    } else {
                        confirmUnbind(account.getPlatform(), account.getPlatformUserId(), viewHolder.accountId, viewHolder.bindButton);
                    }
                }
            });
            // Every button stays disabled until the account query has returned accounts, whatever
            // the flags say.
            holder.bindButton.setEnabled(accountsLoaded && enabled);

            return convertView;
        }

        /**
         * Null types are skipped; refresh false lets a caller add many types and notify once.
         */
        public void addLoginType(WASdkLoginType data, boolean refresh) {
            if (data == null) {
                return;
            }
            if (items != null) {
                items.add(data);
            }
            if (refresh) {
                notifyDataSetChanged();
            }
        }

        @Override
        public WASdkLoginType getItem(int position) {
            return (WASdkLoginType) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id does not follow a type across clearItems.
            return position;
        }


        /**
         * showLoginTypes passes false and notifies once it has refilled the list.
         */
        public void clearItems(boolean notifyChanged) {
            if (items != null) {
                items.clear();
            }
            if (notifyChanged) {
                notifyDataSetChanged();
            }
        }

        /**
         * The child views of one row, cached as the row's tag.
         */
        private class ViewHolder {
            TextView accountId;
            Button bindButton;
            TextView label;

        }
    }
}
