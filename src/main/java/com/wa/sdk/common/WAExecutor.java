/*
 * A lazily created singleton around one cached thread pool: addExecTask runs each task on an idle
 * thread or a new one, so tasks never wait behind each other.
 */
package com.wa.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pool for the SDK's background work.
 */
public final class WAExecutor {

    private static WAExecutor instance;

    /**
     * In a cached pool, threads left idle for sixty seconds are ended, so an idle pool holds no
     * threads.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    private WAExecutor() {
    }

    public static WAExecutor getInstance() {
        synchronized (WAExecutor.class) {
            if (instance == null) {
                instance = new WAExecutor();
            }
            return instance;
        }
    }

    public void addExecTask(Runnable task) {
        mExecutorService.execute(task);
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }
}
