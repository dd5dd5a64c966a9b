/*
 * Turns a millisecond timestamp into a relative label built from the time_fuzzy_rules string
 * array. A timestamp after local midnight of the reference day gets a minute or hour count. An
 * earlier one gets a date formatted with rules[5]. With ignoreMinute, the two preceding 24-hour
 * spans instead get a day prefix plus a time-of-day word. Overloads without currentTime use the
 * system clock, and the others take the reference time from the caller. The two full versions
 * share the static Calendar and SimpleDateFormat, and each call overwrites their time and pattern.
 */
package com.calvitro.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calvitro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    
    /**
     * Shared by both full overloads; every call sets it from the reference time and then clears
     * it, so nothing from an earlier call carries over.
     */
    private static Calendar cal = Calendar.getInstance();
    
    /**
     * Every format call in this class first replaces its pattern with rules[5], so its initial
     * locale pattern never reaches the output.
     */
    private static SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
    
    /**
     * Uses the system clock and the resource's date pattern, with ignoreMinute false.
     */
    public static String formatTimeFuzzy(Context context, long dateLine) {
        return formatTimeFuzzy(context, dateLine, false, null);
    }
    
    /**
     * Same as above, but the caller supplies the reference time instead of the system clock.
     */
    public static String formatTimeFuzzy(Context context, long dateLine, long currentTime) {
        return formatTimeFuzzy(context, dateLine, false, null, currentTime);
    }
    
    public static String formatTimeFuzzy(Context context, long dateLine, String pattern) {
        return formatTimeFuzzy(context, dateLine, false, pattern);
    }
    
    public static String formatTimeFuzzy(Context context, long dateLine, String pattern, long currentTime) {
        return formatTimeFuzzy(context, dateLine, false, pattern, currentTime);
    }
    
    public static String formatTimeFuzzy(Context context, long dateLine, boolean ignoreMinute) {
        return formatTimeFuzzy(context, dateLine, ignoreMinute, null);
    }
    
    public static String formatTimeFuzzy(Context context, long dateLine, boolean ignoreMinute, long currentTime) {
        return formatTimeFuzzy(context, dateLine, ignoreMinute, null, currentTime);
    }
    
    /**
     * Chooses the output by comparing dateLine with today's local midnight, measured from
     * System.currentTimeMillis().
     */
    public static String formatTimeFuzzy(Context context, long dateLine, boolean ignoreMinute, String pattern) {
        String[] rules = context.getResources().getStringArray(R.array.time_fuzzy_rules);
        // A non-empty pattern replaces rules[5], the date pattern for older timestamps; null or ""
        // keeps the resource pattern.
        if (!TextUtils.isEmpty(pattern)) {
            rules[5] = pattern;
        }
        
        long systemTime = System.currentTimeMillis();
        cal.setTimeInMillis(systemTime);
        
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        
        // 获取当前天0点0分0秒的时间戳
        cal.clear();
        // Without the clear(), set(year, month, date) would keep the hour, minute and second from
        // setTimeInMillis, and curDayTimeStamp would not be midnight.
        cal.set(year, month, date);
        long curDayTimeStamp = cal.getTimeInMillis();
        
        String renderParam = null;
        if (curDayTimeStamp < dateLine) {
            // 当天0点早于时间戳，属于今天
            long diff = systemTime - dateLine;
            // Minutes are truncated: a diff of 150000 ms gives 2 and selects rules[1]. A diff
            // under 60000 ms, or a negative one from a future dateLine, gives 0 or less and
            // selects rules[0].
            if (diff <= 3600000) {
                long minutes = diff / 60000;
                if (minutes <= 0) {
                    renderParam = rules[0];
                } else {
                    renderParam = String.format(rules[1], minutes);
                }
            } else if (diff > 3600000 && diff <= 24 * 3600000) {
                // diff is above one hour here, so a diff of 7200000 gives 2; a diff of 5399999 ms
                // still gives 1.
                long hours = Math.max(1, diff / 3600000);
                renderParam = String.format(rules[2], hours);
            } else {
                // Reached only when dateLine is after today's midnight yet more than 24 hours
                // before the reference time.
                throw new IllegalArgumentException("什么，你竟然把时间指定到了明天!?");
            }
        } else {
            if (ignoreMinute) {
                // These are fixed 24-hour steps back from today's midnight, not calendar days: one
                // 24 hours earlier and one 48 hours earlier.
                long nextDayTimeStamp = curDayTimeStamp - 1000 * 60 * 60 * 24;
                long preDayTimeStamp = nextDayTimeStamp - 1000 * 60 * 60 * 24;
                String prefix = null;
                long start = -1;
                // The range (midnight minus 24h, midnight] gets prefix rules[3]. start is the
                // number of milliseconds from dateLine up to today's midnight.
                if (curDayTimeStamp >= dateLine && dateLine > nextDayTimeStamp) {
                    prefix = rules[3];
                    start = curDayTimeStamp - dateLine;
                } else if (nextDayTimeStamp >= dateLine && dateLine > preDayTimeStamp) {
                    prefix = rules[4];
                    start = nextDayTimeStamp - dateLine;
                } else {
                    // Anything 48 hours or more before today's midnight skips the time-of-day
                    // words and returns the formatted date directly.
                    dateFormat.applyPattern(rules[5]);
                    return dateFormat.format(new Date(dateLine));
                }
                if (start != -1) {
                    // 按距离当天结束的小时数选择时段
                    long hours = Math.max(0, start / 3600000);
                    // start is under 24 hours, so hours runs from 0 to 23. For example, 22:30 the
                    // evening before gives start 5400000, hours 1 and rules[12], while 08:00 gives
                    // 16 hours and rules[8].
                    if (hours >= 0 && hours < 6) {
                        renderParam = prefix + rules[12];
                    } else if (hours >= 6 && hours < 7) {
                        renderParam = prefix + rules[11];
                    } else if (hours >= 7 && hours < 11) {
                        renderParam = prefix + rules[10];
                    } else if (hours >= 11 && hours < 13) {
                        renderParam = prefix + rules[9];
                    } else if (hours >= 13 && hours < 18) {
                        renderParam = prefix + rules[8];
                    } else if (hours >= 18 && hours < 19) {
                        renderParam = prefix + rules[7];
                    } else if (hours >= 19 && hours <= 24) {
                        renderParam = prefix + rules[6];
                    }
                } else {
                    renderParam = prefix;
                }
            } else {
                // Without ignoreMinute, any timestamp at or before today's midnight is shown as a
                // date.
                dateFormat.applyPattern(rules[5]);
                renderParam = dateFormat.format(new Date(dateLine));
            }
        }
        
        return renderParam;
    }
    
    /**
     * Same steps as the system-clock version, but currentTime sets both the midnight reference and
     * diff, so a given currentTime always yields the same label.
     */
    public static String formatTimeFuzzy(Context context, long dateLine, boolean ignoreMinute, String pattern,
            long currentTime) {
        String[] rules = context.getResources().getStringArray(R.array.time_fuzzy_rules);
        if (!TextUtils.isEmpty(pattern)) {
            rules[5] = pattern;
        }
        
        cal.setTimeInMillis(currentTime);
        
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        
        // 获取当前天0点0分0秒的时间戳
        cal.clear();
        cal.set(year, month, date);
        long curDayTimeStamp = cal.getTimeInMillis();
        
        String renderParam = null;
        if (curDayTimeStamp < dateLine) {
            // 当天0点早于时间戳，属于今天
            long diff = currentTime - dateLine;
            if (diff <= 3600000) {
                long minutes = diff / 60000;
                if (minutes <= 0) {
                    renderParam = rules[0];
                } else {
                    renderParam = String.format(rules[1], minutes);
                }
            } else if (diff > 3600000 && diff <= 24 * 3600000) {
                long hours = Math.max(1, diff / 3600000);
                renderParam = String.format(rules[2], hours);
            } else {
                throw new IllegalArgumentException("什么，你竟然把时间指定到了明天!?");
            }
        } else {
            if (ignoreMinute) {
                long nextDayTimeStamp = curDayTimeStamp - 1000 * 60 * 60 * 24;
                long preDayTimeStamp = nextDayTimeStamp - 1000 * 60 * 60 * 24;
                String prefix = null;
                long start = -1;
                if (curDayTimeStamp >= dateLine && dateLine > nextDayTimeStamp) {
                    prefix = rules[3];
                    start = curDayTimeStamp - dateLine;
                } else if (nextDayTimeStamp >= dateLine && dateLine > preDayTimeStamp) {
                    prefix = rules[4];
                    start = nextDayTimeStamp - dateLine;
                } else {
                    dateFormat.applyPattern(rules[5]);
                    return dateFormat.format(new Date(dateLine));
                }
                if (start != -1) {
                    // 按距离当天结束的小时数选择时段
                    long hours = Math.max(0, start / 3600000);
                    if (hours >= 0 && hours < 6) {
                        renderParam = prefix + rules[12];
                    } else if (hours >= 6 && hours < 7) {
                        renderParam = prefix + rules[11];
                    } else if (hours >= 7 && hours < 11) {
                        renderParam = prefix + rules[10];
                    } else if (hours >= 11 && hours < 13) {
                        renderParam = prefix + rules[9];
                    } else if (hours >= 13 && hours < 18) {
                        renderParam = prefix + rules[8];
                    } else if (hours >= 18 && hours < 19) {
                        renderParam = prefix + rules[7];
                    } else if (hours >= 19 && hours <= 24) {
                        renderParam = prefix + rules[6];
                    }
                } else {
                    renderParam = prefix;
                }
            } else {
                dateFormat.applyPattern(rules[5]);
                renderParam = dateFormat.format(new Date(dateLine));
            }
        }
        
        return renderParam;
    }
}
