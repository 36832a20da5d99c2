/*
 * Holds one order: amounts, time fields, status codes, allowed payment types, the product, the
 * buyer and seller accounts, and payment arguments.
 */
package com.lordemex.channel.bean.entity;

import java.io.Serializable;
import java.util.List;

public class Order extends BaseInfo implements Serializable {
    public String order_id;
    public String order_sn;
    public String remark;
    public String total_amount;
    //    create_at 创建
    //    pay_at 付款
    //    expiry_time  订单有效期
    //    success_at 完成付款时间
    public int create_at;
    public int expiry_time;
    public int pay_status;// 付款状态 1:未付款$ 2:已付款$ 3:已退款$ 4:退款中$ 5:退款失败$",
    public int send_at;
    public int pay_at;
    public int success_at;
    public int order_type;    //1普通商品
    public int order_status;//状态     0|1|2|3|4|5
    /**
     * Not initialised, so it stays null until assigned; check it before looping.
     */
    public List<Integer> allow_pay_type;
    public String goods_price;
    public String pay_amount;
    public int goods_num;
    public Goods market;
    public Account buyer;
    public Account seller;
    /**
     * Payment arguments attached to this order, held in a WxPay.
     */
    public WxPay wxpayarg;
    public int can_dc;

}
