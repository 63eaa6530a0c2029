/*
 * Binds a phone number to the account after a third-party login. The user first requests a
 * verification code, which disables the code button and starts the VCodeHandler, and then submits
 * the phone and code together with the user id, nickname and avatar taken from mExtras.
 * vCodeListener and bindListener handle the two replies. The first reports the outcome and cancels
 * the handler on failure. The second caches the returned user with a session id, marks the login
 * as changed and finishes with a success result.
 */
package com.ixvira.ffhj.mine.ui.activity;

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
import com.ixvira.core.utils.StringUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.ThirdLoginData;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.ui.handler.VCodeHandler;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.service.UserService;

import org.codehaus.jackson.type.TypeReference;

/**
 * 第三方登录后绑定手机号
 */
public class BindPhoneActivity extends BaseActivity {
    @ViewInject(R.id.et_bind_phone)
    private EditText phoneText;
    @ViewInject(R.id.et_bind_vcode)
    private EditText vcodeText;
    @ViewInject(R.id.btn_bind_get_vcode)
    private Button getCodeBtn;

    private VCodeHandler vCodeHandler;
    private PreloadDialog preload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_bind_phone);
        // Injection must come before the handler is created, because getCodeBtn is only set by it.
        ViewUtils.inject(this);
        vCodeHandler = new VCodeHandler(getCodeBtn);
        preload = new PreloadDialog(this, false);
    }

    @OnClick({R.id.go_back, R.id.btn_bind_get_vcode, R.id.btn_bind_phone})
    public void onClick(View v) {
        // The phone is read once for every button, and the back branch ignores it.
        String phone = phoneText.getText().toString();
        switch (v.getId()) {
            case R.id.go_back:
                // Back reports a nothing-happened result code, so the caller can tell it apart
                // from a successful login.
                setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
                finish();
                return;
            case R.id.btn_bind_get_vcode:
                if (!StringUtils.isPhone(phone)) {
                    ToastUtils.showShortToast(this, "请输入正确的手机号！");
                    return;
                }
                // The button is disabled and the handler started before the request goes out;
                // vCodeListener cancels the handler on any failure, while a success leaves it
                // running.
                UserUtils.disableButton(getCodeBtn);
                vCodeHandler.sendEmptyMessage(0);
                // Because a registration-type code is requested, the reply can report
                // REG_ERROR_EXIST for a number that is already registered.
                UserService.getVCode(phone, UserConstant.REQ_VCODE_TYPE_REG, vCodeListener);
                return;
            case R.id.btn_bind_phone:
                String vCode = vcodeText.getText().toString();
                if (!StringUtils.isPhone(phone)) {
                    ToastUtils.showShortToast(this, "请输入正确的手机号！");
                } else if (TextUtils.isEmpty(vCode)) {
                    ToastUtils.showShortToast(this, "验证码不可为空");
                } else {
                    // Both callbacks of bindListener dismiss this dialog, so it closes on every
                    // way out of the request.
                    preload.show();
                    UserService.bindPhone(mExtras.getString("LOGIN_USER_ID"), phone, vCode,
                            mExtras.getString("REGIST_USER_NICK"), mExtras.getString("LOGIN_AVATAR"), bindListener);
                }
        }
    }

    private BaseVollyListener vCodeListener = new BaseVollyListener(this) {
        @Override
        public void onResponse(String result) {
            FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {
            });
            // A reply that fails to parse gives null and falls through to the generic failure
            // text.
            if (response != null && "success".equals(response.status)) {
                ToastUtils.showShortToast(BindPhoneActivity.this, "验证码发送成功");
                return;
            }
            String txt = "验证码发送失败！";
            if (response != null && UserConstant.REG_ERROR_INVALID_PHONE.equals(response.error)) {
                txt = "请输入正确的手机号！";
            } else if (response != null && UserConstant.REG_ERROR_EXIST.equals(response.error)) {
                txt = "该手机号已注册，请直接登录！";
            }
            vCodeHandler.cancle();
            ToastUtils.showShortToast(BindPhoneActivity.this, txt);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            vCodeHandler.cancle();
        }
    };

    private BaseVollyListener bindListener = new BaseVollyListener(this) {
        @Override
        public void onResponse(String result) {
            preload.dismiss();
            FFResponse<ThirdLoginData> response = JSONUtils.toObject(result, new TypeReference<FFResponse<ThirdLoginData>>() {
            });
            if (response != null && "success".equals(response.status) && response.data != null) {
                // The sid header of this reply wins; when it is absent or empty, the sid already
                // held by mContext is kept.
                String sid = responseHeaders == null ? null : responseHeaders.get("sid");
                UserUtils.cacheUser(mContext, null, TextUtils.isEmpty(sid) ? mContext.sid : sid, response.data);
                mContext.setIsLoginChange(true);
                setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
                ToastUtils.showShortToast(mContext, "登录成功");
                finish();
            } else if (response != null && UserConstant.REG_ERROR_INVALID_VCODE.equals(response.error)) {
                ToastUtils.showShortToast(BindPhoneActivity.this, "验证码错误");
            } else {
                // When the reply parsed, its error code is appended, so error E shows as 绑定失败, E;
                // a reply that did not parse shows only 绑定失败.
                ToastUtils.showShortToast(BindPhoneActivity.this, "绑定失败" + (response == null ? "" : ", " + response.error));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            preload.dismiss();
        }
    };
}
