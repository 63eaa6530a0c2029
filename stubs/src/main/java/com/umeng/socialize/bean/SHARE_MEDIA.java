package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): the share targets the app offers. */
public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
