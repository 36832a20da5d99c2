/*
 * Holds a list of team insurance orders, which starts empty.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamIns extends BaseInfo {
    public List<TeamInsOrder> list = new ArrayList<>();


    /**
     * Inner, non-static class; creating one needs an enclosing TeamIns instance.
     */
    public class TeamInsOrder extends BaseInfo {
        public String title;
        public String order_id;
        public String success_at;
        public String spread_money;
    }
}
