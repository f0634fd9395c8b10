/*
 * A lazily created singleton holding one fixed pool of three threads for network requests, so at
 * most three run at once and the rest wait in the queue.
 */
package com.wa.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors of the app-facing SDK code; network requests run on networkIO().
 */
public final class WAAppExecutors {

    private static WAAppExecutors instance;

    private final Executor mNetworkIO = Executors.newFixedThreadPool(3);

    private WAAppExecutors() {
    }

    public static WAAppExecutors getInstance() {
        // The class lock ensures that concurrent first calls still share one instance.
        synchronized (WAAppExecutors.class) {
            if (instance == null) {
                instance = new WAAppExecutors();
            }
            return instance;
        }
    }

    public Executor networkIO() {
        return mNetworkIO;
    }
}
