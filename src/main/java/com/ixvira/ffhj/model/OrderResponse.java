/*
 * Order placement result from JSON: order number and amount to pay.
 */
package com.ixvira.ffhj.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 下单结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderResponse {
    public String orderSN;
    /** 应付金额（分） */
    public int payment;
}
