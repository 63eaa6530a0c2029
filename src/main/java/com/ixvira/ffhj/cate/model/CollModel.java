/*
 * Records one saved commodity as a row in item_coll. The itemId column links to the id of a
 * Commodity. Jackson skips unknown JSON fields.
 */
package com.ixvira.ffhj.cate.model;

import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.ixvira.ffhj.model.Commodity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "item_coll")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollModel implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 2557892380498832598L;
    @Id(column = "_id")
    public long id;
    @Foreign(column = "itemId", foreign = "id")
    public Commodity item;

    public CollModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Commodity getItem() {
        return item;
    }

    public void setItem(Commodity item) {
        this.item = item;
    }
}
