/*
 * Holds one generic selectable item with optional child lists for organisations, years and months.
 * All three lists start empty.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class Item extends BaseInfo {
    public String id;
    public String name;
    /**
     * A list of Item despite its name, not a string; each element is another Item.
     */
    public List<Item> org_name = new ArrayList<>();
    /**
     * Both lists start empty; the existing comments give the expected value ranges.
     */
    public List<Item> years = new ArrayList<>();//1-10
    public List<Item> mounths = new ArrayList<>();//1-12
    public String content;
    public long create_at;
    public boolean isSelect;
    //构筹
    public String value;
    public String img;
    public int num;
}
