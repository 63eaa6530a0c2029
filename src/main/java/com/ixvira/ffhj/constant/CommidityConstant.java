/*
 * Constant interface holding one key for the local shopping cart.
 */
package com.ixvira.ffhj.constant;

public interface CommidityConstant {

	/**用于存活本地购物车商品ID*/
	public static final String KEY_SHOP_CART_GOOD = "shop_cart_good";

}
