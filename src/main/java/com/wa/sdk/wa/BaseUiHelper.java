package com.wa.sdk.wa;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.wa.widget.LoadingDialog;

public abstract class BaseUiHelper {
    private final Context context;

    private LoadingDialog loadingDialog;
    protected final long timeoutMillis = 60000L;

    public BaseUiHelper(Context context) {
        this.context =  context;
    }

    protected void showLongToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        // A new dialog is made only when none exists or the old one is no longer showing, so
        // repeated calls never stack two dialogs.
        if (null == loadingDialog || (!loadingDialog.isShowing() && null != context)) {
            loadingDialog = LoadingDialog.showLoadingDialog(context, null);
        }
    }

    protected void showLongToastText(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    protected Context getContext() {
        return context;
    }

    protected void showLoadingCancelable(DialogInterface.OnCancelListener onCancelListener) {
        if (null == loadingDialog || (!loadingDialog.isShowing() && null != context)) {
            loadingDialog = LoadingDialog.showLoadingDialog(context, null, true, false, onCancelListener);
        }
    }

    protected void hideLoading() {
        // The reference is cleared only after a showing dialog is cancelled; a dialog already
        // closed keeps its reference, which showLoading replaces on the next call.
        if (null != loadingDialog && loadingDialog.isShowing() && null != context) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    protected void cancelTask(AsyncTask asyncTask) {
        if (null != asyncTask && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }

    }

    public static abstract class ThrottledClickListener implements View.OnClickListener {

        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // Clicks less than 1000 ms after the last accepted one are dropped, e.g. a tap 500 ms
            // later is ignored; the time is measured on the clock that does not jump when the wall
            // clock is changed.
            if (now - lastClickTime < 1000L) {
                return;
            }

            // Only accepted clicks reset the window, so rapid tapping cannot keep extending it.
            lastClickTime = SystemClock.elapsedRealtime();

            onThrottledClick(v);
        }

        public abstract void onThrottledClick(View v);
    }

    protected class EditorActionListener implements TextView.OnEditorActionListener {
        Button button;

        public EditorActionListener(Button button) {
            this.button = button;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // A disabled button keeps the key press unhandled instead of clicking through the
                // editor action.
                if (!button.isEnabled()) return false;

                button.performClick();
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!button.isEnabled()) return false;

                button.performClick();
                return true;
            }
            return false;
        }
    }

    protected class CodeCountDownTimer extends CountDownTimer {
        private final Button button;

        public CodeCountDownTimer(Button button) {
            // Runs 60 seconds with one tick per second; the label shows whole seconds left, e.g.
            // 45300 ms shows "45 s".
            super(60000L, 1000L);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick so the button stays locked during the whole countdown, even
            // if it was re-enabled elsewhere.
            button.setEnabled(false);
            button.setText(millisUntilFinished / 1000 + " s");
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText(R.string.wa_sdk_get_code);
        }
    }

}
