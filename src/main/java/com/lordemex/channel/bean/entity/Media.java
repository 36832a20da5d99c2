/*
 * Holds one media reference: type, key, URL and video cover. It is Serializable so Goods can carry
 * it.
 */
package com.lordemex.channel.bean.entity;

import java.io.Serializable;

public class Media implements Serializable {
    public String type;
    public String key;
    public String url;
    public String video_cover_url;

    @Override
    public String toString() {
        return "";
    }
}
