/*
 * Holds a notify flag and a title with an AutoItem.Action to run.
 */
package com.lordemex.channel.bean.entity;

public class NMsg extends BaseInfo {
    public int isnotify;
    public String title;
    public AutoItem.Action ac;
}
