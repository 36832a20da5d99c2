/*
 * Holds one notification with read, status and cancel flags; the list field holds child Msg
 * entries for grouped messages.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class Msg extends BaseInfo {
    public String rel_id;
    public String content;
    public int is_read;
    public long time;
    public int status;
    public String title;
    public int msg_type;
    public String name;
    public String avatar;
    /**
     * A long, while msg_id is a separate string field.
     */
    public long id;
    public String url;
    public String read_status;
    public int is_cancel;
    public String create_at;
    public String msg_id;
    public String count;
    public String sub_title;
    /**
     * Starts empty, so a message with no children has an empty list.
     */
    public List<Msg> list = new ArrayList<>();
    public String text;
}
