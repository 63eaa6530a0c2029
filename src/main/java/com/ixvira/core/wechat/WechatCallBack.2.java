package com.ixvira.core.wechat;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface WechatCallBack {
	public void onResponse(BaseResp resp);
}
