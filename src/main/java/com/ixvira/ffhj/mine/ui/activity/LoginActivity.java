/*
 * Signs a user in with a phone number and password, or through WeChat or QQ authorization, and
 * reports a login-success result code to the caller. Each login path sets reqType just before its
 * service call. The shared volListener then reads reqType to send the server reply, with its "sid"
 * response header, to handleLoginResponse or handleThirdLoginResponse. WeChat login takes two
 * steps: a button sends the auth request, and onResume later exchanges a "WX_CODE" preference
 * value with the server. Successful paths cache the user, mark the login change on the shared
 * context, add an "isFromHJC" flag to the result when it came in, and finish.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.core.utils.StringUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.core.wechat.WechatPayUtil;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.ThirdLoginData;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.model.User;
import com.ixvira.ffhj.mine.utils.ClearWatcherUtils;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.service.UserService;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity {
	// 输入手机号码的输入框
	@ViewInject(R.id.et_user_login_phone)
	private EditText phoneText;
	// 输入密码的输入框
	@ViewInject(R.id.et_user_login_password)
	private EditText pwdText;

	// 预加载弹出框
	private PreloadDialog preload;
	// 清除手机号的图片
	@ViewInject(R.id.clear_login_phone)
	private ImageView clearPhone;
	// 清除密码的图片
	@ViewInject(R.id.clear_login_password)
	private ImageView clearPwd;
	// 登录按钮
	@ViewInject(R.id.btn_user_login)
	private Button loginBtn;
	// 用户服务
	private UserService service;

	/**
	 * WeChat API handle, created and registered in regToWX before any auth request can be sent
	 * through it.
	 */
	private IWXAPI api;

	/**
	 * Which login request is in flight, read by volListener to route its reply; only one value is
	 * held, so a newer request replaces the routing of an older one.
	 */
	private int reqType;

	// QQ登录
	private Tencent mTencent;
	// QQ登录回调
	IUiListener qqLoginListener = new BaseUiListener();

	/**
	 * Referring event passed in under "key_refer_event_id"; stays null when no extras arrive and
	 * is forwarded unchanged to the register and forgot-password screens.
	 */
	private LogCacheModel logCache;
	/**
	 * Click log record reused across clicks: reset at the start of each click, named by the
	 * matching case, then written.
	 */
	private LogClickModel logClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		// Injection must follow setContentView so the annotated view fields are found in the
		// inflated layout.
		ViewUtils.inject(this);

		logClick = new LogClickModel();
		logClick.pageName = "login";
		
		if (mExtras != null) {
			logCache = (LogCacheModel) mExtras.get("key_refer_event_id");
		}
		if (logCache != null) {
			logClick.eventId = logCache.eventId;
			logClick.refer = logCache.refer;
			// When the referrer carries no refer value, its page name is used as the refer
			// instead.
			if (TextUtils.isEmpty(logClick.refer)) {
				logClick.refer = logCache.pageName;
			}
		}
		
		preload = new PreloadDialog(this, true);

		// Registration must happen before loginByWX calls api.sendReq.
		regToWX();

		mTencent = Tencent.createInstance(UmengUtils.QQ_APP_ID, mContext);

		// Runs last because init attaches listeners to the views injected above.
		init();
	}

	private void regToWX() {
		api = WXAPIFactory.createWXAPI(mContext, WechatPayUtil.WX_APP_ID, true);
		api.registerApp(WechatPayUtil.WX_APP_ID);
	}

	/**
	 * 初始化页面
	 * 
	 */
	private void init() {
		// One watcher is shared by both fields and re-checks both values on every edit, so the
		// button turns green only while the phone passes isPhone and the password passes
		// checkPasswd; this only colors the button, and a click still goes through valid.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 文本变化后的动作
				if (StringUtils.isPhone(phoneText.getText().toString())
						&& StringUtils.checkPasswd(pwdText.getText().toString())) {
					loginBtn.setBackgroundResource(R.drawable.btn_bg_green);
				} else {
					loginBtn.setBackgroundResource(R.drawable.btn_bg_gray);
				}
			}
		};
		phoneText.addTextChangedListener(textWatcher);
		pwdText.addTextChangedListener(textWatcher);

		// 为输入框加载监听器
		phoneText.addTextChangedListener(new ClearWatcherUtils(clearPhone));
		pwdText.addTextChangedListener(new ClearWatcherUtils(clearPwd));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode rather than requestCode, so any child screen finishing with one
		// of these codes also closes this screen with a login-success result.
		switch (resultCode) {
			case UserConstant.ACTIVITY_RES_CODE_REG_SUCC:
				mContext.setIsLoginChange(true);
				if (getIntent().getBooleanExtra("isFromHJC", false)) {
					Intent intent = new Intent();
					intent.putExtra("isFromHJC", true);
					setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC, intent);
				} else {
					setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
				}
				finish();
				break;
		case UserConstant.ACTIVITY_RES_CODE_FIND_SUCC:
			// Password recovery hands back the user and sid in the result extras, which are cached
			// before success is reported; this case reads data's extras, so data must be present.
			Bundle bundle = data.getExtras();
			UserUtils.cacheUser(mContext, (User) bundle.get("loginUser"),
					bundle.getString("loginSid"), null);
			mContext.setIsLoginChange(true);

			if (getIntent().getBooleanExtra("isFromHJC", false)) {
				Intent intent = new Intent();
				intent.putExtra("isFromHJC", true);
				setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC, intent);
			} else {
				setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
			}
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A pending WeChat auth code arrives through shared preferences; the empty default means
		// none is waiting.
		String code = PhoneUtils.getPreferences(mContext).getString("WX_CODE",
				"");
		if (!TextUtils.isEmpty(code)) {
			reqType = UserConstant.ACTIVITY_REQ_CODE_WXLOGIN;

			preload.setMessage("正在登录...");
			service.loginByWX(code, null, "1", volListener);
			// Removed after sending so a later resume does not submit the same code again.
			PhoneUtils.getEditor(mContext).remove("WX_CODE").commit();
		}
	}

	@OnClick({ R.id.btn_user_login, R.id.login_back, R.id.login_to_regist,
			R.id.clear_login_phone, R.id.clear_login_password,
			R.id.login_forget_password, R.id.login_weixin, R.id.login_qq })
	public void onClick(View view) {
		// Clearing the record first keeps the previous click's name out of this entry.
		logClick.reset();
		
		switch (view.getId()) {
		case R.id.btn_user_login:// 登录
			// 手机号码
			String phoneStr = phoneText.getText().toString();
			// 密码
			String pwdStr = pwdText.getText().toString();
			// 设备号
			String deviceNum = mContext.deviceInfo;
			// Sent to the service as the string "1".
			int channel = 1;
			// valid shows its own toast and returns false on bad input, in which case no request
			// is sent.
			if (valid(phoneStr, pwdStr)) {
				preload.setMessage("正在登录...");
				reqType = UserConstant.ACTIVITY_REQ_CODE_LOGIN;
				preload.show();

				logClick.name = "confirm_login";
				service.login(phoneStr, pwdStr, deviceNum, channel + "", volListener);
			}
			break;

		case R.id.login_back:// 返回
			setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
			finish();
			// Returns rather than breaks, so the back button writes no click log.
			return;

		case R.id.login_to_regist:// 调转到注册界面
			logClick.name = "go_register";

			Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
			intent.putExtra("key_refer_event_id", logCache);
			startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_REG);
			break;

		case R.id.clear_login_phone:// 清除手机号文本
			logClick.name = "clear_input_phone";
			phoneText.setText("");
			break;

		case R.id.clear_login_password:// 清除密码文本
			pwdText.setText("");
			logClick.name = "clear_input_password";
			
			break;

		case R.id.login_forget_password:// 忘记密码
			Intent fIntent = new Intent(LoginActivity.this,
					ForgetPwdActivity.class);

			logClick.name = "go_find_password";
			fIntent.putExtra("key_refer_event_id", logCache);
			startActivityForResult(fIntent, UserConstant.ACTIVITY_REQ_PWD_FORGET);

			break;

		case R.id.login_weixin:// 微信登录
			logClick.name = "login_by_wechat";
			
			loginByWX();
			break;

		case R.id.login_qq:// QQ登录
			logClick.name = "login_by_qq";
			
			loginByQQ();
			break;
		default:
			// Unmatched ids return without writing a log.
			return;
		}
		
		QijiLogger.writeLog(logClick);
	}

	private void loginByWX() {
		// Requests user-info scope; the auth code comes back through the "WX_CODE" preference read
		// in onResume.
		SendAuth.Req req = new SendAuth.Req();
		req.openId = WechatPayUtil.WX_APP_ID;
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		preload.setMessage("微信跳转中，请稍后...");
		preload.show();
		api.sendReq(req);
	}

	private void loginByQQ() {
		// With a valid session the tap only logs out, so a second tap is needed to start a fresh
		// QQ login.
		if (!mTencent.isSessionValid()) {
			preload.setMessage("QQ跳转中，请稍后...");
			preload.show();
			mTencent.login(this, "all", qqLoginListener);
		} else {
			mTencent.logout(mContext);
		}
	}

	public void showResultDialog(Context context, String msg, String title) {
		// A null message shows nothing; the message is also written to the debug log.
		if (msg != null) {
			Log.d("Util", msg);
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setNegativeButton("知道了", null).create().show();
		}
	}

	/**
	 * A non-empty phone in the reply means the third-party account is already bound, so the user
	 * is cached from ThirdLoginData and success is reported; an empty phone sends the user to
	 * BindPhoneActivity with the sid kept on the shared context.
	 */
	private void handleThirdLoginResponse(String result, String sid) {
		FFResponse<ThirdLoginData> response = JSONUtils.toObject(result,
				new TypeReference<FFResponse<ThirdLoginData>>() {
				});
		if ("success".equals(response.status)) {
			ThirdLoginData thirdData = response.data;
			if (!TextUtils.isEmpty(thirdData.getPhone())) {
				UserUtils.cacheUser(mContext, null, sid, response.data);

				if (getIntent().getBooleanExtra("isFromHJC", false)) {
					Intent intent = new Intent();
					intent.putExtra("isFromHJC", true);
					setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC, intent);
					mContext.setIsLoginChange(true);
				} else {
					setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
					mContext.setIsLoginChange(true);
				}

				ToastUtils.showShortToast(mContext, "登录成功");
			} else {
				// 跳转到绑定手机页面

				mContext.sid = sid;

				String userId = "" + thirdData.userId;
				String avatar = thirdData.avatar;
				String nickname = thirdData.nickname;
				Intent intent = new Intent(this, BindPhoneActivity.class);
				intent.putExtra("LOGIN_USER_ID", userId);
				intent.putExtra("LOGIN_AVATAR", avatar);
				intent.putExtra("REGIST_USER_NICK", nickname);
				// Forwarding the result lets BindPhoneActivity answer this screen's caller
				// directly, since this screen finishes right after starting it.
				intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);

				preload.dismiss();
			}
		} else {
			ToastUtils.showShortToast(mContext, "登录失败");
		}
		preload.dismiss();
		// Reached on every branch, so a failed third-party login also closes the screen.
		finish();
	}

	/**
	 * Success caches the user with the sid and finishes; failure maps the error to a toast and
	 * keeps the screen open, e.g. "error password" gives the wrong-password message, and an
	 * unknown error "x" gives "服务器异常,x".
	 */
	private void handleLoginResponse(String result, String sid) {
		FFResponse<User> response = JSONUtils.toObject(result,
				new TypeReference<FFResponse<User>>() {
				});
		if ("success".equals(response.status)) {
			// 登录成功,进行用户信息的缓存
			UserUtils.cacheUser(mContext, response.data, sid, null);
			ToastUtils.showShortToast(mContext, "登录成功！");

			if (getIntent().getBooleanExtra("isFromHJC", false)) {
				Intent intent = new Intent();
				intent.putExtra("isFromHJC", true);
				setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC, intent);
				mContext.setIsLoginChange(true);
			} else {
				setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
				mContext.setIsLoginChange(true);
			}
			preload.dismiss();

			finish();
		} else {
			String txt;
			if ("no exist".equals(response.error)) {
				txt = "该手机号尚未注册，请注册！";
			} else if ("error password".equals(response.error)) {
				txt = "密码错误，请重新输入！";
			} else if ("blank passwd".equals(response.error)) {
				txt = "还未设置密码，请去'忘记密码'设置密码！";
			} else {
				txt = "服务器异常," + response.error;
			}
			preload.dismiss();
			ToastUtils.showShortToast(mContext, txt);
		}
	}

	/**
	 * Phone is checked first, so only one toast appears: the phone must be non-empty and exactly
	 * 11 characters, and the password at least 6; e.g. an 11-digit phone with password "12345"
	 * fails with the password toast.
	 */
	private boolean valid(String phoneStr, String pwdStr) {
		boolean result = false;
		if (!TextUtils.isEmpty(phoneStr) && 11 == phoneStr.length()) {
			if (pwdStr == null || "".equals(pwdStr.toString())
					|| 6 > pwdStr.length()) {
				ToastUtils.showShortToast(this, "请输入合法的密码");
			} else {
				result = true;
			}
		} else {
			ToastUtils.showShortToast(this, "请输入正确的手机号");
		}
		return result;
	}

	/**
	 * QQ login callback that pulls the token fields from the SDK's JSON reply and sends them to
	 * the server as a QQ login.
	 */
	private class BaseUiListener implements IUiListener {

		String openid;
		String expires_in;
		String access_token;

		public void onComplete(Object response) {
			if (null == response) {
				showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}

			try {
				preload.setMessage("正在登录...");
				// getString throws JSONException when a key is missing; it is caught and printed,
				// and no request is sent.
				openid = jsonResponse.getString("openid");
				expires_in = jsonResponse.getString("expires_in");
				access_token = jsonResponse.getString("access_token");

				// Set before the call so volListener routes the reply to handleThirdLoginResponse.
				reqType = UserConstant.ACTIVITY_REQ_CODE_QQLOGIN;
				service.loginByQQ(expires_in, openid, access_token, "1",
						volListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onError(UiError e) {
		}

		public void onCancel() {
		}
	}

	/**
	 * Single listener shared by all three login requests; routing depends on reqType when the
	 * reply arrives.
	 */
	private BaseVollyListener volListener = new BaseVollyListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			// Base error handling runs first, then the loading dialog is closed.
			super.onErrorResponse(err);
			preload.dismiss();
		}

		@Override
		public void onResponse(String result) {
			// Replies arriving while reqType holds any other value are ignored.
			switch (reqType) {
			case UserConstant.ACTIVITY_REQ_CODE_LOGIN:
				handleLoginResponse(result, responseHeaders.get("sid"));
				break;
			case UserConstant.ACTIVITY_REQ_CODE_WXLOGIN:
			case UserConstant.ACTIVITY_REQ_CODE_QQLOGIN:
				handleThirdLoginResponse(result, responseHeaders.get("sid"));
				break;
			}
		}

	};
}
