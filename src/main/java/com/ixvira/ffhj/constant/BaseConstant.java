/*
 * Shared constants: database name and version, package name, release channel, WeChat app
 * credentials, push payload keys and values, response message codes, action keys and keys for
 * landing page extras. Implementing classes read them unqualified.
 */
package com.ixvira.ffhj.constant;

public interface BaseConstant {
    
    String DB_NAME = "ixvira_ffhj.db";
    int DB_VERSION = 16;

    String BASE_PACKAGE_NAME = "com.ixvira.ffhj";
    /** 发布渠道 */
    String CHANNEL = "official";
    /** 微信开放平台的应用 id 和密钥（占位） */
    String WX_APP_ID = "wx0000000000000000";
    String WX_APP_SECRET = "00000000000000000000000000000000";

    /**
     * Push keys come in groups: field names such as action_type and activity_type, followed by the
     * values those fields can carry.
     */
    String PUSH_PARAMS        = "push_params";
    String PUSH_KEY_ACTION_TYPE = "action_type";
    String PUSH_KEY_ACTION_TYPE_TAB = "tab";
    String PUSH_KEY_ACTION_TYPE_TAB_INDEX = "index";
    String PUSH_KEY_ACTION_TYPE_NEW = "activity";
    String PUSH_KEY_ACTIVITY_TYPE = "activity_type";
    String PUSH_KEY_ACTIVITY_TITLE = "title";
    String PUSH_KEY_ACTIVITY_VAL = "value";
    
    String PUSH_KEY_ACTIVITY_TYPE_ARTICLE_DETAIL = "article_detail";
    String PUSH_KEY_ACTIVITY_TYPE_GOODS_DETAIL = "goods_detail";
    String PUSH_KEY_ACTIVITY_TYPE_CATEGORY = "category";
    
    /**
     * Success and failure codes differ by one; success shares 0x1001 with
     * FindConstant.COMMENT_REQ_CODE_GET.
     */
    int MESSAGE_RESPONSE_SUCCESS = 0x1001;
    int MESSAGE_RESPONSE_FAILE = 0x1000;
    
    String ACTION_TYPE_SOURCE = "source";
    String ACTION_TYPE_OPEN_COMM = "commDetail";
    String ACTION_KEY_ID = "id";
    String ACTION_SHARE_USER = "shareUser"; //分享者id
    String ACTION_KEY_TYPE_TODO = "action";
    
    /**
     * 落地页内链接相关的key
     */
    String KEY_ACTIVITY_TITLE = "key_title";
    String KEY_ACTIVITY_URL = "key_url";
    String KEY_ACTIVITY_EVENT_ID = "key_event_id";
    /**
     * The key string is key_refer_event_id, not the constant's name, so readers and writers must
     * both use this constant.
     */
    String KEY_ACTIVITY_LOG_CACHE = "key_refer_event_id";
    
    String IS_APP_RUNNING = "is_app_running";
    
    String KEY_ERROR_LOG = "error_log";
}
