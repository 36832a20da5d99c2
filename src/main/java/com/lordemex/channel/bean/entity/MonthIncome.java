/*
 * Holds one income row, and may also hold nested MonthIncome rows in four lists. The same class
 * serves as a summary and as a detail line.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class MonthIncome extends BaseInfo {
    public String time;
    public String title;
    public String name;
    public String money;
    /**
     * premium, all_premium and goods_price are doubles, while money, tax and total_spread are
     * strings.
     */
    public double premium;
    public String goods_name;
    public String img;
    public String tax;
    public String pre_tax;
    public String taxs;
    public String pre_taxs;
    public String total_spread;
    public double all_premium;
    public String inviname;
    public double goods_price;//商品价格
    /**
     * All four lists start empty, so they can be looped over without null checks at any nesting
     * level.
     */
    public List<MonthIncome> premium_list = new ArrayList<>();
    public List<MonthIncome> list = new ArrayList<>();
    public List<MonthIncome> detail = new ArrayList<>();
    public List<MonthIncome> spread_list = new ArrayList<>();
}
