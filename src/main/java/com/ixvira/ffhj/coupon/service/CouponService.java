/*
 * Static share-code entry points on a BaseService subclass; one overload also takes a cost.
 */
package com.ixvira.ffhj.coupon.service;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;

public class CouponService extends BaseService {

    public static void getShareCode(Long userId, long cost, BaseVollyListener listener) {

    }

    public static void getShareCode(Long userId, BaseVollyListener listener) {
    }
}
