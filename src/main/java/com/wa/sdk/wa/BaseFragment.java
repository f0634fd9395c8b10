/*
 * Base Fragment that handles common UI chores through the hosting activity: a single loading
 * dialog, toasts, activity results, and navigation (exit, back, add fragment) handed to a host
 * that is a BaseActivity. The loadingDialog field is the only state, and showLoading,
 * dismissLoading and cancelLoading all share it. onDestroyView cancels that dialog, so it closes
 * along with the fragment's view. The helpers that use the activity do nothing when the fragment
 * is detached or the host is of another type. The exceptions are setResult and getColorValue,
 * which call straight through.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.widget.LoadingDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by showLoading and set back to null by both dismissLoading and cancelLoading, so null
     * means this fragment owns no loading dialog.
     */
    protected LoadingDialog loadingDialog = null;

    public BaseFragment() {
        super();
    }

    protected void setResult(int resultCode, Intent data) {
        // Calls straight through on getActivity(), so this needs the fragment to be attached to
        // its activity; setResultCode below does the null check instead.
        getActivity().setResult(resultCode, data);
    }

    protected void setResultCode(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses cancel rather than dismiss so the OnCancelListener given to showLoading still runs,
        // letting callers stop pending work when the view goes away.
        cancelLoading();
    }

    public void onSetup() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void dismissLoading() {
        // Closes without firing the cancel listener, unlike cancelLoading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoading always builds a
        // fresh dialog.
        loadingDialog = null;
    }

    public LoadingDialog showLoading(String message, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
        // While a dialog is already showing it is returned as is, and the message, flags and
        // listener of this call are ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return loadingDialog;
        }
        loadingDialog = LoadingDialog.showLoadingDialog(getActivity(), message, cancelable, canceledOnTouchOutside, listener);
        return loadingDialog;
    }

    public LoadingDialog showLoading(String message, DialogInterface.OnCancelListener listener) {
        // Defaults to a dialog the back key can cancel but a touch outside cannot.
        return showLoading(message, true, false, listener);
    }

    protected void exitApp() {
        FragmentActivity activity = getActivity();
        // Only a BaseActivity host is asked to act; with any other host, or none, this is a no-op,
        // and the same holds for popBack and addFragment.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        }
    }

    protected void popBack() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popBack();
        }
    }

    protected int getColorValue(int colorId) {
        return getResources().getColor(colorId);
    }

    protected void setAsciiOnlyFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{(new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                // getBytes uses the platform default charset, UTF-8 on Android, so any non-ASCII
                // character takes more than one byte; pasting "aé" gives 2 chars but 3 bytes and
                // is rejected.
                if (source.toString().length() != source.toString().getBytes().length) {
                    // An empty string drops the whole inserted chunk, not only its non-ASCII
                    // characters; null below accepts the input unchanged.
                    return "";
                }

                return null;
            }
        })});
    }

    public void cancelLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // cancel fires the OnCancelListener passed to showLoading, which dismissLoading does
            // not.
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    protected void showShortToast(int res) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLongToast(int res) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, res, Toast.LENGTH_LONG).show();
        }
    }

    protected void addFragment(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addFragmentToStack(fragment);
        }
    }

    protected void showShortToast(CharSequence message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void cancelTask(AsyncTask task) {
        // cancel(true) also interrupts the task's worker thread; null and already-cancelled tasks
        // are skipped.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    protected void showLongToast(CharSequence message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
