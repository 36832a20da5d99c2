/*
 * Holds order counts per state as integers, which start at zero.
 */
package com.lordemex.channel.bean.entity;

public class OrderStat extends BaseInfo {
    /**
     * 'num': {
     * 'waitpay': '20',
     * 'waitconfirm': '1',
     * 'waitsend': '0',
     * 'waitreceive': '0',
     * 'success': '0',
     * 'failed': '0',
     * 'cancel': '0',
     * },
     */
    public int waitsend;
    /**
     * Declared as int even though the sample above shows quoted values.
     */
    public int cancel;
    public int waitpay;
    public int waitconfirm;
    public int success;
    public int failed;
}
