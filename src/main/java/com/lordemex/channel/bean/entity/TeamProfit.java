/*
 * Holds a money total and monthly groups, each group listing TeamSum.TeamUser entries.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamProfit extends BaseInfo {
    public String money;//"team_income": "工资 + 中级经理人提成	",
    public List<MonthProfit> list = new ArrayList<>();

    public class MonthProfit extends BaseInfo {
        public String title;
        public String count;
        /**
         * TeamUser is an inner class of TeamSum, so building one needs a TeamSum instance.
         */
        public List<TeamSum.TeamUser> list = new ArrayList<>();
    }
}
