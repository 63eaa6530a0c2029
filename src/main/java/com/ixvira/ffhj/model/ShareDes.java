/*
 * Jackson-bound share text record with personal and circle content, status, type and timestamps;
 * unknown JSON keys are ignored.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareDes implements Serializable {
    public long id;
    public String personalContent;
    public String circleContent;
    public int status;
    public int type;
    public long createTime;
    public long updateTime;

}
