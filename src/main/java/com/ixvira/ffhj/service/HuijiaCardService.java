/*
 * Issues the membership card requests: every path is built on "hj_card/", and each method sends
 * the user id, invitation code or card type as named parameters through doStringPost or
 * doStringGet with a null first argument, leaving the result to the listener.
 */
package com.ixvira.ffhj.service;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;

public class HuijiaCardService extends BaseService {

	private final static String SERVICE = "hj_card/";
	/**
	 * Each derived path ends in a slash, e.g. "hj_card/invite_card/".
	 */
	private final static String INVITE_SERVICE = SERVICE + "invite_card/";
	private final static String CARD_INFO_SERVICE = SERVICE + "get_card/";
	private final static String CARD_FREE_SERVICE = SERVICE + "free_card/";
	private final static String CARD_TRY_NUM_SERVICE = SERVICE + "get_count/";
	private final static String CARD_ADD_SERVICE = SERVICE + "add_card/";
	private final static String CARD_TYPE_INFO_SERVICE = SERVICE + "get_card_info/";

	public static void signIdentify(long userId, String invitCode, BaseVollyListener baseVollyListener) {
		doStringPost(null, INVITE_SERVICE, buildMap(new String[] { "userId", "invitationCode" }, userId, invitCode), baseVollyListener);
	}

	public static void getCard(long userId, BaseVollyListener baseVollyListener) {
		doStringGet(null, CARD_INFO_SERVICE, buildMap(new String[] { "userId" }, userId), baseVollyListener);
	}

	public static void getCardAllType(BaseVollyListener baseVollyListener) {
		// Sends no parameters; appllyFreeNum does the same.
		doStringGet(null, CARD_TYPE_INFO_SERVICE, null, baseVollyListener);
	}

	public static void appllyFree(long userId, BaseVollyListener baseVollyListener) {
		doStringPost(null, CARD_FREE_SERVICE, buildMap(new String[] { "userId" }, userId), baseVollyListener);
	}

	public static void appllyFreeNum(BaseVollyListener baseVollyListener) {
		doStringGet(null, CARD_TRY_NUM_SERVICE, null, baseVollyListener);
	}

	public static void buyCard(long userId, int cardType, BaseVollyListener baseVollyListener) {
		// cardType is passed as an int and becomes a string value in the map that buildMap
		// returns.
		doStringPost(null, CARD_ADD_SERVICE, buildMap(new String[] { "userId", "cardType" }, userId, cardType), baseVollyListener);
	}

}
