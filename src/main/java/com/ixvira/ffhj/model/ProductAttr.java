/*
 * One value of a sale attribute: its id and display text.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 销售属性的一个取值
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductAttr implements Serializable {
    public long id;
    public String value;
}
