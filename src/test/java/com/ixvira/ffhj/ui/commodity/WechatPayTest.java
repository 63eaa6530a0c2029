/*
 * Drives one WeChat payment through the UI and checks that nothing ends up paid. The test signs up
 * a new user, saves an address, confirms an order for one unit of goods 102 through OrderService
 * and takes the order id from the user's order list. It then opens OrderDetailActivity on that id
 * and waits for the unpaid label. Tapping pay and then the WeChat row must start WXEntryActivity
 * and raise no toast. WXEntryActivity is run with that intent and finishes at once, then the
 * detail screen is resumed, and both the screen and the server's copy of the order must still show
 * waiting-for-payment and unpaid.
 */
package com.ixvira.ffhj.ui.commodity;

import android.content.Intent;
import android.widget.TextView;

import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.wechat.WechatPayUtil;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.model.HjOrderModel;
import com.ixvira.ffhj.model.OrderComState;
import com.ixvira.ffhj.model.OrderGoodsModel;
import com.ixvira.ffhj.model.OrderModel;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.model.PayStatus;
import com.ixvira.ffhj.service.AddressService;
import com.ixvira.ffhj.service.OrderService;
import com.ixvira.ffhj.wxapi.WXEntryActivity;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.ixvira.ffhj.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 微信支付：统一下单（设置 wx_unifiedorder_url 指向的替身）得到 prepay_id，微信 SDK 替身答未付，订单仍待付款 */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest {

    /**
     * Fetches one order through OrderService.getOrder and unwraps the data field of the FFResponse
     * envelope, so the test checks the server's copy of the order and not what the screen shows.
     */
    private static OrderModel order(long orderId, long userId) throws Exception {
        return JSONUtils.toObject(ok(l -> OrderService.getOrder(orderId, userId, l)), new TypeReference<FFResponse<OrderModel>>() {
        }).data;
    }

    @Test
    public void wechatPayFromTheOrderDetailAnswersUnpaidAndTheOrderStaysWaiting() throws Exception {
        TestServer.start();
        HjApplication app = (HjApplication) RuntimeEnvironment.getApplication();
        TestServer.newUser(app);
        Address address = new Address();
        address.userId = app.userId;
        address.consignee = "张三";
        address.mobile = "13912345678";
        address.province = "广东";
        address.city = "深圳";
        address.district = "南山区";
        address.address = "科技园1号";
        address.isDefault = 1;
        OrderGoodsModel line = new OrderGoodsModel();
        line.goodsId = 102;
        line.goodsNumber = 1;
        HjOrderModel newOrder = new HjOrderModel();
        newOrder.shoppingCartModels = new ArrayList<>();
        newOrder.shoppingCartModels.add(line);
        // The address is saved on the server first, and the copy the server returns goes into the
        // order instead of the local object, so it carries whatever the server filled in, such as
        // its id.
        newOrder.address = JSONUtils.toObject(ok(l -> AddressService.create(address, l)), new TypeReference<FFResponse<Address>>() {
        }).data;
        newOrder.userId = app.userId;
        ok(l -> OrderService.conformOrder(newOrder, l));
        // The new user's order listing is read and its first entry taken as the order just
        // confirmed, which holds only while this user has placed no other order.
        long orderId = JSONUtils.toObject(ok(l -> OrderService.getOrderList(app.userId, 1, 1, null, l)),
                new TypeReference<PageResponse<OrderModel>>() {
                }).result.get(0).id;

        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("order_id", orderId).putExtra("key_refer_event_id", new LogCacheModel())).setup();
        OrderDetailActivity detail = controller.get();
        TextView status = detail.findViewById(R.id.order_detail_status);
        // Waiting for the 待付款 label shows the screen has loaded the order before the pay button is
        // used.
        TestServer.waitFor(() -> status.getText().toString().equals("待付款"));

        WechatPayUtil.wxapi = null; // 静态的 SDK 句柄，否则停在同一 JVM 中前一个测试的页面上
        // Clearing earlier toasts means the null check below sees only a toast raised by this
        // payment attempt.
        ShadowToast.reset();
        detail.findViewById(R.id.order_detail_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay_wechat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 正在创建微信支付信息
        // 统一下单成功才把 PayReq 交给微信，微信答复到 WXEntryActivity；失败时提示"调起支付错误：..."
        final Intent[] toWechat = new Intent[1];
        // The wait stops on whichever comes first, a started activity or a toast, so a failed
        // unified order ends the wait at once and is then caught by the toast assertion.
        TestServer.waitFor(() -> (toWechat[0] = shadowOf(detail).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(WXEntryActivity.class.getName(), toWechat[0].getComponent().getClassName());
        // The detail screen is paused while WXEntryActivity handles the intent, as it would be
        // when another screen comes to the front, and it is resumed afterwards.
        controller.pause();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, toWechat[0]).setup().get().isFinishing());

        controller.resume();
        // After resume the progress dialog has to close before the label is read, so the check
        // does not run before the screen has handled the answer.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("待付款", status.getText().toString());
        // The server is checked as well, so an unpaid answer must leave both the combined order
        // state and the pay status unchanged.
        OrderModel onServer = order(orderId, app.userId);
        assertEquals(OrderComState.WAITINGFORPAY, onServer.userOrderComState);
        assertEquals(PayStatus.UNPAYED, onServer.payStatus);
    }
}
