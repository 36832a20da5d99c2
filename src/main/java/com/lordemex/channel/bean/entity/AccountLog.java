/*
 * Plain record of one balance-change entry: all fields are public with no logic, and money and
 * last_money are strings rather than numbers.
 */
package com.lordemex.channel.bean.entity;

public class AccountLog extends BaseInfo {
    public String pay_type;
    public long create_at;
    public String order_sn;
    public String day;
    public String money;
    public String last_money;
    public String remark;
    public String type;
}
