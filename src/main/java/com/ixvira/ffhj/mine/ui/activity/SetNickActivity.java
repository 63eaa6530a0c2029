/*
 * Lets the user edit the current nickname. The field is prefilled from the context, and the new
 * value is sent with the user id through UserService. On a success reply the nickname is cached
 * locally and returned to the caller. Every exit goes through goFinish: the back button, the back
 * view and a finished request. goFinish can replace the result when the screen was opened from the
 * phone-binding flow.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.service.UserService;

import org.codehaus.jackson.type.TypeReference;

public class SetNickActivity extends BaseActivity {

	@ViewInject(R.id.et_set_nick)
	private EditText nickText;
	@ViewInject(R.id.btn_set_nick)
	private Button setNickBtn;

	private UserService service;

	private int reqType;
	private String userId;
	private PreloadDialog preload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_set_nick_activity);
		ViewUtils.inject(this);
		preload = new PreloadDialog(this, true);
		init();
	}

	private void init() {
		// Concatenating with an empty string turns the id into the String that UserService.setNick
		// takes.
		userId = "" + UserUtils.getUserId(mContext);
		nickText.setText(mContext.nickname);
		setNickBtn.setBackgroundResource(R.drawable.btn_bg_green);
	}

	@OnClick({ R.id.set_nick_back, R.id.btn_set_nick })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_nick_back:
			setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
			goFinish();
			break;
		case R.id.btn_set_nick:
			updateNick();
			break;

		default:
			break;
		}
	}

	private void updateNick() {
		String nick = nickText.getText().toString();
		// An empty nickname never reaches the server; only a toast is shown.
		if (!TextUtils.isEmpty(nick)) {
			preload.show();
			reqType = UserConstant.SETNICK_REQ_TYPE_UPDATE;
			UserService.setNick(userId, nick, volListener);
		} else {
			ToastUtils.showShortToast(mContext, "昵称不可为空！");
		}
	}

	// 昵称修改相应
	private void handlerUpdateNick(String result, String sid) {
		// The dialog is dismissed and the screen closed on both outcomes, so a failed update also
		// leaves the screen.
		FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {
		});
		if ("success".equals(response.status)) {
			UserUtils.cacheNick(mContext, nickText.getText().toString());
			Intent intent = new Intent();
			intent.putExtra("REGIST_USER_NICK", nickText.getText().toString());
			// The new nickname travels back under REGIST_USER_NICK together with the success code.
			setResult(UserConstant.ACTIVITY_RES_CODE_SETNICK_SUCC, intent);
			ToastUtils.showShortToast(mContext, "修改成功！");
		} else {
			ToastUtils.showShortToast(mContext, "修改失败！");
		}
		preload.dismiss();
		goFinish();
	}

	// 修改昵称,重定向返回
	private void goFinish() {
		// When cache_from in the starting intent equals ACTIVITY_REQ_BIND_PHONE, the result
		// becomes a login success and the context is flagged as changed. Because setResult(int)
		// clears any earlier result data, the nickname extra is not returned in that case.
		if (UserConstant.ACTIVITY_REQ_BIND_PHONE == getIntent().getIntExtra("cache_from", 0)) {
			setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
			mContext.setIsLoginChange(true);
		}
		finish();
	}

	/**
	 * onResponse routes by reqType; only the update case dismisses the dialog, which it does
	 * through handlerUpdateNick.
	 */
	private BaseVollyListener volListener = new BaseVollyListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			super.onErrorResponse(err);
			preload.dismiss();
		}

		@Override
		public void onResponse(String s) {
			switch (reqType) {
			case UserConstant.SETNICK_REQ_TYPE_UPDATE:
				handlerUpdateNick(s, mContext.sid);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		goFinish();
	}
}
