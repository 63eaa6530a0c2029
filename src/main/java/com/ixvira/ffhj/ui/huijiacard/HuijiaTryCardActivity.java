/*
 * Shows a count loaded from the server and lets a logged-in user apply for a free card, but only
 * after a share to WeChat Moments has been recorded as successful. onCreate calls init to fetch
 * the count. A button tap goes through login if needed, then gotoShare, which either applies at
 * once or opens the share dialog. The share callback saves the status in CacheUtils, and each
 * onResume reads it back into isShareSucc. Every exit goes through closeActivity, which returns
 * resultBack.
 */
package com.ixvira.ffhj.ui.huijiacard;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.service.HuijiaCardService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.UmengShareActivity;
import com.ixvira.ffhj.utils.CacheUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;

import org.codehaus.jackson.type.TypeReference;

/**
 * 申领惠家卡，分享至朋友圈
 */
public class HuijiaTryCardActivity extends BaseActivity {
	private HuijiaTryCardActivity mActivity;
	public static final String INTENT_FROM_HUIJIATRY = "from_huijiacard_try";
	private PreloadDialog dialog;
	@ViewInject(R.id.hjc_try_people)
	private TextView hjcTryNum;
	@ViewInject(R.id.right_button)
	private Button rightBtn;
	/**
	 * Count taken from the server response in init; stays 0 if the request fails or returns no
	 * data.
	 */
	private long tryNum;
	private final static String pageName = "huijia_trycard";
	/**
	 * Refreshed from CacheUtils on every onResume, so a share finished while the activity was
	 * hidden is seen on return; gotoShare branches on it.
	 */
	boolean isShareSucc;
	AlertDialog showShareD;
	
	/**
	 * Result code given back by closeActivity: -1 by default, 16386 after a login result, 16392
	 * after a successful application.
	 */
	int resultBack = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huijia_activity_try);
		ViewUtils.inject(this);
		mActivity = this;
		dialog = new PreloadDialog(mActivity, true);
		tryNum = 0;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShareSucc = CacheUtils.getShareStatus(mContext);

		// A label still reading 免费领取 means an earlier resume found no cached share, so the share
		// recorded since then sends the application right away; otherwise only the label changes
		// to 立即领取.
		if(isShareSucc){
			if("免费领取".equals(rightBtn.getText().toString())){
				gotoApply();
			}else{
				rightBtn.setText("立即领取");
			}
		}else{
			rightBtn.setText("免费领取");
		}
	}
	
	private void init(){
		dialog = new PreloadDialog(mActivity, true);
		dialog.show();
		final BaseVollyListener hjCardListener = new BaseVollyListener(mActivity){
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				ToastUtils.showShortToast(mActivity, "请求出错, "+err);
				dialog.dismiss();
			}
			
			@Override
			public void onResponse(String s) {
				// A null parse result is reported as a request error, an error status shows the
				// server message, and only a non-null data value replaces the count.
				FFResponse<Long> response = JSONUtils.toObject(s,
						new TypeReference<FFResponse<Long>>() {
						});
				if(response!=null) {
					if("error".equals(response.status)){
						ToastUtils.showShortToast(mActivity, "错误信息：, "+response.error);
					}else if(response.data!=null){
						tryNum = response.data;
						hjcTryNum.setText(String.valueOf(tryNum));
					}
				}else{
					ToastUtils.showShortToast(mActivity, "请求出错");
				}
				// The loading dialog is closed on every path, and on the error path above as well.
				dialog.dismiss();
			}
			
		};
		HuijiaCardService.appllyFreeNum(hjCardListener);
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	
	@OnClick({R.id.my_huijia_card_back,R.id.right_button})
	public void onViewClick(View v){
		
		switch (v.getId()) {
		case R.id.right_button:
			// A userId above 0 counts as logged in; otherwise LoginActivity is started with
			// request code 12289, and its outcome is handled in onActivityResult.
			if (mContext.userId > 0) {
				gotoShare();
			} else {
				// 登录
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivityForResult(intent,
						12289);
			}
			break;
		case R.id.my_huijia_card_back:
			closeActivity();
			break;
		default:
			break;
		}
	}
	
	private void gotoShare(){
		if (isShareSucc) {
			gotoApply();
		} else {
			showWarningDialog();
		}
	}
	
	
	private void showWarningDialog(){
		// show() comes before setContentView so the custom layout replaces the content the dialog
		// builds when first shown, and findViewById can then find card_share_btn.
		showShareD = new AlertDialog.Builder(this).create();
		showShareD.show();
		showShareD.setContentView(R.layout.huijia_dialog_share);
		showShareD.setCanceledOnTouchOutside(true);

		showShareD.findViewById(R.id.card_share_btn).setOnClickListener(
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only starts the share; success arrives later in the SnsPostListener and is
				// checked on the next onResume.
				gotoWXShare();
				showShareD.dismiss();
			}
		});
	}
	
	private void gotoWXShare(){
		BaseShareContent shareContent = new CircleShareContent();
		SHARE_MEDIA shareType = SHARE_MEDIA.WEIXIN_CIRCLE;
		
		LogClickModel clickModel = new LogClickModel();
		clickModel.clickType = "button";
		clickModel.pageName = pageName;
		
		String desc = UmengShareActivity.SHARE_DESC_DEFAULT;
		UMImage image = new UMImage(this, R.mipmap.ic_launcher);
		String url = "http://download.example/ice/r/hj_v_download?source="+mContext.channel;
	
		clickModel.data = url;
		clickModel.name = "share_to_friendscircle";
		shareContent.setTitle(desc);
		shareContent.setShareContent(desc);
		shareContent.setShareImage(image);
		shareContent.setTargetUrl(url);

		UmengUtils.shareController.setShareMedia(shareContent);
		UmengUtils.shareController.postShare(mContext, shareType,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA share_media, int i,
							SocializeEntity socializeEntity) {
						// Only status 200 is stored as a successful share; any other code leaves
						// the cached status as it was.
						if (i == 200) CacheUtils.saveShareStatus(mContext, true);
					}
				});
	}
	
	private void gotoApply(){
		dialog = new PreloadDialog(mActivity, true);
		dialog.show();
		final BaseVollyListener applyListener = new BaseVollyListener(mActivity){
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				ToastUtils.showShortToast(mActivity, "请求出错, "+err);
				dialog.dismiss();
			}
			
			@Override
			public void onResponse(String result) {
				FFResponse<Object> response = JSONUtils.toObject(result,
						new TypeReference<FFResponse<Object>>() {
						});
				if(response == null){
					ToastUtils.showShortToast(mActivity, "申请失败");
				}else{
					if("success".equals(response.status)){
						ToastUtils.showShortToast(mActivity, "申请成功");
						// The success code is set before closeActivity so the caller receives
						// 16392 instead of -1.
						resultBack = 16392;
						closeActivity();
					}else{
						ToastUtils.showShortToast(mActivity, "申请失败, "+response.error);
					}
				}
				dialog.dismiss();
			}
		};
		HuijiaCardService.appllyFree(mContext.userId, applyListener);
	}
	
	private void closeActivity(){
		setResult(resultBack);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so 16386 from any started activity triggers
		// gotoShare and records 16386 as this screen's result.
		switch (resultCode) {
		case 16386:
			//login sucess, free apply
			resultBack = 16386;
			gotoShare();
			break;

		default:
			break;
		}
	}
}
