/*
 * Backs a commodity list that grows page by page without repeating commodities. addData merges
 * each batch, skipping ids already held. getView binds picture, title, specs, price, the gap to
 * the original price and a low-storage tip. It also gives the cart button its commodity, a log
 * cache entry and the shared cart listener. logCacheList is filled from outside and needs one
 * entry for each block of 20 rows before those rows are drawn.
 */
package com.ixvira.ffhj.cate.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.cate.model.CommiViewHolder;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.ui.ComFavorClickListener;
import com.ixvira.ffhj.ui.ShopCartClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CommidityListAdapter extends BaseAdapter {
	
	/**
	 * Callback that receives a click type code and the clicked view.
	 */
	public static abstract class MyFavorListener {
		public abstract void myOnClick(int clickType, View view);
	}

    private ArrayList<Commodity> datas = new ArrayList<Commodity>();
    /**
     * Ids of the commodities in datas, kept in step with it and cleared together on refresh, so
     * lookups for duplicates are constant time.
     */
    private HashSet<Long> ids = new HashSet<Long>();
    private Activity parent;
    private int layoutId;
    
    /**
     * Click type codes: 0 for favor, 1 for cart.
     */
    static final int CLICK_FAVOR = 0;
    static final int CLICK_CART = 1;
    private MyFavorListener mfListener;
    
    /**
     * 商品收藏点击事件
     */
    private ComFavorClickListener favorClickListener;
    private ShopCartClickListener cartClickListener;
    /**
     * Indexed by position / 20, one entry per block of 20 rows.
     */
    public ArrayList<LogCacheModel> logCacheList = new ArrayList<LogCacheModel>();

    public CommidityListAdapter(Activity parent, int layoutId, ComFavorClickListener cfc, ShopCartClickListener cartClickListener ) {
        this.parent = parent;
        this.layoutId = layoutId;
        this.favorClickListener = cfc;
        this.cartClickListener = cartClickListener;
    }
    
    @Override
	public int getCount() {
        return datas.size();
    }

    @Override
	public Commodity getItem(int position) {
        return datas.get(position);
    }

    @Override
	public long getItemId(int position) {
        // Always 0, so item click listeners cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CommiViewHolder holder;
        if (convertView == null) {
        	convertView = View.inflate(this.parent, layoutId, null);
        	holder = new CommiViewHolder();
        	holder.listPic = (ImageView) convertView.findViewById(R.id.commidity_pic);
        	holder.title = (TextView) convertView.findViewById(R.id.commidity_title);
        	holder.specs = (TextView) convertView.findViewById(R.id.commidity_model);
        	holder.price = (TextView) convertView.findViewById(R.id.commidity_price);
        	holder.originPrice = (TextView) convertView.findViewById(R.id.commidity_origin_price);
        	holder.recom_goods_storge_tips = (TextView) convertView.findViewById(R.id.recom_goods_storge_tips);
        	holder.shop_cart = (ImageView) convertView.findViewById(R.id.commidity_cart_button);
            convertView.setTag(holder);
        } else {
        	holder = (CommiViewHolder)convertView.getTag();
        }
        Commodity goodsInfo = getItem(position);
        
        ImageLoaderUtil.displayImage(goodsInfo.getListPic(), holder.listPic, R.mipmap.im_load_300_300);
        holder.title.setText(goodsInfo.originTitle);
        holder.specs.setText(goodsInfo.specs);
        FFViewUtils.setPrice(holder.price, NumberUtils.toDouble(goodsInfo.price));
        // The second price view shows the saving, not the original price: originPrice 129 and
        // price 99 give 30.
        FFViewUtils.setPrice(holder.originPrice, NumberUtils.toDouble(goodsInfo.originPrice - goodsInfo.price));
        {
        	// 设置库存提示
        	int nowStorge = goodsInfo.getStorage();
			// Storage above 20 hides the tip; 20 or less shows "仅剩N件", e.g. 5 gives "仅剩5件", and 0
			// or a negative count is shown as well.
			if (nowStorge > 20) {
				holder.recom_goods_storge_tips.setVisibility(View.GONE);
			} else {
				String s = String.format("仅剩%s件", nowStorge);
				holder.recom_goods_storge_tips.setText(s);
				// recycled views may have had the tip hidden
				holder.recom_goods_storge_tips.setVisibility(View.VISIBLE);
			}
        	
        }
        
        // The plain tag carries the commodity and the keyed tag the log cache entry, so one shared
        // listener gets per-row data from the clicked view.
        holder.shop_cart.setTag(goodsInfo);
        // Position 45 reads entry 2; if logCacheList is shorter than position / 20 + 1,
        // ArrayList.get throws.
        holder.shop_cart.setTag(R.string.comm_tag_log_cache, logCacheList.get(position/20));
        holder.shop_cart.setOnClickListener(cartClickListener);
        return convertView;
    }

	/**
	 * A null batch counts as empty but still notifies. Ids are added as they are kept, so repeats
	 * inside one batch drop too: held {1, 2} and incoming [2, 3, 3] add only one 3.
	 */
	public void addData(List<Commodity> commidityInfos, boolean isRefresh) {
		if (isRefresh) {
			datas.clear();
			ids.clear();
		}
		int size = 0;
		if (commidityInfos != null) {
			size = commidityInfos.size();
		}
		for (int i = 0; i < size; i++) {
			Commodity com1 = commidityInfos.get(i);
			if (!ids.contains(com1.id)) {
				datas.add(com1);
				ids.add(com1.id);
			}
		}
		this.notifyDataSetChanged();
	}
}
