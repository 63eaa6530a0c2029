/*
 * Robolectric tests of shipping addresses, order confirmation and payment, the order list with
 * tabs and paging, order detail, and tracking, all run against TestServer. Helpers create server
 * data directly. address creates an address for app.userId through AddressService and returns the
 * parsed server copy. order confirms an order through OrderService and reads an id back from the
 * order list. ok from TestServer wraps each call that takes a listener and yields the reply text.
 * Pages are built with open and their rows reached through list, row and count. Results between
 * activities are handed over by hand with receiveResult, because each activity is built
 * separately.
 */
package com.ixvira.ffhj.ui.commodity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.logis.LogisticalActivity;
import com.ixvira.ffhj.mine.model.User;
import com.ixvira.ffhj.mine.ui.ShoppingCartActivity;
import com.ixvira.ffhj.mine.ui.activity.AddressAddActivity;
import com.ixvira.ffhj.mine.ui.activity.AddressManageActivity;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.model.HjOrderModel;
import com.ixvira.ffhj.model.OrderComState;
import com.ixvira.ffhj.model.OrderGoodsModel;
import com.ixvira.ffhj.model.OrderModel;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.model.ShoppingCartGoods;
import com.ixvira.ffhj.service.AddressService;
import com.ixvira.ffhj.service.HuijiaCardService;
import com.ixvira.ffhj.service.OrderService;
import com.ixvira.ffhj.service.ShopCartService;
import com.ixvira.ffhj.ui.huijiacard.HuijiaTryCardActivity;
import com.ixvira.ffhj.ui.service.UserService;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.ixvira.ffhj.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收货地址；确认订单与支付（支付宝替身答未付）；订单列表、订单详情、物流 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * address and order read app.userId, so tests call TestServer.newUser or log in before using
     * them. One test overwrites userId instead.
     */
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = (HjApplication) RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * isDefault is passed as 1 or 0. The street is the consignee followed by 家, which the confirm
     * and detail pages later show after the area.
     */
    private Address address(String consignee, int isDefault) throws Exception {
        Address a = new Address();
        a.userId = app.userId;
        a.consignee = consignee;
        a.mobile = "13912345678";
        a.province = "广东";
        a.city = "深圳";
        a.district = "南山区";
        a.address = consignee + "家";
        a.isDefault = isDefault;
        // Returns the data of the FFResponse, the address as the server stored it, rather than the
        // local object.
        return JSONUtils.toObject(ok(l -> AddressService.create(a, l)), new TypeReference<FFResponse<Address>>() {
        }).data;
    }

    /** 结算的商品：每种 n 件 */
    private static ArrayList<OrderGoodsModel> lines(int n, long... goodsIds) {
        ArrayList<OrderGoodsModel> lines = new ArrayList<>();
        for (long id : goodsIds) {
            OrderGoodsModel line = new OrderGoodsModel();
            line.goodsId = id;
            line.goodsNumber = n;
            lines.add(line);
        }
        return lines;
    }

    /** 直接向服务端下一单（农夫山泉 x1），返回订单 id */
    private long order(Address address) throws Exception {
        // One order of goods 102, quantity 1.
        return order(address, lines(1, 102));
    }

    private long order(Address address, ArrayList<OrderGoodsModel> lines) throws Exception {
        HjOrderModel order = new HjOrderModel();
        order.shoppingCartModels = lines;
        order.address = address;
        order.userId = app.userId;
        ok(l -> OrderService.conformOrder(order, l));
        // Takes entry 0 of the list request made right after confirming as the id of the order
        // just created.
        return JSONUtils.toObject(ok(l -> OrderService.getOrderList(app.userId, 1, 1, null, l)),
                new TypeReference<PageResponse<OrderModel>>() {
                }).result.get(0).id;
    }

    private static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // The order list is a PullToRefreshListView, which wraps its ListView; the address and
        // tracking lists are plain ListViews.
        return v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
    }

    private static int count(ListView lv) {
        // Headers and footers are left out, so the count equals the number of data rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** 滚到第 i 行（跳过列表头）并返回它 */
    private static View row(ListView lv, int i) {
        // The position is shifted past the headers. The main looper is idled after setSelection so
        // layout runs before the child lookup. The child index is the position minus the first
        // visible position. Scrolling to the last row is also how tests trigger the next page
        // load.
        int p = i + lv.getHeaderViewsCount();
        lv.setSelection(p);
        ShadowLooper.idleMainLooper();
        return lv.getChildAt(p - lv.getFirstVisiblePosition());
    }

    private static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        // Presses the positive button of the latest alert dialog, which the cancel actions use to
        // confirm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void payWithAlipay() throws Exception {
        // Picks the rl_pay_ali row of the latest dialog. Payment must then toast the cancelled
        // message, so the order stays unpaid.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay_ali).performClick();
        toast("支付已取消");
    }

    private static void tab(OrderListActivity a, int id, int n) throws Exception {
        a.findViewById(id).performClick();
        // Waits until the loading dialog has closed. For n == 0 it also waits for the no-order
        // tips; otherwise it waits until the list holds exactly n orders.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                && (n == 0 ? a.findViewById(R.id.no_order_tips).getVisibility() == View.VISIBLE : count(list(a, R.id.order_list)) == n));
    }

    private static AddressAddActivity started(AddressManageActivity manage) {
        // The address page is always started for a result, so it is taken from the next
        // started-for-result intent.
        return open(AddressAddActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
    }

    /** 保存或删除，结果交还地址列表 */
    private static void save(AddressManageActivity manage, AddressAddActivity add, int button, String message) throws Exception {
        add.findViewById(button).performClick();
        toast(message);
        assertTrue(add.isFinishing());
        // receiveResult needs an intent matching the one started, so it is rebuilt from the target
        // class. The add page's result code and intent are then passed on.
        shadowOf(manage).receiveResult(new Intent(manage, AddressAddActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private static void fill(AddressAddActivity add, String name, String phone, String street) {
        ((EditText) add.findViewById(R.id.et_add_adress_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_add_adress_phone)).setText(phone);
        ((EditText) add.findViewById(R.id.et_add_adress_stre)).setText(street);
        ((EditText) add.findViewById(R.id.et_add_adress_postcode)).setText("518000");
    }

    /** 区域对话框：省、市滚轮各点一项，确定 */
    private static void pickArea(AddressAddActivity add, int province, int city) {
        // The indices point at wheel children, so each wheel must have laid out at least that many
        // items.
        add.findViewById(R.id.ll_add_address_sel_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.id_province)).getChildAt(province).performClick();
        ((ViewGroup) dialog.findViewById(R.id.id_city)).getChildAt(city).performClick();
        dialog.findViewById(R.id.bt_dialog_confirm).performClick();
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        TestServer.newUser(app);
        AddressManageActivity manage = open(AddressManageActivity.class, new Intent().putExtra("is_check", true));
        // The empty view is checked only after the loading dialog has closed, that is, after the
        // list request answered.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.address_empty).getVisibility());
        ListView lv = list(manage, R.id.address_list);

        manage.findViewById(R.id.address_add).performClick();
        AddressAddActivity add = started(manage);
        // An empty form fails on the name first; a short phone fails next; a missing area fails
        // last.
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("请填写收货人姓名");
        fill(add, "李四", "1380000", "科技园1号");
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("请填写正确的电话号码");
        fill(add, "李四", "13912345678", "科技园1号");
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("请填写区域信息");
        pickArea(add, 1, 1);
        // Picking province 1 and city 1 fills the area text with the district included.
        assertEquals("广东深圳市南山区", text(add, R.id.tv_add_adress_area));
        save(manage, add, R.id.bt_confirm_address, "新建地址保存成功");
        // The row joins province, city, district and street without the 市 suffix that the area
        // text shows.
        assertEquals("广东深圳南山区科技园1号", rowText(lv, 0, R.id.address_item_detail));
        // The first address becomes the default even though cb_default was never touched.
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.address_item_default).getVisibility());

        manage.findViewById(R.id.address_add).performClick();
        add = started(manage);
        fill(add, "王五", "13912345679", "长安街2号");
        pickArea(add, 0, 0);
        // Ticking default on the second address moves the default mark from row 0 to row 1.
        add.findViewById(R.id.cb_default).performClick();
        save(manage, add, R.id.bt_confirm_address, "新建地址保存成功");
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.address_item_default).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.address_item_default).getVisibility());

        // An item click opens row 0 for editing. Ticking default there moves the mark back to row
        // 0.
        lv.performItemClick(row(lv, 0), 0, 0);
        add = started(manage);
        ((EditText) add.findViewById(R.id.et_add_adress_name)).setText("李四四");
        add.findViewById(R.id.cb_default).performClick();
        save(manage, add, R.id.bt_confirm_address, "编辑地址保存成功");
        assertEquals("李四四", rowText(lv, 0, R.id.address_item_consignee));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.address_item_default).getVisibility());
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.address_item_default).getVisibility());

        // The edit button of row 1 opens the same page, whose delete button removes the address
        // and leaves one row.
        row(lv, 1).findViewById(R.id.address_item_edit).performClick();
        save(manage, started(manage), R.id.bt_del_address, "删除成功");
        assertEquals(1, count(lv));
    }

    @Test
    public void confirmFromTheCartTakesTheChosenAddressCreatesTheOrderAndAlipayAnswersUnpaid() throws Exception {
        TestServer.newUser(app);
        address("张三", 1);
        address("李四", 0);
        // Three add calls, two of them for goods 102. The button counts 3, while the confirm page
        // below lists 2 goods rows.
        for (long itemId : new long[]{102, 102, 203}) {
            ShoppingCartGoods goods = new ShoppingCartGoods();
            goods.userId = app.userId;
            goods.itemId = itemId;
            goods.number = 1;
            ok(l -> ShopCartService.add(goods, l));
        }
        final ShoppingCartActivity cart = open(ShoppingCartActivity.class, new Intent());
        TestServer.waitFor(() -> text(cart, R.id.cart_confirm).equals("结算(3)"));
        cart.findViewById(R.id.cart_confirm).performClick();
        Intent toConfirm = shadowOf(cart).getNextStartedActivityForResult().intent;
        final OrderConfirmActivity confirm = open(OrderConfirmActivity.class, toConfirm);
        TestServer.waitFor(() -> ((ViewGroup) confirm.findViewById(R.id.order_commidity_list)).getChildCount() == 2);
        assertEquals("张三", text(confirm, R.id.order_address_cons));
        // The service fee 8.08 is the amount the card warning says would be saved.
        assertEquals("80.8元", text(confirm, R.id.order_total_fee));
        assertEquals("首单免邮费", text(confirm, R.id.order_post_fee));
        assertEquals("8.08元", text(confirm, R.id.order_fee_up));
        assertEquals("未绑定", text(confirm, R.id.is_have_huijia_card));
        assertEquals("立即领取惠家卡，可省8.08元服务费", text(confirm, R.id.warning_card_txt));

        // The request intent is kept so that the chosen address can be returned with it.
        confirm.findViewById(R.id.order_address_main_layout).performClick();
        IntentForResult choose = shadowOf(confirm).getNextStartedActivityForResult();
        final AddressManageActivity manage = open(AddressManageActivity.class, choose.intent);
        TestServer.waitFor(() -> count(list(manage, R.id.address_list)) == 2);
        // Choosing row 1, the second address, must finish the address page with the choice as its
        // result.
        list(manage, R.id.address_list).performItemClick(row(list(manage, R.id.address_list), 1), 1, 0);
        assertTrue(manage.isFinishing());
        shadowOf(confirm).receiveResult(choose.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals("李四", text(confirm, R.id.order_address_cons));
        assertEquals("收货地址：广东深圳南山区李四家", text(confirm, R.id.order_address_detail));

        confirm.findViewById(R.id.go_get_card).performClick();
        assertEquals(HuijiaTryCardActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // The free card is applied on the server before RESULT_OK is handed back from the card
        // page, so the confirm page reads it as bound.
        ok(l -> HuijiaCardService.appllyFree(app.userId, l));
        shadowOf(confirm).receiveResult(new Intent(confirm, HuijiaTryCardActivity.class), Activity.RESULT_OK, null);
        TestServer.waitFor(() -> text(confirm, R.id.is_have_huijia_card).equals("已绑定"));
        // With the card bound the fee is 0, and the total ¥80.80 equals the goods total because
        // the first order ships free.
        assertEquals("0", text(confirm, R.id.order_fee_up));
        assertEquals("¥80.80", text(confirm, R.id.order_total_price));

        // Confirming creates the order and payment ends cancelled. The page then starts the order
        // list and finishes with RES_CODE_CONFIRM, and the cart, given that result, shows its
        // empty tips.
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        toast("支付已取消");
        Intent toList = shadowOf(confirm).getNextStartedActivity();
        assertTrue(confirm.isFinishing());
        assertEquals(OrderConfirmActivity.RES_CODE_CONFIRM, shadowOf(confirm).getResultCode());
        shadowOf(cart).receiveResult(toConfirm, OrderConfirmActivity.RES_CODE_CONFIRM, null);
        TestServer.waitFor(() -> cart.findViewById(R.id.nothing_tips).getVisibility() == View.VISIBLE);
        final OrderListActivity orders = open(OrderListActivity.class, toList);
        TestServer.waitFor(() -> count(list(orders, R.id.order_list)) == 1);
        assertEquals("待付款", rowText(list(orders, R.id.order_list), 0, R.id.order_status_text));
    }

    @Test
    public void unavailableGoodsShowTheirReasonAndNoAddressIsRefused() throws Exception {
        TestServer.newUser(app);
        OrderGoodsModel line = new OrderGoodsModel();
        line.goodsId = 203;
        // 100000 pieces is far above stock. The tips pattern accepts any stock figure.
        line.goodsNumber = 100000;
        ArrayList<OrderGoodsModel> lines = new ArrayList<>();
        lines.add(line);
        final OrderConfirmActivity confirm = open(OrderConfirmActivity.class, new Intent()
                .putExtra("order_cart_goods", lines).putExtra("key_refer_event_id", new LogCacheModel()));
        final ViewGroup goods = confirm.findViewById(R.id.order_commidity_list);
        TestServer.waitFor(() -> goods.getChildCount() == 1 && goods.getChildAt(0).findViewById(R.id.order_goods_tips) != null);
        // The new user has no address, so the add-address layout shows and confirming is refused
        // with the choose-address toast.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.order_address_add_layout).getVisibility());
        String tips = ((TextView) goods.getChildAt(0).findViewById(R.id.order_goods_tips)).getText().toString();
        assertTrue(tips, tips.matches("该商品库存不足\\(库存\\d+\\)，将在本次交易中被移除。您仍可以在购物车中查看该商品"));
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
    }

    private OrderConfirmActivity confirm(ArrayList<OrderGoodsModel> lines) {
        return open(OrderConfirmActivity.class, new Intent().putExtra("order_cart_goods", lines)
                .putExtra("key_refer_event_id", new LogCacheModel()));
    }

    @Test
    public void aFailedDefaultAddressStillChecksTheGoods() throws Exception {
        // The page still checks the goods when the default-address call fails. It then shows the
        // failure toast, finishes and leaves no dialog open.
        app.userId = 99999999L; // 服务端已不认识的登录
        OrderConfirmActivity confirm = confirm(lines(1, 102));
        toast("商品验证失败，请重试，失败原因：not login");
        assertTrue(confirm.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedOrderClosesTheLoadingDialog() throws Exception {
        TestServer.newUser(app);
        Address address = address("张三", 1);
        OrderConfirmActivity confirm = confirm(lines(3, 302)); // 限购 3
        ViewGroup goods = confirm.findViewById(R.id.order_commidity_list);
        TestServer.waitFor(() -> goods.getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        // With one piece bought elsewhere, the three on this page exceed the limit, so the server
        // refuses the order. The loading dialog must still close.
        order(address, lines(1, 302)); // 同时在别处买了一件
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        toast("订单生成失败, goods not available");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTabChosenWhileRefreshingShowsItsOwnOrdersAndCountsAllGoods() throws Exception {
        TestServer.newUser(app);
        Address address = address("张三", 1);
        // The first order is cancelled. The second holds 2 each of three goods, 3 × 2 = 6 pieces,
        // which must all count in the unpaid tab.
        long id = order(address);
        ok(l -> OrderService.cancleOrder(app.userId, id, l));
        order(address, lines(2, 102, 103, 203));
        OrderListActivity orders = open(OrderListActivity.class, new Intent());
        ListView lv = list(orders, R.id.order_list);
        TestServer.waitFor(() -> count(lv) == 2);
        View pull = orders.findViewById(R.id.order_list);
        long t = SystemClock.uptimeMillis();
        // Five events at y 10 to 410: action 0 (DOWN) at the start, 1 (UP) at the end, and 2
        // (MOVE) between. The 400 px downward pull starts a refresh.
        for (int y = 0; y <= 400; y += 100) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? 0 : y == 400 ? 1 : 2, 10, 10 + y, 0));
        }
        assertTrue(((PullToRefreshListView) pull).isRefreshing());
        // The unpaid tab is chosen while the refresh runs, and the list must end with that tab's
        // single order.
        tab(orders, R.id.order_status_unpay, 1);
        assertEquals("共6件商品", rowText(lv, 0, R.id.mine_order_total_count));
    }

    @Test
    public void aFailedLaterPageKeepsTheListAndLoadsAgain() throws Exception {
        TestServer.newUser(app);
        Address address = address("张三", 1);
        // 21 orders fill a first page of 20 with one left for page two.
        for (int i = 0; i < 21; i++) {
            order(address);
        }
        OrderListActivity orders = open(OrderListActivity.class, new Intent());
        ListView lv = list(orders, R.id.order_list);
        TestServer.waitFor(() -> count(lv) == 20);
        TestServer.offline();
        // Reaching the last row while offline makes the page request fail. The 20 rows stay and
        // the empty tips stay hidden.
        row(lv, 19);
        toast("网络请求失败，请检查网络！");
        assertEquals(View.GONE, orders.findViewById(R.id.no_order_tips).getVisibility());
        // start is called again to bring the server back before retrying.
        TestServer.start();
        // The list scrolls away and back to the last row, so reaching the end fires the page
        // request again and loads order 21.
        row(lv, 18);
        row(lv, 19);
        TestServer.waitFor(() -> count(lv) == 21);
    }

    @Test
    public void orderListTabsPagesPaysAgainAndCancels() throws Exception {
        TestServer.newUser(app);
        Address address = address("张三", 1);
        // One unpaid order, then 20 that are cancelled. The first page shows 20 cancelled rows,
        // and the unpaid one appears at position 20 once page two loads.
        order(address);
        for (int i = 0; i < 20; i++) {
            long id = order(address);
            ok(l -> OrderService.cancleOrder(app.userId, id, l));
        }
        final OrderListActivity orders = open(OrderListActivity.class, new Intent());
        final ListView lv = list(orders, R.id.order_list);
        TestServer.waitFor(() -> count(lv) == 20);
        // A second of idle time must not load more: the count stays 20 until the last row is
        // reached.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(20, count(lv));
        assertEquals("交易取消", rowText(lv, 0, R.id.order_status_text));
        row(lv, 19);
        TestServer.waitFor(() -> count(lv) == 21);
        assertEquals("待付款", rowText(lv, 20, R.id.order_status_text));

        tab(orders, R.id.order_status_unpay, 1);
        assertEquals("应付款：", rowText(lv, 0, R.id.pay_tips));
        // Paying again from the list ends cancelled, so the row stays unpaid.
        row(lv, 0).findViewById(R.id.pay_this).performClick();
        payWithAlipay();
        assertEquals("待付款", rowText(lv, 0, R.id.order_status_text));

        // The all tab starts again from one page of 20, and scrolling to the end loads order 21 a
        // second time.
        tab(orders, R.id.order_status_all, 20);
        row(lv, 19);
        TestServer.waitFor(() -> count(lv) == 21);
        // Row 20 is the unpaid order. A posted runnable scrolls near the end and lays the list out
        // again before the cancel reply arrives. After the success toast, the unpaid tab must be
        // empty.
        row(lv, 20).findViewById(R.id.cancle_order).performClick();
        confirmDialog();
        // 应答到来前又滚到底
        new Handler(Looper.getMainLooper()).post(() -> {
            lv.setSelection(lv.getCount() - 2);
            lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
            lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        });
        toast("操作成功");
        tab(orders, R.id.order_status_unpay, 0);
    }

    @Test
    public void orderDetailShowsTheOrderPaysAndCancels() throws Exception {
        TestServer.newUser(app);
        Address address = address("张三", 1);
        // The first order is cancelled on the server only after its detail page has loaded, so
        // cancelling from that page fails.
        long refused = order(address);
        order(address);
        final OrderListActivity orders = open(OrderListActivity.class, new Intent());
        ListView lv = list(orders, R.id.order_list);
        TestServer.waitFor(() -> count(lv) == 2);
        lv.performItemClick(row(lv, 0), 1, 0);
        final OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        TestServer.waitFor(() -> text(detail, R.id.order_detail_status).equals("待付款"));
        // The header amounts fit together as 36.29 − 10.0 − 2.39 = 23.90.
        assertEquals("订单金额：¥36.29", text(detail, R.id.order_detail_price_header));
        assertEquals("运费：10.0元　服务费：2.39元", text(detail, R.id.order_detail_post_fee_header));
        assertEquals("收货人：张三", text(detail, R.id.order_detail_cons));
        assertEquals("地址：广东深圳南山区张三家", text(detail, R.id.order_detail_address));

        // Payment ends cancelled. Cancelling afterwards succeeds, and the status turns to
        // cancelled.
        detail.findViewById(R.id.order_detail_pay).performClick();
        payWithAlipay();
        detail.findViewById(R.id.order_detail_cancle).performClick();
        confirmDialog();
        toast("取消成功");
        TestServer.waitFor(() -> text(detail, R.id.order_detail_status).equals("交易取消"));

        // Opened by order_id with a refer event, the page first shows unpaid. The server then
        // cancels the order underneath it, and the page's cancel gets the failure toast.
        final OrderDetailActivity other = open(OrderDetailActivity.class, new Intent().putExtra("order_id", refused)
                .putExtra("key_refer_event_id", new LogCacheModel()));
        TestServer.waitFor(() -> text(other, R.id.order_detail_status).equals("待付款"));
        ok(l -> OrderService.cancleOrder(app.userId, refused, l));
        other.findViewById(R.id.order_detail_cancle).performClick();
        confirmDialog();
        toast("操作失败");
    }

    @Test
    public void aShippedOrderShowsItsTracking() throws Exception {
        // The listener is kept in an array so its sid response header can be read after the reply,
        // for cacheUser.
        final BaseVollyListener[] login = new BaseVollyListener[1];
        String reply = ok(l -> UserService.login("13800000000", "123456", app.deviceInfo, "1", login[0] = l));
        UserUtils.cacheUser(app, JSONUtils.toObject(reply, new TypeReference<FFResponse<User>>() {
        }).data, login[0].responseHeaders.get("sid"), null);

        // The list opens filtered by OrderComState.SHIPPED, so row 0 must be a shipped order of
        // this account.
        final OrderListActivity orders = open(OrderListActivity.class, new Intent().putExtra("order_status", OrderComState.SHIPPED));
        ListView lv = list(orders, R.id.order_list);
        TestServer.waitFor(() -> count(lv) > 0);
        assertEquals("卖家已发货", rowText(lv, 0, R.id.order_status_text));
        lv.performItemClick(row(lv, 0), 1, 0);
        final OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        TestServer.waitFor(() -> text(detail, R.id.order_detail_status).equals("卖家已发货"));
        assertEquals("顺丰速运", text(detail, R.id.order_detail_post_com));
        assertEquals("SF1000000001", text(detail, R.id.order_detail_post_sn));

        detail.findViewById(R.id.check_log).performClick();
        final LogisticalActivity logis = open(LogisticalActivity.class, shadowOf(detail).getNextStartedActivity());
        final ListView rows = list(logis, R.id.list);
        // The tracking page must list four rows, with row 0 holding the text checked below.
        TestServer.waitFor(() -> count(rows) == 4);
        assertEquals("【杭州】快件正在派送中，派送员：李师傅 13900000000", rowText(rows, 0, R.id.tv1));
        // The back button must finish the tracking page.
        logis.findViewById(R.id.logistical_back).performClick();
        assertTrue(logis.isFinishing());
    }
}
