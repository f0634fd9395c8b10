/*
 * Runs the account-binding page: a phone-number and verification-code form, plus QQ and WeChat
 * tiles that each start a third-party bind. Once the view exists it loads the login types, either
 * from the cached collection or by querying them. It adds a tile for each QQ or WeChat type that
 * is also a key in the USR module components, then queries the accounts already bound. Those
 * accounts fill boundAccounts, which sets the tile labels and decides whether the phone form or
 * the masked bound number is shown. Each bind result updates boundAccounts, saves it through
 * AccountBindCacheManager and notifies CNAccountManager or AccountManager, chosen by the page-from
 * mark in the arguments.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AccountBindFragment extends BaseFragment implements Handler.Callback {

  /**
   * Components of the USR module, filled in onCreate; showLoginTypes skips any platform that is
   * not a key here.
   */
  private final Map components = new HashMap();
  /**
   * Bound accounts keyed by platform name, filled by the bound-account query and by a successful
   * platform bind; refreshBindViews reads the WINGA, QQ and WECHAT keys.
   */
  private final Map boundAccounts = new HashMap();
  /**
   * Platform user ids of GUEST accounts that match this client's id, kept out of boundAccounts;
   * nothing else in the page reads it.
   */
  private final SortedSet guestIds = new TreeSet();
  /**
   * Set only when the bound-account query returns a non-empty list; while false, showLoginTypes
   * starts a fresh query.
   */
  private boolean accountsLoaded = false;
  /**
   * Shared by the bound-account query and the platform bind: reset to false before each one and
   * set true when the loading dialog is cancelled, so a late success is dropped.
   */
  private boolean cancelled = false;
  /**
   * Created with this fragment as its callback, so countdown messages with what 1 reach
   * handleMessage.
   */
  private Handler handler;
  private ProgressBar progressBar;
  private ImageButton backButton;
  /**
   * Stays null unless addPlatformButton built a QQ tile, which is why refreshBindViews checks for
   * null.
   */
  private TextView qqStatusView;
  private TextView wechatStatusView;
  private LinearLayout phoneBox;
  private TextView mobileView;
  private EditText mobileInput;
  private EditText codeInput;
  private Button getCodeButton;
  private TextView otherTypesLabel;
  private LinearLayout otherTypesBox;
  /**
   * Tasks handed back by MobileAccountHelper, null when none was started; both are cancelled in
   * onDestroyView.
   */
  private AsyncTask codeTask;
  private AsyncTask bindTask;

  public AccountBindFragment() {
    handler = new Handler(this);
  }

  public static AccountBindFragment newInstance(Bundle extras) {
    AccountBindFragment frag = new AccountBindFragment();
    frag.setArguments(extras);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views are bound here, but loading starts only in onViewCreated, after the view exists.
    View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_bind, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the views exist, because showLoginTypes adds tiles to otherTypesBox and
    // loadLoginTypes toggles the progress bar.
    loadLoginTypes();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Removing pending what-1 messages stops the countdown, and clearing the sent flag lets a new
    // view request a code at once.
    cancelTask(codeTask);
    cancelTask(bindTask);
    handler.removeMessages(1);
    MobileAccountHelper.getInstance().setValidateCodeSent(false);
  }

  @Override
  public void onSetup() {
    super.onSetup();
    // The title-bar back button routes here, so setup on this page means leaving it.
    popBack();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    if (R.id.ibtn_cn_user_titlebar_back == id) {
      onSetup();
    } else if (R.id.btn_cn_account_bind_get_verification_code == id) {
      requestVerificationCode();
    } else if (R.id.btn_cn_account_bind_submit == id) {
      submitBind();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reapplies the back-lock rules each time the page returns to the foreground.
    updateViewState();
  }

  private void initViews(View root) {
    backButton = root.findViewById(R.id.ibtn_cn_user_titlebar_back);
    backButton.setImageResource(R.drawable.wa_sdk_back);
    backButton.setOnClickListener(this);

    TextView titleView = root.findViewById(R.id.tv_cn_user_titlebar_title);
    titleView.setVisibility(View.VISIBLE);
    titleView.setText(R.string.wa_sdk_account_cn_manager_account_bind_title);

    View logoView = root.findViewById(R.id.iv_cn_user_titlebar_logo);
    logoView.setVisibility(View.GONE);

    progressBar = root.findViewById(R.id.pb_cn_account_bind_loading);
    mobileInput = root.findViewById(R.id.et_cn_account_bind_mobile);
    codeInput = root.findViewById(R.id.edt_cn_account_bind_verification_code);
    getCodeButton = root.findViewById(R.id.btn_cn_account_bind_get_verification_code);
    getCodeButton.setOnClickListener(this);
    Button submitButton = root.findViewById(R.id.btn_cn_account_bind_submit);
    submitButton.setOnClickListener(this);

    phoneBox = root.findViewById(R.id.ll_cn_account_bind_phone_box);
    // The phone form and the bound-number text both start hidden; refreshBindViews shows exactly
    // one of them once the accounts are known.
    phoneBox.setVisibility(View.GONE);
    mobileView = root.findViewById(R.id.tv_cn_account_bind_mobile);
    mobileView.setVisibility(View.GONE);

    otherTypesLabel = root.findViewById(R.id.tv_cn_account_bind_other_bind_type);
    otherTypesBox = root.findViewById(R.id.ll_cn_account_bind_other_box);

    mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME "next" action requests a code unless one is already counting
        // down, in which case the event falls through to default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          if (MobileAccountHelper.getInstance().isValidateCodeSent()) {
            return false;
          }
          requestVerificationCode();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Uses the cached login types when the collection is non-empty, otherwise queries them with the
   * progress bar shown until success, error or cancel. On error or cancel showLoginTypes is never
   * reached, so no tiles appear and bound accounts are not queried.
   */
  private void loadLoginTypes() {
    Collection types = WASdkLogin.getInstance().getLoginTypeData();
    if (types == null || types.isEmpty()) {
      progressBar.setVisibility(View.VISIBLE);
      WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {

        @Override
        public void onSuccess(int code, String message, WASdkLoginTypeResult result) {
          onLoginTypeResult(code, message, result);
        }

        @Override
        public void onError(int code, String message, WASdkLoginTypeResult result, Throwable apiError) {
          onLoginTypeError(code, message, result, apiError);
        }

        @Override
        public void onCancel() {
          progressBar.setVisibility(View.GONE);
        }

        public void onLoginTypeResult(int code, String message, WASdkLoginTypeResult result) {
          // showLoginTypes returns early on null data, in which case no bound-account query
          // follows either.
          showLoginTypes(result.getData());
          progressBar.setVisibility(View.GONE);
        }

        public void onLoginTypeError(int code, String message, WASdkLoginTypeResult result, Throwable apiError) {
          progressBar.setVisibility(View.GONE);
        }
      });
    } else {
      showLoginTypes(types);
    }
  }

  /**
   * The loading dialog is cancellable, but cancelling only sets the flag; the query still runs and
   * its result is then ignored.
   */
  private void loadBoundAccounts() {
    this.cancelled = false;
    showLoading(null, true, false, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        cancelled = true;
      }
    });
    AccountManager.getInstance().queryBoundAccounts(false, new WACallback<WAAccountResult>() {

      @Override
      public void onSuccess(int code, String message, WAAccountResult result) {
        onAccountsResult(code, message, result);
      }

      @Override
      public void onError(int code, String message, WAAccountResult result, Throwable apiError) {
        onAccountsError(code, message, result, apiError);
      }

      @Override
      public void onCancel() {
        dismissLoading();
      }

      public void onAccountsResult(int code, String message, WAAccountResult result) {
        dismissLoading();
        // The dialog is dismissed before this check, so a cancelled query closes the spinner but
        // changes no views or state.
        if (cancelled) {
          return;
        }
        List accounts = result.getAccounts();
        if (accounts != null && !accounts.isEmpty()) {
          Iterator iterator = accounts.iterator();
          while (iterator.hasNext()) {
            WAAccount account = (WAAccount)iterator.next();
            // Only the GUEST account whose user id equals this client's id goes to guestIds. Every
            // other account, including guests with other ids, is stored by platform, and a later
            // account of the same platform replaces an earlier one.
            if (("GUEST".equals(account.getPlatform())) &&
                    (WACoreProxy.getClientId(getActivity()).equals(account.getPlatformUserId()))) {
              guestIds.add(account.getPlatformUserId());
            } else {
              boundAccounts.put(account.getPlatform(), account);
            }
          }
          // An empty list leaves accountsLoaded false and skips the cache save, so the else branch
          // only shows the phone form.
          accountsLoaded = true;
          refreshBindViews();
          new AccountBindCacheManager().saveBoundAccounts(boundAccounts);
          updateViewState();
        } else {
          refreshBindViews();
        }
      }

      public void onAccountsError(int code, String message, WAAccountResult result, Throwable apiError) {
        // -202 and 4014 both mean the session needs a login; the bind error handler groups the
        // same two codes.
        if ((-202 == code) || (4014 == code)) {
          showShortToast(R.string.wa_sdk_need_login);
        } else {
          showShortToast(R.string.wa_sdk_read_account_error);
        }
        dismissLoading();
      }
    });
  }

  /**
   * First restores the default state: back button visible and a key listener that lets every key
   * through. It then locks the page only when enableBindAccount is 2, the session platform is
   * GUEST and the session's bound list is null or empty; if any check fails it returns with the
   * default kept. For example, with enableBindAccount 1 the back button stays visible.
   */
  private void updateViewState() {
    backButton.setVisibility(View.VISIBLE);
    getView().setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
      }
    });

    WAParameterResult pr = WASdkOnlineParameter.getInstance().getClientParameter();
    if (pr.getEnableBindAccount() != 2) {
      return;
    }

    if (!"GUEST".equals(WAUserRequests.getInstance().getLoginSession().getLoginPlatform())) {
      return;
    }

    List bindAccounts = WAUserRequests.getInstance().getLoginSession().getBoundAccount();
    if (null != bindAccounts && !bindAccounts.isEmpty()) {
      return;
    }

    // A guest without any bound account cannot leave this page: hide back and swallow the back key
    backButton.setVisibility(View.GONE);
    // A view's OnKeyListener only gets key events while that view has focus, so the root is made
    // focusable and focused first.
    getView().setFocusableInTouchMode(true);
    getView().requestFocus();
    getView().setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // True consumes both the down and up events of the back key; any other key passes on.
        return (keyCode == KeyEvent.KEYCODE_BACK);
      }
    });
  }

  /**
   * The bind type depends only on whether the session logged in as GUEST (3) or otherwise (7);
   * both the code request and the mobile bind receive it.
   */
  private int getBindType() {
    if ("GUEST".equals(WAUserRequests.getInstance().getLoginSession().getLoginPlatform())) {
      return 3;
    }
    return 7;
  }

  private void requestVerificationCode() {
    String mobile = mobileInput.getText().toString().trim();
    int bindType = getBindType();

    // The helper gets the handler and the code button, which handleMessage expects as the message
    // object; focus moves to the code field only when a task was returned.
    this.codeTask = MobileAccountHelper.getInstance().sendValidateCode(getActivity(), handler, getCodeButton, bindType, mobile, 1, 60);
    if (this.codeTask != null) {
      codeInput.setFocusable(true);
      codeInput.requestFocus();
    }
  }

  private void submitBind() {
    WAParameterResult pr = WASdkOnlineParameter.getInstance().getClientParameter();
    // 0 means binding is switched off; checked before any input is read or any dialog is shown.
    if (pr.getEnableBindAccount() == 0) {
      showShortToast(R.string.wa_sdk_account_bind_off);
      return;
    }

    int bindType = getBindType();
    final String mobile = mobileInput.getText().toString().trim();
    final String validateCode = codeInput.getText().toString().trim();

    // Not cancellable, so the dialog closes only through the callback or the null-task check
    // below.
    showLoading(getString(R.string.wa_sdk_loading), false, false, null);
    this.bindTask = MobileAccountHelper.getInstance().bindMobile(getActivity(), getArguments(), mobile, validateCode, bindType, new ResultCallback() {

      @Override
      public void onResult(int returnCode) {
        dismissLoading();
        // Only 200 counts as success and reloads bound accounts, which refreshes the form; any
        // other code just closes the dialog.
        if (returnCode == 200) {
          loadBoundAccounts();
        }
      }
    });

    // A null task means the helper started no request and so will never call back, so the dialog
    // must be closed here.
    if (this.bindTask == null) {
      dismissLoading();
    }
  }

  private void refreshBindViews() {
    // A WINGA account with a non-empty mobile hides the form and appends the masked number to the
    // text the view already holds.
    if ((this.boundAccounts.containsKey("WINGA")) &&
            (!StringUtil.isEmpty(((WAAccount)this.boundAccounts.get("WINGA")).getMobile()))) {
      phoneBox.setVisibility(View.GONE);
      mobileView.setVisibility(View.VISIBLE);
      mobileView.setText(mobileView.getText().toString() + (this.boundAccounts.get("WINGA") != null ? WAUtil.maskMobile(((WAAccount)this.boundAccounts.get("WINGA")).getMobile()) : getString(R.string.wa_sdk_get_mobile_error)));
    } else {
      phoneBox.setVisibility(View.VISIBLE);
      mobileView.setVisibility(View.GONE);
    }

    if (qqStatusView != null) {
      if (boundAccounts.containsKey("QQ")) {
        qqStatusView.setText(R.string.wa_sdk_account_bound);
      } else {
        qqStatusView.setText(R.string.wa_sdk_account_unbound);
      }
    }

    if (wechatStatusView != null) {
      if (boundAccounts.containsKey("WECHAT")) {
        wechatStatusView.setText(R.string.wa_sdk_account_bound);
      } else {
        wechatStatusView.setText(R.string.wa_sdk_account_unbound);
      }
    }

    // The label is hidden when neither tile was created and is never shown again here.
    if ((qqStatusView == null) && (wechatStatusView == null)) {
      otherTypesLabel.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean handleMessage(Message m) {
    Button tv;
    switch (m.what) {
      case 1:
        // Countdown of the verification code button, one tick per second
        int code = m.arg1 - 1;
        tv = (Button)m.obj;
        if (code < 0) {
          if (tv != null) {
            tv.setEnabled(true);
            tv.setText(R.string.wa_sdk_request_vaild_code);
            MobileAccountHelper.getInstance().setValidateCodeSent(false);
          }
        } else {
          if (tv != null) {
            tv.setEnabled(false);
            String label = getString(R.string.wa_sdk_request_validate_code_need_time);
            // The resource is a format pattern that takes the remaining count as a string.
            tv.setText(String.format(Locale.getDefault(), label, new Object[] { String.valueOf(code) }));
          }
          Message msg = this.handler.obtainMessage(1, code, 0);
          msg.obj = tv;
          this.handler.sendMessageDelayed(msg, 1000L);
        }
        return true;
    }
    // Any other message is left unhandled so that default handling applies.
    return false;
  }

  private void showLoginTypes(Collection types) {
    if (types == null) {
      return;
    }
    Iterator iterator = types.iterator();
    while (iterator.hasNext()) {
      WASdkLoginType type = (WASdkLoginType)iterator.next();
      final String platform = type.getPlatform();
      // Empty, GUEST and platforms missing from the USR components are skipped; of the rest only
      // QQ and WECHAT get a tile.
      if ((StringUtil.isEmpty(platform)) ||
              ("GUEST".equals(platform)) ||
              (!this.components.containsKey(platform))) {
        continue;
      }

      if (("QQ".equals(platform)) || ("WECHAT".equals(platform))) {
        addPlatformButton(platform);
      }
    }

    // Accounts are queried only once per successful non-empty load; after that a call just redraws
    // from boundAccounts.
    if (!this.accountsLoaded) {
      loadBoundAccounts();
    } else {
      refreshBindViews();
    }
  }

  /**
   * Builds a tile with its icon above the text and its size taken from dimension resources,
   * starting with the unbound label. The QQ or WeChat field is kept so refreshBindViews can update
   * its label later.
   */
  private void addPlatformButton(final String platform) {
    final TextView tv = new TextView(getActivity());
    int width = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_56dp);
    int height = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_58dp);
    tv.setText(R.string.wa_sdk_account_unbound);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
    tv.setTextColor(getColorValue(R.color.wa_sdk_color_white_alpha_cc));
    tv.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_12dp);
    tv.setLayoutParams(params);
    if ("QQ".equals(platform)) {
      this.qqStatusView = tv;
      this.qqStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wa_sdk_ic_cn_qq, 0, 0);
      tv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          onPlatformClick("QQ", qqStatusView);
        }
      });
    } else if ("WECHAT".equals(platform)) {
      this.wechatStatusView = tv;
      this.wechatStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wa_sdk_ic_cn_wechat, 0, 0);
      tv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          onPlatformClick("WECHAT", wechatStatusView);
        }
      });
    }

    this.otherTypesBox.addView(tv);
  }

  /**
   * Decides by the label shown on the tile: only a tile reading unbound starts a bind, and a bound
   * tile ignores taps.
   */
  private void onPlatformClick(String platform, TextView view) {
    WAParameterResult pr = WASdkOnlineParameter.getInstance().getClientParameter();
    if (view.getText().toString().equals(getString(R.string.wa_sdk_account_unbound))) {
      if (pr.getEnableBindAccount() == 0) {
        showShortToast(R.string.wa_sdk_account_bind_off);
      } else {
        bindPlatform(platform, view);
      }
    }
  }

  private void bindPlatform(final String platform, final TextView view) {
    // A platform already in boundAccounts is never bound again.
    if (this.boundAccounts.containsKey(platform)) {
      return;
    }
    this.cancelled = false;
    showLoading("", true, false, new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface di) {
        // Cancelling asks AccountManager to drop the pending bind, marks the result to be ignored
        // and lets the tile be tapped again.
        AccountManager.getInstance().cancelPending();
        cancelled = true;
        view.setEnabled(true);
      }
    });
    // Disabled for the length of the bind so a second tap cannot start a parallel one.
    view.setEnabled(false);
    AccountManager.getInstance().bindAccount(getActivity(), platform, "", new WABindCallback() {

      @Override
      public void onSuccess(int code, String message, WABindResult result) {
        dismissLoading();
        if (AccountBindFragment.this.cancelled) {
          return;
        }
        // The stored record holds only the platform and user id from the result and is keyed by
        // the result's platform.
        WAAccount account = new WAAccount();
        String platform = result.getPlatform();
        account.setPlatform(platform);
        account.setPlatformUserId(result.getPlatformUserId());
        boundAccounts.put(platform, account);
        view.setText(R.string.wa_sdk_account_bound);
        WAParameterResult pr = WASdkOnlineParameter.getInstance().getClientParameter();
        // The tile stays enabled only while unbinding is allowed; tapping a bound tile still does
        // nothing here.
        view.setEnabled(pr.getEnableUnbindAccount() != 0);
        showShortToast(R.string.wa_sdk_bind_account_success);
        new AccountBindCacheManager().saveBoundAccounts(boundAccounts);
        updateViewState();
        Bundle extras = getArguments();
        if (extras == null) {
          extras = new Bundle();
        }
        // The mark defaults to 2; only 1 routes the notice to CNAccountManager, and the cancel and
        // error paths use the same rule.
        int pageFromMark = extras.getInt("account_bind_page_from_mark", 2);
        if (1 == pageFromMark) {
          CNAccountManager.getInstance().notifyBoundAccountChanged(true, result);
        } else {
          AccountManager.getInstance().notifyBoundAccountChanged(true, result);
        }
      }

      @Override
      public void onCancel() {
        Activity activity = getActivity();
        if (activity != null) {
          // Runs on the UI thread and is skipped when the fragment has no activity; listeners get
          // a result with code -100.
          activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              WAParameterResult pr = WASdkOnlineParameter.getInstance().getClientParameter();
              view.setEnabled(pr.getEnableBindAccount() != 0);
              dismissLoading();
              WABindResult result = new WABindResult();
              result.setCode(-100);
              result.setMessage("Bind canceled");
              Bundle extras = getArguments();
              if (extras == null) {
                extras = new Bundle();
              }
              int pageFromMark = extras.getInt("account_bind_page_from_mark", 2);
              if (1 == pageFromMark) {
                CNAccountManager.getInstance().notifyBoundAccountChanged(true, result);
              } else {
                AccountManager.getInstance().notifyBoundAccountChanged(true, result);
              }
            }
          });
        }
      }

      @Override
      public void onError(int code, String message, WABindResult result, Throwable apiError) {
        dismissLoading();
        switch (code) {
          case -202:
          case 4014:
            showShortToast(R.string.wa_sdk_need_login);
            break;
          case 4018:
            showShortToast(R.string.wa_sdk_account_bound_other_user);
            break;
          case 4048:
            showShortToast(R.string.wa_sdk_bind_account_failed);
            WAParameterResult pr = WASdkOnlineParameter.getInstance().getClientParameter();
            // Sets binding off on the client parameter result; the check below re-reads the
            // parameter to decide whether the tile stays enabled.
            pr.setEnableBindAccount(0);
            break;
          default:
            showShortToast(R.string.wa_sdk_bind_account_error);
        }
        boolean bindAccountOff = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 0;
        view.setEnabled(!bindAccountOff);

        WABindResult errorResult = new WABindResult();
        errorResult.setCode(code);
        errorResult.setMessage(message);
        // Carries the requested platform, since an error gives no result to take it from.
        errorResult.setPlatform(platform);
        Bundle extras = getArguments();
        if (extras == null) {
          extras = new Bundle();
        }
        int pageFromMark = extras.getInt("account_bind_page_from_mark", 2);
        if (1 == pageFromMark) {
          CNAccountManager.getInstance().notifyBoundAccountChanged(true, errorResult);
        } else {
          AccountManager.getInstance().notifyBoundAccountChanged(true, errorResult);
        }
      }

      @Override
      public void onLoginAccount(String platform) {
      }

      @Override
      public void onBindingAccount(String platform, String platformUserId) {
      }
    });
  }

  /**
   * Receives the return code of a mobile bind; submitBind treats 200 as success.
   */
  public static abstract interface ResultCallback {

    public abstract void onResult(int returnCode);
  }
}
