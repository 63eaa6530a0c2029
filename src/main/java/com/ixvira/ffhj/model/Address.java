/*
 * One delivery address from JSON; Serializable so screens pass it in intent extras, and its public
 * fields let AddressManageActivity change isDefault in place.
 */
package com.ixvira.ffhj.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 收货地址
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Serializable {
    public long id;
    public long userId;
    public String consignee;
    public String mobile;
    public String zipcode;
    public String province;
    public String city;
    public String district;
    public String address;
    /** 1 为默认地址 */
    public int isDefault;
}
