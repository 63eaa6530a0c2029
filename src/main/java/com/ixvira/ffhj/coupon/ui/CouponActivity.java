/*
 * Shows a coupon list filled with sample data built in code: ten usable entries, one divider row,
 * then fifteen expired entries. onCreate sets the layout and injects the annotated views with
 * xUtils before init builds dataList and binds it to the inner CouponAdapter. For each row, the
 * adapter inflates either the divider layout or the coupon item layout according to the entry's
 * data type. Coupon rows keep their child views in a holder stored as the row's tag. The click
 * handler reads the row position tagged on the open area, flips that entry's isOpen flag and
 * refreshes the list, which shows or hides the detail section.
 */
package com.ixvira.ffhj.coupon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.coupon.model.CouponData;
import com.ixvira.ffhj.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity{
	@ViewInject(R.id.coupon_list)
	ListView couponList;
	@ViewInject(R.id.coupon_no_lay)
	View nolay;

	/**
	 * Indexes in this list are the list positions; the adapter and the click handler both look
	 * entries up by position.
	 */
	private ArrayList<CouponData> dataList ;
	private CouponAdapter couponAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "coupon";
		setContentView(R.layout.coupon_activity);
		ViewUtils.inject(this);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void init(){
		initView();
		getListData();
	}
	// data types: 0 = usable, 1 = expired, 2 = divider row
	private void getListData() {
		// Each call replaces both the list and the adapter. Dates are set relative to the current
		// time: usable entries run from now to ten days ahead, and expired ones run from eleven
		// days ago to one day ago.
		dataList = new ArrayList<CouponData>();
		for (int i = 0; i < 10; i++) {
			CouponData cd = new CouponData();
			cd.setDataType(0);
			cd.setTitle("可用" + i);
			cd.setIntro("仅商品超过29元包邮");
			cd.setDetails("优惠券详细介绍巴拉巴拉");
			long today = System.currentTimeMillis(); 
			cd.setEndTime(today + DateUtils.DAY_IN_MILLIS * 10);
			cd.setStartTime(today);
			cd.setFeeFree("10");
			dataList.add(cd);
		}
		// The divider entry carries only its type, because getView never binds data into type 2
		// rows.
		CouponData cd = new CouponData();
		cd.setDataType(2);
		dataList.add(cd);
		for (int i = 0; i < 15; i++) {
			CouponData cd2 = new CouponData();
			cd2.setDataType(1);
			cd2.setTitle("不可用" + i);
			cd2.setIntro("仅商品超过29元包邮");
			cd2.setDetails("优惠券详细介绍巴拉巴拉");
			long today = System.currentTimeMillis();
			cd2.setEndTime(today - DateUtils.DAY_IN_MILLIS);
			cd2.setStartTime(today - DateUtils.DAY_IN_MILLIS * 11);
			cd2.setFeeFree("10");
			dataList.add(cd2);
		}
		couponAdapter = new CouponAdapter(this,dataList);
		couponList.setAdapter(couponAdapter);
	}
	private void initView() {
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@OnClick({R.id.coupon_item_open})
	public void onClickView(View v){
		switch (v.getId()) {
			case R.id.coupon_item_open:
				// The tag is the Integer position that setdata writes on openLay at every bind, so
				// it follows the row's current position even when the view is recycled.
				Integer position = (Integer) v.getTag();
				CouponData cd = (CouponData)couponAdapter.getItem(position);
				// notifyDataSetChanged rebinds the visible rows, so setdata shows or hides downLay
				// and swaps the arrow image to match the new flag.
				cd.isOpen = !cd.isOpen;
				couponAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	public class CouponAdapter extends BaseAdapter{
		Context myParent;
		List<CouponData> adapterData;
		public CouponAdapter(Context p,List<CouponData> data){
			myParent = p;
			adapterData = data;
		}
		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return adapterData == null ? 0 : adapterData.size();
		}
	
		@Override
		public Object getItem(int position) {
			return adapterData.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			// The data type is used directly as the view type, so it must stay in the range 0 to
			// getViewTypeCount() - 1, that is 0 to 3.
			return adapterData.get(position).getDataType();
		}
		@Override
		public int getViewTypeCount() {
			return 4;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is built on every call. A recycled coupon row replaces it with the
			// holder in the view's tag, and a divider row never uses it.
			CouponViewHolder holder = new CouponViewHolder();
			int type = getItemViewType(position);
			// ListView only hands back a convertView of the same view type, so a recycled divider
			// is never bound as a coupon row.
			if (convertView == null) {
				switch (type) {
					case 2:
							convertView = View.inflate(myParent, R.layout.coupon_item_div, null);
						break;
					case 1:
					case 0:
					default:
							convertView = View.inflate(myParent, R.layout.coupon_item, null);
							initHolder(holder,convertView);
							convertView.setTag(holder);
						break;
				}
			}else{
				switch (type) {
					case 2:
						break;
					case 1:
					case 0:
					default:
						holder = (CouponViewHolder)convertView.getTag();
						break;
				}
			}
			switch (type) {
				case 2:
					break;
				case 1:
				case 0:
				default:
					setdata(holder,position);
					break;
			}
			return convertView;
		}
		private void setdata(CouponViewHolder holder, int postion) {
			CouponData couponData =  adapterData.get(postion);
			holder.title.setText(couponData.getTitle());
			holder.intro.setText(couponData.getIntro());
			holder.upLeftTxt.setText(couponData.getFeeFree());
			holder.desc.setText(couponData.getDetails());
			// Builds text of the form "有效期限：start-end", with both times formatted as yyyy.MM.dd by
			// CouponData.getDate.
			String s = String.format("有效期限：%s-%s", couponData.getDate(couponData.getStartTime(), "yyyy.MM.dd"),couponData.getDate(couponData.getEndTime(), "yyyy.MM.dd"));
			holder.term.setText(s);
			if(couponData.isOpen){
				holder.imgOpen.setBackgroundResource(R.mipmap.item_arrow_up);
				holder.downLay.setVisibility(View.VISIBLE);
			}else{
				holder.imgOpen.setBackgroundResource(R.mipmap.item_arrow_down);
				holder.downLay.setVisibility(View.GONE);
			}
			// Type 0 hides the expired marker and uses the coupon_item_l background; type 1 shows
			// the marker and uses coupon_item_ll.
			switch (couponData.getDataType()) {
			case 0:
				holder.imgOutTime.setVisibility(View.GONE);
				holder.upLeftTxt.setBackgroundResource(R.mipmap.coupon_item_l);
				break;
			case 1:
				holder.imgOutTime.setVisibility(View.VISIBLE);
				holder.upLeftTxt.setBackgroundResource(R.mipmap.coupon_item_ll);
				break;
			}
			holder.openLay.setTag(postion);
		}
		/**
		 * Child views are looked up once for each inflated row and then reached through the holder
		 * when the row is recycled.
		 */
		private void initHolder(CouponViewHolder holder, View convertView) {
			holder.imgOutTime = (ImageView) convertView.findViewById(R.id.coupon_item_outtime);
			holder.imgOpen = (ImageView) convertView.findViewById(R.id.coupon_item_openimg);
			holder.upLeftLay = convertView.findViewById(R.id.coupon_item_left);
			holder.downLay = convertView.findViewById(R.id.coupon_des_lay);
			holder.openLay = convertView.findViewById(R.id.coupon_item_open);
			
			holder.title = (TextView) convertView.findViewById(R.id.coupon_title);
			holder.upLeftTxt = (TextView) convertView.findViewById(R.id.coupon_item_lefttxt);
			holder.intro = (TextView) convertView.findViewById(R.id.coupon_intro);
			holder.term = (TextView) convertView.findViewById(R.id.coupon_term);
			holder.desc = (TextView) convertView.findViewById(R.id.coupon_des);
		}
		public class CouponViewHolder{
			public ImageView imgOutTime,imgOpen;
			public View upLeftLay,downLay,openLay;
			public TextView title,upLeftTxt,intro,term,desc;
		}
	}
}
