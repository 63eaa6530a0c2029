package com.ixvira.ffhj.service;

import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.model.User;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.model.ShoppingCartGoods;
import com.ixvira.ffhj.ui.service.UserService;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 服务层经 http 与 https 与服务端替身往来，并解析其答复 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private HjApplication app;
    private String reply;
    private final BaseVollyListener listener = new BaseVollyListener() {
        public void onResponse(String response) {
            reply = response;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = (HjApplication) RuntimeEnvironment.getApplication();
    }

    private String await() throws Exception {
        TestServer.waitFor(() -> reply != null);
        String result = reply;
        reply = null;
        return result;
    }

    @Test
    public void categoryGoodsComeNewestFirstTwentyAPage() throws Exception {
        ItemService.getCommiityItems(1, 1L, "show_time", listener);
        FFResponse<PageResponse<Commodity>> page = JSONUtils.toObject(await(), new TypeReference<FFResponse<PageResponse<Commodity>>>() {
        });
        assertEquals(20, page.data.result.size());
        assertEquals(2, page.data.totalPage);
        for (int i = 1; i < page.data.result.size(); i++) {
            assertTrue(page.data.result.get(i - 1).id > page.data.result.get(i).id);
        }
    }

    @Test
    public void loggedInCartAddMergesAndCounts() throws Exception {
        TestServer.newUser(app);
        ShoppingCartGoods goods = new ShoppingCartGoods();
        goods.userId = app.userId;
        goods.itemId = 102;
        goods.number = 2;
        ShopCartService.add(goods, listener);
        await();
        ShopCartService.add(goods, listener);
        await();
        ShopCartService.getList(app.userId, listener);
        FFResponse<List<ShoppingCartGoods>> list = JSONUtils.toObject(await(), new TypeReference<FFResponse<List<ShoppingCartGoods>>>() {
        });
        assertEquals(1, list.data.size());
        assertEquals(4, list.data.get(0).number);
        ShopCartService.count(app.userId, listener);
        FFResponse<Integer> count = JSONUtils.toObject(await(), new TypeReference<FFResponse<Integer>>() {
        });
        assertEquals(4, count.data.intValue());
    }

    @Test
    public void loginWithWrongPasswordIsRefused() throws Exception {
        UserService.login("13800000000", "654321", app.deviceInfo, "1", listener);
        FFResponse<User> response = JSONUtils.toObject(await(), new TypeReference<FFResponse<User>>() {
        });
        assertEquals("error", response.status);
        assertEquals("error password", response.error);
    }
}
