/*
 * Drives the user info screen reached from MainActivity. It reads the nickname and phone, edits
 * the nickname through SetNickActivity, opens the address and password entries and logs out, then
 * checks that the main screen returns to its logged-out labels. Results between activities are
 * handed over explicitly with receiveResult. A second test checks that a failed nickname save only
 * closes the loading dialog. A third resets the application's fields and runs onCreate again to
 * show that a saved login is read back.
 */
package com.ixvira.ffhj.mine.ui.activity;

import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ixvira.ffhj.TestServer.*;
import static com.ixvira.ffhj.mine.ui.activity.RegisterLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 用户信息页：昵称、地址与密码入口、退出登录；保存的登录在重启后恢复 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        app = begin();
    }

    @Test
    public void userInfoChangesNickAndLogsOut() throws Exception {
        String phone = TestServer.newUser(app);
        String sid = app.sid;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // changeTo(3) selects the tab that holds mine_head_info; later checks on that tab read
        // mine_user_phone and login_or_username.
        main.changeTo(3);
        click(main, R.id.mine_head_info);
        final UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("测试用户", text(info, R.id.user_info_nickname));
        assertEquals(phone, text(info, R.id.user_info_phone));
        // The avatar loads asynchronously, so the test waits until some key in the image loader's
        // memory cache contains app.avatar.
        TestServer.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains(app.avatar));

        click(info, R.id.user_info_nickname_bar);
        final SetNickActivity setNick = open(SetNickActivity.class);
        assertEquals("测试用户", text(setNick, R.id.et_set_nick));
        // An empty nickname must be refused with a toast, and the screen does not finish.
        type(setNick, R.id.et_set_nick, "");
        click(setNick, R.id.btn_set_nick);
        assertEquals("昵称不可为空！", ShadowToast.getTextOfLatestToast());
        type(setNick, R.id.et_set_nick, "新昵称");
        click(setNick, R.id.btn_set_nick);
        TestServer.waitFor(setNick::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // SetNickActivity's result is delivered to the info screen explicitly, and only then does
        // the info screen show the new name. The name must also be saved under REGIST_USER_NICK.
        shadowOf(info).receiveResult(setNick.getIntent(), shadowOf(setNick).getResultCode(), shadowOf(setNick).getResultIntent());
        assertEquals("新昵称", text(info, R.id.user_info_nickname));
        assertEquals("新昵称", UserUtils.getPreferences(app).getString("REGIST_USER_NICK", null));

        click(info, R.id.user_info_address);
        // The address entry is only checked through the intent it starts, which must carry
        // is_check set to true.
        assertTrue(next(AddressManageActivity.class).getBooleanExtra("is_check", false));
        click(info, R.id.user_info_modify_password);
        // The change-password entry reuses ForgetPwdActivity and is recognised by its title text.
        assertEquals("修改密码", text(open(ForgetPwdActivity.class), R.id.forgetpwd_title));

        // Logging out clears the user id and the stored LOGIN_SESSION_ID at once. The server
        // learns of it asynchronously, hence the wait until the old sid answers "not login".
        click(info, R.id.user_info_exit);
        assertTrue(info.isFinishing());
        assertFalse(app.userId > 0);
        assertNull(UserUtils.getPreferences(app).getString("LOGIN_SESSION_ID", null));
        TestServer.waitFor(() -> sessionAnswer(sid).contains("not login"));
        // The main screen updates its header only after it receives the info screen's result and
        // the main looper runs.
        shadowOf(main).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertEquals("登录/注册", text(main, R.id.mine_user_phone));
        assertEquals("立即登录", text(main, R.id.login_or_username));
    }

    /** 改昵称时断网：加载框关上，仍在本页 */
    @Test
    public void setNickNetworkErrorClosesTheLoading() throws Exception {
        TestServer.newUser(app);
        SetNickActivity setNick = Robolectric.buildActivity(SetNickActivity.class).setup().get();
        // Going offline after the activity is built means only the save request fails. The loading
        // dialog must close and the screen must stay open.
        TestServer.offline();
        click(setNick, R.id.btn_set_nick);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(setNick.isFinishing());
    }

    @Test
    public void savedLoginSurvivesRestart() throws Exception {
        String phone = TestServer.newUser(app);
        long userId = app.userId;
        String sid = app.sid;
        // 新的进程：应用的字段回到初值，再启动
        app.userId = -1;
        app.sid = null;
        app.userPhone = null;
        app.nickname = null;
        // onCreate is the only step that can refill the cleared fields, so matching values show
        // that the login newUser created was read back from storage.
        app.onCreate();
        assertEquals(userId, app.userId);
        assertEquals(sid, app.sid);
        assertEquals(phone, app.userPhone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeTo(3);
        ShadowLooper.idleMainLooper();
        // The nickname is shown in both header labels even though app.nickname was cleared before
        // onCreate.
        assertEquals("测试用户", text(main, R.id.mine_user_phone));
        assertEquals("测试用户", text(main, R.id.login_or_username));
    }
}
