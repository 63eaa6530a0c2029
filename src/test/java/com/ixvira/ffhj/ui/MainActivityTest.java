/*
 * Covers MainActivity against the test server: tab switching with the search icon, both drawers
 * and the back key, the cart badge before and after login, push parameters and deep links.
 * settle() advances drawer animations by idling the main looper in 20 ms steps and drawing the
 * window into an off-screen bitmap after each step. It must run after any drawer open or close
 * before the drawer state is checked. push() builds the push_params map that the activity receives
 * at launch or through newIntent.
 */
package com.ixvira.ffhj.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.cate.ui.CategoryCommidityActivity;
import com.ixvira.ffhj.find.ui.FindDetailActivity;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.model.ShoppingCartGoods;
import com.ixvira.ffhj.search.ui.SearchMainActivity;
import com.ixvira.ffhj.service.ShopCartService;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static com.ixvira.ffhj.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 主界面：四个标签、左右侧滑菜单、购物车数量、返回两次退出、链接与推送 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = (HjApplication) RuntimeEnvironment.getApplication();
    }

    /** 侧滑菜单的动画在绘制时推进：空闲主线程并逐帧绘制 */
    private static void settle(MainActivity main) {
        // 40 steps of 20 ms give 800 ms of animation time. The 480x800 bitmap only provides a
        // canvas to draw on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void tabsSwitchFragmentsTitleAndSearchIcon() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = main.findViewById(R.id.main_go_search);
        assertEquals("推荐", text(main, R.id.title_text_main));
        // The search icon is hidden on the Recommend tab, shown on Category, and hidden again on
        // Find.
        assertFalse(search.isShown());
        assertTrue(main.findViewById(R.id.recom_grid_view).isShown());

        main.findViewById(R.id.rb_main_cate).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("分类", text(main, R.id.title_text_main));
        assertTrue(search.isShown());
        assertTrue(main.findViewById(R.id.cate_fragment).isShown());
        assertFalse(main.findViewById(R.id.recom_grid_view).isShown());
        search.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchMainActivity.class.getName(), started.intent.getComponent().getClassName());
        // Search is started for a result with request code 1.
        assertEquals(1, started.requestCode);

        main.findViewById(R.id.rb_main_find).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("发现", text(main, R.id.title_text_main));
        assertFalse(search.isShown());
        main.findViewById(R.id.rb_main_mine).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("我的", text(main, R.id.title_text_main));
    }

    @Test
    public void drawersOpenAndCloseRightShowsFavouritesBackTwiceExits() throws Exception {
        // The user is logged in, so the right drawer lists favourites from the server.
        TestServer.newUser(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.main_continer);
        main.findViewById(R.id.show_left_menu).performClick();
        settle(main);
        assertTrue(drawers.isDrawerOpen(Gravity.START));
        // Back first closes an open drawer and does not count toward exiting.
        main.onBackPressed();
        settle(main);
        assertFalse(drawers.isDrawerOpen(Gravity.START));

        // 第一次收藏推荐商品：右侧菜单打开，列出服务端的收藏
        final AbsListView grid = ((PullToRefreshBase<?>) main.findViewById(R.id.recom_grid_view)).getRefreshableView();
        TestServer.waitFor(() -> grid.getCount() > 3);
        // Scrolling to the top and idling lays out the first cells, so child 2 exists and has its
        // like button.
        grid.setSelection(0);
        ShadowLooper.idleMainLooper();
        grid.getChildAt(2).findViewById(R.id.recom_like_this).performClick();
        // The toast appears after the like request returns, and only then does the end drawer
        // open.
        TestServer.waitFor(() -> "向左滑动，显示全部喜欢".equals(ShadowToast.getTextOfLatestToast()));
        settle(main);
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        final ListView likes = (ListView) main.findViewById(R.id.my_like_list);
        // Exactly one favourite is listed: the one just added.
        TestServer.waitFor(() -> likes.getAdapter().getCount() == 1);
        main.onBackPressed();
        settle(main);
        assertFalse(drawers.isDrawerOpen(Gravity.END));

        // With both drawers closed, the first back shows a toast and keeps the activity; the
        // second back finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出纷纷惠家", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cartBadgeShowsLocalCountLoggedOutAndServerCountLoggedIn() throws Exception {
        // Two lines of 2 and 1 make the badge read 3.
        ShopCartService.add(line(102, 2));
        ShopCartService.add(line(103, 1)); // 未登录：本地购物车
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View badge = main.findViewById(R.id.shop_cart_cout);
        assertTrue(badge.isShown());
        assertEquals("3", text(main, R.id.shop_cart_cout));

        TestServer.newUser(app); // 登录后是服务端购物车的数量（新用户为 0），不再是本地的 3
        // Pausing and resuming makes the screen reload the count, which now comes from the server.
        controller.pause().resume();
        TestServer.waitFor(() -> !badge.isShown());
        main.findViewById(R.id.go_shop_cart).performClick();
        // The cart button starts its screen for a result with request code 12305.
        assertEquals(12305, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    private static ShoppingCartGoods line(long itemId, int number) {
        ShoppingCartGoods goods = new ShoppingCartGoods();
        goods.itemId = itemId;
        goods.number = number;
        goods.goodsAttrId = "";
        return goods;
    }

    @Test
    public void pushParamsOpenWhatTheyName() throws Exception {
        // tab with index 2 opens on "发现", the third tab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push("tab", "index", "2")).setup();
        MainActivity main = controller.get();
        assertEquals("发现", text(main, R.id.title_text_main));

        // A category push with value 2 starts CategoryCommidityActivity. That screen then fetches
        // its title and items from the server.
        controller.newIntent(push("activity", "activity_type", "category", "value", "2"));
        Intent cate = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryCommidityActivity.class.getName(), cate.getComponent().getClassName());
        CategoryCommidityActivity cateActivity = Robolectric.buildActivity(CategoryCommidityActivity.class, cate).setup().get();
        final TextView title = (TextView) cateActivity.findViewById(R.id.title_text);
        TestServer.waitFor(() -> "零食牛奶".equals(title.getText().toString()));
        final ListView list = ((PullToRefreshBase<ListView>) cateActivity.findViewById(R.id.category_commidity_list)).getRefreshableView();
        // The first item is read after the header views, because getItemAtPosition counts headers
        // too.
        TestServer.waitFor(() -> list.getItemAtPosition(list.getHeaderViewsCount()) != null);
        assertEquals("德芙巧克力 252g", ((Commodity) list.getItemAtPosition(list.getHeaderViewsCount())).title);

        // A goods_detail push with value 301 becomes a long comm_id extra of 301.
        controller.newIntent(push("activity", "activity_type", "goods_detail", "value", "301"));
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(301L, goods.getLongExtra("comm_id", 0));

        String url = "http://127.0.0.1:18093/ice/topic/7";
        // The value packs id and link as "7;url", which must split into key_find_id 7 and
        // key_find_url holding the whole link.
        controller.newIntent(push("activity", "activity_type", "article_detail", "value", "7;" + url));
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(7L, article.getLongExtra("key_find_id", 0));
        assertEquals(url, article.getStringExtra("key_find_url"));
    }

    @Test
    public void goodsLinkWithoutIdOpensJustTheMainScreen() throws Exception {
        // A commDetail link with an empty id starts nothing. The same link with id=301, sent
        // through newIntent, opens a screen with comm_id 301.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ffhj://open?action=commDetail&id="))).setup();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ffhj://open?action=commDetail&id=301")));
        assertEquals(301L, shadowOf(controller.get()).getNextStartedActivity().getLongExtra("comm_id", 0));
    }

    private static Intent push(String actionType, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action_type", actionType);
        // Arguments must come as key, value pairs. For example, push("tab", "index", "2") gives
        // {action_type=tab, index=2}.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new Intent().putExtra("push_params", params);
    }
}
