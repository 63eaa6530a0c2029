/*
 * Wraps the address endpoints: each static method puts the user id and any address id or Address
 * body into a request on the address path and passes the given listener to a BaseService helper,
 * which receives the result.
 */
package com.ixvira.ffhj.service;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.ffhj.model.Address;

public class AddressService extends BaseService {

	private static final String service = "address/";

	public static void get(long userId, BaseVollyListener baseVollyListener) {
		doStringHTTPSGET(null, service, buildMap(new String[] { "userId" }, userId), baseVollyListener);

	}

	public static void create(Address address, BaseVollyListener baseVolleyListener) {
		// The user id goes in the query string, so for userId 5 the path is "address/?userId=5",
		// and the Address object is the request body.
		doJSONHTTPSRequest(null, service + "?userId=" + address.userId, null, address,baseVolleyListener);
	}

	public static void update(Address address, String token, BaseVollyListener baseVollyListener) {
		doJSONHTTPSRequest(service, "update" + "?userId=" + address.userId, null, address, baseVollyListener);
	}

	public static void remove(long id, long userId, BaseVollyListener baseVolleyListener) {
		doStringHTTPSPOST(service, "remove", buildMap(new String[] { "userId", "addressId" }, userId, id), baseVolleyListener);
	}

	public static void getDefault(long userId, BaseVollyListener baseVollyListener) {
		doStringHTTPSGET(service, "default", buildMap(new String[] { "userId" }, userId), baseVollyListener);
	}

}
