/*
 * Decodes the box lock's replies. The byte-array readers take the encryption number, software
 * version and battery level from fixed offsets. The hex-string readers decrypt a 20-byte long
 * reply through decrypt, which passes its 16 cipher bytes and BoxCmdBuilder.getKey(pwd) to
 * P01CmdBuilder.encryData, then slice the plaintext.
 */
package com.calretor.ble.box;

import com.calretor.bean.UploadRecord;
import com.calretor.ble.p01.P01CmdBuilder;
import com.calretor.util.Util;

/**
 * Box 返回数据解析.
 * 序列号(16字节): [0]10 [1]00 [2]硬件版本 [3..5]软件版本 [6..7]保留 [8..11]加密序号 [12]电量 [13..15]保留
 * 电量(4字节): [0]11 [1]状态 [2]电量 [3]XOR
 * 短返回(4字节): [0]头(getHeadNum) [1]状态或编号 [2]CMD [3]XOR
 * 长返回(20字节): [0]头 [1]状态 [2..17]密文 [18]XOR [19]LRC, 密钥 = BoxCmdBuilder.getKey(通讯密码)
 * 明文: 记录条数 [0..1]; 一条记录 [0]类型 [1]编号 [2..7]时间BCD yyMMddHHmmss (全FF为结束);
 * 一条本地密码/指纹 [0]编号 [1]位数 [2..]密码, 两位一个字节
 */
public class BoxCmdAnalysis {

    /**
     * 加密序号, 8位16进制
     */
    public static String getEncryNumStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Bytes 8 to 11 in order, e.g. 00 00 00 85 give "00000085", the form BoxCmdBuilder takes
        // as encryStr.
        for (int i = 8; i < 12; i++) {
            sb.append(byteToHex(data[i]));
        }
        return sb.toString();
    }

    /**
     * 软件版本, 如 01 02 03 -> "1.2.3"
     */
    public static String getSoftverStr(byte[] data) {
        return (data[3] & 0xFF) + "." + (data[4] & 0xFF) + "." + (data[5] & 0xFF);
    }

    public static int getPower(byte[] data) {
        return data[2] & 0xFF;
    }

    /**
     * 本地密码或指纹: {编号, 密码}; 结束帧等不足20字节的返回给 {"", ""}
     */
    public static String[] getDevLocalPwd(String hex, String pwd) {
        // 40 hex characters is the 20-byte long reply; any other length is treated as no entry.
        if (hex.length() != 40) {
            return new String[]{"", ""};
        }
        String plain = decrypt(hex, pwd);
        int len = Integer.parseInt(plain.substring(2, 4), 16);
        // The length byte counts digits, one hex character each, capped at the plaintext's end,
        // e.g. "0108" then "12345678" gives {"01", "12345678"}.
        return new String[]{plain.substring(0, 2), plain.substring(4, Math.min(4 + len, plain.length()))};
    }

    public static int getRecordCount(String hex, String pwd) {
        return Integer.parseInt(decrypt(hex, pwd).substring(0, 4), 16);
    }

    public static UploadRecord getRecordData(String hex, String pwd) {
        String plain = decrypt(hex, pwd);
        UploadRecord record = new UploadRecord();
        record.setDopentype(Integer.parseInt(plain.substring(0, 2), 16));
        // The slot byte is read as hex and written in decimal before Util.buo, e.g. 0a becomes
        // "10".
        record.setDopenid(Util.buo(String.valueOf(Integer.parseInt(plain.substring(2, 4), 16))));
        // The time is kept as its raw 12 characters; formatRecordTime turns it into a readable
        // date.
        record.setDopentime(plain.substring(4, 16));
        return record;
    }

    /**
     * yyMMddHHmmss -> yyyy-MM-dd HH:mm:ss
     */
    public static String formatRecordTime(String time) {
        return "20" + time.substring(0, 2) + "-" + time.substring(2, 4) + "-" + time.substring(4, 6) + " "
                + time.substring(6, 8) + ":" + time.substring(8, 10) + ":" + time.substring(10, 12);
    }

    public static String byteToHex(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    private static String decrypt(String hex, String pwd) {
        // Characters 4 to 35 skip the head and status bytes and leave out the trailing XOR and
        // LRC, giving exactly 16 cipher bytes.
        return P01CmdBuilder.encryData(BoxCmdBuilder.getKey(pwd), hex.substring(4, 36));
    }
}
