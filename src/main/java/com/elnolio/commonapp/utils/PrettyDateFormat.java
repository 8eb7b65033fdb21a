package com.elnolio.commonapp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats today's and yesterday's times with the short pattern, "#" becoming 今天 or 昨天, and
 * any other time with the full pattern.
 */
public class PrettyDateFormat {
    private final String pattern;
    private final String fullPattern;

    public PrettyDateFormat(String pattern, String fullPattern) {
        this.pattern = pattern;
        this.fullPattern = fullPattern;
    }

    public String format(Date date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        long time = date.getTime();
        String day;
        if (time >= today.getTimeInMillis() && time < tomorrow.getTimeInMillis()) {
            day = "今天";
        } else if (time >= yesterday.getTimeInMillis() && time < today.getTimeInMillis()) {
            day = "昨天";
        } else {
            return new SimpleDateFormat(fullPattern).format(date);
        }
        return new SimpleDateFormat(pattern.replace("#", "'" + day + "'")).format(date);
    }
}
