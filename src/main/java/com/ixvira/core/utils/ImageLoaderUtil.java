/*
 * Wraps the Universal-Image-Loader singleton: init must run once before any display call, and each
 * display uses one placeholder for loading, empty URI and failure, with memory and disk caching
 * on. The optional listener fades an image in only the first time its URI loads in the process.
 */
package com.ixvira.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载（Universal-Image-Loader）
 */
public class ImageLoaderUtil {

    public static void init(Context context) {
        // Disk cache capped at 50 MB.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(50 * 1024 * 1024)
                .build());
    }

    public static void displayImage(String url, ImageView view, int placeholderRes) {
        displayImage(url, view, placeholderRes, null);
    }

    public static void displayImage(String url, ImageView view, int placeholderRes, AnimateFirstDisplayListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options, listener);
    }

    public static void clearDiskCache() {
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * 图片第一次显示时淡入
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so "first time" is per URI for the whole process and across
         * listener instances; entries are only ever added.
         */
        private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // add returns false for a URI already seen, so later loads show without animation; a
            // null bitmap neither animates nor marks the URI.
            if (loadedImage != null && displayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 500);
            }
        }
    }
}
