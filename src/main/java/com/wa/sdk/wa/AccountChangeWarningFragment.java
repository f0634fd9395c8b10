/*
 * Shows a warning screen offering two choices, switching account or binding it, and keeps the
 * switch button disabled during a five-second countdown. initViews runs from onCreateView. It
 * wires the title bar and both buttons to onClick and starts the countdown. A Timer ticks once a
 * second and posts each tick to the UI thread, which updates the button label and the shared
 * countdown field. Either choice pops this fragment and adds the target page with a from-mark of
 * 1, and onDestroyView cancels the timer.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AccountChangeWarningFragment extends BaseFragment {

    /**
     * Milliseconds left on the switch button. It starts at 5000 and drops by 1000 on every tick.
     */
    private int countdown = 5 * 1000;
    private Timer countdownTimer;
    private Button goChangeButton;
    private Button goBindButton;

    private void openBindPage() {
        // Removes this warning before adding the bind page. The mark in the Bundle tells that page
        // it was opened from here.
        popBack();
        // 打开绑定界面
        Bundle passedData = new Bundle();
        passedData.putInt("account_bind_page_from_mark", 1);
        AccountBindFragment fragment = AccountBindFragment.newInstance(passedData);
        addFragment(fragment);
    }

    private void openSwitchPage() {
        popBack();
        // 打开切换账号界面
        Bundle passedData = new Bundle();
        passedData.putInt("account_switch_page_from_mark", 1);
        AccountChangeFragment fragment = AccountChangeFragment.newInstance(passedData);
        addFragment(fragment);
    }

    /**
     * Trace: the ticks at 0 s through 4 s see 5000 down to 1000 and show "(5)" down to "(1)". The
     * sixth tick, at 5 s, sees 0. It restores the saved label and the selector background,
     * re-enables the button and cancels the timer. Only the switch button is held back; the bind
     * button works at once.
     */
    private void startCountdown() {
        goChangeButton.setEnabled(false);
        goChangeButton.setBackgroundColor(getColorValue(R.color.wa_sdk_user_manager_btn_disable_color));
        // Read before the first tick, so each tick can append a suffix to the plain label and the
        // last tick can restore it.
        final String buttonText = goChangeButton.getText().toString();
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the view changes and the
                // countdown update are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdown == 0) {
                            goChangeButton.setText(buttonText);
                            goChangeButton.setEnabled(true);
                            goChangeButton.setBackgroundResource(R.drawable.wa_sdk_selector_btn_cn_user);
                            countdownTimer.cancel();
                        } else {
                            goChangeButton.setText(buttonText + "(" + (countdown / 1000) + ")");
                        }
                        countdown -= 1000;
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onSetup() {
        super.onSetup();
        // Every exit routed through onSetup pops this fragment off the stack.
        popBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            // Back is handled through onSetup, so it pops the fragment the same way.
            onSetup();
        } else if (R.id.btn_account_change_go_change == id) {
            // 跳转到切换
            openSwitchPage();
        } else if (R.id.btn_account_change_go_bind == id) {
            // 跳转到绑定
            openBindPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_change_warning, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer exists only after initViews has run. Cancelling it stops ticks that would
        // touch views this fragment no longer shows.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * The arguments are stored, but this fragment never reads them.
     */
    public static AccountChangeWarningFragment newInstance(Bundle args) {
        AccountChangeWarningFragment fragment = new AccountChangeWarningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View contentView) {

        final ImageButton ibtnBack = contentView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);

        TextView textViewTitle = contentView.findViewById(R.id.tv_cn_user_titlebar_title);
        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle.setText(R.string.wa_sdk_warning);

        View ivLogo = contentView.findViewById(R.id.iv_cn_user_titlebar_logo);
        ivLogo.setVisibility(View.GONE);

        goChangeButton = contentView.findViewById(R.id.btn_account_change_go_change);
        goChangeButton.setOnClickListener(this);
        goBindButton = contentView.findViewById(R.id.btn_account_change_go_bind);
        goBindButton.setOnClickListener(this);

        startCountdown();
    }


}
