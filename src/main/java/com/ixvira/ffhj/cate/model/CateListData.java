/*
 * Holds one goods category. Jackson reads it from JSON and skips unknown fields, and xUtils stores
 * it in the category_record table. Each row is keyed by the id taken from the data.
 */
package com.ixvira.ffhj.cate.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "category_record")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CateListData implements Serializable {

    @Id(column = "id")
    @NoAutoIncrement
    public long id;
    @Column(column = "title")
    public String title;
    @Column(column = "desc")
    public String desc;
    @Column(column = "pic")
    public String picUrl;
    @Column(column = "queeId")
    public int queeId;

    public int getQueeId() {
        return queeId;
    }

    public void setQueeId(int queeId) {
        this.queeId = queeId;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        // Turns each "###" into a line break, so "a###b" becomes "a" and "b" on two lines; null
        // stays null. Assigning the public field directly skips this.
        this.desc = desc == null ? null : desc.replaceAll("###", "\n");
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
