package com.ixvira.ffhj.mine.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.ffhj.service.AddressService;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.model.OrderGoodsModel;
import com.ixvira.ffhj.ui.commodity.OrderConfirmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收货地址：列表、添加（省市区滚轮）、编辑、设为默认、删除、输入检查；确认订单选地址 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = (HjApplication) RuntimeEnvironment.getApplication();
        Service.use(app);
        TestServer.newUser(app);
    }

    /** BaseService.application 是静态的，停在本 JVM 第一个测试的应用上：指向本测试的应用 */
    private static class Service extends BaseService {
        static void use(HjApplication app) {
            application = app;
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toast(String text) throws Exception {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static AddressManageActivity manage(boolean isCheck) throws Exception {
        final AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class,
                new Intent().putExtra("is_check", isCheck)).setup().get();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return manage;
    }

    private static View row(AddressManageActivity manage, int i) {
        ShadowLooper.idleMainLooper();
        ListView list = manage.findViewById(R.id.address_list);
        assertTrue(i < list.getAdapter().getCount());
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String rowText(AddressManageActivity manage, int i, int id) {
        return ((TextView) row(manage, i).findViewById(id)).getText().toString();
    }

    /** 在 AddressAddActivity 中操作后，把它的结果交还地址列表 */
    private static void backToList(AddressManageActivity manage, ShadowActivity.IntentForResult started, AddressAddActivity add) {
        assertTrue(add.isFinishing());
        shadowOf(manage).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private static void fill(Activity add, int id, String value) {
        ((EditText) add.findViewById(id)).setText(value);
    }

    /** 地址对话框：省、市滚轮各点一项，确定 */
    private static void pickArea(AddressAddActivity add, int province, int city) {
        add.findViewById(R.id.ll_add_address_sel_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.id_province)).getChildAt(province).performClick();
        ((ViewGroup) dialog.findViewById(R.id.id_city)).getChildAt(city).performClick();
        dialog.findViewById(R.id.bt_dialog_confirm).performClick();
    }

    private static AddressAddActivity addNew(AddressManageActivity manage, ShadowActivity.IntentForResult[] started) {
        manage.findViewById(R.id.address_add).performClick();
        started[0] = shadowOf(manage).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AddressAddActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        AddressManageActivity manage = manage(true);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.address_empty).getVisibility());

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AddressAddActivity add = addNew(manage, started);
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("请填写收货人姓名");
        fill(add, R.id.et_add_adress_name, "李四");
        fill(add, R.id.et_add_adress_phone, "1380000");
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("请填写正确的电话号码");
        fill(add, R.id.et_add_adress_phone, "13912345678");
        fill(add, R.id.et_add_adress_stre, "科技园1号");
        fill(add, R.id.et_add_adress_postcode, "518000");
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("请填写区域信息");
        pickArea(add, 1, 1);
        assertEquals("广东深圳市南山区", text(add, R.id.tv_add_adress_area));
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("新建地址保存成功");
        backToList(manage, started[0], add);
        assertEquals("李四", rowText(manage, 0, R.id.address_item_consignee));
        assertEquals("广东深圳南山区科技园1号", rowText(manage, 0, R.id.address_item_detail));
        assertEquals(View.VISIBLE, row(manage, 0).findViewById(R.id.address_item_default).getVisibility());

        add = addNew(manage, started);
        fill(add, R.id.et_add_adress_name, "王五");
        fill(add, R.id.et_add_adress_phone, "13912345679");
        fill(add, R.id.et_add_adress_stre, "长安街2号");
        fill(add, R.id.et_add_adress_postcode, "100000");
        pickArea(add, 0, 0);
        add.findViewById(R.id.cb_default).performClick();
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("新建地址保存成功");
        backToList(manage, started[0], add);
        assertEquals(View.GONE, row(manage, 0).findViewById(R.id.address_item_default).getVisibility());
        assertEquals(View.VISIBLE, row(manage, 1).findViewById(R.id.address_item_default).getVisibility());

        ListView list = manage.findViewById(R.id.address_list);
        list.performItemClick(row(manage, 0), 0, 0);
        started[0] = shadowOf(manage).getNextStartedActivityForResult();
        add = Robolectric.buildActivity(AddressAddActivity.class, started[0].intent).setup().get();
        assertEquals("编辑地址", text(add, R.id.title_text));
        fill(add, R.id.et_add_adress_name, "李四四");
        add.findViewById(R.id.cb_default).performClick();
        add.findViewById(R.id.bt_confirm_address).performClick();
        toast("编辑地址保存成功");
        backToList(manage, started[0], add);
        assertEquals("李四四", rowText(manage, 0, R.id.address_item_consignee));
        assertEquals(View.VISIBLE, row(manage, 0).findViewById(R.id.address_item_default).getVisibility());
        assertEquals(View.GONE, row(manage, 1).findViewById(R.id.address_item_default).getVisibility());

        row(manage, 1).findViewById(R.id.address_item_edit).performClick();
        started[0] = shadowOf(manage).getNextStartedActivityForResult();
        add = Robolectric.buildActivity(AddressAddActivity.class, started[0].intent).setup().get();
        add.findViewById(R.id.bt_del_address).performClick();
        toast("删除成功");
        backToList(manage, started[0], add);
        assertEquals(1, list.getAdapter().getCount());

        manage = manage(true);
        assertEquals(1, ((ListView) manage.findViewById(R.id.address_list)).getAdapter().getCount());
        assertEquals("李四四", rowText(manage, 0, R.id.address_item_consignee));
        assertEquals(View.VISIBLE, row(manage, 0).findViewById(R.id.address_item_default).getVisibility());
    }

    private void create(String consignee, int isDefault) throws Exception {
        Address a = new Address();
        a.userId = app.userId;
        a.consignee = consignee;
        a.mobile = "13912345678";
        a.zipcode = "100000";
        a.province = "北京";
        a.city = "北京";
        a.district = "朝阳区";
        a.address = consignee + "家";
        a.isDefault = isDefault;
        final boolean[] done = new boolean[1];
        AddressService.create(a, new BaseVollyListener() {
            public void onResponse(String s) {
                done[0] = true;
            }
        });
        TestServer.waitFor(() -> done[0]);
    }

    @Test
    public void orderConfirmGetsTheChosenAddressBack() throws Exception {
        create("赵六", 1);
        create("钱七", 0);
        OrderGoodsModel line = new OrderGoodsModel();
        line.goodsId = 102;
        line.goodsNumber = 1;
        ArrayList<OrderGoodsModel> lines = new ArrayList<>();
        lines.add(line);
        final OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, new Intent()
                .putExtra("order_cart_goods", lines).putExtra("key_refer_event_id", new LogCacheModel())).setup().get();
        TestServer.waitFor(() -> ((ViewGroup) confirm.findViewById(R.id.order_commidity_list)).getChildCount() == 1);
        assertEquals("赵六", text(confirm, R.id.order_address_cons));

        confirm.findViewById(R.id.order_address_main_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(confirm).getNextStartedActivityForResult();
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class, started.intent).setup().get();
        TestServer.waitFor(() -> ((ListView) manage.findViewById(R.id.address_list)).getAdapter().getCount() == 2);
        ((ListView) manage.findViewById(R.id.address_list)).performItemClick(row(manage, 1), 1, 0);
        assertTrue(manage.isFinishing());
        shadowOf(confirm).receiveResult(started.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals("钱七", text(confirm, R.id.order_address_cons));
        assertEquals("收货地址：北京朝阳区钱七家", text(confirm, R.id.order_address_detail));
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((ViewGroup) confirm.findViewById(R.id.order_commidity_list)).getChildCount());
    }
}
