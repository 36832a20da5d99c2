/*
 * Holds payment-request arguments, all strings, including the timestamp and the signature.
 */
package com.lordemex.channel.bean.entity;

public class WxPay extends BaseInfo {
    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String signType;
    public String timestamp;
    public String sign;
}
