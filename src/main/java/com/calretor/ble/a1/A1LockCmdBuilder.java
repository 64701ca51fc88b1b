package com.calretor.ble.a1;

import java.nio.charset.StandardCharsets;

/**
 * A1 commands as hex strings for BluetoothService.sendOrder, and the hex helpers the A1 replies
 * are read with.
 * 发送帧: F0 | CMD | LEN | DATA | XOR(CMD..DATA)
 * 返回帧: F1 | CMD | LEN | DATA | XOR(CMD..DATA), DATA[0] 为状态 (00 成功, ff/fe 失败) 或编号
 * Strings (user number, password, key) go as one length byte and their bytes; a slot is one
 * byte; a time is 7 bytes yy MM dd HH mm ss ww; a time period (Util.getTimeS) its own 7 bytes.
 */
public class A1LockCmdBuilder {

    // <editor-fold defaultstate="collapsed" desc="指令">

    /**
     * 同步时间
     *
     * @param time yyyy-MM-dd HH:mm:ss + 2位星期
     */
    public static String SetTime(String userNo, String time) {
        return buildOrder("0F", str(userNo) + time(time));
    }

    /**
     * 添加设备时同步时间(不带用户编号)
     */
    public static String addDeviceSetTime(String time) {
        return buildOrder("0F", time(time));
    }

    /**
     * 写入服务器下发的密钥
     */
    public static String setKey(String key) {
        return buildOrder("24", str(key));
    }

    /**
     * 添加管理员
     */
    public static String AddMPermisson(String userNo) {
        return buildOrder("03", str(userNo));
    }

    /**
     * 开锁
     */
    public static String OpenLock(String userNo) {
        return buildOrder("04", str(userNo));
    }

    /**
     * 添加永久密码
     */
    public static String SetLockPsw(String userNo, String psw) {
        return buildOrder("05", str(userNo) + str(psw));
    }

    /**
     * 添加时效密码
     *
     * @param timeS Util.getTimeS 的时间段
     */
    public static String SetLockPsw(String userNo, String psw, String timeS) {
        return buildOrder("05", str(userNo) + str(psw) + timeS);
    }

    /**
     * 删除密码
     */
    public static String CleanLockPsw(String slot, String userNo) {
        return buildOrder("06", str(userNo) + slot(slot));
    }

    /**
     * 添加指纹
     */
    public static String SetFingerLock(String userNo) {
        return buildOrder("07", str(userNo));
    }

    public static String SetFingerLock(String userNo, String timeS) {
        return buildOrder("07", str(userNo) + timeS);
    }

    /**
     * 删除指纹
     */
    public static String CleanFingerLock(String slot, String userNo) {
        return buildOrder("08", str(userNo) + slot(slot));
    }

    /**
     * 常开 1开 0关
     */
    public static String LockUsualSet(String userNo, String open) {
        return buildOrder("09", str(userNo) + onOff(open));
    }

    /**
     * 静音 1开 0关
     */
    public static String LockQuietSet(String userNo, String open) {
        return buildOrder("0A", str(userNo) + onOff(open));
    }

    /**
     * 防拆 1开 0关
     */
    public static String LockDismantleSet(String userNo, String open) {
        return buildOrder("0B", str(userNo) + onOff(open));
    }

    /**
     * 电机 1开 0关
     */
    public static String EleLockCoreSet(String userNo, String open) {
        return buildOrder("0C", str(userNo) + onOff(open));
    }

    /**
     * 读取未上传日志数
     */
    public static String GetLockLogPage(String userNo) {
        return buildOrder("0D", str(userNo));
    }

    /**
     * 读取日志, 每页12条
     *
     * @param page 页码(十进制, 从1开始)
     */
    public static String GetLockLog(String userNo, String page) {
        return buildOrder("0E", str(userNo) + buo(Integer.toHexString(Integer.parseInt(page) & 0xFF)));
    }

    /**
     * 日志已上传, 清除锁内日志
     */
    public static String updateLogNum(String userNo) {
        return buildOrder("10", str(userNo));
    }

    /**
     * 添加IC卡
     */
    public static String AddCards(String userNo) {
        return buildOrder("12", str(userNo));
    }

    public static String AddCards(String userNo, String timeS) {
        return buildOrder("12", str(userNo) + timeS);
    }

    /**
     * 删除IC卡
     */
    public static String DelCards(String userNo, String slot) {
        return buildOrder("13", str(userNo) + slot(slot));
    }

    /**
     * 进入OTA模式
     */
    public static String openOTA(String userNo) {
        return buildOrder("25", str(userNo));
    }

    /**
     * 恢复出厂(清除全部用户数据)
     */
    public static String ResetLock(String userNo) {
        return buildOrder("26", str(userNo) + "00");
    }

    /**
     * 清除永久用户(密码,指纹,卡)
     */
    public static String CleanQuan(String userNo) {
        return buildOrder("26", str(userNo) + "01");
    }

    /**
     * 清除临时用户(时效密码,指纹,卡)
     */
    public static String CleanLin(String userNo) {
        return buildOrder("26", str(userNo) + "02");
    }

    /**
     * 读取固件版本
     */
    public static String getFirmwareVersion() {
        return buildOrder("30", "");
    }

    /**
     * 读取电量
     */
    public static String getBattry() {
        return buildOrder("31", "");
    }
    // </editor-fold>

    private static String buildOrder(String cmd, String data) {
        String body = cmd + buo(Integer.toHexString(data.length() / 2)) + data;
        byte xor = 0;
        for (byte b : hexStringToBytes(body)) {
            xor ^= b;
        }
        return "f0" + body + buo(Integer.toHexString(xor & 0xFF));
    }

    /**
     * 长度 + 字节
     */
    private static String str(String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        return buo(Integer.toHexString(b.length)) + bytesToHexString(b);
    }

    /**
     * 编号: 1到2位16进制, 其它按 ff(无此编号)
     */
    private static String slot(String slot) {
        if (slot != null && slot.matches("[0-9a-fA-F]{1,2}")) {
            return buo(slot.toLowerCase());
        }
        return "ff";
    }

    private static String onOff(String open) {
        return "1".equals(open) ? "01" : "00";
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" + 星期 -> yy MM dd HH mm ss ww
     */
    private static String time(String time) {
        int[] at = {2, 5, 8, 11, 14, 17, 19};
        StringBuilder sb = new StringBuilder();
        for (int i : at) {
            sb.append(buo(Integer.toHexString(Integer.parseInt(time.substring(i, i + 2)))));
        }
        return sb.toString();
    }

    /**
     * 日志时间 yy MM dd HH mm ss (12位16进制) -> yyyy-MM-dd HH:mm:ss
     */
    public static String getDate2(String hex) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return String.format("20%02d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    /**
     * 软件版本, 每字节十进制用.连接, 如 "010203" -> "1.2.3"
     */
    public static String getSoftVer(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            if (sb.length() > 0) {
                sb.append(".");
            }
            sb.append(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * 1字节16进制转十进制字符串, 如 "19" -> "25"
     */
    public static String hexStringToString(String hex) {
        return String.valueOf(Integer.parseInt(hex, 16));
    }

    /**
     * 不足2位前面补0
     */
    public static String buo(String s) {
        if (s.length() == 1) {
            return "0" + s;
        }
        return s;
    }

    /**
     * 字节数组转16进制字符串(小写)
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 16进制字符串转字节数组(大小写均可)
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }
}
