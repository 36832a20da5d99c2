/*
 * Holds one news article's title, counts, tags, source and URL.
 */
package com.lordemex.channel.bean.entity;

public class News extends BaseInfo {
    /**
     * An int, unlike Goods.id, which is a String.
     */
    public int id;
    public String title;
    public String subtitle;
    public String thumb;
    public String checks;
    public String collects;
    public String comments;
    public String nr_tag;
    public String nr_tag_color;
    public String tj_tag;
    public String tj_tag_color;
    public String create_time;
    public String source;
    public String url;

}
