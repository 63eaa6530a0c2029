/*
 * Application subclass that, at start, fills device and app details into base-class fields, keeps
 * a per-install random id in preferences, starts the shared helpers, then loads the saved user and
 * favourites. It also holds the screen size and two UI flags that screens read and set between
 * them.
 */
package com.ixvira.ffhj;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixvira.core.QijiApplication;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseService;
import com.ixvira.core.utils.FFDBUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.core.utils.PropertiesUtils;
import com.ixvira.core.wechat.WechatPayUtil;
import com.ixvira.ffhj.constant.BaseConstant;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.utils.FavorUtils;

import java.util.UUID;

public class HjApplication extends QijiApplication {
    public String userPhone;
    public String nickname;
    public String avatar;
    public long loginTime = -1;
    public String packageName;
    /** 屏幕宽高（像素），setPhoneSize 之前为 0 */
    public int width;
    public int height;
    private boolean loginChange;
    /**
     * Starts true, so the cart notice shows until something turns it off.
     */
    private boolean showWarning = true;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceHost = getString(R.string.service_host);
        packageName = getPackageName();
        osVersion = Build.VERSION.RELEASE;
        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
        // The id is made once and stored under APP_UUID, so later launches reuse the same value;
        // commit writes it synchronously.
        uuid = PhoneUtils.getPreferences(this).getString("APP_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PhoneUtils.getEditor(this).putString("APP_UUID", uuid).commit();
        }
        channel = BaseConstant.CHANNEL;
        try {
            // If the package lookup fails, appVersionName keeps its previous value and start-up
            // goes on.
            appVersionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        BaseService.init(this, "ice");
        FFDBUtils.init(this, BaseConstant.DB_NAME);
        PropertiesUtils.init(this);
        ImageLoaderUtil.init(this);
        WechatPayUtil.initWechatInfo(BaseConstant.WX_APP_ID, BaseConstant.WX_APP_SECRET);

        // User, favourites and logger info come last, after the helpers above are set up.
        UserUtils.loadUser(this);
        FavorUtils.fillFavor(this);
        QijiLogger.resetBasicInfo(this);
    }

    /**
     * Reads the default display's metrics in pixels; call it from a screen that has a
     * WindowManager.
     */
    public void setPhoneSize(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    /** 登录状态是否变过（“我的”页据此刷新） */
    public boolean isLoginChange() {
        return loginChange;
    }

    public void setIsLoginChange(boolean loginChange) {
        this.loginChange = loginChange;
    }

    /** 购物车提示条是否还要显示 */
    public boolean isShowWarning() {
        return showWarning;
    }

    public void setIsShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
    }
}
