/*
 * Covers registering, logging in from the order shortcut, resetting a forgotten password, and how
 * login and verification-code requests behave when the network fails. Pages are chained by taking
 * the next started intent of a given class and building that activity from it. Results travel back
 * only through explicit receiveResult calls, made child first. The static helpers begin,
 * sessionAnswer, newPhone, next, open, click and type are also imported by other tests in this
 * package.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.model.OrderComState;
import com.ixvira.ffhj.service.CollectionService;
import com.ixvira.ffhj.ui.MainActivity;
import com.ixvira.ffhj.ui.commodity.OrderListActivity;
import com.ixvira.ffhj.utils.FavorUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import static com.ixvira.ffhj.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 注册、登录（从订单入口）、忘记密码；以及本组测试共用的几个小方法 */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        // Starts the server and returns the application for each test.
        app = begin();
    }

    @Test
    public void registerLogsInAndShowsUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 of the main page holds the user header and order shortcuts used here.
        main.changeTo(3);
        click(main, R.id.mine_head_info);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_to_regist);
        RegistActivity reg = open(RegistActivity.class);
        // A ten-digit number keeps the get-code button disabled. 13800000000 is already registered
        // on the server, so its request is refused.
        type(reg, R.id.et_user_regist_phone, "1380000000");
        assertFalse(reg.findViewById(R.id.btn_user_regist_get_vcode).isEnabled());
        type(reg, R.id.et_user_regist_phone, "13800000000");
        click(reg, R.id.btn_user_regist_get_vcode);
        toast("该手机号已注册，请直接登录！");

        // A fresh random number is used, and lastVcode reads the code the server issued for it.
        String p = newPhone();
        type(reg, R.id.et_user_regist_phone, p);
        click(reg, R.id.btn_user_regist_get_vcode);
        toast("验证码发送成功");
        type(reg, R.id.et_user_regist_vcode, TestServer.lastVcode(p));
        click(reg, R.id.btn_user_regist_next);
        final SetPwdActivity set = open(SetPwdActivity.class);
        type(set, R.id.et_user_setpwd_nickname, "小明");
        type(set, R.id.et_user_setpwd_password, "abc123");
        click(set, R.id.btn_user_regist);
        // Registration replies asynchronously, so the test waits for the page to finish before
        // reading its toast.
        TestServer.waitFor(set::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

        // Results are passed back set password → register → login, each with the child's result
        // code. Login then finishes and flags a login change, and the main page receives its
        // result.
        shadowOf(reg).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), null);
        shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertTrue(app.isLoginChange());
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        // Lets the main page apply the login before its texts are read.
        ShadowLooper.idleMainLooper();
        assertEquals(p, app.userPhone);
        // The sid must be accepted by the server and saved under LOGIN_SESSION_ID, and the
        // nickname must appear in both header fields.
        assertTrue(sessionAnswer(app.sid).contains("success"));
        assertEquals(app.sid, UserUtils.getPreferences(app).getString("LOGIN_SESSION_ID", null));
        assertEquals("小明", text(main, R.id.mine_user_phone));
        assertEquals("小明", text(main, R.id.login_or_username));
    }

    @Test
    public void loginFromOrderShortcutOpensOrderList() throws Exception {
        // A server user with favourite 104 is created, then removed locally, so the shortcut
        // demands a login.
        String phone = TestServer.newUser(app);
        call(l -> CollectionService.collect(app.userId, 104, l));
        UserUtils.removeUser(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeTo(3);
        click(main, R.id.go_order_shipped);
        final LoginActivity login = open(LoginActivity.class);

        // A short phone and a five-character password are rejected with local toasts. A wrong
        // password is rejected by the server, and userId stays non-positive.
        type(login, R.id.et_user_login_phone, "1390000");
        type(login, R.id.et_user_login_password, "123456");
        click(login, R.id.btn_user_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_user_login_phone, phone);
        type(login, R.id.et_user_login_password, "12345");
        click(login, R.id.btn_user_login);
        assertEquals("请输入合法的密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_user_login_password, "654321");
        click(login, R.id.btn_user_login);
        toast("密码错误，请重新输入！");
        assertFalse(app.userId > 0);

        type(login, R.id.et_user_login_password, "123456");
        click(login, R.id.btn_user_login);
        // After login, the server favourite becomes visible through FavorUtils, which happens
        // asynchronously.
        TestServer.waitFor(login::isFinishing);
        assertEquals(phone, app.userPhone);
        TestServer.waitFor(() -> FavorUtils.isFavor(104));
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        // The main page reacts to the login result by opening the order list with SHIPPED status;
        // next skips any other pages started meanwhile.
        assertEquals(OrderComState.SHIPPED, next(OrderListActivity.class).getSerializableExtra("order_status"));
    }

    @Test
    public void forgottenPasswordResetsAndLogsIn() throws Exception {
        String phone = TestServer.newUser(app);
        UserUtils.removeUser(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_forget_password);
        final ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        assertEquals("忘记密码", text(forget, R.id.forgetpwd_title));
        type(forget, R.id.et_user_forgetpwd_phone, phone);
        click(forget, R.id.btn_user_forgetpwd_get_vcode);
        toast("验证码发送成功");
        String code = TestServer.lastVcode(phone);
        // A code that differs from the real one is chosen: 000000, or 111111 when the real code is
        // 000000.
        type(forget, R.id.et_user_forgetpwd_vcode, "000000".equals(code) ? "111111" : "000000");
        type(forget, R.id.et_user_forgetpwd_password, "newpw1");
        type(forget, R.id.et_user_forgetpwd_password_confirm, "newpw2");
        click(forget, R.id.btn_user_forgetpwd_submmit);
        // Mismatched passwords are caught by the page; the wrong code is then refused by the
        // server, and the loading dialog must close.
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_user_forgetpwd_password_confirm, "newpw1");
        click(forget, R.id.btn_user_forgetpwd_submmit);
        toast("验证码错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(forget, R.id.et_user_forgetpwd_vcode, code);
        click(forget, R.id.btn_user_forgetpwd_submmit);
        TestServer.waitFor(forget::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The reset page's result intent goes to login, which returns 16386 and is logged in. A
        // fresh login call with the new password must succeed.
        shadowOf(login).receiveResult(forget.getIntent(), shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals(16386, shadowOf(login).getResultCode());
        assertTrue(app.isLoginChange());
        assertEquals(phone, app.userPhone);
        assertTrue(sessionAnswer(app.sid).contains("success"));
        assertTrue(call(l -> com.ixvira.ffhj.ui.service.UserService.login(phone, "newpw1", "", "1", l)).contains("success"));
    }

    /** 断网时点登录：加载框关上，可再登录 */
    @Test
    public void loginNetworkErrorClosesTheLoading() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_login_phone, "13800000000");
        type(login, R.id.et_user_login_password, "123456");
        // Going offline only after filling the form makes the request itself fail; the loading
        // dialog must still close.
        TestServer.offline();
        click(login, R.id.btn_user_login);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** 注册页取验证码断网失败后，再点仍会发出请求 */
    @Test
    public void registerCodeAgainAfterNetworkError() throws Exception {
        // The register page is reached from the login page, as users do.
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_to_regist);
        codeAgainAfterNetworkError(open(RegistActivity.class), R.id.et_user_regist_phone, newPhone(), R.id.btn_user_regist_get_vcode);
    }

    /** 忘记密码页取验证码断网失败后，再点仍会发出请求 */
    @Test
    public void forgetCodeAgainAfterNetworkError() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        codeAgainAfterNetworkError(forget, R.id.et_user_forgetpwd_phone, "13800000000", R.id.btn_user_forgetpwd_get_vcode);
    }

    /** 填手机号，断网时取验证码失败；恢复后再点取验证码，验证码发出 */
    private static void codeAgainAfterNetworkError(Activity page, int phoneField, String phone, int getCode) throws Exception {
        // Offline, the request fails with the network toast. Restarting the server and clicking
        // again must send a new request, so a failure must not leave the button locked.
        type(page, phoneField, phone);
        TestServer.offline();
        click(page, getCode);
        toast("网络请求失败，请检查网络！");
        TestServer.start();
        click(page, getCode);
        toast("验证码发送成功");
    }

    /** 启动服务端替身，返回本测试的应用 */
    public static HjApplication begin() throws Exception {
        // Each call starts the server again.
        TestServer.start();
        return (HjApplication) RuntimeEnvironment.getApplication();
    }

    /** 服务端替身只凭 sid 认人的请求：会话有效时 success，结束后 not login */
    public static String sessionAnswer(String sid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.PORT + "/ice/shopping_cart/count").openConnection();
        c.setRequestProperty("sid", sid);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static String newPhone() {
        // 10000000 plus nextInt(89999999) ranges from 10000000 to 99999998, always eight digits,
        // so the number always has eleven digits and starts with 137.
        return "137" + (10000000 + new Random().nextInt(89999999));
    }

    /** 下一个被启动的某类页面的 Intent（跳过其他页面） */
    public static Intent next(Class<? extends Activity> cls) {
        // Each read removes an intent from the application's queue, so non-matching pages are
        // dropped. An empty queue ends the loop with an AssertionError.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** 打开下一个被启动的某类页面 */
    public static <T extends Activity> T open(Class<T> cls) {
        // The activity is built from the started intent itself, so the extras the caller set reach
        // it.
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setText replaces the field's content, so typing again into a field overwrites it rather than
     * appending.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

}
