/*
 * Shows a paged, pull-to-refresh list of commodities for one category, with a drop-down panel to
 * switch categories and radio buttons to change the sort order. CateUtils supplies the category
 * list. An index into that list and a sort index drive startGetListData, which sends one page
 * request at a time, guarded by isLoading and answered through the single listener built in
 * makeVollyListener. Category and sort changes stay pending in popCateChoose and sortTempSelect
 * until a page arrives, when they are committed to nowCateChoose and sortSelect; closeDialog rolls
 * them back after a failure. Each loaded page appends one log cache entry, which item clicks later
 * look up by position.
 */
package com.ixvira.ffhj.cate.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.cate.enums.Category;
import com.ixvira.ffhj.cate.model.CateListData;
import com.ixvira.ffhj.cate.ui.adapter.CommidityListAdapter;
import com.ixvira.ffhj.mine.ui.ShoppingCartActivity;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.service.ItemService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.LoadingFooterView;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.ShopCartClickListener;
import com.ixvira.ffhj.ui.ShoppingCartCountHandler;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CategoryCommidityActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.popup_lay)
    private RelativeLayout popUpWindow;
    @ViewInject(R.id.show_category)
    private LinearLayout show_categoryLay;
    @ViewInject(R.id.category_commidity_list)
    private PullToRefreshListView pull_ListView;
    private ListView pullListView;
    @ViewInject(R.id.title_text)
    private TextView titleView;
    /**
     * Index into cateData of the category whose items are shown; changed only after a successful
     * load or a restore.
     */
    private int nowCateChoose;
    /**
     * Requested category index; differs from nowCateChoose only while a switch is pending.
     */
    private int popCateChoose;
    private CommidityListAdapter pullListAdapter;
    public static final String KEY_CAT_CID = "cateChoose";
    private List<CateListData> cateData;
    /**
     * Total pages from the last successful response; 0 until then, which turns off the end-of-list
     * check in startGetListData.
     */
    private int totalPage;
    private int page = 1;
    /**
     * Sort keys sent to ItemService, indexed by sortSelect and sortTempSelect.
     */
    private String[] sort = {"show_time", "favorite", "score", "volume"};
    /**
     * Sort order of the items now listed; this is the value saved on rotation.
     */
    private int sortSelect = 0;
    /**
     * Sort order requested through the radio buttons, copied into sortSelect when its first page
     * arrives.
     */
    private int sortTempSelect = 0;
    private PreloadDialog dialog;
    /**
     * True while a page request is outstanding; blocks new requests and category switches.
     */
    private boolean isLoading;
    private BaseVollyListener listener;
    private PageResponse<Commodity> responseData;
    private static final String STORE_SORT = "sort_type";
    private ShoppingCartCountHandler countHandler;
    @ViewInject(R.id.shop_cart_cout)
    private TextView cartCountView;
    @ViewInject(R.id.goto_cart)
    private ImageView goCartView;
    private LoadingFooterView footerView;
    private Bundle lastSavedInstanceState;
    /**
     * Describes the latest page request; click logs copy its eventId to tie them to that page
     * view.
     */
    public LogPvModel logPvModel = new LogPvModel();
    RadioGroup radioGroup;
    /**
     * Set just before closeDialog checks a radio button in code, so the listener swallows that one
     * change instead of starting a request.
     */
    private boolean isSortWrong = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "category_commodity";
        lastSavedInstanceState = savedInstanceState;
        setContentView(R.layout.category_commidity_activity);
        ViewUtils.inject(this);
        countHandler = new ShoppingCartCountHandler(goCartView, cartCountView, R.mipmap.ic_cart_num, R.mipmap.ic_cart_top_right);
        dialog = new PreloadDialog(this, true);
        init();
        goCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogClickModel clickModel = new LogClickModel();
                clickModel.clickType = "button";
                clickModel.eventId = logPvModel.eventId;
                clickModel.pageName = pageName;
                clickModel.name = "go_my_cart";
                startActivity(new Intent(CategoryCommidityActivity.this, ShoppingCartActivity.class));
                QijiLogger.writeLog(clickModel);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart count badge on every resume.
        countHandler.doGetCount(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        initView();
        // If CateUtils delivered cached categories synchronously, its close call found this dialog
        // not yet showing, so closeDialog dismisses it when the first page response arrives.
        dialog.show();
    }

    private void startGetListData(int chooseC, int sortI, boolean isRefresh) {
        // Requires cateData to be loaded and chooseC to be a valid index into it.
        Long cid = cateData.get(chooseC).getId();
        if (!isLoading) {
            isLoading = true;
            // A refresh restarts at page 1 and scrolls to the top; otherwise the next page is
            // requested.
            if (isRefresh) {
                page = 1;
                pullListView.setSelection(0);
            } else {
                page++;
                footerView.startLoading();
            }
            // Past the last known page, this undoes the increment, releases the lock and hides the
            // footer without sending a request. With totalPage 3 and page 3 loaded, a scroll makes
            // page 4, which is rolled back to 3. While totalPage is 0 the check is skipped.
            if (page > totalPage && totalPage > 0) {
                page--;
                isLoading = false;
                footerView.hiderFooter();
            } else {
                // A fresh model per request, so the response handler logs this exact request;
                // doChangeCate reads its eventId right after calling here.
                logPvModel = new LogPvModel();
                logPvModel.pageName = pageName;
                logPvModel.appendFilter("cid", cid).appendSort(sort[sortI], true);
                logPvModel.page = page;
                logPvModel.eventId = QijiLogger.buildEventId(mContext);
                // page already holds the page being requested; the response handler reads it to
                // choose between replacing and appending.
                logPvModel.apiPath = ItemService.getCommiityItems(page, cid, sort[sortI], listener);
            }
        }
    }

    private void initView() {
        if (dialog == null) {
            dialog = new PreloadDialog(this, true);
        }
        popUpWindow.setVisibility(View.GONE);
        // A fresh launch takes the category index from the intent extras; a restore takes the
        // saved committed category and sort.
        if (lastSavedInstanceState == null) {
            // If the extra holds a Category rather than an int, getInt returns the default 0 and
            // the real index is found later in onGetData.
            nowCateChoose = mExtras.getInt(KEY_CAT_CID, 0);
        } else {
            nowCateChoose = lastSavedInstanceState.getInt(KEY_CAT_CID, 0);
            sortTempSelect = lastSavedInstanceState.getInt(STORE_SORT, 0);
        }
        popCateChoose = nowCateChoose;
        findViewById(R.id.back_icon).setOnClickListener(this);
        show_categoryLay.setOnClickListener(this);
        pullListView = pull_ListView.getRefreshableView();
        footerView = new LoadingFooterView(this, pullListView);
        pullListView.addFooterView(footerView.getFooterView(), null, false);
        pullListAdapter = new CommidityListAdapter(this, R.layout.category_commidity_item, null, new ShopCartClickListener(this, dialog, countHandler));
        pullListView.setAdapter(pullListAdapter);
        radioGroup = (RadioGroup) findViewById(R.id.sort_radio_group);
        // Checked before makeRadioListener installs the listener, so restoring the saved sort does
        // not start a request by itself.
        radioGroup.check(getCheckedId(sortTempSelect));
        makeVollyListener();
        makeRadioListener();
        makeListListener();
        // Categories may arrive here synchronously from the local cache or later from the network;
        // the first page is requested only once they do.
        new CateUtils(mContext, dialog) {
            @Override
            public void onGetData(List<CateListData> cateList) {
                if (cateList != null) {
                    cateData = cateList;
                    Object pushed = mExtras.get(KEY_CAT_CID); // 推送传来的是 Category：用它在列表中的位置
                    // Runs only on a fresh launch; for example, a pushed Category whose id matches
                    // the fourth entry sets both indexes to 3.
                    for (int i = 0; lastSavedInstanceState == null && pushed instanceof Category && i < cateData.size(); i++)
                        if (cateData.get(i).getId() == ((Category) pushed).id) popCateChoose = nowCateChoose = i;
                    changeTitle(nowCateChoose);
                    initPopupWindow(cateData);
                    // Uses sortTempSelect, which holds the restored sort after a rotation, so the
                    // first page is fetched in the saved order.
                    startGetListData(nowCateChoose, sortTempSelect, true);
                }
            }
        };

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the committed values, not the pending ones, so a restore never resumes a switch
        // that had not yet succeeded.
        outState.putInt(KEY_CAT_CID, nowCateChoose);
        outState.putInt(STORE_SORT, sortSelect);
        super.onSaveInstanceState(outState);
    }

    private void makeListListener() {
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Commodity com = (Commodity) parent.getAdapter().getItem(position);
                // One cache entry is added per loaded page, so rows map to entries in blocks of 20
                // after one leading row: positions 1 to 20 use entry 0 and 21 to 40 use entry 1.
                LogCacheModel logCache = pullListAdapter.logCacheList.get((position - 1) / 20);
                LogClickModel logCLick = new LogClickModel();
                logCLick.refer = logCache.refer;
                logCLick.eventId = logCache.eventId;
                logCLick.name = "commodity_item";
                logCLick.data = com.id;
                logCLick.clickType = "item";
                logCLick.pageName = pageName;
                QijiLogger.writeLog(logCLick);
                // onActivityResult redraws the list when this screen returns.
                startActivityForResult(HjUtils.getCommodityIntent(CategoryCommidityActivity.this, com, logCache), 1);
            }
        });

        pull_ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                startGetListData(nowCateChoose, sortSelect, true);
            }
        });
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int listend = pullListAdapter.getCount();
                    // The next page loads once the last visible position reaches three before the
                    // adapter count, or its last index when there are three items or fewer. With
                    // 20 items the threshold is 17; with 2 items it is 1.
                    int i = listend - 3 > 0 ? listend - 3 : listend - 1;
                    if (view.getLastVisiblePosition() >= i) {
                        // Does nothing while a request is pending or once the last page is loaded.
                        startGetListData(nowCateChoose, sortSelect, false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Any scroll movement closes the open category panel.
                if (popUpWindow.getVisibility() == View.VISIBLE) {
                    popupWindwClose(show_categoryLay);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinds the visible rows after any child activity returns.
        pullListView.invalidateViews();
    }

    private void makeRadioListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // isSortWrong marks a check made in code by closeDialog; that one event is
                // swallowed and the flag reset.
                if (!isSortWrong) {
                    LogClickModel clickModel = new LogClickModel();
                    clickModel.clickType = "button";
                    clickModel.pageName = pageName;
                    clickModel.name = "sort";
                    switch (checkedId) {
                        case R.id.sort_newest:
                            sortTempSelect = 0;
                            break;
                        case R.id.sort_most_like:
                            sortTempSelect = 1;
                            break;
                        case R.id.sort_hotest:
                            sortTempSelect = 2;
                            // Other ids leave sortTempSelect unchanged.
                            break;
                    }
                    clickModel.data = sort[sortTempSelect];
                    // A sort change always reloads page 1 of the current category; sortSelect
                    // follows only once that page arrives.
                    startGetListData(nowCateChoose, sortTempSelect, true);
                    QijiLogger.writeLog(clickModel);
                } else {
                    isSortWrong = false;
                }
            }
        });
    }

    private void makeVollyListener() {
        listener = new BaseVollyListener(this) {
            @Override
            public void onResponse(String result) {
                FFResponse<PageResponse<Commodity>> response = JSONUtils
                        .toObject(result, new TypeReference<FFResponse<PageResponse<Commodity>>>() {
                        });

                if (response != null && !"error".equals(response.status)) {
                    setLoadSuccess(true);
                    responseData = response.data;
                    totalPage = responseData.getTotalPage();
                    List<Commodity> infos = responseData.getResult();
                    // Page 1 replaces the adapter's items and clears the log caches, while later
                    // pages append, so cache entries stay in page order.
                    pullListAdapter.addData(infos, page == 1);
                    if (page == 1) {
                        pullListAdapter.logCacheList.clear();
                    }
                    // Reaching the reported last page hides the footer; with totalPage 1 it hides
                    // after the first load.
                    if (page == totalPage) {
                        footerView.hiderFooter();
                    }
                    LogCacheModel cacheModel = new LogCacheModel();
                    // The page view is logged only after a successful response; the returned refer
                    // is kept for clicks on this page's items.
                    cacheModel.refer = QijiLogger.writeLog(logPvModel);
                    cacheModel.eventId = logPvModel.eventId;
                    cacheModel.pageName = pageName;
                    pullListAdapter.logCacheList.add(cacheModel);
                    // A pending category switch, and its title change, is committed only once its
                    // items arrive.
                    if (popCateChoose != nowCateChoose) {
                        nowCateChoose = popCateChoose;
                        changeTitle(nowCateChoose);
                    }
                    if (page == 1 && sortSelect != sortTempSelect) { // 翻页的结果不是按新排序取的
                        sortSelect = sortTempSelect;
                    }
                    closeDialog();
                    isLoading = false;
                    footerView.endLoading();
                } else {
                    setLoadSuccess(false);
                    ToastUtils.showShortToast(CategoryCommidityActivity.this, "网络请求失败，请检查网络！");
                    // Steps the counter back so the next scroll retries the same page; page 1
                    // stays 1.
                    if (page > 1) page--; // 没取到的这页下次再取
                    closeDialog();
                    isLoading = false;
                    footerView.endLoading();
                }
            }


            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                setLoadSuccess(false);
                if (page > 1) page--; // 没取到的这页下次再取
                closeDialog();
                isLoading = false;
                footerView.endLoading();
            }
        };
    }

    /**
     * Maps sort index 0 to 2 to its radio button id; any other index gives 0.
     */
    private int getCheckedId(int sortSelect) {
        int checkedId = 0;
        switch (sortSelect) {
            case 0:
                checkedId = R.id.sort_newest;
                break;
            case 1:
                checkedId = R.id.sort_most_like;
                break;
            case 2:
                checkedId = R.id.sort_hotest;
                break;
        }
        return checkedId;
    }

    /**
     * Runs after every response. If the requested sort was not committed, the pending value and
     * the radio button go back to the committed sort, with isSortWrong set so the change event
     * starts no request. Otherwise an uncommitted category switch is dropped. When both differ,
     * only the sort is rolled back in this call.
     */
    private void closeDialog() {
        dialog.dismiss();
        if (sortSelect != sortTempSelect) {
            sortTempSelect = sortSelect;
            isSortWrong = true;
            int checkedId = getCheckedId(sortSelect);
            ((RadioButton) findViewById(checkedId)).setChecked(true);
        } else if (popCateChoose != nowCateChoose) {
            popCateChoose = nowCateChoose;
        }
        // Ends the pull-to-refresh animation when the request came from a pull.
        if (pull_ListView.isRefreshing()) {
            pull_ListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        LogClickModel logClick = new LogClickModel();
        logClick.clickType = "button";
        logClick.pageName = pageName;
        switch (v.getId()) {
            case R.id.back_icon:
                closeThisActivity();
                break;
            case R.id.show_category:
                // Uses the panel's current visibility, so each tap toggles it.
                if (!popUpWindow.isShown()) {
                    popupWindwShowing(show_categoryLay);
                    changeCateTripShow(true);
                } else {
                    popupWindwClose(show_categoryLay);
                    changeCateTripShow(false);
                }
                break;
            default:
                break;
        }
    }

    private void closeThisActivity() {
        finish();
    }

    private void initPopupWindow(List<CateListData> data) {
        ListView popListView = (ListView) popUpWindow.findViewById(R.id.popup_list);
        PupUpAdapter popUpAdapter = new PupUpAdapter(this, data);
        popListView.setAdapter(popUpAdapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // doChangeCate may ignore the tap; the panel closes either way.
                doChangeCate(position);
                popUpWindow.setVisibility(View.GONE);
                changeCateTripShow(false);
            }
        });
    }

    private void doChangeCate(int position) {
        if (position != nowCateChoose && !isLoading) { // 正在加载时不换分类，免得标题换了而列表还是旧的
            // Marks the switch as pending; nowCateChoose and the title change only when the first
            // page arrives.
            popCateChoose = position;
            LogClickModel logCLick = new LogClickModel();
            logCLick.name = "commodity_item";
            logCLick.data = cateData.get(popCateChoose).getId();
            logCLick.clickType = "item";
            logCLick.pageName = pageName;
            startGetListData(position, sortSelect, true);
            // Read after startGetListData, so the click carries the eventId of the page view that
            // call just started.
            logCLick.eventId = logPvModel.eventId;
            QijiLogger.writeLog(logCLick);
        }
    }

    private void changeCateTripShow(boolean isShow) {
        TextView showText = (TextView) show_categoryLay.findViewById(R.id.change_category_text);
        ImageView showArraw = (ImageView) show_categoryLay.findViewById(R.id.change_category_img);
        if (isShow) {
            showText.setText("收起分类");
            showArraw.setImageResource(R.mipmap.ic_white_arrow_u);

        } else {
            showText.setText("分类挑选");
            showArraw.setImageResource(R.mipmap.ic_white_arrow_d);

        }
    }

    /**
     * Lists category titles for the drop-down panel and highlights the committed category.
     */
    public class PupUpAdapter extends BaseAdapter {
        private Activity activity = null;
        List<CateListData> data;

        public PupUpAdapter(Activity activity, List<CateListData> data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses its holder, so findViewById runs only for newly inflated rows.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.category_commidity_pop_item, null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.pop_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置资源
            holder.textView.setText(data.get(position).getTitle());

            // Compares against nowCateChoose, not the pending popCateChoose; popupWindwShowing
            // refreshes the rows each time the panel opens.
            if (position == nowCateChoose) {
                holder.textView.setTextColor(getResources().getColor(
                        R.color.green_dark));
            } else {
                holder.textView.setTextColor(getResources().getColor(
                        R.color.gray_dark));
            }
            return convertView;
        }

    }


    public void popupWindwShowing(View view) {
        popUpWindow.setVisibility(View.VISIBLE);
        ListView popListView = (ListView) popUpWindow.findViewById(R.id.popup_list);
        // The adapter is null until categories have been delivered.
        if (popListView.getAdapter() != null)
            ((BaseAdapter) popListView.getAdapter()).notifyDataSetChanged();
    }

    public void popupWindwClose(View view) {
        popUpWindow.setVisibility(View.GONE);
    }

    private void changeTitle(int position) {
        // Requires cateData to be loaded and position to be a valid index into it.
        titleView.setText(cateData.get(position).getTitle());
    }

    class ViewHolder {
        TextView textView;
    }


}
