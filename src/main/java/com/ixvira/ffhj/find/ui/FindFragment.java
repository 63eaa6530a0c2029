/*
 * Shows a paged article list with a swipeable image carousel above it, each filled by its own
 * service request started from init. The shared flag isAllFinish lets whichever first-round
 * response arrives second close the preload dialog. doHandler resets or advances page and, under
 * the isLoading guard, keeps one list request in flight. Its listener replaces or appends rows in
 * FindTopicAdapter and caches a log entry whose first element tags later clicks. Scrolling near
 * the end, pulling to refresh and tapping rows or carousel images lead back into these methods or
 * open a detail screen for result.
 */
package com.ixvira.ffhj.find.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.LogPvModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.adapter.ImageViewPagerAdapter;
import com.ixvira.core.widget.listener.PointPageChangeListener;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.find.model.FindShuffling;
import com.ixvira.ffhj.find.model.FindTopic;
import com.ixvira.ffhj.find.service.FindService;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.ui.BaseFragment;
import com.ixvira.ffhj.ui.LoadingFooterView;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 文章列表页
 */
public class FindFragment extends BaseFragment implements BaseVollyListener.ILoadingStatus {

    @ViewInject(R.id.topic_list)
    private PullToRefreshListView refListView;
    /**
     * Inner list taken from the pull-to-refresh wrapper in onCreateView; the header, footer,
     * adapter and listeners are all attached to it.
     */
    private ListView listView;
    private FindTopicAdapter adapter;

    /**
     * One-based index of the most recently requested list page; set to 1 on refresh and stepped
     * back after a failed request.
     */
    private int page = 1;
    /**
     * Page count from the last successful list response; it stays 0 until then, which doHandler
     * treats as no known limit.
     */
    private int totalPage = 0;
    /**
     * Passed unchanged as the type argument of every list request.
     */
    private int currentType = -1;

    /**
     * Set by the first of the list and carousel responses to finish, so that the next one to
     * finish dismisses the preload dialog; pull-to-refresh resets it to false.
     */
    private boolean isAllFinish = false;
    private PreloadDialog preloadDialog;

    private LinearLayout pointGroup;
    private ViewPager topicPics;

    /**
     * True while a list request is in flight; it blocks doHandler and the scroll trigger, so page
     * and logPvModel still match the request when its response arrives.
     */
    private boolean isLoading;
    private LoadingFooterView loadingFooterView;

    // 文章列表请求监听器
    private BaseVollyListener topicListListener;

    /**
     * Rebuilt by each list request and read in that request's response to write the page-view log.
     */
    private LogPvModel logPvModel;  //埋点日志：PV页面
    /**
     * One entry per loaded page, cleared when a page-1 response arrives, so element 0 belongs to
     * the first page of the current list once one has loaded.
     */
    private ArrayList<LogCacheModel> logCacheList = new ArrayList<LogCacheModel>();   //埋点日志缓存
    /**
     * Path returned by the carousel request, copied into carousel click logs.
     */
    private String headerApiPath;   //轮播图接口地址

