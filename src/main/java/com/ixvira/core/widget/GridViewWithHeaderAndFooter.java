/*
 * Wraps the grid's adapter so footer views follow the data: the data count is rounded up to whole
 * rows with invisible fillers, then each footer takes a row as one cell followed by fillers. A
 * footer's cell is a frame measured at the grid's inner width so it spans the row, and each filler
 * copies the height of the first cell in its row. Footers take effect only when setAdapter runs,
 * so they must be added first.
 */
package com.ixvira.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加底部视图的 GridView：每个底部视图独占一整行（后面补空格子），数据最后一行不满时也补空格子
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Footer containers in display order, one row each.
     */
    private final List<FullWidthLayout> footers = new ArrayList<FullWidthLayout>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 须在 setAdapter 之前调用 */
    public void addFooterView(View v, Object data, boolean isSelectable) {
        // The view is wrapped so it can be measured at full row width instead of one column.
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        footers.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no footers or a null adapter the adapter is used as is.
        super.setAdapter(footers.isEmpty() || adapter == null ? adapter : new FooterAdapter(adapter));
    }

    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the column width offered and measures at the grid's measured width minus its
            // padding, so the footer covers all columns.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** 占位的空格子，高度同本行第一个格子 */
    private static class Filler extends View {
        private final View rowFirst;

        Filler(Context context, View rowFirst) {
            super(context);
            this.rowFirst = rowFirst;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width follows the column spec; height copies rowFirst's measured height, or 0 when
            // there is none.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowFirst == null ? 0 : rowFirst.getMeasuredHeight());
        }
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /**
         * The view last returned for a first-column position; fillers created later in that row
         * take its height.
         */
        private View rowFirst;

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int columns() {
            // Clamped to at least 1 so the divisions below never use zero or a negative count.
            return Math.max(1, getNumColumns());
        }

        private int paddedDataCount() {
            int cols = columns();
            // Rounds the data count up to a multiple of columns: 7 items in 3 columns gives 9, 6
            // gives 6, 0 gives 0.
            return (adapter.getCount() + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            // e.g. 7 items, 3 columns, 2 footers: 9 + 2 × 3 = 15 positions.
            return paddedDataCount() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            // Filler and footer positions have no item.
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only real data positions are enabled; fillers and footers cannot be clicked or
            // selected.
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // AbsListView does not recycle ITEM_VIEW_TYPE_HEADER_OR_FOOTER views, so footers and
            // fillers need no type of their own.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Index within the footer block; negative while still in data or the last data row's
            // fillers.
            int footer = position - paddedDataCount();
            if (position < adapter.getCount()) {
                view = adapter.getView(position, convertView, parent);
            } else if (footer >= 0 && footer % columns() == 0) {
                view = footers.get(footer / columns());
            } else {
                // A new filler each time, since these positions are not recycled.
                view = new Filler(parent.getContext(), rowFirst);
            }
            // Column-0 views are remembered so the rest of the row can match their height.
            if (position % columns() == 0) {
                rowFirst = view;
            }
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged refreshes
            // the grid and getCount recomputes the padding.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
