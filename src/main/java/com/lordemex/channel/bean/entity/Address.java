/*
 * Holds one postal address with region ids and a default flag as public fields. Being
 * Serializable, it can go through Java serialization.
 */
package com.lordemex.channel.bean.entity;

import java.io.Serializable;

public class Address implements Serializable {
    public String id;
    public String uid;
    public String name;
    public String phone;
    public String address;
    public String provinceid;
    public String cityid;
    public String areaid;
    public String countryid;
    /**
     * A long, unlike the string ids above.
     */
    public long addtime;
    public int defaults;//是否默认地址
    public int isdel;

}
