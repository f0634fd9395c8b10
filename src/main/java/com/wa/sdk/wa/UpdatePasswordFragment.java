/*
 * Screen that verifies a mobile number by SMS code as the first step of updating a password.
 * Requesting a code disables its button and starts a 60-second countdown driven by Handler message
 * 1; an error or cancel stops the countdown early. Submitting sends the number, the code and the
 * verification type from the arguments to the server. When the server accepts, the number and code
 * are passed on to CnSetPasswordFragment. The back button reports result code 0 and pops the
 * screen, and onDestroyView stops the countdown and both requests.
 */
package com.wa.sdk.wa;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;

import java.util.Locale;

public class UpdatePasswordFragment extends PhoneAndPasswordValidator implements Handler.Callback {
	private EditText mobileInput;
	private Button getCodeButton;
	private EditText codeInput;
	private String countdownFormat;
	private Handler handler = new Handler(this);
	private AsyncTask sendCodeTask = null;
	private AsyncTask verifyTask = null;
	/**
	 * True from a successful send until an error, a cancel or the end of the countdown. It gates
	 * only the keyboard shortcut set up in bindViews.
	 */
	private boolean codeSent = false;

	public static UpdatePasswordFragment newInstance(Bundle bundle) {
		UpdatePasswordFragment fragment = new UpdatePasswordFragment();
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onSetup() {
		super.onSetup();
		setResultCode(0);
		popBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		countdownFormat = getString(R.string.wa_sdk_request_validate_code_need_time);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_find_or_update_pwd, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The views are gone after this, so the countdown tick and both requests are stopped.
		handler.removeMessages(1);
		cancelTask(sendCodeTask);
		cancelTask(verifyTask);

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			int time = msg.arg1;
			// Trace from requestVerifyCode: the label reads 60 at once, and ticks carrying 60 down
			// to 0 show 59 down to 0. The tick carrying 0 computes -1 and re-enables the button
			// about 61 seconds after the tap.
			time--;
			if (time < 0) {
				if(getCodeButton != null) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
					codeSent = false;
				}
			} else {
				if (getCodeButton != null) {
					getCodeButton.setEnabled(false);
					getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(time)));
				}
				// Rescheduled even when the button is null, so the count still runs to its end.
				handler.sendMessageDelayed(handler.obtainMessage(1, time, 0), 1000);
			}
			break;
		default:
			popBack();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.ibtn_cn_user_titlebar_back == id) {
			onSetup();
		} else if (R.id.btn_find_or_update_pwd_get_verification_code == id) {
			requestVerifyCode();
		} else if(R.id.btn_find_or_update_pwd_next == id) {
			submitVerifyCode();
		}
	}

	private void requestVerifyCode() {
		final String mobile = mobileInput.getText().toString().trim();
		if (!isValidMobile(mobile)) {
			return;
		}

		Bundle args = getArguments();
		// The verification type comes from the arguments and defaults to 1 when they are absent or
		// lack the key.
		int verifyType = 1;
		if(args != null) {
			verifyType = args.getInt("extra_verification_type", 1);
		}

		// The countdown starts before the request returns, so the button cannot be tapped again.
		// Error and cancel stop it early.
		getCodeButton.setEnabled(false);
		getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(60)));
		handler.sendMessageDelayed(handler.obtainMessage(1, 60, 0), 1000);
		sendCodeTask = WAUserRequests.getInstance().sendMobileValidateCode(mobile, verifyType, new WACallback() {

			public void handleSuccess(int resultCode, String message, WAResult resultData) {
				showShortToast(R.string.wa_sdk_send_validate_code_success);
				codeInput.setFocusable(true);
				codeInput.requestFocus();
				codeSent = true;
			}

			public void handleError(int resultCode, String errorMsg, WAResult resultData, Throwable e) {
				codeSent = false;
				handler.removeMessages(1);
				if (getCodeButton != null) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
				}
				switch (resultCode) {
				case -402:
					showShortToast(R.string.wa_sdk_network_error);
					break;
				case 500:
					showShortToast(R.string.wa_sdk_server_error);
					break;
				default:
					// The server's message is shown as is, or a fixed fallback text when it is
					// empty.
					showShortToast(StringUtil.isEmpty(errorMsg) ? "未知错误" : errorMsg);
					break;
				}
			}

			@Override
			public void onCancel() {
				codeSent = false;
				handler.removeMessages(1);
				if (getCodeButton != null) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
				}
			}

			@Override
			public void onError(int resultCode, String errorMsg, Object resultData, Throwable e) {
				handleError(resultCode, errorMsg, (WAResult) resultData, e);
			}

			@Override
			public void onSuccess(int resultCode, String message, Object resultData) {
				handleSuccess(resultCode, message, (WAResult) resultData);
			}
		});
	}

	private void submitVerifyCode() {

		final String mobile = mobileInput.getText().toString().trim();
		if (!isValidMobile(mobile)) {
			return;
		}

		final String code = codeInput.getText().toString().trim();
		if (StringUtil.isEmpty(code)) {
			showShortToast(R.string.wa_sdk_validate_code_is_empty);
			return;
		}

		Bundle args = getArguments();
		int verifyType = 1;
		if(args != null) {
			verifyType = args.getInt("extra_verification_type", 1);
		}

		// Cancelling the loading dialog cancels the verification request.
		showLoading(getString(R.string.wa_sdk_verify_verification_code), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask(verifyTask);
			}
		});

		verifyTask = WAUserRequests.getInstance().requestValidateCode(mobile, null, code, null, verifyType, new WACallback() {
			public void handleSuccess(int resultCode, String message, WAResult resultData) {
				cancelLoading();
				// The mobile number and the accepted code go to the set-password screen through
				// this fragment's arguments bundle, or a new one if there were none.
				Bundle args = getArguments();
				if(args == null) {
					args = new Bundle();
				}
				args.putString("extra_mobile", mobile);
				args.putString("extra_verification_code", code);
				addFragment(CnSetPasswordFragment.newInstance(args));
			}

			public void handleError(int resultCode, String errorMsg, WAResult resultData, Throwable e) {
				cancelLoading();
				switch(resultCode) {
					case -402:
						showShortToast(R.string.wa_sdk_network_error);
						break;
					case 500:
						showShortToast(R.string.wa_sdk_server_error);
						break;
					default:
						// Any other failure is reported as a wrong code, whatever the server sent.
						showShortToast(R.string.wa_sdk_validate_code_error);
						break;
				}
			}

			@Override
			public void onCancel() {
				cancelLoading();
			}

			@Override
			public void onError(int resultCode, String errorMsg, Object resultData, Throwable e) {
				handleError(resultCode, errorMsg, (WAResult) resultData, e);
			}

			@Override
			public void onSuccess(int resultCode, String message, Object resultData) {
				handleSuccess(resultCode, message, (WAResult) resultData);
			}
		});
	}

	private void bindViews(View view) {
		ImageButton ibtnBack = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
		ibtnBack.setImageResource(R.drawable.wa_sdk_back);
		ibtnBack.setOnClickListener(this);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_cn_user_titlebar_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.wa_sdk_update_psw);
		View ivLogo = view.findViewById(R.id.iv_cn_user_titlebar_logo);
		ivLogo.setVisibility(View.GONE);

		mobileInput = (EditText) view.findViewById(R.id.et_find_or_update_pwd_mobile);
		getCodeButton = (Button) view.findViewById(R.id.btn_find_or_update_pwd_get_verification_code);
		getCodeButton.setOnClickListener(this);
		codeInput = (EditText) view.findViewById(R.id.et_find_or_update_pwd_verification_code);
		View nextBtn = view.findViewById(R.id.btn_find_or_update_pwd_next);
		nextBtn.setOnClickListener(this);

		// The keyboard's next action on the mobile field requests a code only while codeSent is
		// false. Otherwise the event falls through to default handling.
		mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if(!codeSent) {
						requestVerifyCode();
						return true;
					}
				}
				return false;
			}
		});
	}
}
