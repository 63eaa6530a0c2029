/*
 * Shows the commodity's gallery images as a vertical list, or a no-pictures notice when there is
 * no gallery. Views are injected in onCreateView and filled in init, which the base class calls
 * after the activity is created. Each image is stretched to the row width, and its row height is
 * set from the loaded bitmap's aspect ratio. Each resume scrolls the list back to the first image.
 */
package com.ixvira.ffhj.ui.commodity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.widget.ListViewInside;
import com.ixvira.ffhj.R;

public class CommodityDescFragment extends CommodityBaseFragment {

    @ViewInject(R.id.commidity_desc_pic_list)
    private ListViewInside listView;

    @ViewInject(R.id.no_pics_tips)
    private View noPicsTips;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.commidity_detail_desc, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listView!=null){
            listView.setSelection(0);
        }
    }

    @Override
    public void init() {
        // A null detail or null gallery shows the notice; an empty gallery still shows the list,
        // with no rows.
        if(detailInfo!=null&&detailInfo.gallery!=null){
            noPicsTips.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return detailInfo.gallery.length;
                }

                @Override
                public String getItem(int position) {
                    return detailInfo.gallery[position];
                }

                @Override
                public long getItemId(int position) {
                    // Item ids are not used here; every row reports 0.
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final ImageView imageView;
                    // Reuses a recycled ImageView when one is given; new ones match the parent
                    // width and use FIT_XY, so the picture fills the row once its height is set.
                    if (convertView == null) {
                        imageView = new ImageView(mainActivity);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    } else {
                        imageView = (ImageView) convertView;
                    }
                    ImageLoaderUtil.displayImage(detailInfo.gallery[position], imageView, R.mipmap.im_load_720_480, new ImageLoaderUtil.AnimateFirstDisplayListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
                            // Height is mContext.width divided by bitmap width, times bitmap
                            // height; e.g. width 720 and a 600x400 bitmap give 480. The float cast
                            // keeps 720/600 from truncating to 1.
                            params.height = (int) ((float) mContext.width / loadedImage.getWidth() * (float) loadedImage.getHeight());
                            view.setLayoutParams(params);
                        }
                    });
                    return imageView;
                }
            });
        }else{
            noPicsTips.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
