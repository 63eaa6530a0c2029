/*
 * Whole tracking result from JSON: status and message, delivery state, and the steps in data.
 */
package com.ixvira.ffhj.logis;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogisResponse {
    /** 201 为没有物流信息 */
    public int status;
    public String message;
    /** 3 为已签收 */
    public int state;
    public LogisItem[] data;
}
