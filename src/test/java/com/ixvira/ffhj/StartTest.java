/*
 * Checks both launch paths of SplashActivity against the test server. On the first run, the
 * three-page guide, the sex question and the category question must be answered in order. The
 * answers are stored through CacheUtils, and the share texts supplied by the server arrive. On a
 * later run, the image splash shows for two seconds, and a link in the launching intent is passed
 * through MainActivity to the goods page.
 */
package com.ixvira.ffhj;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.ffhj.ui.MainActivity;
import com.ixvira.ffhj.ui.UmengShareActivity;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;
import com.ixvira.ffhj.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 启动：首次运行的引导页与问卷，以后的启动页；然后是 MainActivity */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Each test gets the application Robolectric created for it, and TestServer.start has
        // already pointed the shared request queue at it.
        app = (HjApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunShowsGuideAndQuestionnaireThenMain() throws Exception {
        // Blanking both static share texts first means the later wait can only succeed once the
        // server reply has replaced them.
        UmengShareActivity.setSHARE_DESC_DEFAULT("");
        UmengShareActivity.setSHARE_DESC_TO_ONE("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager guide = (ViewPager) splash.findViewById(R.id.vp_guide);
        assertTrue(guide.isShown());
        assertEquals(3, guide.getAdapter().getCount());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_img).getVisibility());
        // go_next stays hidden until the last guide page is current.
        assertEquals(View.GONE, splash.findViewById(R.id.go_next).getVisibility());
        guide.setCurrentItem(2);
        assertTrue(splash.findViewById(R.id.go_next).isShown());

        splash.findViewById(R.id.go_next).performClick();
        assertTrue(splash.findViewById(R.id.usertest_1).isShown());
        // Going on without a sex choice must show a toast and keep step 2 hidden.
        splash.findViewById(R.id.usertest_next).performClick();
        assertEquals("请选性别", ShadowToast.getTextOfLatestToast());
        assertTrue(!splash.findViewById(R.id.usertest_2).isShown());
        splash.findViewById(R.id.usertest_sex_f).performClick();
        splash.findViewById(R.id.usertest_next).performClick();
        assertTrue(splash.findViewById(R.id.usertest_2).isShown());
        // Choosing female stores 1 as the user's sex.
        assertEquals(1, CacheUtils.getUserSex(app));

        final GridView cates = (GridView) splash.findViewById(R.id.usertest_gridview);
        TestServer.waitFor(() -> cates.getAdapter() != null && cates.getAdapter().getCount() > 0);
        // The test server returns four categories, and row 1 is the second one.
        assertEquals(4, cates.getAdapter().getCount());
        View second = cates.getAdapter().getView(1, null, cates);
        assertEquals("零食牛奶", ((TextView) second.findViewById(R.id.usertest_item)).getText().toString());
        splash.findViewById(R.id.usertest_finish).performClick();
        assertEquals("请选你喜欢的类别", ShadowToast.getTextOfLatestToast());
        // Finishing with no category chosen starts no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        cates.performItemClick(second, 1, 1);
        splash.findViewById(R.id.usertest_finish).performClick();
        // The second category's value 2 is stored as the liked category, and the splash finishes
        // into MainActivity.
        assertEquals(2L, CacheUtils.getUserLikecate(app));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // 分享语来自服务端
        TestServer.waitFor(() -> "惠家：进口好物、家居日用，会员价天天享".equals(UmengShareActivity.SHARE_DESC_DEFAULT));
        assertEquals("我在惠家发现了好多物美价廉的好东西，一起来看看吧！", UmengShareActivity.SHARE_DESC_TO_ONE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("推荐", ((TextView) main.findViewById(R.id.title_text_main)).getText().toString());
    }

    @Test
    public void laterRunShowsSplashTwoSecondsAndPassesLinkOn() throws Exception {
        // Only the call's side effect matters here: the app then counts as already run, so the
        // splash takes the later-run path.
        PhoneUtils.isNewVersion(app); // 此前已运行过一次
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ffhj://open?action=commDetail&id=102"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Splitting the two seconds into two one-second steps checks that nothing starts before
        // the delay ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.findViewById(R.id.splash_img).isShown());
        assertTrue(!splash.findViewById(R.id.vp_guide).isShown());
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity itself turns the commDetail link with id 102 into a goods-page intent
        // carrying comm_id 102.
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(102L, goods.getLongExtra("comm_id", 0));
    }
}
