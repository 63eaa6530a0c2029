/*
 * A ScrollView for nesting inside another scrolling view. It lets the parent intercept touches
 * when its own content is at the top or bottom, and keeps them otherwise. The edge check compares
 * getScrollY with the maximum scroll, which is the first child's height minus its own height, so
 * the view must have a child.
 */
package com.ixvira.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

public class ScrollViewInside extends ScrollView {

	public ScrollViewInside(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewInside(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewInside(Context context) {
		super(context);
	}

	/**
	 * Always reports the click as handled, whatever the base call returns.
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int scrollY = this.getScrollY();
		View child = this.getChildAt(0);
		int child_h = child.getHeight();
		int this_h = this.getHeight();
		// Maximum scroll offset: a 1200 px child in an 800 px view gives 400, so scrollY 400 is
		// the bottom. A child shorter than the view gives a negative value, which only scrollY 0
		// at the top can match.
		int distance = child_h - this_h;

		ViewParent parent;

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// 如果滚到到底部，就可以继续向上滚动，让外面的scrollview也滚动
				if (distance == scrollY || scrollY == 0) {
					// 继续向上滚动，让外面的scrollview也滚动
					parent = this.getParent();
					parent.requestDisallowInterceptTouchEvent(false);
				} else {
					parent = this.getParent();
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 如果滚到到底部，就可以继续向上滚动，让外面的scrollview也滚动
				if (distance == scrollY || scrollY == 0) {
					// 继续向上滚动，让外面的scrollview也滚动
					parent = this.getParent();
					parent.requestDisallowInterceptTouchEvent(false);
				} else {
					parent = this.getParent();
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 如果滚到到底部，就可以继续向上滚动，让外面的scrollview也滚动
				if (distance == scrollY) {
					parent = this.getParent();
					parent.requestDisallowInterceptTouchEvent(false);
				} else {
					parent = this.getParent();
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			default:
				parent = this.getParent();
				parent.requestDisallowInterceptTouchEvent(true);
				break;
		}
		return super.dispatchTouchEvent(ev);

	}
}
