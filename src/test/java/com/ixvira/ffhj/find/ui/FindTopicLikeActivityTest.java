/*
 * Tests the liked-articles screen against the test server. The first test likes topics 1 and 4
 * through the service and opens the screen from the mine tab. It checks newest-liked-first order
 * and the request code for opening an article, then unlikes both by long press until the empty
 * view shows. Finally it hands the go-find result back to the main screen and checks that the find
 * tab is selected. The second test logs out after the list loads and expects the failed unlike to
 * close the dialog. rows, topic and unlike all read the shared list field.
 */
package com.ixvira.ffhj.find.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.find.model.FindTopic;
import com.ixvira.ffhj.find.service.FindService;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我赞过的文章：列表、打开、长按取消赞；空了以后「去发现看看」回到发现页 */
@RunWith(RobolectricTestRunner.class)
public class FindTopicLikeActivityTest {
    private ListView list;

    @Test
    public void likedArticlesRemoveAndGoFind() throws Exception {
        TestServer.start();
        HjApplication app = (HjApplication) RuntimeEnvironment.getApplication();
        TestServer.newUser(app);
        final int[] done = {0};
        for (long topic : new long[]{1, 4}) {   // 依次赞 1 号、4 号
            // Each like waits for its own response, so topic 4 is liked after topic 1 on the
            // server.
            final int before = done[0];
            FindService.likeTopic(topic, app.userId, new BaseVollyListener() {
                public void onResponse(String response) {
                    done[0]++;
                }
            });
            TestServer.waitFor(() -> done[0] > before);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_mine).performClick();
        main.findViewById(R.id.go_my_praise).performClick();
        // The mine tab starts this screen for a result. The same intent builds the screen here and
        // later carries the result back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        FindTopicLikeActivity liked = Robolectric.buildActivity(FindTopicLikeActivity.class, started.intent).setup().get();
        list = ((PullToRefreshListView) liked.findViewById(R.id.like_list)).getRefreshableView();
        TestServer.waitFor(() -> rows() == 2);
        assertEquals(4, topic(0).id);   // 最近赞的在前
        assertEquals(1, topic(1).id);

        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, list.getItemIdAtPosition(first));
        ShadowActivity.IntentForResult article = shadowOf(liked).getNextStartedActivityForResult();
        assertEquals(4, article.intent.getLongExtra(FindDetailActivity.KEY_FIND_ID, 0));
        // Opening an article from this list uses request code 1.
        assertEquals(1, article.requestCode);

        unlike(0);
        TestServer.waitFor(() -> rows() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After the first unlike, topic 1 is the only row left.
        assertEquals(1, topic(0).id);
        unlike(0);
        // Removing the last liked article replaces the list with the empty view.
        TestServer.waitFor(() -> liked.findViewById(R.id.no_like_layout).isShown());

        liked.findViewById(R.id.go_find).performClick();
        // The go-find button sets result code 16393 and finishes. Delivering that code to the main
        // screen must switch it to the find tab.
        assertEquals(16393, shadowOf(liked).getResultCode());
        assertTrue(liked.isFinishing());
        shadowOf(main).receiveResult(started.intent, 16393, null);
        // Idling runs the tab switch posted by the result handler.
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_find)).isChecked());
        assertTrue(main.findViewById(R.id.topic_list).isShown());
    }

    @Test
    public void refusedUnlikeClosesTheDialog() throws Exception {
        TestServer.start();
        HjApplication app = (HjApplication) RuntimeEnvironment.getApplication();
        TestServer.newUser(app);
        // Topic 1 is liked before the screen opens, so the list has one row.
        TestServer.ok(l -> FindService.likeTopic(1, app.userId, l));
        FindTopicLikeActivity liked = Robolectric.buildActivity(FindTopicLikeActivity.class).setup().get();
        list = ((PullToRefreshListView) liked.findViewById(R.id.like_list)).getRefreshableView();
        TestServer.waitFor(() -> rows() == 1);
        UserUtils.removeUser(app);   // 已在别处退出登录
        unlike(0);
        TestServer.toast("操作失败，not login");
        // The dialog opened for the unlike closes after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private FindTopic topic(int i) {
        // Positions include header views, so data index i is shifted by the header count.
        return (FindTopic) list.getItemAtPosition(list.getHeaderViewsCount() + i);
    }

    /** 长按第 i 篇，选「取消赞」的第一项 */
    private void unlike(int i) {
        int position = list.getHeaderViewsCount() + i;
        // Calls the long-click listener directly with a null view instead of sending touch events.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消赞", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);
    }
}
