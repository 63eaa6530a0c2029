/*
 * Collects static helpers for commodity and order screens. They map topic types to string
 * resources, format addresses and payment text, and build cart items and attribute tag adapters.
 * They also create navigation intents that carry the referring log entry, and vibrate the device.
 * Apart from the two constants, each method works only on its arguments.
 */
package com.ixvira.ffhj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.widget.tagview.Tag;
import com.ixvira.core.widget.tagview.TagListView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.find.ui.FindDetailActivity;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.model.OrderGoodsModel;
import com.ixvira.ffhj.model.ProductAttr;
import com.ixvira.ffhj.model.ShoppingCartGoods;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;

import java.util.ArrayList;
import java.util.List;

public class HjUtils {
	public static final String PAY_TITLE = "乐购商城自营";
	/**
	 * getCommodityUrl appends the item id to this prefix, e.g. 42 gives ".../page/42".
	 */
	public static final String COMMODITY_URL = "http://api.mall.example/ice/hj_detail/page/";

	/**
	 * Maps topic type 0, 1 or 2 to its string resource; any other value gives R.string.empty.
	 */
	public static int getTopicRes(int type) {
		int typeRes = R.string.empty;
		switch (type) {
			case 0:
				typeRes = R.string.find_new;
				break;
			case 1:
				typeRes = R.string.find_act;
				break;
			case 2:
				typeRes = R.string.find_exp;
				break;
		}
		return typeRes;
	}

	/**
	 * Returns null for a null address.
	 */
	public static String getAddress(Address address) {
		String result = null;
		if (address == null)
			result = null;
		else {
			result = address.city + address.district + address.address;
			// Province is prepended only when it differs from the city, e.g. province P, city C,
			// district D, address A gives "PCDA", while a city equal to the province gives "CDA".
			if (!address.city.equals(address.province)) {
				result = address.province + result;
			}
		}
		return result;
	}

	public static ShoppingCartGoods getCartGoods(Commodity commodity, long userId) {

		ShoppingCartGoods cartGoods = new ShoppingCartGoods();

		cartGoods.price = commodity.price;
		cartGoods.specs = commodity.specs;
		// A new cart item always starts with quantity 1.
		cartGoods.number = 1;
		cartGoods.itemId = commodity.id;
		cartGoods.title = commodity.title;
		cartGoods.listPic = commodity.listPic;
		cartGoods.userId = userId;
		// Stock is copied only for a positive userId; otherwise storage keeps its default.
		if (userId > 0)
			cartGoods.storage = commodity.storage;
		return cartGoods;
	}

	public static TagListView.Adapter getTagAdapter(ProductAttr[] productAttrList, String checkedAttrId) {
		TagListView.Adapter adapter = new TagListView.Adapter(R.layout.commidity_attrs_tag);
		List<Tag> tags = new ArrayList<Tag>(productAttrList.length);
		Tag tag;
		ProductAttr attr;
		for (int i = 0; i < productAttrList.length; i++) {
			attr = productAttrList[i];
			tag = new Tag();
			tag.title = attr.value;
			tag.data = attr;
			// Records the tag's position in productAttrList.
			tag.index = i;
			// Compared as strings, so checkedAttrId must be the decimal id; a null checkedAttrId
			// leaves every tag unchecked.
			if (String.valueOf(attr.id).equals(checkedAttrId)) {
				tag.isChecked = true;
			}
			tags.add(tag);
		}
		adapter.setTags(tags);
		return adapter;
	}

	public static String getPayBody(List<OrderGoodsModel> models) {
		// Describes the order by its first item only, so models must be non-empty.
		OrderGoodsModel orderGoods = models.get(0);
		String body;
		// With more than one item " 等" is appended, e.g. a first item X with number 2 in a 3-item
		// list gives "X(x2) 等".
		if (models.size() > 1) {
			body = "%s(x%s) 等";
		} else {
			body = "%s(x%s)";
		}

		return String.format(body, orderGoods.goodsName, orderGoods.goodsNumber);
	}

	public static String getPayBody(String name, int count) {
		return String.format("%s(x%s)", name, count);
	}

	public static Intent getCommodityIntent(Activity mActivity, Commodity com, LogCacheModel logCache) {
		Intent intent = new Intent(mActivity, CommodityActivity.class);
		// The overloads differ only here: comm_item carries the whole commodity and comm_id just
		// its id; both put the referring log entry under key_refer_event_id.
		intent.putExtra("comm_item", com);
		intent.putExtra("key_refer_event_id", logCache);
		return intent;
	}

	public static Intent getCommodityIntent(Activity mActivity, long comId, LogCacheModel logCache) {
		Intent intent = new Intent(mActivity, CommodityActivity.class);
		intent.putExtra("comm_id", comId);
		intent.putExtra("key_refer_event_id", logCache);
		return intent;
	}

	public static Intent getFindDetailIntent(Activity activity, long artId, String url, LogCacheModel logCache) {
		Intent intent = new Intent(activity, FindDetailActivity.class);
		intent.putExtra("key_find_id", artId);
		intent.putExtra("key_find_url", url);
		intent.putExtra("key_refer_event_id", logCache);
		return intent;
	}

	public static void vibrate(final Activity activity) {
		// Defaults to a 10 ms pulse.
		vibrate(activity, 10);
	}

	public static void vibrate(final Activity activity, long mill) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Android requires the VIBRATE permission for this call.
		vib.vibrate(mill);
	}

	public static String getCommodityUrl(long itemId) {
		return COMMODITY_URL + itemId;
	}
}
