/*
 * Shows one topic's comments as a paged, pull-to-refresh list and lets a signed-in user post a new
 * comment. The topic id comes from the launching intent. doHandler picks the page and sends a list
 * request through the shared listener, and reqType decides whether a reply goes to
 * handlerGetComment or handlerSendComment. The loading flag, page and totalPage are shared by the
 * scroll listener, the refresh listener and the reply handlers, so the next page is asked for only
 * after the last reply or error clears loading. Each loaded page also writes a page-view log entry
 * and keeps its cache model in logCacheList.
 */
package com.ixvira.ffhj.find.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogPvModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.DateUtil;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.constant.FindConstant;
import com.ixvira.ffhj.find.model.CommentModel;
import com.ixvira.ffhj.find.service.FindService;
import com.ixvira.ffhj.image.CircularImage;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.holder.CommentHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class FindAllCommentActivity extends BaseActivity implements BaseVollyListener.ILoadingStatus {
    @ViewInject(R.id.comment_edit)
    private RelativeLayout commentEdit;
    @ViewInject(R.id.no_comment)
    private RelativeLayout noComment;
    @ViewInject(R.id.comment_input)
    private RelativeLayout commentInput;
    @ViewInject(R.id.comment_text)
    private EditText commentText;
    @ViewInject(R.id.comment_list)
    private PullToRefreshListView comment_List;
    /**
     * One-based page number, either being requested or last loaded.
     */
    private int page = 1;
    /**
     * Zero means the page count is not yet known, so doHandler skips its upper-bound check until
     * the first reply sets this.
     */
    private int totalPage = 0;
    private PageResponse<CommentModel> responseData;
    private BaseVollyListener listener;
    /**
     * The single listener serves both request kinds, so this must be set just before each request
     * that uses it.
     */
    private int reqType;// 2：进行评论，4097：获取评论列表数据
    private FindService service;
    /**
     * Guards doHandler against overlapping list requests; reply handlers and the error path clear
     * it.
     */
    private boolean loading;
    private ListView commentList;
    private CommentAdapter commentAdapter;
    private long topicId;
    private LogPvModel logPvModel;
    /**
     * One entry per loaded page since the last reload of page 1.
     */
    private List<LogCacheModel> logCacheList = new ArrayList<LogCacheModel>();
    private PreloadDialog preload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_comment_activity);
        ViewUtils.inject(this);
        preload = new PreloadDialog(this, true);
        init();
    }

    private void init() {
        logPvModel = new LogPvModel();
        logPvModel.pageName = pageName;

        // Falls back to 0 when the launching intent carries no topic id.
        topicId = getIntent().getLongExtra(FindDetailActivity.KEY_FIND_ID, 0);
        commentList = comment_List.getRefreshableView();
        commentAdapter = new CommentAdapter(this, R.layout.find_comment_item);

        commentList.setAdapter(commentAdapter);
        // The dialog is shown before the first request, and the listener is built before
        // doHandler(true) needs it.
        preload.show();
        initListener();
        scrollListener();
        doHandler(true);
    }

    private void initListener() {
        // Every failure goes through onErrorResponse, which undoes the page step and releases the
        // dialog, the refresh spinner and the loading flag.
        listener = new BaseVollyListener() {
            @Override
            public void onResponse(String response) {
                switch (reqType) {
                    case FindConstant.COMMENT_REQ_CODE_SEND:
                        Log.e("发送评论后结果result==", response.toString());
                        handlerSendComment(response);
                        break;
                    case FindConstant.COMMENT_REQ_CODE_GET:
                        Log.e("获取评论列表result==", response.toString());
                        handlerGetComment(response);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                // Applies only to list requests past the first page, so page never drops below 1;
                // for example, if page 3 fails, page goes back to 2 and the next scroll asks for 3
                // again.
                if (reqType == FindConstant.COMMENT_REQ_CODE_GET && page > 1)
                    page--; // 没取到的这页下次再取
                preload.dismiss();
                if (comment_List.isRefreshing()) {
                    comment_List.onRefreshComplete();
                }
                loading = false;
            }
        };
    }

    /**
     * On success this clears the input and reloads page 1 with its own listener, so that reply
     * bypasses the reqType switch.
     */
    private void handlerSendComment(String response) {
        FFResponse<String> result = JSONUtils.toObject(response, new TypeReference<FFResponse<String>>() {
        });
        if (result != null && !"error".equals(result.status)) {
            ToastUtils.showShortToast(mContext, "评论成功！");
            commentText.setText("");
            page = 1;
            service.getComments(topicId, page, 20, new BaseVollyListener() {
                @Override
                public void onResponse(String response) {
                    FFResponse<PageResponse<CommentModel>> result = JSONUtils.toObject(
                            response, new TypeReference<FFResponse<PageResponse<CommentModel>>>() {
                            });
                    if (result == null || "error".equals(result.status)) {
                        ToastUtils.showShortToast(mContext, "网络请求失败，请检查网络！");
                    } else {
                        responseData = result.data;
                        final List<CommentModel> list = responseData.result;
                        totalPage = responseData.totalPage;
                        // page is 1 here, so addData clears the old rows before adding, and the
                        // fresh first page replaces the list.
                        commentAdapter.addData(list, page == 1);
                    }
                    // The list is shown and the placeholder hidden whatever the reply was, because
                    // a comment was just posted.
                    noComment.setVisibility(View.GONE);
                    comment_List.setVisibility(View.VISIBLE);
                    preload.dismiss();
                    if (comment_List.isRefreshing()) {
                        comment_List.onRefreshComplete();
                    }
                    loading = false;
                }
            });
        } else {
            ToastUtils.showShortToast(mContext, "评论失败！");
        }
        // Runs as soon as the reload is sent, without waiting for its reply.
        preload.dismiss();
    }

    private void handlerGetComment(String response) {
        FFResponse<PageResponse<CommentModel>> result = JSONUtils.toObject(response,
                new TypeReference<FFResponse<PageResponse<CommentModel>>>() {
                });
        if (result == null || "error".equals(result.status)) {
            ToastUtils.showShortToast(mContext, "网络请求失败，请检查网络！");
        } else {
            responseData = result.data;
            final List<CommentModel> list = responseData.result;
            totalPage = responseData.totalPage;
            // An empty page swaps the list for the no-comment placeholder and leaves the adapter
            // untouched.
            if (list == null || list.size() == 0) {
                noComment.setVisibility(View.VISIBLE);
                comment_List.setVisibility(View.GONE);
            } else {
                // Page 1 replaces the rows; later pages append them, skipping ids already shown.
                commentAdapter.addData(list, page == 1);
            }
            // Reset on page 1 so the cache tracks only the pages since the last refresh.
            if (page == 1)
                logCacheList.clear();
            LogCacheModel cacheModel = new LogCacheModel();
            // The refer value is whatever writeLog returns for the page-view model built in
            // doHandler.
            cacheModel.refer = QijiLogger.writeLog(logPvModel);
            cacheModel.eventId = logPvModel.eventId;
            cacheModel.pageName = pageName;
            logCacheList.add(cacheModel);
        }
        preload.dismiss();
        if (comment_List.isRefreshing()) {
            comment_List.onRefreshComplete();
        }
        loading = false;
    }

    @OnClick({R.id.comment_back, R.id.comment_edit, R.id.comment_send})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back:
                finish();
                break;
            case R.id.comment_edit:
                // A positive userId counts as logged in; otherwise the login screen is opened with
                // request code 0.
                if (mContext.userId > 0) {
                    commentEdit.setVisibility(View.GONE);
                    commentInput.setVisibility(View.VISIBLE);
                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, 0);
                }
                break;
            case R.id.comment_send:
                final String comment = commentText.getText().toString();
                Log.e("comment=====", comment);
                preload.show();
                // Set before the request so the reply is routed to handlerSendComment.
                reqType = FindConstant.COMMENT_REQ_CODE_SEND; // 进行评论
                service.comment(topicId, comment, mContext.userId, listener);
                break;
            default:
                break;
        }
    }

    /**
     * isRefresh true restarts at page 1; false steps to the next page. A call made while loading
     * is true is dropped.
     */
    private void doHandler(boolean isRefresh) {
        if (loading)
            return;
        loading = true;
        if (isRefresh) {
            page = 1;
        } else {
            page++;
        }
        // Clamps past the last page: with totalPage 3 and page 3, page++ gives 4, so page goes
        // back to 3, no request is sent, and loading is cleared.
        if (page > totalPage && totalPage != 0) {
            page = totalPage;
            loading = false;
        } else {
            loading = true;
            // The page and a fresh event id go into the page-view model before the request, and
            // apiPath keeps the value getComments returns.
            logPvModel.page = page;
            logPvModel.eventId = QijiLogger.buildEventId(mContext);
            reqType = FindConstant.COMMENT_REQ_CODE_GET;
            logPvModel.apiPath = service.getComments(topicId, page, 20, listener);
        }
    }

    private void scrollListener() {
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstItem = -1;
            int visibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                this.firstItem = firstVisibleItem;
                this.visibleItem = visibleItemCount;
                // Stops paging on the last page or when the list is empty.
                if (totalPage == page || totalItemCount <= 0)
                    return;
                // Asks for the next page once the first visible row is within 20 rows of the end,
                // and only after more than one 20-row page is loaded; for example, with 40 rows
                // and row 22 first visible, 40 - 22 = 18 ≤ 20 triggers a load. onScroll fires
                // repeatedly, and the loading guard keeps it to one request.
                if (firstVisibleItem > 0 && totalItemCount > 20 && (totalItemCount - firstVisibleItem <= 20)) {
                    doHandler(false);
                }
            }

        });
        // 监听下拉刷新
        comment_List.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                doHandler(true);
            }

        });
    }

    @Override
    public void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Keeps comments in arrival order and uses the ids set to drop repeats across pages.
     */
    class CommentAdapter extends BaseAdapter {
        private int layoutId;
        private ArrayList<CommentModel> datas = new ArrayList<CommentModel>();
        private HashSet<Long> ids = new HashSet<Long>();
        private Activity parent;

        public CommentAdapter(Activity parent, int layoutId) {
            this.parent = parent;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CommentModel getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the holder stored in the view tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.find_comment_item, null);
                holder = new CommentHolder();
                holder.avatar = (CircularImage) convertView.findViewById(R.id.comment_head);
                holder.nick = (TextView) convertView.findViewById(R.id.comment_user);
                holder.createTime = (TextView) convertView.findViewById(R.id.comment_time);
                holder.comment = (TextView) convertView.findViewById(R.id.comment_content);

                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }
            final CommentModel comment = getItem(position);
            ImageLoaderUtil.displayImage(comment.avatar, holder.avatar, R.mipmap.ic_comment_head_default);
            holder.nick.setText(comment.nick);
            holder.createTime.setText(DateUtil.getDateTime(comment.createTime));
            holder.comment.setText(comment.comment);

            final CommentHolder holder1 = holder;
            // Tapping a comment expands it to 100 lines without ellipsis. The listener is set
            // again on every bind because rows are recycled.
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder1.comment.setMaxLines(100);
                    holder1.comment.setEllipsize(null);
                }
            });
            return convertView;
        }

        /**
         * _isFul true clears rows and ids first; a null list then only clears (or changes nothing)
         * before the refresh notice. For example, a page-2 comment whose id already came with page
         * 1 is skipped.
         */
        public void addData(List<CommentModel> _data, boolean _isFul) {
            if (_isFul) {
                datas.clear();
                ids.clear();
            }
            if (_data != null) {
                int size = _data.size();
                for (int i = 0; i < size; i++) {
                    CommentModel item = _data.get(i);
                    if (!ids.contains(item.id)) {
                        datas.add(item);
                        ids.add(item.id);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
