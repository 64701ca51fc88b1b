/*
 * Keeps an encrypted on-device log in an MMKV store and writes each entry from one background
 * thread. inti must run before any other call, because the other methods use the executor and
 * store it creates. Each entry's key starts with its timestamp to the second and a running
 * counter, so sorting the keys groups entries by time. getLogList reads the entries back in that
 * order, and checkSize trims the store by total size and then to the current day's entries.
 */
package com.calretor.util;

import com.orhanobut.logger.Logger;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 日志存储本地
 */
public class MyMMKVLog {
    /**
     * ID names the MMKV instance, and cryptKey is passed to it as the encryption key.
     */
    private static final String ID = "logid";//随便输入一个字符串即可
    private  static  final  String cryptKey ="LOG_CRYPT_KEY_PLACEHOLDER";
    private static ExecutorService singleThreadExecutor;
    private static MMKV kv;
    /**
     * num only changes inside tasks on the single-thread executor, so increments never race with
     * each other.
     */
    private static int num = 0;
    private static final  int MAXSIZE =8000;



    public  static void inti(){
        singleThreadExecutor =  Executors.newSingleThreadExecutor();
        kv = MMKV.mmkvWithID(ID, MMKV.SINGLE_PROCESS_MODE, cryptKey);
    }


    public static void addLog(String log){
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The counter keeps keys distinct when several entries share one second; it is
                // never reset, so it keeps growing for the life of the process.
                num ++;
                String key = getCurrTimes()+" "+num+" ";
                String key2 = key+"==";
                String key3 = key+log;
                // The key is "time n ==" and the value is "time n message", so each listed value
                // carries its own timestamp.
                kv.encode(key2,key3);
            }
        });
    }
    //调用堆栈某个方法名以及调用行
    private static String callMethodAndLine(){
        // Index 0 is this method, 1 its caller and 2 the caller's caller; the result reads like
        // "(File.java:42):-->>method".
        StackTraceElement caller = new Exception().getStackTrace()[2];//调用类方法名以及行
        String fileName = caller.getFileName();
        int line = caller.getLineNumber();
        String methodName = caller.getMethodName();
        String methodName2 = "(" + fileName;
        String methodName3 = methodName2 + ":" + line + ")";
        String methodName4 = methodName3 + ":-->>" + methodName;
        return methodName4;
    }



    public static List<String> getLogList(){
        String[] key = kv.allKeys();
        if (key==null){
            Logger.d("key.length===="+"null");
            // Callers must handle a null result as well as an empty list.
            return null;
        }else {
            Logger.d("key.length===="+key.length);
        }
        List<String> logList = new ArrayList<>();
        Arrays.sort(key);//按数据库时间先后排序
        for (int i = 0;i<key.length;i++){
            logList.add(kv.decodeString(key[i]));
        }
        return  logList;
    }

    /**
     * 控制大小若第二天自动清前一天数据
     */
    public static  void checkSize(){
        // Sizes are divided by 1000, not 1024: 150,000,000 bytes gives totalSize2 = 150, which
        // triggers the clear below.
        long totalBytes = kv.totalSize();
        long totalSize = totalBytes/1000;
        long totalSize2 = totalBytes/1000/1000;
        long count = kv.count();
        Logger.d("totalSize===="+totalSize+"K");
        Logger.d("count===="+count);
        // This entry is queued on the executor, so it may be written after the removals below and
        // then survive as a current-day entry.
        addLog("本地日志大小==="+ totalSize+"K("+totalBytes+")"+" 条数=="+count);
        if (totalSize2>100){
            Logger.d("======大于100M删除");
            kv.clearAll();
        }
        String[] key = kv.allKeys();
        if (key==null){
            Logger.d("key.length===="+"null");
            return;
        }
        Arrays.sort(key);//按数据库时间先后排序
        String times = getCurrDayTimes();
        for (int i = 0;i<key.length;i++){
          // Keys hold the "yyyy-MM-dd" of their write time, so every entry from another day is
          // removed whatever the store's size.
          if(!key[i].contains(times)){
              kv.remove(key[i]);//删除除当前时间外的数据
          }
        }
    }
    private static String getCurrTimes(){
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowdown = sb.format(new Date());
        return nowdown;
    }
    private static String getCurrDayTimes(){
        SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd");
        String nowdown = sb.format(new Date());
        return nowdown;
    }

    public static void testLog(){
        long totalSize = kv.totalSize();
        long count = kv.count();
        Logger.d("totalSize===="+totalSize);
        Logger.d("count===="+count);
    }
    public static void testFullLog(){
        // Queues 10,000 entries to fill the store for size checks.
        for (int i = 0;i<10000;i++){
            addLog("========================================测试");
        }
    }

}
