/*
 * A PagerAdapter over a fixed array of views, built either as ImageViews from drawable resource
 * ids or from a given view list. Every page reuses the same view object each time. instantiateItem
 * adds that view to the container and returns it, and destroyItem removes it.
 */
package com.ixvira.core.widget.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImageViewPagerAdapter extends PagerAdapter {

    public View[] imageViews;

    public ImageViewPagerAdapter(Context ctx, ImageView.ScaleType scaleType, int... resId) {
        imageViews = new View[resId.length];
        for (int i = 0; i < resId.length; i++) {
            ImageView iv = new ImageView(ctx);
            iv.setScaleType(scaleType);
            iv.setImageResource(resId[i]);
            imageViews[i] = iv;
        }
    }

    public ImageViewPagerAdapter(Context ctx, int... resId) {
        this(ctx, ImageView.ScaleType.FIT_XY, resId);
    }

    public ImageViewPagerAdapter(List<? extends View> viewList) {
        this(viewList, 1f);
    }

    public ImageViewPagerAdapter(List<? extends View> viewList, float pageWidth) {
        // toArray copies the references, so later changes to the list do not reach the pager.
        imageViews = viewList.toArray(new View[]{});
        this.mPageWidth = pageWidth;
    }

    /**
     * Field initializers run before the constructor body, so the two-argument list constructor
     * overwrites this 1f; a value like 0.5f shows two pages at once.
     */
    private float mPageWidth = 1f;


    @Override
    public float getPageWidth(int position) {
        return mPageWidth;
    }

    @Override
    public int getCount() {
        return imageViews.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = imageViews[position];
        if (container != null) {
            container.addView(view, 0);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews[position]);
    }
}
