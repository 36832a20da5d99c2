/*
 * Holds one named filter group with its options, and sorts groups by title.
 */
package com.lordemex.channel.bean.entity;

import java.util.List;

public class Filter extends BaseInfo implements Comparable {
    public String name;
    public String title;
    public String exclusive;
    public List<FilterItem> items;

    @Override
    public int compareTo(Object o) {
        Filter mo = (Filter) o;
        return title.compareTo(mo.title);
    }


    /**
     * Inner, non-static class, so each FilterItem needs an enclosing Filter instance to be
     * created.
     */
    public class FilterItem {
        public String title;
        public String value;
    }
}
