/*
 * Builds a hex-string card payload from values given through chained setters, then frames such
 * strings into byte commands. Every setter writes a static field, so all instances share one set
 * of values. build() hex-encodes the password, reformats both times through TimeUtils.getCardTime,
 * concatenates everything and appends an XOR checksum. Because build() overwrites jdPwd, BeginTime
 * and EndTime with their converted forms, those setters need calling again before each build. The
 * static getSendCard30/31/32 methods add a prefix, a command code and two check bytes, then
 * convert the result to bytes.
 */
package com.calretor.ble.p02;

import android.text.TextUtils;

import com.calretor.util.TimeUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

public class P02SendCardBuild {

    /**
     * Static, so a value set through one instance is seen by every other instance and by the next
     * build() until it is set again.
     */
    private static String cardType;
    private static String jdPwd;
    private static String GlRoomNo;
    private static String GlRoomPriNo;
    private static String GuestSN;
    private static String GuestIdx;
    private static String DoorID;
    private static String SuitDoor;
    private static String PubDoor;
    private static String BeginTime;
    private static String EndTime;


    /**
     * Fields are joined without separators, so each value must already have the width the receiver
     * expects. The checksum needs the whole string to be even-length hex.
     */
    public String build() {

        String pass;
        pass = jdPwd;
        // Casting each char to byte keeps only its low 8 bits, so "12" becomes bytes 0x31 0x32 and
        // then the hex text "3132".
        char[] chars_pass = pass.toCharArray();
        byte[] pass_bytes = new byte[chars_pass.length];
        for (int i = 0; i < chars_pass.length; i++) {
            pass_bytes[i] = (byte) chars_pass[i];
        }
        jdPwd = bytes2HexStr(pass_bytes);

        BeginTime = TimeUtils.getCardTime(BeginTime);
        EndTime = TimeUtils.getCardTime(EndTime);

        Logger.d( "=====cardType="+cardType );
        Logger.d("=====jdPwd=***");
        Logger.d( "=====GlRoomNo="+GlRoomNo );
        Logger.d( "=====GlRoomPriNo="+GlRoomPriNo );
        Logger.d( "=====GuestSN="+GuestSN );
        Logger.d( "=====GuestIdx="+GuestIdx );
        Logger.d( "=====DoorID="+DoorID );
        Logger.d( "=====SuitDoor="+SuitDoor );
        Logger.d( "=====PubDoor="+PubDoor );
        Logger.d( "=====BeginTime="+BeginTime );
        Logger.d( "=====EndTime="+EndTime );
        // The ten trailing zeros are five zero bytes, which leave the XOR checksum unchanged.
        String data = cardType
                + jdPwd
                + GlRoomNo
                + GlRoomPriNo
                + GuestSN
                + GuestIdx
                + DoorID
                + SuitDoor
                + PubDoor
                + BeginTime
                + EndTime
                + "0000000000";
        data += xor(data);
        Logger.d("=====数据="+data.toUpperCase());
        return data;
    }



    public P02SendCardBuild setCardType(String cardType) {
        P02SendCardBuild.cardType = cardType;
        return this;
    }

    public P02SendCardBuild setJdPwd(String jdPwd) {
        P02SendCardBuild.jdPwd = jdPwd;
        return this;
    }

    public P02SendCardBuild setGlRoomNo(String glRoomNo) {
        // A null or empty room number becomes twelve zeros; otherwise colons are stripped, so
        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        if (TextUtils.isEmpty(glRoomNo)){
            GlRoomNo="000000000000";
        }else {
            GlRoomNo = glRoomNo.replace(":","");
        }
        return this;
    }

    public P02SendCardBuild setGlRoomPriNo(String glRoomPriNo) {
        GlRoomPriNo = glRoomPriNo;
        return this;
    }

    public P02SendCardBuild setGuestSN(String guestSN) {
        GuestSN = guestSN;
        return this;
    }

    public P02SendCardBuild setGuestIdx(String guestIdx) {
        GuestIdx = guestIdx;
        return this;
    }

    public P02SendCardBuild setDoorID(String doorID) {
        DoorID = doorID;
        return this;
    }

    public P02SendCardBuild setSuitDoor(String suitDoor) {
        SuitDoor = suitDoor;
        return this;
    }

    public P02SendCardBuild setPubDoor(List<String> ids) {
        PubDoor = getPubNo(ids);
        return this;
    }

    public P02SendCardBuild setBeginTime(String beginTime) {
        BeginTime = beginTime;
        return this;
    }

    public P02SendCardBuild setEndTime(String endTime) {
        EndTime = endTime;
        return this;
    }






