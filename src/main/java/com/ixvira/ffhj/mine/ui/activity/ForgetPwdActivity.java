/*
 * Drives a password-recovery screen. The user enters a phone number, requests an SMS verification
 * code, then submits that code with a new password typed twice. Text watchers keep the code button
 * enabled only for a valid phone, and the submit button enabled only when every field passes its
 * check. Both network calls share one Volley listener, and the reqType field, set just before each
 * request, decides which handler parses the reply. A successful reset hands the returned user and
 * the sid response header back to the calling activity through the result intent.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.StringUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.model.User;
import com.ixvira.ffhj.mine.ui.handler.VCodeHandler;
import com.ixvira.ffhj.mine.utils.ClearWatcherUtils;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.service.UserService;

import org.codehaus.jackson.type.TypeReference;

/**
 * 忘记密码页面
 * 
 */
public class ForgetPwdActivity extends BaseActivity {
	@ViewInject(R.id.forgetpwd_title)
	private TextView title;
	@ViewInject(R.id.et_user_forgetpwd_phone)
	private EditText phoneText;
	@ViewInject(R.id.et_user_forgetpwd_vcode)
	private EditText vcodeText;
	@ViewInject(R.id.et_user_forgetpwd_password)
	private EditText pwdText;
	@ViewInject(R.id.et_user_forgetpwd_password_confirm)
	private EditText pwdConfirmText;
	@ViewInject(R.id.btn_user_forgetpwd_get_vcode)
	private Button getCodeBtn;
	@ViewInject(R.id.btn_user_forgetpwd_submmit)
	private Button submmitBut;

	private UserService service;
	/**
	 * Built around the code button in onCreate, started with message 0 when a code is requested,
	 * and cancelled on finish or when the server reports an existing phone.
	 */
	private VCodeHandler vCodeHandler;
	private PreloadDialog preload;
	@ViewInject(R.id.clear_forgetpwd_vcode)
	private ImageView clearVCode;
	@ViewInject(R.id.clear_forgetpwd_password)
	private ImageView clearPwd;
	@ViewInject(R.id.clear_forgetpwd_password_confirm)
	private ImageView clearPwdConfirm;

