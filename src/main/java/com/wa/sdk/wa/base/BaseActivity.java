package com.wa.sdk.wa.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's activities that show their screens as fragments in one container: each screen
 * added goes on the back stack, popBack returns to the one before, and from the first screen it
 * closes the activity.
 */
public class BaseActivity extends FragmentActivity {

    /** The view the screens are shown in; a subclass sets it after setContentView. */
    protected int containerId;

    public void addFragmentToStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void popBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            exit();
        }
    }

    public void exit() {
        finish();
    }
}
