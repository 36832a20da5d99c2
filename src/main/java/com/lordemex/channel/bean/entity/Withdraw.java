/*
 * Holds one withdrawal request; the status values are listed above the class.
 */
package com.lordemex.channel.bean.entity;

/**
 * status = -1;//0|-1|1  未审批（审批中）| 不通过 | 通过
 */
public class Withdraw extends BaseInfo {
    public String id;
    public String money;
    public String remark;
    public int status;
    public String create_at;
}
