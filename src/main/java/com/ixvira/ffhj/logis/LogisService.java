/*
 * query sends a GET to logis/query with type and postid taken from comCode and postId, in that
 * order.
 */
package com.ixvira.ffhj.logis;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;

/**
 * 物流查询（返回 kuaidi100 格式的 JSON）
 */
public class LogisService extends BaseService {

    public static void query(String comCode, String postId, BaseVollyListener listener) {
        doStringGet(null, "logis/query", buildMap(new String[] { "type", "postid" }, comCode, postId), listener);
    }
}
