/*
 * Uploads one PayLog entry through PurchaseLogger.uploadLog(). On a null result or any code other
 * than 200, it posts a RetryWriteTask to the main thread, which queues the entry for writing to
 * disk.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;

class UploadLogTask implements Runnable {
    final PurchaseLogger logger;
    final PayLog payLog;

    UploadLogTask(PurchaseLogger logger, PayLog payLog) {
        this.logger = logger;
        this.payLog = payLog;
    }

    @Override
    public void run() {
        WAResult result = logger.uploadLog(payLog.getMessage(), "");
        if (result == null || 200 != result.getCode()) {
            logger.mainHandler.post(new RetryWriteTask(this));
        }
    }
}
