/*
 * Table row for huijia_card_record whose public fields map to columns of the same name, and which
 * Jackson can fill while skipping unknown keys. id is not auto-incremented, so the key is the
 * caller's value. cardStatus is free text, and buyTime and expireTime are longs whose unit is not
 * fixed here.
 */
package com.ixvira.ffhj.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 会家卡信息记录表
 */
@Table(name = "huijia_card_record")
@JsonIgnoreProperties(ignoreUnknown = true)
public class HuiJIaCard {
    @Id(column = "id")
    @NoAutoIncrement
    public long id;
    @Column(column = "cardName")
    public String cardName;
    @Column(column = "userName")
    public String userName;
    @Column(column = "cardNum")
    public String cardNum;
    @Column(column = "cardStatus")
    public String cardStatus;
    @Column(column = "userId")
    public long userId;
    @Column(column = "buyTime")
    public long buyTime;
    @Column(column = "expireTime")
    public long expireTime;
    @Column(column = "level")
    public int level;
}
