/*
 * Requests share text from the hj_share path, always sending type=android, and returns that path.
 */
package com.ixvira.ffhj.service;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;

public class ShareService extends BaseService {
	private static String SHARE_DES = "hj_share";

	public static String getShareDes(BaseVollyListener baseVollyListener) {
		doStringGet(null, SHARE_DES, buildMap(new String[] { "type" }, "android"), baseVollyListener);
		return SHARE_DES;
	}

}
