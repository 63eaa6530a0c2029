/*
 * Request body for placing an order: timestamp, goods lines, address, user, device and channel.
 */
package com.ixvira.ffhj.model;

import java.util.List;

/**
 * 下单的请求内容
 */
public class HjOrderModel {
    public long ts;
    public List<OrderGoodsModel> shoppingCartModels;
    public Address address;
    public long userId;
    public String device;
    public String channel;
}
