/*
 * Formats and parses date-time strings in fixed patterns, and each call builds a new
 * SimpleDateFormat in the default time zone. The formatters turn a Date or the current time into
 * display, device and card strings. The parsers check strings or convert them back to Dates. On a
 * parse failure the Date converters return the current time and the comparison methods return
 * true.
 */
package com.calretor.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    // 标准时间
    public static String getTimes(Date time) {
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowdown = sb.format(time);
        return nowdown;
    }
    public static String getSelTimes(Date time,String rex) {
        SimpleDateFormat sb = new SimpleDateFormat(rex);
        String nowdown = sb.format(time);
        return nowdown;
    }
    public static String getSelTimes(Date time) {
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH");
        // Minutes and seconds are replaced, so 14:37:05 becomes "... 14:00".
        return  sb.format(time)+":00";
    }

    public static String getCurrTimes(){
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowdown = sb.format(new Date());
        return nowdown;
    }
    // 授权时间
    public static String getAuthTimes(Date time) {
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH");
        // The same hour truncation keeps a seconds field, so 14:37:05 becomes "... 14:00:00".
        return  sb.format(time)+":00:00";
    }

    public static String getDevTimes(Date time) {
        SimpleDateFormat sb = new SimpleDateFormat("yyyyMMddHH");//应单独路设备协议格式
        return  sb.format(time);
    }

    // 温控 时间
    public static String getemptyRoomTimes(Date time) {
        SimpleDateFormat sb = new SimpleDateFormat("yyyy/MM/dd HH时");
        return sb.format(time);
    }
    // 秘钥 时间
    public static String getSendKeyTimes(Date time) {
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sb.format(time);
    }

    // 判断传入的字符串按照yyyy-MM-dd HH:mm:ss 格式加载。是否ok
    public static boolean isNormalTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // parse reads from the start and may ignore trailing text, and the default formatter
            // is lenient, so out-of-range fields such as month 13 roll over instead of failing.
            Date d = sdf.parse(time);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }
    public static boolean isAuthTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = sdf.parse(time);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    public static String getCurrYear() {
        Calendar cale = Calendar.getInstance();
        int year = cale.get(Calendar.YEAR);
        // Returns the first two digits of the four-digit year, which is the century prefix.
        return String.valueOf(year).substring(0, 2);
    }

    public static String getSyTime() {
        // Indexed by DAY_OF_WEEK - 1, so Sunday is "00", Monday "01" and so on up to Saturday
        // "06".
        String[] weekArray = new String[]{"00", "01", "02", "03", "04", "05", "06"};
        String nowdown;
        SimpleDateFormat sb = new SimpleDateFormat("yyMMddHHmmss");
        Date now = new Date();
        nowdown = sb.format(now);
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        // The result is 14 characters: yyMMddHHmmss followed by the two-digit weekday.
        nowdown = nowdown + weekArray[w];
        return nowdown;
    }

    // 门锁卡时间
    public static String getCardTime(String time) {
        String replaceSpace = time.replaceAll(" ", "");
        replaceSpace = replaceSpace.replaceAll("-", "");
        replaceSpace = replaceSpace.replaceAll(":", "");
        // For a "yyyy-MM-dd HH:mm:ss" input, the 14 remaining digits lose the century and the
        // seconds, leaving yyMMddHHmm; fewer than 4 digits after stripping makes substring throw.
        return replaceSpace.substring(2, replaceSpace.length()-2);
    }

    //ble通讯时间地址处理
    public static String getTimeToBle(String time) {
        time=time.replace("-","");
        time=time.replace(":","");
        time=time.replace(" ","");  //格式 190914155828
        // A full timestamp gives the same 10 digits as getCardTime, but the range is fixed at
        // 2..12, so fewer than 12 digits after stripping makes substring throw.
        return time.substring(2,12);
    }
    // 字符串时间转Date
    public static Date timesToDate(String time) {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            Log.d("TimeUtils","时间转化出错========");
            // Unparseable input falls back to the current time.
            return new Date();
        }
    }
    // 字符串时间转Date
    public static Date timesToDate(String time, String rex) {
        SimpleDateFormat sdf= new SimpleDateFormat(rex);
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            Log.d("TimeUtils","时间转化出错========");
            return new Date();
        }
    }


    public static Date getDateByStr(String str){
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(str);
        } catch (ParseException e) {
            // A failed parse gives the current time; a successful one gives midnight in the
            // default zone.
            return new Date();
        }
    }
    //指定时间是否在当前时间之后
    public static boolean isAfterCurrTime(String endDate) {
        boolean active = true;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date timeA = df.parse(endDate);
            Date nowTime = new Date();
            // Unparseable dates count as being in the future.
            active = nowTime.before(timeA);
        } catch (ParseException e) {
            active = true;
            return active;
        }
        return active;
    }

    public static boolean isOverdue(String endDate) {
        boolean active = true;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date timeA = df.parse(endDate);
            Date nowTime = new Date();
            // This is also true on a parse failure, so an unreadable date counts as both after now
            // and overdue; at the exact same instant both methods return false.
            active = nowTime.after(timeA);
        } catch (ParseException e) {
            active = true;
            return active;
        }
        return active;
    }

    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the short standard-time name of the default zone, ignoring daylight saving; the
        // text depends on the locale.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

}
