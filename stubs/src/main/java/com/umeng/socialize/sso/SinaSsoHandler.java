package com.umeng.socialize.sso;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): the Sina Weibo platform. */
public class SinaSsoHandler extends UMSsoHandler {
}
