/*
 * Time helpers that work in milliseconds: constants for common spans, conversion between clock
 * strings and millisecond counts, pattern formatting, and a converter for weekly schedule strings.
 * parse and both format methods share one SimpleDateFormat and reapply their pattern on every
 * call. The other methods keep no state and compute from their arguments or the current clock.
 */
package com.syvara.vsdaemon.utils;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TimeUtils {
    public static final int ONE_SECOND = 1000;
    public static final int ONE_MINUTE = ONE_SECOND * 60;
    public static final int ONE_HOUR = ONE_MINUTE * 60;
    public static final int ONE_DAY = ONE_HOUR * 24;
    public static final int ONE_WEEK = ONE_DAY * 7;
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss" ;

    /**
     * The first factor is cast to long because 365 days is 31,536,000,000 ms, beyond int range.
     * The int constants above stay within it; a week is 604,800,000.
     */
    public static final long ONE_YEAR = (long) 1000 * 60 * 60 * 24 * 365;

    /**
     * 各项以^分隔，每项格式为 星期_x_y，
     * 把二进制表示的星期转换为每天占一个十六进制位的形式
     */
    public static String analyseTime(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) return "";

        // toString is overridden to join the items with '^' instead of the default bracketed list,
        // matching the input separator.
        List<String> timeList = new ArrayList<String>() {
            @Override
            public String toString() {
                Iterator<String> it = iterator();
                if (! it.hasNext())
                    return "";

                StringBuilder sb = new StringBuilder();
                for (;;) {
                    sb.append(it.next());
                    if (! it.hasNext())
                        return sb.toString();
                    sb.append('^');
                }
            }
        };
        String[] times = timeStr.split("\\^");
        for (int i = 0; i < times.length; i++) {
            // Each item needs at least three '_' parts; the second and third pass through
            // unchanged.
            String[] info = times[i].split("\\_");

            int weekDay = Integer.parseInt(info[0]);
            int[] weekDaysInt = new int[]{0, 0, 0, 0, 0, 0, 0};
            // The mask must fit in seven bits (0 to 127). Its lowest bit lands in slot 6 and its
            // highest in slot 0.
            int index = 7;
            do {
                int a = weekDay % 2 == 0 ? 0 : 1;
                weekDay = weekDay / 2;
                weekDaysInt[--index] = a;
            } while (weekDay != 0);

            // Slot j sets hex digit j, so the bit order is reversed. For input 5 (binary 101)
            // slots 4 and 6 are set, giving 16^4 + 16^6 = 16,842,752 (0x1010000), so "5_a_b"
            // becomes "16842752_a_b".
            int info2 = 0;
            for (int j = 0; j < 7; j++) {
                if (weekDaysInt[j] == 1)
                    info2 = info2 | (int) Math.pow(16, j);
            }

            timeList.add(info2 + "_" + info[1] + "_" + info[2]);
        }

        return timeList.toString();
    }

    /**
     * 返回两个时间点相对当前时间的差值
     */
    public static long[] timeLimit(long startTime, long endTime) {
        return timeLimit(System.currentTimeMillis(), startTime, endTime);
    }

    /**
     * Negative entries mean the point is already past. With current 1000, start 500 and end 3000
     * the result is [-500, 2000].
     */
    public static long[] timeLimit(long current, long startTime, long endTime) {
        long[] result = new long[2];
        result[0] = startTime - current;
        result[1] = endTime - current;
        return result;
    }

    /**
     * Hours appear only when nonzero: 3,725,000 ms gives "01:02:05" and 65,000 ms gives "01:05".
     * Each part is kept to two digits, so 100 hours or more shows only the last two.
     */
    public static String getTimeString(int time) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumIntegerDigits(2);
        numberFormat.setMinimumIntegerDigits(2);

        int hour = time / TimeUtils.ONE_HOUR;
        time = time % TimeUtils.ONE_HOUR;
        int minute = time / TimeUtils.ONE_MINUTE;
        time = time % TimeUtils.ONE_MINUTE;
        int second = time / TimeUtils.ONE_SECOND;

        String hourStr = hour > 0 ? numberFormat.format(hour) + ":" : "";

        return
                hourStr + numberFormat.format(minute) + ":" + numberFormat.format(second);

    }



    /**
     * Shared by parse and format, each of which sets its own pattern before use, one call at a
     * time.
     */
    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat() ;

    /**
     * Returns -1 for an empty string, the literal "-1", or a parse failure, so -1 doubles as the
     * "no time" value.
     */
    public static synchronized long parse(String p , String timeString){

        if (TextUtils.isEmpty(timeString) || TextUtils.equals("-1" , timeString))
            return -1 ;
        sSimpleDateFormat.applyPattern(p);
        try {
            return sSimpleDateFormat.parse(timeString).getTime() ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1 ;
    }
    /**
     * Any new user of sSimpleDateFormat must also be static synchronized, because applyPattern
     * changes state that the following format or parse relies on.
     */
    public static synchronized String format(String p){
        sSimpleDateFormat.applyPattern(p);
        return sSimpleDateFormat.format(System.currentTimeMillis()) ;

    }
    public static synchronized String format(String p  , long time){
        sSimpleDateFormat.applyPattern(p);
        return sSimpleDateFormat.format(time) ;
    }


    /**
     * Moves the calendar to the start of its day in its own time zone, keeping the date fields.
     */
    public static void clearTime(Calendar cal){
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Accepts only "H:M" with hour 0 to 23 and minute 0 to 59, so "08:30" gives 30,600,000.
     * Anything else returns 0, the same value as "00:00".
     */
    public static int parseTimeString(String time){
        if (TextUtils.isEmpty(time))
            return 0 ;
        String[] infos = time.split("\\:");
         if (infos.length == 2){

             int hour ,minute ;
             try{

                 hour = Integer.parseInt(infos[0]) ;
                 minute = Integer.parseInt(infos[1]) ;
             }catch (NumberFormatException e){
                 e.printStackTrace();
                 return 0 ;
             }
             if (hour>=0 && hour <= 23 && minute>=0 && minute <= 59){
                 return hour*ONE_HOUR + minute * ONE_MINUTE ;
             }
         }
        return 0 ;
    }

    public static long getNextHourLeft(){
        Calendar cal = Calendar.getInstance() ;
        long now = cal.getTimeInMillis() ;
        TimeUtils.clearTime(cal);
        // Milliseconds since midnight modulo one hour give the time past the hour. At 10:15:00
        // that is 900,000, so 2,700,000 is returned; exactly on the hour the result is a full
        // ONE_HOUR.
        return TimeUtils.ONE_HOUR-((now - cal.getTimeInMillis()) % TimeUtils.ONE_HOUR) ;

    }

}
