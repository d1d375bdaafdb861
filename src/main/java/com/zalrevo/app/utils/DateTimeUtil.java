package com.zalrevo.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time labels of the Kotlin chat's rows. */
public class DateTimeUtil {
    /** "HH:mm" for a time of today, else "yyyy/MM/dd HH:mm". */
    public static String getTimeFormatText_1(Date date) {
        String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
        boolean today = day.equals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy/MM/dd HH:mm", Locale.US).format(date);
    }
}
