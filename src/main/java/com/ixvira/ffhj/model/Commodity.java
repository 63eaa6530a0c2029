/*
 * Product record that serves two roles. It is a local database row in the xUtils table "item",
 * where each mapped field uses a column of the same name. It is also a Jackson-bound object that
 * ignores unknown JSON keys. Most fields are public. endTime and produceArea are private and
 * reachable only through their accessors. Prices, quantities and the import flag are plain ints,
 * and no unit or range is enforced.
 */
package com.ixvira.ffhj.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "item")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Commodity implements Serializable {
    @Id(column = "id")
    @NoAutoIncrement
    public long id;
    @Column(column = "title")
    public String title;
    @Column(column = "listPic")
    public String listPic;
    @Column(column = "originPrice")
    public int originPrice;
    @Column(column = "price")
    public int price;
    @Column(column = "specs")
    public String specs;
    /**
     * Starts at 0, so an item whose JSON or row lacks endTime reads back as 0 rather than as an
     * unset marker.
     */
    @Column(column = "endTime")
    private long endTime = 0;
    @Column(column = "produceArea")
    private String produceArea;
    @Column(column = "originTitle")
    public String originTitle;
    /**
     * purchaseLimit and storage are stored as given, and no code here compares them with each
     * other or with an ordered quantity.
     */
    @Column(column = "purchaseLimit")
    public int purchaseLimit;
    @Column(column = "storage")
    public int storage;
    /**
     * An int flag rather than a boolean; nothing in this class assigns meaning to particular
     * values.
     */
    @Column(column = "isImported")
    public int isImported;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIsImported() {
        return isImported;
    }

    public void setIsImported(int isImported) {
        this.isImported = isImported;
    }

    public int getStorage() {
        return storage;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    /**
     * A public no-argument constructor lets Jackson create the instance before it assigns fields.
     */
    public Commodity() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getListPic() {
        return listPic;
    }

    public void setListPic(String listPic) {
        this.listPic = listPic;
    }

    public void setOriginPrice(int originPrice) {
        this.originPrice = originPrice;
    }

    public int getOriginPrice() {
        return originPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public String getProduceArea() {
        return produceArea;
    }

    public void setProduceArea(String produceArea) {
        this.produceArea = produceArea;
    }

    public String getOriginTitle() {
        return originTitle;
    }

    public void setOriginTitle(String originTitle) {
        this.originTitle = originTitle;
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    public void setPurchaseLimit(int purchaseLimit) {
        this.purchaseLimit = purchaseLimit;
    }


}
