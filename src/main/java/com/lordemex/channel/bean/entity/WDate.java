/*
 * Holds a date split into year, month, day, week and lunar parts, all strings.
 */
package com.lordemex.channel.bean.entity;

public class WDate {
    public String year;
    public String month;
    public String day;
    public String week;
    public String lunarYear;
    public String lunarMonth;
    public String lunarDay;
}
