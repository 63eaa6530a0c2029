/*
 * Checks the all-comments screen against the test server. The test posts 21 comments one after
 * another so they overflow a page of 20, then opens the screen and checks newest-first order. It
 * scrolls to the end to load page two, then posts from the input box and expects the new comment
 * on top. A second test takes the server offline and waits for the loading dialog to close. The
 * list field is shared by rows and comment, so both read the screen the test opened last.
 */
package com.ixvira.ffhj.find.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.find.service.FindService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 全部评论：新的在前、每页 20 条、到底加载下一页；发表评论后它显示在最前（也在翻到第 2 页之后） */
@RunWith(RobolectricTestRunner.class)
public class FindAllCommentActivityTest {
    private static final long TOPIC = 3;
    private ListView list;

    @Test
    public void commentsNewestFirstPagedAndPostedCommentShows() throws Exception {
        TestServer.start();
        HjApplication app = (HjApplication) RuntimeEnvironment.getApplication();
        TestServer.newUser(app);
        // The nanoTime tag keeps this run's comments apart from any earlier comments on the same
        // topic.
        final String tag = "评论" + System.nanoTime() + "-";
        final int[] done = {0};
        for (int i = 1; i <= 21; i++) {   // 依次 21 条：第 1 页放不下
            final int sent = i;
            FindService.comment(TOPIC, tag + i, app.userId, new BaseVollyListener() {
                public void onResponse(String response) {
                    done[0]++;
                }
            });
            // Waiting for each response before sending the next keeps the server order 1..21,
            // which the newest-first checks rely on.
            TestServer.waitFor(() -> done[0] == sent);
        }

        Intent intent = new Intent(app, FindAllCommentActivity.class).putExtra(FindDetailActivity.KEY_FIND_ID, TOPIC);
        FindAllCommentActivity activity = Robolectric.buildActivity(FindAllCommentActivity.class, intent).setup().get();
        list = ((PullToRefreshListView) activity.findViewById(R.id.comment_list)).getRefreshableView();
        // 20 rows means only page one has arrived: comment 21 comes first, and comment 1 is left
        // for page two.
        TestServer.waitFor(() -> rows() == 20);
        assertEquals(tag + 21, comment(0));
        assertEquals(tag + 20, comment(1));
        while (list.canScrollList(1)) {   // 滑到底：第 2 页
            list.scrollListBy(300);
        }
        TestServer.waitFor(() -> rows() > 20);
        // Index 20 is the first row of page two, which holds the oldest comment.
        assertEquals(tag + 1, comment(20));

        activity.findViewById(R.id.comment_edit).performClick();
        assertTrue(activity.findViewById(R.id.comment_input).isShown());
        EditText text = (EditText) activity.findViewById(R.id.comment_text);
        text.setText(tag + "新");
        activity.findViewById(R.id.comment_send).performClick();
        TestServer.waitFor(() -> comment(0).equals(tag + "新"));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        // A successful post empties the input box.
        assertEquals("", text.getText().toString());
        // The former newest comment moves to index 1, so the list was reloaded with the new
        // comment in front even though page two had been loaded.
        assertEquals(tag + 21, comment(1));
    }

    @Test
    public void failedLoadClosesTheDialog() throws Exception {
        TestServer.start();
        TestServer.offline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindAllCommentActivity.class).putExtra(FindDetailActivity.KEY_FIND_ID, TOPIC);
        Robolectric.buildActivity(FindAllCommentActivity.class, intent).setup();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private int rows() {
        // Counts only data rows by taking the header and footer views off the adapter count.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 第 i 条评论在列表里显示的文字 */
    private String comment(int i) {
        int position = list.getHeaderViewsCount() + i;
        // Builds a fresh row view from the adapter instead of reading a child, so rows that are
        // off screen can be checked too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.comment_content)).getText().toString();
    }
}
