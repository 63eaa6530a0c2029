/*
 * Registration first step: the user enters a phone number, asks the server for a verification
 * code, and then passes the phone and code on to the password screen. Text watchers set up in init
 * let the get-code button work only for a valid phone, and the next button only when a code has
 * also been entered. The click handler rebuilds the click log model on every click. It then either
 * requests a code through UserService, or starts SetPwdActivity for a result. The server's reply
 * comes back to the shared Volley listener, which routes it by reqType. When the password screen
 * returns a registration success, that result is passed back to this screen's caller and this
 * screen closes.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ixvira.ffhj.mine.ui.handler.VCodeHandler;
import com.ixvira.ffhj.mine.utils.ClearWatcherUtils;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.service.UserService;

import org.codehaus.jackson.type.TypeReference;

public class RegistActivity extends BaseActivity {

    @ViewInject(R.id.et_user_regist_phone)
    private EditText phoneText;

    @ViewInject(R.id.et_user_regist_vcode)
    private EditText vcodeText;

    @ViewInject(R.id.btn_user_regist_get_vcode)
    private Button getCodeBtn;

    @ViewInject(R.id.clear_regist_vcode)
    private ImageView clearVCode;

    @ViewInject(R.id.btn_user_regist_next)
    private Button nextBtn;

    /**
     * Stops code requests from overlapping: it is set true when a request is sent and cleared by
     * setLoading(false) on either a reply or an error.
     */
    private boolean isLoading;
    private VCodeHandler vCodeHandler;

    /**
     * Records which request the shared listener is waiting on; onResponse handles only
     * REGISTER_REQ_TYPE_VCODE.
     */
    private int reqType;
    private LogClickModel  logClickModel;
    /**
     * Referral data that the caller hands in under key_refer_event_id and that is forwarded to
     * SetPwdActivity; buildLogClick makes an empty one if none was given.
     */
    private LogCacheModel logCacheModel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_regist);
        ViewUtils.inject(this);
        logCacheModel =(LogCacheModel) mExtras.get("key_refer_event_id");
        vCodeHandler = new VCodeHandler(getCodeBtn);
        pageName = "register";
        init();
    }

    /**
     * Called at the start of every click, so each click logs a fresh model. The event id is copied
     * from the incoming cache model when there is one; otherwise a new cache model is created, so
     * checkAndNext always has one to forward.
     */
    public void buildLogClick(){
        logClickModel = new LogClickModel();
        logClickModel.pageName=pageName;
        if(logCacheModel != null){
            logClickModel.eventId = logCacheModel.eventId;
        }else{
            logCacheModel = new LogCacheModel();
        }
        logCacheModel.refer = pageName;
        logClickModel.refer="login";
    }

    private void init() {
        // One watcher is shared by both fields, so editing either field re-checks both. Next is
        // enabled only when the code is non-empty and the phone passes isPhone; for example, a
        // valid phone with an empty code keeps it disabled.
        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(vcodeText.getText().toString()) && StringUtils.isPhone(phoneText.getText().toString())) {
                    UserUtils.enableButton(nextBtn);
                } else {
                    UserUtils.disableButton(nextBtn);
                }
            }
        };

        // Added before the shared watcher, so on each phone edit the get-code button state is
        // updated first.
        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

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
        vcodeText.addTextChangedListener(new ClearWatcherUtils(clearVCode));
    }

    // 注册
    @OnClick({R.id.btn_user_regist_next, R.id.btn_user_regist_get_vcode, R.id.user_reg_to_login, R.id.reg_back, R.id.clear_regist_vcode})
    public void onClick(View v) {
        buildLogClick();
        switch (v.getId()) {
            // Leaves without writing a click log, unlike the clear and to-login cases, which break
            // out to writeLog.
            case R.id.reg_back: // 跳转包登录界面
                setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
                finish();
                // 响应返回事件
                return;
            case R.id.clear_regist_vcode:
                vcodeText.setText("");
                logClickModel.name="clear_vcode";
                break;
            case R.id.btn_user_regist_get_vcode:
                // 获取验证码
                String phone = phoneText.getText().toString();
                if (StringUtils.isPhone(phone)) {
                    checkAndGetVCode();
                }
                // Returns without logging here; the log named get_reg_vcode is written later, when
                // the server reply is handled.
                return;
            case R.id.btn_user_regist_next: // 点击下一步
                checkAndNext();
                return;
            // finish does not stop this method, so the break still reaches writeLog below.
            case R.id.user_reg_to_login:
                logClickModel.name="back_to_login";
                setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
                finish();
                break;
            default:
                return;
        }
        QijiLogger.writeLog(logClickModel);
    }

    // 点击下一步
    private void checkAndNext() {
        String phone = phoneText.getText().toString();
        String vCode = vcodeText.getText().toString();
        if (StringUtils.isPhone(phone) && !TextUtils.isEmpty(vCode)) {
            Intent intent = new Intent(this, SetPwdActivity.class);
            Bundle bundle = new Bundle();
            logClickModel.name="go_set_password";
            QijiLogger.writeLog(logClickModel);
            bundle.putString("phone", phone);
            bundle.putString("vCode", vCode);
            intent.putExtras(bundle);
            intent.putExtra("key_refer_event_id", logCacheModel);
            startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_SETPW);
        }
    }

    // 获取验证码
    private void checkAndGetVCode() {
        String phone = phoneText.getText().toString();
        // 请求 验证码
        String type = "reg";
        // A second tap while a request is pending does nothing.
        if (!isLoading) {
            reqType = UserConstant.REGISTER_REQ_TYPE_VCODE;
            isLoading = true;
            logClickModel.name="get_reg_vcode";
            // Sends message 0 to the handler built around the get-code button in onCreate; cancle
            // is called on it when the reply says the phone already exists.
            vCodeHandler.sendEmptyMessage(0);
            UserUtils.enableButton(getCodeBtn);
            UserService.getVCode(phone, type, volListener);
        }
    }

    // 处理获取验证码消息
    private void handlerVCodeMessage(String result) {
        // The reply is parsed as an FFResponse with a String payload. Only status success counts
        // as sent, and the error strings invalid phone and exist phone each get their own message.
        FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {});
        if ("success".equals(response.status)) {
            ToastUtils.showShortToast(RegistActivity.this, "验证码发送成功");
            UserUtils.disableButton(getCodeBtn);
        } else {
            String txt = "验证码发送失败！";
            if ("invalid phone".equals(response.error)) {
                txt = "请输入正确的手机号！";
            } else if ("exist phone".equals(response.error)) {
                txt = "该手机号已注册，请直接登录！";
                vCodeHandler.cancle();
            }
            ToastUtils.showShortToast(this, txt);
            getCodeBtn.setBackgroundResource(R.drawable.btn_bg_green);
            getCodeBtn.setBackgroundResource(R.drawable.btn_bg_gray);
            UserUtils.disableButton(getCodeBtn);
        }
        // Written for both outcomes using the model built by the click that sent the request,
        // unless a later click has replaced it in the meantime.
        QijiLogger.writeLog(logClickModel);
    }

    /**
     * Both the reply path and the error path reset isLoading, so another code can be requested
     * afterwards.
     */
    private BaseVollyListener volListener = new BaseVollyListener(RegistActivity.this) {
        @Override
        public void onErrorResponse(VolleyError err) {
            super.onErrorResponse(err);
            setLoading(false);
        }

        @Override
        public void onResponse(String s) {
            switch (reqType) {
            case UserConstant.REGISTER_REQ_TYPE_VCODE:
                handlerVCodeMessage(s);
                break;
            default:
                break;
            }
            setLoading(false);
        }
    };

    private void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    // 响应登录完成事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a registration success is passed up, which closes this screen too; any other
        // result, such as the back action on the password screen, leaves this screen open.
        switch (resultCode) {
        case UserConstant.ACTIVITY_RES_CODE_REG_SUCC:
            setResult(UserConstant.ACTIVITY_RES_CODE_REG_SUCC);
            finish();
            break;
        }
    }
}
