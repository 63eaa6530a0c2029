/*
 * Keeps indicator dots and a looping ViewPager in step: each selected page maps to a real index
 * for the dots, and when scrolling settles on an edge copy the pager jumps without animation to
 * the matching real page.
 */
package com.ixvira.core.widget.listener;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

/**
 * 循环轮播：页面为 [最后一张, 1..n, 第一张]，滑到两端的假页时无动画跳到对应的真页，并移动指示点
 */
public class PointPageChangeListener implements ViewPager.OnPageChangeListener {

    private final LinearLayout pointGroup;
    private final ViewPager pager;
    private final int pageCount;
    private final int realCount;

    public PointPageChangeListener(LinearLayout pointGroup, ViewPager pager, int pageCount, int realCount) {
        this.pointGroup = pointGroup;
        this.pager = pager;
        this.pageCount = pageCount;
        this.realCount = realCount;
    }

    @Override
    public void onPageSelected(int position) {
        // Page 1 is dot 0; the double modulo keeps page 0 non-negative, e.g. with realCount 3 page
        // 0 gives 2 and page 4 gives 0.
        int index = ((position - 1) % realCount + realCount) % realCount;
        for (int i = 0; i < pointGroup.getChildCount(); i++) {
            pointGroup.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Jumps only when idle, so a swipe in progress is not cut off.
        if (state != ViewPager.SCROLL_STATE_IDLE) return;
        int position = pager.getCurrentItem();
        if (position == 0) {
            // Page 0 copies the last real page, index realCount; the last page copies the first,
            // index 1; this needs pageCount equal to realCount + 2.
            pager.setCurrentItem(realCount, false);
        } else if (position == pageCount - 1) {
            pager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