    /**
     * Used by both row taps and carousel taps; onActivityResult does not check it.
     */
    private static final int REQ_FIND_DETAIL = 1;   //文章详情【请求ID】

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_fragment, container, false);
        pageName = "find";
        ViewUtils.inject(this, view);
        // init relies on listView being set here, because it attaches the footer, header and
        // adapter to it.
        listView = refListView.getRefreshableView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init calls show on this dialog straight away, so this method must have run before init.
        preloadDialog = new PreloadDialog(mActivity, true);
    }

    /**
     * Any returned result, whatever its request code, makes the list redraw each visible row
     * through the adapter's getView. Rows are therefore rebuilt on coming back from a detail
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 强制刷新列表项
        listView.invalidateViews();
    }

    @Override
    public void init() {
        loadingFooterView = new LoadingFooterView(mActivity, listView, "小编翘班了，没有及时交稿，先去逛逛~~");
        // The dialog stays up until both the list request and the carousel request of the first
        // round have finished.
        preloadDialog.show();
        //【列表数据】请求监听器
        topicListListener = new BaseVollyListener(mActivity, this) {

            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                // Stepping page back makes the next doHandler(false) ask for the same page again;
                // page 1 stays as it is because a refresh sets it anyway.
                if (page > 1) page--; // 没取到的这页下次再取
                closeLoadingTips();
            }

            @Override
            public void onResponse(String s) {
                FFResponse<PageResponse<FindTopic>> response = JSONUtils.toObject(s,
                        new TypeReference<FFResponse<PageResponse<FindTopic>>>() {
                        });
                if (response != null) {
                    if (response.status.equals("error")) {
                        ToastUtils.showShortToast(mActivity, "请求出错，" + response.error);
                    } else {
                        // page still holds the page this response answers, because isLoading stops
                        // a second list request from starting first. Page 1 replaces the rows; any
                        // later page is appended.
                        boolean init = page == 1;
                        adapter.add(response.data.result, init);
                        totalPage = response.data.totalPage;

                        //缓存埋点日志
                        LogCacheModel logcModel = new LogCacheModel();
                        // The page-view log is written only after a successful response, and the
                        // refer it returns is cached so that later clicks can point back to this
                        // load.
                        logcModel.refer = QijiLogger.writeLog(logPvModel);
                        logcModel.eventId = logPvModel.eventId;
                        logcModel.pageName = pageName;

                        if (init) {
                            logCacheList.clear();
                        }
                        logCacheList.add(logcModel);

                        // Example: with totalPage 3, once page 3 arrives nothing is left to load,
                        // so the footer is hidden.
                        if (page == totalPage) {
                            loadingFooterView.hiderFooter();
                        }
                    }
                } else {
                    ToastUtils.showShortToast(mActivity, "请求出错");
                }
                // Runs for an error status, a null parse result and success alike, and releases
                // isLoading.
                closeLoadingTips();
            }
        };


        // The footer here and the header added by initHeaderView are attached before setAdapter,
        // which older ListView versions require. Passing false makes them unselectable, so item
        // clicks only reach article rows.
        listView.addFooterView(loadingFooterView.getFooterView(), null, false);
        // onResponse calls adapter.add, so this first request relies on its response arriving
        // after init has created the adapter below.
        doHandler(true);
        initHeaderView();

        adapter = new FindTopicAdapter(mActivity);
        listView.setAdapter(adapter);

        /**
         * 滚动到接近列表末尾时加载下一页
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (!isLoading) {
                    // totalItemCount also counts the header and the footer. Example: a header, 20
                    // rows and a footer give 22; at firstVisibleItem 16, 22 - 16 = 6, so the next
                    // page is requested if page < totalPage. In every other case the footer is
                    // hidden.
                    if (totalItemCount - firstVisibleItem <= 6 && page < totalPage) {
                        doHandler(false);
                    } else {
                        loadingFooterView.hiderFooter();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the ListView's wrapping adapter, which includes the
                // header row, so position is used as it is, with no header offset.
                FindTopic info = (FindTopic) parent.getAdapter().getItem(position);

                LogClickModel logClickModel = new LogClickModel();
                // A row can only exist after a successful response, and that response also adds a
                // log entry, so the cache is not empty here.
                LogCacheModel logCacheModel = logCacheList.get(0);
                logClickModel.pageName = "article_item";
                logClickModel.refer = logCacheModel.refer;
                logClickModel.eventId = logCacheModel.eventId;

                logClickModel.data = info.id;
                QijiLogger.writeLog(logClickModel);
                // Row taps open the detail screen with the topic id and detailUrl and pass on the
                // cached log entry.
                startActivityForResult(HjUtils.getFindDetailIntent(mActivity, info.id, info.detailUrl, logCacheModel), REQ_FIND_DETAIL);
            }
        });

        // 下拉-上拉
        refListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the flag makes the refreshed list and carousel repeat the same
                // two-response handshake as the first load.
                isAllFinish = false;
                doHandler(true);
                initHeaderInfos();
            }
        });
    }

    /**
     * Ends whichever indicators are active: the preload dialog on the second completed first-round
     * request, the pull-to-refresh header and the page footer. Clearing isLoading last allows the
     * next list request.
     */
    private void closeLoadingTips() {
        if (isAllFinish) {
            if (preloadDialog.isShowing())
                preloadDialog.dismiss();
        } else {
            isAllFinish = true;
        }

        if (refListView.isRefreshing()) {
            refListView.onRefreshComplete();
        }
        if (loadingFooterView.isLoading) {
            loadingFooterView.endLoading();
        }
        isLoading = false;
    }

    /**
     * 执行操作
     *
     * @param isReflesh 是否刷新列表
     */
    private void doHandler(boolean isReflesh) {
        if (!isLoading) {
            isLoading = true;
            // Example: with totalPage 3 and page 3, page becomes 4, which exceeds 3, so it goes
            // back to 3 and no request is sent. While totalPage is 0 this check never blocks.
            page = isReflesh ? 1 : page + 1;
            if (page > totalPage && totalPage > 0) {
                page--;
                isLoading = false;
                loadingFooterView.hiderFooter();
            } else {
                // The footer spinner is only for later pages; page 1 loads under the preload
                // dialog or the pull-to-refresh header.
                if (page > 1) {
                    loadingFooterView.startLoading();
                }
                // A new model is built for each request; its apiPath is filled from the value that
                // getTopicList returns.
                logPvModel = new LogPvModel();
                logPvModel.page = page;
                logPvModel.eventId = QijiLogger.buildEventId(mContext);
                logPvModel.pageName = pageName;
                /****************【Service】获取文章列表********************/
                logPvModel.apiPath = FindService.getTopicList(currentType, page, topicListListener);
            }
        }
    }

    /**
     * 添加轮播图初始标签
     */
    private void initHeaderView() {
        // Inflated with listView as parent only for layout params, then attached as an
        // unselectable header so the carousel scrolls along with the rows.
        View headerView = mLayoutInflater.inflate(R.layout.find_topic_header, listView, false);
        topicPics = (ViewPager) headerView.findViewById(R.id.topic_pics);
        pointGroup = (LinearLayout) headerView.findViewById(R.id.topic_progress);
        listView.addHeaderView(headerView, null, false);
        /*****************初始化轮播图信息*******************/
        initHeaderInfos();
    }

    /*********************初始化轮播图信息*************************/
    private void initHeaderInfos() {
        //【轮播图】请求监听器
        headerApiPath = FindService.shuffling(new BaseVollyListener(mActivity) {

            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                // The same two-response handshake as closeLoadingTips, but the list indicators and
                // isLoading are left alone, since they belong to the list request.
                if (isAllFinish) {
                    preloadDialog.dismiss();
                } else {
                    isAllFinish = true;
                }
            }

            @Override
            public void onResponse(String s) {
                FFResponse<List<FindShuffling>> response = JSONUtils.toObject(s,
                        new TypeReference<FFResponse<List<FindShuffling>>>() {
                        });
                if (response != null) {
                    if ("error".equals(response.status)) {
                        ToastUtils.showShortToast(mActivity, "请求出错, " + response.error);
                    } else {
                        List<ImageView> images = new ArrayList<ImageView>();
                        List<FindShuffling> shufflings = response.data;

                        // Pages get a wrap copy at each end. For items A, B, C the pager holds C,
                        // A, B, C, A, which is 5 pages, and starts at index 1 so A shows first.
                        // The listener receives both 5 and 3.
                        int len = shufflings.size();
                        /**************初始化轮播图图片，实现无缝滚动********************/
                        if (len > 0) addImageView(shufflings.get(len - 1), images);
                        // Old points are removed first so a refresh does not add a second set;
                        // each real item gets one point, and only the first is selected.
                        pointGroup.removeAllViews();
                        for (int i = 0; i < len; i++) {
                            addImageView(shufflings.get(i), images);
                            FFViewUtils.addPoint(pointGroup, R.drawable.sel_green_gray, mActivity, i == 0, 20, 4);
                        }
                        if (len > 0) addImageView(shufflings.get(0), images);
                        topicPics.setAdapter(new ImageViewPagerAdapter(images));
                        topicPics.setOnPageChangeListener(new PointPageChangeListener(pointGroup, topicPics, images.size(), len));
                        topicPics.setCurrentItem(1);
                    }
                } else {
                    ToastUtils.showShortToast(mActivity, "请求出错");
                }
                if (isAllFinish) {
                    preloadDialog.dismiss();
                } else {
                    isAllFinish = true;
                }
            }
        });
    }

    /**
     * 增加轮播图图片
     *
     * @param images 轮播图图片集合
     */
    private void addImageView(final FindShuffling findShuffling, List<ImageView> images) {
        // Each call, including the calls for the wrap copies, creates its own ImageView with a
        // click handler bound to that item.
        ImageView iv = new ImageView(mActivity);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoaderUtil.displayImage(findShuffling.picUrl, iv, R.mipmap.im_load_720_300);
        images.add(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogClickModel logClickModel = new LogClickModel();
                logClickModel.pageName = pageName;
                logClickModel.apiPath = headerApiPath;
                logClickModel.name = "article_header";
                logClickModel.eventId = logCacheList.isEmpty() ? null : logCacheList.get(0).eventId; // 文章列表可能还没取到
                logClickModel.clickType = "item";

                // The refer of the click log is cached and handed to the detail screen, which
                // opens by refId and path rather than by the id and detailUrl used for list rows.
                LogCacheModel logCacheModel = new LogCacheModel();
                logCacheModel.refer = QijiLogger.writeLog(logClickModel);
                logCacheModel.eventId = logClickModel.eventId;
                logCacheModel.pageName = pageName;

                startActivityForResult(HjUtils.getFindDetailIntent(mActivity, findShuffling.refId, findShuffling.path, logCacheModel), REQ_FIND_DETAIL);
            }
        });
    }

    /*****************是否正在执行分页***************/
    @Override
    public void setLoading(boolean loading) {
        // The list listener was given this fragment as its loading-status target, so it reads and
        // sets the same flag that guards doHandler.
        isLoading = loading;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }
}
