/*
 * Saves and reads one string under the key "lock" in the default MMKV instance; each saveLock
 * replaces the previous value.
 */
package com.calretor.util;

import com.tencent.mmkv.MMKV;

public class MMKVUtils {
    private  static final String lockList = "lock";
    public  static void saveLock(String locks){
        MMKV kv = MMKV.defaultMMKV();
        kv.encode(lockList, locks);
    }

    public static String getLock(){
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeString(lockList);
    }
}
