/*
 * Holds one selectable insurance block with type, layout, action, Goods payload and a selection
 * flag. It is Serializable.
 */
package com.lordemex.channel.bean.entity;

import java.io.Serializable;

public class SelectIns extends BaseInfo implements Serializable {

    public String type;
    public int close;
    public int margintop;
    public String id;
    public Action action = new Action();
    public Goods data;
    public boolean isSelect;

    /**
     * A separate class from AutoItem.Action with an int id and fewer fields; it is not
     * interchangeable with it.
     */
    public static class Action {
        public int id;
        public String type;
        public String url;


    }
}
