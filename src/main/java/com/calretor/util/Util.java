/*
 * Static helpers for an Android app: runtime permission requests, hex, byte and digit conversions,
 * date-time formatting and parsing with SimpleDateFormat, bitmap transforms, sharing through the
 * messaging SDK, JSON conversion, clipboard copy, and mapping server result codes to toast
 * messages. Most methods stand alone. The device-oriented ones chain: getTimeS and getTimeX count
 * hours from a two-digit year, intToByte packs them into three little-endian bytes, and
 * toHexString renders those bytes. The three share overloads feed into the five-argument share,
 * which builds a WXMediaMessage and sends it through MyApplication.api. The only mutable static
 * state is permissionList, which is rebuilt on every getPermission call.
 */
package com.calretor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calretor.application.MyApplication;
import com.calretor.gb.R;
import com.calretor.gb.user.LoginActivity;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 各种工具类
 */

public class Util {
    /**
     * 个人邮箱验证的正则表达式
     */
    private static final String REGEX_EMAIL = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
    /**
     * Holds the permissions still missing from the latest getPermission call. It is replaced with
     * a new list on every call, so it only reflects the last request.
     */
    private static List<String> permissionList;

    /**
     * 申请权限
     */
    public static void getPermission(Activity activity, String... perssions) {
        // Starting a fresh list each time keeps permissions from an earlier call from being
        // requested again.
        permissionList = new ArrayList<>();
        for (int i = 0; i < perssions.length; i++) {
            // Only permissions not yet granted are collected, so granted ones are never
            // re-requested. An empty varargs array leaves the list empty and no request is made.
            if (ContextCompat.checkSelfPermission(activity, perssions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(perssions[i]);
            }
        }
        //若有权限没有通过，申请授权
        if (permissionList.size() > 0) {
            // requestPermissions takes an array, so the collected list is copied into one of the
            // same size.
            String[] permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            // The activity's permission-result callback receives request code 1. This call returns
            // at once, and the user's answer arrives later through that callback.
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    /**
     * Parses pairs of hex digits into bytes, e.g. "0aff" gives {0x0a, (byte)0xff}, i.e. {10, -1}.
     * null gives null and "" gives an empty array.
     */
    public static byte[] hexStr2Bytes(String src) {
        if (src == null) {
            return null;
        }
        if (0 == src.length()) {
            return new byte[0];
        }
        // Odd-length input drops its last character: "abc" has l = 1, so only "ab" is read. A
        // non-hex pair makes Integer.parseInt throw NumberFormatException.
        int l = src.length() / 2;
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            int m = i * 2;
            //两个长度的16进制字符对应一个字节
            ret[i] = (byte) Integer.parseInt(src.substring(m, m + 2), 16);
        }
        return ret;
    }

    /**
     * Renders the byte as eight '0'/'1' characters, most significant bit first. Each shift is
     * masked with 0x1 so the sign extension of negative bytes does not leak in, e.g. (byte)0x85
     * gives "10000101".
     */
    public static String byteToBit(byte b) {
        return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1) + ((b >> 5) & 0x1) + ((b >> 4) & 0x1) + ((b >> 3) & 0x1) + ((b >> 2) & 0x1) + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }

    /**
     * getRawOffset is the zone's standard offset and leaves out daylight saving. A zone at
     * standard UTC+1 yields "GMT+01:00" even while summer time is in effect.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        String result = createGmtOffsetString(true, true,
                tz.getRawOffset());
        if (!result.contains("GMT")) {
            ZoneId systemZoneId = ZoneId.systemDefault();
            result = systemZoneId.getId();
        }
        return result;
    }

    /**
     * Builds an offset string from milliseconds. 19800000 ms is 330 minutes, giving "GMT+05:30"
     * with both flags set or "+0530" with both false; -18000000 gives "GMT-05:00". Sub-minute
     * remainders are dropped by the integer division.
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        // The sign is split off first so hours and minutes are formatted from a non-negative value
        // and the minus sign appears once.
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Capacity 9 is the length of the longest result, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads value with zeros to count digits and writes longer numbers in full, so 5 becomes
     * "05" and 123 stays "123".
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * 字节数组转为小写16进制字符串
     *
     * @param bytearray byte[]
     * @return String，数组为空时返回null
     */
    public static String bytesToHexString(byte[] bytearray) {
        // Each byte is masked with 0xff so negative bytes print as two hex digits rather than a
        // sign-extended int, and single-digit values get a leading 0: {0x0f, (byte)0xa0} gives
        // "0fa0".
        StringBuilder result = new StringBuilder("");
        if (bytearray != null && bytearray.length > 0) {
            for (int i = 0; i < bytearray.length; i++) {
                String hex = Integer.toHexString(bytearray[i] & 0xff);
                if (hex.length() < 2) {
                    result.append(0);
                }
                result.append(hex);
            }
            return result.toString();
        }
        return null;
    }

    /**
     * dp px的转换
     */
    public static int DpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 10.3
        // dp at density 2.0 is 20.6 + 0.5 = 21.1, which casts to 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);

    }

