/*
 * Serializable price-comparison record that links an id and a ffMallId to two int prices and an
 * update time. The price getters widen the int fields to long, while the setters take int.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;
import java.util.Date;

public class HjPrice implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -8408615793539952375L;
    public long id;
    public long ffMallId;
    public int jdPrice;
    public int yhdPrice;
    public Date updateTime;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFfMallId() {
        return ffMallId;
    }

    public void setFfMallId(long ffMallId) {
        this.ffMallId = ffMallId;
    }

    public long getJdPrice() {
        return jdPrice;
    }

    public void setJdPrice(int jdPrice) {
        this.jdPrice = jdPrice;
    }

    public long getYhdPrice() {
        return yhdPrice;
    }

    public void setYhdPrice(int yhdPrice) {
        this.yhdPrice = yhdPrice;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * The Date is kept by reference, so a caller that later mutates it also changes this record.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
