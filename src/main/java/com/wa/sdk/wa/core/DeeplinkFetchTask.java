package com.wa.sdk.wa.core;

import android.content.Context;

import com.wa.sdk.core.WAICore;

/**
 * Asks the Facebook core for the deferred app link of the install; FacebookLinkCallback reports it.
 */
class DeeplinkFetchTask implements Runnable {
    /**
     * Package-private: the callback is given this task and reads helper and context from it.
     */
    final CampaignHelper helper;
    final Context context;
    private final WAICore core;

    DeeplinkFetchTask(CampaignHelper helper, WAICore core, Context context) {
        this.helper = helper;
        this.core = core;
        this.context = context;
    }

    @Override
    public void run() {
        // Runs on the thread that executes the task.
        core.fetchDeferredAppLink(context, new FacebookLinkCallback(this));
    }
}
