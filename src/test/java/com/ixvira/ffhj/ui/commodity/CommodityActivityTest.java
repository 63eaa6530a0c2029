/*
 * Robolectric tests of the goods page CommodityActivity. One test opens it from a deep link and
 * checks its text fields, the price-compare block and the cached detail images. Another likes an
 * item from the home grid so the right drawer opens, then opens goods from the drawer. A third
 * checks how ListViewInside passes touches to its parent. The static helpers open and drawFrames
 * are also used by CommodityAttrActivityTest and UmengShareActivityTest. open builds the page and
 * waits until the title view exists and holds text. drawFrames idles the main looper and draws the
 * decor so that drawers and animations advance.
 */
package com.ixvira.ffhj.ui.commodity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixvira.core.widget.ListViewInside;

import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.service.CollectionService;
import com.ixvira.ffhj.service.ShopCartService;
import com.ixvira.ffhj.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.ixvira.ffhj.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommodityActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** 链接打开商品页：图片、标题、价格、参考价（只显示高于本店价的）、邮费与发货地、详情图片、QQ 客服；再打开时详情图片来自内存缓存（§5-29） */
    @Test
    public void goodsPageFromLink() throws Exception {
        // The link goes to MainActivity, which must start the goods page itself, so the intent
        // under test is the one MainActivity starts, not one built by hand.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ffhj://open?action=commDetail&id=109"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final CommodityActivity page = open(intent);
        assertEquals("依云矿泉水 500ml*24瓶", text(page, R.id.commidity_title));
        assertEquals("500ml*24瓶", text(page, R.id.commidity_model));
        assertEquals("¥109.00", text(page, R.id.commidity_price));
        assertEquals("¥19.00", text(page, R.id.commidity_origin_price));
        assertEquals("¥128.00", text(page, R.id.commidity_price_chaoshi));
        assertEquals("满99元包邮，新用户首单免邮", text(page, R.id.post_fee));
        assertEquals("上海", text(page, R.id.post_city));
        // The main picture pager must hold four pages for goods 109.
        assertEquals(4, ((ViewPager) page.findViewById(R.id.commidity_main_pics)).getAdapter().getCount());
        // The compare block fills in after the main fields, so the test waits for it before
        // reading its prices.
        TestServer.waitFor(() -> shown(page, R.id.commidity_price_compare));
        assertEquals("¥119.00", text(page, R.id.commidity_price_jd));
        assertTrue(shown(page, R.id.commidity_price_compare_jd));
        assertFalse(shown(page, R.id.commidity_price_compare_one_shop)); // 一号店 108 元，低于 109 元
        assertEquals(2, ((ListView) page.findViewById(R.id.commidity_desc_pic_list)).getChildCount());
        page.findViewById(R.id.concat_us).performClick();
        // The contact button must not raise any toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Waits until the memory cache keys hold the second detail image of goods 109, then
        // reopens the page with the same intent and expects the same two rows.
        TestServer.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("goods_109_d2"));
        CommodityActivity again = open(intent);
        assertEquals(2, ((ListView) again.findViewById(R.id.commidity_desc_pic_list)).getChildCount());
    }

    /** 首页第一次点红心（未登录：本地收藏）打开右侧抽屉；从抽屉打开的商品页没有日志缓存（§5-23），客服与无规格商品的加入购物车照常 */
    @Test
    public void firstFavouriteOpensDrawerAndGoodsOpenFromIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AbsListView grid = ((PullToRefreshBase<?>) main.findViewById(R.id.recom_grid_view)).getRefreshableView();
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        View like = null;
        Commodity goods = null;
        // Walks the visible grid children until one has a like view tagged with an in-stock
        // Commodity whose id isn't 101, 108 or 201. getChildAt(i) has no bound, so such a row must
        // be laid out.
        for (int i = 0; goods == null || goods.storage < 1 || goods.id == 101 || goods.id == 108 || goods.id == 201; i++) {
            like = grid.getChildAt(i).findViewById(R.id.recom_like_this);
            goods = like == null ? null : (Commodity) like.getTag(R.string.commid_tag_com);
        }
        for (long id = 9001; id <= 9010; id++) { // 已有 10 个本地收藏（抽屉最多列 10 个）
            Commodity other = new Commodity();
            other.id = id;
            CollectionService.collect(other);
        }
        like.performClick();
        assertEquals("向左滑动，显示全部喜欢", ShadowToast.getTextOfLatestToast());
        assertTrue(CollectionService.getAllCollId().contains(goods.id));
        // The drawer state is read only after a second of frames, since the drawer moves only
        // while drawn.
        drawFrames(main);
        assertTrue(main.mainContiner.isDrawerOpen(Gravity.END));
        ListView likes = (ListView) main.findViewById(R.id.my_like_list);
        // Eleven likes exist after the click (ten seeded plus this one), yet the list shows ten.
        assertEquals(10, likes.getAdapter().getCount());

        // Row 0 is the goods liked just now, as the cart check at the end confirms.
        likes.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertFalse(intent.hasExtra("key_refer_event_id"));
        CommodityActivity page = open(intent);
        page.findViewById(R.id.concat_us).performClick();
        page.findViewById(R.id.put_in_cart).performClick();
        // put_in_cart starts CommodityAttrActivity; the option page is built from the intent taken
        // off the goods page's shadow.
        CommodityAttrActivity attrs = Robolectric.buildActivity(CommodityAttrActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        attrs.findViewById(R.id.confirm_buy_btn).performClick();
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        // The first cart line must be the liked goods, which shows the drawer's row 0 opened that
        // goods.
        assertEquals(goods.id, ShopCartService.getList().get(0).itemId);
    }

    /** 嵌在页面里的详情图片列表：空着被触摸不出错；滚到中间时页面不截走手势，由列表自己滚动 */
    @Test
    public void descListKeepsItsDragInTheMiddle() {
        // A one-element array lets the anonymous parent below write a value the test can read.
        final boolean[] disallowed = {false};
        // The parent records the last value the list passes up instead of acting on it.
        FrameLayout page = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        ListViewInside list = new ListViewInside(RuntimeEnvironment.getApplication());
        page.addView(list);
        // This DOWN arrives before any adapter or layout exists; the step passes only if it throws
        // nothing.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));

        // Sixty rows with selection 30 put the list mid-way, with rows both above and below the
        // visible ones.
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, Collections.nCopies(60, "图")));
        list.setSelection(30);
        // A 300 by 300 measure and layout creates visible rows and makes the touch points below
        // fall inside the list.
        page.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 300, 300);
        // A 50 px upward drag (y 150 to 100) in the middle of the list must make it call
        // requestDisallowInterceptTouchEvent(true), which sets disallowed[0].
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 100, 0));
        assertTrue(disallowed[0]);
    }

    /**
     * Builds and sets up the page, then waits for the title. Callers reuse one intent to open the
     * same goods again.
     */
    public static CommodityActivity open(Intent intent) throws Exception {
        final CommodityActivity page = Robolectric.buildActivity(CommodityActivity.class, intent).setup().get();
        // 标题在商品信息回来后建起的页面里，回来之前找不到
        TestServer.waitFor(() -> page.findViewById(R.id.commidity_title) != null
                && text(page, R.id.commidity_title).length() > 0);
        return page;
    }

    /** 抽屉和动画只在绘制时前进：画 1 秒的帧 */
    static void drawFrames(Activity activity) {
        // The activity must already be laid out: Bitmap.createBitmap rejects a zero width or
        // height.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty rounds of 20 ms give 50 × 20 = 1000 ms of main-looper time, with a draw after each
        // round.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    /**
     * The id must exist in the current layout; findViewById would return null and this line would
     * throw.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
