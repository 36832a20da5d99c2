/*
 * Holds chart points and per-user rows for statistics, and both lists start empty.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class StatisticList extends BaseInfo {
    public List<ChartData> statisticsData = new ArrayList<>();
    public List<UserData> userData = new ArrayList<>();

    /**
     * Inner, non-static class, so each ChartData needs an enclosing StatisticList instance;
     * UserData below is static and does not.
     */
    public class ChartData extends BaseInfo {
        public String time;
        public String premium;
    }

    public static class UserData extends BaseInfo {
        public String goods_name;
        public String org_name;
        public String premium;
        public String premiums;
        public int nums;
        public String url;
        public String img;
        public String name;
        public int percent;
        /**
         * Starts true on every new row.
         */
        public boolean isShow = true;

    }


}
