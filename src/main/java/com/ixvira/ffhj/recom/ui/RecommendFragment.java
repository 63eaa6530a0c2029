/*
 * Shows a pull-to-refresh grid of recommended commodities, with time-limited items at the top and
 * paged normal items after them, and logs page views and clicks. init runs on the first onResume
 * and calls doHandler. On a refresh, recomListener first receives the time-limited list
 * (loadingStep 0); solveResultLimit then requests a page of normal items (loadingStep 1), and
 * solveResult handles that reply. Scrolling near the end calls doHandler(false) for the next page,
 * and the loading flag keeps requests from overlapping. logCacheList holds one log entry per
 * loaded page, and cells look theirs up by position, so it must stay in step with the adapter's
 * data.
 */
package com.ixvira.ffhj.recom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.GridViewWithHeaderAndFooter;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshGridViewWithHeaderFooter;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.service.ItemService;
import com.ixvira.ffhj.ui.BaseFragment;
import com.ixvira.ffhj.ui.ComFavorClickListener;
import com.ixvira.ffhj.ui.LoadingFooterView;
import com.ixvira.ffhj.ui.MainActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.ShopCartClickListener;
import com.ixvira.ffhj.ui.holder.ViewHolder;
import com.ixvira.ffhj.utils.CacheUtils;
import com.ixvira.ffhj.utils.FavorUtils;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Implements ILoadingStatus so that it can be passed to BaseVollyListener as the holder of the
 * loading flag.
 */
public class RecommendFragment extends BaseFragment implements BaseVollyListener.ILoadingStatus {
    @ViewInject(R.id.recom_grid_view)
    private PullToRefreshGridViewWithHeaderFooter refGridView; // 下拉刷新列表
    private GridViewAdapter gridAdapter;

    /**
     * One listener serves both the time-limited request and the normal-item requests; loadingStep
     * tells onResponse and onErrorResponse which of them a reply belongs to.
     */
    private BaseVollyListener recomListener;

    private GridViewAdapter.RemViewHolder unusedHolder;

    /**
     * The inner grid taken from refGridView; it holds the adapter, the footer and the scroll
     * listener.
     */
    private GridViewWithHeaderAndFooter twoLineView;

    @ViewInject(R.id.view_no_network)
    private View noNetView;
    private ItemService service;

    /**
     * Set when a load starts and cleared in solveResult, or when a clamped page needs no request;
     * doHandler does nothing while it is true, so repeated onScroll events near the bottom start
     * only one request.
     */
    private boolean loading;

    private LoadingFooterView loadingFooterView;

    private String network = null;

