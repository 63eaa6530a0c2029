package com.ixvira.core.wechat;

import android.app.Activity;
import android.text.TextUtils;

import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.EncryptUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.utils.XMLUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;

public class WechatPayUtil {
	/** 微信支付相关 */
	public static String WX_APP_ID = null;
	public static String WX_APP_SECRECT = null;
	public static IWXAPI wxapi;
	
	public static IWXAPI createWxApi(Activity act) {
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(act, WX_APP_ID, false);
			wxapi.registerApp(WX_APP_ID);
		}
		return wxapi;
	}
	
	public static void initWechatInfo(String id,String secrect){
		WX_APP_ID = id;
		WX_APP_SECRECT = secrect;
	}
	
	
	public static void pay(final String orderSN, final String orderDesc, final int totalFee,final Activity act) {
		final long timeStamp = System.currentTimeMillis() / 1000;
		WechatService.getPackageArgs(orderSN, orderDesc, totalFee, new BaseVollyListener() {
			@Override
			public void onResponse(String result) {
				FFResponse<Map<String, Object>> preRes = JSONUtils.toObject(
						result, new TypeReference<FFResponse<Map<String, Object>>>() {
						});
				Map<String, Object> wxOrder = preRes.data;
				String partnerKey = (String) wxOrder.remove("partner_key");
				WechatService.getWechatOrder(wxOrder, new BaseVollyListener(act) {
					@Override
					public void onResponse(String result) {
						Map<String, String> map = XMLUtils.parseXML(result);
						if (map != null && !TextUtils.isEmpty(map.get("prepay_id"))) {
							PayReq req = new PayReq();
							req.appId = WX_APP_ID;
							req.prepayId = map.get("prepay_id");
							req.partnerId = map.get("mch_id");
							req.packageValue = "Sign=WXPay";
							req.nonceStr = map.get("nonce_str");
							req.timeStamp = String.valueOf(timeStamp);

							List<NameValuePair> signParams = new LinkedList<NameValuePair>();
							signParams.add(new BasicNameValuePair("appid", req.appId));
							signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
							signParams.add(new BasicNameValuePair("package", req.packageValue));
							signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
							signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
							signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
							signParams.add(new BasicNameValuePair("key", partnerKey));

							req.sign = EncryptUtil.genSign(signParams);
							WechatPayUtil.createWxApi(act).sendReq(req);
						} else {
							ToastUtils.showShortToast(act,"调起支付错误："+(map == null ? "" : map.get("err_code_des")));
						}
					}
				});
			}
		});
	}
}
