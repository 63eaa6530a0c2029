package com.umeng.update;

/** Stand-in for Umeng update (com.umeng.update): told the result of a check (0 update, 1 none, 2 not on Wi-Fi, 3 timeout). */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
