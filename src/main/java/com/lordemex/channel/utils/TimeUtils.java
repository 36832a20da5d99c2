package com.lordemex.channel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times from the server are in seconds; getStringToDate returns milliseconds.
 */
public class TimeUtils {

    public static String getDateToString(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * Milliseconds of the text read with pattern, or 0 when it does not parse.
     */
    public static long getStringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * How long ago: 刚刚, N分钟前, N小时前, N天前, then the date.
     */
    public static String getInterval(long seconds) {
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 3600) {
            return diff / 3600 + "小时前";
        } else if (diff < 30 * 24 * 3600) {
            return diff / (24 * 3600) + "天前";
        }
        return getDateToString(seconds, "yyyy-MM-dd");
    }

    /**
     * The weekday days from today, after prefix: getWeek(2, "星期") gives e.g. "星期三".
     */
    public static String getWeek(int days, String prefix) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        String[] names = {"日", "一", "二", "三", "四", "五", "六"};
        return prefix + names[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Number of days of month (1-12) in year.
     */
    public static int getMonthCount(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
