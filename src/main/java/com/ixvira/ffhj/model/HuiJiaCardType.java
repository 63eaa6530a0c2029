/*
 * One card type read from JSON, with getters for its type code, display name and price; unknown
 * keys are ignored.
 */
package com.ixvira.ffhj.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 惠家卡类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HuiJiaCardType {
    public int cardType;
    public String typeName;
    /** 价格（分） */
    public int cardPrice;

    public int getCardType() {
        return cardType;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getCardPrice() {
        return cardPrice;
    }
}
