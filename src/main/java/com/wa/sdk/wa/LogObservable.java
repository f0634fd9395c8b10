/*
 * Sends text to every registered observer, each cast to `TipView`; CP logs go to `showInfo` and
 * game logs to `showError`, newest observer first.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.observer.WAObservable;

public class LogObservable extends WAObservable {

    public void notifyCpLogs(CharSequence text) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            ((TipView) mObservers.get(i)).showInfo(text);
        }
    }

    public void notifyGameLogs(CharSequence text) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                ((TipView) mObservers.get(i)).showError(text);
            }
        }
    }
}
