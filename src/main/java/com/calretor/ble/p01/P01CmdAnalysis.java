/*
 * Parses P01 lock response frames held as hex strings, two characters per byte, by reading fields
 * at fixed character offsets. Encrypted replies take the 32 characters after a 4-character header,
 * build a key from the device number and encryption sequence with P01CmdBuilder.createEncryKey,
 * and pass both to P01CmdBuilder.encryData to get the plain data. A frame shorter than the highest
 * offset used throws StringIndexOutOfBoundsException. Helpers convert between bytes, hex strings
 * and bit strings.
 */
package com.calretor.ble.p01;

import com.calretor.bean.P01MangerPsw;
import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.P01ZMKInfo;
import com.calretor.util.TimeUtils;
import com.orhanobut.logger.Logger;

import java.util.Locale;

public class P01CmdAnalysis {

    /**
     * 截取加密序号字段
     */
    public static String getEncryNumStr(String cmdStr) {
        // Characters 22 to 29 are bytes 11 to 14 of the frame, four bytes.
        return cmdStr.substring(22, 30);
    }

    /**
     * 获取OTA相关加密数据  并解密
     */
    public static String getOTA(String divNo, String encryNum, String cmdStr) {
        // Characters 4 to 35 are the 16 bytes after the header; only the first decrypted byte is
        // returned, as two hex characters.
        String encryStr = cmdStr.substring(4, 36);
        String key = P01CmdBuilder.createEncryKey(divNo, encryNum);
        String decryStr = P01CmdBuilder.encryData(key, encryStr);
        Logger.d("====getOTA==" + decryStr);
        return decryStr.substring(0, 2);
    }


    /**
     * 获取锁的电量
     */
    public static int getPower(byte[] value) {
        // Reads the raw byte at index 8 as unsigned: 0xFF gives 255 rather than -1.
        return Integer.parseInt(byteToHex(value[8]), 16);
    }

    /**
     * 获取硬件版本号和协议版本号
     */
    public static String[] getVersion(String str) {

        String hardVersion = str.substring(4, 8);//硬件版本号
        String softVersion = str.substring(8, 10);//软件版本号
        String protVersion = str.substring(10, 12);//协议版本号

        // The 2-byte hardware version becomes decimal while the software version stays hex text;
        // for example, characters 4 to 11 of "01020310" give {"258_03", "10"}.
        return new String[]{Integer.parseInt(hardVersion, 16) + "_" + softVersion, protVersion};


    }


    /**
     * 解析获取到的卡号
     */
    public static String[] readCard(String str) {

        // One flag byte is followed by a 6-byte card number, both left as hex text.
        String hdStr = str.substring(4, 6);//发送标记
        String cardNum = str.substring(6, 18);//卡号

        return new String[]{hdStr, cardNum};
    }

    /**
     * 获取指纹头信息
     */
    public static String readFinger(String str) {
        return str.substring(4, 8);
    }

    /**
     * 获取backZMK头信息
     */
    public static String backZMK(String str) {
        return str.substring(4, 12);
    }

    /**
     * 查询ZMK
     */
    public static P01ZMKInfo getZMKinfo(String divNo, String encryNum, String cmdStr) {

        String encryStr = cmdStr.substring(4, 36);
        String key = P01CmdBuilder.createEncryKey(divNo, encryNum);
        String decryCmd = P01CmdBuilder.encryData(key, encryStr);
        P01ZMKInfo p01zmkInfo = new P01ZMKInfo();
        // Plaintext layout: type 1 byte, end date 5 bytes, user number 1 byte, ZMK type 1 byte,
        // ZMK data 8 bytes, which fills all 32 characters.
        p01zmkInfo.setTimeType(decryCmd.substring(0, 2));
        p01zmkInfo.setEndDate(decryCmd.substring(2, 12));
        p01zmkInfo.setUserNO(decryCmd.substring(12, 14));
        p01zmkInfo.setZmkType(decryCmd.substring(14, 16));
        p01zmkInfo.setZmkInfo(decryCmd.substring(16, 32));
        return p01zmkInfo;
    }

    /**
     * 查询主人密码
     */
    public static P01MangerPsw getMangerPWD2(String str) {

        // Same layout as getMangerPWD but read without decryption; only the first 14 of the 32
        // characters are used.
        String dataStr = str.substring(4, 36);//密码信息
        String pwdType = dataStr.substring(0, 2);//密码类型
        String pwdInfo = dataStr.substring(2, 14);//密码内容或密钥

        return new P01MangerPsw(pwdType, pwdInfo);
    }

