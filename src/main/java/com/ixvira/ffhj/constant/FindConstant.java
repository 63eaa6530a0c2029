/*
 * Request codes that tell comment fetch (4097) apart from comment send (2).
 */
package com.ixvira.ffhj.constant;

public interface FindConstant {
    
    public static final int COMMENT_REQ_CODE_GET = 0x1001;
    public static final int COMMENT_REQ_CODE_SEND = 2;
}
