/*
 * Holds one shop's record; unlike most classes here, it does not extend BaseInfo.
 */
package com.lordemex.channel.bean.entity;

public class Shop {
    public String id;
    public String title;
    public int isdel;
    public int rank;
    public long addtime;
    public int turnover;
    /**
     * Times are longs, while counts and flags are ints.
     */
    public String uid;
    public int customers;
    public int verify;
    public long verifytime;
    public long colsetime;
}
