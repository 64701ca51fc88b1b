/*
 * Builds the box lock's commands as byte arrays: two plain F0 queries and a set of encrypted F1
 * commands. Every F1 command goes through buildEncry, which puts the 8-hex-digit encryption number
 * first, pads with F to 32 hex characters and encrypts with getKey of the password. Callers pass
 * the encryption number that the getFirmwareVersion reply carries, as read by
 * BoxCmdAnalysis.getEncryNumStr. getHeadNum and getKey also serve the reply parser.
 */
package com.calretor.ble.box;

import android.text.TextUtils;

import com.calretor.ble.p01.P01CmdBuilder;
import com.calretor.util.TimeUtils;

/**
 * Box commands, framed with the P01CmdBuilder helpers.
 * F0 指令明文: F0 | CMD | DATA | XOR | LRC
 * F1 指令加密: F1 | CMD | 16字节密文 | XOR | LRC, 明文 = 加密序号(4字节) + 数据, 不足16字节补FF,
 * 密钥 = getKey(通讯密码); 初始化通讯密码用 FFFFFFFF 的密钥.
 * 密码为8位数字, 下发时每两位一个字节 (12345678 -> 12 34 56 78).
 */
public class BoxCmdBuilder {
    private static final String F0 = "F0";
    private static final String F1 = "F1";

    // <editor-fold defaultstate="collapsed" desc="F0 明文指令">

    /**
     * 获取序列号(版本, 加密序号, 电量)
     */
    public static byte[] getFirmwareVersion() {
        return P01CmdBuilder.hexStr2Bytes(P01CmdBuilder.buildData(F0, "10", ""));
    }

