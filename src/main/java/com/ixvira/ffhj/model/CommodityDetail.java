/*
 * Product detail from JSON. saleAttrs lists each attribute with its choices, and products holds
 * the SKUs, each keyed by a string of attribute value ids with its own storge.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 商品详情及 SKU 信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommodityDetail implements Serializable {
    public long id;
    public long itemId;
    public String title;
    public String thumb;
    public String[] mainPicUrls;
    public String[] gallery;
    public String specs;
    public int priceFen;
    public int originPriceFen;
    public int purchaseLimit;
    public int storge;
    public SaleAttribute[] saleAttrs;
    public ShopProduct[] products;
    public String postFeeText;
    public String location;
}
