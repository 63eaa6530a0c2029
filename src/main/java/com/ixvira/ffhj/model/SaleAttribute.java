/*
 * Sale attribute from JSON: its title and the values a buyer can pick.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 销售属性，如“颜色”
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleAttribute implements Serializable {
    public String title;
    public ProductAttr[] productAttrList;
}
