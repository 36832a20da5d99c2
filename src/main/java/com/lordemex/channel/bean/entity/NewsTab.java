/*
 * Holds one news tab's name and id.
 */
package com.lordemex.channel.bean.entity;

public class NewsTab extends BaseInfo {
    public String name;
    public String id;
}
