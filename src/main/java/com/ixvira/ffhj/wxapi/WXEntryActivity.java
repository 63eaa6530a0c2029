/*
 * Receives WeChat SDK results delivered by intent and passes each one to the SDK's handleIntent,
 * with this activity as the handler. The activity then closes at once, so it never stays on
 * screen.
 */
package com.ixvira.ffhj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.core.wechat.WechatPayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：登录授权码存入"WX_CODE"，由LoginActivity.onResume取用；支付结果由发起支付的页面在onResume中重新查询订单
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    /**
     * A result delivered to an instance that is already running arrives here instead of onCreate,
     * so it is handled the same way.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXAPIFactory.createWXAPI(this, WechatPayUtil.WX_APP_ID, false).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful login answer stores a code. Failed or cancelled logins and every other
        // answer type, payment included, leave WX_CODE as it was. commit writes synchronously.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PhoneUtils.getEditor(this).putString("WX_CODE", ((SendAuth.Resp) resp).code).commit();
        }
    }
}
