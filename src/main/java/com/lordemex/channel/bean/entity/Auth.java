/*
 * Holds identity-verification data: ID card images and number, company, real name, and review
 * status with a rejection reason.
 */
package com.lordemex.channel.bean.entity;

public class Auth extends BaseInfo {
    public String idcard_front_img;//正面
    public String idcard_back_img;//背面
    public String idcard;

    public String company;
    public String zhiye_no;
    public String realname;
    public int pic;//0未认证 1认证过
    /**
     * Kept apart from pic; the reason text goes in reject_reason.
     */
    public int status;
    public String reject_reason;
}
