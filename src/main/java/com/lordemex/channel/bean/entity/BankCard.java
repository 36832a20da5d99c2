/*
 * Holds one bank card's number, type, bank name and image links as public strings.
 */
package com.lordemex.channel.bean.entity;

public class BankCard extends BaseInfo {
    public String id;
    public String card_num;
    public String card_type;
    public String back_image;
    public String bank_name;
    public String bank_logo;

}
