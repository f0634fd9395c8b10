/*
 * Tells each registered WAUserObserver about a login result, a logout, the first entry into the
 * game or a new game user id. Every notify method holds the mObservers lock for its whole loop and
 * calls observers from the highest index down.
 */
package com.wa.sdk.user.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.user.model.WALoginResult;

/**
 * Walks the observers backwards so one can unregister itself while being notified.
 */
public class WAUserObservable extends WAObservable<WAUserObserver> {

    public void notifyLoginResult(int code, String message, WALoginResult result) {
        synchronized (mObservers) {
            // The loop starts at size minus one, so its body never runs when no observer is
            // registered.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onLoginResult(code, message, result);
            }
        }
    }

    public void notifyLogout() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onLogout();
            }
        }
    }

    public void notifyFirstEnterGame() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onFirstEnterGame();
            }
        }
    }

    /**
     * gameUserId goes to each observer unchanged, null included.
     */
    public void notifyUpdateGameUserId(String gameUserId) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onUpdateGameUserId(gameUserId);
            }
        }
    }
}
