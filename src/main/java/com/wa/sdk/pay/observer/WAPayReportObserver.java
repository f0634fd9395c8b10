package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Told how each purchase report to the WA server ended.
 */
public interface WAPayReportObserver {

    /**
     * Called when the WA server accepted the report.
     */
    void onReportSuccess(WAPayReportBean bean);

    /**
     * @param retry whether the report will be sent again later
     */
    void onReportError(WAPayReportBean bean, boolean retry);
}
