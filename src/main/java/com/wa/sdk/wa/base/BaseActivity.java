package com.wa.sdk.wa.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.wa.sdk.wa.BaseFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.widget.LoadingDialog;

/**
 * Base of the SDK's activities: a fragment stack in containerId, a loading dialog, toasts and
 * message dialogs.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The view that holds the fragments; set by the subclass before it adds one.
     */
    protected int containerId;

    private LoadingDialog loadingDialog;

    public void exit() {
        finish();
    }

    /**
     * Shows the fragment in containerId; back returns to the one before it.
     */
    public void addFragmentToStack(Fragment fragment) {
        // replace, not add: the earlier fragment leaves the container and comes back on pop.
        // commitAllowingStateLoss lets this run after onSaveInstanceState, but the change may be
        // lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Goes back one fragment; leaving the last one closes the activity.
     */
    public void popBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Greater than one, because the first fragment is on the back stack too; popping it would
        // leave an empty container.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            exit();
        }
    }

    /**
     * Back goes to the top fragment's onSetup, its back action; with none the activity closes.
     */
    protected void handleBackPressedByTopFragment() {
        Fragment top = getSupportFragmentManager().findFragmentById(containerId);
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).onSetup();
        } else {
            exit();
        }
    }

    public void showLoadingDialog(String message, DialogInterface.OnCancelListener listener) {
        // Defaults: cancelable by back, but not by a touch outside.
        showLoadingDialog(message, true, false, listener);
    }

    public void showLoadingDialog(String message, boolean cancelable, boolean cancelOnTouchOutside,
                                  DialogInterface.OnCancelListener listener) {
        // A dialog already showing is kept, so the message and listener of a second call are
        // ignored.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(this, message, cancelable, cancelOnTouchOutside, listener);
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next show always builds a new dialog.
        loadingDialog = null;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessageToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessageDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.wa_sdk_ok, null)
                .show();
    }

    protected void cancelTask(AsyncTask task) {
        // cancel(true) may interrupt the running task. A null or already cancelled task is
        // skipped.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }
}
