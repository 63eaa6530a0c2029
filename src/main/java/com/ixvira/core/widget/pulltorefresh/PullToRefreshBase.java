/*
 * Stacks a text header of height 0 above the subclass's list and grows it as the user drags down,
 * so the list appears pulled down. The gesture is taken over only when the list is at its top, not
 * refreshing, and the move is mostly downward past the touch slop; onTouchEvent then sizes the
 * header and fires the refresh on release. While refreshing, new pulls are ignored until
 * onRefreshComplete.
 */
package com.ixvira.core.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：列表在顶部时向下拉，超过 HEADER_HEIGHT_DP（手指移动两倍距离）松手即刷新，
 * 回调 OnRefreshListener 一次；数据加载完后调用 onRefreshComplete 复位。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int HEADER_HEIGHT_DP = 60;
    /**
     * Divides finger travel to give the pull resistance.
     */
    private static final float FRICTION = 2f;

    private final TextView header;
    private final T refreshableView;
    private final int touchSlop;
    private final int headerHeight;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    /**
     * Set on each ACTION_DOWN; pull distance is measured from downY.
     */
    private float downX, downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Truncated, not rounded as in FFViewUtils.dp2px.
        headerHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Height 0, so the header is hidden until pulled.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        // attrs passed to the list may carry this layout's id, so the list's id is cleared to keep
        // two views from sharing it.
        refreshableView.setId(NO_ID);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        // Hides the header and lets the next pull start.
        refreshing = false;
        setHeader(0, "");
    }

    private void setHeader(int height, String text) {
        header.setText(text);
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // Starts a drag only when not refreshing, the downward move exceeds the touch slop and the
        // sideways move, and the list cannot scroll further up, meaning it is at its top.
        if (!refreshing && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                && !refreshableView.canScrollList(-1)) {
            dragging = true;
        }
        // Once set, dragging stays true until the next down, up or cancel.
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                break;
        }
        // Returning true takes the rest of the gesture from the list, so later moves come to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed for every action; e.g. 150 px of travel gives pull 75.
        int pull = (int) ((ev.getY() - downY) / FRICTION);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Consumes DOWN so this view keeps receiving the gesture when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    // Header height follows pull, clamped at 0 for upward moves; the label
                    // switches once pull reaches headerHeight.
                    setHeader(Math.max(pull, 0), pull >= headerHeight ? "松开立即刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    // A release without a drag is left unconsumed.
                    return false;
                }
                dragging = false;
                // Only an UP past the threshold with a listener set refreshes; CANCEL always snaps
                // back. The header then stays at headerHeight until onRefreshComplete.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= headerHeight && onRefreshListener != null) {
                    refreshing = true;
                    setHeader(headerHeight, "正在刷新…");
                    // Runs on the UI thread inside the touch event; the listener is expected to
                    // start loading and later call onRefreshComplete.
                    onRefreshListener.onRefresh(this);
                } else {
                    setHeader(0, "");
                }
                return true;
        }
        return false;
    }
}
