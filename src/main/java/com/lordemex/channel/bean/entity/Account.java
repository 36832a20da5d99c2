/*
 * Holds one user's profile, team and earnings data as public fields, plus nested Account lists for
 * related users. updateBaseInfo copies the editable profile subset from another Account, and
 * getMoney turns the stored integer amount into a decimal. The two list fields start empty rather
 * than null.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class Account extends BaseInfo {

    public String uid;//用户id
    public String nick_name;//昵称
    public String avatar;//头像
    public String mobile;//手机号码
    public String mail;//邮箱

    public int auth_status;//是否已认证，-1`表示审核失败，0表示未认证，1表示成功，2表示审核中'
    public String user_type;//0和屏保为应该为个人，1为机构`',
    public int sex;//性别
    public String self_sign;//座右铭
    public String company;//入职公司`',
    public String member_position;// 职位
    // 成员类型：不为空时有效。null-游客，888-一般成员, 999-组长`',
    public String mid;
    public String org_id;//机构ID`',
    public String org_name;//入职机构名称`',
    public String address;// - '具体地址',
    public int org_flag;//标记该机构'
    public String invite_url;
    public int money;//钱数
    public int percent;//百分比
    public int customers;//客户数量，客户管理
    public String share_url;
    public String team_url;
    public String name;
    public int friend_status;
    public String img;
    public String title;
    public String desc;
    public String channel_id;
    public String premium;
    public String channel_name;
    public int count;
    public int nums;
    public int friend_count;//好友数量
    public int is_friend;//是否是好友
    public String premiums;
    public String goods_name;
    public String url;
    public String total_amount;

    //滑动控件
    public List<String> mien = new ArrayList<>();
    public String mienStr;
    public String key;
    //登录寄存
    public String pwd;
    public String qrcode;
    //慧圈资料填写
    public byte from;//0|1 （ios|android）
    public byte has_password;//1表示有支付密码
    public byte has_pay_password;
    public boolean isChannel;
    /**
     * Nested accounts start as an empty list, so an Account with no related users reads as empty,
     * not null.
     */
    public List<Account> list = new ArrayList<>();
    public int is_show_withdraw;

    /**
     * Copies only nine profile fields (name, sign, avatar, company, position, province, city, sex,
     * county) from the given account and leaves uid, contact details, money and the lists
     * unchanged; a null argument throws NullPointerException on the first read.
     */
    public void updateBaseInfo(Account account) {
        nick_name = account.nick_name;
        self_sign = account.self_sign;
        avatar = account.avatar;
        company = account.company;
        member_position = account.member_position;
        province = account.province;
        city = account.city;
        sex = account.sex;
        county = account.county;
    }

    /**
     * Declared after updateBaseInfo but still ordinary instance fields; updateBaseInfo overwrites
     * all three.
     */
    public String province;
    public String city;
    public String county;

    /**
     * Divides the integer money by 100 as a double, so a stored 1234 returns 12.34; code that
     * reads the public money field directly gets the unscaled 1234.
     */
    public double getMoney() {
        return money / 100d;
    }
}
