package io.didomi.sdk;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Didomi consent SDK (not served by any registry): a plain one for a region where
 * no consent notice is needed. It is ready once initialized, shows no notice and holds no vendor
 * consent.
 */
public class Didomi {
    private static Didomi instance;
    private boolean ready;
    private final List<DidomiCallable> readyCallables = new ArrayList<>();

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    public void setupUI(FragmentActivity activity) {
    }

    public void addEventListener(EventListener listener) {
    }

    /**
     * Ready at once, with queued callables run on this thread; Didomi itself loads its
     * configuration asynchronously first.
     */
    public void initialize(Application application, DidomiInitializeParameters parameters) throws Exception {
        ready = true;
        for (DidomiCallable callable : readyCallables) {
            callable.call();
        }
        readyCallables.clear();
    }

    public void onReady(DidomiCallable callable) throws Exception {
        if (ready) {
            callable.call();
        } else {
            readyCallables.add(callable);
        }
    }

    public void onError(DidomiCallable callable) {
    }

    public boolean shouldUserStatusBeCollected() {
        return false;
    }

    public void showPreferences(FragmentActivity activity) {
    }

    public CurrentUserStatus getCurrentUserStatus() {
        return new CurrentUserStatus();
    }
}
