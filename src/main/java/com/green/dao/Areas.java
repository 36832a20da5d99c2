/*
 * Holds one row of the area hierarchy as a wheel item: the inherited id and name plus parent id,
 * level, sort order and pinyin forms. AreasDao reads and writes these fields column by column, in
 * the order of the full constructor.
 */
package com.green.dao;

import com.lordemex.channel.view.citywheel.WheelViewBuilder;

/**
 * Entity mapped to table "AREAS": a province (level 1, pid "0"), city (2) or district (3). id and
 * name are the inherited WheelItem fields, so the wheels and Gson use them directly.
 */
public class Areas extends WheelViewBuilder.WheelItem {

    private String pid;
    /**
     * level and orders are primitives, so an Areas made by the no-arg or id-only constructor
     * carries 0 for both. AreasDao stores that 0, since their columns are NOT NULL.
     */
    private int level;
    private int orders;
    private String pinyin;
    private String nameFirst;
    private String pinyinFirst;

    public Areas() {
    }

    public Areas(String id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order AreasDao reads, id through pinyinFirst, so
     * readEntity can build an entity in one call; id and name go into the inherited fields.
     */
    public Areas(String id, String pid, String name, int level, int orders, String pinyin, String nameFirst, String pinyinFirst) {
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.level = level;
        this.orders = orders;
        this.pinyin = pinyin;
        this.nameFirst = nameFirst;
        this.pinyinFirst = pinyinFirst;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    public void setPinyinFirst(String pinyinFirst) {
        this.pinyinFirst = pinyinFirst;
    }
}
