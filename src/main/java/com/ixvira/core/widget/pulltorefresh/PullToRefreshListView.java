/*
 * Supplies the pull-to-refresh base with a ListView built from the same XML attributes and
 * bracketed by empty placeholder frames.
 */
package com.ixvira.core.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 列表里有一个头部、一个尾部的空加载框，计入位置与 totalItemCount */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Passing false marks each frame as not selectable, so tapping a placeholder is not
        // treated as an item click.
        listView.addHeaderView(new FrameLayout(context), null, false);
        listView.addFooterView(new FrameLayout(context), null, false);
        return listView;
    }
}
