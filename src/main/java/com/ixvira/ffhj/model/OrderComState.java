package com.ixvira.ffhj.model;

/**
 * 订单的状态
 */
public enum OrderComState {

    WAITINGFORPAY(0), // 等待支付
    PAYED(1), // 已支付
    PREPARING(2), // 备货中
    SHIPPING(3), // 发货中
    SHIPPED(4), // 已发货
    DONE(5), // 完成
    CANCEL(6), // 取消
    MISSED(7), // 缺货
    RETURNING(8), // 退货中
    RETURNED(9), // 已退货
    REFUNDING(10), // 退款中
    /**
     * 100 sits apart from 0–10, so states added from 11 upward stay distinct from it.
     */
    UNEXPECT(100); // 其它状态 未限定值


    private int value;

    public int getValue() {
        return value;
    }

    private OrderComState(int value) {
        this.value = value;
    }

}
