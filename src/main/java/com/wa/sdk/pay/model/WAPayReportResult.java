/*
 * Result of reporting a payment, adding an order status and a no-post-event flag to the code and
 * message of WAResult. fromPayStatus converts a raw pay status into one of the ORDER_STATUS
 * constants.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

public final class WAPayReportResult extends WAResult{
	public static final int ORDER_STATUS_SUCCESS = 1;
	public static final int ORDER_STATUS_FAILED = 2;
	public static final int ORDER_STATUS_CANCELED = 3;
	public static final int ORDER_STATUS_PLATFORM_CHECKING_FAILED = 4;

	/**
	 * 订单状态
	 */
	private int orderStatus;
	/**
	 * 不发送推送事件
	 */
	private int noPostEvent = 0;

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getNoPostEvent() {
		return noPostEvent;
	}

	public void setNoPostEvent(int noPostEvent) {
		this.noPostEvent = noPostEvent;
	}

	/**
	 * 200 maps to ORDER_STATUS_SUCCESS (1), -100 to ORDER_STATUS_CANCELED (3), and any other
	 * value, for example 0 or 500, to ORDER_STATUS_FAILED (2);
	 * ORDER_STATUS_PLATFORM_CHECKING_FAILED is never returned here.
	 */
	public static int fromPayStatus(int payStatus){
		switch (payStatus){
			case 200:{
				return  ORDER_STATUS_SUCCESS;
			}
			case -100:{
				return  ORDER_STATUS_CANCELED;
			}
			default:{
				return ORDER_STATUS_FAILED;
			}
		}
	}

	@Override
	public String toString() {
		// Only orderStatus is printed here; noPostEvent is not, and the base class text follows
		// the brace.
		return "WAPayReportResult{" +
				"orderStatus=" + orderStatus +
				"} " + super.toString();
	}
}