    /**
     * Maps the given ids to a 32-bit mask: position 0 is "3f" and position 31 is "20", and each
     * position is set to 1 when the list contains that exact lowercase string. For ["3f", "20"]
     * the bits are a 1, thirty 0s and a 1, giving "80000001". A null or empty list gives
     * "00000000".
     */
    private String getPubNo(List<String> pubNo) {
        if (pubNo == null || pubNo.size() == 0) {
            return "00000000";
        }
        String[] allPub = {
                "3f",
                "3e",
                "3d",
                "3c",
                "3b",
                "3a",
                "39",
                "38",
                "37",
                "36",
                "35",
                "34",
                "33",
                "32",
                "31",
                "30",
                "2f",
                "2e",
                "2d",
                "2c",
                "2b",
                "2a",
                "29",
                "28",
                "27",
                "26",
                "25",
                "24",
                "23",
                "22",
                "21",
                "20"
        };
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < allPub.length; i++) {
            if (pubNo.contains(allPub[i])) {
                builder.append("1");
            } else {
                builder.append("0");
            }
        }
        String pubNo1 = builder.toString();
        String s = bin2hex(builder.toString());
        Logger.d("======pub= " + pubNo1 + "-- > " + s);
        return s;
    }





    /**
     * The three methods differ only in the command code passed to buildData; the framed hex string
     * is then decoded to bytes.
     */
    public static byte[] getSendCard30(String data) {
        String cmd = "30";
        String s = "F0";
        data = buildData(s, cmd, data);
        return hexStr2Bytes(data);
    }

    public static byte[] getSendCard31(String data) {
        String cmd = "31";
        String s = "F0";
        data = buildData(s, cmd, data);
        return hexStr2Bytes(data);
    }

    public static byte[] getSendCard32(String data) {
        String cmd = "32";
        String s = "F0";
        data = buildData(s, cmd, data);
        return hexStr2Bytes(data);
    }

    /**
     * Builds the frame as prefix, command, data, XOR byte and sum byte, with both check bytes
     * computed over prefix, command and data. For "F0", "30" and empty data, the XOR gives c0 and
     * 0xF0+0x30 = 0x120 wraps to 0x20, giving "F030c020".
     */
    public static String buildData(String s, String cmd, String data) {
        data = s + cmd + data + xor(s, cmd, data) + lrc(s, cmd, data);
        return data;
    }


    /**
     * XORs every byte of the decoded hex into the first, so "0102" gives "03". An empty string
     * decodes to no bytes, so reading element 0 throws ArrayIndexOutOfBoundsException.
     */
    public static String xor(String data) {
        byte[] msgBytes = hexStr2Bytes(data);
        byte b = msgBytes[0];// 当前字节
        for (int i = 0; i < msgBytes.length - 1; i++) {
            b ^= msgBytes[i + 1];
        }
        return byteToHex(b);
    }


    public static String xor(String s, String cmd, String data) {
        byte[] msgBytes = hexStr2Bytes(s + cmd + data);
        byte b = msgBytes[0];// 当前字节
        for (int i = 0; i < msgBytes.length - 1; i++) {
            b ^= msgBytes[i + 1];
        }
        return byteToHex(b);
    }

    /**
     * Walks the bytes as xor does but adds them, and the byte variable wraps modulo 256: 0xFF +
     * 0x02 gives 0x01.
     */
    public static String lrc(String s, String cmd, String data) {
        byte[] msgBytes = hexStr2Bytes(s + cmd + data);
        byte b = msgBytes[0];// 当前字节
        for (int i = 0; i < msgBytes.length - 1; i++) {
            b += msgBytes[i + 1];
        }
        return byteToHex(b);
    }


    private static String byteToHex(byte data) {
        // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than "ffffffff".
        // A one-digit result gets a leading zero, as in "05".
        String s = Integer.toHexString(data & 0xFF);
        if (s.length() < 2) {
            s = "0" + s;
        }
        return s;
    }


    private static String bytes2HexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return sb.toString();
    }


    private static byte[] hexStr2Bytes(String hexStr) {
        if (hexStr == null) {
            return null;
        } else if (hexStr.length() == 0) {
            return new byte[0];
        } else {
            // The length is halved with integer division, so an odd trailing character is ignored
            // and "abc" yields one byte 0xab. A non-hex pair makes Integer.parseInt throw
            // NumberFormatException.
            byte[] byteArray = new byte[hexStr.length() / 2];
            for (int i = 0; i < byteArray.length; i++) {
                String subStr = hexStr.substring(2 * i, 2 * i + 2);
                byteArray[i] = ((byte) Integer.parseInt(subStr, 16));
            }
            return byteArray;
        }
    }


    public static String bin2hex(String bin) {
        StringBuilder sb = new StringBuilder();
        int bit;
        int len = bin.length();
        // Reads four bits per hex digit and emits uppercase digits. A remainder shorter than four
        // bits is dropped, so "10011" gives "9".
        for (int i = 0; i < len / 4; i++) {
            bit = Integer.parseInt(bin.substring(i * 4, i * 4 + 4), 2);
            sb.append(Integer.toHexString(bit).toUpperCase());
        }

        return sb.toString();
    }


    public static String hex2bin(String hex) {
        StringBuilder sb = new StringBuilder();
        int len = hex.length();
        for (int i = 0; i < len; i++) {
            String s = hex.substring(i, i + 1);
            String bit = Integer.toBinaryString(Integer.parseInt(s, 16));
            if (bit.length() < 4) {
                int alen = 4 - bit.length();
                for (int j = 0; j < alen; j++) {
                    sb.append("0");
                }
            }
            sb.append(bit);
        }
        return sb.toString();
    }

}
