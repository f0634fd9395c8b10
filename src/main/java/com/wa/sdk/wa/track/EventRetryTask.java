/*
 * Runs on the manager's main-thread handler for each scheduled attempt and hands the actual post
 * to the executor as an EventPostTask.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.wa.track.model.Event;

class EventRetryTask implements Runnable {
	
	final WATrackManager manager;
	final int retryCount;
	final Event event;
	
	EventRetryTask(WATrackManager manager, int retryCount, Event event) {
		super();
		this.manager = manager;
		this.retryCount = retryCount;
		this.event = event;
	}

	@Override
	public void run() {
        // Counts 0 to 3 are tried, and count 4 ends the chain silently. Being offline uses up a
        // count without posting.
        if (retryCount < 4) {

        	if (WANetworkManager.getInstance().isNetworkConnected()) {
                WAExecutor.getInstance().addExecTask(new EventPostTask(this));
            } else {
            	manager.scheduleRetry(event, retryCount + 1);
            }
        }
	}

}
