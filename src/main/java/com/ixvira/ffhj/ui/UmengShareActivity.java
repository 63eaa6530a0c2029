/*
 * A share sheet pinned to the bottom of the window that posts content to one social platform
 * through the shared Umeng controller. initShareInfo builds the content from intent extras; when
 * no title is given it falls back to defaults that promote the app itself. Each platform button
 * picks a platform-specific content class and, when sharing the app, a matching description, then
 * calls postShare. The share callback shows a toast, logs success or error, and always finishes
 * the activity. The two description strings are mutable statics, so changing them through the
 * setters affects every later share in the process.
 */
package com.ixvira.ffhj.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.model.Commodity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享的Activity
 */
public class UmengShareActivity extends BaseActivity {

    /**
     * Intent extra keys that callers use to pass the share title, link, image, description, log
     * referral and log data.
     */
    public static final String KEY_SHARE_TITLE = "share_title";

    public static final String KEY_SHARE_URL   = "share_url";

    public static final String KEY_SHARE_IMG_URL   = "share_img";

    public static final String KEY_SHARE_DESC  = "share_desc";

    public static final String KEY_SHARE_REFER = "share_refer";

    public static final String KEY_SHARE_DATA  = "share_data";

    /**
     * The app's channel is appended to this default link when sharing the app.
     */
    public static final String SHARE_URL_DEFAULT   = "http://share.example/ice/r/hj_v_download?source=";

    public static final String SHARE_TITLE_DEFAULT = "纷纷惠家";

    /**
     * Not final: the static setters below replace it for every later share in the process.
     */
    public static String SHARE_DESC_DEFAULT = "不用不知道，用了吓一跳。超市，你还敢不敢再贵一点？";

    public static String SHARE_DESC_TO_ONE = "首家会员制电商，全球精选商品，全网最低价，限时体验中。";

    private Commodity comInfo;

    public String     title;

    public String     desc;

    public String     url;

    private UMImage image;

    private BaseVollyListener listener;

    private SHARE_MEDIA shareType;

    private BaseShareContent shareContent;

    /**
     * Click log written on cancel and on a successful share; its name is set per button in
     * onShareClick.
     */
    private LogClickModel clickModel;

    /**
     * True when sharing the app with default content, which enables the per-platform description
     * swaps in onShareClick.
     */
    private boolean isShareApp = true;

