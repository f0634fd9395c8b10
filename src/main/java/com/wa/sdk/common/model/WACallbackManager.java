package com.wa.sdk.common.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes activity results to the callback registered under their request code. A callback stays
 * registered until another one is registered under the same code, so a singleton may register
 * once and receive every later result (AccountManager does).
 */
public final class WACallbackManager {

    private static WACallbackManager instance;

    private final Map<Integer, WACallbackManagerImpl.Callback> mCallbacks = new HashMap<>();

    private WACallbackManager() {
    }

    public static WACallbackManager getInstance() {
        synchronized (WACallbackManager.class) {
            if (instance == null) {
                instance = new WACallbackManager();
            }
            return instance;
        }
    }

    public void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        synchronized (mCallbacks) {
            // This replaces any callback under the same code. The old callback gets no further
            // results.
            mCallbacks.put(requestCode, callback);
        }
    }

    /**
     * @return what the registered callback returns, or false when none is registered
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        WACallbackManagerImpl.Callback callback;
        synchronized (mCallbacks) {
            // The callback is looked up under the lock but called outside it, so it may register
            // another callback without deadlock.
            callback = mCallbacks.get(requestCode);
        }
        if (callback == null) {
            // Returning false lets WACommonProxy offer the result to the user and pay components.
            return false;
        }
        // The callback stays registered after it runs.
        return callback.onActivityResult(resultCode, data);
    }
}
