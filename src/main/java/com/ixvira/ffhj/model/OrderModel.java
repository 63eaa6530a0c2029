/*
 * One order from JSON, with status objects, goods, address and fees.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 订单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderModel implements Serializable {
    public long id;
    public String orderSN;
    /** 订单金额（分） */
    public Integer orderAmount;
    public OrderComState userOrderComState;
    public PayStatus payStatus;
    public long createDate;
    public List<OrderGoodsModel> goodsModels;
    public Address address;
    /** 0 收取邮费，1 免邮，2 首单免邮 */
    public int postState;
    /** 运费（分） */
    public int shippingfee;
    /** 服务费（分） */
    public int extFee;
    public String postId;
    public String postComTxt;
}
