/*
 * Pull-to-refresh container whose list is a GridViewWithHeaderAndFooter built from the same attrs,
 * so grid attributes in the layout reach the grid.
 */
package com.ixvira.core.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvira.core.widget.GridViewWithHeaderAndFooter;

public class PullToRefreshGridViewWithHeaderFooter extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshGridViewWithHeaderFooter(Context context) {
        // No attrs here, so the grid gets default settings.
        super(context, null);
    }

    public PullToRefreshGridViewWithHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        return new GridViewWithHeaderAndFooter(context, attrs);
    }
}
