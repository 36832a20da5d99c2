/*
 * Holds one comment: author details, text, time, and deleted and viewed flags stored as 0 or 1.
 */
package com.lordemex.channel.bean.entity;

public class Comment extends BaseInfo {
    public String id;
    public String mid;//id -> 慧圈 id
    public String uid;
    public String address;
    public String city;
    public String avatar;
    /**
     * A long, unlike the string ids in this class.
     */
    public long addtime;
    public int deleted;//0||1
    public int status;//0||1 是否查看过
    public String nick_name;
    public String content;


}
