/*
 * Shows the logged-in user's card: display name, card number, expiry date and a validity status.
 * init either sends the user to login or shows a loading dialog and creates a HuijiaCardInfoUtils
 * subclass. Its goNoCard override closes the screen, and its goHasCard override fills hjCardData
 * and redraws through changePage. onActivityResult runs init again after a login or a card-info
 * result. The result field holds the code closeActivity returns.
 */
package com.ixvira.ffhj.ui.huijiacard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.model.HuiJIaCard;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的惠家卡
 */
public class MyHuijiaCardActivity extends BaseActivity {
	private MyHuijiaCardActivity mActivity;
	private PreloadDialog dialog;
	@ViewInject(R.id.huijia_username)
	private TextView hjUserName;
	@ViewInject(R.id.huijia_card_id)
	private TextView hjCardId;
	@ViewInject(R.id.huijia_card_extime)
	private TextView hjCardExtime;
	@ViewInject(R.id.huijia_card_status)
	private TextView hjCardStatus;
	HuiJIaCard hjCardData;
	private final static String pageName = "my_huijia_card";
	/**
	 * Starts at -1; set by onActivityResult, and replaced by the reinfo code in closeActivity when
	 * the launching intent had reInfo=true.
	 */
	int result = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huijia_activity_mine);
		ViewUtils.inject(this);
		mActivity = this;
		dialog = new PreloadDialog(mActivity, true);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init(){
		// A userId below 1 counts as not logged in, so login is started first; a login-success
		// result calls init again.
		if(mContext.userId<1){
			//登录
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivityForResult(intent,UserConstant.ACTIVITY_REQ_CODE_LOGIN);
		}else{
			dialog = new PreloadDialog(mActivity, true);
			dialog.show();
			// The anonymous instance is not kept; the page changes only through its goNoCard and
			// goHasCard overrides.
			new HuijiaCardInfoUtils(mContext, dialog) {
				
				@Override
				public void goNoCard() {
					ToastUtils.showShortToast(MyHuijiaCardActivity.this.mContext, "没有惠家卡");
					closeActivity();
				}

				@Override
				public void goHasCard(HuiJIaCard cardData) {
					hjCardData = hjCardData;
					String sName = MyHuijiaCardActivity.this.mContext.nickname;
					// A null or empty nickname falls back to the user's phone number as the shown
					// name.
					if(sName == null || "".equals(sName)){
						sName = MyHuijiaCardActivity.this.mContext.userPhone;
					}
					cardData.userName = sName;
					Long nowTime = System.currentTimeMillis();
					cardData.cardStatus = "有效";
					// Validity is worked out on the device at each load: an expireTime one second
					// earlier than the current epoch milliseconds gives 无效.
					if(nowTime > cardData.expireTime){// 超过有效时间
						cardData.cardStatus = "无效";
					}
					hjCardData = cardData;
					changePage();
				}
			};
		}
	}
	
	private void changePage(){
		
		hjUserName.setText(hjCardData.userName);
		hjCardId.setText(hjCardData.cardNum);
		long expireTime = hjCardData.expireTime;
		// Only the date is shown, formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String expireDate = sdf.format(new Date(expireTime));
		hjCardExtime.setText(expireDate);
		hjCardStatus.setText(hjCardData.cardStatus);
	}
	
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	@OnClick({R.id.my_huijia_card_back,R.id.hjcard_goto_recharge})
	public void onViewClick(View v){
		switch (v.getId()) {
		case R.id.hjcard_goto_recharge:
			Intent intent = new Intent(mActivity, HuijiaCardBuyActivity.class);
			// 充值标示
			intent.putExtra("hasCard", true);
			startActivityForResult(intent,UserConstant.ACTIVITY_REQ_CODE_HJCTRY);
			
			break;
		case R.id.my_huijia_card_back:
			closeActivity();
			break;
		default:
			break;
		}
	}
	
	private void closeActivity(){
		// A reInfo flag on the intent that started this screen always forces the reinfo result
		// code, whatever result held before.
		if(getIntent().getBooleanExtra("reInfo", false)){
			result = UserConstant.ACTIVITY_RES_CODE_HJC_REINFO;
		}
		setResult(result);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC:
			result = UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC;
			init();
			break;
		case UserConstant.ACTIVITY_RES_CODE_HJC_INFO:
			result = UserConstant.ACTIVITY_RES_CODE_HJC_REINFO;
			init();
			break;
		default:
			break;
		}
		// A returned intent carrying reInfo=true also reloads; with an HJC_INFO result code, this
		// makes init run twice.
		if(data!=null && data.getBooleanExtra("reInfo", false)){
			result = UserConstant.ACTIVITY_RES_CODE_HJC_REINFO;
			init();
		}
	}
}
