/*
 * Shows the user's list of liked topics, lets them open one or cancel a like, and writes page-view
 * and click log records along the way. The first load starts from onCreate through init; later
 * loads come from pull-to-refresh, returning from a detail page, or a successful unlike. The list
 * load and the unlike request share one Volley listener, and the isLike flag, set just before each
 * request, tells that listener which response shape to parse. Each list load builds a fresh
 * page-view log model whose event id and returned refer are copied into later click logs.
 */
package com.ixvira.ffhj.find.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.LogPvModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.find.model.FindTopic;
import com.ixvira.ffhj.find.service.FindService;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class FindTopicLikeActivity extends BaseActivity {

	@ViewInject(R.id.like_list)
	private PullToRefreshListView refListView;
	@ViewInject(R.id.no_like_layout)
	private View noTipsView;
	
	private PreloadDialog preloadDialog;
	private FindTopicAdapter adapter;
	/**
	 * Declared but never read or written in this class.
	 */
	private boolean isEdit;
	/**
	 * True while a list load is outstanding and false while an unlike is outstanding; onResponse
	 * branches on it, so it must be set before the request is sent.
	 */
	private boolean isLike;

	private LogPvModel logPvModel;
	/**
	 * Refer value returned when the page-view log is written after a successful list load; stays
	 * null until the first load succeeds.
	 */
	private CharSequence refer;
	private LogClickModel logClick;
	private BaseVollyListener likeListener;
	private ListView swipeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before init so that the first response is parsed as a topic list.
		isLike = true;
		setContentView(R.layout.find_topic_like_activity);
		ViewUtils.inject(this);
		pageName = "my_praise_article";
		preloadDialog = new PreloadDialog(this, false);
		preloadDialog.show();
		// Adapter, listeners and visibility changes go on the inner ListView that the
		// pull-to-refresh wrapper hosts.
		swipeList = refListView.getRefreshableView();
		init();
	}

	private void init() {
		likeListener = new BaseVollyListener(mContext) {
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				closePreload();
				// After a failed load, the empty tip appears only if nothing was shown before, so
				// a failed refresh keeps any topics already in the list.
				showNoTips(adapter.getCount()==0);
			}
			
			@Override
			public void onResponse(String s) {
				if(isLike){
					FFResponse<List<FindTopic>> response = JSONUtils.toObject(s, new TypeReference<FFResponse<List<FindTopic>>>() {});
					if(response==null){
						ToastUtils.showShortToast(mContext, "请求失败");
						showNoTips(true);
					}else{
						if("error".equals(response.status)){
							ToastUtils.showShortToast(mContext, "请求失败，"+response.error);
							showNoTips(true);
						}else{
							adapter.add(response.data, true);
							showNoTips(adapter.getCount()==0);
							// The page-view log is written only after data arrives, and its refer
							// is reused by later item clicks and by resetLogClick.
							refer = QijiLogger.writeLog(logPvModel);
						}
					}
					closePreload();
				}else{
					FFResponse<String> response = JSONUtils.toObject(s, new TypeReference<FFResponse<String>>() {});
					if(response==null){
						ToastUtils.showShortToast(mContext, "操作失败");
						closePreload();
					}else{
						if("error".equals(response.status)){
							ToastUtils.showShortToast(mContext, "操作失败，"+response.error);
							closePreload();
						}else{
							// After an unlike succeeds, the list is reloaded and the preload
							// dialog stays up until that reload answers; loadLikeTopic also sets
							// isLike back to true for that reply.
							loadLikeTopic();
							// logClick was filled in the dialog handler when the unlike was sent,
							// so the click is logged only once the server confirms it.
							QijiLogger.writeLog(logClick);
							ToastUtils.showShortToast(mContext, "删除成功");
						}
					}
				}
			}
		};
		adapter = new FindTopicAdapter(this);
		swipeList.setAdapter(adapter);
		loadLikeTopic();
		swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FindTopic topic = (FindTopic) parent.getAdapter().getItem(position);
				LogCacheModel logCache = new LogCacheModel();
				// logPvModel is never null here, because init calls loadLikeTopic before any item
				// can be clicked.
				logCache.eventId = logPvModel.eventId;
				logCache.refer = refer;
				logCache.pageName = pageName ;
				
				// Request code 1 is arbitrary; onActivityResult reloads the list on any return.
				startActivityForResult(HjUtils
						.getFindDetailIntent(FindTopicLikeActivity.this,
								topic.id, topic.detailUrl, logCache), 1);
				resetLogClick();
				logClick.clickType = "item";
				logClick.name = "go_article_detail";
				logClick.eventId = logCache.eventId;
				logClick.refer = refer;
				QijiLogger.writeLog(logClick);
			}
		});
		
		refListView.setOnRefreshListener(new com.ixvira.core.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadLikeTopic();
			}
		});
		swipeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, final long id) {
				AlertDialog.Builder alertDialog;
				// The Builder constructor that takes a theme exists only from API 11, so older
				// devices get the default dialog style.
				if (Build.VERSION.SDK_INT >= 11) {
					alertDialog = new AlertDialog.Builder(
							FindTopicLikeActivity.this, R.style.light_dialog);
		        } else {
		        	alertDialog = new AlertDialog.Builder(FindTopicLikeActivity.this);
		        }
				alertDialog.setTitle("取消赞")
						.setItems(R.array.long_click,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only the first entry of the long_click array is handled;
										// other choices just close the dialog.
										if (which == 0) {// 删除
											isLike = false;
											preloadDialog.show();
											
											resetLogClick();
											logClick.clickType = "item_button";
											logClick.name = "cancel_like_article";
											logClick.data = id;
											// The request path returned by FindService is stored
											// on the click log written in onResponse.
											logClick.apiPath = FindService.unlikeTopic(id, mContext.userId, likeListener);
										}
									}
								}).show();
				// Returning true consumes the long press, so no item click fires after it.
				return true;
			}
		});
	}
	
	/**
	 * Gives each click a new log object that already carries the page name, the current event id
	 * and the refer, so no fields leak from the previous click.
	 */
	private void resetLogClick(){
		logClick = new LogClickModel();
		logClick.pageName = pageName;
		if(logPvModel!=null){
			logClick.eventId = logPvModel.eventId;
		}
		logClick.refer = refer;
	}
	
	/**
	 * Both the wrapper and the inner list are toggled, so neither stays visible beside the empty
	 * tip.
	 */
	public void showNoTips(boolean isShow) {
		if (isShow) {
			noTipsView.setVisibility(View.VISIBLE);
			refListView.setVisibility(View.GONE);
			swipeList.setVisibility(View.GONE);
		} else {
			noTipsView.setVisibility(View.GONE);
			refListView.setVisibility(View.VISIBLE);
			swipeList.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadLikeTopic();
	}

	@OnClick({ R.id.go_back, R.id.go_find })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.go_find:
			setResult(UserConstant.ACTIVITY_RES_CODE_GOFIND);
			finish();
			break;
		}
	}
	/**
	 * Each load gets a new event id, and the request path is kept on the page-view model that is
	 * logged when the response succeeds.
	 */
	public void loadLikeTopic() {
		isLike = true;
		logPvModel = new LogPvModel();
		logPvModel.pageName = pageName;
		logPvModel.eventId = QijiLogger.buildEventId(mContext);
		logPvModel.apiPath = FindService.getLikeTopicList(mContext.userId, likeListener);
	}
	
	/**
	 * Checks each indicator before closing it, so any response path can call this whether the load
	 * began from the preload dialog or a pull-to-refresh.
	 */
	void closePreload(){
		if(preloadDialog.isShowing()){
			preloadDialog.dismiss();
		}
		if(refListView.isRefreshing()){
			refListView.onRefreshComplete();
		}
	}
}