    public static int PxToDp(Context context, int dp) {
        // The value is divided by density with the same +0.5 rounding: 50 at density 3.0 is 16.67
        // + 0.5, which casts to 17.
        return (int) (dp / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Bitmap旋转
     *
     * @param bitmap
     * @param angle
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        // createBitmap sizes the result to the rotated bounds, so a 90-degree turn of a 200x100
        // bitmap gives 100x200. The filter flag smooths rotations that are not right angles.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio, so 0.5 halves both width and
        // height; filtering is on for the resampling.
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    //判断手机号
    public static boolean isMobile(String phone) {
        // Null and empty input return false before matches runs. matches needs the whole string to
        // be 11 digits, starting with 1 and then 3–9, so "13812345678" passes and "12812345678"
        // fails.
        if (TextUtils.isEmpty(phone)) return false;
        return phone.matches("[1][3456789]\\d{9}");
    }

    public static boolean isEmail(String emailAddress) {
        return Pattern.matches(REGEX_EMAIL, emailAddress);
    }

    /**
     * 由时间前8位数字之和、时间第9到12位与校验码拼成8位数字字符串
     *
     * @param checkSum 校验码
     * @param hex_time 时间数字字符串
     * @return 8位数字字符串
     */
    public static String checkSum(int checkSum, String hex_time) {
        int[] sum = new int[8];
        StringBuffer hex = new StringBuffer();
        // hex_time needs at least 12 characters, and the first 12 must be ASCII digits; a shorter
        // string throws ArrayIndexOutOfBoundsException.
        char[] arr = hex_time.toCharArray();
        int k = 0;
        // Sums the digit values of the first 8 characters, e.g. "12345678" gives 36.
        for (int i = 0; i < 8; i++) {
            k += (arr[i] - '0');
        }
        // Each int is appended in decimal, so the result is exactly 8 characters only when k is
        // below 100 and checkSum is 0–99. Worked case: "123456780945" with checkSum 27 gives 3,6
        // then 0,9,4,5 then 2,7, i.e. "36094527".
        sum[0] = k / 10;  //校验年月日星期由高位到低位
        sum[1] = k % 10;
        sum[2] = arr[8] - '0'; //时间由高位到低位
        sum[3] = arr[9] - '0';
        sum[4] = arr[10] - '0';
        sum[5] = arr[11] - '0';
        sum[6] = checkSum / 10; //校验码由高位到低位
        sum[7] = checkSum % 10;
        for (int i = 0; i < 8; i++) {
            hex.append(sum[i]);
        }
        return hex.toString();
    }

    /**
     * 将日期转化成时间格式字符串
     *
     * @param date
     * @return
     */
    public static String ConverToString(Date date) {
        // Each call builds its own SimpleDateFormat, so concurrent callers never share one (the
        // class is not thread-safe). The output uses the device's default time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //将时间调整为yyyy-MM-dd HH:mm:ss时间样式
        String time = sd.format(date);
        return time;
    }

    /**
     * 将时间字符串转换成日期
     *
     * @param time
     * @return
     */
    public static Date ConverToDate(String time) throws Exception {
        //按yyyy-MM-dd HH:mm:ss时间样式解析
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // parse throws ParseException when the text does not start with the pattern. Text after a
        // valid date-time is ignored, and the value is read in the default time zone.
        Date date = sf.parse(time);
        return date;
    }

    public static String getTime(String user_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = null;
        try {
            // Returns epoch seconds by keeping the first 10 digits of the millisecond value, e.g.
            // 1700000000123 gives "1700000000". This equals seconds only while the millisecond
            // value has 13 digits. Unparseable input leaves the result null.
            str = String.valueOf(sdf.parse(user_time).getTime()).substring(0, 10);
        } catch (ParseException e) {
        }
        return str;
    }


    /**
     * 日期变数组 年月日周
     */
    public static String getTimeWeek() {
        // Formats the current moment, then reparses only its date part, so the Calendar sits at
        // midnight of today when the weekday is read. java.sql.Date is a Date subclass, so the
        // full time is formatted.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.sql.Date date2 = new java.sql.Date(System.currentTimeMillis());
        String time = sd.format(date2);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sim.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 and padding with buo
        // gives "00" for Sunday through "06" for Saturday. The two digits are appended straight
        // after the seconds of the full timestamp.
        String week = buo(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        return time + week;
    }

    /**
     * 秒级时间戳转成年月日时分秒
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        // Input is epoch seconds as a decimal string, and Long.valueOf throws
        // NumberFormatException on non-numeric or null input. Multiplying by 1000L stays in long
        // arithmetic, so large second values do not overflow.
        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;
    }

    /**
     * Returns the signed number of whole minutes from time1 to time2 as a string, both read as
     * yyyy-MM-dd HH:mm. Unparseable input leaves the result as "".
     */
    public static String getTimeDifference(String time1, String time2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String str = "";
        try {
            Date d1 = sdf.parse(time1);
            Date d2 = sdf.parse(time2);
            long diff = d2.getTime() - d1.getTime();
            // 这样得到的差值是毫秒级别
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
                    / (1000 * 60);
            long s = (diff % 86400000L) / 1000L;
            // hours and minutes are reassigned as whole totals of diff, and the string is built
            // from them. For 10:00 to 11:30, diff is 5400000, hours 1 and minutes 90, so (90 % 60)
            // + 1 * 60 = 90. Negative diffs truncate toward zero, so 11:30 to 10:00 gives -30 +
            // -60 = -90.
            hours = (diff / 3600000L);
            minutes = (diff / 60000L);
            s = (diff / 1000L);
            str = (minutes % 60L) + hours * 60L + "";

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    // 补零操作
    public static String buo(String input) {
        // Pads a single character to two with a leading 0 and lower-cases it: "7" becomes "07" and
        // "A" becomes "0a". Any other length, "" included, is returned unchanged and not
        // lower-cased.
        if (input.length() == 1) {
            input = "0" + input.toLowerCase();
        }
        return input;
    }

    public static String buo8(String input) {
        // Same rule at width 8: only a 7-character input gains a leading 0 and is lower-cased, so
        // "abcdef1" becomes "0abcdef1".
        if (input.length() == 7) {
            input = "0" + input.toLowerCase();
        }
        return input;
    }

    /**
     * Adds whole hours to a yyyy-MM-dd HH:mm time and returns yyyy-MM-dd HH:mm:ss, e.g. 08:30 plus
     * 2 gives 10:30:00 on the same date. Unparseable input returns "".
     */
    public static String getTimeAdd(String time1, int time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String str = "";
        try {
            Date d1 = sdf.parse(time1);
            long diff = d1.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
                    / (1000 * 60);
            long s = (diff % 86400000L) / 1000L;
            hours = (diff / 3600000L);
            minutes = (diff / 60000L);
            s = (diff / 1000L);
            // (minutes % 60) + hours * 60 equals the whole minutes in diff, so multiplying by
            // 60000 gives back the parsed instant without seconds. The parsed text has no seconds,
            // so nothing is lost.
            long timeHour = ((minutes % 60L) + hours * 60L) * 60 * 1000;//取整到分钟的毫秒数
            // This is computed in int before widening, so the product is correct only while time
            // stays within ±596 hours.
            long nowTime = time * 60 * 60 * 1000;
            long totalTime = timeHour + nowTime; //加上传入的小时数
            str = ms2Date(totalTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


    public static String ms2Date(long _ms) {
        // Epoch milliseconds are formatted in the default time zone, with the default locale's
        // digits.
        Date date = new Date(_ms);//单位毫秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * 将Long 类型转化成String类型时间格式
     * @param time
     * @return
     */
    public static String getDateToString(long time) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //将时间调整为yyyy-MM-dd HH:mm:ss时间样式
        String d = sd.format(new Date(time));
        return d;
    }


    /**
     * string类型时间转换为long类型，始终按yyyy-MM-dd HH:mm:ss解析，formatType未使用
     */
    public static long stringToLong(String strTime, String formatType) throws ParseException {
        // A ParseException from stringToDate propagates to the caller rather than becoming the 0
        // return.
        Date date = stringToDate(strTime, "yyyy-MM-dd HH:mm:ss"); // String类型转成date类型"yyyy-MM-dd HH:mm:ss"
        if (date == null) {
            return 0;
        } else {
            long currentTime = dateToLong(date); // date类型转成long类型
            return currentTime;
        }
    }

    /**
     * string类型转换为date类型 strTime要转换的string类型的时间，formatType要转换的格式yyyy-MM-dd
     * HH:mm:ss例如：2014-04-08 23:00:00
     */

    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        // formatType is any SimpleDateFormat pattern. An invalid pattern throws
        // IllegalArgumentException here, and text that does not match throws ParseException.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date;
        date = formatter.parse(strTime);
        return date;
    }

    /**
     * date类型转换为long类型 date要转换的date类型的时间
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * 将一串字符串减去0的（48）字符，获得真实的数字
     *
     * @param his_num
     * @param need_num
     * @param count
     * @return
     */
    public static int StringToDec(byte[] his_num, byte[] need_num, int count) {
        int i;
        // Both arrays must exist and hold at least 10 bytes, otherwise -1 is returned before
        // anything is written. count is not checked against the lengths, so a count above either
        // length throws ArrayIndexOutOfBoundsException.
        if (his_num == null || his_num.length <= 9 || need_num == null || need_num.length <= 9)
            return -1;

        // Converts ASCII digits ('0' = 48 to '9' = 57) to values 0–9 and stops at the first
        // non-digit; i is how many were converted. Example: {'4','2','x',…} with count 5 writes 4
        // and 2, then returns 2.
        for (i = 0; i < count; i++) {
            if (his_num[i] < 48 || his_num[i] > 57)
                break;
            need_num[i] = (byte) (his_num[i] - 48);
        }
        return i;
    }

    /**
     * 将得到的真实数字加上0的（48）字符，得到我们所需数字
     *
     * @param his_num
     * @param need_num
     * @param count
     */
    public static void DecToString(byte[] his_num, byte[] need_num, int count) {
        int i;
        // Writes into his_num, the first argument, from need_num without a range check: 7 becomes
        // '7' (55), but 10 becomes ':' (58). Both arrays need at least count entries.
        for (i = 0; i < count; i++)
            his_num[i] = (byte) (need_num[i] + 48);
    }


    /**
     * 分享文字
     *
     * @param text       文本内容
     * @param shareScene 分享到会话还是朋友圈，SendMessageToWX.Req.WXSceneSession为会话，SendMessageToWX.Req.WXSceneTimeline为朋友圈
     * @return 分享是否成功
     */
    public static boolean shareText(String text, int shareScene) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // The text also goes in as the title through the three-argument overload, so it ends up in
        // both the text object and msg.title.
        return share(textObj, text, shareScene);
    }

    /**
     * 分享图片
     *
     * @param bitmap     图片资源
     * @param shareScene 分享到会话还是朋友圈，SendMessageToWX.Req.WXSceneSession为会话，SendMessageToWX.Req.WXSceneTimeline为朋友圈
     * @return 分享是否成功
     */
    public static boolean share(WXMediaMessage.IMediaObject WXMO, Bitmap bitmap, int shareScene) {
        // The bitmap becomes the thumbnail, with no title or description.
        return share(WXMO, null, bitmap, null, shareScene);
    }

    /**
     * 分享链接、音乐、视频
     *
     * @param WXMO       分享内容的对象
     * @param title      不为null时设置分享内容的简介
     * @param shareScene 分享到会话还是朋友圈，SendMessageToWX.Req.WXSceneSession为会话，SendMessageToWX.Req.WXSceneTimeline为朋友圈
     * @return 分享是否成功
     */
    public static boolean share(WXMediaMessage.IMediaObject WXMO, String title, int shareScene) {
        return share(WXMO, null, null, title, shareScene);
    }

    /**
     * Null title, description or thumbnail are skipped, and the thumbnail is PNG-encoded by
     * bmpToByteArray. The transaction id is the current millisecond time. The return is whatever
     * sendReq reports, so MyApplication.api must be set up before any share call.
     */
    public static boolean share(WXMediaMessage.IMediaObject WXMO, String title, Bitmap thumb, String des, int shareScene) {
        WXMediaMessage msg = new WXMediaMessage(WXMO);
        if (title != null) msg.title = title;
        if (des != null) msg.description = des;
        if (thumb != null) msg.thumbData = bmpToByteArray(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = shareScene;
        return (MyApplication.api.sendReq(req));
    }


    public static void shearXCX(Context context) {
        // Shares the bundled R.drawable.xcx image to a chat session with a 100x100 thumbnail; the
        // sendReq result is not returned.
        Logger.d("======分享小程序");
        // 从资源里读取一个大图，然后压缩成缩略图
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.xcx);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置预览图片的大小
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction ids here are "img" plus the current milliseconds.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyApplication.api.sendReq(req);

    }

    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the encoded bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    private static String buildTransaction(String type) {
        // A null type yields only the millisecond time; otherwise type is prefixed, e.g. "img" +
        // millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

    }

    /**
     * 设置开始时间定时
     */
    public static String getTimeS(String now_time, String old_time) {
        // Each table holds the days before each month (index 0 = January); the leap table adds 1
        // from March on.
        int[] day_normal = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};//每个月平年的天数
        int[] day_leap = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};//每个月闰年的天数
        int[] day_of_month = day_normal;//默认平年
        // now_time is read at fixed offsets, so it must follow yyyy-MM-dd HH…: year at 0–3, month
        // 5–6, day 8–9 and hour 11–12. Only the last two digits of the year are kept, and a month
        // outside 1–12 indexes past the tables.
        int year = Integer.parseInt(now_time.substring(0, 4));
        year = year % 100;
        int month = Integer.parseInt(now_time.substring(5, 7));
        int day = Integer.parseInt(now_time.substring(8, 10));
        int hour = Integer.parseInt(now_time.substring(11, 13));
        // Counts leap years among years 1 to year-1. Java integer division truncates toward zero,
        // so year 0 gives (0-1)/4 = 0.
        int ono = (year - 1) / 4;
        int all_hours = 0;
        // Days since day 0 of year 00 are year*365 + earlier leap days + days before the month +
        // day-1, using the leap table when year % 4 == 0. Worked case: year 24, month 3, day 1,
        // hour 5 gives 8760 + 5 + 60 + 0 = 8825 days, and 8825*24 + 5 = 211805 hours.
        if ((year % 4) != 0) {
            all_hours = all_hours + year * 365 + ono + day_of_month[month - 1] + (day - 1);
        } else {
            all_hours = all_hours + year * 365 + ono + day_leap[month - 1] + (day - 1);
        }
        // These are hours since that origin, and only the low 24 bits survive intToByte.
        int nowHour = all_hours * 24 + hour;
        Logger.d("=====开始时间", "" + Util.toHexString(Util.intToByte(nowHour)));

        int[] day_normal_d = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};//每个月平年的天数
        int[] day_leap_d = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};//每个月闰年的天数
        int[] day_of_month_d = day_normal_d;//默认平年
        // old_time is decoded by the same steps and needs the same layout.
        int year_d = Integer.parseInt(old_time.substring(0, 4));
        year_d = year_d % 100;
        int month_d = Integer.parseInt(old_time.substring(5, 7));
        int day_d = Integer.parseInt(old_time.substring(8, 10));
        int hour_d = Integer.parseInt(old_time.substring(11, 13));
        int ono_d = (year_d - 1) / 4;
        int all_hours_d = 0;
        if ((year_d % 4) != 0) {
            all_hours_d = all_hours_d + year_d * 365 + ono_d + day_of_month_d[month_d - 1] + (day_d - 1);
        } else {
            all_hours_d = all_hours_d + year_d * 365 + ono_d + day_leap_d[month_d - 1] + (day_d - 1);
        }

        int oldTime = all_hours_d * 24 + hour_d;
        Logger.d("=====到期时间", "" + Util.toHexString(Util.intToByte(oldTime)));

        // Each hour count becomes three little-endian bytes in hex, so 211805 = 0x033b5d is
        // written "5d3b03". The result is "0c" followed by 12 hex characters: now_time's hours
        // first, then old_time's.
        return "0c" + Util.toHexString(Util.intToByte(nowHour)) + Util.toHexString(Util.intToByte(oldTime));
    }

    /**
     * 设置结束时间定时
     */
    public static String getTimeX(String days, String now_time) {
        int[] day_normal = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};//每个月平年的天数
        int[] day_leap = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};//每个月闰年的天数
        int[] day_of_month = day_normal;//默认平年
        // now_time is decoded exactly as in getTimeS into hours since year 00.
        int year = Integer.parseInt(now_time.substring(0, 4));
        year = year % 100;
        int month = Integer.parseInt(now_time.substring(5, 7));
        int day = Integer.parseInt(now_time.substring(8, 10));
        int hour = Integer.parseInt(now_time.substring(11, 13));
        int ono = (year - 1) / 4;
        int all_hours = 0;
        if ((year % 4) != 0) {
            all_hours = all_hours + year * 365 + ono + day_of_month[month - 1] + (day - 1);
        } else {
            all_hours = all_hours + year * 365 + ono + day_leap[month - 1] + (day - 1);
        }
        int nowHour = all_hours * 24 + hour;
        // days is inserted verbatim between "0a0" and the 6 hex characters, so the result length
        // depends on the length of days.
        return "0a0" + days + Util.toHexString(Util.intToByte(nowHour));

    }

