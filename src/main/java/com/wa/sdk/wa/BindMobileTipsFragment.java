/*
 * Shows a tip screen that counts down from 3 and moves on by itself when the count runs out,
 * unless the user chooses to bind a mobile number first. A Handler posts message 1 to itself once
 * a second, with the remaining seconds in arg1. When that value drops below zero, the login result
 * in the arguments decides between opening real-name authentication and exiting. Tapping the bind
 * button removes the pending tick and opens the mobile binding screen instead. onDestroy removes
 * the tick too, so none fires after the fragment is gone.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.Locale;

public class BindMobileTipsFragment extends BaseFragment implements Handler.Callback {

    private TextView countdownText;

    private String countdownFormat;

    /**
     * The Handler is built without a Looper argument, so it uses the Looper of the thread that
     * constructs the fragment. handleMessage below is its callback.
     */
    private Handler handler = new Handler(this);

    public static BindMobileTipsFragment newInstance(Bundle bundle) {
        BindMobileTipsFragment fragment = new BindMobileTipsFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onSetup() {
        super.onSetup();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1 :
                // Trace from bindViews: ticks arrive with arg1 set to 3, 2, 1 and 0, so the text
                // shows 2, 1 and 0. The fourth tick, about four seconds in, computes -1 and ends
                // the countdown.
                int time = msg.arg1;
                time--;
                if(0 > time) {
                    Bundle args = getArguments();
                    // Without a login result there is no real-name status to check, so the app
                    // exits.
                    if(args == null || !args.containsKey("extra_login_result_data")) {
                        exitApp();
                        break;
                    }
                    WALoginResult resultData = args.getParcelable("extra_login_result_data");
                    if(resultData == null) {
                        exitApp();
                        break;
                    }

                    int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                    // Real-name authentication opens only when the online login parameter and the
                    // user's status call for it. Both type keys are written into this fragment's
                    // own arguments bundle before that bundle is handed on.
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, resultData.getUserRealNameStatus())) {
                        args.putInt("extra_real_name_type_2", loginRna);
                        args.putInt("extra_real_name_type_1", 1);
                        addFragment(RealNameAuthFragment.newInstance(args));
                        break;
                    } else {
                        exitApp();
                    }
                } else {
                    countdownText.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(time)));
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
        if(R.id.tv_bind_mobile_do_bind == id) {
            // Drops the queued tick so the countdown cannot fire after the user has moved on to
            // binding.
            handler.removeMessages(1);
            Bundle args = getArguments();
            if(args == null) {
                args = new Bundle();
            }
            args.putInt("extra_verification_type", 3);
            addFragment(BindMobileFragment.newInstance(args));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because bindViews, which onCreateView calls after onCreate, formats the first
        // value with it.
        countdownFormat = getString(R.string.wa_sdk_enter_game_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile_tips, container, false);

        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
    }

    private void bindViews(View view) {
        countdownText = view.findViewById(R.id.tv_bind_mobile_time_count);
        View doBind = view.findViewById(R.id.tv_bind_mobile_do_bind);
        doBind.setOnClickListener(this);

        // The initial 3 is shown at once. The first message also carries 3 and is decremented when
        // it arrives.
        countdownText.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(3)));
        handler.sendMessageDelayed(handler.obtainMessage(1, 3, 0), 1000);
    }

}