    /**
     * 查询主人密码
     */
    public static P01MangerPsw getMangerPWD(String divNo, String encryNum, String cmdStr) {

        String encryStr = cmdStr.substring(4, 36);
        String key = P01CmdBuilder.createEncryKey(divNo, encryNum);
        Logger.d("===key==" + key);
        Logger.d("===解密前data==" + encryStr);
        String decryCmd = P01CmdBuilder.encryData(key, encryStr);
        Logger.d("===解密后data==" + decryCmd);
        String dataStr = decryCmd;//密码信息
        String pwdType = dataStr.substring(0, 2);//密码类型
        String pwdInfo = dataStr.substring(2, 14);//密码内容或密钥


        return new P01MangerPsw(pwdType, pwdInfo);
    }


    /**
     * 获取未上传日志数量
     */
    public static int getUnUpdateCount(String str) {
        String dataStr = str.substring(4, 8);
        // A 2-byte big-endian count, so "0010" gives 16.
        return Integer.parseInt(dataStr, 16);

    }

    /**
     * 获取操作记录
     */
    public static P01UploadRecord getRecordData(String str) {

        // 12 bytes: a 1-byte type, 5 bytes of data and 6 bytes of time; type and data are
        // upper-cased so records compare the same whatever case the lock sends.
        String dataStr = str.substring(4, 28);//数据
        Logger.d("======getRecordData: " + dataStr);
        String oprType = dataStr.substring(0, 2).toUpperCase(Locale.US);//日志类型
        String oprInfo = dataStr.substring(2, 12).toUpperCase(Locale.US);//日志数据
        String oprTime = formatRecordTime(dataStr.substring(12, 24));//操作时间
        Logger.d("======日志类型:" + oprType);
        Logger.d("======日志数据:" + oprInfo);
        Logger.d("======操作时间:" + dataStr.substring(12, 24));

        P01UploadRecord uploadRecord = new P01UploadRecord();
        uploadRecord.setOprType(oprType);
        uploadRecord.setOprInfo(oprInfo);
        uploadRecord.setOprTime(oprTime);
        return uploadRecord;


    }

    /**
     * 格式化 返回的操作记录时间
     */
    public static String formatRecordTime(String str) {

        String year = str.substring(0, 2);
        String month = str.substring(2, 4);
        String day = str.substring(4, 6);
        String hour = str.substring(6, 8);
        String min = str.substring(8, 10);
        String second = str.substring(10, 12);
        // Takes YYMMDDhhmmss and puts the result of TimeUtils.getCurrYear() in front of the
        // two-digit year, giving a "yyyy-MM-dd HH:mm:ss" shaped string only if that prefix is two
        // digits.
        return TimeUtils.getCurrYear() + year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + second;

    }

    /**
     * 字节转16进制字符串
     */
    public static String byteToHex(byte b) {
        // Masking with 0xFF removes the sign, and one digit is padded: 0x0A gives "a", then "0a".
        // Output is lower case.
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 一个字节以二进制的字符串输出,如:10010111
     */
    public static String byteToBit(byte b) {
        // Shifting the signed byte and keeping the low bit gives bits from most to least
        // significant, also for negative bytes: 0x05 gives "00000101".
        return ""
                + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
                + ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
                + ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
                + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }

    /**
     * 二进制字符串转字节
     */
    public static byte bit2byte(String bString) {
        byte result = 0;
        for (int i = bString.length() - 1, j = 0; i >= 0; i--, j++) {
            // The double sum is narrowed back to byte on each step, so "10010111" adds up to 151
            // and is stored as -105.
            result += (Byte.parseByte(bString.charAt(i) + "") * Math.pow(2, j));
        }
        return result;
    }

    //字节数组 to 16进制字符串
    public static String bytes2HexStr(byte[] b) {
        // Null gives null and an empty array gives ""; each byte becomes two lower-case hex
        // digits.
        if (b == null) {
            return null;
        }
        StringBuilder hexStr = new StringBuilder();
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            tmp = String.format("%02x", b[n] & 0xFF);
            hexStr.append(tmp);
        }
        return hexStr.toString();
    }

    //16进制字符串 转字节数组

    public static byte[] hexStr2Bytes(String src) {
        if (src == null) {
            return null;
        }
        if (src.length() == 0) {
            return new byte[0];
        }
        // Integer division drops a trailing odd character: "0aF" yields one byte, 0x0a. Values
        // above 7f wrap, so "ff" becomes -1.
        byte[] ret = new byte[src.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            String item = src.substring(i * 2, i * 2 + 2);
            ret[i] = (byte) Integer.parseInt(item, 16);
        }
        return ret;
    }

}