    private boolean     isNeedShort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_share_activity);

        if (mContext.width <= 0) {
            mContext.setPhoneSize(getWindowManager());
        }

        // Set before initShareInfo, which copies pageName into the click log.
        pageName = "share";

        getWindow().setGravity(Gravity.BOTTOM);

        initShareInfo();

        //View注解
        ViewUtils.inject(this);

        this.init();
    }

    /**
     * 从intent中加载数据, 没有标题时使用默认分享内容
     */
    private void initShareInfo() {
        clickModel = new LogClickModel();
        clickModel.clickType = "button";
        clickModel.pageName = pageName;

        // Any extras mark this as a content share, though the title check below can turn it back
        // into an app share.
        if (null != mExtras) {
            title = mExtras.getString(KEY_SHARE_TITLE);
            url  = mExtras.getString(KEY_SHARE_URL);
            desc = mExtras.getString(KEY_SHARE_DESC);
            String img = mExtras.getString(KEY_SHARE_IMG_URL);
            // A missing image URL falls back to the launcher icon.
            if (TextUtils.isEmpty(img)) {
                image = new UMImage(this, R.mipmap.ic_launcher);
            } else {
                image = new UMImage(this, img);
            }
            clickModel.refer = mExtras.getString(KEY_SHARE_REFER);
            clickModel.data = mExtras.get(KEY_SHARE_DATA);

            isShareApp= false;
        }

        // Without a title, all defaults replace whatever link and description were passed; for
        // example, extras carrying only a link still share the default download link with the
        // app's channel.
        if (TextUtils.isEmpty(title)) {
            isShareApp = true;

            title = SHARE_TITLE_DEFAULT;

            url  =  SHARE_URL_DEFAULT + mContext.channel;

            desc = SHARE_DESC_DEFAULT;
        }

        // Still null when no extras were given at all.
        if (null == image) {
            image = new UMImage(this, R.mipmap.ic_launcher);
        }

        // When no log data was passed, the share link is logged instead.
        if (clickModel.data == null) {
            clickModel.data = url;
        }
    }

    private void init() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @OnClick({R.id.rl_share_weixin, R.id.rl_share_friendscircle, R.id.rl_share_qzone, R.id.rl_share_qq, R.id.rl_share_sina, R.id.rl_share_cancel})
    public void onShareClick(View v) {
        String name = "";
        // Cleared so that a click matching no case leaves nothing to post from an earlier click.
        shareContent = null;
        shareType = null;
        switch (v.getId()) {
            case R.id.rl_share_qq:
                shareContent = new QQShareContent();
                shareType = SHARE_MEDIA.QQ;
                // desc is a field, so this choice persists: QQ followed by Sina shares on Sina
                // with the QQ description.
                if(isShareApp)
                    desc = SHARE_DESC_TO_ONE;
                name = "share_to_qq";
                break;
            case R.id.rl_share_qzone:
                shareContent = new QZoneShareContent();
                shareType = SHARE_MEDIA.QZONE;
                if(isShareApp)
                    desc = SHARE_DESC_DEFAULT;
                name = "share_to_qzone";
                break;
            case R.id.rl_share_sina:
                shareContent = new SinaShareContent();
                shareType = SHARE_MEDIA.SINA;
                name = "share_to_sina";
                break;
            case R.id.rl_share_weixin:
                shareContent = new WeiXinShareContent();
                if(isShareApp)
                    desc = SHARE_DESC_TO_ONE;
                shareType = SHARE_MEDIA.WEIXIN;
                name = "share_to_wechat";
                break;
            case R.id.rl_share_friendscircle:
                if(isShareApp)
                    desc = SHARE_DESC_DEFAULT;
                shareContent = new CircleShareContent();
                shareType = SHARE_MEDIA.WEIXIN_CIRCLE;
                name = "share_to_friendscircle";
                break;
            case R.id.rl_share_cancel:
                clickModel.name = "share_cancel";
                QijiLogger.writeLog(clickModel);
                // Cancel logs and closes at once, without posting.
                finish();
                return;
            default:
                break;
        }

        // Only the five platform buttons reach postShare.
        if (null != shareContent) {
            postShare();
        }
        // The success log written from onComplete carries whatever name clickModel holds at that
        // moment.
        clickModel.name = name;
    }

    /**
     * 分享的具体实现
     */
    private void postShare() {
        String t = title;
        String c = desc;

        // WeChat Moments shows only one text line, so the description is used for both title and
        // content.
        if (shareType == SHARE_MEDIA.WEIXIN_CIRCLE) {
            t = desc;
            c = desc;
        }

        if (shareType == SHARE_MEDIA.SINA) {
            // 如果是微博 Title字段也需要拼上 URL
            t = t + url;
        }

        shareContent.setTitle(t);
        shareContent.setShareContent(c);
        shareContent.setShareImage(image);
        shareContent.setTargetUrl(url);

        // The controller is static and shared, so the content is set on it right before posting.
        UmengUtils.shareController.setShareMedia(shareContent);

        UmengUtils.shareController.postShare(mContext, shareType, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                ToastUtils.showShortToast(mContext, "开始分享.");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 200 means success and gets a toast and the click log; 40000 is ignored without a
                // message; -101 adds an extra note; any other code, for example 500, produces the
                // message "分享失败[500] ", which is logged and shown.
                if (eCode == 200) {
                    ToastUtils.showShortToast(mContext, "分享成功");
                    QijiLogger.writeLog(clickModel);
                } else if (40000 == eCode){
                    // 错误码 40000 时不提示
                }else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }

                    eMsg = "分享失败[" + eCode + "] " + eMsg;
                    QijiLogger.postErrorLog(eMsg);
                    ToastUtils.showShortToast(mContext, eMsg);
                }

                // Runs after every outcome, so the sheet always closes when the share finishes.
                finish();
            }
        });
    }

    /**
     *  获取 一跳
     */
    public static String getSHARE_DESC_DEFAULT() {
        // Returns the shared app-share description used for QZone and WeChat Moments.
        return SHARE_DESC_DEFAULT;
    }

    /**
     * 设置 一跳
     */
    public static void setSHARE_DESC_DEFAULT(String SHARE_DESC_DEFAULT) {
        // Replaces the description for all later app shares in the process.
        UmengShareActivity.SHARE_DESC_DEFAULT = SHARE_DESC_DEFAULT;
    }

    /**
     *  获取 一荐
     */
    public static String getSHARE_DESC_TO_ONE() {
        // Returns the shared app-share description used for QQ and WeChat.
        return SHARE_DESC_TO_ONE;
    }

    /**
     * 设置 一荐
     */
    public static void setSHARE_DESC_TO_ONE(String SHARE_DESC_TO_ONE) {
        // Replaces the QQ and WeChat app-share description for all later shares.
        UmengShareActivity.SHARE_DESC_TO_ONE = SHARE_DESC_TO_ONE;
    }
}
