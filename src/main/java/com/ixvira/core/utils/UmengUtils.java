/*
 * Sets up the Umeng share controller and feedback agent as static fields for other code to use.
 * initShareController registers Sina, QQ, QQ Zone, WeChat and WeChat Moments handlers, reusing the
 * WeChat app id and secret from WechatPayUtil.
 */
package com.ixvira.core.utils;

import android.app.Activity;

import com.ixvira.core.wechat.WechatPayUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 友盟分享、反馈
 */
public class UmengUtils {

    /** QQ 互联的应用 id、key 和客服 QQ（占位） */
    public static final String QQ_APP_ID = "1100000000";
    private static final String QQ_APP_KEY = "0000000000000000";
    public static final String QQ_CONTACT = "800000000";

    public static UMSocialService shareController;
    public static FeedbackAgent agent;

    /** 配置分享平台：新浪、QQ、QQ 空间、微信、微信朋友圈 */
    public static void initShareController(Activity activity) {
        // Calling again replaces both static fields with new instances.
        shareController = UMServiceFactory.getUMSocialService("com.umeng.share");
        shareController.getConfig().setSsoHandler(new SinaSsoHandler());
        new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
        new QZoneSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
        new UMWXHandler(activity, WechatPayUtil.WX_APP_ID, WechatPayUtil.WX_APP_SECRECT).addToSocialSDK();
        // A second WeChat handler with setToCircle(true) targets Moments; the first one shares to
        // chats.
        UMWXHandler circleHandler = new UMWXHandler(activity, WechatPayUtil.WX_APP_ID, WechatPayUtil.WX_APP_SECRECT);
        circleHandler.setToCircle(true);
        circleHandler.addToSocialSDK();
        // Application context, so the agent does not keep the activity.
        agent = new FeedbackAgent(activity.getApplicationContext());
    }
}
