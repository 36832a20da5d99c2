package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one display block: text, sizing, padding, an Action for what it triggers, an optional
 * Goods payload, and child AutoItems in items, so blocks nest into a tree. Action is also reused
 * by NMsg.
 */
public class AutoItem extends BaseInfo {
    public String id;
    public String title;
    public String mark;
    public String subtitle;
    public String submark;
    public String type;

    public String name;
    public float height;
    public float paddingleft;
    public float paddingright;
    public float paddingtop;
    public float paddingbottom;
    public int autoplay;
    public String pic;
    public float pic_height;
    /**
     * Starts as an empty Action, so reading action.url gives null instead of throwing, unless a
     * caller sets action itself to null.
     */
    public Action action = new Action();
    /**
     * Child blocks of the same type; empty by default, so a leaf block has an empty list rather
     * than null.
     */
    public List<AutoItem> items = new ArrayList<>();
    public int uiPosition;
    public float width;
    public String status;
    public float margintop;
    public int colnum;
    public long restartTime;
    public long ntime;
    public String msg;
    public String text;
    public int close;

    /**
     * Static nested class, so it can be created without an enclosing AutoItem; NMsg uses it this
     * way.
     */
    public static class Action extends BaseInfo {
        public String id;
        public String url;
        public String title;
        public String subtitle;
        public String img;
        public String type;
        public String showarg;
        public String key;
    }

    public Goods data;
}
