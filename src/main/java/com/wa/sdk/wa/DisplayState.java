package com.wa.sdk.wa;

/**
 * What the SDK may show on this device: whether the floating entry is laid out for a full-screen
 * display, and whether the shared ad id of other apps may be read.
 */
public class DisplayState {
    /**
     * Static and settable from anywhere, unlike enabled, which lives on the single instance.
     */
    public static boolean showFull = false;

    private static DisplayState instance;
    private boolean enabled = false;

    private DisplayState() {
    }

    /**
     * Created lazily under the class lock, so concurrent first callers share one instance.
     */
    public static DisplayState getInstance() {
        synchronized (DisplayState.class) {
            if (instance == null) {
                instance = new DisplayState();
            }
            return instance;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onLogout() {
        enabled = false;
    }
}
