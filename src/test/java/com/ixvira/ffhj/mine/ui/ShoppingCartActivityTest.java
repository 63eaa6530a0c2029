/*
 * Drives the shopping cart screen under Robolectric against TestServer. The tests cover a guest
 * cart kept locally by ShopCartService and a logged-in cart held on the server. Goods enter the
 * cart through the attribute page (addToCart) or straight through ShopCartService.add (serverAdd).
 * The cart screen is then built, and its rows are read and clicked through helpers that map a
 * goods index onto the ListView's children past its header views. setUp starts the server before
 * each test and keeps the application so serverAdd and newUser can use it.
 */
package com.ixvira.ffhj.mine.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.model.CommodityDetail;
import com.ixvira.ffhj.model.ShoppingCartGoods;
import com.ixvira.ffhj.service.ItemService;
import com.ixvira.ffhj.service.ShopCartService;
import com.ixvira.ffhj.ui.commodity.CommodityAttrActivity;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.ixvira.ffhj.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 购物车：未登录时在本地；登录后同步到服务端 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {
    /**
     * Set in setUp; serverAdd reads its userId, and TestServer.newUser logs it in.
     */
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        // Started before every test so each service call and screen in the test gets replies.
        TestServer.start();
        app = (HjApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Fetches the item through ItemService with ok, parses the reply as
     * FFResponse<CommodityDetail> and returns its data. Both the attribute page and the stock
     * check in the login test rely on it.
     */
    private static CommodityDetail detail(long itemId) throws Exception {
        return JSONUtils.toObject(ok(l -> ItemService.getCommidityInfo(itemId, l)), new TypeReference<FFResponse<CommodityDetail>>() {
        }).data;
    }

    /** 规格页：选第 tag 个规格（-1 无规格），加入购物车 */
    private void addToCart(long itemId, int tag) throws Exception {
        // The attribute page gets the fetched detail and an empty LogCacheModel as extras; setup()
        // brings it to resumed so its views can be clicked.
        CommodityAttrActivity attr = Robolectric.buildActivity(CommodityAttrActivity.class, new Intent()
                .putExtra("key_goods_item", detail(itemId)).putExtra("key_refer_event_id", new LogCacheModel())).setup().get();
        // A tag of -1 skips the choice for goods without attributes; otherwise the tag-th child of
        // attrs_list is clicked, e.g. 0 picks the first.
        if (tag >= 0) {
            ((ViewGroup) attr.findViewById(R.id.attrs_list)).getChildAt(tag).performClick();
        }
        attr.findViewById(R.id.confirm_buy_btn).performClick();
        // The success toast is asserted, so a failed add stops the test here rather than later.
        toast("成功加入购物车");
    }

    /**
     * Adds number units through the service for the current app.userId, bypassing the UI. userId
     * is read at call time, so this only targets a user's cart after login.
     */
    private void serverAdd(long itemId, int number) throws Exception {
        ShoppingCartGoods goods = new ShoppingCartGoods();
        goods.userId = app.userId;
        goods.itemId = itemId;
        goods.number = number;
        ok(l -> ShopCartService.add(goods, l));
    }

    private static ListView list(Activity cart) {
        // The pull-to-refresh wrapper holds the real ListView that every row helper works on.
        return ((PullToRefreshListView) cart.findViewById(R.id.shop_cart_list)).getRefreshableView();
    }

    private static int rows(Activity cart) {
        // The count includes two entries that are not goods lines, so a count of 4 means 2 goods
        // rows.
        return list(cart).getCount() - 2;
    }

    private static View row(Activity cart, int i) {
        // Pending adapter changes are laid out first, so the children reflect the latest list.
        ShadowLooper.idleMainLooper();
        ListView lv = list(cart);
        // getChildAt counts only laid-out children, so header views are added and the first
        // visible position is subtracted; with one header and position 0 visible, goods row 1 is
        // child 2.
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static void click(Activity cart, int i, int id) {
        row(cart, i).findViewById(id).performClick();
    }
    private static String rowText(Activity cart, int i, int id) {
        return ((TextView) row(cart, i).findViewById(id)).getText().toString();
    }

    private static void longPressDelete(Activity cart, int i) {
        ListView lv = list(cart);
        int pos = i + lv.getHeaderViewsCount();
        // The long-click listener is called directly with the adapter position (goods index plus
        // headers) and that position's item id. The first entry of the dialog that follows is then
        // picked, which these tests use as delete.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(cart, i), pos, lv.getItemIdAtPosition(pos));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /** 编辑模式下点规格，在对话框里选第 tag 个 */
    private static void changeAttr(Activity cart, int i, int tag) throws Exception {
        // The row's attribute view is clicked in edit mode and opens a dialog.
        click(cart, i, R.id.cart_item_attr);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The tag list is filled only after a reply arrives, so the test waits for it to become
        // visible before clicking the tag-th attribute.
        TestServer.waitFor(() -> dialog.findViewById(R.id.tag_list_layout).getVisibility() == View.VISIBLE);
        ((ViewGroup) dialog.findViewById(R.id.attrs_list)).getChildAt(tag).performClick();
    }

    @Test
    public void guestCartIsLocalAndMergesTheSameGoods() throws Exception {
        // Item 102 is added twice without attributes and 108 once with its first attribute. A
        // count of 3 shows that units are summed, while 2 rows show that the same goods merge into
        // one line.
        addToCart(102, -1);
        addToCart(102, -1);
        addToCart(108, 0);
        assertEquals(3, ShopCartService.count());

        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        assertEquals(2, rows(cart));
        assertEquals("2", rowText(cart, 0, R.id.cart_item_count));
        assertEquals("口味 : 咖啡", rowText(cart, 1, R.id.cart_item_attr_1));
        // The checkout label counts units (3), not rows.
        assertEquals("结算(3)", text(cart, R.id.cart_confirm));
        assertEquals("合计：¥136.8", text(cart, R.id.cart_total_fee));

        // Adding one to row 0 raises it to 3. The total grows by 23.9 (136.8 to 160.7), the price
        // of one more unit, and the local count becomes 4.
        click(cart, 0, R.id.cart_item_add);
        toast("操作成功");
        assertEquals("3", rowText(cart, 0, R.id.cart_item_count));
        assertEquals("合计：¥160.7", text(cart, R.id.cart_total_fee));
        assertEquals(4, ShopCartService.count());

        // For a guest, checkout leads to LoginActivity instead of an order.
        cart.findViewById(R.id.cart_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // Switches to edit mode, where each row shows its attribute and delete views.
        cart.findViewById(R.id.title_text_right).performClick();
        changeAttr(cart, 1, 1);
        toast("操作成功");
        // In edit mode the attribute field uses its own format, with a full-width colon and no
        // spaces.
        assertEquals("口味：摩卡", rowText(cart, 1, R.id.cart_item_attr));
        click(cart, 1, R.id.cart_item_del);
        assertEquals(1, rows(cart));
        cart.onBackPressed();

        // Removing the last line shows the empty tips and leaves nothing in local storage.
        longPressDelete(cart, 0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.nothing_tips).getVisibility());
        assertEquals(0, ShopCartService.count());
    }

    @Test
    public void afterLoginTheLocalLinesMoveToTheServerCart() throws Exception {
        // A local line is added as a guest; newUser then logs in and two lines are put straight on
        // the server.
        addToCart(101, 0);
        TestServer.newUser(app);
        serverAdd(102, 1);
        // Adding exactly the item's storge fills its stock, so the next add on that line must be
        // refused.
        int stock = detail(204).storge;
        serverAdd(204, stock);

        // Opening the cart after login moves the local line to the server. The rows arrive
        // asynchronously, hence the wait for three rows: one moved line plus two server lines.
        final ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        toast("购物车同步成功");
        TestServer.waitFor(() -> rows(cart) == 3);
        assertTrue(ShopCartService.getList().isEmpty());

        // Unchecking rows 0 and 1 leaves only row 2, one unit at 45.9.
        click(cart, 0, R.id.cart_item_check);
        click(cart, 1, R.id.cart_item_check);
        assertEquals("结算(1)", text(cart, R.id.cart_confirm));
        assertEquals("合计：¥45.9", text(cart, R.id.cart_total_fee));
        cart.findViewById(R.id.cart_check_all).performClick();
        // Check-all selects every line: stock units plus one plus one.
        assertEquals("结算(" + (stock + 2) + ")", text(cart, R.id.cart_confirm));

        // Row 1 already holds the whole stock, so adding is refused with the stock toast.
        click(cart, 1, R.id.cart_item_add);
        toast("已到最大库存(" + stock + ")");
        // Row 2 goes from 1 unit up to 5, with i being the new count; a sixth add hits the
        // purchase limit of 5.
        for (int i = 2; i <= 5; i++) {
            click(cart, 2, R.id.cart_item_add);
            toast("操作成功");
        }
        click(cart, 2, R.id.cart_item_add);
        toast("已到最大限购数(5)");
        // The current item object is kept so the wait below can tell, by identity, when the
        // refetched list has replaced it.
        final Object line = list(cart).getItemAtPosition(2 + list(cart).getHeaderViewsCount());
        click(cart, 2, R.id.cart_item_reduce);
        toast("操作成功");
        assertEquals("4", rowText(cart, 2, R.id.cart_item_count));
        // 操作成功后购物车重新取回，加载框已关：等列表换成取回的商品再改规格（本页的请求共用一个 reqType，答复交错会被认错）
        TestServer.waitFor(() -> list(cart).getItemAtPosition(2 + list(cart).getHeaderViewsCount()) != line);

        cart.findViewById(R.id.title_text_right).performClick();
        // Switching row 2 to its second attribute fails on stock. The three lines are then removed
        // by the delete button and two long presses, each confirmed by the server's toast.
        changeAttr(cart, 2, 1);
        toast("操作失败，out of storage");
        click(cart, 2, R.id.cart_item_del);
        toast("删除成功");
        longPressDelete(cart, 1);
        toast("删除成功");
        longPressDelete(cart, 0);
        toast("删除成功");
        assertEquals(View.VISIBLE, cart.findViewById(R.id.nothing_tips).getVisibility());
    }

    /** 结算时登录回来，同步失败（断网）：加载框关上，本地的商品留着 */
    @Test
    public void failedSyncAfterLoginClosesTheLoading() throws Exception {
        // One local line is added; checkout as a guest starts the login page, whose intent is
        // kept.
        addToCart(102, -1);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        cart.findViewById(R.id.cart_confirm).performClick();
        Intent login = shadowOf(cart).getNextStartedActivity();
        // The user is logged in, then the server goes offline, so the sync started by the login
        // result must fail.
        TestServer.newUser(app);
        TestServer.offline();
        // The login intent is handed back with result code 16386, the code RegisterLoginTest sees
        // the login page return after a password reset.
        shadowOf(cart).receiveResult(login, 16386, null);
        // The latest dialog at this point is the loading dialog. It must close, and the local line
        // must remain.
        final Dialog loading = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !loading.isShowing());
        assertEquals(1, ShopCartService.count());
    }
}
