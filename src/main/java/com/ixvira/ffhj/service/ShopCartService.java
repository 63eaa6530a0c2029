/*
 * Manages the shopping cart both on the server, through shopping_cart requests sent by BaseService
 * helpers, and in a local ShoppingCartGoods table through FFDBUtils' DbUtils. Locally, add merges
 * a new item into an existing row with the same item id and attribute id, checks purchase limit
 * and stock, and reports one of the ADD_CART codes; update merges rows that come to share an
 * attribute. Database errors are printed and swallowed, so getList can return null, and count
 * treats that as zero.
 */
package com.ixvira.ffhj.service;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.utils.FFDBUtils;
import com.ixvira.ffhj.model.ShoppingCartGoods;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShopCartService extends BaseService {

	private static final String SERVICE = "shopping_cart";

	/**
	 * Result codes of the local add(ShoppingCartGoods); 0 means success.
	 */
	public static final int ADD_CART_SUCC = 0;
	/**
	 * 超出购物车商品数量上限
	 */
	public static final int ADD_CART_OUTLIMIT = 1;
	/**
	 * 超出购物车商品库存
	 */
	public static final int ADD_CART_OUTSTOR = 2;
	/**
	 * 数据库添加失败
	 */
	public static final int ADD_CART_FAIL = 3;

	/**
	 * 添加商品到购物车
	 * @param baseVolleyListener
	 */
	public static void add(ShoppingCartGoods goods, BaseVollyListener baseVolleyListener) {
		doJSONHTTPSRequest(SERVICE, "add?userId="+goods.userId, null, goods, baseVolleyListener);
	}

	/**
	 * 取得购物车商品列表
	 * @param baseVolleyListener
	 */
	public static String getList(long userId, BaseVollyListener baseVolleyListener) {
		String durl = SERVICE + "/list?userId=" + userId;
		doStringHTTPSGET(null, durl, null, baseVolleyListener);
		return durl;
	}
	/**
	 * 批量添加
	 * @param userId
	 * @param goods
	 * @param baseVolleyListener
	 */
	public static void batchAdd(long userId,List<ShoppingCartGoods> goods, BaseVollyListener baseVolleyListener) {
		String durl = "batch_add?userId=" + userId;
		doJSONHTTPSRequest(SERVICE, durl, null, goods, baseVolleyListener);
	}

	/**
	 * 删除商品
	 * @param baseVolleyListener
	 */
	public static String delete(long userId, BaseVollyListener baseVolleyListener, long... itemId) {
		 HashMap<String, String> parmam = new HashMap<String, String>();
		 parmam.put("userId", String.valueOf(userId));
		 // Several ids become a comma list: Arrays.toString gives "[4, 9]", and trimming the
		 // brackets leaves "4, 9", with spaces; passing no ids gives an empty string.
		 if (itemId.length == 1) {
			parmam.put("ids", String.valueOf(itemId[0]));
		} else {
			String params = Arrays.toString(itemId);
			params = params.substring(1, params.length()-1);
			parmam.put("ids", params);
		}
		String durl = SERVICE + "/remove";
		doStringHTTPSPOST(null, durl, parmam, baseVolleyListener);
		return durl;
	}

	/**
	 * 修改购物车内的商品信息
	 * @param data
	 * @param baseVolleyListener
	 * @return
	 */
	public static String update(ShoppingCartGoods data, BaseVollyListener baseVolleyListener) {
		String durl = SERVICE + "/update?userId=" + data.userId;
		doJSONHTTPSRequest(null, durl, null, data, baseVolleyListener);
		return durl;
	}

	/**
	 * 从购物车中删除指定id的商品
	 * 
	 * @param id
	 *            商品id
	 */
	public static void delete(long id) {
		DbUtils dao = FFDBUtils.getDao();
		try {
			dao.deleteById(ShoppingCartGoods.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加商品至购物车
	 * 
	 * @param cartGoods
	 * @return ADD_CART_SUCC 添加成功，否则为对应的失败代码<br/>
	 */
	public static int add(ShoppingCartGoods cartGoods) {
		// Starts as ADD_CART_SUCC; a new row is saved without any limit or stock check.
		int res = 0;
		DbUtils dao = FFDBUtils.getDao();
		ShoppingCartGoods dbGoods = query(cartGoods.itemId, cartGoods.goodsAttrId);
		try {
			if (dbGoods == null) {
				// 如果数据库中没有
				dao.save(cartGoods);
			} else {
				// A limit or stock of 0 or less counts as unlimited; only positive values can
				// block the merged total.
				int number = dbGoods.number + cartGoods.number;
				int purchase = cartGoods.purchaseLimit;
				int storage = cartGoods.storage;
				boolean canAdd = true;
				if (purchase > 0 && purchase < number) {
					// 购买数量大于限购数量
					canAdd = false;
				}
				if (storage > 0 && storage < number) {
					// 购买数量大于库存数量
					canAdd = false;
				}
				if (canAdd) {
					// 如果有符合条件的对应商品及属性则修改数量
					dbGoods.number += cartGoods.number;
				} else {
					// Chooses the code: with dbGoods.number 3, adding 2 and purchaseLimit 4, the
					// total of 5 exceeds the limit, and storage 10 is above the limit, so the
					// result is ADD_CART_OUTLIMIT; a missing limit, or a limit above a positive
					// stock, points to stock as the cause instead.
					if (purchase == 0 || storage > 0 && purchase > storage) {
						res = ADD_CART_OUTSTOR;
					} else {
						res = ADD_CART_OUTLIMIT;
					}
				}
				// Runs even when the add is refused, writing back the unchanged number.
				dao.update(dbGoods, "number");
			}
		} catch (DbException e) {
			// 保存失败
			res = ADD_CART_FAIL;
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * 根据提供的对象更新购物车商品对象<br/>
	 * 要更新的字段有：<br/>
	 * 商品属性名称：goodsAttr <br/>
	 * 属性对应id：goodsAttrId <br/>
	 * 数量：number<br/>
	 * 购买数量上限：purchaseLimit<br/>
	 */
	public static void update(ShoppingCartGoods cartGoods) {
		DbUtils dao = FFDBUtils.getDao();
		try {
			// With no attribute id there is nothing to merge, so the row is updated directly.
			if (TextUtils.isEmpty(cartGoods.goodsAttrId)) {
				// 无需验证
				dao.update(cartGoods, "goodsAttr", "goodsAttrId", "number", "purchaseLimit");
			} else {
				// 取得数据库中是否有与传入对象属性id相同的数据
				Selector where = Selector.from(ShoppingCartGoods.class).where("itemId", "=", cartGoods.itemId);
				where.and("goodsAttrId", "=", cartGoods.goodsAttrId).and("id", "!=", cartGoods.id);
				// Looks for another row of the same item with the new attribute id, which this
				// change would otherwise duplicate.
				ShoppingCartGoods oldGoods = dao.findFirst(where);
				if (oldGoods != null) {
					// 更新id较小的数据并删除较大的
					long delId;
					ShoppingCartGoods toUpdateGoods;
					// Keeps the lower id: cartGoods id 7 with 2 and oldGoods id 3 with 1 leave row
					// 3 at number 3 and delete row 7.
					if (oldGoods.id > cartGoods.id) {
						cartGoods.number += oldGoods.number;
						toUpdateGoods = cartGoods;
						delId = oldGoods.id;
					} else {
						oldGoods.number += cartGoods.number;
						toUpdateGoods = oldGoods;
						delId = cartGoods.id;
					}
					// Only the four listed columns are written, so the kept row's other fields
					// stay as stored.
					dao.update(toUpdateGoods, "goodsAttr", "goodsAttrId", "number", "purchaseLimit");
					dao.deleteById(ShoppingCartGoods.class, delId);
				} else {
					dao.update(cartGoods, "goodsAttr", "goodsAttrId", "number", "purchaseLimit");
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<ShoppingCartGoods> getList() {
		List<ShoppingCartGoods> result = null;
		DbUtils dao = FFDBUtils.getDao();
		try {
			// Returns null, not an empty list, when the query throws.
			result = dao.findAll(Selector.from(ShoppingCartGoods.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 清空购物车
	 */
	public static void removeAll() {
		DbUtils dao = FFDBUtils.getDao();
		try {
			dao.deleteAll(ShoppingCartGoods.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param itemId
	 *            商品id
	 * @param attrId
	 *            商品属性id
	 * @return
	 */
	public static ShoppingCartGoods query(long itemId, String attrId) {
		Selector where = Selector.from(ShoppingCartGoods.class).where("itemId", "=", itemId);
		// An empty attribute id matches any attribute of the item, and findFirst returns only the
		// first such row, or null.
		if (!TextUtils.isEmpty(attrId)) {
			where.and("goodsAttrId", "=", attrId);
		}
		DbUtils dao = FFDBUtils.getDao();
		ShoppingCartGoods goods = null;
		try {
			goods = dao.findFirst(where);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return goods;
	}

	/**
	 * 请求服务器上购物车中商品总数量
	 */
	public static void count(long userId, BaseVollyListener baseVolleyListener) {
		doStringHTTPSGET(SERVICE, "count?userId=" + userId, null, baseVolleyListener);
	}
	
	/**
	 * 计算购物车商品总数
	 * 
	 * @return
	 */
	public static long count() {
		List<ShoppingCartGoods> nowList = getList();
		int res = 0;
		if (nowList != null) {
			for (int i = 0; i < nowList.size(); i++) {
				// Sums quantities, not rows: two rows of 2 and 3 give 5, and a null list gives 0.
				res += nowList.get(i).getNumber();
			}
		}
		return res;
	}

}