    /**
     * byte转为16进制
     */
    public static String toHexString(byte[] byteArray) {
        // Unlike bytesToHexString, null or empty input throws instead of returning null. Bytes
        // below 0x10 get a leading 0, so {0x05, (byte)0xab} gives "05ab".
        if (byteArray == null || byteArray.length < 1)
            throw new IllegalArgumentException("this byteArray must not be null or empty");
        final StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            if ((byteArray[i] & 0xff) < 0x10)
                hexString.append("0");
            hexString.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return hexString.toString().toLowerCase();
    }

    public static void getError(String arg) {
        // The code string is compared with equals on each literal, so null or any unlisted code
        // falls through to un_know_except. Some codes share a message: 122, 123 and 202 show
        // device_binded, and 205 and 206 both show error_205.
        String toast = "";
        if ("100".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.token_error);
            // Code 100 also stores "1" under the token key, calls exit() on the application and
            // opens LoginActivity. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from
            // the application context, not an Activity.
            SharePrefUtil.putString("token","1");
            MyApplication.getInstance().exit();
            Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
            //注销
        } else if ("101".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.phone_errors);
        } else if ("102".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.code_sended);
        } else if ("103".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.send_msn_error);
        } else if ("104".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_no_right);
        } else if ("105".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.code_fail);
        } else if ("106".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.accounted);
        } else if ("107".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.account_no);
        } else if ("108".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.psw_error);
        } else if ("109".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.phone_no_account);
        } else if ("110".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.unkown);
        } else if ("111".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.file_upload_fail);
        } else if ("112".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.file_empty);
        } else if ("113".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.no_mac);
        } else if ("114".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.no_new_mac);
        } else if ("115".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.mac_no_device);
        } else if ("116".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.familyid_error);
        } else if ("117".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.no_account_family);
        } else if ("118".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.bind_error);
        } else if ("119".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.no_bind_msg);
        } else if ("120".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.phone_repeat);
        } else if ("121".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.no_contact);
        } else if ("122".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.device_binded);
        } else if ("123".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.device_binded);
        } else if ("150".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.send_email_fail);
        } else if ("201".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.cannot_control);
        } else if ("202".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.device_binded);
        } else if ("203".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_203);
        } else if ("204".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_204);
        } else if ("205".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_205);
        } else if ("206".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_205);
        } else if ("207".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_207);
        } else if ("210".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_210);
        } else if ("211".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_211);
        } else if ("212".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_212);
        } else if ("213".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_213);
        } else if ("0100".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_0100);
        } else if ("0101".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_0101);
        } else if ("0102".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_0102);
        } else if ("0103".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_0103);
        } else if ("0104".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_0104);
        } else if ("0201".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_0201);
        } else if ("0105".equals(arg)) {
            toast = MyApplication.getInstance().getString(R.string.error_0105);
        } else {
            toast = MyApplication.getInstance().getString(R.string.un_know_except);
        }
        // Only code 102 gets the long toast. Every other code, including 100 after the login
        // screen is launched, gets the short one.
        if ("102".equals(arg)) {
            ToastUtil.showToastLong(MyApplication.getInstance(), toast);
        } else {
            ToastUtil.showToast(MyApplication.getInstance(), toast);
        }
    }

    /**
     * list to String
     *
     * @param objects
     * @param <T>
     * @return
     */
    public static <T> String listToJson(List<T> objects) {
        // fastjson serializes the list, and an empty list gives "[]".
        String data = JSON.toJSONString(objects);
        return data;
    }

    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        // fastjson parses a JSON array into instances of clazz, so the input must be an array, not
        // a single object.
        List<T> list = JSONArray.parseArray(json, clazz);
        return list;

    }


    /**
     * 将bean类 转为json
     *
     * @param object
     * @return
     */
    public static String beanToJson(Object object) {
        // Gson with default settings leaves out null fields; the JSON is also printed to standard
        // output.
        Gson gson = new Gson();
        String obj1 = gson.toJson(object);
        System.out.println(obj1);
        return obj1;
    }

    /**
     * 时间比大小
     */
    public static int getTimeCompareSize(String startTime, String endTime) {
        // i stays 0 when either string fails to parse, which callers can tell apart from the three
        // comparison results.
        int i = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = dateFormat.parse(startTime);//开始时间
            Date date2 = dateFormat.parse(endTime);//结束时间
            // 1 结束时间小于开始时间 2 相等 3 结束时间大于开始时间
            if (date2.getTime() < date1.getTime()) {
                i = 1;
            } else if (date2.getTime() == date1.getTime()) {
                i = 2;
            } else if (date2.getTime() > date1.getTime()) {
                i = 3;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 返回时间转换成指定格式
     *
     * @return
     */
    public static String getTime() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // java.sql.Date is a Date subclass, so the time part is formatted too, in the default time
        // zone.
        java.sql.Date date2 = new java.sql.Date(System.currentTimeMillis());
        String time = sd.format(date2);
        return time;
    }

    /**
     * 返回时间转换成指定格式
     *
     * @return
     */
    public static String getTime2() {
        // Same as getTime but cut to the hour.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH");
        java.sql.Date date2 = new java.sql.Date(System.currentTimeMillis());
        String time = sd.format(date2);
        return time;
    }

    /**
     * 返回时间转换成指定格式
     *
     * @return
     */
    public static String getTimeLateDay() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH");
        // 24*60*60*1000 = 86400000 fits in an int and is added to the long clock. The result is
        // exactly 24 hours later, which can differ from the same hour tomorrow across a
        // daylight-saving change.
        java.sql.Date date2 = new java.sql.Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        String time = sd.format(date2);
        return time;
    }

    /**
     * 返回当前时间
     *
     * @return
     */
    public static Date getTimeD() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH");
        // The current instant is returned as a java.sql.Date, usable as a plain Date.
        java.sql.Date date2 = new java.sql.Date(System.currentTimeMillis());
        return date2;
    }

    /**
     * 返回一天后的时间
     *
     * @return
     */
    public static Date getTimeLateDayD() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH");
        // The same instant plus 86400000 ms, as in getTimeLateDay but not formatted.
        java.sql.Date date2 = new java.sql.Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        return date2;
    }


    /**
     * 复制功能
     */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clipData = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(clipData);
        ToastUtil.showToast(context, context.getString(R.string.copy_success));
    }

    /**
     * 获取Version版本
     *
     * @return
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

    /**
     * 日期变数组 年月日周
     */
    public static String getTimeToDay() {
        // Builds the same string as getTimeWeek: the current yyyy-MM-dd HH:mm:ss followed by "00"
        // (Sunday) to "06" (Saturday).
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.sql.Date date2 = new java.sql.Date(System.currentTimeMillis());
        String time = sd.format(date2);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {

            calendar.setTime(sim.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String week = buo(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        return time + week;
    }

    //判断字符串中是否含有 a-e 字符
    public static boolean containsHex(String arrayString) {
        // matches must cover the whole string, hence .* on both sides. Only lower-case a to e
        // count, so "1a" is true while "0f" and "1A" are false.
        return Pattern.matches(".*[a-e]+.*", arrayString);
    }

    /**
     * 将传入int数字的低24位拆分成3个字节，低位在前
     * <p>
     * ~返回值为：byte[] res = new byte[3]
     */
    public static byte[] intToByte(int i) {
        // Bits above 23 are dropped, so 0x12345678 gives {0x78, 0x56, 0x34}. Negative input keeps
        // its low 24 bits the same way.
        byte[] targets = new byte[3];
        targets[2] = (byte) ((i >> 16) & 0xFF);
        targets[1] = (byte) ((i >> 8) & 0xFF);
        targets[0] = (byte) (i & 0xFF);
        return targets;
    }
}
