package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): a shared picture, from a resource or a URL. */
public class UMImage {

    /**
     * Keeps no picture, unlike the Umeng SDK, which shares it.
     */
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