    /**
     * 获取电量
     */
    public static byte[] getDevPower() {
        return P01CmdBuilder.hexStr2Bytes(P01CmdBuilder.buildData(F0, "11", ""));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="F1 加密指令">

    /**
     * 初始化通讯密码
     */
    public static byte[] buildIntiPassword(String encryStr, String newPwd) {
        // Encrypted with the FFFFFFFF default key rather than a stored password, and carries only
        // the new password.
        return buildEncry("13", "FFFFFFFF", encryStr, newPwd);
    }

    /**
     * 修改通讯密码
     */
    public static byte[] changePassword(String encryStr, String oldPwd, String newPwd) {
        // Encrypted with the old password's key; the block is number, old and new password, 12
        // bytes, then four FF bytes of padding.
        return buildEncry("14", oldPwd, encryStr, oldPwd + newPwd);
    }

    /**
     * 设置管理员代号: 删除锁上本地录入的密码
     */
    public static byte[] delLocalPwd(String encryStr, String pwd) {
        return buildEncry("15", pwd, encryStr, "");
    }

    /**
     * 获取本地密码, 每条一个返回, 最后一个返回状态不为00
     */
    public static byte[] getDevPwdList(String encryStr, String pwd) {
        return buildEncry("16", pwd, encryStr, "");
    }

    /**
     * 获取本地指纹
     */
    public static byte[] getDevZWList(String encryStr, String pwd) {
        return buildEncry("17", pwd, encryStr, "");
    }

    /**
     * 检验本地密码: 返回00后等待在锁上输入, 通过时锁上报 f100010100
     */
    public static byte[] checkOpenLock(String encryStr, String pwd) {
        return buildEncry("18", pwd, encryStr, "");
    }

    /**
     * 添加密码
     *
     * @param code      4到8位数字
     * @param startTime yyyy-MM-dd HH:mm:ss, 空为不限
     * @param endTime   yyyy-MM-dd HH:mm:ss, 空为不限
     */
    public static byte[] addPwd(String encryStr, String pwd, String code, String startTime, String endTime) {
        // The code is padded with F to 8 digits, e.g. 1234 becomes 1234FFFF; with the number and
        // two 4-byte times this fills all 32 characters.
        return buildEncry("19", pwd, encryStr, fillF(code, 8) + bleTime(startTime) + bleTime(endTime));
    }

    /**
     * 添加指纹, 录入中锁上报 f10001 0k xx
     */
    public static byte[] addFinger(String encryStr, String pwd, String startTime, String endTime) {
        return buildEncry("1A", pwd, encryStr, bleTime(startTime) + bleTime(endTime));
    }

    public static byte[] delPwd(String encryStr, String pwd, String slot) {
        return buildEncry("1B", pwd, encryStr, slot(slot));
    }

    public static byte[] delFinger(String encryStr, String pwd, String slot) {
        return buildEncry("1C", pwd, encryStr, slot(slot));
    }

    /**
     * 同步时间 yyMMddHHmmss + 星期
     */
    public static byte[] syncTime(String encryStr, String pwd) {
        return buildEncry("1D", pwd, encryStr, TimeUtils.getSyTime());
    }

    /**
     * 恢复出厂设置
     */
    public static byte[] resetDevice(String encryStr, String pwd) {
        return buildEncry("1E", pwd, encryStr, "");
    }

    public static byte[] openLock(String encryStr, String pwd) {
        return buildEncry("1F", pwd, encryStr, "");
    }

    /**
     * 常开 01开 00关
     */
    public static byte[] keepOpen(String encryStr, String pwd, String state) {
        return buildEncry("20", pwd, encryStr, state);
    }

    /**
     * 静音 01开 00关
     */
    public static byte[] setSilence(String encryStr, String pwd, String state) {
        return buildEncry("21", pwd, encryStr, state);
    }

    /**
     * 亮灯时间(秒)
     */
    public static byte[] setLightTime(String encryStr, String pwd, int time) {
        // Two bytes, high first, e.g. 30 seconds gives 001e; only the low 16 bits are kept, so
        // 65536 becomes 0000.
        return buildEncry("22", pwd, encryStr, String.format("%04x", time & 0xFFFF));
    }

    public static byte[] openOTA(String encryStr, String pwd) {
        return buildEncry("23", pwd, encryStr, "");
    }

    /**
     * 清除子账号的密码指纹卡
     */
    public static byte[] cleanSubPwdFingerCard(String encryStr, String pwd) {
        return buildEncry("24", pwd, encryStr, "");
    }

    /**
     * 清除开锁记录
     */
    public static byte[] cleanRecord(String encryStr, String pwd) {
        return buildEncry("25", pwd, encryStr, "");
    }

    /**
     * 获取记录条数, 返回20字节
     */
    public static byte[] getRecordCount(String encryStr, String pwd) {
        return buildEncry("26", pwd, encryStr, "");
    }

    /**
     * 获取一页记录(每页10条, 从1开始), 每条一个20字节的返回
     */
    public static byte[] getRecordPage(String encryStr, String pwd, int page) {
        // Same two-byte form, e.g. page 1 gives 0001.
        return buildEncry("27", pwd, encryStr, String.format("%04x", page & 0xFFFF));
    }
    // </editor-fold>

    /**
     * 返回数据的头: 请求里加密序号的最低7位, 如 "00000085" -> "05"
     */
    public static String getHeadNum(String encryStr) {
        // Parsed as a long so eight hex digits above 7FFFFFFF still parse; e.g. 00000085 masked
        // with 0x7F gives 0x05.
        return P01CmdBuilder.byteToHex((byte) (Long.parseLong(encryStr, 16) & 0x7F));
    }

    /**
     * 通讯密钥 (返回数据也用它加密), 空密码按 FFFFFFFF
     */
    public static String getKey(String pwd) {
        // A null or empty password falls back to the FFFFFFFF default, the same key
        // buildIntiPassword uses.
        return P01CmdBuilder.createEncryKey(TextUtils.isEmpty(pwd) ? "FFFFFFFF" : pwd, "00000000");
    }

    private static byte[] buildEncry(String cmd, String pwd, String encryStr, String data) {
        // Padding to 32 hex characters, 16 bytes, only ever appends and never shortens longer
        // data.
        return P01CmdBuilder.buildEncryData(F1, cmd, getKey(pwd), fillF(encryStr + data, 32));
    }

    private static String bleTime(String time) {
        // A missing or malformed time becomes FFFFFFFF, matching the rule in addPwd that an empty
        // time means no limit.
        if (TextUtils.isEmpty(time) || !TimeUtils.isNormalTime(time)) {
            return "FFFFFFFF";
        }
        // Only the first 8 hex characters, 4 bytes, of the TimeUtils form are sent.
        return TimeUtils.getTimeToBle(time).substring(0, 8);
    }

    private static String slot(String slot) {
        // Pads a one-character slot to two, e.g. "5" to "05"; longer input is sent as given.
        return slot.length() == 1 ? "0" + slot : slot;
    }

    private static String fillF(String data, int len) {
        StringBuilder sb = new StringBuilder(data);
        while (sb.length() < len) {
            sb.append("F");
        }
        return sb.toString();
    }
}
