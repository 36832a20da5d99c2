/*
 * Holds one insurance order's display data, followed by a group of formal policy fields: policy
 * number, status, applicant and insured names, tax and paid amount.
 */
package com.lordemex.channel.bean.entity;

public class InsOrder extends BaseInfo {
    /**
     * An int, while Order.order_id is a String, so ids from the two classes can't be compared
     * directly.
     */
    public int order_id;
    public String logo;
    public String title;
    public String info;
    public String commission;
    public String amount;
    public String validity;
    public String overdue;
    public String url;
    public String act_text;
    public String act_url;
    public String invite_img;
    public String invite_name;


    //正式的
    public String policy_no;//保单号
    public String status;
    public int act_code;
    public String create_at;//创建时间
    public String insured_name;//被保人
    public String applicantName;//投保人
    public String tax;
    public String avatar;//头像
    /**
     * Integer flag, not a boolean; existing code reads it as a number.
     */
    public int iself;//是否本人
    public String pay_amount;

    public String insureName;
}
