package com.lordemex.channel.bean.entity;

/**
 * Each Msg field stays null until set, so check before reading.
 */
public class BaseMsg extends BaseInfo {
    public Msg policy;//保单消息
    public Msg team;//伙伴消息
    public Msg zan;//点赞消息
    public Msg sys;//系统消息
}
