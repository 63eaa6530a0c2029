/*
 * Settings screen that shows and toggles the push preference, shows the app version and the app's
 * cache size, clears cache, opens an about page and runs a manual update check. onCreate injects
 * views and handlers, prepares a click log model and calls init. init reads the stored push flag
 * and the version, then asks PackageManager, through reflection, for package stats. That answer
 * arrives later in MyStatsObserver, which posts the formatted cache size to the UI thread. Each
 * click other than back resets the shared logClickModel, sets its name in the matching branch and
 * writes it once after the switch.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.utils.ImageLoaderUtil;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.CommonWebViewActivity;
import com.ixvira.ffhj.ui.MainActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.Method;

public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.mine_setting_cache)
    private TextView mineCache;
    @ViewInject(R.id.mine_setting_messagepush)
    private CheckBox msgPush;
    @ViewInject(R.id.mine_setting_version)
    private TextView mineVersion;
    String versionName;
    /**
     * Kept from onCreate so that init and clear can invoke hidden methods on it through
     * reflection.
     */
    private PackageManager mPm;
    /**
     * One model is reused for every click: onClick resets it, sets a name and writes it, so no
     * field should be relied on across clicks.
     */
    private LogClickModel logClickModel;

    /**
     * Created in onCreate before init runs, because init hands it to getPackageSizeInfo.
     */
    private MyStatsObserver myStatsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_setting);
        mPm = getPackageManager();
        myStatsObserver = new MyStatsObserver();
        // Injection binds the checkbox listener here, before init runs, so the setChecked call in
        // init reaches onCheckedChanged whenever the stored flag differs from the layout's initial
        // state.
        ViewUtils.inject(this);

        pageName = "my_setting";
        logClickModel = new LogClickModel();
        logClickModel.pageName = pageName;

        logClickModel.eventId = QijiLogger.buildEventId(mContext);

        init();
    }

    /**
     * Persists the flag under the same key and default (true) that UserUtils.isPushMsg reads, then
     * switches the push service on or off to match.
     */
    @OnCompoundButtonCheckedChange(R.id.mine_setting_messagepush)
    public void onCheckedChanged(CompoundButton buttonView,
                                 Boolean isChecked) {
        UserUtils.getEditor(mContext)
                .putBoolean("umeng_auto_push", isChecked)
                .commit();

        PushManager pushManager = PushManager.getInstance();
        if (isChecked) {
            pushManager.turnOnPush(mContext);
        } else {
            pushManager.turnOffPush(mContext);
        }
    }

    private void init() {
        // Push counts as on when the key was never written.
        boolean push = UserUtils.getPreferences(mContext).getBoolean(
                "umeng_auto_push", true);
        msgPush.setChecked(push);
        // If reading the version fails, versionName stays null and the version label is set to
        // null, which shows empty.
        try {
            versionName = getVersionName();
        } catch (Exception e) {
            e.getStackTrace();
        }
        mineVersion.setText(versionName);

        // getPackageSizeInfo is hidden, so it is called through reflection
        Class<?> pmClz;
        // The class is looked up through a class loader and the method through getDeclaredMethod;
        // invoking it on mPm dispatches to the concrete manager. Any failure is only printed,
        // which leaves the cache label at its layout value. On success the result comes back
        // asynchronously to myStatsObserver, not from invoke.
        try {
            pmClz = MainActivity.class.getClassLoader().loadClass(
                    "android.content.pm.PackageManager");
            Method method = pmClz.getDeclaredMethod("getPackageSizeInfo",
                    new Class[]{String.class, IPackageStatsObserver.class});
            method.invoke(mPm,
                    new Object[]{mContext.packageName, myStatsObserver});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.setting_back, R.id.mine_setting_clear_cache,
            R.id.go_about_us, R.id.mine_setting_update})
    public void onClick(View v) {
        // Cleared before each branch sets its name, so values from an earlier click do not carry
        // into this log entry.
        logClickModel.reset();

        Intent intent;
        switch (v.getId()) {
            case R.id.setting_back:
                // Returns here, so leaving the page writes no click log.
                finish();
                return;
            case R.id.mine_setting_clear_cache:
                clear(mineCache);

                logClickModel.name = "clear_cache";
                break;
            case R.id.go_about_us:
                logClickModel.name = "go_about_us";

                intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra("key_title", "关于我们");
                intent.putExtra("key_url", "http://topic.example/about/about.htm");
                startActivity(intent);
                break;
            case R.id.mine_setting_update:
                logClickModel.name = "check_update";

                // Auto popup is off so that the listener below decides what to show. The listener
                // is registered before update starts so that the response reaches it.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                                                 UpdateResponse updateInfo) {
                        Log.e("现在联网状态----updateStatus=", updateStatus
                                + ",updateInfo=" + updateInfo);
                        // Status 0 opens the update dialog with the returned response; 1, 2 and 3
                        // each show a short toast, and any other status shows nothing.
                        switch (updateStatus) {
                            case 0:
                                UmengUpdateAgent.showUpdateDialog(mContext,
                                        updateInfo);
                                break;
                            case 1:
                                Toast.makeText(mContext, "已经是最新版本",
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(mContext, "请在WiFi下检测！",
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast
                                        .makeText(mContext, "超时", Toast.LENGTH_SHORT)
                                        .show();
                                break;

                            default:
                                break;
                        }
                    }
                });
                // Starts the check; the outcome arrives later in onUpdateReturned, after this
                // method has already written the log.
                UmengUpdateAgent.update(this);
                break;
            default:
                break;
        }

        // Reached for clear, about, update and any unlisted id; an unlisted id logs with whatever
        // reset left in name.
        QijiLogger.writeLog(logClickModel);
    }

    /**
     * Sets the label to zero and shows success at once, before the system call below runs, then
     * clears the image loader's disk cache and asks the system to free storage.
     * freeStorageAndNotify takes a long, and Method.invoke accepts the boxed Integer.MAX_VALUE
     * argument (2147483647 bytes, about 2 GiB) through widening. The label is not updated from the
     * call's outcome.
     */
    private void clear(View view) {
        // 清空手机缓存
        mineCache.setText("0.0KB");
        Toast.makeText(mContext, "清理成功！", Toast.LENGTH_SHORT).show();

        ImageLoaderUtil.clearDiskCache();

        Class<?> pmClz;
        try {
            pmClz = MainActivity.class.getClassLoader().loadClass(
                    "android.content.pm.PackageManager");
            Method method = pmClz.getDeclaredMethod("freeStorageAndNotify",
                    new Class[]{long.class, IPackageDataObserver.class});
            method.invoke(mPm, new Object[]{Integer.MAX_VALUE,
                    new MyPackageDataObserver()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the versionName of this app's own package with no flags. getPackageInfo can throw
     * NameNotFoundException, which init catches.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        return packInfo.versionName;
    }

    /**
     * Receives the result of freeStorageAndNotify; its callback body is empty, so success or
     * failure is not reported.
     */
    private class MyPackageDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(final String packageName,
                                      final boolean succeeded) throws RemoteException {

        }
    }

    /**
     * The system calls this with the package stats on a binder thread, not the UI thread, hence
     * the runOnUiThread hop before touching the label. cacheSize is in bytes, and Formatter scales
     * it to a readable B, kB or MB string.
     */
    private class MyStatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            long cacheSize = pStats.cacheSize;
            final String cache = Formatter.formatFileSize(getApplicationContext(),
                    cacheSize);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mineCache.setText(cache);
                }
            });
        }

    }

}
