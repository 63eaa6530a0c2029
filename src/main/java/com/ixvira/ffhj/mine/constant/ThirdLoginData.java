/*
 * Result of a third-party login read from JSON: user id, nickname, avatar and a phone with a
 * getter.
 */
package com.ixvira.ffhj.mine.constant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 微信、QQ 登录的返回
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdLoginData {
    public long userId;
    public String nickname;
    public String avatar;
    public String phone;

    public String getPhone() {
        return phone;
    }
}
