/*
 * Launches the app under Robolectric against the test server and taps through the splash screens
 * to reach MainActivity. It then waits for the recommendation list to fill and prints every
 * visible non-empty text in view-tree order. toMain is a public static walk from SplashActivity to
 * a running MainActivity.
 */
package com.ixvira.ffhj;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.ffhj.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * 应用的启动（README 的启动命令：mvn -q test -Dtest=AppStart）：在 Robolectric 中启动 SplashActivity，
 * 像用户一样走到 MainActivity，然后打印屏幕上可见的文字。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // 用户用手指操作
        // setup() runs the activity through create, start and resume before toMain inspects its
        // views.
        MainActivity main = toMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
        final AbsListView goods = ((PullToRefreshBase<?>) main.findViewById(R.id.recom_grid_view)).getRefreshableView();
        TestServer.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 2);
        // Running the main looper one second further lets delayed posted work finish before
        // printing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("== 屏幕上的文字：");
        print(main.getWindow().getDecorView());
    }

    /** 首次运行：引导页、性别与类别问卷；以后：2 秒的启动页。然后打开 MainActivity */
    public static MainActivity toMain(SplashActivity splash) throws Exception {
        ShadowLooper.idleMainLooper();
        // Idling first runs the splash's posted startup work; a visible guide pager then marks the
        // first-run path.
        if (splash.findViewById(R.id.vp_guide).getVisibility() == View.VISIBLE) {
            ((ViewPager) splash.findViewById(R.id.vp_guide)).setCurrentItem(2);
            splash.findViewById(R.id.go_next).performClick();
            splash.findViewById(R.id.usertest_sex_m).performClick();
            splash.findViewById(R.id.usertest_next).performClick();
            final GridView cates = (GridView) splash.findViewById(R.id.usertest_gridview);
            TestServer.waitFor(() -> cates.getAdapter() != null && cates.getAdapter().getCount() > 0);
            // Picking a category is required, because finishing without one only shows a toast and
            // starts nothing.
            cates.performItemClick(null, 0, 0);
            splash.findViewById(R.id.usertest_finish).performClick();
        } else {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // Launching MainActivity from the intent the splash started keeps any extras it passed on,
        // such as an opened link.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so text inside a hidden container is
        // never printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
