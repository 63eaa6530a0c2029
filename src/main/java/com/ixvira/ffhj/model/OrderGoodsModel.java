/*
 * One goods line, shared by the order-check request, the order request and the stored order;
 * Serializable like OrderModel, which holds a list of these.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 订单中的一件商品
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderGoodsModel implements Serializable {
    public long goodsId;
    public long productId;
    public String goodsName;
    public String picUrl;
    public String goodsSpecs;
    /** 单价（分） */
    public int goodsPrice;
    public int goodsNumber;
    public String goodsAttr;
    public String goodsAttrIds;
}
