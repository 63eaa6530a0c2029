/*
 * Shipping-status codes 0 to 8 as enum constants. fromValue scans for the constant with the given
 * code and returns null when none matches.
 */
package com.ixvira.ffhj.model;

public enum ShippingStatus {
	UNSHIPPED(0), // 未发货
	SHIPPED(1), // 已发货
	RECEIVED(2), // 已收货
	PREPARING(3), // 备货中
	SHIPPEDPART(4), // 部分发货
	SHIPPEDING(5), // 发货中
	RETURNING(6), // 退货中
	MISSED(7), // 缺货
	RETURNED(8); // 退货

	private int value;

	private ShippingStatus(int value) {
		this.value = value;
	}

	public static ShippingStatus fromValue(int shippingStatusVlue) {
		ShippingStatus sShippingStatus = null;
		for (ShippingStatus shippingStatus : ShippingStatus.values()) {
			if (shippingStatusVlue == shippingStatus.value) {
				sShippingStatus = shippingStatus;
				break;
			}
		}
		return sShippingStatus;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Compares codes rather than identity. Because every constant has a distinct code, this is
	 * true only for UNSHIPPED.
	 */
	public boolean unShipped() {
		if(this.value == UNSHIPPED.value){
			return true;
		}else {
			return false;
		}


	}
}
