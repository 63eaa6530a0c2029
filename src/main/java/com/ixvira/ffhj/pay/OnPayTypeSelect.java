/*
 * Callback base for the payment dialog. select receives PAY_TYPE_ALI (1) or PAY_TYPE_WECHAT (2),
 * and orderInfo can carry the order being paid; it stays null after the no-argument constructor.
 */
package com.ixvira.ffhj.pay;

import com.ixvira.ffhj.model.OrderModel;

/**
 * 支付对话框选择监听
 */
public abstract class OnPayTypeSelect {

    public static final int PAY_TYPE_ALI = 1;
    public static final int PAY_TYPE_WECHAT = 2;

    public OrderModel orderInfo;

    public OnPayTypeSelect() {


    }

    public OnPayTypeSelect(OrderModel order) {
        this.orderInfo = order;
    }

    public abstract void select(int type);
}
