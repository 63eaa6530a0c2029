/*
 * Second registration step. It takes the phone number and verification code that the phone screen
 * put in the intent, collects a nickname and password, and sends the registration through
 * UserService. The reply comes back to the shared Volley listener, which reads the sid response
 * header and hands both to handleRegResponse. On success the user is cached and a
 * registration-success result is returned; on failure, known server error strings are mapped to
 * messages. Click logging uses one model, built in onCreate from the referral data and reused for
 * every click.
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

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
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
import com.ixvira.ffhj.mine.utils.ClearWatcherUtils;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.service.UserService;

import org.codehaus.jackson.type.TypeReference;

/**
 * 设置密码页面
 */
public class SetPwdActivity extends BaseActivity {

	@ViewInject(R.id.et_user_setpwd_nickname)
	private EditText setNickname;
	@ViewInject(R.id.et_user_setpwd_password)
	private EditText setPwd;
	@ViewInject(R.id.btn_user_regist)
	private Button regist;
	@ViewInject(R.id.clear_setpwd_nickname)
	private ImageView clearNickname;
	@ViewInject(R.id.clear_setpwd_password)
	private ImageView clearPassword;

	private UserService service;
	private int reqType;
	private PreloadDialog preload;
	private LogClickModel logClickModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set_password);
		pageName = "set_password";
		// The extras may be absent; the referral model then stays null and the log model carries
		// only the page name.
		LogCacheModel logCache = null;
		if (mExtras != null) {
			logCache = (LogCacheModel) mExtras.get("key_refer_event_id");
		}
		logClickModel = new LogClickModel();
		logClickModel.pageName = pageName;
		if (logCache != null) {
			logClickModel.eventId = logCache.eventId;
			// The refer is taken from the cache model's pageName field.
			logClickModel.refer = logCache.pageName;
		}
		ViewUtils.inject(this);
		preload = new PreloadDialog(this, true);
		init();
	}

	private void init() {
		// Shared by both fields, but s is only the field that just changed. The button therefore
		// turns gray when that one field becomes empty and green when it has text, whatever the
		// other field holds.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					regist.setBackgroundResource(R.drawable.btn_bg_green);
				} else {
					regist.setBackgroundResource(R.drawable.btn_bg_gray);
				}
			}
		};

		setNickname.addTextChangedListener(watcher);
		setPwd.addTextChangedListener(watcher);
		setNickname.addTextChangedListener(new ClearWatcherUtils(clearNickname));
		setPwd.addTextChangedListener(new ClearWatcherUtils(clearPassword));
	}

	@OnClick({ R.id.btn_user_regist, R.id.setpwd_back, R.id.clear_setpwd_nickname, R.id.clear_setpwd_password,
			R.id.user_setpwd_to_login })
	public void onClick(View v) {
		// One log model is reused for every click, so reset is called on it before a new name is
		// set.
		logClickModel.reset();
		switch (v.getId()) {
		case R.id.setpwd_back:
			setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
			finish();
			return;
		case R.id.clear_setpwd_nickname:
			setNickname.setText("");
			logClickModel.name = "clear_nickname";
			break;
		case R.id.clear_setpwd_password:
			logClickModel.name = "clear_password";
			setPwd.setText("");
			break;
		case R.id.btn_user_regist:
			// The name is set after checkAndRegist returns, and the log is written at once, before
			// any server reply and whether or not validation passed.
			checkAndRegist();
			logClickModel.name = "confirm_register";
			break;
		case R.id.user_setpwd_to_login:
			setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
			Intent intent = new Intent(this, LoginActivity.class);
			// If a login screen is already in the task, the screens above it are closed, this one
			// included.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			logClickModel.name = "back_to_login";
			startActivity(intent);
			break;
		default:
			return;
		}
		QijiLogger.writeLog(logClickModel);
	}

	// 检查并注册
	private void checkAndRegist() {
		// phone and vCode come from the extras that RegistActivity.checkAndNext puts on the
		// intent; they are read again on each attempt.
		Bundle bundle = getIntent().getExtras();
		String phone = bundle.getString("phone");
		String vCode = bundle.getString("vCode");
		String nick = setNickname.getText().toString();
		String password = setPwd.getText().toString();
		// The registration type is sent as the string 1.
		int type = 1;
		// The nickname is checked first, then the password through StringUtils.checkPasswd. Only
		// when both pass is the request sent, along with the device info from the context.
		if (TextUtils.isEmpty(nick)) {
			ToastUtils.showShortToast(SetPwdActivity.this, "请填写您的昵称！");
		} else if (!StringUtils.checkPasswd(password)) {
			ToastUtils.showShortToast(SetPwdActivity.this, "请输入正确的密码(6-24位数字或英文)");
		} else {
			preload.show();
			reqType = UserConstant.REGISTER_REQ_TYPE_REG;
			UserService.register(phone, password, mContext.deviceInfo, vCode, type + "", nick, volListener);
		}
	}

	// 处理注册响应
	private void handleRegResponse(String result, String sid) {
		Log.e("注册时result====", result.toString());
		FFResponse<User> response = JSONUtils.toObject(result, new TypeReference<FFResponse<User>>() {
		});
		if ("success".equals(response.status)) {
			ToastUtils.showShortToast(SetPwdActivity.this, "注册成功！");
			// The sid from the response header is stored with the user; the success result lets
			// RegistActivity close as well.
			UserUtils.cacheUser(mContext, response.data, sid, null);
			preload.dismiss();
			setResult(UserConstant.ACTIVITY_RES_CODE_REG_SUCC);
			finish();
		} else {
			// Error strings not in this list are shown exactly as the server sent them.
			String txt = response.error;
			if ("invalid phone".equals(response.error)) {
				txt = "手机号格式不正确";
			} else if ("invalid vcode".equals(response.error)) {
				txt = "验证码错误";
			} else if ("exist phone".equals(response.error)) {
				txt = "该手机号已被注册, 请直接登录";
			} else if ("server exception".equals(response.error)) {
				txt = "服务器异常";
			}
			preload.dismiss();
			ToastUtils.showShortToast(SetPwdActivity.this, txt);
		}
	}

	/**
	 * Only a reply to REGISTER_REQ_TYPE_REG is handled, and enableButton is called on the register
	 * button after each such reply; a network error only closes the dialog.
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
			case UserConstant.REGISTER_REQ_TYPE_REG:
				// responseHeaders comes from the BaseVollyListener parent and is read before
				// handling, so the sid is passed along with the parsed user.
				String sid = super.responseHeaders.get("sid");
				handleRegResponse(s, sid);
				UserUtils.enableButton(regist);
				break;
			default:
				break;
			}
		}
	};

}
