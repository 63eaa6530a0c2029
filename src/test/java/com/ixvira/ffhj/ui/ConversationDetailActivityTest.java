/*
 * Opens feedback from the main screen's left menu after starting from the splash screen, sends a
 * reply, and reopens the same conversation to check that the reply is kept. last() idles the main
 * looper, renders the final row of the reply list through its adapter, and returns its text.
 */
package com.ixvira.ffhj.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.core.utils.UmengUtils;
import com.ixvira.ffhj.AppStart;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.SplashActivity;
import com.ixvira.ffhj.TestServer;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 左侧菜单的意见反馈：会话与回复（友盟反馈替身） */
@RunWith(RobolectricTestRunner.class)
public class ConversationDetailActivityTest {

    private static String last(ConversationDetailActivity a) {
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) a.findViewById(R.id.conversation_reply_list);
        int n = list.getAdapter().getCount();
        return ((TextView) list.getAdapter().getView(n - 1, null, list)).getText().toString();
    }

    @Test
    public void feedbackFromLeftMenuSendsReplyAndKeepsConversation() throws Exception {
        TestServer.start();
        MainActivity main = AppStart.toMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
        main.findViewById(R.id.go_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The feedback screen is built from the exact intent the menu started, so it carries the
        // same conversation_id.
        ConversationDetailActivity feedback = Robolectric.buildActivity(ConversationDetailActivity.class, intent).setup().get();

        // Sending with the field still empty only shows a toast.
        feedback.findViewById(R.id.conversation_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the content unique, so an older reply in the same conversation cannot
        // pass the checks.
        String content = "页面加载慢 " + System.nanoTime();
        EditText text = (EditText) feedback.findViewById(R.id.conversation_reply_text);
        text.setText(content);
        feedback.findViewById(R.id.conversation_send).performClick();
        // A successful send empties the input, shows the text prefixed with "我：", and marks the
        // newest reply of that conversation in UmengUtils.agent as sent.
        assertEquals("", text.getText().toString());
        assertEquals("我：" + content, last(feedback));
        List<Reply> replies = UmengUtils.agent.getConversationById(intent.getStringExtra("conversation_id")).getReplyList();
        assertEquals(Reply.STATUS_SENT, replies.get(replies.size() - 1).status);

        // A fresh activity built from the same intent must show the reply again, so it outlives
        // the first screen.
        ConversationDetailActivity reopened = Robolectric.buildActivity(ConversationDetailActivity.class, intent).setup().get();
        assertEquals("我：" + content, last(reopened));
    }
}
