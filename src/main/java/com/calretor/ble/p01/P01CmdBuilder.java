/*
 * Builds the byte frames sent to the P01 lock over BLE, along with the hex, checksum and AES
 * helpers those frames rely on. Every command frame is first built as hex text by buildData: head,
 * command, payload, then an XOR byte and an additive checksum byte over those three. hexStr2Bytes
 * then turns that text into bytes. F0 commands send their payload in clear. F1 commands go through
 * buildEncryData, which runs the 16-byte payload through AES under a key from createEncryKey and
 * splices the result back over the payload. The class holds no state, so its methods can be called
 * in any order.
 */
package com.calretor.ble.p01;

import com.calretor.util.TimeUtils;
import com.orhanobut.logger.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class P01CmdBuilder {
    /**
     * Frame heads: F0 frames carry their payload as given, while F1 frames have the payload region
     * replaced by AES output in buildEncryData.
     */
    private static final String F0 = "F0";
    private static final String F1 = "F1";


    // F0相关指令--------------------------开始------------------------
    public static byte[] getFirmwareVersion() {
        // With an empty payload the frame is F0 10, then XOR F0^10 = E0, then sum F0+10 = 0x100
        // wrapped to one byte as 00, giving F0 10 E0 00.
        return P01CmdBuilder.hexStr2Bytes(P01CmdBuilder.buildData(F0, "10", ""));
    }

    public static byte[] getDevPower() {
        return hexStr2Bytes(buildData(F0, "11", ""));

    }

    public static byte[] getEncryNum() {
        return hexStr2Bytes(buildData(F0, "12", ""));
    }

    public static byte[] disConnectDev() {
        return hexStr2Bytes(buildData(F0, "13", ""));
    }

    /**
     * 获取锁系统时间
     */
    public static byte[] getDevTime() {
        return hexStr2Bytes(buildData(F0, "05", ""));
    }

    /**
     * 获取离线记录数量
     */
    public static byte[] getRecordCount() {
        return hexStr2Bytes(buildData(F0, "1D", ""));
    }

    /**
     * 获取离线记录列表
     */
    public static byte[] getRecordList(String num) {
        // num follows two zero bytes and must have an even count of hex digits, since hexStr2Bytes
        // drops a trailing odd digit.
        return hexStr2Bytes(buildData(F0, "1E", "0000" + num));

    }

    /**
     * 读卡器是否开启 (00 关闭,01打开)
     */
    public static byte[] readCard(boolean isOpen) {
        String open = "";
        if (isOpen) {
            open = "01";
        } else {
            open = "00";
        }
        // The single flag byte is the whole payload, so the frame is five bytes: F0, 21, flag, XOR
        // and sum.
        return hexStr2Bytes(buildData(F0, "21", open));
    }

    /**
     * 读指纹传感器是否开关
     */

    public static byte[] readFinger(boolean isOpen, String lightMode) {
        String open = "";
        if (isOpen) {
            open = "01";
        } else {
            open = "00";
        }
        // lightMode is appended unchanged after the on/off byte, so it must already be hex text.
        return hexStr2Bytes(buildData(F0, "22", open + lightMode));

    }

    public static byte[] setLockLight() {
        return hexStr2Bytes(buildData(F0, "23", "01"));
    }

    /**
     * 获取当前开锁信息
     */
    public static byte[] getOpenLockInfo(String type) {
        return hexStr2Bytes(buildData(F0, "27", type));
    }



    // F0相关指令--------------------------结束------------------------










    // F1相关指令--------------------------开始------------------------

    /**
     * 修改加密key
     *
     * @param devMac  设备mac 可能是包含 双向认证的最后4个字节(reampM)
     * @param keyType 用哪个key加密,如果是初始用Key传FFFFFFFF
     * @param oldKey  原Key,如果是初始用Key,传""
     * @param newKey  新Key
     */
    public static byte[] changeEncryPwd(String devMac, String keyType, String oldKey, String newKey) {
        String data = null;
        // The literal FFFFFFFF selects the initial key, and the old-key field is then eight FF
        // bytes instead of an expanded oldKey.
        if (keyType.equals("FFFFFFFF")) {
            data = "";
            for (int i = 0; i < 8; i++) {
                data += "FF";
            }
            // keyAddZero gives each hex digit its own byte, so an 8-digit key fills 8 bytes and
            // the payload reaches the 16 bytes the cipher block needs.
            data = data + keyAddZero(newKey);
        } else {
            data = keyAddZero(oldKey) + keyAddZero(newKey);
        }
        return buildEncryData(F1, "14", createEncryKey(keyType, devMac), data);

    }

    /**
     * 同步时间
     *
     * @param keyType 用哪个key加密
     * @param devMac  设备mac 可能是包含 双向认证的最后4个字节(reampM)
     */
    public static byte[] syncTime(String keyType, String devMac ) {
        String fiveF = "";
        for (int i = 0; i < 5; i++) {
            fiveF += "FF";
        }
        // With five FF bytes and a 4-byte devMac (4 bytes so the key comes to 16), the time string
        // must supply 7 bytes, or 14 hex digits, to fill the block.
        String data = TimeUtils.getSyTime() + fiveF + devMac;

        return buildEncryData(F1, "15", createEncryKey(keyType, devMac), data);
    }


    /**
     * 内容重置
     *
     * @param keyType 用哪个key加密
     * @param devMac  设备Mac 可能是包含 双向认证的最后4个字节(reampM)
     * @param type    重置类型:00 恢复出厂设置 01 删除所有记录(包括在线和离线)
     */
    public static byte[] resetSetting(String keyType, String devMac,String type) {
        String tenF = "";
        // Eleven FF bytes sit between the 1-byte type and the 4-byte devMac: 1 + 11 + 4 = 16.
        for (int i = 0; i < 11; i++) {
            tenF += "FF";
        }
        String data = type + tenF + devMac;
        return buildEncryData(F1, "16", createEncryKey(keyType, devMac), data);

    }


    /**
     * 设置管理员   暂时认为管理员的密码小于等于6位数
     *
     * @param keyType  用哪个key加密
     * @param devMac     设备Mac 可能是包含 双向认证的最后4个字节(reampM)
     * @param adminType  设置管理员 00 移除管理员 01 添加密码 02 添加指纹 03 添加普通卡
     * @param adminPwd 管理员的密码
     *                 1字节  设置管理员 00 移除管理员 01 添加密码 02 添加指纹 03 添加普通卡
     *                 6字节  密码(不足则以F补全)   如  ff 35 ff ff ff ff (实际密码35)
     *                 5字节  空0xFF
     */
    public static byte[] setAdminPwd(String keyType, String devMac, String adminType, String adminPwd) {
        String sevenF = "";
        for (int i = 0; i < 5; i++) {
            sevenF += "FF";
        }
        // The password is right-padded with F digits to 12 hex chars (6 bytes), so 35 becomes
        // 35FFFFFFFFFF; a longer password passes through unpadded and uncut.
        if (adminPwd.length() < 12) {
            int num = 12 - adminPwd.length();
            for (int i = 0; i < num; i++) {
                adminPwd += "F";
            }
        }
        // 1 type byte + 6 password bytes + 5 FF bytes + 4 devMac bytes = 16.
        String data = adminType + adminPwd + sevenF + devMac;

        return buildEncryData(F1, "17", createEncryKey(keyType, devMac), data);

    }


    /**
     * 设置离线密码
     *
     * @param keyType      用哪个key加密
     * @param devMac       设备Mac  可能是包含 双向认证的最后4个字节(reampM)
     * @param offLinePwdType 密码类型 00 密码(6字节大端序) 01 指纹(最大4字节小端序)  02卡号(5字节小端序,最高一位不传)
     * @param offLinePwd   密码
     *                     1字节 密码类型 00 密码(6字节大端序) 01 指纹(最大4字节小端序)  02卡号(5字节小端序,最高一位不传)
     *                     6字节 密码
     *                     1字节 保留
     */
    public static byte[] setOffLinePwd(String keyType, String devMac, String offLinePwdType, String offLinePwd) {
        String pwdLen = "";
        for (int i = 0; i < 1; i++) {
            pwdLen += "FF";
        }
        // keyAddZero spreads each password digit over a byte, so 123456 becomes 010203040506, and
        // one FF byte follows before devMac.
        String data = offLinePwdType + keyAddZero(offLinePwd) + pwdLen + devMac;

        return buildEncryData(F1, "18", createEncryKey(keyType, devMac), data);
    }


    /**
     * 添加一个稍纵即逝卡
     * @param keyType  用哪个key加密
     * @param devMac   设备Mac 可能是包含 双向认证的最后4个字节(reampM)
     * @param source 城市分类 源-ABCDEF
     * @param user 用户ABCDEF
     * @param orderData 户日期 4字节 FFFFFFFF
     */
    public static byte[] setJD_CardSYS(String keyType, String devMac, String source, String user, String maxTime, String minuteTime, String orderData) {

        // Only the first six characters of source are used, so a shorter string throws; each char
        // is cast to a byte, keeping its low 8 bits, so ABCDEF becomes 414243444546.
        char[] sourceByte = source.substring(0, 6).toCharArray();
        byte[] sourceData = new byte[sourceByte.length];
        for (int i = 0; i < sourceByte.length; i++) {
            sourceData[i] = (byte) sourceByte[i];
        }
        String data = "03" + bytes2HexStr(sourceData)+user+maxTime+minuteTime+orderData;
        return buildEncryData(F1, "19", createEncryKey(keyType, devMac), data);
    }

    /**
     * 锁内用户开始创建被使用
     * @param user 用户ABCDEF
     * @param orderData 户日期 4字节 FFFFFFFF
     * @param maxTime 成功逻辑次数
     * @param curTime 成功逻辑当前次数
     */
    public static byte[] updateJD_Order(String keyType, String devMac, String user, String orderData,String maxTime, String curTime) {
        String data = "00"+user + orderData + devMac;
        return buildEncryData(F1, "1A", createEncryKey(keyType, devMac), data);
    }


    /**
     * 删除锁内记录
     *
     * @param keyType 用哪个key加密
     * @param devMac  设备Mac 可能是包含 双向认证的最后4个字节(reampM)
     * @param recordCount: 删除记录的数量
     */
    public static byte[] delRecord(String keyType, String devMac,String recordCount) {


        String pwdLen = "";
        // recordCount, ten FF bytes and the 4-byte devMac must total 16, so recordCount is two
        // bytes (four hex digits).
        for (int i = 0; i < 10; i++) {
            pwdLen += "FF";
        }
        String data = recordCount + pwdLen + devMac;

        return buildEncryData(F1, "1F", createEncryKey(keyType, devMac), data);

    }


    /**
     * 远程开锁(APP)
     *
     * @param keyType      用哪个key加密
     * @param devMac       设备Mac  可能是包含 双向认证的最后4个字节(reampM)
     * @param openDoorTime 远程开门时间(十进制,转为10位16进制,高位补0)
     */
    public static byte[] appOpenLock(String keyType, String devMac, String openDoorTime,String keyNum) {
        String sevenF = "";
        for (int i = 0; i < 5; i++) {
            sevenF += "FF";
        }
        // The decimal time becomes hex, left-padded with zeros to 10 digits (5 bytes): 255 gives
        // ff, then 00000000ff. Non-decimal input or a value beyond int range throws
        // NumberFormatException.
        String openDoor = Integer.toHexString(Integer.parseInt(openDoorTime));
        int coun = 10 - openDoor.length();
        for (int i = 0; i < coun; i++) {
            openDoor = "0" + openDoor;
        }

        // Apart from keyNum, the payload holds 15 bytes: 00, the 5-byte time, five FF bytes and
        // the 4-byte devMac.
        String data = "00"+openDoor+keyNum + sevenF + devMac;
        return buildEncryData(F1, "20", createEncryKey(keyType, devMac), data);
    }


    /**
     * 配置用户权限
     *
     * @param keyType  用哪个key加密
     * @param devMac   设备Mac 可能是包含 双向认证的最后4个字节(reampM)
     * @param userType: 用户类型    00管理用户  01启用用户   02禁用户
     * @param keyNum   密码号 2Byte (大端序,默认为0000,增加用户时,那这条指令不发送)   **(只有管理员才发该项)
     * @param week     有效星期详细 02修改                请看用户按钮信息
     * @param sHour    开始 时 02修改
     * @param eHour    结束 时 02修改
     */
    public static byte[] setUserAuth(String keyType, String devMac, String userType, String keyNum, String week, String sHour, String eHour, String specificType) {
        // Only the last byte of devMac (hex chars 6 to 8) is appended, so devMac needs at least 8
        // hex chars.
        String data = userType + week + sHour + eHour + specificType + keyNum + devMac.substring(6, 8);
        return buildEncryData(F1, "24", createEncryKey(keyType, devMac), data);
    }

    /**
     * 添加组密钥   AES加密 （数据是16进制）
     *
     * @param keyType 用哪个key加密
     * @param devMac  设备Mac 可能是包含 双向认证的最后4个字节(reampM)
     * @param zmcType 暂时传00
     * @param zmkId   组密钥 ID      同步拨码数值   （暂时就2个）
     * @param zmkType 组密钥类型    目前是-  00
     * @param zmk     密钥   8个字节
     * @param kvc     KVC     用以验证密钥,不足16位以F补全
     */
    public static byte[] addZMC(String keyType, String devMac, String zmcType, String zmkId, String zmkType, String zmk, String kvc) {
        // kvc is right-padded with F to 16 hex chars (8 bytes); longer values pass through
        // unchanged.
        if (kvc.length() < 16) {
            int kvcLen = 16 - kvc.length();
            for (int i = 0; i < kvcLen; i++) {
                kvc += "F";
            }
        }
        String data = zmkId + zmkType + zmcType + zmk + kvc;

        return buildEncryData(F1, "25", createEncryKey(keyType, devMac), data);
    }


    /**
     * 删除组密钥
     */
    public static byte[] delZMK(String keyType, String devMac, String type, String zmcType, String zmk) {
        String four = "";
        for (int i = 0; i < 4; i++) {
            four += "FF";
        }
        // zmk is padded with FF bytes up to 12 hex chars (6 bytes). An odd gap rounds down in the
        // division, and a zmk of 12 chars or more gets no padding.
        int kvc_L = 12 - zmk.length();
        int kvc_len = kvc_L / 2;
        for (int i = 0; i < kvc_len; i++) {
            zmk += "FF";
        }
        // A one-digit type such as 1 becomes 01, so it fills a whole byte.
        if (type.length() == 1) {
            type = "0" + type;
        }
        String data = type + zmcType + zmk + four + devMac;
        return buildEncryData(F1, "26", createEncryKey(keyType, devMac), data);
    }


    /**
     * 更新组密钥
     *
     * @param keyType   用哪个key加密
     * @param oldZMCType  以前组密钥类型    目前是-  "00";
     * @param ZMKId       组密钥 ID      同步拨码数值   （暂时就2个）
     * @param useTime     该组密钥使用时间
     * @param newZMCValue 新的组密钥
     */
    public static byte[] updateZMK(String keyType, String devMac, String oldZMCType, String ZMKId, String useTime, String newZMCValue) {

        // Fields are joined exactly as given with no padding, so callers must supply exact hex
        // widths.
        String data = oldZMCType + ZMKId + useTime + newZMCValue;
        return buildEncryData(F1, "28", createEncryKey(keyType, devMac), data);

    }


    /**
     * 休眠时间
     *
     * @param keyType 用哪个key加密
     * @param Time    休眠时间
     */
    public static byte[] setConnectTimeOut(String keyType, String devMac, String Time) {
        // Time is the entire payload passed to the cipher, so it must be 32 hex chars to form one
        // AES block.
        return buildEncryData(F1, "29", createEncryKey(keyType, devMac), Time);

    }


    /**
     * OTA
     */
    public static byte[] otaSetting(String keyType, String devMac, String type) {
        String intF = "";
        for (int i = 0; i < 15; i++) {
            intF += "FF";
        }
        // devMac is used only for the key; the payload is type followed by 15 FF bytes.
        String data = type + intF;

        return buildEncryData(F1, "60", createEncryKey(keyType, devMac), data);
    }


    // F1相关指令--------------------------结束------------------------


    /**
     * 从第dataStartIndex个字节开始截取数据
     */
    public static String getEncryNum(String result, int dataStartIndex) {
        // dataStartIndex counts bytes and is doubled to skip hex characters, so index 3 drops the
        // first 6 characters.
        String data = result.substring(dataStartIndex * 2);
        return data;
    }


    /**
     * 8字节FF+devMac+按位取反的devMac
     */
    public static String getIntiEncryKey(String devMac) {
        String intF = "";
        for (int i = 0; i < 8; i++) {
            intF += "FF";
        }
        // Key layout is 8 FF bytes, devMac, then devMac with each byte inverted. devMac 11223344
        // gives ffffffffffffffff11223344eeddccbb, which is 16 bytes for a 4-byte devMac.
        String lastFourMac = reverseStr(devMac);
        return intF + devMac + lastFourMac;

    }


    /**
     * 产生加密key
     *
     * @param presonData 用户码,为FFFFFFFF时使用初始key
     */
    public static String createEncryKey(String presonData, String devMac) {
        // FFFFFFFF selects the initial key. Otherwise keyAddZero spreads presonData one digit per
        // byte, so 8 digits make 8 bytes and the layout matches the initial key: 8 + 4 + 4 = 16
        // bytes.
        if (presonData.equals("FFFFFFFF")) {
            return getIntiEncryKey(devMac);
        } else {
            String lastFourMac = reverseStr(devMac);
            return keyAddZero(presonData) + devMac + lastFourMac;
        }

    }


    /**
     * 字节反转
     */
    public static byte[] reverse(byte[] bytes) {
        // Swaps bytes from both ends inward, in place, and returns the same array; with an odd
        // length the middle byte stays put.
        for (int i = 0; i < bytes.length / 2; i++) {
            byte temp = bytes[bytes.length - i - 1];
            bytes[bytes.length - i - 1] = bytes[i];
            bytes[i] = temp;
        }
        return bytes;
    }

    /**
     * 每个字节按位取反
     */
    public static String reverseStr(String hex) {
        byte[] bytes = hexStr2Bytes(hex);

        for (int i = 0; i < bytes.length; i++) {
            // The mask's low 8 bits are all ones, so the XOR plus the cast to byte flips every
            // bit, turning 11 into ee.
            bytes[i] = (byte) (bytes[i] ^ 0xfffffff);
        }
        return bytes2HexStr(bytes);
    }

    /**
     * 每个16进制字符放到奇数位字节,补足16字节
     */
    public static String createBackEncryKey(String devMac) {
        byte[] bytes = fillTo16Byte(devMac);
        return bytes2HexStr(bytes);
    }

    /**
     * 填充数据到16位
     */
    public static byte[] fillTo16Byte(String hex) {
        byte[] byte1 = new byte[16];
        // Unlike hexStr2Bytes, this gives one byte per hex digit, with values 0 to 15.
        byte[] byte2 = hexStr2TowBytes(hex);

        for (int i = 0; i < byte2.length; i++) {
            // Digits land at odd indices and even indices stay zero, so ab gives 000a000b followed
            // by zeros up to 16 bytes; more than 8 digits overflow the array.
            byte1[i * 2 + 1] = byte2[i];

        }
        return byte1;
    }

    /**
     * Puts a 0 before each hex digit so every digit becomes a byte: 1a2b becomes 010a020b,
     * doubling the length.
     */
    private static String keyAddZero(String keyItem) {
        String zero_0 = "";
        for (int j = 0; j < keyItem.length(); j++) {
            zero_0 = zero_0 + "0" + keyItem.substring(j, j + 1);
        }
        return zero_0;
    }


    public static byte[] buildEncryData(String head, String cmd, String encryKey, String encryData) {
        // buildData computes the XOR and sum bytes from the plaintext payload; only the payload
        // section is replaced afterwards.
        String realData = P01CmdBuilder.buildData(head, cmd, encryData);
        String encryResult = P01CmdBuilder.encryData(encryKey, encryData);
        Logger.d("加密后数据===" + encryResult);
        String data = replaceData(realData, encryResult);
        Logger.d("最后结果===" + data);
        return P01CmdBuilder.hexStr2Bytes(data);
    }

    public static String replaceData(String source, String encryData) {
        StringBuilder result = new StringBuilder(source);
        // Characters 4 to 36 are the 16 payload bytes after the 1-byte head and 1-byte command;
        // the cipher output goes over them, and the checksum bytes at the end stay untouched.
        result.replace(4, 36, encryData);
        return result.toString();
    }


    public static String encryData(String encryKey, String data) {
        String result = "";
        try {
            byte[] encryByte = encrypt(P01CmdBuilder.hexStr2Bytes(data), P01CmdBuilder.hexStr2Bytes(encryKey));
            result = P01CmdBuilder.bytes2HexStr(encryByte);
        } catch (Exception e) {
            // Any exception from the cipher is logged and turned into an empty string, which
            // buildEncryData then splices in place of the payload.
            Logger.d("==============" + e.getLocalizedMessage());
            return "";
        }
        return result;
    }

    public static String dncryData(String encryKey, String data) {
        String result = "";
        try {
            byte[] desEncryByte = Decrypt(P01CmdBuilder.hexStr2Bytes(data), P01CmdBuilder.hexStr2Bytes(encryKey));
            result = P01CmdBuilder.bytes2HexStr(desEncryByte);
        } catch (Exception e) {
            Logger.d("==============" + e.getLocalizedMessage());
            return "";
        }
        return result;
    }

    /**
     * @param head cap
     * @param cmd rsp
     */
    public static String buildData(String head, String cmd, String data) {
        // The frame is head, command, payload, XOR byte and sum byte, all as hex text; the
        // lowercase output of byteToHex is fine because hexStr2Bytes parses either case.
        String xorData = xor(head, cmd, data);
        String lrcData = lrc(head, cmd, data);
        return head + cmd + data + xorData + lrcData;
    }

    /**
     * 包括 cap cmd byte + byte + xor + lrc 异或
     */
    public static String xor(String head, String cmd, String data) {
        byte[] byteData = hexStr2Bytes(head + cmd + data);
        // Starts from the first byte and XORs in each following one, giving the XOR of every byte
        // of head, cmd and data.
        byte temp = byteData[0];
        for (int i = 0; i < byteData.length - 1; i++) {
            temp ^= byteData[i + 1];
        }
        return byteToHex(temp);
    }

    /**
     * 包括 cap cmd byte + byte + xor + lrc 和校验(相加)
     */
    public static String lrc(String head, String cmd, String data) {
        byte[] byteData = hexStr2Bytes(head + cmd + data);
        // The sum is kept in a byte variable, so it wraps modulo 256: F0 + 10 = 0x100 gives 00.
        byte temp = byteData[0];
        for (int i = 0; i < byteData.length - 1; i++) {
            temp += byteData[i + 1];
        }
        return byteToHex(temp);
    }


    /**
     * 将一个字节转换位一个长度为2的十六进制字符串(0-9a-f)，如果高位不够会补齐“0”
     */
    public static String byteToHex(byte b) {
        // Masking with 0xff maps negative bytes to 128 to 255, so the result is always two digits
        // once a single digit gets its leading 0.
        String hex = Integer.toHexString(b & 0xff);
        if (hex.length() < 2) {
            hex = 0 + hex;
        }
        return hex;
    }


    /**
     * 字节数组转16进制字符串
     */
    public static String bytes2HexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            builder.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 16进制字符串转字节数组
     */
    public static byte[] hexStr2Bytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() == 0) {
            return new byte[0];
        }
        // Halving the length drops the last digit of an odd-length string, and non-hex digits
        // throw NumberFormatException.
        byte[] btArray = new byte[hex.length() / 2];
        for (int i = 0; i < btArray.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(hex.substring(index, index + 2), 16);
            btArray[i] = (byte) v;
        }
        return btArray;
    }

    /**
     * 16进制字符串转字节数组(每个16进制字符转为一个字节)
     */
    public static byte[] hexStr2TowBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() == 0) {
            return new byte[0];
        }
        byte[] btArray = new byte[hex.length()];
        for (int i = 0; i < btArray.length; i++) {
            int v = Integer.parseInt(hex.substring(i, i + 1), 16);
            btArray[i] = (byte) v;
        }
        return btArray;
    }

    /**
     * byte[]转int
     *
     * @param bytes 需要转换成int的数组
     * @return int值
     */
    public static int bytesToInt(byte[] bytes, int startIndex) {
        // Reads four bytes big-endian from startIndex, so 00 00 01 02 gives 258; startIndex + 3
        // must be inside the array.
        int addr = ((bytes[startIndex] & 0xff) << 24) | ((bytes[startIndex + 1] & 0xff) << 16)
                | ((bytes[startIndex + 2] & 0xff) << 8) | (bytes[startIndex + 3] & 0xff);
        return addr;
    }


    /**
     * 字节转二进制
     *
     * @param b 要转换的字节
     * @return 返回二进制
     */
    public static String byteToBit(byte b) {
        // Each bit is shifted down and masked, most significant first; the mask removes sign
        // extension, so -1 gives 11111111.
        return ""
                + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
                + ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
                + ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
                + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }

    /**
     * 2进制转字节
     */
    public static byte bit2byte(String bit) {
        byte result = 0;
        // Walks from the rightmost char with weight 2^j, and the compound += narrows the double
        // sum to a byte, so 11111111 yields -1.
        for (int i = bit.length() - 1, j = 0; i >= 0; i--, j++) {
            result += (Byte.parseByte(bit.charAt(i) + "") * Math.pow(2, j));
        }
        return result;
    }


    /**
     * 数据AES加密
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        if (key == null) {
            Logger.d("========Key为空null");
            return null;
        }
        // Returns null instead of throwing when the key is missing or not 16 bytes. With
        // NoPadding, doFinal throws unless the data is a multiple of 16 bytes.
        if (key.length != 16) {
            Logger.d("========Key长度不是16位");
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        byte[] result = cipher.doFinal(data);
        Logger.d("加密长度==" + result.length);
        return result;
    }

    /**
     * 数据AES解密
     */

    public static byte[] Decrypt(byte[] data, byte[] key) throws Exception {
        if (key == null) {
            Logger.d("========Key为空null");
            return null;
        }
        // Uses the same 16-byte key checks and AES/ECB/NoPadding setup as encrypt.
        if (key.length != 16) {
            Logger.d("========Key长度不是16位");
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] data2 = cipher.doFinal(data);
        Logger.d("解密长度==" + data2.length);
        return data2;
    }


    /**
     * 放回4个byte
     */
    public static byte[] intToBytes(int value) {
        // Writes big-endian, the inverse of bytesToInt: 258 gives 00 00 01 02.
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }


}
