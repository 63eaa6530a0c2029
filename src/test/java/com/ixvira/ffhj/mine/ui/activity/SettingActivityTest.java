/*
 * Checks the settings page: its version text, the cache size reported through PackageManager and
 * its clearing, the push toggle stored in preferences, the update check and the about page. The
 * second test calls the page's private stats observer from another thread and expects the size to
 * appear once the main looper runs. begin, click and next come from RegisterLoginTest, and text
 * comes from TestServer.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.text.format.Formatter;

import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.CommonWebViewActivity;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import static com.ixvira.ffhj.TestServer.*;
import static com.ixvira.ffhj.mine.ui.activity.RegisterLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 设置页：版本、缓存大小与清理、推送开关、检查更新、关于我们 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void settings() throws Exception {
        HjApplication app = begin();
        // 设备上本应用的缓存大小（宿主的 PackageManager 所知）
        PackageManager pm = app.getPackageManager();
        PackageStats stats = new PackageStats(app.getPackageName());
        // A 3 MiB cache is registered with the shadow PackageManager for the page to report. A
        // file is saved in the image loader's disk cache so clearing can be seen to remove it.
        stats.cacheSize = 3 * 1024 * 1024;
        shadowOf(pm).addPackage(pm.getPackageInfo(app.getPackageName(), 0), stats);
        String url = "http://127.0.0.1/cached.png";
        DiskCache disk = ImageLoader.getInstance().getDiskCache();
        disk.save(url, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(disk.get(url).exists());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The size arrives asynchronously, so queued main-thread work runs before the texts are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("1.0", text(setting, R.id.mine_setting_version));
        assertEquals(Formatter.formatFileSize(app, stats.cacheSize), text(setting, R.id.mine_setting_cache));
        click(setting, R.id.mine_setting_clear_cache);
        // After clearing, the size reads 0.0KB and the cached file is gone, whether get returns
        // null or a missing file.
        assertEquals("0.0KB", text(setting, R.id.mine_setting_cache));
        assertEquals("清理成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(disk.get(url) == null || !disk.get(url).exists());

        // The toggle starts checked, and each click flips the stored flag. Each read uses the
        // opposite default, so a missing key fails the assertion.
        assertTrue(((android.widget.CheckBox) setting.findViewById(R.id.mine_setting_messagepush)).isChecked());
        click(setting, R.id.mine_setting_messagepush);
        assertFalse(UserUtils.getPreferences(app).getBoolean("umeng_auto_push", true));
        click(setting, R.id.mine_setting_messagepush);
        assertTrue(UserUtils.getPreferences(app).getBoolean("umeng_auto_push", false));

        // The update check reports the latest version, and about us opens the web page with its
        // title and URL extras.
        click(setting, R.id.mine_setting_update);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        click(setting, R.id.go_about_us);
        Intent about = next(CommonWebViewActivity.class);
        assertEquals("关于我们", about.getStringExtra("key_title"));
        assertEquals("http://topic.example/about/about.htm", about.getStringExtra("key_url"));
    }

    /** 设备在 binder 线程上交来缓存大小 */
    @Test
    public void cacheSizeFromABinderThread() throws Exception {
        HjApplication app = begin();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Reads the page's private observer by reflection so it can be called like the system
        // would call it.
        Field field = SettingActivity.class.getDeclaredField("myStatsObserver");
        field.setAccessible(true);
        IPackageStatsObserver observer = (IPackageStatsObserver) field.get(setting);
        PackageStats stats = new PackageStats(app.getPackageName());
        stats.cacheSize = 2048;
        Throwable[] thrown = new Throwable[1];
        // The callback runs on a new thread, and anything it throws is kept in the array, since a
        // thread's exception would not otherwise reach the test. join ensures it has finished
        // before the check.
        Thread binder = new Thread(() -> {
            try {
                observer.onGetStatsCompleted(stats, true);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        binder.start();
        binder.join();
        assertNull(thrown[0]);
        // The size shows only after the main looper runs, after the worker thread has returned.
        ShadowLooper.idleMainLooper();
        assertEquals(Formatter.formatFileSize(app, 2048), text(setting, R.id.mine_setting_cache));
    }
}
