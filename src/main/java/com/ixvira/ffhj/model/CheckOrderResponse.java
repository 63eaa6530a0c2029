/*
 * Serializable result of an order check, holding the goods amount, postage, extra fee, total, a
 * postage state, a card-membership state, a timestamp and the goods split into available and
 * unavailable arrays. Every field is public and also has a getter and setter, so both ways of
 * access read and write the same state. Nothing is derived here: total is stored as given and is
 * never computed from goodsAmount, postFee and extFee.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;

public class CheckOrderResponse implements Serializable {
    public int goodsAmount;
    public int postFee;
    public int total;
    public int extFee;
    /**
     * Holds one of the POST_STATUS_* codes: 0 means postage is charged, 1 means free postage, 2
     * means charged the first time. No setter checks the value.
     */
    public int postFeeState;
    /**
     * Compared against the CARD_STATUS_* strings. Any other string is stored unchanged.
     */
    public String hjCardState;
    public long ts;
    /**
     * The getters return the array itself rather than a copy, so a caller's changes to the
     * elements show up in this object.
     */
    public CheckOrderGoodsModel[] avaGoods;
    public CheckOrderGoodsModel[] nonAvaGoods;

    public static final int POST_STATUS_PAY = 0; // 收取邮费
    public static final int POST_STATUS_FREE = 1; // 免邮
    public static final int POST_STATUS_FIRST = 2; // 首次收取

    public static final String CARD_STATUS_NONE = "NON_CART_USER";
    public static final String CARD_STATUS_VAL = "CARD_MEMBER";
    public static final String CARD_STATUS_EXPIRE = "EXPIRE_CARD";
    public static final String CARD_STATUS_ACT = "NON_USER_ACTIVITY";


    public CheckOrderGoodsModel[] getAvaGoods() {
        return avaGoods;
    }

    public void setAvaGoods(CheckOrderGoodsModel[] avaGoods) {
        this.avaGoods = avaGoods;
    }

    public CheckOrderGoodsModel[] getNonAvaGoods() {
        return nonAvaGoods;
    }

    public void setNonAvaGoods(CheckOrderGoodsModel[] nonAvaGoods) {
        this.nonAvaGoods = nonAvaGoods;
    }

    public int getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(int goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public int getPostFee() {
        return postFee;
    }

    public void setPostFee(int postFee) {
        this.postFee = postFee;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getExtFee() {
        return extFee;
    }

    public void setExtFee(int extFee) {
        this.extFee = extFee;
    }

    public String getHjCardState() {
        return hjCardState;
    }

    public void setHjCardState(String hjCardState) {
        this.hjCardState = hjCardState;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getPostFeeState() {
        return postFeeState;
    }

    public void setPostFeeState(int postFeeState) {
        this.postFeeState = postFeeState;
    }


}
