/*
 * Turns a date into a short relative label, counting whole units passed since it.
 */
package com.app.lezhur.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago the date was: 刚刚, N分钟前, N小时前, N天前 within a week, else the day itself.
     */
    public static String fromToday(Date date) {
        // Each step divides and truncates: 125 minutes ago gives 2小时前. A date in the future makes
        // past negative and shows 刚刚.
        long past = System.currentTimeMillis() - date.getTime();
        if (past < MINUTE) {
            return "刚刚";
        } else if (past < HOUR) {
            return past / MINUTE + "分钟前";
        } else if (past < DAY) {
            return past / HOUR + "小时前";
        } else if (past < 7 * DAY) {
            return past / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
