/*
 * Writes an entry whose direct upload failed to disk by passing it to its logger's enqueueLog().
 */
package com.wa.sdk.wa;

class RetryWriteTask implements Runnable {

    final UploadLogTask uploadTask;

    RetryWriteTask(UploadLogTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        uploadTask.logger.enqueueLog(uploadTask.payLog);
    }
}
