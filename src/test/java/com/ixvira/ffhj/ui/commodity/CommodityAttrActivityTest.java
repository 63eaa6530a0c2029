/*
 * Robolectric tests of the option page CommodityAttrActivity, which the goods page starts from its
 * put_in_cart button. attrsIntent opens a CommodityActivity with a refer event and captures the
 * intent it starts. build turns that intent into a fresh option page, which pick, click and addOne
 * then drive. The tests cover a logged-out local cart with stock and purchase-limit checks, goods
 * whose saleAttrs are null, and a logged-in user. That user reaches the page from the favourites
 * list and adds to the server cart, which is then read back through ShopCartService.getList.
 */
package com.ixvira.ffhj.ui.commodity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.ui.activity.MyCollectionActivity;
import com.ixvira.ffhj.model.CommodityDetail;
import com.ixvira.ffhj.model.ShoppingCartGoods;
import com.ixvira.ffhj.service.ShopCartService;
import com.ixvira.ffhj.utils.FavorUtils;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixvira.ffhj.ui.commodity.CommodityActivityTest.open;
import static com.ixvira.ffhj.TestServer.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommodityAttrActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** 未登录：选规格，库存跟随所选商品；+/− 受库存与限购约束（§5-21）；放入本地购物车，同商品同规格合并，超出限购被拒 */
    @Test
    public void optionsStockLimitAndLocalCart() throws Exception {
        // Goods 101. The detail is read back from the intent so that the stock expectation comes
        // from the same data the page shows.
        Intent intent = attrsIntent(101);
        CommodityDetail detail = (CommodityDetail) intent.getSerializableExtra("key_goods_item");
        CommodityAttrActivity attrs = build(intent);
        assertTrue(attrs.findViewById(R.id.buy_count_add).isEnabled());
        assertEquals("每人限购5件", text(attrs, R.id.buy_count_limit_tips));
        // Confirming before any option is picked must be refused.
        click(attrs, R.id.confirm_buy_btn);
        assertEquals("请选择属性", ShadowToast.getTextOfLatestToast());
        pick(attrs, 1); // 零度，无货
        assertEquals("0", text(attrs, R.id.commidity_storage));
        click(attrs, R.id.confirm_buy_btn);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        pick(attrs, 0); // 原味
        assertEquals("原味 ", text(attrs, R.id.attrs_tips));
        // Option 0 must show the stock of products[0].
        assertEquals(String.valueOf(detail.products[0].storge), text(attrs, R.id.commidity_storage));
        // Five presses against a limit of five stop the count at 5, show the limit toast and
        // disable the add button.
        for (int i = 0; i < 5; i++) {
            click(attrs, R.id.buy_count_add);
        }
        assertEquals("5", text(attrs, R.id.buy_count_num));
        assertEquals("已到限购数", ShadowToast.getTextOfLatestToast());
        assertFalse(attrs.findViewById(R.id.buy_count_add).isEnabled());
        // One press of reduce takes the count back to 4, so this round adds 4 pieces.
        click(attrs, R.id.buy_count_reduce);
        assertEquals("4", text(attrs, R.id.buy_count_num));
        click(attrs, R.id.confirm_buy_btn);
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        // The result code and finishing state are checked only after a second of frames has been
        // drawn.
        CommodityActivityTest.drawFrames(attrs);
        assertEquals(CommodityAttrActivity.RES_CODE_BUY, shadowOf(attrs).getResultCode());
        assertTrue(attrs.isFinishing());

        // Each fresh page adds option 0 at its starting count. The first gives 4 + 1 = 5, within
        // the limit. The second would give 6, so it is refused and the cart stays at 5.
        addOne(build(intent));
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        addOne(build(intent));
        assertEquals("超出限购数量", ShadowToast.getTextOfLatestToast());
        List<ShoppingCartGoods> cart = ShopCartService.getList();
        // Three additions of the same goods and option merge into one line rather than three.
        assertEquals(1, cart.size());
        assertEquals(101, cart.get(0).itemId);
        assertEquals(5, cart.get(0).number);
        assertEquals("1011", cart.get(0).goodsAttrId);
        assertEquals(10101, cart.get(0).productId);
    }

    /** 有 products 而没有 saleAttrs 的商品按无规格商品加入（§5-22） */
    @Test
    public void productsWithoutSaleAttrs() throws Exception {
        Intent intent = attrsIntent(201);
        CommodityDetail detail = (CommodityDetail) intent.getSerializableExtra("key_goods_item");
        // Only saleAttrs is cleared on the deserialized detail; products stay. The changed detail
        // is put back into the intent before the page is built.
        detail.saleAttrs = null;
        // No option is picked: with saleAttrs null, a plain confirm must succeed.
        click(build(intent.putExtra("key_goods_item", detail)), R.id.confirm_buy_btn);
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(201, ShopCartService.getList().get(0).itemId);
    }

    /** 登录后：收藏列表的购物车按钮打开规格页，加入服务端购物车，同规格合并，服务端的限购拒绝提示“超出限购” */
    @Test
    public void loggedInFromFavouritesCartButton() throws Exception {
        final HjApplication app = (HjApplication) RuntimeEnvironment.getApplication();
        TestServer.newUser(app);
        CommodityActivity page = open(new Intent(app, CommodityActivity.class).putExtra("comm_id", 101L));
        // Liking goods 101 and waiting for FavorUtils to report it gives the favourites list
        // exactly one row.
        page.findViewById(R.id.like_this).performClick();
        TestServer.waitFor(() -> FavorUtils.isFavor(101));
        final MyCollectionActivity favs = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        final ListView list = (ListView) favs.findViewById(R.id.col_list);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.commidity_cart_button).performClick();
        // The cart button starts the option page only after a reply, so the test peeks until an
        // intent exists and then takes it.
        TestServer.waitFor(() -> shadowOf(favs).peekNextStartedActivity() != null);
        Intent intent = shadowOf(favs).getNextStartedActivity();
        // Each round adds the starting count plus its presses. Round 0 adds 1 + 1 = 2 and round 1
        // adds 1 + 2 = 3, reaching 5. Round 2 would add 2 more for a total of 7, above 5, so the
        // server refuses it.
        for (int n = 0; n < 3; n++) {
            CommodityAttrActivity attrs = build(intent);
            pick(attrs, 0);
            click(attrs, R.id.buy_count_add);
            if (n == 1) click(attrs, R.id.buy_count_add);
            // The reply arrives asynchronously, so the toast is cleared first and the wait below
            // then sees only this round's toast.
            ShadowToast.reset();
            click(attrs, R.id.confirm_buy_btn);
            TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(n < 2 ? "成功加入购物车" : "超出限购数量", ShadowToast.getTextOfLatestToast());
        }
        final String[] reply = new String[1];
        // The raw reply is captured through a one-element array and parsed afterwards with a
        // Jackson TypeReference into the FFResponse list.
        ShopCartService.getList(app.userId, new BaseVollyListener() {
            public void onResponse(String s) {
                reply[0] = s;
            }
        });
        TestServer.waitFor(() -> reply[0] != null);
        List<ShoppingCartGoods> cart = JSONUtils.toObject(reply[0], new TypeReference<FFResponse<List<ShoppingCartGoods>>>() {
        }).data;
        assertEquals(1, cart.size());
        assertEquals(5, cart.get(0).number);
        assertEquals("1011", cart.get(0).goodsAttrId);
    }

    /** 从商品页（带日志缓存，如各列表）点“放入购物车”得到的规格页 Intent */
    private static Intent attrsIntent(long id) throws Exception {
        // The intent carries comm_id and a LogCacheModel refer event. The same intent object is
        // passed to open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityActivity.class).putExtra("comm_id", id);
        CommodityActivity page = open(intent.putExtra("key_refer_event_id", new LogCacheModel()));
        page.findViewById(R.id.put_in_cart).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    private static CommodityAttrActivity build(Intent intent) {
        return Robolectric.buildActivity(CommodityAttrActivity.class, intent).setup().get();
    }

    private static void addOne(CommodityAttrActivity attrs) {
        pick(attrs, 0);
        click(attrs, R.id.confirm_buy_btn);
    }

    /**
     * Clicks child index of attrs_list; tests use 0 and 1, so the list must hold at least as many
     * options.
     */
    private static void pick(CommodityAttrActivity attrs, int index) {
        ((ViewGroup) attrs.findViewById(R.id.attrs_list)).getChildAt(index).performClick();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
