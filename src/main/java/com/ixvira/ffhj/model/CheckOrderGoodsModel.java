/*
 * Order goods line returned by the order check, adding a reason code and a storage count.
 */
package com.ixvira.ffhj.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 订单校验返回的商品：不可购买时带原因
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckOrderGoodsModel extends OrderGoodsModel {
    /** 1 不配送，2 库存不足，3 有未付款的限购订单，4 已买过限购商品，5 超出限购数量 */
    public int nonAvaType;
    public int storage;
}
