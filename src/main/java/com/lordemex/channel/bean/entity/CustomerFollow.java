/*
 * Holds five integer counts for customer follow categories; all start at zero.
 */
package com.lordemex.channel.bean.entity;

public class CustomerFollow extends BaseInfo {
    public int all_count;
    public int attention_count;
    public int nearest_count;
    public int wait_count;
    public int policy_count;


}
