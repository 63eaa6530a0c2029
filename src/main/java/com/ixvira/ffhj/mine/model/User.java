/*
 * Logged-in user from JSON; Serializable so it can travel in intents and bundles.
 */
package com.ixvira.ffhj.mine.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
    public long id;
    public String phone;
    public String nickName;
    /** 头像地址 */
    public String headIcon;
}
