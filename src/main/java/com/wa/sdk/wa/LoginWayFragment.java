/*
 * Shows a list of login methods with a terms-agreement checkbox, runs the chosen login and reports
 * the outcome to the host activity through setResult. In onCreate the login types come from
 * WASdkLogin's cache or from a server query, and they are filtered against the components of the
 * "USR" module. bindViews then wires the list, the title bar buttons and the clickable agreement
 * text. Two fields carry state across the async callbacks and the view: loadingLoginTypes and
 * agreementChecked. A successful login stores its result under "extra_login_result_data" and then
 * either exits or pushes a follow-up fragment such as real-name auth or mobile binding.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.csc.WAICsc;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.common.utils.SpanUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The arguments given to newInstance are reused as the result bundle, so caller keys such as
 * "extra_ext_info" travel on into the result intent and into any fragment pushed afterwards.
 */
public class LoginWayFragment extends BaseFragment {

    /**
     * Only the keys are read, in populateLoginTypes, where they are matched against platform
     * names; the map is filled once per onCreate.
     */
    private final Map moduleComponents = new HashMap();

    private LoginTypeAdapter loginWayAdapter;

    private ProgressBar loadingBar;

    /**
     * Stays true only while the login-type query is outstanding; the query's callbacks clear it
     * and bindViews reads it.
     */
    private boolean loadingLoginTypes = false;
    /**
     * Kept outside the view so that a recreated view gets its checkbox state back in bindViews;
     * every login item is blocked until it is true.
     */
    private boolean agreementChecked = false;

