package com.calretor.ble.glock;

import com.calretor.ble.p01.P01CmdBuilder;

import java.security.MessageDigest;

/**
 * 挂锁指令, 用 P01CmdBuilder 组帧.
 * F0 指令明文: F0 | CMD | DATA | XOR | LRC
 * F1 指令加密: F1 | CMD | 16字节密文 | XOR | LRC, 明文 = 加密序号(4字节) + 数据, 不足16字节补FF,
 * 密钥 = getKey(锁的密码); 初始化密码用 FFFFFFFF 的密钥. 密码8位数字, 两位一个字节.
 */
public class GlockCmdBuilder {
    private static final String F0 = "F0";
    private static final String F1 = "F1";

    /**
     * 获取加密序号和电量
     */
    public static byte[] getFirmwareVersion() {
        return P01CmdBuilder.hexStr2Bytes(P01CmdBuilder.buildData(F0, "10", ""));
    }

    public static byte[] getDevPower() {
        return P01CmdBuilder.hexStr2Bytes(P01CmdBuilder.buildData(F0, "11", ""));
    }

    /**
     * 获取设备码, 应等于 getEncryCode(mac)
     */
    public static byte[] getDevCode() {
        return P01CmdBuilder.hexStr2Bytes(P01CmdBuilder.buildData(F0, "14", ""));
    }

    /**
     * 设备码: mac(去掉冒号, 大写) 的 MD5 的前8个字节, 16位小写16进制
     */
    public static String getEncryCode(String devMac) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(devMac.replace(":", "").toUpperCase().getBytes("UTF-8"));
            return P01CmdBuilder.bytes2HexStr(digest).substring(0, 16);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 初始化密码
     */
    public static byte[] buildIntiPassword(String encryStr, String newPwd) {
        return buildEncry("13", "FFFFFFFF", encryStr, newPwd);
    }

    /**
     * 修改密码
     */
    public static byte[] changePwd(String encryStr, String oldPwd, String newPwd) {
        return buildEncry("14", oldPwd, encryStr, oldPwd + newPwd);
    }

    /**
     * 确认指令, 绑定完成
     */
    public static byte[] writeConfirmation(String encryStr, String newPwd) {
        return buildEncry("15", newPwd, encryStr, "");
    }

    /**
     * 开锁
     *
     * @param type 开锁方式 00
     */
    public static byte[] openLock(String encryStr, String pwd, String type) {
        return buildEncry("16", pwd, encryStr, type);
    }

    public static String getKey(String pwd) {
        return P01CmdBuilder.createEncryKey(pwd == null || pwd.length() == 0 ? "FFFFFFFF" : pwd, "00000000");
    }

    private static byte[] buildEncry(String cmd, String pwd, String encryStr, String data) {
        StringBuilder sb = new StringBuilder(encryStr + data);
        while (sb.length() < 32) {
            sb.append("F");
        }
        return P01CmdBuilder.buildEncryData(F1, cmd, getKey(pwd), sb.toString());
    }
}
