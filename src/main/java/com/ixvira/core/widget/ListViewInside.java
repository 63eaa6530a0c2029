package com.ixvira.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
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

		int scrollY = getScrollY();
		View child = getChildAt(0);
		int distance = child.getHeight() - getHeight();
		ViewParent parent;

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				parent = getParent();
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// 如果滚到到底部，就可以继续向上滚动，让外面的scrollview也滚动
				if (distance == scrollY || scrollY == 0) {
					parent = getParent();
					parent.requestDisallowInterceptTouchEvent(false);
				} else {
					parent = getParent();
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 如果滚到到底部，就可以继续向上滚动，让外面的scrollview也滚动
				if (distance == scrollY || scrollY == 0) {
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
		return super.dispatchTouchEvent(ev);
	}

}
