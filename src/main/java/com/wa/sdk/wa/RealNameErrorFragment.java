/*
 * Shows why a real-name check failed and decides, on back or confirm, whether to close the screen
 * or exit the app. The factory packs the error type, auth type and message into arguments.
 * initViews reads them into fields and builds the displayed text; failure-count and frozen tips
 * are formatted by CNAuthFailControl for the current user id. onSetup branches on the same
 * errorType field, so it relies on initViews having run first. Without arguments the fields keep 0
 * and 3.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class RealNameErrorFragment extends BaseFragment {

    // 进入用户认证错误界面的错误码类型
    private int errorType = 0;

    // 认证类型
    private int authType = 3;

    public static RealNameErrorFragment newInstance(int authType, int errorType, String errorMsg) {

        Bundle args = new Bundle();
        args.putInt("extra_real_name_error_type", errorType);
        args.putInt("authType", authType);
        args.putString("extra_real_name_error_mesage", errorMsg);

        return newInstance(args);

    }

    @Override
    public void onSetup() {
        super.onSetup();

        // Type 3 exits with a code taken from the arguments. Type 2 exits and may first set code
        // 0. Any other type only closes this screen.
        if(errorType == 3) {
            // The three-argument factory never stores this key, so on that path Bundle.getInt
            // yields 0.
            setResultCode(getArguments().getInt("extra_real_name_error_code"));
            exitApp();
        } else if(errorType == 2){
            int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
            // Only auth type 1 under forced real-name login sets result code 0 before exiting.
            // Other auth types exit without a code being set here.
            if(authType == 1 && CNProtectChecker.isEnableRealNameLoginForce(loginRna)) {
                setResultCode(0);
            }
            exitApp();
        } else {
            // Type 0 (the default) and type 1 only pop this fragment.
            popBack();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) { // 返回按钮
            onSetup();
        } else if (R.id.btn_real_name_auth_error_confirm == id) { // 确定
            onSetup();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wa_sdk_fragment_real_name_error, container, false);
        initViews(view);
        return view;
    }

    public static RealNameErrorFragment newInstance(Bundle args) {

        RealNameErrorFragment fragment = new RealNameErrorFragment();
        // With null args no arguments are set. initViews then skips all reading, and onSetup pops
        // back using the defaults 0 and 3.
        if(args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void initViews(View contentView) {

        ImageButton ibtnBack = (ImageButton) contentView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(RealNameErrorFragment.this);

        contentView.findViewById(R.id.btn_real_name_auth_error_confirm).setOnClickListener(this);

        Bundle args = getArguments();
        if(args != null) {
            errorType = args.getInt("extra_real_name_error_type", 0);

            authType = args.getInt("authType",3);

            String mesage = "";
            switch (errorType) {
                case 1:
                    String realNameErrorMsg = args.getString("extra_real_name_error_mesage");
                    // Appends the remaining-attempts template to the passed message;
                    // formatFailureTips then fills it in for this user.
                    realNameErrorMsg += getResources().getString(R.string.wa_sdk_real_name_error_remain_failure_times);
                    mesage = CNAuthFailControl.getInstance(getContext(),
                            WASdkProperties.getInstance().getUserId()).formatFailureTips(realNameErrorMsg);
                    break;
                case 2:
                    String frozenTips = getResources().getString(R.string.wa_sdk_real_name_error_frozen_auth);
                    mesage =  CNAuthFailControl.getInstance(getContext(),
                            WASdkProperties.getInstance().getUserId()).formatFrozenTips(frozenTips);
                    break;
                default:
                    mesage = args.getString("extra_real_name_error_mesage");
                    break;
            }

            // When the result is empty, the message view keeps whatever text the layout defines.
            if(!StringUtil.isEmpty(mesage)) {
                ((TextView)contentView.findViewById(R.id.tv_real_name_auth_error_msg)).setText(mesage);
            }

        }
    }


}
