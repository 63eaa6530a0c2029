/*
 * Cart line that is both a Jackson JSON type and an xUtils database row in table shopping_cart,
 * each field bound to a column of the same name. getNumber exposes the quantity.
 */
package com.ixvira.ffhj.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 购物车商品（未登录时存本地数据库）
 */
@Table(name = "shopping_cart")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShoppingCartGoods {
    /**
     * The id field is the table's key column.
     */
    @Id(column = "id")
    public long id;
    @Column(column = "userId")
    public long userId;
    @Column(column = "itemId")
    public long itemId;
    @Column(column = "goodsId")
    public long goodsId;
    @Column(column = "productId")
    public long productId;
    @Column(column = "title")
    public String title;
    @Column(column = "listPic")
    public String listPic;
    @Column(column = "specs")
    public String specs;
    @Column(column = "price")
    public int price;
    @Column(column = "number")
    public int number;
    @Column(column = "storage")
    public int storage;
    @Column(column = "purchaseLimit")
    public int purchaseLimit;
    @Column(column = "goodsAttr")
    public String goodsAttr;
    @Column(column = "goodsAttrId")
    public String goodsAttrId;

    public int getNumber() {
        return number;
    }
}
