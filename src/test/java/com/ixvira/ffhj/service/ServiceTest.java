/*
 * Calls the service classes directly, without screens, and checks the raw string replies from the
 * test server. One shared listener stores each reply in a field; await() polls until it is set and
 * then clears it, so calls must be sent and awaited one at a time. Replies are parsed with Jackson
 * TypeReferences into FFResponse wrappers. The last test opens its own socket that accepts
 * connections and records request headers but never answers, to time the timeout and retry of
 * BaseService's three request kinds.
 */
package com.ixvira.ffhj.service;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ixvira.core.service.BaseService;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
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
        // Clearing reply before returning lets the next await wait for a fresh answer. A second
        // reply arriving before the first was taken would overwrite it.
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
        // 20 results with totalPage 2 fix the page size at 20. Each id must be strictly smaller
        // than the one before, so ids fall with no repeats.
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
        // The same item is added twice with number 2. The list must merge it into one line of 4,
        // and count must report 4, the summed quantity rather than the number of lines.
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
        // A wrong password still comes back as a normal reply with status "error", not as a Volley
        // error.
        assertEquals("error", response.status);
        assertEquals("error password", response.error);
    }

    /** 服务器收下请求却不答：XML 请求带着它的请求头；三种请求都是 5 秒超时、重试一次（再等 10 秒）后报错，不会无限重试 */
    @Test
    public void silentServerTimesOutAfterOneRetry() throws Exception {
        final List<String> heads = new ArrayList<>();
        final List<Socket> open = new ArrayList<>();
        // Port 0 lets the system pick a free port. Every accepted socket is kept open and never
        // written to, so clients can fail only by timing out.
        final ServerSocket silent = new ServerSocket(0);
        new Thread(() -> {
            try {
                // accept() throws once silent is closed below, which ends this loop and the
                // thread.
                while (true) {
                    Socket socket = silent.accept();
                    open.add(socket);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    StringBuilder head = new StringBuilder();
                    // Reading stops at the blank line that ends the HTTP header, so request bodies
                    // are never read.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        head.append(line).append('\n');
                    }
                    // The list is guarded because this thread fills it while the test thread reads
                    // it.
                    synchronized (heads) {
                        heads.add(head.toString());
                    }
                }
            } catch (Exception closed) {
            }
        }).start();
        // A one-element array lets the anonymous listener increment a count that the loop below
        // reads.
        final int[] errors = {0};
        BaseVollyListener failed = new BaseVollyListener() {
            public void onResponse(String response) {
            }

            public void onErrorResponse(VolleyError error) {
                errors[0]++;
            }
        };
        String host = "http://127.0.0.1:" + silent.getLocalPort();
        long start = System.currentTimeMillis();
        BaseService.doRequest(host, null, null, "string", Request.Method.GET, null, failed);
        BaseService.doJSONRequest(host, null, null, "json", null, "{}", failed);
        BaseService.doXMLRequest(host, null, null, "xml", null, "<xml/>", failed);
        // Idling the main looper lets the error callbacks be delivered. The 25 s cap stops waiting
        // if retries never end.
        while (errors[0] < 3 && System.currentTimeMillis() - start < 25000) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        silent.close();
        for (Socket socket : open) {
            socket.close();
        }
        assertEquals(3, errors[0]);
        assertTrue(System.currentTimeMillis() - start > 10000);   // 5 秒 + 10 秒，不是 Volley 默认的 2.5 秒
        String xml = null;
        synchronized (heads) {
            for (String head : heads) {
                // Only the head of the POST /xml request is kept; if several arrive, the last one
                // wins.
                if (head.startsWith("POST /xml ")) {
                    xml = head;
                }
            }
        }
        assertTrue(xml, xml.contains("Content-Type: text/xml") && xml.contains("osType: Android"));
    }
}
