/*
 * Keeps a user's favourite items in two places: the remote hj_item endpoints, reached through
 * BaseService request helpers, and a local database reached through FFDBUtils' DbUtils. Locally,
 * each favourite is a CollModel row that refers to a saved Commodity, so collect(Commodity) writes
 * both rows and uncollect and delete remove both. Remote methods that return a String hand back
 * the path they requested. Local database errors are printed or logged and swallowed, so readers
 * get an empty result rather than an exception.
 */
package com.ixvira.ffhj.service;

import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.utils.FFDBUtils;
import com.ixvira.core.utils.StackTraceUtil;
import com.ixvira.ffhj.cate.model.CollModel;
import com.ixvira.ffhj.model.Commodity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionService extends BaseService {
	private static final String BATCH_SERVICE = "hj_item/batch_favorite/";
	private static final String BATCH_DEL_SERVICE = "hj_item/batch_dislike/";
	private static final String FAV_SERVICE = "hj_item/favorite/";
	private static final String GET_SERVICE = "hj_item/get/";
	private static final String DEL_SERVICE = "hj_item/dis_favorite/";
	/**
	 * Stays null in this class; every remote call passes it as the first helper argument.
	 */
	private static String version = null;

	public static String batchUpload(long userId, Set<Long> itemIds, BaseVollyListener baseVollyListener) {
		StringBuilder sb = new StringBuilder();
		for (Long itemId : itemIds) {
			sb.append(itemId).append(",");
		}
		// Drops the trailing comma: ids 3 and 8 give "3,8", in the Set's iteration order; an empty
		// set sends an empty string.
		String ids = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
		doStringHTTPSPOST(version, BATCH_SERVICE, buildMap(new String[] { "userId", "hjItemIds" }, userId, ids), baseVollyListener);
		return BATCH_SERVICE;
	}

	public static String batchDelete(long userId, String token, Set<Long> itemIds, BaseVollyListener baseVolleyListener) {
		StringBuilder sb = new StringBuilder();
		for (Long itemId : itemIds) {
			sb.append(itemId).append(",");
		}
		String ids = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
		doStringPost(version, BATCH_DEL_SERVICE, buildMap(new String[] { "userId", "hjItemIds" }, userId, ids), baseVolleyListener);
		return BATCH_DEL_SERVICE;
	}

	public static void collect(long userId, long itemId, BaseVollyListener baseVollyListener) {
		doStringHTTPSPOST(version, FAV_SERVICE, buildMap(new String[] { "userId", "hjItemId" }, userId, itemId), baseVollyListener);
	}

	public static String unCollect(long userId, long itemId, BaseVollyListener baseVollyListener) {
		doStringHTTPSPOST(version, DEL_SERVICE, buildMap(new String[] { "userId", "hjItemId" }, userId, itemId), baseVollyListener);
		return DEL_SERVICE;
	}

	public static String getAllColl(long userId, String token, BaseVollyListener baseVollyListener) {
		doStringGet(version, GET_SERVICE, buildMap(new String[] { "userId" }, userId), baseVollyListener);
		return GET_SERVICE;
	}

	/**
	 * Uses the same path as collect, but as a GET through doStringGet with only userId.
	 */
	public static void getAllIds(long userId, BaseVollyListener baseVollyListener) {
		doStringGet(version, FAV_SERVICE, buildMap(new String[] { "userId" }, userId), baseVollyListener);
	}

	/**
	 * 从本地删除某个商品的收藏记录
	 * @param id 商品的id
	 */
	public static void uncollect(Long id) {
		DbUtils dao = FFDBUtils.getDao();
		try {
			// Removes the favourite link by item id first, then the cached Commodity row with that
			// id; if the first call throws, the second is skipped and the exception is only
			// printed.
			dao.delete(CollModel.class, WhereBuilder.b("itemId", "=", id));
			dao.deleteById(Commodity.class, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得本地中所有收藏记录的id
	 */
	public static Set<Long> getAllCollId() {
		DbUtils dao = FFDBUtils.getDao();
		Set<Long> result = new HashSet<Long>();
		List<CollModel> dbColl;
		try {
			dbColl = dao.findAll(Selector.from(CollModel.class));
			if (dbColl != null) {
				for (CollModel collModel : dbColl) {
					// Reads the id from the linked Commodity, so the set holds item ids, not
					// CollModel ids.
					result.add(collModel.item.id);
				}
			}
		} catch (DbException e) {
			Log.e("DB ERROR", StackTraceUtil.getCompactStackTrace(e));
		}
		return result;
	}

	/**
	 * 取得本地中所有的已收藏的商品
	 */
	public static List<Commodity> getAllColl() {
		DbUtils dao = FFDBUtils.getDao();
		List<Commodity> result = new ArrayList<Commodity>();
		List<CollModel> dbColl;
		Selector selector = Selector.from(CollModel.class);
		// Descending by _id, so the most recently saved favourites come first.
		selector.orderBy("_id", true);
		try {

			dbColl = dao.findAll(selector);
			if (dbColl != null) {
				for (CollModel collModel : dbColl) {
					result.add(collModel.item);
				}
			}
		} catch (DbException e) {
			Log.e("DB ERROR", StackTraceUtil.getCompactStackTrace(e));
		}
		return result;
	}

	/**
	 * 清除本地中所有记录
	 */
	public static void delete() {
		DbUtils dao = FFDBUtils.getDao();
		try {
			// Clears both tables; if the first delete throws, the Commodity rows are left.
			dao.deleteAll(CollModel.class);
			dao.deleteAll(Commodity.class);
		} catch (DbException e) {
			Log.e("DB ERROR", StackTraceUtil.getCompactStackTrace(e));
		}
	}

	/**
	 * 把指定商品收藏到本地
	 * @param model 要收藏的商品
	 */
	public static void collect(Commodity model) {
		DbUtils dao = FFDBUtils.getDao();
		CollModel collModel = new CollModel();
		collModel.item = model;
		try {
			// The Commodity is saved before the CollModel that refers to it.
			dao.save(collModel.item);
			dao.save(collModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
