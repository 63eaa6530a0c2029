package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): what is shared to one platform; nothing is sent, so nothing is kept. */
public abstract class BaseShareContent {

    public void setTitle(String title) {
    }

    public void setShareContent(String shareContent) {
    }

    public void setShareImage(UMImage shareImage) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
