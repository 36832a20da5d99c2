/*
 * Holds team totals, one leader, and a list of members, each held as a TeamUser.
 */
package com.lordemex.channel.bean.entity;

import java.util.List;

public class TeamSum extends BaseInfo {
    public int activeCount;//"teamers_count": "9",
    public String new_teamers_count;//"month_teamers": 0,//获取统计顶部
    public String total_amount;//"team_income": "工资 + 中级经理人提成	",
    public String month_total_amount;//"month_income": 0
    public String total_number;//"month_income": 0

    /**
     * leader and list are not initialised, so both stay null until assigned.
     */
    public TeamUser leader;//上级
    public List<TeamUser> list;//下级

    /**
     * Inner, non-static class, so each TeamUser needs an enclosing TeamSum; TeamProfit reuses it.
     */
    public class TeamUser extends BaseInfo {
        public String current_mid;
        public String avatar;
        public String name;
        public String child_count;
        public String money;
        public String time;
        public int cnt;
    }
}
