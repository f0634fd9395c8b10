/*
 * A WAResult that holds a list of WAPayReportBean order records: addOrderData appends to it,
 * getOrderData returns the list itself (not a copy), and toString adds it to the base output.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

public class PayOrderResult extends WAResult {

    /**
     * Final and starts empty; callers that change the returned list change this result.
     */
    private final List<WAPayReportBean> orderData = new ArrayList<>();

    public List<WAPayReportBean> getOrderData() {
        return orderData;
    }

    @Override
    public String toString() {
        return "WAPayOrderResult{" +
                "mOrderData=" + orderData +
                "} " + super.toString();
    }

    public void addOrderData(WAPayReportBean data) {
        this.orderData.add(data);
    }
}
