/*
 * Runs the mobile-number bind panel: a country dialing-code picker, a phone field, an SMS code
 * field and buttons to send the code and to bind. The chosen dialing code is stored as a String
 * tag on the flag image. Both requests put it in front of the trimmed number. sendSmsCode starts a
 * countdown on the send button and requests a code. submitBind checks both inputs, shows a
 * cancelable loading dialog and sends the bind request, handing a WABindResult to the
 * OnMobileBindListener on success; release stops the timer, the loading dialog and both requests.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;

import java.util.ArrayList;
import java.util.List;

class MobileBindPage extends BaseUiHelper {

    private EditText mobileEdit;
    private EditText smsCodeEdit;
    private ImageView countryFlag;
    private View mobileLayout;

    private CountDownTimer smsTimer;
    private OnMobileBindListener listener;
    private AsyncTask sendSmsTask;
    private AsyncTask bindTask;

    /**
     * Raw list of IntlDialingCode entries, filled once in the constructor before initViews reads
     * its first entry as the default country.
     */
    private final List dialingCodes = new ArrayList<>();

    public MobileBindPage(Dialog dialog) {
        super(dialog, null);
        dialingCodes.addAll(IntlDialingCodeUtils.initDialingCodeData(getContext()));
        initViews();
    }

    private void submitBind() {
        String mobile = mobileEdit.getText().toString().trim();
        String smsCode = smsCodeEdit.getText().toString().trim();

        // Set in initViews and by the country popup; it holds only the dial code, never the
        // number.
        String dialingCode = (String) countryFlag.getTag();
        // The verification code itself is masked in the log.
        LogUtil.d(SdkConstants.sdkTag, "区号：" + dialingCode + "，手机号：" + mobile + "，验证码：******");

        if (!isDigits(mobile)) {
            showShortToast(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }
        if (!isSixDigitCode(smsCode)) {
            showShortToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        // Backing out of the loading dialog cancels the pending bind request.
        showLoadingCancelable(dialog -> cancelTask(bindTask));

        // Plain concatenation: the dial code tag is followed directly by the number with no
        // separator, the same form sendSmsCode uses.
        String mobileFull = dialingCode + mobile;
        // The 7 matches the value passed with the SMS code request in sendSmsCode.
        bindTask = WAUserRequests.getInstance().bindWAAccount(null, mobileFull, null, null, smsCode, 7, false, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int requestCode, String message, WAResult waResult) {
                hideLoading();
                // Without a listener, a success only hides the loading dialog.
                if (listener != null) {
                    WABindResult result = new WABindResult();
                    result.setCode(200);
                    result.setMessage("success");
                    result.setPlatform("WINGA");
                    result.setMobile(mobileFull);
                    listener.onBindSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onError(int requestCode, String message, WAResult waResult, Throwable exception) {
                hideLoading();
                handleBindError(requestCode, message, waResult, exception);
            }
        });
    }

    private void initViews() {
        mobileLayout = findView(R.id.wa_layout_page_mobile);
        countryFlag = (ImageView) findView(R.id.wa_iv_country_flag);
        View ivArrow = findView(R.id.iv_arrow);
        if (dialingCodes.size() > 0) {
            // The first entry becomes the default country and sets both the flag image and the
            // dial code tag.
            IntlDialingCode dialingCode = (IntlDialingCode) dialingCodes.get(0);
            countryFlag.setImageResource(IntlDialingCodeUtils.getFlagResId(getContext(), dialingCode.getIso2()));
            countryFlag.setTag(dialingCode.getDialCode());
        }

        View ibtnDialingCode = findView(R.id.wa_btn_dialing_code);
        ibtnDialingCode.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ViewGroup parent = (ViewGroup) ibtnDialingCode.getParent();
                // The popup is as wide as the row holding the picker button and is anchored to it;
                // the arrow stays selected until the popup is dismissed.
                CountryNumberPopup popup = new CountryNumberPopup(getContext(), dialingCodes, parent.getWidth());
                popup.setOnCountrySelectListener((intlDialingCode, countryFlagDrawable) -> {
                    countryFlag.setImageResource(countryFlagDrawable);
                    countryFlag.setTag(intlDialingCode.getDialCode());
                });
                popup.setOnDismissListener(() -> ivArrow.setSelected(false));
                popup.setOutsideTouchable(true);
                popup.showAnchoredTo(ibtnDialingCode, parent);
                ivArrow.setSelected(true);
            }
        });

        mobileEdit = (EditText) findView(R.id.wa_edt_mobile);
        smsCodeEdit = (EditText) findView(R.id.wa_edt_sms_code);

        final Button btnSendSmsCode = (Button) findView(R.id.wa_btn_send_sms_code);
        btnSendSmsCode.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                sendSmsCode();
            }
        });

        final Button btnBindMobile = (Button) findView(R.id.wa_btn_bind_mobile);
        btnBindMobile.setOnClickListener(new BaseUiHelper.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                submitBind();
            }
        });

        mobileEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard send action on the number field goes to the send-code button, and done on
        // the code field goes to the bind button, so both paths use the same checks as tapping.
        mobileEdit.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(btnSendSmsCode));

        smsCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        smsCodeEdit.setOnEditorActionListener(new BaseUiHelper.EditorActionListener(btnBindMobile));

        smsTimer = new BaseUiHelper.CodeCountDownTimer(btnSendSmsCode);
    }

    private void sendSmsCode() {
        String dialingCode = (String) countryFlag.getTag();
        String mobile = mobileEdit.getText().toString().trim();

        if (!isDigits(mobile)) {
            showShortToast(R.string.wa_sdk_please_input_correct_mobile);
            return;
        }

        // The countdown starts before the request is sent, so it runs while the request is still
        // pending.
        smsTimer.start();
        sendSmsTask = WAUserRequests.getInstance().sendMobileValidateCode(dialingCode + mobile, 7, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int requestCode, String message, WAResult waResult) {
                showShortToast(R.string.wa_sdk_verification_code_has_sent_to_phone);
                // Moves focus to the code field so the user can type the received code.
                smsCodeEdit.setFocusable(true);
                smsCodeEdit.requestFocus();
            }

            @Override
            public void onCancel() {
                smsTimer.cancel();
                // CountDownTimer.cancel does not call onFinish, so it is called by hand to return
                // the send button to its finished state.
                smsTimer.onFinish();
            }

            @Override
            public void onError(int requestCode, String message, WAResult waResult, Throwable exception) {
                smsTimer.cancel();
                smsTimer.onFinish();
                handleSendCodeError(requestCode, message, waResult, exception);
            }
        });
    }

    public void release() {
        smsTimer.cancel();
        hideLoading();
        cancelTask(sendSmsTask);
        cancelTask(bindTask);
        // Called from BindWaDialog.dismiss after the dialog has closed; the inherited dialog
        // reference is cleared last, after the steps above.
        this.dialog = null;
    }

    public void setListener(OnMobileBindListener listener) {
        this.listener = listener;
    }

    public void setMobilePageVisible(boolean isMobilePageVisible) {
        mobileLayout.setVisibility(isMobilePageVisible ? View.VISIBLE : View.GONE);
    }

    public interface OnMobileBindListener {
        void onBindSuccess(WABindResult result);
    }
}
