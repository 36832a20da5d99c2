/*
 * Holds one product or content entry with many display, pricing, social and seller fields, all
 * public. It is used as the payload in AutoItem, SelectIns and Order. Media entries sit in medias,
 * which starts empty. The two constructors differ only in whether id is set up front. Being
 * Serializable, and holding Serializable Media, it can go through Java serialization.
 */
package com.lordemex.channel.bean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Goods extends BaseInfo implements Serializable {
    public String id;
    public String title;
    public String name;
    public String img;
    public String uid;
    public String cover_img;
    public String info;
    /**
     * Times differ in type here: collect_time and addtime are longs, but create_time is a string.
     */
    public long collect_time;
    public int upstatus;
    public int is_sold_out;
    public String subtitle;
    public String thumb;
    public String url;
    public String secrecy;
    public int is_collect;
    public String is_likes;
    public int likes_number;
    public String nr_tag;
    public String nr_tag_color;
    public String tj_tag;
    public String tj_tag_color;
    public String create_time;
    public String source;
    public int comments;
    public String discount;
    public String address;
    public String areaid;
    public String logo;
    public String d_price;
    public String position_name;
    public String content;
    /**
     * Starts empty, so a Goods with no media reads as an empty list, not null.
     */
    public List<Media> medias = new ArrayList<>();
    public long addtime;
    public String cityid;
    public String provinceid;
    public String avatar;
    public String nick_name;
    public String org_name;
    public String mid;
    public int num;
    public int nums;
    public int type;
    public String sort_data;
    public String premiums;
    public String price;
    public String commission;
    public String spread_money;
    public int top;
    public int can_buy;
    public String big_cover;
    public int goods_type;//1-保险 2-普通商品
    public String price_text;//百元保额
    public int left_day;//索赔期
    /**
     * Starts false; no code in this class sets it.
     */
    public boolean isSelect;
    public int validity;
    public int sellnum;
    public String number;
    public String allow_uid;
    public boolean self;
    public String commission_text;
    public String sub_title;
    public String goods_url;
    public String share_url;

    /**
     * Sets only id and leaves every other field at its default, including an empty medias list.
     */
    public Goods(String id) {
        this.id = id;
    }

    /**
     * Leaves id null; the other fields get the same defaults as with the id constructor.
     */
    public Goods() {
    }
}
