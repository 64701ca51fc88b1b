package com.calretor.ble.glock;

/**
 * 挂锁返回数据.
 * 加密序号(16字节): [0]10 [1]00 [2]硬件版本 [3..5]软件版本 [6..7]保留 [8..11]加密序号 [12]电量 [13..15]保留
 * 设备码(12字节): [0]14 [1]状态 [2..9]设备码 [10]XOR [11]LRC
 * 短返回(4字节): [0]CMD [1]状态 [2]XOR [3]LRC
 * 开锁(5字节): [0]16 [1]状态 (00成功, f2设备不匹配) [2]电量 [3]XOR [4]LRC
 * 电量(7字节): [0]11 [1]状态 [2..3]保留 [4]电量 [5]XOR [6]LRC
 */
public class GlockCmdAnalysis {

    public static String getEncryNumStr(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 8; i < 12; i++) {
            sb.append(byteToHex(value[i]));
        }
        return sb.toString();
    }

    public static String byteToHex(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }
}