    private PageResponse<Commodity> responseData;
    private int page = 1; // 当前加载第几页
    private int totalPage = 0; // 总页数
    /**
     * Count of time-limited items at the top of the grid; a cell position minus this gives its
     * index among normal items, which picks the page's log entry.
     */
    private int limitCount = 0;
    private PreloadDialog dialog;
    private LogPvModel logPvModel;
    /**
     * One entry per loaded page of normal items; entry i is used for normal-item positions 20*i to
     * 20*i+19.
     */
    private List<LogCacheModel> logCacheList = new ArrayList<>();
    /**
     * Last time-limited list received; solveResult adds it again on every page, and the adapter's
     * id check drops the copies already shown.
     */
    private List<Commodity> limitData;
    // 0: 加载限时商品, 1: 加载普通商品
    int loadingStep = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recom_fragment, container, false);
        // Fills the @ViewInject fields refGridView and noNetView from the inflated layout; they
        // are null before this call.
        ViewUtils.inject(this, view);
        twoLineView = refGridView.getRefreshableView();
        pageName = "recommend";
        return view;
    }

    private void initListener() {
        refGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Commodity com = (Commodity) parent.getAdapter().getItem(position);
                // Only items in stock open the detail page; a sold-out item shows a toast instead.
                if (com.storage > 0) {
                    // Picks the log entry of the page the item came from: with 3 time-limited
                    // items, position 25 gives (25-3)/20 = 1, the second page, and a time-limited
                    // item at position 0 gives -3/20 = 0 because Java division truncates toward
                    // zero.
                    LogCacheModel logCache = logCacheList.get((position - limitCount) / 20);
                    LogClickModel clickLog = new LogClickModel();
                    clickLog.clickType = "item";
                    clickLog.pageName = pageName;
                    clickLog.eventId = logCache.eventId;
                    clickLog.refer = logCache.refer;
                    clickLog.data = com.id;
                    // An end time below 1 marks a normal item, the same split the adapter uses for
                    // its view types.
                    if (gridAdapter.getItem(position).getEndTime() < 1) {
                        clickLog.name = "commodity_item";
                    } else {
                        clickLog.name = "commodity_limit_item";
                    }
                    Intent intent = HjUtils.getCommodityIntent(mActivity, com, logCache);
                    // onActivityResult redraws the grid on return whatever the result, so values
                    // read at bind time, such as the favourite heart, are shown again.
                    startActivityForResult(intent, 1);
                    QijiLogger.writeLog(clickLog);
                } else {
                    ToastUtils.showLongToast(mContext, "商品已经售罄");
                }
            }
        });
        recomListener = new BaseVollyListener(mActivity, this) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                if (refGridView.isRefreshing() || loadingStep == 0) { // 首次加载时限时商品没取到也照样取普通商品
                    // On step 0, a missing time-limited list still leads to the normal-item
                    // request and leaves the earlier limitData in place; on step 1 during a pull,
                    // only the refresh animation is ended.
                    if (loadingStep > 0) {
                        refGridView.onRefreshComplete();
                    } else {
                        loadingStep = 1;
                        logPvModel.apiPath = service.getCommiityItems(page, CacheUtils.getUserLikecate(mContext), CacheUtils.getUserSex(mContext), recomListener);
                    }
                } else {
                    // A failed normal-item load outside a pull: for example a failed page 3 leaves
                    // page at 2, so the next doHandler(false) asks for page 3 again.
                    dialog.dismiss();
                    if (page > 1)
                        page--; // 没取到的这页下次再取
                }
                // The footer spinner is stopped in every error case.
                if (loadingFooterView.isLoading)
                    loadingFooterView.endLoading();
            }

            @Override
            public void onResponse(String respData) {
                switch (loadingStep) {
                    case 0:
                        solveResultLimit(respData);
                        break;
                    case 1:
                        FFResponse<PageResponse<Commodity>> commdicityInfos = JSONUtils.toObject(respData, new TypeReference<FFResponse<PageResponse<Commodity>>>() {
                        });
                        // A null parse result or a status of "error" counts as a failed load.
                        if (commdicityInfos != null && !"error".equals(commdicityInfos.status)) {
                            solveResult(commdicityInfos.data);
                        } else {
                            this.setLoadSuccess(false);
                            ToastUtils.showShortToast(mActivity, "网络请求失败，请检查网络！");
                            Log.e("很抱歉出问题了！", String.valueOf(commdicityInfos));
                        }
                        break;
                }
            }
        };
        scrollListener();
    }

    /**
     * Puts the time-limited items and one page of normal items into the adapter, records totalPage
     * and a log entry for the page, and ends every loading indicator.
     */
    private void solveResult(PageResponse<Commodity> resData) {
        responseData = resData;
        // On page 1 the time-limited items replace the grid contents and the normal items follow
        // them; on later pages, adding them again changes nothing because addData skips ids that
        // are already present.
        if (limitData != null && limitData.size() >= 1) {
            gridAdapter.addData(limitData, page == 1);
            limitCount = limitData.size();
            gridAdapter.addData(responseData.result, false);
        } else {
            gridAdapter.addData(responseData.result, page == 1);
        }
        totalPage = responseData.totalPage;
        // On page 1 the list is reset, dropping the entry solveResultLimit just added, so index 0
        // becomes this page's entry.
        if (page == 1) {
            logCacheList.clear();
        }

        // At the last page the footer is hidden, and page == totalPage also stops onScroll from
        // asking for more.
        if (page == totalPage) {
            loadingFooterView.hiderFooter();
        }
        LogCacheModel cacheModel = new LogCacheModel();
        // writeLog returns the refer value that later click logs for this page's items carry.
        cacheModel.refer = QijiLogger.writeLog(logPvModel);
        cacheModel.eventId = logPvModel.eventId;
        cacheModel.pageName = pageName;
        logCacheList.add(cacheModel);
        dialog.dismiss();
        if (refGridView.isRefreshing())
            refGridView.onRefreshComplete();
        if (loadingFooterView.isLoading)
            loadingFooterView.endLoading();
        loading = false;
    }

    /**
     * Parses the time-limited list, then moves to step 1 and requests the current page of normal
     * items whether or not the parse succeeded.
     */
    private void solveResultLimit(String result) {
        FFResponse<List<Commodity>> commdicityInfos = JSONUtils.toObject(result, new TypeReference<FFResponse<List<Commodity>>>() {
        });
        if (commdicityInfos != null && !"error".equals(commdicityInfos.status)) {
            limitData = commdicityInfos.data;
            LogCacheModel cacheModel = new LogCacheModel();
            cacheModel.refer = QijiLogger.writeLog(logPvModel);
            cacheModel.eventId = logPvModel.eventId;
            cacheModel.pageName = pageName;
            logCacheList.add(cacheModel);
        }

        loadingStep = 1;
        logPvModel.apiPath = service.getCommiityItems(page, CacheUtils.getUserLikecate(mContext), CacheUtils.getUserSex(mContext), recomListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            twoLineView.invalidateViews();
        }
    }

    public void invalidateGride() {
        // twoLineView is set only in onCreateView, so this may be called before the view exists.
        if (twoLineView != null)
            twoLineView.invalidateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before init, so later resumes keep the loaded data.
        if (isFirstInit) {
            isFirstInit = false;
            init();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        twoLineView.invalidateViews();
    }

    /**
     * 初始化各个参数
     */
    @Override
    public void init() {
        dialog = new PreloadDialog(mActivity, false);
        // The favourite and cart listeners are single instances shared by every cell; each click
        // reads its commodity and log entry from the tags set in setHolerDataNormal.
        gridAdapter = new GridViewAdapter(mActivity, R.layout.recom_item_goods,
                new ComFavorClickListener(mContext, R.mipmap.ic_recom_item_goods_like_check, R.mipmap.ic_recom_item_goods_like_uncheck, true),
                new ShopCartClickListener(mActivity, dialog, ((MainActivity) mActivity).countHandler));
        loadingFooterView = new LoadingFooterView(mActivity, twoLineView);
        // The footer is added with isSelectable false, so it cannot be clicked as a grid item.
        twoLineView.addFooterView(loadingFooterView.getFooterView(), null, false);
        twoLineView.setAdapter(gridAdapter);
        // The dialog stays up until solveResult or an error path dismisses it.
        dialog.show();
        initListener();
        // Created before doHandler, which writes page, eventId and apiPath into it.
        logPvModel = new LogPvModel();
        logPvModel.pageName = pageName;
        doHandler(true);
    }

    private void scrollListener() {
        twoLineView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last reported first visible position and visible count; -1 means there has been no
            // scroll since the last idle state.
            int firstItem = -1;
            int visibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && firstItem > -1) {
                    List<Object> list = new ArrayList<>();
                    for (int n = 0; n < visibleItem; n++) {
                        int pos = n + firstItem;
                        // Stops at the end of the data, since the visible cells can include the
                        // footer, which has no Commodity.
                        if (pos == gridAdapter.getCount())
                            break;
                        list.add(gridAdapter.getItem(pos).id);
                    }
                    firstItem = -1;
                    visibleItem = -1;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                // Loads the next page only when pages remain, the grid has more than 8 entries and
                // the top row is not the first; for example, with 40 entries and the first visible
                // at 34, 40-34 = 6 triggers doHandler(false).
                if (totalPage != page && totalItemCount > 0 && firstVisibleItem > 0 && totalItemCount > 8) {
                    if ((totalItemCount - firstVisibleItem) <= 6) { // 接近列表底部时加载下一页
                        doHandler(false);
                    }
                }
            }
        });

        refGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                // A pull restarts from page 1 and the time-limited step.
                doHandler(true);
            }
        });
    }

    /**
     * A refresh goes back to page 1 and step 0 and first asks for the time-limited items; a
     * load-more moves to the next page and asks for normal items directly.
     */
    private void doHandler(final boolean isRefresh) {
        if (!loading) {
            loading = true;
            if (isRefresh) {
                page = 1;
                loadingStep = 0;
            } else {
                page++;
                loadingFooterView.startLoading();
            }
            // totalPage 0 means no page has arrived yet, so there is no clamp; otherwise, for
            // example, totalPage 3 with page raised to 4 is set back to 3, the footer is hidden
            // and no request is made.
            if (page > totalPage && totalPage != 0) {
                page = totalPage;
                loadingFooterView.hiderFooter();
                loading = false;
            } else {
                loading = true;
                logPvModel.page = page;
                // Each load gets a fresh event id; on a refresh, the follow-up normal-item request
                // from solveResultLimit reuses it.
                logPvModel.eventId = QijiLogger.buildEventId(mContext);
                logPvModel.apiPath = isRefresh ? service.getCommiityTimeLimit(recomListener) : service.getCommiityItems(page, CacheUtils.getUserLikecate(mContext), CacheUtils.getUserSex(mContext), recomListener);
            }
        }
    }

    /**
     * 在load data 之前为true,data load成功，或shut up为false
     *
     * @param isLoading
     */
    @Override
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Holds the commodity list with an id set that drops duplicates, and builds cells in two
     * layouts chosen by end time.
     */
    class GridViewAdapter extends BaseAdapter {
        public final int TYPE_NORMAL = 0;
        public final int TYPE_PROMOTION = 1;
        private int TYPE_COUNT = 2;
        private ArrayList<Commodity> datas = new ArrayList<Commodity>();
        private Activity parent;
        private int layoutId;
        /**
         * Ids already in datas; addData checks it, so an item appears once even when pages overlap
         * or limitData is added again.
         */
        private HashSet<Long> ids = new HashSet<>();
        // 红心和购物车事件监听
        private ComFavorClickListener favorClickListener;
        private ShopCartClickListener cartClickListener;

        public GridViewAdapter(Activity ctx, int layoutId, ComFavorClickListener coll, ShopCartClickListener shopCartClickListener) {
            this.parent = ctx;
            this.layoutId = layoutId;
            this.favorClickListener = coll;
            this.favorClickListener.mainActivity = (MainActivity) mActivity;
            this.cartClickListener = shopCartClickListener;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // An end time above 0 selects the countdown layout; the item click uses endTime < 1
            // for the other case.
            return datas.get(position).getEndTime() > 0 ? TYPE_PROMOTION : TYPE_NORMAL;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Commodity getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // The new holder is kept only for a fresh view; for a recycled view, the holder is
            // read back from its type's tag key, and the grid hands back only views of the same
            // type.
            RemViewHolder holder = new RemViewHolder();
            if (convertView == null) {
                switch (type) {
                    case TYPE_NORMAL:
                        convertView = View.inflate(this.parent, layoutId, null);
                        setHolderViewNormal(holder, convertView);
                        convertView.setTag(R.string.comm_tag_normal, holder);
                        break;
                    case TYPE_PROMOTION:
                        convertView = View.inflate(this.parent, R.layout.recom_item_goods_time, null);
                        setHolderViewPromotion(holder, convertView);
                        convertView.setTag(R.string.comm_tag_promotion, holder);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_NORMAL:
                        holder = (RemViewHolder) convertView.getTag(R.string.comm_tag_normal);
                        break;
                    case TYPE_PROMOTION:
                        holder = (RemViewHolder) convertView.getTag(R.string.comm_tag_promotion);
                        break;
                }
            }
            Commodity goodsInfo = getItem(position);

            // Picture and title exist in both layouts; the other fields depend on the type.
            ImageLoaderUtil.displayImage(goodsInfo.getListPic(), holder.listPic, R.mipmap.im_load_300_300);
            holder.title.setText(goodsInfo.title);
            switch (type) {
                case TYPE_NORMAL:
                    setHolerDataNormal(holder, goodsInfo, position);
                    break;
                case TYPE_PROMOTION:
                    View upView = convertView.findViewById(R.id.recom_sale_normal);
                    View upTxt = convertView.findViewById(R.id.recom_sale_0txt);
                    View buyNo = convertView.findViewById(R.id.recom_sale_0);
                    holder.price.setText("" + NumberUtils.toDouble(goodsInfo.price));
                    if (goodsInfo.storage > 0) {
                        upView.setVisibility(View.VISIBLE);
                        upTxt.setVisibility(View.GONE);
                        buyNo.setVisibility(View.GONE);
                        // Restarts the countdown only if it has stopped or shows another
                        // commodity, so rebinding the same item leaves the running count alone;
                        // removeCallbacks drops the tick already posted, so one view never runs
                        // two chains that each count down.
                        if (!holder.ttText.isRun() || holder.ttText.getTag() != goodsInfo) {
                            holder.ttText.setTag(goodsInfo);
                            holder.ttText.removeCallbacks(holder.ttText);
                            // Remaining milliseconds until the end time; zero or less makes
                            // setTimes stop and show zeros, and run then does nothing.
                            long time = goodsInfo.getEndTime() - System.currentTimeMillis();
                            holder.ttText.setTimes(time);
                            holder.ttText.run();
                        }
                    } else {
                        // Sold out: clearing run makes the next posted tick return without posting
                        // again, which ends the countdown.
                        if (holder.ttText.isRun()) {
                            holder.ttText.setRun(false);
                        }
                        upView.setVisibility(View.GONE);
                        upTxt.setVisibility(View.VISIBLE);
                        buyNo.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Fills the fields that only the normal layout has; the promotion holder leaves them null,
         * so this is called for TYPE_NORMAL only.
         */
        private void setHolerDataNormal(RemViewHolder holder, Commodity goodsInfo, int position) {
            if (FavorUtils.isFavor(goodsInfo.id)) { // 收藏
                holder.coll.setImageResource(R.mipmap.ic_recom_item_goods_like_check);
            } else {
                holder.coll.setImageResource(R.mipmap.ic_recom_item_goods_like_uncheck);
            }
            // 加入的收藏 和 点击的红心时间监听是同一个对象
            holder.likeThis.setTag(R.string.commid_tag_com, goodsInfo);
            holder.likeThis.setTag(R.string.comm_tag_view, holder.coll); // 设置view对象用于div控制显示与隐藏
            holder.likeThis.setTag(R.string.commid_tag_position, position);
            // Same page lookup as the item click; the shared favourite and cart listeners read it
            // back from the tag.
            LogCacheModel logCache = logCacheList.get((position - limitCount) / 20);
            holder.likeThis.setTag(R.string.comm_tag_log_cache, logCache);
            holder.likeThis.setOnClickListener(favorClickListener);

            // 加入的cart 和 点击的红心时间监听是同一个对象
            holder.putInCart.setTag(goodsInfo);
            // The commodity goes in the view's plain tag and the log entry under a key, so the
            // cart listener can read both.
            holder.putInCart.setTag(R.string.comm_tag_log_cache, logCache);
            holder.putInCart.setOnClickListener(cartClickListener);

            holder.specs.setText(goodsInfo.specs);
            // A stock of 20 or fewer shows the remaining count; a larger stock hides the hint.
            if (goodsInfo.storage <= 20) {
                holder.storge.setVisibility(View.VISIBLE);
                holder.storge.setText(String.format("仅剩%s件", goodsInfo.storage));
            } else {
                holder.storge.setVisibility(View.GONE);
            }

            FFViewUtils.setPrice(holder.price, NumberUtils.toDouble(goodsInfo.price));
            FFViewUtils.setPriceWithStrick(holder.originPrice, NumberUtils.toDouble(goodsInfo.originPrice));
            // The imported badge shows only when the flag is exactly 1.
            if (goodsInfo.getIsImported() == 1) {
                holder.inCountry.setVisibility(View.VISIBLE);
            } else {
                holder.inCountry.setVisibility(View.GONE);
            }
        }

        /**
         * With isRefresh, the list and the id set are emptied first; items are appended in order,
         * and any id already present, from this call or an earlier one, is skipped; an empty list
         * only notifies the grid.
         */
        public void addData(List<Commodity> commodityInfos, boolean isRefresh) {
            if (isRefresh) {
                datas.clear();
                ids.clear();
            }
            for (int i = 0, size = commodityInfos.size(); i < size; i++) {
                Commodity com = commodityInfos.get(i);
                if (!ids.contains(com.id)) {
                    datas.add(com);
                    ids.add(com.id);
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * Adds the countdown view, which only the promotion layout fills.
         */
        class RemViewHolder extends ViewHolder {
            TimeTextView ttText;
        }

        private void setHolderViewNormal(RemViewHolder holder, View convertView) {
            holder.listPic = (ImageView) convertView.findViewById(R.id.recom_goods_pic);
            holder.title = (TextView) convertView.findViewById(R.id.recom_goods_title);
            holder.specs = (TextView) convertView.findViewById(R.id.recom_goods_specs);
            holder.price = (TextView) convertView.findViewById(R.id.recom_goods_price);
            holder.originPrice = (TextView) convertView.findViewById(R.id.recom_goods_origin_price);
            holder.likeThis = convertView.findViewById(R.id.recom_like_this);
            holder.coll = (ImageView) convertView.findViewById(R.id.recom_item_coll);
            holder.putInCart = convertView.findViewById(R.id.recom_put_in_cart);
            holder.inCountry = convertView.findViewById(R.id.recom_goods_int_country);
            holder.storge = (TextView) convertView.findViewById(R.id.recom_goods_storge_tips);
        }

        /**
         * Fills only the four fields of the countdown layout.
         */
        private void setHolderViewPromotion(RemViewHolder holder, View convertView) {
            holder.listPic = (ImageView) convertView.findViewById(R.id.recom_goods_pic);
            holder.title = (TextView) convertView.findViewById(R.id.recom_goods_title);
            holder.price = (TextView) convertView.findViewById(R.id.recom_goods_price);
            holder.ttText = (TimeTextView) convertView.findViewById(R.id.recom_goods_time);
        }
    }
}
