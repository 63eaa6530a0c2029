/*
 * Checks WeChat and QQ sign-in for a user who has no phone number yet. In both cases the login
 * screen must finish without logging anyone in and hand off to BindPhoneActivity, where a new
 * phone and its verification code complete the login. The shared bind() helper checks that
 * hand-off and that the server knows the new session, and it returns the phone. The QQ test uses
 * that phone to sign in a second time and expects the same account to come back without binding
 * again.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.content.Intent;

import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.ixvira.ffhj.TestServer.*;
import static com.ixvira.ffhj.mine.ui.activity.RegisterLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 微信、QQ 登录：没有手机号的用户去绑定手机号 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        // Each test reads the logged-in state (userId, userPhone, sid) straight off the
        // application object that begin() returns.
        app = begin();
    }

    @Test
    public void wechatLoginBindsPhone() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        click(controller.get(), R.id.login_weixin);
        // WXEntryActivity runs while the login screen is paused. It must leave a WX_CODE in
        // preferences, and resuming the login screen must empty it again, so the code is consumed
        // exactly once.
        controller.pause();
        open(WXEntryActivity.class);
        assertFalse(UserUtils.getPreferences(app).getString("WX_CODE", "").isEmpty());
        controller.resume();
        assertTrue(UserUtils.getPreferences(app).getString("WX_CODE", "").isEmpty());
        bind(controller.get());
    }

    @Test
    public void qqLoginBindsPhoneThenLogsInDirectly() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_qq);
        String phone = bind(login);
        long userId = app.userId;

        // Dropping the saved user makes the second QQ login start logged out. The id and phone
        // that match afterwards can then only come from the server recognising the account that
        // was already bound.
        UserUtils.removeUser(app);
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.login_qq);
        TestServer.waitFor(again::isFinishing);
        // The second QQ login finishes with the same result code 16386 that the bind screen sets
        // in bind(), but it never opens BindPhoneActivity.
        assertEquals(16386, shadowOf(again).getResultCode());
        assertEquals(userId, app.userId);
        assertEquals(phone, app.userPhone);
    }

    /** 登录页转到 BindPhoneActivity，用验证码绑定一个新手机号，用户随之登录；返回手机号 */
    private String bind(final LoginActivity login) throws Exception {
        // A login screen that finishes while userId is still not positive shows that login was
        // handed off rather than completed.
        TestServer.waitFor(login::isFinishing);
        assertFalse(app.userId > 0);
        final BindPhoneActivity bind = open(BindPhoneActivity.class);
        Intent intent = bind.getIntent();
        // FLAG_ACTIVITY_FORWARD_RESULT passes the bind screen's result to whatever started the
        // login screen, so the result code is checked on bind rather than on login.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        String phone = newPhone();
        type(bind, R.id.et_bind_phone, phone);
        click(bind, R.id.btn_bind_get_vcode);
        toast("验证码发送成功");
        type(bind, R.id.et_bind_vcode, TestServer.lastVcode(phone));
        click(bind, R.id.btn_bind_phone);
        TestServer.waitFor(bind::isFinishing);
        assertEquals(16386, shadowOf(bind).getResultCode());
        assertEquals(phone, app.userPhone);
        // The login screen passes the user id as a string extra, and the user the bind screen logs
        // in must be exactly that id.
        assertEquals(Long.parseLong(intent.getStringExtra("LOGIN_USER_ID")), app.userId);
        assertTrue(sessionAnswer(app.sid).contains("success"));
        return phone;
    }
}
