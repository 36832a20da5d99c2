/*
 * Groups balance, income, settlement and withdrawal totals for one account as public fields with
 * no logic. Most amounts are strings, so callers must parse them before doing arithmetic.
 */
package com.lordemex.channel.bean.entity;

public class AccountMoney extends BaseInfo {
    public String uid;
    public String account;
    public String img;
    public String name;
    public String balance;

    public String income;
    public String preMonthSpreadIncome;
    public String totalSpreadIncome;
    public String settlement;

    public String status;
    public String freeze;


    /**
     * Unlike the string amounts around it, this is a double and can be used in arithmetic
     * directly.
     */
    public double total_money;
    public String total_number;
    public String total_spread;
    public String total_premium;
    /**
     * Held as an int, while every other amount in this class is a string or a double.
     */
    public int counter_fee;

    public String count_money;
    public String moneyCanWithdrawals;//可提现
    public String moneyInSettlement;//结算
    public String moneyHasWithdrawals;//已结算

    public String account_id;

    public String account_type;
    //创建时间
    public String create_at;

    public String money;

    public String day;

}
