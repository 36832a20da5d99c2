/*
 * Holds two lists of title and content pairs, which start empty.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamInsItem extends BaseInfo {
    public List<ItemInfo> earn = new ArrayList<>();
    public List<ItemInfo> list = new ArrayList<>();

    /**
     * Inner, non-static class, tied to an enclosing TeamInsItem.
     */
    public class ItemInfo {
        public String title;
        public String content;
    }
}
