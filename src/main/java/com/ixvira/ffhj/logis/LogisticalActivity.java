/*
 * Shows the tracking history of one parcel, using a carrier name and parcel id passed in the
 * Intent extras. The carrier name is mapped to a carrier code once in onCreate, and a query is
 * sent on every onResume through a listener built in onCreate. The response either fills a
 * timeline list or shows a message in place of the list. The adapter hands each row to a
 * ViewHolder that draws a timeline segment.
 */
package com.ixvira.ffhj.logis;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.PropertiesUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.ui.PreloadDialog;

import org.codehaus.jackson.type.TypeReference;

public class LogisticalActivity extends Activity {

	@ViewInject(R.id.tv_no_records) private TextView tipsView;
	/**
	 * Only its inner ListView receives the adapter; no refresh listener is set in this class.
	 */
	@ViewInject(R.id.list) private PullToRefreshListView refListView;
	
	public static final String KEY_POST_COM = "post_com";
	public static final String KEY_POST_ID = "post_id";
	private Context mContext;
	private Resources mResources;
	private String post_id;
	private String post_com_code;
	private PreloadDialog dialog;
	private ListView listView;
	private BaseVollyListener listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistical_activity);
		ViewUtils.inject(this);
		
		mResources = getResources();
		// The application context is used for toasts and for inflating rows, so rows are inflated
		// without this activity's theme.
		mContext = getApplicationContext();
		// Shown only here, so the query at first resume has a progress dialog, while later queries
		// from onResume run without one.
		dialog = new PreloadDialog(this, true);
		dialog.show();
		Bundle datas  = getIntent().getExtras();
		post_id = datas.getString(KEY_POST_ID);
		post_com_code = PropertiesUtils.getPostCode(datas.getString(KEY_POST_COM));
		listView = refListView.getRefreshableView();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The query runs on every resume, so returning to this screen fetches the tracking data
		// again.
		doHandler();
	}

	@OnClick(R.id.logistical_back)
	public void onClick(View v){
		finish();
	}
	
	private void doHandler(){
		LogisService.query(post_com_code, post_id, listener);
	}
	
	private void initListener(){
		listener = new BaseVollyListener(this) {
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				dialog.dismiss();
			}
			
			@Override
			public void onResponse(String result) {
				LogisResponse response = JSONUtils.toObject(result, new TypeReference<LogisResponse>() {});
				if(response==null){
					ToastUtils.showShortToast(mContext, "获取物流信息失败");
					refListView.setVisibility(View.GONE);
					tipsView.setVisibility(View.VISIBLE);
					tipsView.setText("获取物流信息失败");
				}else{
					// A status of 201 is handled as a no-data reply, and the server's message
					// replaces the list.
					if(201 == response.status){
						refListView.setVisibility(View.GONE);
						tipsView.setVisibility(View.VISIBLE);
						tipsView.setText(response.message);
					}else{
						refListView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						tipsView.setVisibility(View.GONE);
						listView.setAdapter(new LogisAdapter(response.state, response.data));
					}
					
				}
				// Dismissed on every successful response path, whether the data parsed or not.
				dialog.dismiss();
			}
		};
	}
	
	class LogisAdapter extends BaseAdapter{
		private int mState;
		private LogisItem[] items;
		public LogisAdapter(int state, LogisItem[] data) {
			mState = state;
			items = data;
		}
		
		@Override
		public int getCount() {
			// Row count is taken directly from the response array.
			return items.length;
		}
		@Override
		public LogisItem getItem(int position) {
			return items[position];
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.item_logistical, null);
				holder = new ViewHolder();
				
				holder.lineTop = convertView.findViewById(R.id.view_top);
				holder.point = convertView.findViewById(R.id.view_center);
				holder.lineBottom = convertView.findViewById(R.id.view_bottom);
				holder.context = (TextView) convertView.findViewById(R.id.tv1);
				holder.time = (TextView) convertView.findViewById(R.id.tv2);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row, new or recycled, is redrawn from its item, the tracking state and its
			// position.
			holder.reset(getItem(position), mState, position);
			return convertView;
		}
	}
	
	class ViewHolder{
		private View lineTop;
		private View point;
		private View lineBottom;
		private TextView context;
		private TextView time;

		/**
		 * Each view property is set in both branches, so recycled rows keep no colors from an
		 * earlier row. For state 3, row 0 gets a green point, line and text, while every other row
		 * gets gray; with any other state, row 0 is gray as well.
		 */
		void reset(LogisItem item, int state, int pos){
			int colorLine;
			int colorContext;
			if(state == 3 && pos == 0){
				point.setBackgroundResource(R.drawable.point_green);
				colorLine = colorContext = mResources.getColor(R.color.green_main);
			}else{
				colorLine = mResources.getColor(R.color.gray_light_d);
				colorContext = mResources.getColor(R.color.gray_dark);
				point.setBackgroundResource(R.drawable.point_gray_light);
			}
			lineBottom.setBackgroundColor(colorLine);
			context.setTextColor(colorContext);
			time.setTextColor(colorContext);
			
			// The top connector is hidden only on the first row, so the timeline starts at that
			// row's point.
			if(0 == pos){
				lineTop.setVisibility(View.INVISIBLE);
			}else{
				lineTop.setVisibility(View.VISIBLE);
			}
			
			context.setText(item.context);
			time.setText(item.time);
		}
	}
}
