package com.ixvira.core.wechat;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.utils.XMLUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WechatService extends BaseService {

	@SuppressLint("DefaultLocale")
	public static void getPackageArgs(String outTradeNo, String title, int totalFee,BaseVollyListener listener) {
		Map<String, String> packageArgs = new HashMap<String, String>();
		try {
			packageArgs.put("title", URLEncoder.encode(title, "UTF-8"));
		} catch(Exception e){}
		packageArgs.put("outTradNo", outTradeNo);
		packageArgs.put("totalFee", String.valueOf(totalFee));
		doStringGet(null, "wx_pay_callback/hj_pay_param", packageArgs, listener);
	}

	public static void getWechatOrder(Map<String, Object> params,
							BaseVollyListener listener) {
		doXMLPost("https://api.mch.weixin.qq.com/pay/unifiedorder", XMLUtils.getXmlString(params), listener);
	}


	protected static void doXMLPost(String url, String xml, BaseVollyListener listener) {
		XMLRequest request = new XMLRequest(url, xml, listener,false);
		BaseService.queue.add(request);
	}
	
	public static Map<String, String> getMapFromUrl(String url) {
		Map<String, String> map = null;
		if (!TextUtils.isEmpty(url)) {
			map = new HashMap<String, String>();
			
			StringBuilder string = new StringBuilder();
			if (url.indexOf("?") >= 0) {
				string.append(url.split("\\?")[1]);
			} else {
				string.append(url);
			}
			String[] args = string.toString().split("&");
			for (String arg : args) {
				if (arg.length() > 2) {
					String[] tmp = arg.split("=");
					map.put(tmp[0], tmp[1]);
				}
			}

		}
		return map;
	}

	private static void doUrlGet(String path, Map<String, String> params, BaseVollyListener listener) {
		MyStringRequest req = new MyStringRequest(path,com.android.volley.Request.Method.GET,listener);
		req.params = params;
		queue.add(req);
	}
}
