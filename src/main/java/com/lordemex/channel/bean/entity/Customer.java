/*
 * Holds one customer record: contact details, type, follow status and a selection flag.
 */
package com.lordemex.channel.bean.entity;

/**
 * 客户
 */
public class Customer extends BaseInfo {
    public String mobile;
    public String name;
    public String age;
    public int sex;
    public long id;
    public String cus_type;
    public String title;//avator & name
    public String img;
    public String remarks;//成员号
    public int follow_status;//关注|未关注 -1:未关注，0:待选中，1:通讯录，2:保单，3:最近
    public int ins_type;
    /**
     * Starts false on every new instance; no code in this class changes it.
     */
    public boolean isCb = false;
    public long create_at;
}
