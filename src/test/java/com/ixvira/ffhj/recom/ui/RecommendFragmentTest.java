/*
 * Exercises the recommendation grid on MainActivity against the test server, with the user's sex
 * and liked category saved first. Three helpers serve the tests: one counts the Commodity items at
 * the start of the grid, stopping at the first position that is not a Commodity (such as the
 * footer), one reads an item, and one reads a row's countdown text. The tests check that
 * limited-time items lead with a ticking countdown, that sold-out items are refused, that paging
 * appends the last page and shows the no-more footer, and that pulling down reloads page one. They
 * also check that a failed first load closes its dialog and that a reused row shows its new item's
 * time.
 */
package com.ixvira.ffhj.recom.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.ui.MainActivity;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;
import com.ixvira.ffhj.utils.CacheUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 推荐：限时商品（倒计时）在前，然后按性别与喜欢的类别推荐，每页 20 个；下拉刷新、滚到底加载下一页 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {
    private MainActivity main;
    private PullToRefreshBase<?> pull;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        HjApplication app = (HjApplication) RuntimeEnvironment.getApplication();
        // Sex 1 and liked category 2 are saved before MainActivity is built, so they are in place
        // for its first load.
        CacheUtils.saveUserSex(app, 1);
        CacheUtils.saveUserLikecate(app, 2L);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // 用户用手指操作

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pull = (PullToRefreshBase<?>) main.findViewById(R.id.recom_grid_view);
        grid = (GridView) pull.getRefreshableView();
        // Setup returns only once at least one commodity is in the grid, so every test starts with
        // the first load done.
        TestServer.waitFor(() -> goods() > 0);
    }

    /** 网格里的商品数（不计尾部） */
    private int goods() {
        int n = 0;
        // Counting stops at the first position that is not a Commodity, so the footer cells never
        // count as goods.
        while (n < grid.getCount() && grid.getItemAtPosition(n) instanceof Commodity) {
            n++;
        }
        return n;
    }

    private Commodity item(int position) {
        return (Commodity) grid.getItemAtPosition(position);
    }

    private String countdown(View row) {
        return ((TimeTextView) row.findViewById(R.id.recom_goods_time)).getText().toString();
    }

    @Test
    public void limitedFirstThenLikedCategoryPagedAndTaps() throws Exception {
        // The first two items have an end time and the third has none, so limited items come
        // first. That gives 22 = 2 limited + a first page of 20.
        assertTrue(item(0).getEndTime() > 0 && item(1).getEndTime() > 0 && item(2).getEndTime() == 0);
        assertEquals(22, goods());
        assertEquals("特仑苏纯牛奶 250ml*12盒", item(2).title);
        View firstRow = grid.getChildAt(0);
        String before = countdown(firstRow);
        // Two seconds of main-looper time must change the first row's countdown text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(before, countdown(firstRow));

        // The search starts at position 2 to skip the limited items and stops at the first item
        // with no storage left, so the first page must contain one.
        int soldOut = 2;
        while (item(soldOut).storage > 0) {
            soldOut++;
        }
        // Tapping a sold-out item shows a toast and starts no activity.
        grid.performItemClick(null, soldOut, soldOut);
        assertEquals("商品已经售罄", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Position 21 is the last of the 22 goods. Tapping it opens CommodityActivity with that
        // same item as comm_item.
        grid.performItemClick(null, 21, 21);
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(item(21).id, ((Commodity) goods.getSerializableExtra("comm_item")).id);

        // 滚到底：第二页（最后一页），尾部显示没有更多
        grid.setSelection(21);
        TestServer.waitFor(() -> goods() > 22);
        // 29 = the 22 already shown + 7 items from the second and last page.
        assertEquals(29, goods());
        // The footer fills the last grid row, so its first cell is at getCount() -
        // getNumColumns(). It is rendered through the adapter.
        View footer = grid.getAdapter().getView(grid.getCount() - grid.getNumColumns(), null, grid);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.no_more_tips).getVisibility());

        // 下拉刷新：重新从第一页开始
        grid.setSelection(0);
        // The grid is scrolled to the top and the looper idled before the drag, because pulling
        // down refreshes only from the top. Afterwards the count falls back to 22.
        ShadowLooper.idleMainLooper();
        pullDown();
        assertTrue(pull.isRefreshing());
        TestServer.waitFor(() -> !pull.isRefreshing());
        assertEquals(22, goods());
    }

    @Test
    public void offlineFirstLoadClosesTheDialog() throws Exception {
        // Going offline before the activity exists makes the very first load fail, and its loading
        // dialog must still close.
        TestServer.offline();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        // One down at y=10, moves every 40 px up to 400, then up at 400: a 390 px downward drag,
        // all with the same timestamp.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 400, 0));
    }

    @Test
    public void recycledCountdownRowShowsItsOwnItemsTime() throws Exception {
        ListAdapter adapter = grid.getAdapter();
        View row = adapter.getView(0, null, grid);
        String first = countdown(row);
        // The row built for position 0 is reused for position 1, as a scrolling grid would do. Its
        // text must then follow item 1, not keep item 0's.
        adapter.getView(1, row, grid);
        // Example: with 5 h 30 min left, (19 800 000 − 1000) / 3 600 000 = 5, so the text must
        // start with "05:".
        long hours = (item(1).getEndTime() - System.currentTimeMillis() - 1000) / 3600000L; // 显示时先走一秒
        assertTrue(countdown(row) + " / " + first, countdown(row).startsWith(String.format("%02d:", hours)));
    }
}
