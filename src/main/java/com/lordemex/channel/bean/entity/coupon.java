/*
 * Holds one coupon: title, status, code, time fields and a params object.
 */
package com.lordemex.channel.bean.entity;

public class coupon extends BaseInfo {
    public int id;
    public String title;
    public String subtitle;
    public String status;
    public long valittime;//优惠券的有效时间，以时间戳的形式返回
    public String code;
    public long create_at;
    public long start_at;
    public CouponParams params;

    /**
     * Package-private inner class, so it is reachable only from this package and needs an
     * enclosing coupon instance; value is a string.
     */
    class CouponParams {

        /*1变百分之5
        2满减券
        3.一块钱的东西*/
        public String value;
    }
}
