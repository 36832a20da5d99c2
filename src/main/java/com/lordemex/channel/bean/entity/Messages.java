/*
 * Holds one message with its module, content and action strings; it is Serializable.
 */
package com.lordemex.channel.bean.entity;

import java.io.Serializable;

public class Messages extends BaseInfo implements Serializable {
    public String id;
    public String uid;
    public String mod;
    public String title;
    public String content;
    public String ac;
    public String msgAction;
}
