/*
 * Shows the user's saved commodities in a list and lets them open, unsave or batch-delete entries.
 * On every resume the list is rebuilt: favourites stored locally are read through
 * CollectionService, and a signed-in user (userId > 0) also gets the server list through
 * collectListener and may be asked to upload the local ones through batchUploadListener, while a
 * signed-out user sees only the local ones. Edit mode, switched by the title's right-hand text,
 * shows a checkbox on each row; the selection is held in delIds and counted on the delete button.
 * The shared PreloadDialog covers network calls, and closeDialog then switches between the list
 * and the empty view.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.LogPvModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.CollectionsUtils;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.swipemenu.SwipeMenu;
import com.ixvira.core.widget.swipemenu.SwipeMenuCreator;
import com.ixvira.core.widget.swipemenu.SwipeMenuItem;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.cate.model.CommiViewHolder;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.service.CollectionService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.ShopCartClickListener;
import com.ixvira.ffhj.utils.FavorUtils;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

/**
 * @description 我的收藏Activity，可删除收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
	private MyCollectionActivity mActivity;
	private int page = 1;
	@ViewInject(R.id.col_list)
	private ListView dragList;
	// 适配器
	private MyColAdapter adapter;

	/**
	 * True while rows show checkboxes instead of the cart button; row taps, getView, the check-all
	 * logic and back handling all read it.
	 */
	private boolean isEdit = false;
	/**
	 * Mirrors the state of checkAllBox; setCheckAll keeps the two in step.
	 */
	private boolean isCheckAll = false;
	@ViewInject(R.id.col_bottom_lay)
	private LinearLayout colBottomLay;
	@ViewInject(R.id.col_no_lay)
	private View colNoLay;
	@ViewInject(R.id.cb_default)
	private CheckBox checkAllBox;
	@ViewInject(R.id.col_del_check)
	private TextView delCheck;
	@ViewInject(R.id.title_text_right)
	private TextView titleTextRight;

	private LogPvModel logPv;
	private LogClickModel logClick;
	/**
	 * Value returned when the page view is logged, copied into click and cache records; it stays
	 * null until a page view has been written.
	 */
	private CharSequence refer;
	private LogCacheModel logCache;

	private BaseVollyListener collectListener;
	private BaseVollyListener batchUploadListener;
	private PreloadDialog dialog;
	/**
	 * Ids of rows selected for batch deletion; cleared on entering or leaving edit mode and after
	 * a batch delete.
	 */
	private Set<Long> delIds = new HashSet<Long>();
	/**
	 * Favourites read from local storage in startGetFavorData, shown directly to signed-out users
	 * or offered for upload to signed-in ones.
	 */
	private List<Commodity> dbColl = null;
	Commodity buyCom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_collect_activity);
		pageName = "my_collection";
		ViewUtils.inject(this);

		mActivity = this;
		logPv = new LogPvModel();
		logPv.pageName = pageName;
		logPv.eventId =QijiLogger.buildEventId(mContext);
		
		// Created once here, but the upload confirmation replaces it with a new instance, so later
		// code works on whichever dialog the field then holds.
		dialog=new PreloadDialog(mActivity, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a detail screen rebuilds the adapter and
		// reloads the data.
		init();
	}

	private void init() {
		// Clears the selection and hides the bottom bar but leaves isEdit unchanged; only a
		// successful server load resets isEdit to false.
		refreshPageNormal();
		/* 创建滑动菜单创建器 */
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) { // 创建菜单
				SwipeMenuItem recoverItem = new SwipeMenuItem(getApplicationContext());
				recoverItem.setBackground(R.color.orange);
				recoverItem.setWidth(FFViewUtils.dp2px(getResources(), 100));
				recoverItem.setIcon(R.mipmap.ic_delete);
				menu.addMenuItem(recoverItem);
			}
		};

		/* 设置点击事件 */
		dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode taps do nothing, so the selection changes only through the
				// checkboxes.
				if (!isEdit) {
					Commodity commodity = adapter.getItem(position);
					resetLogClick();
					logClick.clickType = "item";
					logClick.name = "collection_item";
					logClick.data = commodity.id;
					QijiLogger.writeLog(logClick);
					startActivityForResult(HjUtils.getCommodityIntent(mActivity, commodity, getLogCache()), 1);
				}
			}
		});
		
		/* 长按取消喜欢 */
		dragList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final Commodity commodity=adapter.getItem(position);
			    AlertDialog.Builder alertDialog = null;
			    // The constructor that takes a theme exists only from API level 11, so older
			    // devices get the default dialog style.
			    if (Build.VERSION.SDK_INT>=11){
			        alertDialog=new AlertDialog.Builder(MyCollectionActivity.this,R.style.light_dialog);
			    }else {
			        alertDialog=new AlertDialog.Builder(MyCollectionActivity.this);
			    }
			    alertDialog.setTitle("取消喜欢")
		        .setItems(R.array.long_click, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                // Only the first entry of the long_click array removes the item; every
		                // other choice just closes the dialog.
		                switch (which) {
		                case 0:
		                	startdelFavor(commodity.id, position);
		                    break;
		                case 1:
		                    break;
		                default:
		                    break;
		                }
		            }
		        })
		        .show();
				// Returning true consumes the long press, so the item click handler does not also
				// open the detail screen.
				return true;
			}
		});

		makeVollyListener();
		startGetFavorData();
	}

	public void resetLogClick() {
		logClick = new LogClickModel();
		logClick.eventId = logPv.eventId;
		logClick.refer = refer;
	}

	private void makeVollyListener() {
		collectListener = new BaseVollyListener(this) {
			@Override
			public void onResponse(String result) {
				FFResponse<List<Commodity>> response = JSONUtils.toObject(result, new TypeReference<FFResponse<List<Commodity>>>() {
				});

				// A body that cannot be parsed counts as a failure, as does status "error";
				// closeDialog then shows the empty view if the adapter holds nothing.
				if (response == null || "error".equals(response.status)) {
					setLoadSuccess(false);
					ToastUtils.showShortToast(mActivity,"暂无收藏信息");
					closeDialog();
				} else {
					// For signed-in users the page view is logged only after a successful load,
					// and its return value becomes the refer for later records.
					refer = QijiLogger.writeLog(logPv);
					setLoadSuccess(true);
					// The adapter skips ids it already holds, so server items that match local
					// items shown earlier are not listed twice.
					adapter.add(response.data, true);
					isEdit = false;
					closeDialog();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				setLoadSuccess(false);
				closeDialog();
			}
		};
		
		// Whatever the upload result, success or failure, the server list is fetched again
		// afterwards.
		batchUploadListener = new BaseVollyListener(this) {
			@Override
			public void onResponse(String result) {
				FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {
				});
				if (response == null || "error".equals(response.status)) {
					setLoadSuccess(false);
					ToastUtils.showShortToast(mActivity,"暂时不能同步已收藏信息");
				} else {
					setLoadSuccess(true);
					// The local store is cleared only on status "success"; any other status that
					// is not "error" leaves local favourites in place.
					if("success".equals(response.status)){
						CollectionService.delete();
						FavorUtils.clearDBFavors(true);
					}
				}
				startGetListData(page);
			}
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				setLoadSuccess(false);
				startGetListData(page);
				ToastUtils.showShortToast(mActivity,"无法同步已收藏信息");
			}
		};
	}

	private void closeDialog() {
		dialog.dismiss();
		//显示暂无收藏界面
		if(adapter.getCount()==0){
			showNoColl();
		}else{
			showColl();
		}
	}
	
	/**
	 * A new adapter starts with empty data and id sets, so each init drops the rows shown before.
	 */
	private void setAdapter() {
		ShopCartClickListener cartClickListener=new ShopCartClickListener(this, dialog, null);
		adapter = new MyColAdapter(mContext,cartClickListener);
		dragList.setAdapter(adapter);
	}

	private void startGetFavorData() {
		dbColl = CollectionService.getAllColl();
		setAdapter();
		if (mContext.userId > 0) {
			 // The server fetch starts right away, before the user answers the upload question
			 // below.
			 startGetListData(this.page);
			 if(dbColl.size()>0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				builder.setMessage("本地有未同步收藏信息，是否同步到网络？");  
				builder.setTitle("温馨提示");  
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
				        @Override  
				        public void onClick(DialogInterface aDialog, int which) {  
				        	aDialog.dismiss(); 
				        	dialog.dismiss();
				        	// The old dialog is dismissed and replaced, and the new one covers the
				        	// batch upload.
				        	dialog = new PreloadDialog(mActivity, true);
				    		dialog.show();
				        	Set<Long> favorSet = CollectionService.getAllCollId();
				        	resetLogClick();
							logClick.name = "batch_upload_collection";
				        	logClick.apiPath = CollectionService.batchUpload(mContext.userId,favorSet,batchUploadListener);
							QijiLogger.writeLog(logClick);
							
							//刷新adapter
				        	adapter.add(dbColl, true);
				        	FavorUtils.add(favorSet, true);
				        }  
				});  
					builder.setNegativeButton("不要",new DialogInterface.OnClickListener() {  
				        @Override  
				        public void onClick(DialogInterface aDialog, int which) {  
				        	aDialog.dismiss();  
				        	dialog.show();
				        	// Declining starts another server fetch of the list.
				        	CollectionService.getAllColl(mContext.userId,null, collectListener);
				        }  
				});  
				builder.create().show(); 
			}
		} else {
			// Signed-out users see only local favourites and no request is sent.
			if (dbColl.size() < 1) {
				showNoColl();
			}else{
				adapter.add(dbColl, true);
				showColl();
			}
			refer = QijiLogger.writeLog(logPv);
		}
	}

	private void showNoColl() {
		colNoLay.setVisibility(View.VISIBLE);
		dragList.setVisibility(View.GONE);
		titleTextRight.setVisibility(View.GONE);
	}
	private void showColl() {
		colNoLay.setVisibility(View.GONE);
		dragList.setVisibility(View.VISIBLE);
		titleTextRight.setVisibility(View.VISIBLE);
		titleTextRight.setText("编辑");
	}
	
	/**
	 * Signed-out users are handled locally with no network call; signed-in users get the row
	 * removed only when the server answer is neither empty, unparseable nor "error".
	 */
	private void startdelFavor(final Long itemId, final int position) {
		resetLogClick();
		logClick.clickType = "item_button";
		logClick.name = "delte_collection";
		
		if(mContext.userId<1){
			CollectionService.uncollect(itemId);
			doDelItemSuccess(itemId,position);
			QijiLogger.writeLog(logClick);
		}else{
			dialog.show();
			// The path returned by unCollect is kept on the click record, which is written only
			// after a successful removal.
			logClick.apiPath = CollectionService.unCollect(mContext.userId,itemId, new BaseVollyListener() {
				@Override
				public void onResponse(String result) {
					if (TextUtils.isEmpty(result)) {
						ToastUtils.showShortToast(mActivity,"删除不成功");
					} else {
						FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {
						});
						if (response == null) {
							ToastUtils.showShortToast(mActivity,"删除不成功");
						} else if ("error".equals(response.status)) {
							ToastUtils.showShortToast(mActivity,"错误信息："+response.error);
						} else {
							// 隐藏当前Item
							doDelItemSuccess(itemId,position);
							QijiLogger.writeLog(logClick);
						}
					}
					dialog.dismiss();
				}
				@Override
				public void onErrorResponse(VolleyError err) {
					super.onErrorResponse(err);
					ToastUtils.showShortToast(mActivity,"出错了呢");
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Passes true as FavorUtils.delete's second argument for signed-in users and false otherwise,
	 * then updates the list.
	 */
	private void doDelItemSuccess(Long itemId,int position){
		if(mContext.userId<1){
			CollectionService.uncollect(itemId);
			FavorUtils.delete(itemId, false);
		}else{
			FavorUtils.delete(itemId, true);
		}
		
		// Drops the id from the selection so the delete count does not include a row that is gone.
		delIds.remove(itemId);
		adapter.remove(position);
		adapter.notifyDataSetChanged();
		if(adapter.getCount()==0){
			showNoColl();
		}
	}

	private void startGetListData(int page) {
		// Shows the dialog only if it is not already showing, so a call made while it is up does
		// not show it twice.
		if(!dialog.isShowing()){
			dialog.show();
		}
		// The returned path is stored on the page-view record, which collectListener logs on
		// success.
		logPv.apiPath = CollectionService.getAllColl(mContext.userId,null, collectListener);
	}

	@Override
	public void onClick(View v) {
		// Every click starts from a new click record carrying the page's eventId and refer.
		resetLogClick();
		switch (v.getId()) {
		case R.id.col_btn_back:
			finish();
			break;
		case R.id.title_text_right:
			changeEditModel();
			break;
		case R.id.col_check_all: // 全选
			// With three rows, checking all adds three ids and the button reads "删  除(3)";
			// unchecking empties the set.
			isCheckAll = !isCheckAll;
			if (isCheckAll) {
				logClick.name = "check_all_collection";
				int len = adapter.getCount();
				for (int i = 0; i < len; i++) {
					delIds.add(adapter.getItem(i).id);
				}
			} else {
				logClick.name = "uncheck_all_collection";
				delIds.clear();
			}
			setDelNum();
			checkAllBox.setChecked(isCheckAll);
			// Rebinds the visible rows so their checkboxes match delIds again.
			dragList.invalidateViews();

			QijiLogger.writeLog(logClick);
			break;
		case R.id.col_del_check:// 删除
			startDelBatch();
			break;
		case R.id.commidity_cart_button:
			int position = (Integer) v.getTag();
			adapter.getItem(position);
			break;
		case R.id.btn_go_shopping:
			// Tells the caller through the result intent that the user chose to go shopping.
			Intent data=new Intent();
			data.putExtra("isShopping", true);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	private void changeEditModel() { // 点击编辑
        // Entering edit mode is refused on an empty list, but leaving it is always allowed.
        if (adapter.getCount() == 0 && !isEdit) {
            // 不允许编辑
        } else {
        	isEdit = !isEdit;
            if (isEdit) {
				refreshPageEdit();
			} else {
				refreshPageNormal();
			}
        }
    }
	/**
	 * 批量删除
	 */
	private void startDelBatch() {
		// With nothing selected, no request is sent and nothing is logged.
		if (delIds.size() == 0)
			return;
		
		logClick.name = "batch_delete_collection";
		if(mContext.userId<1){
			QijiLogger.writeLog(logClick);
			doDeleteSucess();
		}else{
			logClick.apiPath = CollectionService.batchDelete(mContext.userId,null, delIds, new BaseVollyListener(
					this) {
				@Override
				public void onResponse(String result) {
					if (TextUtils.isEmpty(result)) {
						ToastUtils.showShortToast(mActivity,"删除不成功");
					} else {
						FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {
						});
						if (response == null) {
							ToastUtils.showShortToast(mActivity,"删除不成功");
						} else if ("error".equals(response.status)) {
							ToastUtils.showShortToast(mActivity,"错误代码："+response.error);
						} else {
							doDeleteSucess();
							QijiLogger.writeLog(logClick);
						}
					}
					dialog.dismiss();
				}
				@Override
				public void onErrorResponse(VolleyError err) {
					super.onErrorResponse(err);
					setLoadSuccess(false);
					dialog.dismiss();
				}
			});
		}
	}

	private void doDeleteSucess(){
		// Walks backwards so removing index i does not shift rows not yet visited; with [A,B,C]
		// and A and C selected, C is removed at 2 and then A at 0.
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			Commodity com = adapter.getItem(i);
			Long id = com.id;
			if (delIds.contains(id)) {
				if(mContext.userId<1){
					CollectionService.uncollect(id);
					FavorUtils.delete(id, false);
				}else{
					FavorUtils.delete(id, true);
				}
				adapter.remove(i);
			}
		}
		delIds.clear();
		setDelNum();
		setCheckAll(false);
		adapter.notifyDataSetChanged();
		if(adapter.getCount()==0){
			// The bottom bar holding the delete button is visible only in edit mode, so here the
			// call turns isEdit back to false.
			changeEditModel();
			showNoColl();
		}
	}
	
	private void setDelNum() {
		// Three selected ids give "删  除(3)".
		String delText = String.format("删  除(%d)", delIds.size());
		delCheck.setText(delText);
	}

	private void refreshPageNormal() {
		delIds.clear();
		titleTextRight.setText("编辑");
		colBottomLay.setVisibility(View.GONE);
	}

	private void refreshPageEdit() {
        delIds.clear();
        titleTextRight.setText("完成");
        colBottomLay.setVisibility(View.VISIBLE);
        setCheckAll(false);
        setDelNum();
	}

	/**
	 * 收藏列表适配器
	 */
	class MyColAdapter extends BaseAdapter {

		/**
		 * Holds the rows in display order, with ids kept in step beside them: add puts into both
		 * and remove takes from both.
		 */
		private ArrayList<Commodity> datas = new ArrayList<Commodity>();
		private HashSet<Long> ids = new HashSet<Long>();
		private ShopCartClickListener cartClickListener;
		private int mResource;
		
		public MyColAdapter(Context context,ShopCartClickListener clickListener) {
			super();
			cartClickListener=clickListener;
			mResource = R.layout.mine_collect_item;
		}

		public void add(List<Commodity> colls, boolean isRefresh) {
			// A null or empty list returns early without a refresh.
			if (CollectionsUtils.isEmpty(colls)) {
				return;
			}

			for (Commodity comm : colls) {
				// The first item with a given id wins; later items with the same id are skipped.
				if (!ids.contains(comm.id)) {
					datas.add(comm);
					ids.add(comm.id);
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * Does not notify the list; callers call notifyDataSetChanged after removing.
		 */
		public Commodity remove(int position) {
			Commodity com = datas.remove(position);
			ids.remove(com.id);
			return com;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderWithCheck holder = null;
			
			// Recycled views reuse the child views stored in their tag instead of looking them up
			// again.
			if (convertView == null) {
				convertView = View.inflate(mContext, mResource, null);
				holder = new ViewHolderWithCheck();
				holder.listPic=(ImageView) convertView.findViewById(R.id.commidity_pic);
				holder.title=(TextView) convertView.findViewById(R.id.commidity_title);
				holder.price = (TextView) convertView.findViewById(R.id.commidity_price);
				holder.specs = (TextView) convertView.findViewById(R.id.commidity_model);
				holder.shop_cart = (ImageView) convertView.findViewById(R.id.commidity_cart_button);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_to_del);
				holder.checkLayout=convertView.findViewById(R.id.col_to_del);
				holder.itemCart=(ImageView) convertView.findViewById(R.id.commidity_cart_button);
				holder.itemCart.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderWithCheck) convertView.getTag();
			}

			final Commodity commodity = getItem(position);

			if (isEdit) {
				//设置选中事件
				holder.itemCart.setVisibility(View.GONE);
				holder.checkLayout.setVisibility(View.VISIBLE);
				// The listener is attached before setChecked, so the state restored below runs
				// against this row's commodity and not one a recycled view showed earlier.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							delIds.add(commodity.id);
							// Selecting the last unselected row, so the selection matches the row
							// count, also ticks the check-all box.
							if (delIds.size() == getCount()) {
							    setCheckAll(true);
							}
						} else {
							setCheckAll(false);
							delIds.remove(commodity.id);
						}
						setDelNum();
					}
				});
				
				holder.checkBox.setChecked(delIds.contains(commodity.id));
			}else{
				holder.checkLayout.setVisibility(View.GONE);
				holder.itemCart.setVisibility(View.VISIBLE);
				// The cart button carries the commodity and the log cache as tags for
				// ShopCartClickListener to read.
				holder.itemCart.setTag(commodity);
				holder.itemCart.setTag(R.string.comm_tag_log_cache,getLogCache());
				holder.itemCart.setOnClickListener(cartClickListener);
			}
			
			// 内容
			ImageLoaderUtil.displayImage(commodity.getListPic(), holder.listPic,R.mipmap.im_load_300_300);
			holder.title.setText(commodity.title);
			
			holder.title.setText(commodity.title);
			holder.specs.setText(commodity.specs);
			FFViewUtils.setPrice(holder.price, NumberUtils.toDouble(commodity.price));

			return convertView;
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
			// The list item id is the commodity id.
			return datas.get(position).id;
		}
	}
	
	/**
	 * Built on first use and reused after that, so it keeps the refer that held at that moment.
	 */
	public LogCacheModel getLogCache() {
		if(logCache==null){
			logCache=new LogCacheModel();
			logCache.eventId=logPv.eventId;
			logCache.refer=refer;
		}
		return logCache;
	}

	/**
	 * Extends the shared holder with the checkbox area and cart button used in edit mode.
	 */
	public class ViewHolderWithCheck extends CommiViewHolder{
		public View checkLayout;
		public CheckBox checkBox;
		public ImageView itemCart;
	}
	/**
	 * Updates the flag and the visible check-all box together.
	 */
	private void setCheckAll(boolean checkAll){
		isCheckAll=checkAll;
		checkAllBox.setChecked(isCheckAll);
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves edit mode; only a second press closes the screen.
		if(isEdit){
			changeEditModel();
		}else{
			super.onBackPressed();
		}
	}
	
}
