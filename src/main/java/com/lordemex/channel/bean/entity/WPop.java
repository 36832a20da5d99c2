/*
 * Holds one popup's id, image, link and hidden flag.
 */
package com.lordemex.channel.bean.entity;

public class WPop extends BaseInfo {
    public String id;
    public String image;
    public String url;
    public int hidden;
}
