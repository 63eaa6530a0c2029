/*
 * Request body for the order check: user, goods lines and province.
 */
package com.ixvira.ffhj.model;

import java.util.List;

/**
 * 订单校验的请求内容
 */
public class CheckOrderModel {
    public long userId;
    public List<OrderGoodsModel> shoppingCartModels;
    public String province;
}
