/*
 * Payment-status codes 0 to 3 as enum constants. fromValue returns the matching constant, or null
 * for any other code such as -1.
 */
package com.ixvira.ffhj.model;

public enum PayStatus {
	UNPAYED(0), // 未付款
	PAYING(1), // 付款中
	PAYED(2), // 已付款
	REFUND(3); // 退款中

	private int value;

	private PayStatus(int value) {
		this.value = value;
	}

	public static PayStatus fromValue(int payStatusVlue) {
		PayStatus sPayStatus = null;
		for (PayStatus payStatus : PayStatus.values()) {
			if (payStatusVlue == payStatus.value) {
				sPayStatus = payStatus;
				break;
			}
		}
		return sPayStatus;
	}

	public int getValue() {
		return this.value;
	}

}
