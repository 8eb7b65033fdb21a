/*
 * Converts between yyyy-MM-dd HH:mm:ss or date-only strings, millisecond and second timestamps,
 * and display text. The relative-time formatters subtract the parsed time from the current clock
 * and pick a unit by threshold. They get the count through the toSeconds-to-toYears chain of
 * integer divisions. Date-parse failures are printed and replaced by a fallback such as null, an
 * empty string, 0, false or today. One PrettyDateFormat is built lazily and shared by both
 * getSessionDate overloads, while methods using SimpleDateFormat create a new instance per call.
 */
package com.elnolio.commonapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeTool {
    /**
     * 毫秒
     */
    private final static long ONE_SECOND = 1_000;
    /**
     * 毫秒
     */
    private final static long ONE_MINUTE = 60 * ONE_SECOND;
    /**
     * 毫秒
     */
    private final static long ONE_HOUR = 60 * ONE_MINUTE;
    /**
     * 毫秒
     */
    private final static long ONE_DAY = 24 * ONE_HOUR;
    /**
     * 毫秒
     */
    private final static long ONE_WEEK = 7 * ONE_DAY;

    private final static String ONE_SECOND_AGO = "秒前";
    private final static String ONE_MINUTE_AGO = "分钟前";
    private final static String ONE_HOUR_AGO = "小时前";
    private final static String ONE_DAY_AGO = "天前";
    private final static String ONE_MONTH_AGO = "月前";
    private final static String ONE_YEAR_AGO = "年前";
    public final static int latestTime = 4;

    /**
     * Built by the first getSessionDate(long) call and reused by every later call of both
     * overloads.
     */
    private static PrettyDateFormat prettyDateFormat;

    public static String getSessionDate(long date) {
        Date date1 = new Date(date);
        if (prettyDateFormat == null) {
            prettyDateFormat = new PrettyDateFormat("# KK:mm", "yyyy年MM月dd日 a KK:mm");
        }
        return prettyDateFormat.format(date1);
    }
    /**
     * A null string formats the current time. An unparseable one returns null after printing the
     * stack trace, because d is assigned only on success.
     */
    public static String getSessionDate(String  data) {
        if (data == null) {
            return getSessionDate(System.currentTimeMillis());
        }
        String d = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = formatter.parse(data);
            long stamp = date.getTime();
            d = getSessionDate(stamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * True when the parsed time is less than one hour before now. A future time gives a negative
     * difference and so is also true, and an unparseable string gives false.
     */
    public static boolean getDuration(String data) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = formatter.parse(data);
            long stamp = date.getTime();
            long a = System.currentTimeMillis() - stamp;
            if (a<ONE_HOUR) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same test as getDuration with a one-day window: 23 hours ago gives true, 25 hours ago gives
     * false.
     */
    public static boolean getCustomDuration(String data) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = f.parse(data);
            long stamp = date.getTime();
            return (System.currentTimeMillis() - stamp) < ONE_DAY;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Uses the first threshold the elapsed time t falls under and truncates t to that unit. Counts
     * are clamped to at least 1 because a range can begin below one whole unit: t = 50 minutes
     * passes the 45-minute check, toHours gives 0, and 1 hour is shown. A future time makes t
     * negative and shows 1 second.
     */
    public static String format(long time) { /*将毫秒时间转换为时间戳格式时间*/
        Date date = new Date(time);
        Date now = new Date();
        long t = now.getTime() - date.getTime();
        //毫秒级
        if (t < ONE_MINUTE) {
            // 60秒以内
            long c = toSeconds(t);
            return (c > 0 ? c : 1) + ONE_SECOND_AGO;
        }
        if (t < ONE_MINUTE * 45) {
            // 45 分钟以内
            long m = toMinutes(t);
            return (m > 0 ? m : 1) + ONE_MINUTE_AGO;
        }
        if (t < ONE_DAY) {
            // 24小时内
            long h = toHours(t);
            return (h > 0 ? h : 1) + ONE_HOUR_AGO;
        }
        // From 24 up to 48 hours a fixed word is returned, with no count.
        if (t < ONE_DAY * 2) {
            // 48小时内
            return "昨天";
        }
        if (t < ONE_DAY * 30) {
            // 1个月内
            long d = toDays(t);
            return (d > 0 ? d : 1) + ONE_DAY_AGO;
        }
        // With 30-day months, 335 days gives 11. From 336 days on, toYears divides those months by
        // 12, so 336 days gives 0 years and the clamp shows 1.
        if (t < ONE_DAY * 336) {
            long m = toMonths(t);
            return (m > 0 ? m : 1) + ONE_MONTH_AGO;
        }
        long y = toYears(t);
        return (y > 0 ? y : 1) + ONE_YEAR_AGO;
    }


    /**
     * Whole hours elapsed, truncated toward zero, so 0 covers both a parse failure and anything
     * under an hour. A time more than an hour in the future gives a negative count.
     */
    public static long format2(String data) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = formatter.parse(data);
            Date now = new Date();
            long t = now.getTime() - date.getTime();

            return toHours(t);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return 0;

        }
    }


    /**
     * Same thresholds and clamping as format(long); an unparseable string gives an empty string.
     */
    public static String format(String data) {  //时间戳格式转换
        // HH  24小时制    hh 12小时制
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = formatter.parse(data);
            Date now = new Date();
            long t = now.getTime() - date.getTime();
            //毫秒级
            if (t < ONE_MINUTE) {
                // 60秒以内
                long c = toSeconds(t);
                return (c > 0 ? c : 1) + ONE_SECOND_AGO;
            }
            if (t < ONE_MINUTE * 45) {
                // 45 分钟以内
                long m = toMinutes(t);
                return (m > 0 ? m : 1) + ONE_MINUTE_AGO;
            }
            if (t < ONE_DAY) {
                // 24小时内
                long h = toHours(t);
                return (h > 0 ? h : 1) + ONE_HOUR_AGO;
            }
            if (t < ONE_DAY * 2) {
                // 48小时内
                return "昨天";
            }
            if (t < ONE_DAY * 30) {
                // 1个月内
                long d = toDays(t);
                return (d > 0 ? d : 1) + ONE_DAY_AGO;
            }
            if (t < ONE_DAY * 336) {
                long m = toMonths(t);
                return (m > 0 ? m : 1) + ONE_MONTH_AGO;
            }
            long y = toYears(t);
            return (y > 0 ? y : 1) + ONE_YEAR_AGO;
        } catch (ParseException e1) {
            e1.printStackTrace();

        }
        return "";
    }


    /**
     * Only the date is parsed, so t runs from midnight of that day in the default time zone:
     * today's date read at 15:20 gives 15 with the hours suffix.
     */
    public static String formatDynamic(String data) {  //时间戳格式转换
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = formatter.parse(data);
            Date now = new Date();
            long t = now.getTime() - date.getTime();
            //毫秒级
            if (t < ONE_MINUTE) {
                // 60秒以内
                long c = toSeconds(t);
                return (c > 0 ? c : 1) + ONE_SECOND_AGO;
            }
            if (t < ONE_MINUTE * 45) {
                // 45 分钟以内
                long m = toMinutes(t);
                return (m > 0 ? m : 1) + ONE_MINUTE_AGO;
            }
            if (t < ONE_DAY) {
                // 24小时内
                long h = toHours(t);
                return (h > 0 ? h : 1) + ONE_HOUR_AGO;
            }
            if (t < ONE_DAY * 2) {
                // 48小时内
                return "昨天";
            }
            if (t < ONE_DAY * 30) {
                // 1个月内
                long d = toDays(t);
                return (d > 0 ? d : 1) + ONE_DAY_AGO;
            }
            if (t < ONE_DAY * 336) {
                long m = toMonths(t);
                return (m > 0 ? m : 1) + ONE_MONTH_AGO;
            }
            long y = toYears(t);
            return (y > 0 ? y : 1) + ONE_YEAR_AGO;
        } catch (ParseException e1) {
            e1.printStackTrace();

        }
        return "";
    }


    /**
     * Each step integer-divides the previous one, so partial units are dropped: 119,000 ms is 1
     * minute and 86,399,999 ms is 23 hours.
     */
    public static long toSeconds(long date) {
        return date / ONE_SECOND;
    }

    public static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    public static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    /**
     * A month is 30 days and a year is 12 such months, 360 days.
     */
    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }


    /**
     * Epoch milliseconds; null and an unparseable string both give 0.
     */
    public static long StringToLong(String date) { //将存入的String时间转换long型
        if (date == null) {
            return 0;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date adate;
        long times = 0;
        try {
            adate = formatter.parse(date);
            times = adate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Appending three zeros multiplies the seconds text by 1000, so "12" becomes 12000 ms. Null,
     * empty and the literal "null" give an empty string, while other non-numeric text makes
     * Long.valueOf throw.
     */
    public static String timeStamp2Date(String seconds) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String a = seconds + "000";
        return sdf.format(new Date(Long.valueOf(a)));
    }

    /**
     * Whole seconds as text, with the millisecond remainder dropped. Any exception, including an
     * invalid pattern, is printed and gives an empty string.
     */
    public static String date2TimeStamp(String date_str, String format) { //date转换时间戳
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Takes milliseconds, while getDateTime takes seconds.
     */
    public static String timeStamp2Day(long time) { //时间戳获得日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(time);
        return format.format(d);
    }

    /**
     * Only the minute and second fields of the instant in the default time zone are printed, so
     * any hour part is dropped.
     */
    public static String timeStamp2hms(long time) { //分秒
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        Date d = new Date(time);
        return format.format(d);
    }

    /**
     * Integer.parseInt throws on non-numeric text. Under 3600 seconds the result is minutes and
     * seconds joined by a colon. From 3600 it uses hour, minute and second labels, and from 100
     * hours a fixed cap is returned. Traced: "125" gives minute 2 and second 5 + 1 = 6, so
     * "02:06"; "3725" gives hour 1, minute 2 and second 3725 - 3600 - 120 + 1 = 6.
     */
    public static String secToTime(String time) {   //传入秒数返回  小时分秒
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        int total = Integer.parseInt(time);
        if (total <= 0) {
            return "00分00秒";
        } else {
            minute = total / 60;
            if (minute < 60) {
                second = total % 60 + 1;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99) {
                    return "99时59分59秒";
                }

                minute = minute % 60;
                second = (total - hour * 3600 - minute * 60) + 1;
                timeStr = unitFormat(hour) + "时" + unitFormat(minute) + "分" + unitFormat(second) + "秒";
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits: 5 gives "05", while 123 or -3 are returned unchanged.
     */
    public static String unitFormat(int i) { //时分秒位数不足 补0的方法
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    public static String getDateTime(long timestamp) {
        Date date = new Date(timestamp * ONE_SECOND);//秒为单位，*1000 转换为毫秒
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        return sd.format(date);
    }

    /**
     * day must not be null. An empty string means today. An unparseable one is printed and also
     * leaves today, since Calendar.getInstance already holds the current time.
     */
    public static int getDayofWeek(String day) { // 1（周日），2（周一）...7（周六）
        Calendar cal = Calendar.getInstance();
        if (day.equals("")) {
            cal.setTime(new Date(System.currentTimeMillis()));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = null;
            try {
                date = format.parse(day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                cal.setTime(new Date(date.getTime()));
            }
        }
        return cal.get(Calendar.DAY_OF_WEEK); //1（周日），2（周一）...7（周六）
    }


}
