/*
 * Shows a share prompt with a highlighted invite code and a cost line, plus buttons to go on to
 * sharing or to close. onCreate injects the views, creates a click log model of type "button" and
 * calls init, which passes the fixed code "123456" and cost 5 to setShareText. Going on to share
 * names the click "go_share_app" and starts UmengShareActivity, passing the model's refer as
 * "share_refer". Cancelling finishes the activity.
 */
package com.ixvira.ffhj.coupon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.UmengShareActivity;

public class CouponShareActivity extends BaseActivity {
	/**
	 * Created once in onCreate with clickType set; the click handler then sets name for each share
	 * tap.
	 */
	private LogClickModel clickModel;
	@ViewInject(R.id.coupon_share_1txt)
	private TextView couponShareTxt1 ;
	@ViewInject(R.id.coupon_share_4txt)
	private TextView couponShareTxt4 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "coupon_share";
		setContentView(R.layout.coupon_share);
		ViewUtils.inject(this);
		clickModel = new LogClickModel();
		clickModel.clickType = "button";
		init();
	}

	@OnClick({R.id.go_to_share,R.id.cancel_share})
	private void onClickView(View v){
		switch (v.getId()) {
			case R.id.go_to_share:
				clickModel.name = "go_share_app";
				Intent intent = new Intent(CouponShareActivity.this,UmengShareActivity.class);
				// refer is never assigned in this class, so the value passed is whatever the model
				// already holds.
				intent.putExtra("share_refer", clickModel.refer);
				startActivity(intent);
				break;
			case R.id.cancel_share:
				stopThis();
				break;
		}
	}
	private void stopThis(){
		this.finish();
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
		setShareText("123456", 5);
	}
	private void setShareText(String inviteCode, int shareCost){
		String showS = String.format(getString(R.string.coupon_share_1),inviteCode);
		SpannableString msp = new SpannableString(showS);
		// The highlight starts at character 11 of the formatted text and spans the code's length.
		// For "123456" it covers characters 11 to 17, which assumes the coupon_share_1 format
		// places the code at offset 11.
		int count = inviteCode.length();
		count +=11;
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 11, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		couponShareTxt1.setText(msp);
		
		// shareCost is formatted into coupon_share_5 and shown without any styling.
		String showCost = String.format(getString(R.string.coupon_share_5),shareCost);
		couponShareTxt4.setText(showCost);
	}
}
