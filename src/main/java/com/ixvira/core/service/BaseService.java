/*
 * Builds request URLs from a host plus optional service, version and method segments, and submits
 * string, JSON and XML requests to one shared Volley RequestQueue, with a BaseVollyListener
 * receiving responses and errors. init must run first: it creates the queue, derives the BASE_HOST
 * and BASE_HOST_HTTPS prefixes from the application's serviceHost, and stores the application
 * whose user, session and device fields the request classes copy into headers. Instance methods
 * reuse the host, service and version fixed by a constructor, while the static variants take them
 * explicitly or default to the base hosts. The three request classes here set a 5-second timeout
 * with one retry.
 */
package com.ixvira.core.service;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixvira.core.QijiApplication;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.XMLUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseService {
	/**
	 * Assigned only by init; every request constructor reads its fields for headers, so init must
	 * have run before any request is built.
	 */
	protected static QijiApplication application;
	protected static final String URL_START = "http://";
	protected static final String URL_START_HTTPS = "https://";
	protected static final String URL_SPLI = "/";
	protected static final int SOCKET_TIMEOUT = 5000;
	protected static final String REQ_DATA_TYPE_XML = "text/xml";
	protected static final String REQ_DATA_TYPE_NORMAL = "application/x-www-form-urlencoded";
	protected static final int DEFAULT_PAGE_SIZE = 20;
	protected static final String REQ_DATA_TYPE_JSON = "application/json";
	/**
	 * Equals URL_START + serviceHost + "/" + the service passed to init, so it already contains
	 * the service segment.
	 */
	public static String BASE_HOST;
	public static String BASE_HOST_HTTPS;
	/**
	 * Besides holding every request, a non-null queue is the guard that makes init run its body
	 * once.
	 */
	protected static RequestQueue queue;
	protected String host;
	protected String service;
	protected String version;

	public BaseService() {
	}

	public BaseService(String serviceName, String version) {
		this(null, serviceName, version, false);
	}
	public BaseService(String serviceName, String version, boolean isHttps) {
		this(null, serviceName, version, isHttps);
	}
	public BaseService(String host, String service, String version, boolean isHttps) {
		if (TextUtils.isEmpty(host)) {
			if (isHttps)
				this.host = BASE_HOST_HTTPS;
			else {
				this.host = BASE_HOST;
			}
		} else {
			if (isHttps)
				this.host = URL_START_HTTPS + host;
			else
				this.host = URL_START + host;
		}
		this.service = service;
		this.version = version;
	}

	/**
	 * Params end up in the query string, not in a body.
	 */
	public void doGet(String method, Map<String, String> params,
			BaseVollyListener listener) {
		doRequest(host, service, version, method, Request.Method.GET, params, listener);
	}

	/**
	 * Params travel as a form-encoded body through MyStringRequest.getParams.
	 */
	public void doPost(String method, Map<String, String> params,
			BaseVollyListener listener) {
		doRequest(host, service, version, method, Request.Method.POST, params, listener);
	}

	/**
	 * Always POSTs the object serialized by JSONUtils, with no query parameters.
	 */
	public void doJSON(String method, Object jsonObject, BaseVollyListener listener){
		doJSONRequest(host, service, version, method, null, jsonObject, listener);
	}

	public void doXML(String method, Map<String, Object> bodyMap, BaseVollyListener listener){
		doXMLRequest(host, service, version, method, null, bodyMap, listener);
	}

	public static void init(QijiApplication application, String service) {
		// Later calls, even with a different service, change nothing.
		if(queue==null){
			BaseService.application = application;
			queue = Volley.newRequestQueue(application);
			BASE_HOST = URL_START+application.serviceHost+URL_SPLI + service;
			BASE_HOST_HTTPS = URL_START_HTTPS+application.serviceHost+ URL_SPLI + service;
		}
	}

	public static void doRequest(String host, String service, String version,
			String method, int methodType, Map<String, String> params,
			BaseVollyListener listener) {

		String reqUrl = null;
		// Only GET puts params in the URL; other types get a bare path, and only POST attaches
		// params as the body, so any other method type sends them nowhere.
		if (methodType == Request.Method.GET) {
			reqUrl = getReqUrl(host, service, version, method, params);
		} else {
			reqUrl = getReqUrl(host, service, version, method);
		}
		MyStringRequest req = new MyStringRequest(reqUrl, methodType, listener);
		if (methodType == Request.Method.POST)
			req.params = params;
		queue.add(req);
	}

	public static void doStringGet(String version,
			String method, Map<String, String> params,
			BaseVollyListener listener) {
		// Service is null because BASE_HOST already ends with the service given to init.
		doRequest(BASE_HOST, null, version, method, Request.Method.GET, params,
				listener);
	}

	public static void doStringPost(String version,
			String method, Map<String, String> params,
			BaseVollyListener listener) {
		doRequest(BASE_HOST, null, version, method, Request.Method.POST, params,
				listener);
	}

	public static void doStringHTTPSGET(String version,
			String method, Map<String, String> params,
			BaseVollyListener listener) {
		doRequest(BASE_HOST_HTTPS, null, version, method, Request.Method.GET, params,
				listener);
	}

	public static void doStringHTTPSPOST(String version,
			String method, Map<String, String> params,
			BaseVollyListener listener) {
		doRequest(BASE_HOST_HTTPS, null, version, method, Request.Method.POST,
				params, listener);
	}

	public static void doJSONRequest(String host, String service, String version, String method, Map<String, String> params, Object bodyObj, BaseVollyListener listener){
		// The one listener serves as both the success and the error listener.
		MyJSONRequest request = new MyJSONRequest(getReqUrl(host, service, version, method, params), JSONUtils.toString(bodyObj), listener, listener);
		queue.add(request);
	}

	public static void doJSONRequest(String version, String method, Map<String, String> params, Object bodyObj, BaseVollyListener listener){
		MyJSONRequest request = new MyJSONRequest(getReqUrl(BASE_HOST, null, version, method, params), JSONUtils.toString(bodyObj), listener, listener);
		queue.add(request);
	}

	public static void doJSONHTTPSRequest(String version, String method, Map<String, String> params, Object bodyObj, BaseVollyListener listener){
		MyJSONRequest request = new MyJSONRequest(getReqUrl(BASE_HOST_HTTPS, null, version, method, params), JSONUtils.toString(bodyObj), listener, listener);
		queue.add(request);
	}

	/**
	 * Always a POST; headers are captured in the constructor, so changes to the application's
	 * fields afterwards do not reach a request already built.
	 */
	public static class MyJSONRequest extends JsonRequest<String> {
		private Map<String, String> headers = new HashMap<String, String>();

		public MyJSONRequest(String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(Request.Method.POST, url, requestBody, listener, errorListener);
			// 设置超时时间为5秒，重试次数为1次
			setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f));
			headers.put("Charset", "UTF-8");
			headers.put("Content-Type", REQ_DATA_TYPE_JSON);
			headers.put("userId", String.valueOf(application.userId));
			headers.put("sid",  application.sid);
			headers.put("uuid", application.uuid);
			headers.put("channel", application.channel);
			headers.put("versionName",  application.appVersionName);
			headers.put("device", application.deviceInfo);
			headers.put("osType", "Android");
			headers.put("osVersion", QijiApplication.osVersion);
		}
		/**
		 * Entries with keys already present replace the defaults; null or empty maps are ignored.
		 */
		public void addHeaders(Map<String, String> hearders){
			if(hearders!=null && hearders.size()>0){
				headers.putAll(hearders);
			}
		}
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return headers;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse netRes) {
			// Decodes the body with the platform default charset and passes no cache entry, so
			// Volley stores nothing for this response.
			return Response.success(new String(netRes.data), null);
		}
	}

	public static void doXMLRequest(String host, String service, String version, String method, Map<String, String> params, Map<String, Object> reqBody, BaseVollyListener listener){
		// The map is turned into XML text by XMLUtils, then the String overload does the sending.
		String bodyText = XMLUtils.getXmlString(reqBody);
		doXMLRequest(host, service, version, method, params, bodyText, listener);
	}
	public static void doXMLRequest(String host, String service, String version, String method, Map<String, String> params, String  reqBody, BaseVollyListener listener) {
		// needHeader is true here, so the session and device headers are added.
		XMLRequest request = new XMLRequest(getReqUrl(host, service, version, method, params), reqBody, listener, true);
		queue.add(request);
	}

	public static void doXMLHTTPSRequest(String version, String method, Map<String, String> params, Map<String, Object> reqBody, BaseVollyListener listener){
		String bodyText = XMLUtils.getXmlString(reqBody);
		doXMLRequest(BASE_HOST_HTTPS, null, version, method, params, bodyText, listener);
	}

	public static void doXMLHTTPSRequest(String version, String method, Map<String, String> params, String  reqBody, BaseVollyListener listener) {
		XMLRequest request = new XMLRequest(getReqUrl(BASE_HOST_HTTPS, null, version, method, params), reqBody, listener, true);
		queue.add(request);
	}

	private static String getReqUrl(String host, String service,
			String version, String method) {
		return getReqUrl(host, service, version, method, null);
	}

	/**
	 * Segments are appended only when non-empty, each followed by "/" except the method. For host
	 * "H", service null, version "v1", method "login" and params {a=1} the result is
	 * "H/v1/login?a=1&". Parameter order follows the map's iteration order.
	 */
	private static String getReqUrl(String host, String service, String version, String method, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(host).append(URL_SPLI);
		if (!TextUtils.isEmpty(service))
			sb.append(service).append(URL_SPLI);
		if (!TextUtils.isEmpty(version))
			sb.append(version).append(URL_SPLI);
		if (!TextUtils.isEmpty(method))
			sb.append(method);
		// A null map adds no "?", which is how the four-argument overload yields a bare path.
		if( params!=null ){
			sb.append("?");
			Set<String> set = params.keySet();
			for(String key : set ){
				sb.append(key).append("=").append(params.get(key)).append("&");
			}
		}

		return sb.toString();
	}
	
	/**
	 * Sends form-encoded requests and hands the response headers to its BaseVollyListener before
	 * delivery.
	 */
	public static class MyStringRequest extends StringRequest {
		Map<String, String> headers = new HashMap<String, String>();
		BaseVollyListener listener;

		public MyStringRequest(String url, int method,
				BaseVollyListener listener) {
			super(method, url, listener, listener);
			this.listener = listener;
			// 设置超时时间为5秒，重试次数为1次
			setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f));
			initHeaders();
		}

		public MyStringRequest(String url, BaseVollyListener listener) {
			this(url, Request.Method.GET, listener);
		}

		private void initHeaders() {
			headers.put("Charset", "UTF-8");
			headers.put("Content-Type", REQ_DATA_TYPE_NORMAL);
			headers.put("userId", String.valueOf(application.userId));
			headers.put("sid",  application.sid);
			headers.put("uuid", application.uuid);
			headers.put("channel", application.channel);
			headers.put("versionName",  application.appVersionName);
			headers.put("device", application.deviceInfo);
			headers.put("osType", "Android");
			headers.put("osVersion", QijiApplication.osVersion);
		}

		/**
		 * Read at each getHeaders call, so it can be set any time before the queue sends the
		 * request.
		 */
		public String cookie;

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// Writes into the shared headers map, so the cookie stays in it for later calls too.
			if(cookie!=null)
				headers.put("cookie", cookie);
			return headers;
		}
		
		public void addHeaders(Map<String, String> adds){
			if(adds!=null)
				headers.putAll(adds);
		}

		/**
		 * Volley encodes this map into the request body for methods that carry one, such as POST.
		 */
		public Map<String, String> params;
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return params;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			// Setting the headers here, before the response is delivered, lets onResponse read
			// them from the listener.
			if(listener!=null && response!=null ){
				// Hand the response headers to the listener
				listener.responseHeaders = response.headers;
			}
			// StringRequest decodes the body using the charset named in the response's
			// Content-Type header.
			return super.parseNetworkResponse(response);
		}
		
	}
	
	/**
	 * Extends Request directly, so it supplies its own body, parsing and delivery.
	 */
	public static class XMLRequest extends Request<String>{
        public Map<String, String> params;
        Map<String, String> headers = new HashMap<String, String>();
        private final BaseVollyListener mListener;
        private final String mBody;
        /**
         * Must be assigned before initHeader runs, which the constructor's order of steps ensures;
         * when false only Charset and Content-Type are sent.
         */
        private boolean needHeader ;
        
        public XMLRequest(String requestUrl,String body , BaseVollyListener listener, boolean needHeader) {
            // The listener is given to Request only as the error listener; successes reach it
            // through deliverResponse.
            super(Method.POST, requestUrl, listener);
            this.mListener = listener;
            this.mBody = body;
            this.needHeader = needHeader;
            // 设置超时时间为5秒，重试次数为1次
            setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f));
            initHeader();
        }
        
        private void initHeader(){
        	headers.put("Charset", "UTF-8");
        	headers.put("Content-Type", REQ_DATA_TYPE_XML);
			if(needHeader){
				headers.put("userId", String.valueOf(application.userId));
				headers.put("sid",  application.sid);
				headers.put("uuid", application.uuid);
				headers.put("channel", application.channel);
				headers.put("versionName",  application.appVersionName);
				headers.put("device", application.deviceInfo);
				headers.put("osType", "Android");
				headers.put("osVersion", QijiApplication.osVersion);
			}
        }
        
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }

        @Override
        public  byte[] getBody() throws   AuthFailureError {
            try {
                // A null body falls back to Request's default body.
                return mBody == null ? super.getBody() : mBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // UTF-8 is tried first, with the platform default charset as the fallback.
                parsed = new String(response.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            // Parsing the cache headers lets Volley cache the response as the server's headers
            // allow.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
        
        @Override
        protected void deliverResponse(String response) {
        	mListener.onResponse(response);
        }
    }

	/**
	 * The URL is used exactly as given; supplied headers override the defaults of the same name.
	 */
	public static void doGetWithHeaders(String url, Map<String, String> headers, BaseVollyListener listener) {
		BaseService.MyStringRequest request = new BaseService.MyStringRequest(url, listener);
		request.addHeaders(headers);
		queue.add(request);
	}

	public static void doStringRequest(String url, String method, Map<String, String> params, int type){
		// url is used as the host and method as the service segment, with version and method null,
		// so a GET of URL "U", method "m" and params {k=v} goes to "U/m/?k=v&". The response is
		// discarded.
		doRequest(url, method, null, null, type, params, getListener());
	}

	/** A listener that ignores both the response and errors. **/
	protected static BaseVollyListener getListener() {
		// A new listener each call, created without context or loading status.
		return new BaseVollyListener() {
			@Override
			public void onResponse(String response) {
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	/**
	 * 由指定键值的属性和参数构建map
	 * @param vnArray
	 * @param vvArray
	 * @return
     */
	public static Map<String, String> buildMap(String[] vnArray, Object... vvArray) {
		Map<String, String> map = null;
		// Returns null when either array is null or their lengths differ; null values are skipped,
		// so names {"a","b"} with values (1, null) give {a="1"}.
		if(vnArray!=null && vvArray!=null && vnArray.length==vvArray.length){
			map = new HashMap<>();
			for(int i=0;i<vnArray.length;i++){
				if(vvArray[i]!=null){
					map.put(vnArray[i], String.valueOf(vvArray[i]));
				}
			}
		}
		return map;
	}

	/**
	 * 添加sid到请求头信息
	 * @param sid
	 * @return
     */
	public static Map<String, String> getHeadrWithSid(String sid) {
		// Meant for addHeaders, where this entry replaces the sid taken from the application.
		Map<String, String> headers = new HashMap<>();
		headers.put("sid", sid);
		return headers;
	}

	public static void doGet(String url) {
		BaseVollyListener listener = getListener();
		// A plain StringRequest, so none of the default headers or the retry policy set elsewhere
		// here apply, and the result is discarded.
		StringRequest request = new StringRequest(url, listener, listener);
		queue.add(request);
	}

}
