/*
 * Searches products by keyword one page at a time into a list. A button tap starts a fresh search
 * at page 1 behind a dialog; scrolling near the end loads the next page behind the footer. One
 * shared listener handles both, telling them apart by page, and isLoading stops requests from
 * overlapping. On failure the page number is rolled back, and done() clears the loading state and
 * both indicators.
 */
package com.ixvira.ffhj.search.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.cate.ui.adapter.CommidityListAdapter;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.service.ItemService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.LoadingFooterView;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.ShopCartClickListener;
import com.ixvira.ffhj.utils.HjUtils;

import org.codehaus.jackson.type.TypeReference;

/**
 * 商品搜索
 */
public class SearchMainActivity extends BaseActivity {
    @ViewInject(R.id.search_keyword)
    private EditText keywordText;
    @ViewInject(R.id.search_result_list)
    private ListView listView;

    private CommidityListAdapter adapter;
    private LoadingFooterView footerView;
    private PreloadDialog dialog;
    private String keyWord;
    /**
     * Last requested page, starting at 1; 0 before any search.
     */
    private int page;
    /**
     * From the latest successful reply; 0 also blocks further scroll loads.
     */
    private int totalPage;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "search";
        setContentView(R.layout.search_main_activity);
        ViewUtils.inject(this);
        dialog = new PreloadDialog(this, false);
        footerView = new LoadingFooterView(this, listView);
        // Hidden until a first page succeeds; added as not selectable, so taps on it do nothing.
        footerView.getFooterView().setVisibility(View.GONE);
        listView.addFooterView(footerView.getFooterView(), null, false);
        adapter = new CommidityListAdapter(this, R.layout.category_commidity_item, null, new ShopCartClickListener(this, dialog, null));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Commodity com = adapter.getItem(position);
                // One log cache per loaded page, so the entry is position / 20, which takes 20
                // items a page: position 45 uses entry 2, the third page.
                startActivityForResult(HjUtils.getCommodityIntent(SearchMainActivity.this, com, adapter.logCacheList.get(position / 20)), 1);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last visible row among the last three items;
                // search(false) itself skips if busy or out of pages.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= adapter.getCount() - 3) {
                    search(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @OnClick({R.id.go_back, R.id.search_btn})
    public void onClick(View v) {
        if (v.getId() == R.id.go_back) {
            finish();
            return;
        }
        // The keyword is trimmed; blank input only shows a toast and keeps the previous keyword.
        String word = keywordText.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            ToastUtils.showShortToast(this, "请输入搜索关键词");
            return;
        }
        keyWord = word;
        search(true);
    }

    private void search(boolean isRefresh) {
        // Skips while a request runs, before any keyword is set, and for scroll loads past the
        // end. Example: page 3 of totalPage 3 returns here.
        if (isLoading || keyWord == null || (!isRefresh && page >= totalPage)) {
            return;
        }
        isLoading = true;
        if (isRefresh) {
            // A refresh restarts at page 1 even when later pages are shown.
            page = 1;
            dialog.show();
        } else {
            // Incremented before the request; failed() undoes it if the request fails.
            page++;
            footerView.startLoading();
        }
        ItemService.getCommiityItems(page, keyWord, listener);
    }

    private BaseVollyListener listener = new BaseVollyListener(this) {
        @Override
        public void onResponse(String result) {
            FFResponse<PageResponse<Commodity>> response = JSONUtils.toObject(result, new TypeReference<FFResponse<PageResponse<Commodity>>>() {
            });
            if (response != null && "success".equals(response.status) && response.data != null) {
                totalPage = response.data.getTotalPage();
                // First page: clear the per-page caches and scroll to the top.
                if (page == 1) {
                    adapter.logCacheList.clear();
                    listView.setSelection(0);
                }
                // Added for every page so the cache list stays aligned with position / 20.
                LogCacheModel cacheModel = new LogCacheModel();
                cacheModel.pageName = pageName;
                adapter.logCacheList.add(cacheModel);
                adapter.addData(response.data.getResult(), page == 1);
                footerView.getFooterView().setVisibility(View.VISIBLE);
                // The footer hides on the last page and stays while more remain.
                if (page >= totalPage) {
                    footerView.hiderFooter();
                } else {
                    footerView.showFooter();
                }
            } else {
                // A reply that does not parse or is not success counts as a failure, like a
                // network error.
                failed();
                ToastUtils.showShortToast(SearchMainActivity.this, "网络请求失败，请检查网络！");
            }
            done();
        }

        @Override
        public void onErrorResponse(VolleyError err) {
            super.onErrorResponse(err);
            failed();
            done();
        }
    };

    private void failed() {
        // Example: page 2 fails, so page returns to 1 and the next scroll retries page 2. If page
        // 1 fails, totalPage becomes 0, so scroll loads stop until a new search.
        if (page > 1) {
            page--;
        } else {
            totalPage = 0;
        }
    }

    private void done() {
        // Clears the flag and both indicators, whichever one was shown.
        isLoading = false;
        footerView.endLoading();
        dialog.dismiss();
    }
}
