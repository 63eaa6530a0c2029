/*
 * Lays out child views left to right and starts a new row when the next child would pass the inner
 * width. setAdapter rebuilds the children from an Adapter's Tag list, inflating one TagView per
 * tag and sending its clicks to the listener. onMeasure and onLayout run the same wrapping walk,
 * the first to size the view and the second to place children, so the two must stay in step. The
 * layout-params overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.ixvira.core.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流式布局：一行放不下就换行
 */
public class TagListView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag);
    }

    public static class Adapter {
        /**
         * Layout resource inflated once per tag; its root must be a TagView, because setAdapter
         * casts it.
         */
        private final int tagLayoutRes;
        private List<Tag> tags = new ArrayList<Tag>();

        public Adapter(int tagLayoutRes) {
            this.tagLayoutRes = tagLayoutRes;
        }

        public void setTags(List<Tag> tags) {
            // Only replaces the list reference; tags already shown change when setAdapter is
            // called again.
            this.tags = tags;
        }
    }

    private OnTagClickListener onTagClickListener;

    public TagListView(Context context) {
        super(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setAdapter(Adapter adapter) {
        // Old tag views are cleared first, so a second call shows only the new list.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Tag tag : adapter.tags) {
            // attachToRoot is false so addView below attaches it, with params built from the XML
            // through generateLayoutParams(AttributeSet).
            final TagView tagView = (TagView) inflater.inflate(adapter.tagLayoutRes, this, false);
            tagView.setText(tag.title);
            tagView.setChecked(tag.isChecked);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setAdapter still gets
                    // the clicks.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, tag);
                    }
                }
            });
            addView(tagView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the wrap test never fires, so every child sits in one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 stops a child wider than the row from leaving an empty row above it. Example:
            // inner width 300 with children 120, 120, 100 gives x 120 then 240; 240 + 100 passes
            // 300, so the third child starts row two at x = 0.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // width ends as the widest row; in the example above it is 240.
            width = Math.max(width, x);
        }
        // resolveSize lets an EXACTLY or AT_MOST spec cap the wanted size.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Other params are converted through generateLayoutParams(LayoutParams), keeping the casts
        // in onMeasure and onLayout valid.
        return p instanceof MarginLayoutParams;
    }
}
