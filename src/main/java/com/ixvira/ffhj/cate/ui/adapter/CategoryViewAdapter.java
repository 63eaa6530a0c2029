/*
 * Holds categories for a ListView and draws each row from a recycled view. addData fills the list
 * and notifies the view. getView then binds picture, title and description through a holder kept
 * in the row's tag, and hides the divider under the last row. getItemId hands the category's id to
 * click listeners.
 */
package com.ixvira.ffhj.cate.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.cate.model.CateListData;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewAdapter extends BaseAdapter {

    /**
     * Row order matches list positions; addData is the only writer.
     */
    private ArrayList<CateListData> datas = new ArrayList<CateListData>();
    private Activity parent;
    private int layoutId;

    public String pageName;
    
    public class ViewHolderWithColl {
        public ImageView img;
        public TextView title;
    	public TextView des;
    }

    public CategoryViewAdapter(Activity parent, int layoutId ) {
        this.parent = parent;
        this.layoutId = layoutId;
    }

    public int getCount() {
        return datas.size();
    }

    public CateListData getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        // Returns the category's id, so the id passed to item clicks is this value, not the
        // position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolderWithColl holder;
        // A row is inflated and searched once; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
        	// Uses the Activity field; the ViewGroup argument has the same name and hides it
        	// inside this method.
        	convertView = View.inflate(this.parent, layoutId, null);
        	holder = new ViewHolderWithColl();
        	holder.img = (ImageView) convertView.findViewById(R.id.category_item_pic);
        	holder.title = (TextView) convertView.findViewById(R.id.category_sub_item_title);
        	holder.des = (TextView) convertView.findViewById(R.id.category_sub_item_des);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolderWithColl)convertView.getTag();
        }
        CateListData cateInfo = getItem(position);
        
        ImageLoaderUtil.displayImage(cateInfo.getPicUrl(), holder.img, R.mipmap.category_item_default_pic);
        holder.title.setText(cateInfo.getTitle());
        holder.des.setText(cateInfo.getDesc());
        // The divider is looked up on every call because the holder does not keep it.
        ImageView divImg = (ImageView)convertView.findViewById(R.id.category_sub_item_div);
        // With 5 categories, only position 4 hides its divider; every other row shows it.
        if (position == datas.size() -1 ) {
        	divImg.setVisibility(View.GONE);
        } else {
        	// recycled views may have had the divider hidden
        	divImg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

	/**
	 * isRefresh true replaces the list, false appends; cateInfos must be non-null, and duplicates
	 * are kept.
	 */
	public void addData(List<CateListData> cateInfos, boolean isRefresh) {
		if (isRefresh) {
			datas.clear();
		}
		
		datas.addAll(cateInfos);
		this.notifyDataSetChanged();
	}
}
