/*
 * Opens the article screen through the app's own intent builder and checks it against the test
 * server. It covers the header and counts from the topic info request, the WebView loading the
 * page, the like toggle and its icon, the share extras, and a goods link in the page opening the
 * product screen. Other tests cover a logged-out user being sent to login, a like refused by the
 * server, and taps made before the info arrives. open() resets request counting and waits for the
 * like text, so each test starts after the first info response.
 */
package com.ixvira.ffhj.find.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.ui.UmengShareActivity;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;
import com.ixvira.ffhj.utils.HjUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ixvira.ffhj.find.ui.FindFragmentTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 文章页：网页、赞与评论数、点赞与取消、文中商品链接、分享；未登录时点赞与写评论先去登录 */
@RunWith(RobolectricTestRunner.class)
public class FindDetailActivityTest {
    private static final long TOPIC = 2;   // 种子：「进口啤酒怎么选」，栏目「体验」
    private FindDetailActivity detail;
    private TextView likes;

    @Before
    public void setUp() throws Exception {
        // Each test starts the server itself; the refused and offline tests then change that
        // state.
        TestServer.start();
    }

    @Test
    public void articleCountsLikeShareAndGoodsLink() throws Exception {
        TestServer.newUser((HjApplication) RuntimeEnvironment.getApplication());
        open();
        FindFragmentTest.settle();
        // Exactly one info request finished while settling, so opening the article asks for it
        // only once.
        assertEquals(1, count("hj_topic/info?"));
        assertEquals("体验", ((TextView) detail.findViewById(R.id.topic_detail_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.comment_count)).getText().toString().matches("评论\\(\\d+\\)"));
        WebView web = (WebView) detail.findViewById(R.id.find_detail);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(url(), shadowOf(web).getLastLoadedUrl());
        // The loading dialog stays up until the web page has finished as well, not just the info
        // request.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // 等网页也加载完
        // Robolectric's WebView does not really load pages, so the finish callback is called by
        // hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, url());   // WebView 加载完网页
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Strips every non-digit, so a text of 赞(7) gives 7. The two waits below then expect 赞(8)
        // and then 赞(7) again.
        final int n = Integer.parseInt(likes.getText().toString().replaceAll("\\D", ""));
        detail.findViewById(R.id.like_this_bottom).performClick();
        TestServer.waitFor(() -> likes.getText().toString().equals("赞(" + (n + 1) + ")"));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        ImageView zan = (ImageView) detail.findViewById(R.id.like_this_bottom_img);
        assertEquals(R.mipmap.ic_zan_yes, shadowOf(zan.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.like_this_bottom).performClick();
        TestServer.waitFor(() -> likes.getText().toString().equals("赞(" + n + ")"));
        assertEquals("取消点赞", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_zan_no, shadowOf(zan.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.share).performClick();
        // The share extras carry the article title, the page URL and the topic id.
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(UmengShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("进口啤酒怎么选", share.getStringExtra("share_title"));
        assertEquals(url(), share.getStringExtra("share_url"));
        assertEquals(TOPIC, share.getLongExtra("share_data", 0));

        // 点文中的商品链接：WebView 把它交给 WebViewClient
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.shopapp.example/ice/hj_detail/page/101"));
        // The link handler returned true and started the product screen. It took the trailing 101
        // of the link as the commodity id.
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(101L, goods.getLongExtra(CommodityActivity.KEY_COMMODITY_ID, 0));
    }

    @Test
    public void loggedOutLikeAndCommentAskForLogin() throws Exception {
        // No user is created in this test, so the app has no logged-in user.
        open();
        detail.findViewById(R.id.like_this_bottom).performClick();
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The detail screen asks for login with request code 12289, while the comment screen below
        // uses 0.
        assertEquals(12289, login.requestCode);

        detail.findViewById(R.id.show_comment).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TOPIC, intent.getLongExtra(FindDetailActivity.KEY_FIND_ID, 0));
        // Replays the intent the detail screen started into a real comment activity, so that
        // screen's own login check is exercised.
        FindAllCommentActivity comments = Robolectric.buildActivity(FindAllCommentActivity.class, intent).setup().get();
        comments.findViewById(R.id.comment_edit).performClick();
        login = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, login.requestCode);
        // The input box stays hidden when the user must log in first.
        assertFalse(comments.findViewById(R.id.comment_input).isShown());
    }

    @Test
    public void refusedLikeClosesTheDialog() throws Exception {
        ((HjApplication) RuntimeEnvironment.getApplication()).userId = 1L << 40;   // 服务端已没有这个账号
        open();
        WebView web = (WebView) detail.findViewById(R.id.find_detail);
        // Marks the page finished so the dialog checked afterwards belongs to the like request.
        shadowOf(web).getWebViewClient().onPageFinished(web, url());
        detail.findViewById(R.id.like_this_bottom).performClick();
        TestServer.toast("请求失败, not login");
        // The dialog opened for the like request is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeAndShareWaitForTheArticleInfo() throws Exception {
        // Going offline before opening means the topic info never arrives.
        TestServer.offline();
        Intent intent = HjUtils.getFindDetailIntent(Robolectric.setupActivity(android.app.Activity.class), TOPIC, url(), null);
        detail = Robolectric.buildActivity(FindDetailActivity.class, intent).setup().get();
        TestServer.toast("网络请求失败，请检查网络！");
        detail.findViewById(R.id.like_this_bottom).performClick();
        detail.findViewById(R.id.share).performClick();
        // Without the info, neither like nor share starts any activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    private static String url() {
        // The same string is asserted as the WebView's loaded URL and as the share URL.
        return "http://127.0.0.1:18093/ice/topic/" + TOPIC + ".html";
    }

    private void open() throws Exception {
        // Clears the counted requests so count() sees only requests made by this screen.
        FindFragmentTest.countRequests();
        Intent intent = HjUtils.getFindDetailIntent(Robolectric.setupActivity(android.app.Activity.class), TOPIC, url(), null);
        detail = Robolectric.buildActivity(FindDetailActivity.class, intent).setup().get();
        likes = (TextView) detail.findViewById(R.id.like_count);
        // The like text starts with 赞( only after the info response, so later steps can parse the
        // count.
        TestServer.waitFor(() -> likes.getText().toString().startsWith("赞("));
    }
}