    @Override
    public void onClick(View v) {
        // The back button cancels the result and pops back through onSetup; the customer-service
        // button opens the help screen.
        int id = v.getId();

        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onSetup();
        } else if (R.id.ibtn_cn_user_customer_service == id) {
            openCustomerService();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before populateLoginTypes, which drops any platform whose name is not a key
        // here.
        moduleComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        // Created before any view exists so that cached types can be added at once; bindViews
        // later attaches this same adapter to the ListView.
        loginWayAdapter = new LoginTypeAdapter(getActivity());
        Collection<WASdkLoginType> loginTypeData = WASdkLogin.getInstance().getLoginTypeData();
        // An empty cache triggers a server query; loadingLoginTypes records this so that bindViews, which
        // may run after onCreate, can show the progress bar even though loadingBar is still null
        // here.
        if (loginTypeData.isEmpty()) {
            loadingLoginTypes = true;
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            // On success the returned types are listed. On cancel the whole flow ends with
            // RESULT_CANCELED. On error only a toast is shown, so the user stays on this screen
            // with no types added.
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String message, WASdkLoginTypeResult data) {
                    loadingLoginTypes = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    // This may be null; populateLoginTypes returns early on null, leaving the list
                    // empty.
                    Collection<WASdkLoginType> loginTypes = data.getData();
                    populateLoginTypes(loginTypes);
                }

                @Override
                public void onCancel() {
                    loadingLoginTypes = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    cancelLoading();
                    setResultCode(Activity.RESULT_CANCELED);
                    exitApp();
                }

                @Override
                public void onError(int code, String message, WASdkLoginTypeResult data, Throwable error) {
                    loadingLoginTypes = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    cancelLoading();
                    showShortToast(R.string.wa_sdk_load_login_method_error);
                }
            });
        } else {
            populateLoginTypes(loginTypeData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_login_way, container, false);
        bindViews(view);

        return view;
    }

    private void openCustomerService() {
        WACscProxy.openAiHelpV2();
    }

    /**
     * This differs from loginWithWechat only in the platform string "QQ"; the extra info argument
     * defaults to "" when there are no arguments or no such key.
     */
    private void loginWithQq() {
        // Cancelling the dialog only records RESULT_CANCELED; it neither exits nor stops the login
        // call.
        showLoading(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResultCode(Activity.RESULT_CANCELED);
            }
        });

        Bundle extras = getArguments();
        String extra = "";
        if (null != extras) {
            extra = extras.getString("extra_ext_info", "");
        }
        WAUserProxy.login(getActivity(), "QQ", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, final WALoginResult data) {
                dismissLoading();

                // The caller's argument bundle, or a new one when there is none, becomes both the
                // result extras and the arguments of the next fragment.
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                WALoginSession loginSession = new WALoginSession(getActivity());
                loginSession.resetWAUserName();

                bundle.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The OK result is recorded before the branch below, so it is already in place
                // whether the real-name screen follows or the flow exits.
                setResult(Activity.RESULT_OK, intent);

                int realNameProtect = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                int realNameStatus = data.getUserRealNameStatus();
                // When isShowRealNameLogin approves the pair of the server parameter and the
                // user's status, the auth screen receives that parameter under type_2 and the
                // constant 1 under type_1. Otherwise the flow ends here.
                if (CNProtectChecker.isShowRealNameLogin(realNameProtect, realNameStatus)) {
                    bundle.putInt("extra_real_name_type_2", realNameProtect);
                    bundle.putInt("extra_real_name_type_1", 1);
                    addFragment(RealNameAuthFragment.newInstance(bundle));
                } else {
                    exitApp();
                }
            }

            @Override
            public void onCancel() {
                // A user cancel leaves this fragment open, so another method can be picked; it
                // does not call exitApp.
                dismissLoading();

                setResultCode(Activity.RESULT_CANCELED);
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable error) {
                dismissLoading();

                // A result object is always returned, built empty when the SDK gives none, and it
                // carries the error code and message.
                if (data == null) {
                    data = new WALoginResult();
                }
                data.setCode(code);
                data.setMessage(message);
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_FIRST_USER, intent);

                // -402 shows the network-error string, 4068 and 4069 show the server's own message
                // as a long toast, and any other code shows the generic failure string.
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showLongToast(message);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_login_faild);
                        break;
                }

                // Every error ends the flow, unlike onCancel above.
                exitApp();
            }
        }, extra);
    }

    /**
     * The same flow as loginWithQq with the "WECHAT" platform: success goes to the real-name check
     * or exits, cancel keeps the screen, and error sets RESULT_FIRST_USER and exits.
     */
    private void loginWithWechat() {
        showLoading(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResultCode(Activity.RESULT_CANCELED);
            }
        });

        Bundle extras = getArguments();
        String extra = "";
        if (null != extras) {
            extra = extras.getString("extra_ext_info", "");
        }
        WAUserProxy.login(getActivity(), "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, final WALoginResult data) {
                dismissLoading();

                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                WALoginSession loginSession = new WALoginSession(getActivity());
                loginSession.resetWAUserName();

                bundle.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);

                int realNameProtect = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                int realNameStatus = data.getUserRealNameStatus();
                if (CNProtectChecker.isShowRealNameLogin(realNameProtect, realNameStatus)) {
                    bundle.putInt("extra_real_name_type_2", realNameProtect);
                    bundle.putInt("extra_real_name_type_1", 1);
                    addFragment(RealNameAuthFragment.newInstance(bundle));
                } else {
                    exitApp();
                }
            }

            @Override
            public void onCancel() {
                dismissLoading();

                setResultCode(Activity.RESULT_CANCELED);
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable error) {
                dismissLoading();

                if (data == null) {
                    data = new WALoginResult();
                }
                data.setCode(code);
                data.setMessage(message);
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_FIRST_USER, intent);

                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showLongToast(message);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_login_faild);
                        break;
                }

                exitApp();
            }
        }, extra);
    }

    private void loginAsGuest() {
        // Unlike the QQ and WeChat paths, this passes no cancel listener, so a cancelled dialog
        // sets no result code.
        showLoading(getString(R.string.wa_sdk_logining), false, false, null);

        Bundle extras = getArguments();
        String extra = "";
        if (null != extras) {
            extra = extras.getString("extra_ext_info", "");
        }
        // The guest login goes through WAUserRequests with two empty strings instead of through
        // WAUserProxy.
        WAUserRequests.getInstance().loginWA("GUEST", "", "", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, final WALoginResult data) {
                dismissLoading();

                // The name reset is done on WAUserRequests' own session here, rather than on a new
                // WALoginSession as in the other paths.
                WAUserRequests.getInstance().getLoginSession().resetWAUserName();

                Bundle bundle;
                Intent intent = new Intent();
                bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", data);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);

                // The bound-account cache is refreshed after each successful guest login, before
                // the next screen is chosen.
                new AccountBindCacheManager().refreshBoundAccounts();

                WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();

                // A bind alert of 0 skips the mobile check and goes straight to the real-name
                // check. A nonzero value with a bound mobile does the same check. A nonzero value
                // without a bound mobile shows the bind tips instead and does no real-name check
                // here. For example, an alert of 1 and isBindMobile false pushes
                // BindMobileTipsFragment.
                if (clientParameter.getGuestLoginBindAlert() == 0) {
                    int realNameProtect = clientParameter.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(realNameProtect, data.getUserRealNameStatus())) {
                        bundle.putInt("extra_real_name_type_2", realNameProtect);
                        bundle.putInt("extra_real_name_type_1", 1);
                        addFragment(RealNameAuthFragment.newInstance(bundle));
                    } else {
                        exitApp();
                    }
                } else if (data.isBindMobile()) {
                    int realNameProtect = clientParameter.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(realNameProtect, data.getUserRealNameStatus())) {
                        bundle.putInt("extra_real_name_type_2", realNameProtect);
                        bundle.putInt("extra_real_name_type_1", 1);
                        addFragment(RealNameAuthFragment.newInstance(bundle));
                    } else {
                        exitApp();
                    }
                } else {
                    addFragment(BindMobileTipsFragment.newInstance(bundle));
                }
            }

            // A cancelled guest login shows a toast and exits, whereas a cancelled QQ or WeChat
            // login stays on this screen.
            @Override
            public void onCancel() {
                dismissLoading();
                showShortToast(R.string.wa_sdk_login_cancel);
                setResultCode(Activity.RESULT_CANCELED);
                exitApp();
            }

            @Override
            public void onError(int callbackCode, String message, WALoginResult data, Throwable error) {
                dismissLoading();

                // Beyond the codes shared with the other paths, 4036 shows the
                // username-or-password string, while 4057 and 4058 show the server message as a
                // short toast.
                switch (callbackCode) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 4036:
                        showShortToast(R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4068:
                    case 4069:
                        showLongToast(message);
                        break;
                    case 4057:
                    case 4058:
                        showShortToast(message);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_login_faild);
                        break;
                }

                // The error result goes straight into a fresh intent, so the caller's arguments
                // are not copied into it, unlike the other two error paths.
                Intent intent = new Intent();
                if (data == null) {
                    data = new WALoginResult();
                }
                data.setCode(callbackCode);
                data.setMessage(message);
                intent.putExtra("extra_login_result_data", data);
                setResult(Activity.RESULT_FIRST_USER, intent);

                exitApp();
            }
        }, extra);
    }

    /**
     * Going back always reports RESULT_CANCELED before the fragment pops.
     */
    @Override
    public void onSetup() {
        super.onSetup();
        setResultCode(Activity.RESULT_CANCELED);
        popBack();
    }

    public static LoginWayFragment newInstance(Bundle extras) {
        LoginWayFragment fragment = new LoginWayFragment();
        // With null extras no arguments are set; every getArguments call in this class copes with
        // null by using a new Bundle or "".
        if (null != extras) {
            fragment.setArguments(extras);
        }

        return fragment;
    }

    private void bindViews(View loginWayView) {
        ImageButton btnBack = loginWayView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        btnBack.setImageResource(R.drawable.wa_sdk_back);
        btnBack.setOnClickListener(this);

        ImageButton customerServiceButton = loginWayView.findViewById(R.id.ibtn_cn_user_customer_service);
        customerServiceButton.setImageResource(R.drawable.wa_sdk_customer_service);
        customerServiceButton.setOnClickListener(this);

        View tvTitle = loginWayView.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.GONE);
        ImageView logo = loginWayView.findViewById(R.id.iv_cn_user_titlebar_logo);
        logo.setVisibility(View.VISIBLE);
        logo.setImageResource(R.drawable.wa_sdk_ic_cn_logo);

        ListView loginTypeMethodLV = loginWayView.findViewById(R.id.lv_login_way);
        loginTypeMethodLV.setAdapter(loginWayAdapter);
        loginTypeMethodLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is ignored for a null item or an empty platform. Without the agreement
                // checked it only shows a toast, so no login starts.
                WASdkLoginType loginType = loginWayAdapter.getItem(position);
                if (loginType == null) {
                    return;
                }

                String platform = loginType.getPlatform();
                if (StringUtil.isEmpty(platform)) {
                    return;
                }

                if (!agreementChecked) {
                    showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
                    return;
                }
                // Platforms other than these are ignored; the server's ACCOUNT row is the WINGA
                // account login.
                switch (platform) {
                    case "WECHAT":
                        loginWithWechat();
                        break;
                    case "QQ":
                        loginWithQq();
                        break;
                    case "GUEST":
                        loginAsGuest();
                        break;
                    case "ACCOUNT":
                    case "WINGA":
                        addFragment(AccountLoginFragment.newInstance(getArguments()));
                        break;
                }
            }
        });

        // The bar is looked up only here, so its first visibility comes from the flag, which
        // covers a query that started before the view existed or finished before it.
        loadingBar = loginWayView.findViewById(R.id.pb_login_loading);
        loadingBar.setVisibility(loadingLoginTypes ? View.VISIBLE : View.GONE);

        TextView agreementsTV = loginWayView.findViewById(R.id.tv_agreement);
        CheckBox agreementCB = loginWayView.findViewById(R.id.cb_agreement);
        // The restored value comes from the field, and the listener keeps the field in step with
        // later taps.
        agreementCB.setChecked(agreementChecked);
        agreementCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementChecked = isChecked;
            }
        });

        agreementsTV.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout's own text goes first, and a tap on it toggles the checkbox through
        // performClick, which also fires the listener above.
        CharSequence agreementText = agreementsTV.getText();
        // The built text is the layout text followed by three bracketed titles joined by "、" and
        // "和"; each title gets a blue click span that opens its policy.
        SpanUtils.with(agreementsTV)
                .append(agreementText)
                .setClickSpan(agreementsTV.getCurrentTextColor(), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        agreementCB.performClick();
                    }
                })
                .append("《" + getString(R.string.wa_sdk_cn_user_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The online URL stored in the "wa_sdk_config" preferences is used first;
                        // when it is empty the value falls back to the SDK property
                        // "cn_user_policy_url".
                        String url = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config")
                                .getString("online_user_policy_url", "");
                        if (TextUtils.isEmpty(url)) {
                            url = WASdkProperties.getInstance().getProperty("cn_user_policy_url");
                        }
                        openPolicyWebDialog(R.string.wa_sdk_cn_user_agreements, url);
                    }
                })
                .append("、")
                .append("《" + getString(R.string.wa_sdk_cn_privacy_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup order matches the user-agreement link: the preference
                        // "online_privacy_and_cookie_policy", then the property "cn_privacy_url".
                        String url = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config")
                                .getString("online_privacy_and_cookie_policy", "");
                        if (TextUtils.isEmpty(url)) {
                            url = WASdkProperties.getInstance().getProperty("cn_privacy_url");
                        }
                        openPolicyWebDialog(R.string.wa_sdk_cn_privacy_agreements, url);
                    }
                })
                .append("和")
                .append("《" + getString(R.string.wa_sdk_cn_child_privacy_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup order is the same again: the preference
                        // "online_child_policy_url", then the property "cn_child_privacy_url".
                        String url = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config")
                                .getString("online_child_policy_url", "");
                        if (TextUtils.isEmpty(url)) {
                            url = WASdkProperties.getInstance().getProperty("cn_child_privacy_url");
                        }
                        openPolicyWebDialog(R.string.wa_sdk_cn_child_privacy_agreements, url);
                    }
                })
                .create();

        // This check runs on every bindViews call, so the button follows the current online
        // parameter each time the view is built.
        updateCustomerServiceButton(customerServiceButton);
    }

    private void openPolicyWebDialog(int titleResourceId, String url) {
        LogUtil.d(SdkConstants.sdkTag, "openPolicyWebDialog:" + url);
        Context context = getContext();
        // A detached fragment with no context, or an empty URL after both lookups, only logs an
        // error and no dialog opens.
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil.e(SdkConstants.sdkTag, "Context:" + context + " url:" + url);
            return;
        }
        WebDialog webDialog = new WebDialog(context);
        webDialog.setCallback(null);
        webDialog.showUrl(getString(titleResourceId), url);
    }

    /**
     * Each type from the cache or the server is shown only when a "USR" component matches its
     * platform, except GUEST; the adapter is notified once after the loop.
     */
    private void populateLoginTypes(Collection<WASdkLoginType> loginTypes) {
        if (loginTypes == null) {
            return;
        }

        for (WASdkLoginType loginType : loginTypes) {
            String loginTypePlatform = loginType.getPlatform();
            // "ACCOUNT" is renamed to "WINGA" only for the lookup, and the original loginType
            // object is still the one added. For example, with types GUEST, ACCOUNT and QQ and a
            // single "WINGA" component, GUEST and ACCOUNT are listed and QQ is dropped.
            if ("ACCOUNT".equals(loginTypePlatform)) {
                loginTypePlatform = "WINGA";
            }

            if ("GUEST".equals(loginType.getPlatform())) {
                // Guest login is always offered, whatever modules are installed
            } else if (!moduleComponents.containsKey(loginTypePlatform)) {
                continue;
            }

            // No duplicate check happens here, so repeated types are passed on to the adapter as
            // they come.
            loginWayAdapter.addLoginType(loginType, false);
        }
        loginWayAdapter.notifyDataSetChanged();
    }

    private void updateCustomerServiceButton(ImageButton customerService) {
        // The button is enabled only when a "CSC" component can be created and the online
        // getIsOpenKefuV2 value is nonzero. For example, a component with the value 0 gives a
        // disabled button.
        boolean isKefuEnable = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC") != null;
        int isOpenKefuV2 = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenKefuV2();
        isKefuEnable &= isOpenKefuV2 != 0;
        if (!isKefuEnable) {
            customerService.setEnabled(false);
            // INVISIBLE rather than GONE keeps the button's space in the title bar.
            customerService.setVisibility(View.INVISIBLE);
        } else {
            customerService.setVisibility(View.VISIBLE);
            customerService.setEnabled(true);
        }
    }

}
