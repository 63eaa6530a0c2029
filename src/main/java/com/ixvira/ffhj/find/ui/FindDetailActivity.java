/*
 * Shows one topic's article in a WebView, with a bar for likes, the comment count, a like toggle,
 * a link to the comments and sharing. The article URL and topic id come from intent extras.
 * initDatas fetches the like and comment counts into findInfo on every resume and after login, and
 * resetLikeStyle draws the like state from them. The preload dialog shown in onCreate is closed by
 * whichever comes second, the page-load finish or the counts reply, with isAllFinish marking the
 * first arrival. Like and unlike share likeListener, which logs the click on success and fetches
 * the counts again.
 */
package com.ixvira.ffhj.find.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.find.model.FindLikeCommentCount;
import com.ixvira.ffhj.find.service.FindService;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.UmengShareActivity;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;

import org.codehaus.jackson.type.TypeReference;

public class FindDetailActivity extends BaseActivity {
    public static final String KEY_FIND_URL = "key_find_url";
    /**
     * FindAllCommentActivity reads the topic id under this same key.
     */
    public static final String KEY_FIND_ID = "key_find_id";

    @ViewInject(R.id.topic_detail_title)
    private TextView topicDetailTitle;
    @ViewInject(R.id.like_count)
    private TextView likeCountText;
    @ViewInject(R.id.comment_count)
    private TextView commentCount;
    @ViewInject(R.id.find_detail)
    private WebView detailWeb;
    @ViewInject(R.id.like_this_bottom_img)
    private ImageView zanBottomImg;// 底部赞图片
    private String detailUrl;
    private long topicId;
    private BaseVollyListener likeListener;
    private PreloadDialog preloadDialog;
    private FindLikeCommentCount findInfo;
    /**
     * Set by the first of page-load finish or counts reply, so the second one closes the dialog.
     */
    private boolean isAllFinish;
    private LogClickModel logClickModel;
    /**
     * Comes from the extras and may be null; when present it gives click logs their refer and
     * event id.
     */
    private LogCacheModel logCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_news_detail);

        UmengUtils.initShareController(this);

        ViewUtils.inject(this);

        // Read from the extras under the same key this screen uses when it opens a commodity page.
        logCache = (LogCacheModel) mExtras.get("key_refer_event_id");
        preloadDialog = new PreloadDialog(this, true);
        preloadDialog.show();
        // Used as the page name in click logs and passed on as the refer value to commodity and
        // share screens.
        pageName = "article_detail";

        initViews();
    }

    private void initViews() {
        Bundle extras = getIntent().getExtras();
        WebSettings setting = detailWeb.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(true);
        detailWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Commodity links are caught here: the text after the prefix is parsed as a long
                // id and opened in CommodityActivity. Returning true keeps the WebView from
                // loading the link; all other URLs load in place.
                if (url.startsWith("http://api.shopapp.example/ice/hj_detail/page/")) {// 商品详情页链接
                    Intent intent = new Intent(FindDetailActivity.this, CommodityActivity.class);
                    LogCacheModel cacheModel = new LogCacheModel();
                    cacheModel.refer = pageName;
                    intent.putExtra("key_refer_event_id", cacheModel);
                    String commId = url.replace("http://api.shopapp.example/ice/hj_detail/page/", "");
                    intent.putExtra("comm_id", Long.parseLong(commId));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finish only sets the flag; a later finish or counts reply closes the
                // dialog.
                if (isAllFinish) {
                    preloadDialog.dismiss();
                }
                isAllFinish = true;
            }
        });

        detailUrl = extras.getString(KEY_FIND_URL);
        detailWeb.loadUrl(detailUrl);

        topicId = extras.getLong(KEY_FIND_ID);

        likeListener = new BaseVollyListener(this) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                preloadDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                FFResponse<String> result = JSONUtils.toObject(response, new TypeReference<FFResponse<String>>() {
                });
                if (result == null) {
                    ToastUtils.showShortToast(mContext, "请求失败");
                    preloadDialog.dismiss();
                } else {
                    if (result.status.equals("error")) {
                        ToastUtils.showShortToast(mContext, "请求失败, " + result.error);
                        preloadDialog.dismiss();
                    } else {
                        // findInfo still holds the state from before the request, so like being
                        // true means this was an unlike.
                        ToastUtils.showShortToast(mContext, findInfo.like ? "取消点赞" : "点赞成功");
                        QijiLogger.writeLog(logClickModel);
                        // Fetches the counts again so the like count and style reflect the change.
                        initDatas();
                    }
                }
            }
        };
    }

    /**
     * The like label is disabled once liked, and the icon switches between the liked and unliked
     * images.
     */
    private void resetLikeStyle() {
        likeCountText.setText(String.format("赞(%s)", findInfo.likeCount));
        likeCountText.setEnabled(!findInfo.like);
        if (findInfo.like) {
            zanBottomImg.setImageResource(R.mipmap.ic_zan_yes);
        } else {
            zanBottomImg.setImageResource(R.mipmap.ic_zan_no);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from login reloads here, because the user id may have changed; the
        // comments screen uses code 0, and the counts there refresh through onResume.
        if (requestCode == UserConstant.ACTIVITY_REQ_CODE_LOGIN) {
            preloadDialog.show();
            initDatas();
        }
    }

    private void initDatas() {
        // Sends the current userId along with the topic, and the reply's like field then drives
        // the like toggle.
        FindService.getLikeAndCommentCount(topicId, mContext.userId, new BaseVollyListener(FindDetailActivity.this) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                // An error also counts as an arrival, so the dialog still closes once the page has
                // loaded.
                if (isAllFinish) {
                    preloadDialog.dismiss();
                }
                isAllFinish = true;
            }

            @Override
            public void onResponse(String response) {
                FFResponse<FindLikeCommentCount> result = JSONUtils.toObject(response,
                        new TypeReference<FFResponse<FindLikeCommentCount>>() {
                        });
                if (result == null) {
                    ToastUtils.showShortToast(mContext, "请求失败");
                } else if ("error".equals(result.status)) {
                    ToastUtils.showShortToast(mContext, "请求失败，" + result.error);
                } else {
                    findInfo = result.data;
                    resetLikeStyle();
                    topicDetailTitle.setText(findInfo.getType());
                    commentCount.setText(String.format("评论(%s)", findInfo.commentCount));
                }
                if (isAllFinish) {
                    preloadDialog.dismiss();
                }
                isAllFinish = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the counts on every return to this screen, for example after posting a
        // comment.
        initDatas();
    }

    @OnClick({R.id.go_back, R.id.like_this_bottom, R.id.show_comment, R.id.share, R.id.like_this_bottom})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.like_this_bottom:
                if (findInfo != null) // 文章信息没取到时不能点赞
                    doLike();
                break;
            case R.id.show_comment:
                Intent intent = new Intent(this, FindAllCommentActivity.class);
                intent.putExtra(KEY_FIND_ID, topicId);
                startActivityForResult(intent, 0);
                break;
            case R.id.share:
                if (findInfo == null) // 文章信息没取到时没有可分享的内容
                    break;
                intent = new Intent(this, UmengShareActivity.class);
                intent.putExtra("share_title", findInfo.title);
                intent.putExtra("share_desc", findInfo.summary);
                intent.putExtra("share_img", findInfo.picUrl);
                intent.putExtra("share_url", detailUrl);
                intent.putExtra("share_refer", pageName);
                intent.putExtra("share_data", findInfo.id);
                // resetLogClick reads findInfo.id, which the null check above ensures.
                resetLogClick();
                logClickModel.name = "go_share_article";
                QijiLogger.writeLog(logClickModel);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new click model for each click, taking refer and event id from logCache when
     * present; each caller then sets the name.
     */
    private void resetLogClick() {
        logClickModel = new LogClickModel();
        logClickModel.pageName = pageName;
        if (logCache != null) {
            logClickModel.refer = logCache.pageName;
            logClickModel.eventId = logCache.eventId;
        }
        logClickModel.clickType = "button";
        logClickModel.data = findInfo.id;
    }

    /**
     * Picks like or unlike from the current findInfo.like. A logged-out user is logged at once and
     * sent to login with the code onActivityResult handles; a logged-in click is logged only when
     * likeListener sees success.
     */
    private void doLike() {
        long userId = mContext.userId;
        resetLogClick();
        if (userId > 0) {
            preloadDialog.show();
            if (!findInfo.like) {// 未点赞
                logClickModel.name = "praise_article";
                FindService.likeTopic(topicId, userId, likeListener);
            } else {
                logClickModel.name = "cancel_praise_article";
                FindService.unlikeTopic(topicId, userId, likeListener);
            }
        } else {
            logClickModel.name = "not_login_praise";
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_LOGIN);
            QijiLogger.writeLog(logClickModel);
        }
    }
}
