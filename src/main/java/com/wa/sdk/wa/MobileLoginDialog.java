/*
 * Runs the phone-number login panel inside a dialog. It fills in the last used number and country,
 * lets the user pick a dialing code from a popup, sends a verification code to the phone, and
 * submits the login. The chosen IntlDialingCode is stored as the tag of the flag ImageView; both
 * the send path and the login path read it and prefix it to the number. Sending starts a countdown
 * on the send button, which is stopped again on failure or cancel. Login requires an agreed
 * policy, a digits-only number, a six-digit code and, when its row is visible, a graph code.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.ArrayList;
import java.util.List;

public class MobileLoginDialog extends BaseUiHelper {

    private View mobileLayout; // 手机号登录容器

    private EditText mobileEdit;
    private EditText codeEdit;
    private ImageView countryFlag;
    private EditText graphCodeEdit;
    private ImageView graphCodeImage;
    private View graphCodeItem;

    /**
     * Loaded once in the constructor. The first entry is the fallback country when the session has
     * none saved, and the same list fills the country popup.
     */
    private final List dialingCodes = new ArrayList();

    /**
     * Built in initViews around the send button. The send path pairs start with cancel plus
     * onFinish.
     */
    private CountDownTimer codeTimer;
    /**
     * Handles to requests in flight, kept so they can be cancelled. loginTask is also cancelled by
     * the loading dialog's cancel.
     */
    private AsyncTask sendCodeTask;
    private AsyncTask loginTask;
    private MobileLoginDialog.MobileLoginListener listener;

    /**
     * initData must run before initViews, because the default country falls back to the first
     * loaded dialing code.
     */
    public MobileLoginDialog(Dialog dialog, LoginPanelHost context) {
        super(dialog, context);
        initData();
        initViews();
    }

    private void initData() {
        dialingCodes.addAll(IntlDialingCodeUtils.initDialingCodeData(getContext()));
    }

    private void initViews() {
        mobileLayout = findView(R.id.wa_layout_mobile_login);
        WALoginSession loginSession = WAUserRequests.getInstance().getLoginSession();
        String defMobile = loginSession.getLastMobile();
        IntlDialingCode defFlagBean = loginSession.getLastFlagBean();
        // A saved country takes precedence. With no saved country and an empty list, the flag gets
        // no tag and sendVerificationCode returns early.
        if (defFlagBean == null && dialingCodes.size() > 0) {
            defFlagBean = (IntlDialingCode) dialingCodes.get(0);
        }
        countryFlag = (ImageView) findView(R.id.wa_iv_country_flag);
        View ivArrow = findView(R.id.iv_arrow);
        if (defFlagBean != null) {
            countryFlag.setImageResource(IntlDialingCodeUtils.getFlagResId(getContext(), defFlagBean.getIso2()));
            // The send and login requests read the tag, not the image, as the chosen country.
            countryFlag.setTag(defFlagBean);
        }

        View selectCountry = findView(R.id.wa_btn_dialing_code);
        selectCountry.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The popup is sized to the parent's width and anchored to the button inside it.
                // ivArrow stays selected while the popup is open and is reset when a country is
                // picked or the popup is dismissed.
                ViewGroup parent = (ViewGroup) selectCountry.getParent();
                CountryNumberPopup popup = new CountryNumberPopup(getContext(), dialingCodes, parent.getWidth());
                popup.setOnCountrySelectListener((code, flagResId) -> {
                    countryFlag.setImageResource(flagResId);
                    countryFlag.setTag(code);
                    ivArrow.setSelected(false);
                });
                popup.setOnDismissListener(() -> ivArrow.setSelected(false));
                popup.setOutsideTouchable(true);
                popup.showAnchoredTo(selectCountry, parent);
                ivArrow.setSelected(true);
            }
        });

        mobileEdit = (EditText) findView(R.id.wa_edt_login_mobile);
        mobileEdit.setText(defMobile);
        codeEdit = (EditText) findView(R.id.wa_edt_code_mobile_login);
        Button sendCodeBtn = (Button) findView(R.id.wa_btn_send_code_mobile_login);
        sendCodeBtn.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                sendVerificationCode();
            }
        });

        graphCodeItem = findView(R.id.wa_item_graph_code_mobile_login);
        graphCodeImage = (ImageView) findView(R.id.wa_iv_graph_code_mobile_login);
        graphCodeEdit = (EditText) findView(R.id.wa_edt_graph_code_mobile_login);
        Button loginBrn = (Button) findView(R.id.wa_btn_login_mobile);
        loginBrn.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                submitLogin();
            }
        });

        // Pairs the number field's send action with the send button, and the code field's done
        // action with the login button.
        mobileEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mobileEdit.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(sendCodeBtn));
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeEdit.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(loginBrn));

        codeTimer = new BaseUiHelper.CodeCountDownTimer(sendCodeBtn);
    }

    private void submitLogin() {
        // This check comes before any field validation, so nothing else is reported until the
        // policy is agreed.
        if (!getHost().policyAgreed) {
            showShortToast(R.string.please_agree_to_the_policy_first);
            return;
        }

        final String mobile = mobileEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();

        final IntlDialingCode dialingCode = (IntlDialingCode) countryFlag.getTag();
        final String dialingNo = dialingCode.getDialCode();
        // The verification code is masked in the log; the area code and number are logged as
        // entered.
        LogUtil.d(SdkConstants.sdkTag, "区号："+dialingNo+"，手机号："+mobile+"，验证码："+"******");
        // Validation runs in this order: number, then code, then graph code. The first failure
        // shows its toast and stops.
        if (!isDigits(mobile)) {
            showShortToast(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }
        if (!isSixDigitCode(code)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        final String graphCode;
        // The graph code row's visibility decides whether that field is required. While the row is
        // hidden, an empty string is sent.
        if (graphCodeItem.getVisibility() == View.VISIBLE) {
            graphCode = graphCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(graphCode)) {
                showShortToast(R.string.wa_sdk_please_input_correct_graph_code);
                return;
            }
        } else {
            graphCode = "";
        }

        // Cancelling the loading dialog cancels the login request.
        showLoadingCancelable(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(loginTask);
            }
        });
        boolean isRemember = getHost().rememberLogin;
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getContext(),"WINGA");
        // The number sent is the dialing code and the number joined with no separator. The
        // verification code goes in the third argument.
        loginTask = WAUserRequests.getInstance().signInWithPassword(dialingNo + mobile, null, code, graphCode, inputText, isRemember, new WACallback() {
            // The number and country are saved for the next opening only after a successful login.
            public void handleSuccess(int code, String msg, WAResult result) {
                hideLoading();
                WALoginSession loginSession = WAUserRequests.getInstance().getLoginSession();
                loginSession.saveLastMobile(mobile);
                loginSession.saveLastFlag(dialingCode);
                handleLoginResult(code, msg, result, listener, R.string.wa_sdk_login_faild);
            }

            @Override
            public void onCancel() {
                // A cancel is tracked as status -100 and only hides the loading state; the fields
                // keep what was entered.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(),"WINGA", "-100");
                hideLoading();
            }

            @Override
            public void onError(int code, String msg, Object result, Throwable throwable) {
                handleFailure(code, msg, (WAResult) result, throwable);
            }

            @Override
            public void onSuccess(int code, String msg, Object result) {
                handleSuccess(code, msg, (WAResult) result);
            }

            public void handleFailure(int code, String msg, WAResult result, Throwable throwable) {
                // Tracks status 400 with the code and message, shows the error, then passes the
                // result to handleGraphCode with the graph code row and its views.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getContext(), "WINGA","400","code:"+code+", message:"+msg);
                hideLoading();
                handleLoginError(code, msg, result, throwable);
                handleGraphCode(code, result, graphCodeItem, graphCodeEdit, graphCodeImage);
            }
        });
    }

    private void sendVerificationCode() {
        IntlDialingCode dialingCode = (IntlDialingCode) countryFlag.getTag();
        // With no country selected, no request is sent and the user gets no message.
        if (dialingCode == null) {
            return;
        }
        String dialingNo = dialingCode.getDialCode();
        String mobile = mobileEdit.getText().toString().trim();
        if (!isDigits(mobile)) {
            showShortToast(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // CountDownTimer.cancel does not call onFinish, so the failure and cancel paths below call
        // onFinish themselves after cancel to reset the button for a retry.
        codeTimer.start();
        sendCodeTask = WAUserRequests.getInstance().sendMobileValidateCode(dialingNo + mobile, 8, new WACallback() {
            public void handleSuccess(int code, String msg, WAResult result) {
                showShortToast(R.string.wa_sdk_verification_code_has_sent_to_phone);
                // Moves focus to the code field once the code has been sent.
                codeEdit.setFocusable(true);
                codeEdit.requestFocus();
            }

            @Override
            public void onCancel() {
                codeTimer.cancel();
                codeTimer.onFinish();
            }

            @Override
            public void onError(int code, String msg, Object result, Throwable throwable) {
                handleFailure(code, msg, (WAResult) result, throwable);
            }

            @Override
            public void onSuccess(int code, String msg, Object result) {
                handleSuccess(code, msg, (WAResult) result);
            }

            public void handleFailure(int code, String msg, WAResult result, Throwable throwable) {
                codeTimer.cancel();
                codeTimer.onFinish();
                handleSendCodeError(code, msg, result, throwable);
            }
        });
    }

    /**
     * Stops the timer, hides loading, cancels both pending requests, and only then clears the
     * dialog reference.
     */
    public void release() {
        codeTimer.cancel();
        hideLoading();
        cancelTask(sendCodeTask);
        cancelTask(loginTask);
        dialog = null;
    }

    public void setListener(MobileLoginDialog.MobileLoginListener listener) {
        this.listener = listener;
    }

    /**
     * Only shows or hides the container; the fields and the timer keep their state while it is
     * hidden.
     */
    public void setMobileLayoutVisible(boolean visible) {
        mobileLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds nothing to LoginResultCallback. It is the listener type that submitLogin passes to
     * handleLoginResult.
     */
    public interface MobileLoginListener extends LoginResultCallback {

    }
}
