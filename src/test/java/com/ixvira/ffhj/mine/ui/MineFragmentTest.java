/*
 * Tests the mine tab of the main screen against the test server, using static helpers imported
 * from TestServer and RegisterLoginTest. The logged-out test checks the header placeholders and
 * which screen each shortcut opens. It includes being sent to login and then on to the liked list
 * once a login result arrives. The logged-in test creates a user, two addresses and a free card
 * through the services. It then forces a reload by marking the login changed and pausing and
 * resuming the activity, and checks the card fields, default address and order shortcuts.
 */
package com.ixvira.ffhj.mine.ui;

import android.content.Intent;
import android.view.View;

import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.find.ui.FindTopicLikeActivity;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.mine.ui.activity.MyCollectionActivity;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.model.HuiJIaCard;
import com.ixvira.ffhj.model.OrderComState;
import com.ixvira.ffhj.service.AddressService;
import com.ixvira.ffhj.service.HuijiaCardService;
import com.ixvira.ffhj.ui.MainActivity;
import com.ixvira.ffhj.ui.commodity.OrderListActivity;
import com.ixvira.ffhj.ui.huijiacard.*;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.ixvira.ffhj.TestServer.*;
import static com.ixvira.ffhj.mine.ui.activity.RegisterLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** “我的”页：未登录与登录后的头部、惠家卡块、默认地址、各入口 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private HjApplication app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test works on this application instance, and newUser stores the user on it.
        app = begin();
    }

    @Test
    public void loggedOutShortcuts() throws Exception {
        mine();
        assertEquals("登录/注册", text(main, R.id.mine_user_phone));
        assertEquals("登录后查看默认地址", text(main, R.id.mine_user_address));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_hjc_no_card).getVisibility());
        click(main, R.id.go_my_shoppingcart);
        next(ShoppingCartActivity.class);
        click(main, R.id.mine_go_collect);
        next(MyCollectionActivity.class);
        click(main, R.id.huijia_goto_intro);
        // When logged out, the intro screen gets hasCard false.
        assertFalse(next(HuijiaCardIntroActivity.class).getBooleanExtra("hasCard", true));
        click(main, R.id.huijia_goto_try);
        next(HuijiaTryCardActivity.class);
        click(main, R.id.huijia_goto_buy);
        next(HuijiaCardBuyActivity.class);
        click(main, R.id.go_order_cancle);
        // The order shortcut needs login, while the cart and collection shortcuts open directly.
        next(LoginActivity.class);

        click(main, R.id.go_my_praise);
        Intent toLogin = next(LoginActivity.class);
        TestServer.newUser(app);
        // Delivering result code 16386 for that login intent after creating a user makes the
        // pending liked-list shortcut go on.
        shadowOf(main).receiveResult(toLogin, 16386, null);
        next(FindTopicLikeActivity.class);
    }

    @Test
    public void loggedInShowsCardAndDefaultAddress() throws Exception {
        TestServer.newUser(app);
        mine();
        assertEquals("测试用户", text(main, R.id.mine_user_phone));
        // With no address yet, the address line shows the add-address prompt.
        TestServer.waitFor(() -> "尚无默认地址，请点击添加地址".equals(text(main, R.id.mine_user_address)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_hjc_no_card).getVisibility());

        call(l -> AddressService.create(address("上海市", "上海市", "浦东新区", "世纪大道1号"), l));
        // Both addresses are flagged default; the later one is the address expected on screen.
        call(l -> AddressService.create(address("浙江省", "杭州市", "西湖区", "文三路2号"), l));
        // Parses the card from the free-card response so its number and expiry can be compared
        // with the screen.
        HuiJIaCard card = JSONUtils.<FFResponse<HuiJIaCard>>toObject(call(l -> HuijiaCardService.appllyFree(app.userId, l)),
                new TypeReference<FFResponse<HuiJIaCard>>() {
                }).data;
        // Marks the login state as changed so the pause and resume below make the tab load the
        // card and address again.
        app.setIsLoginChange(true);
        controller.pause().resume();
        TestServer.waitFor(() -> main.findViewById(R.id.mine_hjc_has_card).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.mine_hjc_no_card).getVisibility());
        assertEquals(card.cardNum, text(main, R.id.hjcard_num));
        assertEquals("测试用户", text(main, R.id.hjcard_user_name));
        // The expiry is shown as yyyy-MM-dd of expireTime in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(card.expireTime)), text(main, R.id.hjcard_extime));
        assertEquals("关于惠家卡", text(main, R.id.mine_hjc_focustxt));
        TestServer.waitFor(() -> "默认地址：浙江省杭州市西湖区文三路2号".equals(text(main, R.id.mine_user_address)));

        click(main, R.id.mine_hjc_has_card);
        next(MyHuijiaCardActivity.class);
        click(main, R.id.hjcard_goto_recharge);
        assertTrue(next(HuijiaCardBuyActivity.class).getBooleanExtra("hasCard", false));
        click(main, R.id.mine_hjc_focustxt);
        assertTrue(next(HuijiaCardIntroActivity.class).getBooleanExtra("hasCard", false));
        click(main, R.id.mine_go_myorder);
        // All orders opens without a status extra, while unpaid and done pass their enum value.
        assertNull(next(OrderListActivity.class).getSerializableExtra("order_status"));
        click(main, R.id.go_order_unpay);
        assertEquals(OrderComState.WAITINGFORPAY, next(OrderListActivity.class).getSerializableExtra("order_status"));
        click(main, R.id.go_order_done);
        assertEquals(OrderComState.DONE, next(OrderListActivity.class).getSerializableExtra("order_status"));
        click(main, R.id.go_my_praise);
        next(FindTopicLikeActivity.class);
    }

    /** 打开 MainActivity 并切到“我的” */
    private void mine() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.changeTo(3);
        // Idling runs the posted tab switch before tests read views.
        ShadowLooper.idleMainLooper();
    }

    private Address address(String province, String city, String district, String street) {
        Address a = new Address();
        a.userId = app.userId;
        a.consignee = "李四";
        a.mobile = app.userPhone;
        a.zipcode = "310000";
        a.province = province;
        a.city = city;
        a.district = district;
        a.address = street;
        // isDefault 1 flags the address as default, so each address created here claims the
        // default.
        a.isDefault = 1;
        return a;
    }
}
