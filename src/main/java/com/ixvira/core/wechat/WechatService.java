/*
 * Network helpers for the payment flow, using the request queue and application context inherited
 * from BaseService. getPackageArgs sends a GET with title, trade number and fee to the app's own
 * server. getWechatOrder posts an XML body to the unified order URL read from resources.
 * getMapFromUrl parses query strings into a map.
 */
package com.ixvira.core.wechat;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.android.volley.Request;
import com.ixvira.core.R;
import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.utils.XMLUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WechatService extends BaseService {

    @SuppressLint("DefaultLocale")
    public static void getPackageArgs(String outTradeNo, String body, final int totalFee, BaseVollyListener listener) {
        //自己的服务程序
        Map<String, String> params = new HashMap<String, String>();
        try {
            // A null body throws inside encode and is caught, so title is simply left out of
            // params.
            params.put("title", URLEncoder.encode(body, "UTF-8"));
        } catch (Exception e) {
        }
        params.put("outTradNo", outTradeNo);
        params.put("totalFee", String.valueOf(totalFee));
        doStringGet(null, "wx_pay_callback/hj_pay_param", params, listener);
    }

    public static void getWechatOrder(Map<String, Object> params, BaseVollyListener listener) {
        // 生成prepay_id(微信商户平台生成提交的地址)
        final String url = application.getString(R.string.wx_unifiedorder_url);
        doXMLPost(url, XMLUtils.getXmlString(params), listener);
    }

    protected static void doXMLPost(final String url, final String body, final BaseVollyListener listener) {
        XMLRequest req = new XMLRequest(url, body, listener, false);
        queue.add(req);
    }

    /**
     * Returns null for null or empty input; otherwise keeps only the text after the first '?',
     * splits pairs on '&' and '=', and stores values without URL-decoding. For "p?x=1&yy=&z" the
     * result is {x=1}: "yy=" splits into one piece and "z" is too short. A repeated key keeps its
     * last value.
     */
    public static Map<String, String> getMapFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        if (url.indexOf("?") >= 0) {
            url = url.split("\\?")[1];
        }
        for (String kvs : url.split("&")) {
            if (kvs.length() > 2) {
                String[] kv = kvs.split("=");
                if (kv.length > 1) {
                    params.put(kv[0], kv[1]);
                }
            }
        }
        return params;
    }

    private static void doUrlGet(final String url, Map<String, String> params, final BaseVollyListener listener) {
        MyStringRequest req = new MyStringRequest(url, Request.Method.GET, listener);
        req.params = params;
        queue.add(req);
    }
}
