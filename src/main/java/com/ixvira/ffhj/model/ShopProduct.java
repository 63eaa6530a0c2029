/*
 * One SKU from JSON with its attribute id string and its own storge count.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 商品的一个 SKU
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopProduct implements Serializable {
    public long id;
    /** 各销售属性取值 id，用“|”连接 */
    public String goodsAttr;
    public int storge;
}
