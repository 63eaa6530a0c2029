/*
 * Tests the find tab of the main screen against the seeded test server. It covers the carousel and
 * its dots, page one of 20 articles with multi- and single-picture rows, loading page two at the
 * end, pull-to-refresh, and retrying a failed page. The class also owns the request counter used
 * by other tests in this package. countRequests attaches a listener to the shared Volley queue
 * that records each finished request URL, and count and settle read that list. Setup opens the tab
 * and waits for page one.
 */
package com.ixvira.ffhj.find.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixvira.core.service.BaseService;
import com.ixvira.core.widget.adapter.ImageViewPagerAdapter;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 发现页：轮播、文章列表（每页 20 条，单图与多图两种行）、下拉刷新、到底加载下一页 */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
    private MainActivity main;
    private PullToRefreshListView ptr;
    private ListView list;
    private FindTopicAdapter topics;

    @Before
    public void openFindTab() throws Exception {
        TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        countRequests();
        main.findViewById(R.id.rb_main_find).performClick();
        ptr = (PullToRefreshListView) main.findViewById(R.id.topic_list);
        list = ptr.getRefreshableView();
        // The wrapped adapter count includes header and footer views, so more than 20 means the 20
        // articles of page one are in.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
        // Unwraps the adapter so counts and items refer to articles only.
        topics = (FindTopicAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void carouselAndArticlesOpenTheArticle() throws Exception {
        assertEquals(20, topics.getCount());
        // 种子：25 篇文章，最新的（25 号，多图）在前，24 号单图；轮播 3 张：25、20、4 号
        View multi = topics.getView(0, null, list), single = topics.getView(1, null, list);
        assertEquals(4, ((LinearLayout) multi.findViewById(R.id.topic_pics_layout)).getChildCount());
        assertTrue(((TextView) multi.findViewById(R.id.topic_item_auth)).getText().toString().startsWith("by "));
        // A single-picture row uses a layout without the pictures container, so the lookup returns
        // null.
        assertNull(single.findViewById(R.id.topic_pics_layout));
        assertEquals(topics.getItem(1).summary, ((TextView) single.findViewById(R.id.topic_item_desc)).getText().toString());

        final ViewPager pager = (ViewPager) main.findViewById(R.id.topic_pics);
        TestServer.waitFor(() -> pager.getAdapter() != null);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.topic_progress);
        assertEquals(5, pager.getAdapter().getCount());   // 首尾各多一张，无缝循环
        // Item 1 is the first real banner, since item 0 is a copy of the last one.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        pager.setCurrentItem(2);
        // Pager item 2 selects dot 1, so the dot index is the pager item minus one.
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

        ((ImageViewPagerAdapter) pager.getAdapter()).imageViews[3].performClick();
        // Image 3 is the third real banner, which is article 4 in the seed.
        assertArticle(shadowOf(main).getNextStartedActivity(), 4);
        int first = list.getHeaderViewsCount();
        // Positions passed to performItemClick include header views, so first + 1 is the second
        // article.
        list.performItemClick(null, first + 1, list.getItemIdAtPosition(first + 1));
        assertArticle(shadowOf(main).getNextStartedActivity(), topics.getItem(1).id);
    }

    @Test
    public void nextPageAtTheEndAndPullToRefreshOnce() throws Exception {
        scroll(list, 1);   // 滑到底
        // The seed holds 25 articles, so page two adds 5 and the list then shows the no-more
        // footer.
        TestServer.waitFor(() -> topics.getCount() == 25);
        assertEquals(View.VISIBLE, ptr.findViewById(R.id.no_more_tips).getVisibility());
        assertEquals("小编翘班了，没有及时交稿，先去逛逛~~", ((TextView) ptr.findViewById(R.id.no_more_text)).getText().toString());

        scroll(list, -1);   // 滑回顶部
        // Clears the counts just before the pull so only the refresh's requests are counted.
        requests.clear();
        pull(ptr, 300);
        assertTrue(ptr.isRefreshing());
        // The refresh drops page two and leaves the first 20 articles.
        TestServer.waitFor(() -> !ptr.isRefreshing() && topics.getCount() == 20);
        settle();
        // One list request and one carousel request show that a single pull sends each request
        // once.
        assertEquals(1, count("hj_topic/list?"));
        assertEquals(1, count("hj_topic/shuffling"));
    }

    @Test
    public void bannerTappedBeforeArticlesArriveOpensTheArticle() throws Exception {
        // Executing pending transactions makes the fragment start its requests now, so the list
        // request exists to be cancelled.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_find).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Queue.get().cancelAll((RequestQueue.RequestFilter) r -> r.getUrl().contains("hj_topic/list?"));   // 文章列表还没到
        final ViewPager pager = (ViewPager) main.findViewById(R.id.topic_pics);
        TestServer.waitFor(() -> pager.getAdapter() != null);
        ((ImageViewPagerAdapter) pager.getAdapter()).imageViews[1].performClick();
        // Image 1 is the first real banner, article 25, and it opens from the banner data alone.
        assertArticle(shadowOf(main).getNextStartedActivity(), 25);
    }

    @Test
    public void failedNextPageIsAskedAgain() throws Exception {
        TestServer.offline();
        scroll(list, 1);
        // The failed page shows the network error toast.
        TestServer.toast("网络请求失败，请检查网络！");
        TestServer.start();
        // Scrolling up and back down reaches the end again, which must send the page request
        // again.
        scroll(list, -1);
        scroll(list, 1);
        TestServer.waitFor(() -> topics.getCount() == 25);
    }

    private static void assertArticle(Intent intent, long id) {
        assertEquals(FindDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra(FindDetailActivity.KEY_FIND_ID, 0));
        assertTrue(intent.getStringExtra(FindDetailActivity.KEY_FIND_URL).endsWith("/topic/" + id + ".html"));
        // Every article intent carries a referrer event extra.
        assertNotNull(intent.getSerializableExtra("key_refer_event_id"));
    }

    private static void scroll(ListView list, int direction) {
        // Scrolls in 300-pixel steps until the list reports no more room, so the end-of-list
        // loader sees the bottom.
        while (list.canScrollList(direction)) {
            list.scrollListBy(direction * 300);
        }
    }

    /** 像用户一样在列表顶部向下拉 dy 像素再松手 */
    private static void pull(View view, int dy) {
        // The finger goes down at y 10, then makes ten moves of dy/10 each, 16 ms apart. With dy
        // 300 it passes y 40, 70 … 310 and lifts at 310 after 176 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, 50, 10 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 176, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
    }

    // ---- 发往服务端（已完成）的请求，供本包的测试计数
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A single static listener lets countRequests remove exactly the instance it added before, so
     * it is never registered twice.
     */
    private static final RequestQueue.RequestFinishedListener<Object> COUNTER = r -> requests.add(r.getUrl());

    /**
     * Extends BaseService only to read its static queue field.
     */
    private static class Queue extends BaseService {
        static RequestQueue get() {
            return queue;
        }
    }

    static void countRequests() {
        // Removing before adding leaves one counter even when several tests call this.
        Queue.get().removeRequestFinishedListener(COUNTER);
        Queue.get().addRequestFinishedListener(COUNTER);
        requests.clear();
    }

    /** 多发的请求也会在此时完成 */
    static void settle() throws InterruptedException {
        // Gives extra background requests time to finish, then idles the main looper so their
        // callbacks run before counting.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    static int count(String path) {
        int n = 0;
        for (String url : requests) {
            // Matches by substring, so a path such as hj_topic/list? counts every page and
            // parameter set.
            n += url.contains(path) ? 1 : 0;
        }
        return n;
    }
}
