/*
 * Drives the category tab, the category goods screen and search against the test server. Helpers
 * open screens and wait for their lists, read adapter rows, and collect commodity ids while
 * skipping header and footer rows. Another helper simulates a slow finger swipe that reaches the
 * end and triggers the next page. The tests cover sorting and paging with the category popup,
 * retry of a failed page, a category chosen while a page loads, the cart button after a failed
 * load, expiry of the local category cache, and paged search.
 */
package com.ixvira.ffhj.cate.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.cate.model.CateListData;
import com.ixvira.ffhj.cate.service.CateListService;
import com.ixvira.ffhj.mine.ui.ShoppingCartActivity;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.search.ui.SearchMainActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 分类（本地缓存 10 天）、分类商品（排序、分页、分类弹窗）与搜索：后两者同用商品列表与翻页尾部 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = (HjApplication) RuntimeEnvironment.getApplication();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // 用户用手指操作
    }

    /**
     * Taps the category tab, then waits until its list adapter has rows.
     */
    private static ListView categoryTab(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_main_cate).performClick();
        final ListView list = (ListView) main.findViewById(R.id.cate_fragment);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static String title(ListView categories, int position) {
        // Building a fresh row from the adapter reads its title without needing the list to be
        // laid out.
        View row = categories.getAdapter().getView(position, null, categories);
        return ((TextView) row.findViewById(R.id.category_sub_item_title)).getText().toString();
    }

    private static List<Long> ids(ListView goods) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < goods.getCount(); i++) {
            // Header and footer placeholders are not Commodity items, so only real goods are
            // counted.
            if (goods.getItemAtPosition(i) instanceof Commodity) {
                ids.add(((Commodity) goods.getItemAtPosition(i)).id);
            }
        }
        return ids;
    }

    /** 手指慢慢向上划到底再松开（不甩动） */
    private static void swipeToEnd(ListView list) {
        // Idling afterwards lets the main looper handle what the swipe posted.
        swipe(list);
        ShadowLooper.idleMainLooper();
    }

    private static void swipe(ListView list) {
        // Starting at y 300 and moving up 100 px sixty times ends at y minus 5700; with 500 ms
        // between events the gesture spans 30.5 seconds, far too slow to count as a fling.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = 300;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 60; i++) {
            y -= 100;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 61 * 500, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean noMore(ListView list) {
        // The tip is looked up inside the list itself and is visible only once paging has ended.
        return list.findViewById(R.id.no_more_tips).getVisibility() == View.VISIBLE;
    }

    @Test
    public void categoryGoodsSortedPagedWithCategoryPopup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = categoryTab(main);
        // Four categories come from the server, and clicking position 1 opens the second one.
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("零食牛奶", title(categories, 1));
        categories.performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryCommidityActivity.class.getName(), open.getComponent().getClassName());

        CategoryCommidityActivity cate = Robolectric.buildActivity(CategoryCommidityActivity.class, open).setup().get();
        TextView titleView = (TextView) cate.findViewById(R.id.title_text);
        final ListView goods = ((PullToRefreshBase<ListView>) cate.findViewById(R.id.category_commidity_list)).getRefreshableView();
        TestServer.waitFor(() -> !ids(goods).isEmpty());
        assertEquals("零食牛奶", titleView.getText().toString());
        // The default order is newest first, so the ids run down from 204.
        assertEquals(Arrays.asList(204L, 203L, 202L, 201L), ids(goods)); // 最新
        final int[] loads = new int[1];
        // Counts adapter change notifications, so each sort click can be awaited by a new reload.
        goods.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        for (int sort : new int[]{R.id.sort_most_like, R.id.sort_hotest}) {
            final int before = loads[0];
            cate.findViewById(sort).performClick();
            TestServer.waitFor(() -> loads[0] > before);
        }
        // After both clicks the last one, hotest, stays checked and the same four goods remain.
        assertTrue(((RadioButton) cate.findViewById(R.id.sort_hotest)).isChecked());
        assertEquals(4, ids(goods).size());

        // 分类弹窗：换成第一个分类，加载成功后标题随之改变
        cate.findViewById(R.id.show_category).performClick();
        TextView label = (TextView) cate.findViewById(R.id.change_category_text);
        assertTrue(cate.findViewById(R.id.popup_lay).isShown());
        assertEquals("收起分类", label.getText().toString());
        ((ListView) cate.findViewById(R.id.popup_list)).performItemClick(null, 0, 0);
        // The popup closes and its label resets at once, while the title only changes once the new
        // category has loaded.
        assertFalse(cate.findViewById(R.id.popup_lay).isShown());
        assertEquals("分类挑选", label.getText().toString());
        TestServer.waitFor(() -> "酒水饮料".equals(titleView.getText().toString()));
        // The first category pages 20 goods first; the swipe loads one more, and the no-more tip
        // appears.
        assertEquals(20, ids(goods).size());
        swipeToEnd(goods);
        TestServer.waitFor(() -> ids(goods).size() > 20);
        assertEquals(21, ids(goods).size());
        assertTrue(noMore(goods));
    }

    /**
     * The extra carries a list index here; index 0 opens the first category, which has 21 goods.
     */
    private CategoryCommidityActivity open(int position) {
        Intent intent = new Intent(app, CategoryCommidityActivity.class).putExtra(CategoryCommidityActivity.KEY_CAT_CID, position);
        return Robolectric.buildActivity(CategoryCommidityActivity.class, intent).setup().get();
    }

    private static ListView goods(CategoryCommidityActivity cate) throws Exception {
        final ListView goods = ((PullToRefreshBase<ListView>) cate.findViewById(R.id.category_commidity_list)).getRefreshableView();
        // Waiting for exactly 20 ensures the first full page has arrived before the test proceeds.
        TestServer.waitFor(() -> ids(goods).size() == 20);
        return goods;
    }

    @Test
    public void failedNextPageIsAskedAgain() throws Exception {
        final ListView goods = goods(open(0));
        // Offline sends the next-page request to a dead port; after the failure toast, start
        // restores the real host.
        TestServer.offline();
        swipeToEnd(goods);
        TestServer.toast("网络请求失败，请检查网络！");
        TestServer.start();
        swipeToEnd(goods);
        // The retried swipe must load the same page, so the total becomes 21 instead of skipping
        // it.
        TestServer.waitFor(() -> ids(goods).size() == 21);
    }

    @Test
    public void categoryPickedWhileNextPageLoadsLeavesTitleWithItsGoods() throws Exception {
        CategoryCommidityActivity cate = open(0);
        final ListView goods = goods(cate), popup = (ListView) cate.findViewById(R.id.popup_list);
        swipe(goods);   // 下一页还在路上时选另一个分类
        // A pick made while the page loads is dropped: the page finishes with 21 goods and the
        // title stays on the first category.
        popup.performItemClick(null, 1, 1);
        TestServer.waitFor(() -> ids(goods).size() == 21);
        assertEquals("酒水饮料", TestServer.text(cate, R.id.title_text));
        popup.performItemClick(null, 1, 1);   // 加载完后再选就换过去
        TestServer.waitFor(() -> ids(goods).size() == 4);
        assertEquals("零食牛奶", TestServer.text(cate, R.id.title_text));
    }

    @Test
    public void cartOpensAfterCategoriesFailedToLoad() throws Exception {
        // Going offline before opening makes the category load fail, and the cart button must
        // still open the cart.
        TestServer.offline();
        CategoryCommidityActivity cate = open(0);
        TestServer.toast("网络请求失败，请检查网络！");
        cate.findViewById(R.id.goto_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(cate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoriesAreCachedTenDaysThenReplaced() throws Exception {
        // Seeds the local cache with two categories, one of them id 99, which the server does not
        // return.
        CateListData old = new CateListData();
        old.id = 1;
        old.title = "旧的酒水";
        CateListData removed = new CateListData();
        removed.id = 99;
        removed.title = "已下架分类";
        CateListService.saveCategoryItemsLocal(new ArrayList<>(Arrays.asList(old, removed)));
        // A fresh save time makes the tab use the two cached entries instead of asking the server.
        CacheUtils.setCateSaveTime(app);
        ListView cached = categoryTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals("旧的酒水", title(cached, 0));

        // Backdating the save time by 11 days, 950,400,000 ms, passes the ten-day limit and forces
        // a reload.
        PhoneUtils.getEditor(app).putLong(CacheUtils.CACHE_CATE_SAVE_TIME, System.currentTimeMillis() - 11 * 24 * 3600000L).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView fresh = categoryTab(main);
        assertEquals(4, fresh.getAdapter().getCount());
        assertEquals("酒水饮料", title(fresh, 0));
        // 再打开分类时读本地缓存：已整个换成服务端的
        fresh.performItemClick(null, 0, 0);
        CategoryCommidityActivity cate = Robolectric.buildActivity(CategoryCommidityActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("酒水饮料", ((TextView) cate.findViewById(R.id.title_text)).getText().toString());
        // Four entries in the popup show that the cache was replaced whole, dropping id 99 and the
        // old title.
        assertEquals(4, ((ListView) cate.findViewById(R.id.popup_list)).getAdapter().getCount());
    }

    @Test
    public void searchFindsGoodsPagedAndOpensOne() throws Exception {
        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        search.findViewById(R.id.search_btn).performClick();
        // An empty keyword only shows a toast.
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_keyword)).setText("ml");
        search.findViewById(R.id.search_btn).performClick();
        final ListView results = (ListView) search.findViewById(R.id.search_result_list);
        TestServer.waitFor(() -> !ids(results).isEmpty());
        assertEquals(20, ids(results).size());
        Commodity first = (Commodity) results.getItemAtPosition(0);
        // The first result has ml in its title plus specs.
        assertTrue((first.title + first.specs).contains("ml"));
        swipeToEnd(results);
        TestServer.waitFor(() -> ids(results).size() > 20);
        // The second page ends paging and shows the no-more tip.
        assertTrue(noMore(results));

        results.performItemClick(null, 0, 0);
        Intent goods = shadowOf(search).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), goods.getComponent().getClassName());
        // The tapped result is passed as a serialized comm_item extra with the same id.
        assertEquals(first.id, ((Commodity) goods.getSerializableExtra("comm_item")).id);
    }
}
