/*
 * Taps left-menu entries on MainActivity logged out and then logged in, and checks which activity
 * each tap starts, read through next(). Logged out, login, orders and card all lead to
 * LoginActivity; share, feedback and settings are checked only in this state. Logged in, the first
 * entry opens user info, orders opens the order list, and card only switches the title without
 * starting anything.
 */
package com.ixvira.ffhj.ui;

import com.ixvira.core.utils.UmengUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.mine.ui.activity.SettingActivity;
import com.ixvira.ffhj.mine.ui.activity.UserInfoActivity;
import com.ixvira.ffhj.ui.commodity.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.ixvira.ffhj.TestServer.*;
import static com.ixvira.ffhj.mine.ui.activity.RegisterLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 左侧菜单的各项 */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragmentTest {

    @Test
    public void loggedOutEntries() throws Exception {
        begin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("立即登录", text(main, R.id.login_or_username));
        click(main, R.id.go_login);
        next(LoginActivity.class);
        click(main, R.id.go_my_order);
        next(LoginActivity.class);
        // The card entry switches the title to "我的" even when logged out, and it also asks for
        // login.
        click(main, R.id.go_my_card);
        ShadowLooper.idleMainLooper();
        assertEquals("我的", text(main, R.id.title_text_main));
        next(LoginActivity.class);

        click(main, R.id.go_share_app);
        // The share screen is told the share comes from "mine" through share_refer.
        assertEquals("mine", next(UmengShareActivity.class).getStringExtra("share_refer"));
        click(main, R.id.go_feedback);
        // Feedback opens the agent's default conversation by its id.
        assertEquals(UmengUtils.agent.getDefaultConversation().getId(),
                next(ConversationDetailActivity.class).getStringExtra("conversation_id"));
        click(main, R.id.go_setting);
        next(SettingActivity.class);
    }

    @Test
    public void loggedInEntries() throws Exception {
        HjApplication app = begin();
        TestServer.newUser(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("测试用户", text(main, R.id.login_or_username));
        click(main, R.id.go_login);
        next(UserInfoActivity.class);
        click(main, R.id.go_my_order);
        next(OrderListActivity.class);
        click(main, R.id.go_my_card);
        ShadowLooper.idleMainLooper();
        assertEquals("我的", text(main, R.id.title_text_main));
        // The application shadow shows that nothing was started after the card tap in the
        // logged-in state.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
