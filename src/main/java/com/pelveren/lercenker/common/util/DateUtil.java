/*
 * Time formatting helpers. They turn seconds into an H:M:S clock string, a millisecond timestamp
 * into text for a pattern, pattern text back into milliseconds, and a timestamp into a localized
 * weekday name. Each call builds its own SimpleDateFormat and Calendar in the default locale and
 * time zone, so no state is shared between calls.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;

import com.pelveren.lercenker.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */

public class DateUtil {

    /**
     * 时间转换（秒->时:分:秒）
     *
     * @param time 秒
     * @return String
     */
    public static String convertTime(long time) {
        if (time <= 0) {
            return "00:00:00";
        } else {
            // Under one hour the hour field is fixed at 00. For example, 125 s gives minute 2 and
            // second 5, which prints as "00:02:05".
            int minute = (int) time / 60;
            if (minute < 60) {
                int second = (int) time % 60;
                return "00:" + format(minute) + ":" + format(second);
            } else {
                int hour = minute / 60;
                // Durations of 100 hours or more (360000 s and up) are clamped to the largest
                // value that fits two digits per field.
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                // Seconds are what is left after whole hours and minutes are removed. For 3725 s:
                // hour 1, minute 62 % 60 = 2, second 3725 - 3600 - 120 = 5, giving "01:02:05".
                int second = (int) (time - hour * 3600 - minute * 60);
                return format(hour) + ":" + format(minute) + ":" + format(second);
            }
        }
    }

    private static String format(int value) {
        // Pads only 0 to 9 to two digits. Larger values and negatives print unchanged.
        if (value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        }
        return "" + value;
    }

    /**
     * 格式化时间
     *
     * @param time 毫秒
     * @return 格式时间
     */
    public static String formatTime(long time, String format) {
        Calendar cd = Calendar.getInstance();
        DateFormat sdf = new SimpleDateFormat(format);
        cd.setTimeInMillis(time);
        return sdf.format(cd.getTime());
    }

    /**
     * 时间转long
     *
     * @param date 时间
     * @return long
     */
    public static long getStringToDate(String date, String format) {
        DateFormat sf = new SimpleDateFormat(format);
        // If parsing fails, the stack trace is printed and the current time set here is returned
        // instead.
        Date d = new Date();
        try {
            d = sf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    /**
     * 获取星期
     *
     * @param time 毫秒
     * @return 格式星期
     */
    public static String getWeek(long time, Context context) {
        String Week = "";
        Calendar cd = Calendar.getInstance();
        cd.setTime(new Date(time));
        switch (cd.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                Week = context.getString(R.string.sr_date_week_sunday);
                break;
            case Calendar.MONDAY:
                Week = context.getString(R.string.sr_date_week_monday);
                break;
            case Calendar.TUESDAY:
                Week = context.getString(R.string.sr_date_week_tuesday);
                break;
            case Calendar.WEDNESDAY:
                Week = context.getString(R.string.sr_date_week_wednesday);
                break;
            case Calendar.THURSDAY:
                Week = context.getString(R.string.sr_date_week_thursday);
                break;
            case Calendar.FRIDAY:
                Week = context.getString(R.string.sr_date_week_friday);
                break;
            // Saturday is the only DAY_OF_WEEK value left, so the default branch covers it.
            default:
                Week = context.getString(R.string.sr_date_week_saturday);
                break;
        }
        return Week;
    }
}
