/*
 * Data for one row in a coupon list: dataType picks the row kind, the text and amount fields fill
 * it, and isOpen remembers whether the details are expanded. getDate turns a millisecond time into
 * text with a given pattern.
 */
package com.ixvira.ffhj.coupon.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 优惠券
 */
public class CouponData {
    /** 0 可用，1 已过期，2 分隔行 */
    private int dataType;
    private String title;
    private String intro;
    private String details;
    /** 减免金额 */
    private String feeFree;
    private long startTime;
    private long endTime;
    /** 详情是否展开 */
    public boolean isOpen;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getFeeFree() {
        return feeFree;
    }

    public void setFeeFree(String feeFree) {
        this.feeFree = feeFree;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDate(long millis, String pattern) {
        // A new formatter is built on each call with the China locale and the device's default
        // time zone, so the same millis can print differently in other zones.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
