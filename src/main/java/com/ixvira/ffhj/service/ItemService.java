/*
 * Builds the product listing, search, detail, SKU, limited-sale and price requests under the
 * hj_item and hj_detail paths. Page numbers, category ids, sort, sex or keywords go as parameters
 * to BaseService GET helpers. Each static method returns a path string naming the request it made.
 */
package com.ixvira.ffhj.service;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ItemService extends BaseService {

	private final static String FUNC_DETAIL = "hj_detail";
	private static String FUNC_LIST = "hj_item";
	/**
	 * Derived from FUNC_LIST when the class loads, giving "hj_item/recommend" and
	 * "hj_item/limit_sales/".
	 */
	private static String FUNC_LIST_RECOMM = FUNC_LIST + "/recommend";
	private static String FUNC_LIST_LIMIT = FUNC_LIST + "/limit_sales/";

	public ItemService(String service, String version, boolean isHttps) {
		super(service, version, isHttps);
	}

	/**
	 * 加载所有商品
	 * 
	 * @param pageNo
	 * @param baseVolleyListener
	 * @return
	 */
	public static String getComItem(int pageNo, BaseVollyListener baseVolleyListener) {
		doStringGet(null, FUNC_LIST, buildMap(new String[] { "page" }, pageNo), baseVolleyListener);
		return FUNC_LIST;
	}

	/**
	 * 根据分类加载商品 或者加载搜索商品 若没有分类id则默认加载所有商品 若有分类，sort参数不用传，默认按销量、上架时间进行排序 若没有分类id，分类名称
	 * 
	 * @param pageNo
	 * @param cateId
	 * @param sortType
	 * @param baseVolleyListener
	 */
	public static String getCommiityItems(int pageNo, Long cateId, String sortType, BaseVollyListener baseVolleyListener) {
		// cateId and sortType are boxed values, so a null category or sort is handed to buildMap
		// as null.
		Map<String, String> map = buildMap(new String[] { "page", "cid", "sort" }, pageNo, cateId, sortType);
		doStringGet(null, FUNC_LIST, map, baseVolleyListener);
		return FUNC_LIST;
	}

	/**
	 * 根据关键词加载搜索商品
	 * 
	 * @param pageNo
	 * @param keyWord
	 * @param baseVolleyListener
	 */
	public static String getCommiityItems(int pageNo, String keyWord, BaseVollyListener baseVolleyListener) {
		String encode = keyWord;
		try {
			// Percent-encodes the keyword in UTF-8, e.g. "red shoe" becomes "red+shoe"; if
			// encoding throws, the raw keyword is sent.
			encode = URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> map = buildMap(new String[] { "page", "keywords" }, pageNo, encode);
		doStringGet(null, FUNC_LIST, map, baseVolleyListener);
		return FUNC_LIST;
	}

	public static String getCommidityInfo(long itemId, BaseVollyListener commListener) {
		// Unlike the other methods, the item id itself is the path under hj_detail, with no
		// parameters.
		doStringGet(FUNC_DETAIL, String.valueOf(itemId), null, commListener);
		return FUNC_DETAIL;
	}

	public static String getCommiditySku(long skuId, BaseVollyListener baseVolleyListener) {
		// skuId 42 gives "hj_detail/sku/42", which is also the returned value.
		String url = FUNC_DETAIL + "/sku/" + skuId;
		doStringGet(null, url, null, baseVolleyListener);
		return url;
	}

	/**
	 * 根据分类和用户性别加载商品
	 * 
	 * @param pageNo
	 * @param cId
	 * @param sex
	 * @param baseVolleyListener
	 */
	public static String getCommiityItems(int pageNo, Long cId, int sex, BaseVollyListener baseVolleyListener) {
		// Goes to the recommend path rather than the plain list, with sex as an int parameter.
		doStringGet(null, FUNC_LIST_RECOMM, buildMap(new String[] { "page", "cid", "sex" }, pageNo, cId, sex), baseVolleyListener);
		return FUNC_LIST_RECOMM;
	}

	/****
	 * 加载限时商品
	 * */
	public static String getCommiityTimeLimit(BaseVollyListener baseVolleyListener) {
		doStringGet(null, FUNC_LIST_LIMIT, null, baseVolleyListener);
		return FUNC_LIST_LIMIT;
	}


	/**
	 * 查询商品价格
	 * 
	 * @param hjItemId
	 *            作为 ffMallId 参数传递的商品id
	 * @return 请求路径
	 */
	public static String getPrice(long hjItemId, BaseVollyListener baseVolleyListener) {
		String url = FUNC_LIST + "/price";
		// The id travels in the query string as ffMallId, but only "hj_item/price", without it, is
		// returned.
		doStringGet(null, url + "?ffMallId=" + hjItemId, null, baseVolleyListener);
		return url;
	}

}
