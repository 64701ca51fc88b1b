// Stand-in for the Tuya SDK (com.tuya.smart.android.common.utils.HexUtil): bytes as hex text.
package com.tuya.smart.android.common.utils;

public class HexUtil {

    /** e.g. {0x0a, (byte) 0xff} gives "0aff"; null gives null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
