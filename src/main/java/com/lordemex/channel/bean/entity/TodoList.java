/*
 * Holds a count and a list of to-do entries with times and status.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TodoList extends BaseInfo {
    public int num;
    /**
     * Starts empty; num is a separate field and is not updated from the list size.
     */
    public List<TodoDetail> ds = new ArrayList<>();

    public class TodoDetail extends BaseInfo {
        public String msg;
        public String create_at;
        public String next_at;
        public String remind_at;
        public int status;


    }
}
