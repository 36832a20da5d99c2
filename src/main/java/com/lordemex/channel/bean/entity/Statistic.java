/*
 * Holds one title with a count and a string premium total.
 */
package com.lordemex.channel.bean.entity;

/**
 * 全渠道
 */
public class Statistic extends BaseInfo {
    public String title;
    public int nums;
    public String premiums;
}
