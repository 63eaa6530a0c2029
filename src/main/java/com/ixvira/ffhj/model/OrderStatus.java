/*
 * Two-way mapping between integer order-status codes and the enum constants.
 */
package com.ixvira.ffhj.model;

public enum OrderStatus {
    UNCONFIRMED(0), // 未确认
    CONFIRMED(1), // 已确认
    CANCELED(2), // 已取消
    INVALID(3), // 无效订单
    RETURNED(4), // 退货
    SPLITED(5), // 已分单
    SPLITINGPART(6),
    FINISHED(7), // 完成
    REFUNDING(8)//退货中
    ;

    private int value;

    OrderStatus(int value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order and returns the constant whose code equals the argument.
     * An unknown code such as 9 yields null rather than an exception.
     */
    public static OrderStatus fromValue(int orderStatusValue) {
        OrderStatus sStatus = null;
        for (OrderStatus orderStatus : OrderStatus.values()) {

            if (orderStatusValue == orderStatus.value) {
                sStatus = orderStatus;
                break;
            }
        }
        return sStatus;
    }

    public int getValue() {
        return value;
    }
}
