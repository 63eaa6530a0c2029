/*
 * Exercises favourites. As a guest, the goods page heart stores them locally through
 * CollectionService. After login, the collection screen offers to upload local favourites, and
 * later deletes go to the server. goodsPage opens goods pages through CommodityActivityTest.open,
 * and serverFavs reads the server's ids directly for checks. removeFirstByLongPress and
 * editSelectAllDelete drive the screen's two delete paths, and setUp starts the server before each
 * test.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.service.CollectionService;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;
import com.ixvira.ffhj.ui.commodity.CommodityActivityTest;
import com.ixvira.ffhj.utils.FavorUtils;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.ixvira.ffhj.TestServer.ok;
import static com.ixvira.ffhj.TestServer.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {
    /**
     * Used to log in with newUser and to pass userId to server calls.
     */
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = (HjApplication) RuntimeEnvironment.getApplication();
    }

    /** 未登录：商品页红心收藏到本地、再点取消；重复收藏同一商品无害；列表、长按删除、编辑全选批量删除，空时“去逛逛” */
    @Test
    public void localFavourites() throws Exception {
        // The heart toggles: the first click shows it liked, the second unliked, and it leaves no
        // local favourite.
        ImageView heart = (ImageView) goodsPage(102).findViewById(R.id.like_this);
        heart.performClick();
        assertEquals(R.mipmap.ic_liked_detail, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.mipmap.ic_like_detail, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(CollectionService.getAllColl().isEmpty());
        // 102 is favourited again, then 103. Collecting 102 once more through the service neither
        // adds a line nor moves it, so the order stays 103, 102.
        heart.performClick();
        goodsPage(103).findViewById(R.id.like_this).performClick();
        Commodity again = new Commodity();
        again.id = 102;
        CollectionService.collect(again);
        assertEquals(Arrays.asList(103L, 102L), ids(CollectionService.getAllColl()));

        MyCollectionActivity favs = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = (ListView) favs.findViewById(R.id.col_list);
        // Two entries; the first shows 103's title, and clicking it opens the goods page with 103
        // as comm_item.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("百威啤酒 500ml*12罐", ((TextView) list.getChildAt(0).findViewById(R.id.commidity_title)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(103, ((Commodity) shadowOf(favs).getNextStartedActivity().getSerializableExtra("comm_item")).id);
        // The long press removes 103, leaving only 102 for the batch delete.
        removeFirstByLongPress(list);
        assertEquals(Arrays.asList(102L), ids(CollectionService.getAllColl()));
        // After the batch delete the list and local storage are empty, and FavorUtils no longer
        // marks 102.
        editSelectAllDelete(favs);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(CollectionService.getAllColl().isEmpty());
        assertFalse(FavorUtils.isFavor(102));
        // The empty screen's button finishes with RESULT_OK and isShopping set.
        click(favs, R.id.btn_go_shopping);
        assertEquals(Activity.RESULT_OK, shadowOf(favs).getResultCode());
        assertTrue(shadowOf(favs).getResultIntent().getBooleanExtra("isShopping", false));
    }

    /** 登录后把本地收藏移到服务端（batch_favorite），再长按删除、批量删除服务端收藏 */
    @Test
    public void loginMovesLocalFavouritesToServer() throws Exception {
        goodsPage(104).findViewById(R.id.like_this).performClick();
        goodsPage(105).findViewById(R.id.like_this).performClick();
        // Two local favourites exist before login, so opening the screen asks whether to sync
        // them.
        TestServer.newUser(app);
        MyCollectionActivity favs = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本地有未同步收藏信息，是否同步到网络？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming uploads them; the wait lasts until the server holds both, then local storage
        // must be empty.
        TestServer.waitFor(() -> serverFavs().size() == 2);
        assertTrue(CollectionService.getAllColl().isEmpty());
        final ListView list = (ListView) favs.findViewById(R.id.col_list);
        assertEquals(2, list.getAdapter().getCount());

        // Deletes now go to the server and finish asynchronously, hence the waits on the list
        // count.
        removeFirstByLongPress(list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, serverFavs().size());
        editSelectAllDelete(favs);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(serverFavs().isEmpty());
    }

    /** 同步本地收藏失败（断网）：本地收藏留着 */
    @Test
    public void failedUploadKeepsLocalFavourites() throws Exception {
        goodsPage(104).findViewById(R.id.like_this).performClick();
        TestServer.newUser(app);
        // The screen is opened while online, so the question appears; going offline before
        // confirming makes the upload fail.
        Robolectric.buildActivity(MyCollectionActivity.class).setup();
        TestServer.offline();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> ShadowToast.showedToast("无法同步已收藏信息"));
        assertEquals(1, CollectionService.getAllColl().size());
    }

    /** 询问框出现后离开再回来，又问一次；两个都确认：第二次已无本地收藏可传 */
    @Test
    public void confirmingTheSyncTwice() throws Exception {
        goodsPage(104).findViewById(R.id.like_this).performClick();
        TestServer.newUser(app);
        ActivityController<MyCollectionActivity> c = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Pausing and resuming shows a second question. The later one is confirmed first and
        // uploads the single favourite.
        c.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> CollectionService.getAllColl().isEmpty() && serverFavs().size() == 1);
        // Confirming the first question then finds nothing local to upload, so its loading dialog
        // closes and the server still holds one.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, serverFavs().size());
    }

    /** 服务端对删除答复了无法解析的内容：提示删除不成功，列表不变 */
    @Test
    public void unreadableDeleteReply() throws Exception {
        TestServer.newUser(app);
        // Two favourites are created on the server, and the list waits until both load.
        ok(l -> CollectionService.collect(app.userId, 104, l));
        ok(l -> CollectionService.collect(app.userId, 105, l));
        MyCollectionActivity favs = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        final ListView list = (ListView) favs.findViewById(R.id.col_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        // 请求落到服务端替身答复图片（PNG）的路径上
        BaseService.BASE_HOST += "/img";
        // Both the plain and HTTPS host strings are changed, so either scheme gets the unreadable
        // reply.
        BaseService.BASE_HOST_HTTPS += "/img";
        // Both the long-press delete and the batch delete must report failure, and the list must
        // keep both lines.
        removeFirstByLongPress(list);
        toast("删除不成功");
        click(favs, R.id.title_text_right);
        click(favs, R.id.col_check_all);
        click(favs, R.id.col_del_check);
        toast("删除不成功");
        assertEquals(2, list.getAdapter().getCount());
    }

    private CommodityActivity goodsPage(long id) throws Exception {
        // Each goods page is opened by id through the goods page test's helper.
        return CommodityActivityTest.open(new Intent(app, CommodityActivity.class).putExtra("comm_id", id));
    }

    private static void removeFirstByLongPress(ListView list) {
        // Passes position 0 and id 0 for the first child, then picks the dialog's first entry,
        // which these tests use as delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static void editSelectAllDelete(MyCollectionActivity favs) {
        // Edit mode turns the title button into "完成"; check-all ticks cb_default.
        click(favs, R.id.title_text_right);
        assertEquals("完成", ((TextView) favs.findViewById(R.id.title_text_right)).getText().toString());
        click(favs, R.id.col_check_all);
        assertTrue(((CheckBox) favs.findViewById(R.id.cb_default)).isChecked());
        // The delete label shows a count of 1, so callers must reach this with exactly one
        // favourite left, as both do.
        assertEquals("删  除(1)", ((TextView) favs.findViewById(R.id.col_del_check)).getText().toString());
        click(favs, R.id.col_del_check);
    }

    /** 服务端的收藏 id（hj_item/favorite 的 GET） */
    private List<Long> serverFavs() throws Exception {
        // A one-element array carries the reply out of the listener; the wait ends once onResponse
        // has filled it.
        final String[] reply = new String[1];
        CollectionService.getAllIds(app.userId, new BaseVollyListener() {
            public void onResponse(String s) {
                reply[0] = s;
            }
        });
        TestServer.waitFor(() -> reply[0] != null);
        // The reply is parsed as FFResponse<List<Long>>, and its data is the list of favourite
        // ids.
        return JSONUtils.toObject(reply[0], new TypeReference<FFResponse<List<Long>>>() {
        }).data;
    }

    private static List<Long> ids(List<Commodity> goods) {
        // The ids are copied in list order, so the comparison with Arrays.asList also checks
        // ordering.
        Long[] ids = new Long[goods.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = goods.get(i).id;
        }
        return Arrays.asList(ids);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
