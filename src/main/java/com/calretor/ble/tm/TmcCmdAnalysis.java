/*
 * Stateless static helpers that convert between hex strings, bytes, bit strings and 32-bit
 * integers. They also run AES in ECB mode without padding using 16-byte keys. encryData and
 * dncryData decode the hex input, run the cipher and encode the result back to hex, returning null
 * on any failure. Bytes and integers are read and written in big-endian order.
 */
package com.calretor.ble.tm;

import com.orhanobut.logger.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TmcCmdAnalysis {

    /**
     * 获取长度
     */
    public static int getBackLen(String tmResponse) {
        // Reads hex characters 16 to 19, which are bytes 8 and 9 of the frame, as one big-endian
        // 16-bit length. For example, "0014" there gives 20. A string shorter than 20 characters
        // throws.
        int tmLen = Integer.parseInt(tmResponse.substring(16, 20), 16);
        return tmLen;
    }

    /**
     * 字节转换为16进制
     */
    public static String byteToHex(byte tmByCmd) {
        // The mask prevents sign extension, so byte -1 becomes "ff" instead of "ffffffff". A
        // single digit is padded, so 5 becomes "05".
        String hex = Integer.toHexString(tmByCmd & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    public static String bytes2HexStr(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            hex.append(String.format("%02x", buffer[i] & 0xFF));
        }
        return hex.toString();
    }

    //    16进制将转换为byte
    public static byte[] hexStr2Bytes(String src) {
        if (src == null) {
            return null;
        }
        if (src.length() == 0) {
            return new byte[0];
        }
        // Two hex characters make one byte, and an odd trailing character is ignored. For example,
        // "0a1" gives {0x0a}. Values above 7f wrap to negative bytes, so "ff" gives -1.
        int l = src.length() / 2;
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            ret[i] = Integer.valueOf(src.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return ret;
    }

    public static byte[] hexStr2TowBytes(String src) {
        if (src == null) {
            return null;
        }
        if (src.length() == 0) {
            return new byte[0];
        }
        int l = src.length();
        // Makes one byte per hex digit, not per pair. For example, "a3" gives {10, 3}.
        byte[] ret = new byte[l];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Integer.valueOf(src.substring(i, i + 1), 16).byteValue();
        }
        return ret;
    }


    /**
     * 将字节数组转换成Int
     */
    public static int bytesToInt(byte[] bytes, int startPosition) {
        // Big-endian, so four bytes must exist from startPosition. For example, {0, 0, 1, 2} gives
        // 258.
        return (((bytes[startPosition] & 255) << 24)
                | ((bytes[startPosition + 1] & 255) << 16)
                | ((bytes[startPosition + 2] & 255) << 8)
                | ((bytes[startPosition + 3] & 255) << 0));
    }


    public static String byteToBit(byte tmByCmd) {
        // The leading "" forces string concatenation instead of adding the bits together. The
        // output is most significant bit first, so 5 gives "00000101".
        return "" + (byte) ((tmByCmd >> 7) & 0x1) +
                (byte) ((tmByCmd >> 6) & 0x1) +
                (byte) ((tmByCmd >> 5) & 0x1) +
                (byte) ((tmByCmd >> 4) & 0x1) +
                (byte) ((tmByCmd >> 3) & 0x1) +
                (byte) ((tmByCmd >> 2) & 0x1) +
                (byte) ((tmByCmd >> 1) & 0x1) +
                (byte) ((tmByCmd >> 0) & 0x1);
    }

    public static byte bit2byte(String bString) {
        byte b = 0;
        // Walks from the last character, weighting it 2^0, then 2^1, and so on. The compound
        // assignment narrows the double result back to a byte, so "10000000" gives -128.
        for (int i = bString.length() - 1, j = 0; i >= 0; i--, j++) {
            b += (Byte.parseByte(bString.charAt(i) + "") * Math.pow(2, j));
        }
        return b;
    }

    public static String encryData(String keyStr, String data) {
        String result = "";
        try {
            result = bytes2HexStr(encrypt(hexStr2Bytes(data), hexStr2Bytes(keyStr)));
        } catch (Exception e) {
            Logger.d("==============" + e.getLocalizedMessage());
            // Null is also returned without an exception when the key is not 16 bytes, because
            // encrypt then returns null and bytes2HexStr passes null through.
            result = null;
        }
        return result;
    }

    public static String dncryData(String keyStr, String data) {
        String result = "";
        try {
            result = bytes2HexStr(Decrypt(hexStr2Bytes(data), hexStr2Bytes(keyStr)));
        } catch (Exception e) {
            Logger.d("==============" + e.getLocalizedMessage());
            result = null;
        }
        return result;
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // 判断Key是否为空
        if (key == null) {
            Logger.d("========Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (key.length != 16) {
            Logger.d("========Key长度不是16位");
            return null;
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        // NoPadding requires the data length to be a multiple of 16 bytes. Otherwise doFinal
        // throws, and the hex wrappers turn that into null.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

        // 此处加密使用DECRYPT_MODE
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // encrypt runs the cipher in the decrypt direction and Decrypt runs it in the encrypt
        // direction, so the pair is still inverse: Decrypt(encrypt(x, k), k) returns x.
        byte[] encryptedData = cipher.doFinal(data);

        Logger.d("加密长度==" + encryptedData.length);
        return encryptedData;
    }

    public static byte[] Decrypt(byte[] data, byte[] key) throws Exception {
        // 判断Key是否为空
        if (key == null) {
            Logger.d("========Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (key.length != 16) {
            Logger.d("========Key长度不是16位");
            return null;
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // 此处解密使用ENCRYPT_MODE
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        byte[] encryptedData = cipher.doFinal(data);

        Logger.d("解密长度==" + encryptedData.length);
        return encryptedData;
    }

    /**
     * Inverse of bytesToInt. For example, 258 gives {0, 0, 1, 2}, and -1 gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int x) {
        byte[] b = new byte[4];
        b[0] = (byte) ((x >> 24) & 0xFF);
        b[1] = (byte) ((x >> 16) & 0xFF);
        b[2] = (byte) ((x >> 8) & 0xFF);
        b[3] = (byte) (x & 0xFF);
        return b;
    }


}