	/**
	 * Blocks a second code request while one is pending; the shared listener clears it after any
	 * response or error.
	 */
	private boolean isLoading;
	/**
	 * Tells the shared listener which reply is arriving, so it must be set before each request is
	 * sent.
	 */
	private int reqType;
	/**
	 * Reused for every click; the name is set per action and written at once for clears, but only
	 * after a successful reply for send and confirm.
	 */
	private LogClickModel logClickModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_password);
		// Injection must come before anything below, since VCodeHandler is built from getCodeBtn,
		// which is null until injected.
		ViewUtils.inject(this);
		pageName = "find_password";
		preload = new PreloadDialog(ForgetPwdActivity.this, true);
		vCodeHandler = new VCodeHandler(getCodeBtn);
		logClickModel = new LogClickModel();
		logClickModel.pageName = pageName;
		init();
	}

	private void init() {
		resetUserInfos();

		// One watcher attached to all four fields, so an edit in any of them re-evaluates the
		// whole form.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: phone valid, code "1234", both passwords "abc123" enables submit;
				// changing the confirmation to "abc124" disables it again.
				if (StringUtils.isPhone(phoneText.getText().toString())
						&& !TextUtils
								.isEmpty(vcodeText.getText().toString())
						&& StringUtils.checkPasswd(pwdText.getText().toString())
						&& StringUtils.checkPasswd(pwdConfirmText
								.getText().toString())
						&& pwdConfirmText.getText().toString()
								.equals(pwdText.getText().toString())) {
					UserUtils.enableButton(submmitBut);
				} else {
					UserUtils.disableButton(submmitBut);
				}
			}
		};

		// The code button depends on the phone alone, separate from the form-wide watcher.
		phoneText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (StringUtils.isPhone(phoneText.getText().toString())) {
					UserUtils.enableButton(getCodeBtn);
				} else {
					UserUtils.disableButton(getCodeBtn);
				}
			}
		});
		phoneText.addTextChangedListener(watcher);
		vcodeText.addTextChangedListener(watcher);
		pwdText.addTextChangedListener(watcher);
		pwdConfirmText.addTextChangedListener(watcher);

		/* 监听文字操作 */
		vcodeText.addTextChangedListener(new ClearWatcherUtils(clearVCode));
		pwdText.addTextChangedListener(new ClearWatcherUtils(clearPwd));
		pwdConfirmText
				.addTextChangedListener(new ClearWatcherUtils(clearPwdConfirm));
	}

	@OnClick({ R.id.forgetpwd_back, R.id.btn_user_forgetpwd_get_vcode,
			R.id.clear_forgetpwd_vcode, R.id.clear_forgetpwd_password,
			R.id.clear_forgetpwd_password_confirm,
			R.id.btn_user_forgetpwd_submmit })
	public void onClick(View v) {
		// Clears the previous action's name so it cannot be logged under this click.
		logClickModel.reset();
		switch (v.getId()) {
		case R.id.forgetpwd_back:
			setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
			finish();
			break;
		case R.id.btn_user_forgetpwd_get_vcode:
			// Checks the phone again at click time rather than relying only on the button's
			// enabled state.
			if (StringUtils.isPhone(phoneText.getText().toString())) {
				checkAndGetVCode();
			}

			break;
		case R.id.clear_forgetpwd_vcode:
			vcodeText.setText("");
			logClickModel.name="clear_vcode";
			QijiLogger.writeLog(logClickModel);
			break;
		case R.id.clear_forgetpwd_password:
			logClickModel.name="clear_password";
			pwdText.setText("");
			QijiLogger.writeLog(logClickModel);
			break;
		case R.id.clear_forgetpwd_password_confirm:
			pwdConfirmText.setText("");
			logClickModel.name="clear_password_rep";
			QijiLogger.writeLog(logClickModel);
			break;
		case R.id.btn_user_forgetpwd_submmit:
			checkAndSubmmit();
			break;
		}
	}

	private void checkAndSubmmit() {
		String phone = phoneText.getText().toString();
		String vCode = vcodeText.getText().toString();
		String password = pwdText.getText().toString();
		String pwdConfirm = pwdConfirmText.getText().toString();

		int type = 1;
		// Checks run in this order, and the first failure shows its toast and sends nothing.
		if (!StringUtils.isPhone(phone)) {
			ToastUtils.showShortToast(mContext, "请输入正确的手机号！");
		} else if (TextUtils.isEmpty(vCode)) {
			ToastUtils.showShortToast(mContext, "验证码不可为空");
		} else if (!StringUtils.checkPasswd(password)) {
			ToastUtils.showShortToast(mContext, "请输入正确的密码(6-24位数字或英文)");
		} else if (!password.equals(pwdConfirm)) {
			ToastUtils.showShortToast(mContext, "两次输入密码不一致，请重新输入");
		} else {
			preload.show();
			reqType = UserConstant.FINDPWD_REQ_TYPE_FIND;
			logClickModel.name="confirm_find_password";
			// The click log is written in handleFindResponse, and only on success.
			UserService.findPwd(phone, password, vCode, type + "", volListener);
		}
	}

	private void checkAndGetVCode() {

		String phone = phoneText.getText().toString();
		String type = "findPass";
		if (!isLoading) {
			reqType = UserConstant.REGISTER_REQ_TYPE_VCODE;
			setLoading(true);
			// The handler is started before the network call, so it runs even if the request later
			// fails.
			vCodeHandler.sendEmptyMessage(0);

			UserUtils.enableButton(getCodeBtn);
			logClickModel.name="send_vcode";
			UserService.getVCode(phone, type, volListener);
		}
	}

	private void handleFindResponse(String result, String sid) {
		FFResponse<User> response = JSONUtils.toObject(result, new TypeReference<FFResponse<User>>() {
		});
		preload.dismiss();
		// On success the intent that started this activity is returned, carrying the user and sid
		// for the caller to log in with.
		if ("success".equals(response.status)) {

			ToastUtils.showShortToast(this, "密码成功找回！");

			Intent intent = getIntent();
			intent.putExtra("loginUser", response.getData());
			intent.putExtra("loginSid", sid);
			setResult(UserConstant.ACTIVITY_RES_CODE_FIND_SUCC, intent);
			QijiLogger.writeLog(logClickModel);
			finish();
		} else {
			String txt;
			// Known server error codes map to fixed messages, and any other error text is shown as
			// received.
			if ("no exist".equals(response.error)) {
				txt = "不存在的账号";
			} else if ("invalid vcode".equals(response.error)) {
				txt = "验证码错误";
			} else if ("server exception".equals(response.error)) {
				txt = "服务器异常";
			} else {
				txt = response.error;
			}
			ToastUtils.showShortToast(mContext, txt);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every exit path, including the back button and a successful reset, so the
		// handler stops with the activity.
		vCodeHandler.cancle();
	}

	private void handlerVCodeMessage(String result) {
		Log.e("result=====", result);
		FFResponse<String> response = JSONUtils.toObject(result,
				new TypeReference<FFResponse<String>>() {
				});
		Log.e("response=======", response.toString());
		String txt;
		if ("success".equals(response.status)) {
			ToastUtils.showShortToast(this, "验证码发送成功");
			UserUtils.disableButton(getCodeBtn);
			QijiLogger.writeLog(logClickModel);
		} else {
			// Only the existing-phone case also cancels the handler; every failure re-enables the
			// button below so the user can retry.
			if ("invalid phone".equals(response.error)) {
				txt = "请输入正确的手机号！";
			} else if ("exist phone".equals(response.error)) {
				txt = "改手机号已注册，请直接登录！";
				vCodeHandler.cancle();
			} else {
				txt = "验证码发送失败！";
			}
			ToastUtils.showShortToast(this, txt);
			UserUtils.enableButton(getCodeBtn);
		}
	}

	private void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * 根据登录状态显示不同的标题
	 */
	private void resetUserInfos() {
		// Any positive userId selects the change-password title; zero or below shows the
		// forgot-password one.
		if (mContext.userId > 0) {
			title.setText("修改密码");
		} else {
			title.setText("忘记密码");
		}
	}

	private BaseVollyListener volListener = new BaseVollyListener(this) {
		@Override
		public void onErrorResponse(VolleyError err) {
			// On a network error the dialog closes and loading is cleared, but button states are
			// left unchanged.
			super.onErrorResponse(err);
			preload.dismiss();
			setLoading(false);
		}
		
		@Override
		public void onResponse(String result) {
			switch (reqType) {
			case UserConstant.REGISTER_REQ_TYPE_VCODE:
				handlerVCodeMessage(result);
				break;
			case UserConstant.FINDPWD_REQ_TYPE_FIND:
				// The session id comes from the response headers that the base listener exposes,
				// not from the JSON body.
				String sid = responseHeaders.get("sid");
				handleFindResponse(result, sid);
				break;
			}
			// Cleared after either handler runs, and also when reqType matches neither case.
			setLoading(false);
		}
	};

}
