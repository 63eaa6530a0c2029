/*
 * A ListView for use inside a scrolling parent. It blocks the parent from intercepting touches
 * while the list can still scroll. Once the list sits at its top or bottom edge, it lets the
 * parent intercept so the outer view takes over the drag.
 */
package com.ixvira.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewInside extends ListView {

	public AbsListView.OnScrollListener mScrollListener;

	public ListViewInside(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewInside(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewInside(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// 列表的 getScrollY() 总是 0：是否滚到顶部、底部看它还能否向上、向下滚动
		boolean top = !canScrollVertically(-1);
		// Both flags are read before this event scrolls the list; a list whose items all fit has
		// both set.
		boolean bottom = !canScrollVertically(1);
		ViewParent parent;

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture always starts with the list owning it, even at an edge.
				parent = getParent();
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// 如果滚到到底部，就可以继续向上滚动，让外面的scrollview也滚动
				if (bottom || top) {
					parent = getParent();
					parent.requestDisallowInterceptTouchEvent(false);
				} else {
					parent = getParent();
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 如果滚到到底部，就可以继续向上滚动，让外面的scrollview也滚动
				if (bottom || top) {
					parent = getParent();
					parent.requestDisallowInterceptTouchEvent(false);
				} else {
					parent = getParent();
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			default:
				parent = getParent();
				parent.requestDisallowInterceptTouchEvent(true);
				break;
		}
		// The parent flag is set before normal dispatch, so it applies from this event on.
		return super.dispatchTouchEvent(ev);
	}

}
