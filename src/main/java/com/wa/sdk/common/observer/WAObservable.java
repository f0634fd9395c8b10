/*
 * Keeps a list of observers with no duplicates, locked on mObservers itself. Subclasses must take
 * the same lock, or copy the list under it, before walking it.
 */
package com.wa.sdk.common.observer;

import java.util.ArrayList;

/**
 * Keeps a list of observers; subclasses walk mObservers to notify them.
 */
public abstract class WAObservable<T> {
    protected final ArrayList<T> mObservers = new ArrayList<>();

    public void registerObserver(T observer) {
        synchronized (mObservers) {
            // contains compares with equals, so registering an equal observer twice keeps only one
            // entry.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void unregisterObserver(T observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public boolean containsObserver(T observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }
}
