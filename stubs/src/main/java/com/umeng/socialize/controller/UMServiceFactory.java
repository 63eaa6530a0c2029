package com.umeng.socialize.controller;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): makes the share service. */
public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
