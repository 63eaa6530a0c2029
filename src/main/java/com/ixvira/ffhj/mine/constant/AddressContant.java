/*
 * Holds intent keys plus request and result codes for the address screens; the three result types
 * are distinct hexadecimal values, so a caller can tell add, delete and edit apart.
 */
package com.ixvira.ffhj.mine.constant;

public class AddressContant {
    public static final String KEY_ACT_ADD_POS = "key_act_add_pos";
    public static final String KEY_ACT_ADDRESS = "key_act_address";


    //请求用
    public static final int REQ_CODE_ADD = 1;

    //结果用
    public static final int RES_CODE_NONE = 0;
    public static final int RESULT_ACT_TYPE_ADD = 0x7001;//添加
    public static final int RESULT_ACT_TYPE_DEL = 0x7002;//删除
    public static final int RESULT_ACT_TYPE_EDIT = 0x7003;//编辑

}
