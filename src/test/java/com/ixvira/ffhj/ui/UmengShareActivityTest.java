/*
 * Robolectric tests of the share flow: a tap on an in-stock item in the home grid opens the goods
 * page, and its share button starts UmengShareActivity with title, description and url extras.
 * Each share target row is then clicked in its own share activity, which must toast success and
 * finish. The second test reaches the same activity from the left-menu share entry and from an
 * article detail page. setUp starts TestServer before every test. assertShared resets toasts
 * before its click, so the checked toast comes from that click.
 */
package com.ixvira.ffhj.ui;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.find.ui.FindDetailActivity;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ixvira.ffhj.ui.commodity.CommodityActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UmengShareActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** 首页列表打开商品页并分享：每个平台都经友盟替身报告分享，分享页关闭；取消也关闭 */
    @Test
    public void goodsFromListSharedToEachTarget() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AbsListView grid = ((PullToRefreshBase<?>) main.findViewById(R.id.recom_grid_view)).getRefreshableView();
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        int pos = 0;
        // Skips entries that aren't a Commodity or whose storage is below 1. The index has no
        // upper bound, so the grid must hold at least one such item.
        while (!(grid.getAdapter().getItem(pos) instanceof Commodity) || ((Commodity) grid.getAdapter().getItem(pos)).storage < 1) {
            pos++;
        }
        Commodity goods = (Commodity) grid.getAdapter().getItem(pos);
        grid.performItemClick(null, pos, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A tap from the grid carries a refer event id, unlike the drawer path checked in
        // CommodityActivityTest.
        assertNotNull(intent.getSerializableExtra("key_refer_event_id"));
        CommodityActivity page = open(intent);
        page.findViewById(R.id.share_this).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(goods.title, share.getStringExtra("share_title"));
        assertTrue(share.getStringExtra("share_desc").startsWith("规格：" + goods.specs + "；特价："));
        // The url must end with the goods id, so id 109 gives a url ending in "/109".
        assertTrue(share.getStringExtra("share_url").endsWith("/" + goods.id));
        // Each target gets a freshly built share activity from the same intent, because
        // assertShared finishes the one it clicks.
        for (int target : new int[]{R.id.rl_share_weixin, R.id.rl_share_friendscircle, R.id.rl_share_qzone, R.id.rl_share_qq, R.id.rl_share_sina}) {
            assertShared(share, target);
        }
        // The cancel row must only finish the page, so no toast is checked here.
        UmengShareActivity cancel = Robolectric.buildActivity(UmengShareActivity.class, share).setup().get();
        cancel.findViewById(R.id.rl_share_cancel).performClick();
        assertTrue(cancel.isFinishing());
    }

    /** 左侧菜单分享应用、发现文章的分享 */
    @Test
    public void appFromLeftMenuAndArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.go_share_app).performClick();
        assertShared(shadowOf(main).getNextStartedActivity(), R.id.rl_share_friendscircle);

        // The article url points at the local TestServer port, with topic id 1 matching the
        // key_find_id extra.
        Intent article = new Intent(RuntimeEnvironment.getApplication(), FindDetailActivity.class)
                .putExtra("key_find_id", 1L).putExtra("key_find_url", "http://127.0.0.1:" + TestServer.PORT + "/ice/topic/1.html");
        final FindDetailActivity find = Robolectric.buildActivity(FindDetailActivity.class, article).setup().get();
        // A filled comment count shows the article data has arrived, and only then is the share
        // button pressed.
        TestServer.waitFor(() -> ((TextView) find.findViewById(R.id.comment_count)).length() > 0);
        find.findViewById(R.id.share).performClick();
        Intent share = shadowOf(find).getNextStartedActivity();
        assertEquals("夏日饮品清单", share.getStringExtra("share_title"));
        assertEquals("article_detail", share.getStringExtra("share_refer"));
        assertShared(share, R.id.rl_share_qq);
    }

    private static void assertShared(Intent intent, int target) {
        UmengShareActivity share = Robolectric.buildActivity(UmengShareActivity.class, intent).setup().get();
        // The reset keeps a toast from an earlier click from passing the check below.
        ShadowToast.reset();
        share.findViewById(target).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
