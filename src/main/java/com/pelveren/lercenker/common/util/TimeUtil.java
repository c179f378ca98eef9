package com.pelveren.lercenker.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time helpers for the menu's time pickers. A menu's rule is a date pattern such as "HH:mm" or
 * "mm:ss"; times are times of day on the day the pattern parses to (1970-01-01, local time).
 */
public class TimeUtil {

    public static SimpleDateFormat getTimeFormat(String rule) {
        return new SimpleDateFormat(rule, Locale.US);
    }

    /**
     * Which picker columns the rule shows: year, month, day, hours, minutes, seconds.
     */
    public static boolean[] getTimeType(String rule) {
        String r = rule == null ? "" : rule;
        return new boolean[]{
                r.contains("y"),
                r.contains("M"),
                r.contains("d"),
                r.contains("H") || r.contains("h"),
                r.contains("m"),
                r.contains("s")};
    }

    /**
     * The time of day given in seconds ("0" is 00:00:00, "86399" is 23:59:59) on the day a parsed
     * pattern gives; unparsable text gives midnight.
     */
    public static Calendar getCalendar(String seconds) {
        int total;
        try {
            total = Integer.parseInt(seconds.trim());
        } catch (NumberFormatException e) {
            total = 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1970, Calendar.JANUARY, 1, total / 3600, (total / 60) % 60, total % 60);
        return cal;
    }
}
