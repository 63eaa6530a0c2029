/*
 * Callback interface that receives a WeChat SDK response through onResponse.
 */
package com.ixvira.core.wechat;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信回调接口
 */
public interface WechatCallBack {
	
	public void onResponse(BaseResp resp);

}
