/*
 * Creates, checks, reads, lists and cancels orders. Creation and checking send a model object as a
 * JSON body under hj_order, while reading, listing and cancelling send named parameters under
 * order/v1, and reads and lists are marked with ORDER_TYPE.
 */
package com.ixvira.ffhj.service;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.ffhj.model.CheckOrderModel;
import com.ixvira.ffhj.model.HjOrderModel;
import com.ixvira.ffhj.model.OrderComState;

import java.util.Map;

public class OrderService extends BaseService {
	private static final String SERVICE = "order";
	/**
	 * Sent as the type parameter by getOrder and getOrderList.
	 */
	public static final int ORDER_TYPE = 1;

	public static String conformOrder(HjOrderModel orderModel, BaseVollyListener baseVolleyListener) {
		String durl = "hj_order/create";
		// The user id goes in the parameter map while the whole order model is the body; the
		// create path is returned.
		doJSONHTTPSRequest(null, durl, buildMap(new String[] { "userId" }, orderModel.userId), orderModel, baseVolleyListener);
		return  durl;
	}

	/**
	 * 取得某一订单的具体信息
	 * @param orderId
	 * @param userId
	 * @param baseVollyListener
	 */
	public static void getOrder(long orderId, long userId,  BaseVollyListener baseVollyListener) {
		Map<String, String> map = buildMap(new String[] { "orderId", "userId", "type" }, orderId, userId, ORDER_TYPE);
		// Passes SERVICE as the first argument with "v1/get", where the other calls put the full
		// "order/v1/..." path in the second argument.
		doStringHTTPSGET(SERVICE, "v1/get", map, baseVollyListener);
	}

	/**
	 * 取得订单列表
	 * @param userId
	 * @param page
	 * @param pageSize
	 * @param state
	 * @param baseVollyListener
	 */
	public static String getOrderList(long userId, int page, int pageSize, OrderComState state, BaseVollyListener baseVollyListener) {
		Map<String, String> map = buildMap(new String[] { "userId", "page", "pageSize", "type" }, userId, page, pageSize, ORDER_TYPE);
		if (state != null) {
			// Only added when a state is given; its value is whatever String.valueOf(state)
			// yields, e.g. an enum constant's name.
			map.put("state", String.valueOf(state));
		}
		String url = SERVICE + "/v1/list";
		doStringHTTPSGET(null, url, map, baseVollyListener);
		return url;
	}

	/**
	 * 取消订单
	 * @param userId
	 * @param orderId
	 * @param baseVollyListener
	 */
	public static String cancleOrder(long userId, long orderId, BaseVollyListener baseVollyListener) {
		Map<String, String> parmam = buildMap(new String[] { "orderId", "userId" }, orderId, userId);
		String url = SERVICE + "/v1/cancel";
		doStringHTTPSPOST(null, url, parmam, baseVollyListener);
		return url;
	}
	
	/**
	 * 校验订单
	 * @param checkOrderModel
	 * @param baseVollyListener
	 */
	public static void checkOrder(CheckOrderModel checkOrderModel, BaseVollyListener baseVollyListener){
		doJSONHTTPSRequest(null, "hj_order/check?userId="+checkOrderModel.userId, null, checkOrderModel, baseVollyListener);
	}

}
