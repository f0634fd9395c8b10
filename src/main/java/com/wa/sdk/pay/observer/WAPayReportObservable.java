/*
 * Tells each registered WAPayReportObserver how a purchase report ended, and holds the mObservers
 * lock for the whole walk.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.pay.model.WAPayReportBean;

public class WAPayReportObservable extends WAObservable<WAPayReportObserver> {

    public void notifyReportSuccess(WAPayReportBean bean) {
        synchronized (mObservers) {
            // Walking from the last index down lets an observer unregister itself in its callback
            // without the loop skipping the next observer.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onReportSuccess(bean);
            }
        }
    }

    public void notifyReportError(WAPayReportBean bean, boolean retry) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onReportError(bean, retry);
            }
        }
    }
}
