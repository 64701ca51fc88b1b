/*
 * Builds the hex-string command frames this app sends to a BLE lock, then turns each frame into a
 * byte array. Each builder starts from a header made by getHead or getHeadBack: the fixed prefix,
 * a type byte, the serial number and typeEncry. Most builders add a command code and a payload
 * made of fixed-width UTF-8 ID fields, hex timestamps and an MD5 check code. getDataLen prefixes
 * the payload with its byte count written twice, and CrcUtil.getCrc's result over the whole string
 * is appended last. The helpers below do hex/byte conversion, zero padding, MD5, date conversion
 * and raw AES/ECB. All methods are static and share only the constants, plus the current clock.
 */
package com.calretor.ble.tm;

import android.text.TextUtils;

import com.calretor.util.TimeUtils;
import com.orhanobut.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TmcCmdBuilder {

    /**
     * Type byte that getHead puts after the fixed prefix; getHeadBack writes "11" in this position
     * instead.
     */
    public static final String typeSend = "01";  //发送
    /**
     * Byte that getHead and getHeadBack both append right after the serial number.
     */
    public static final String typeEncry = "20";  //加密
    /**
     * Four-byte hex prefix that opens every frame. The builders declare local variables named
     * head, which shadow this field, so only getHead and getHeadBack read it.
     */
    public static final String head = "ef01ee02";


    /**
     * 获取服务器公钥
     */
    public static byte[] getPublicKey(String serialNum, String keyInfo) {
        String head = getHead(serialNum);
        String cmd = "30" + "90";
        String data = keyInfo;
        String cmdBuild = cmd + data;
        // The length field counts bytes of command code plus payload (hex chars divided by 2), and
        // getDataLen writes it twice. For example, "3090" plus a 16-byte keyInfo (32 hex chars) is
        // 36 chars, which is 18 bytes, giving "00120012". keyInfo is inserted as is, so it must
        // already be an even-length hex string.
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        // The CRC is computed over header, length and command together, and buildData appends its
        // hex result unchanged before the whole string is decoded to bytes.
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }


    /**
     * 绑定 charset   Name          说明
     * 1      ReqNum      请求序号
     * 20     DevId       设备编号
     * 2      KeyId       下发密钥编号
     * 1      CodeLen     密码长度
     * variable Code         密码,加密传输
     */
    public static byte[] resetDevice(String serialNum, String devSerialNum, String userId, String key, String password, String keyId) {
        // userId is UTF-8 encoded into exactly 20 bytes (40 hex chars), zero-padded when shorter
        // and cut when longer.
        String devIdHex = getStrUTF8(userId, 20);
        String head = getHead(serialNum);
        // getMd5 decodes its whole input from hex before hashing, so password and keyId must
        // already be hex. Only key is converted from text here, with no padding.
        String codeAesMd5 = getMd5(getStrUTF8(key) + password + keyId);
        // A normal 16-byte digest gives "10"; if getMd5 failed and returned an empty string, this
        // gives "00" and the code field is empty.
        String lenCodeAesMd5 = getDataLenOnByte(codeAesMd5);
        String cmdCode = "30" + "04";
        // devSerialNum and password go into the payload unchanged, so their widths are set by the
        // caller.
        String data = devSerialNum + devIdHex + password + lenCodeAesMd5 + codeAesMd5;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }


    /**
     * 下发私钥
     *
     * @param serialNum
     * @param keyLen
     * @param keyInfo
     * @param key
     * @return
     */
    public static byte[] getPrivateKey(String serialNum, String keyLen, String keyInfo, String key) {
        String head = getHead(serialNum);
        // Seconds since the epoch, truncated to int. Integer.toHexString adds no leading zeros, so
        // this field is eight hex chars only for values of at least 0x10000000.
        int secondsOld = (int) (System.currentTimeMillis() / 1000);
        String nowTime = Integer.toHexString(secondsOld);
        // The same keyInfo text fills both a 40-byte field and a 20-byte field; each is
        // zero-padded separately.
        String authUserID = getStrUTF8(keyInfo, 40);
        String ownKeyInfo54bit = getStrUTF8(keyInfo, 20);
        Logger.d("=====userId=" + keyInfo);
        String aesTrue = getStrUTF8(keyInfo);
        // The device can only check this code if the hash input matches the payload. That input is
        // keyInfo's UTF-8 bytes twice, then the same nowTime that is sent below, then key, which
        // must be hex.
        String md5OnAes = getMd5(aesTrue + aesTrue + nowTime + key);
        Logger.d("=====keyid=" + authUserID);
        Logger.d("=====AuthUserID=" + ownKeyInfo54bit);
        Logger.d("=====authCode=" + md5OnAes);
        Logger.d("=====NowTime=" + nowTime);
        Logger.d("=====codeLen=" + getDataLenOnByte(md5OnAes));
        Logger.d("=====authCode=" + md5OnAes);
        String cmdCode = "30" + "91";
        // Field order is keyLen, the 40-byte ID, the 20-byte ID, time, the code length byte, then
        // the code. keyLen is passed through unchanged.
        String data = keyLen + authUserID + ownKeyInfo54bit + nowTime + getDataLenOnByte(md5OnAes) + md5OnAes;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 认领/绑定管理员
     */
    public static byte[] authAdmin(String serialNum, String devId, String authId, String adminId, String adminPassword, String keyInfo) {
        String head = getHead(serialNum);
        // adminId fills three ID slots: one of 40 bytes and two of 20 bytes. In the payload the
        // 20-byte copy goes before the 40-byte one.
        String authUserID = getStrUTF8(adminId, 40);
        String authAuthUserID = getStrUTF8(adminId, 20);
        String userAuthUserID = getStrUTF8(adminId, 20);
        String deviceAuthID = getStrUTF8(devId, 20);
        String aesTrue = getStrUTF8(adminId);
        // The check code hashes adminId's UTF-8 bytes twice, followed by adminPassword and
        // keyInfo; both of those must be hex for getMd5 to decode them.
        String md5OnAes = getMd5(aesTrue + aesTrue + adminPassword + keyInfo);
        String cmdCode = "30" + "01";
        // The six zero bytes and five 0xff bytes are fixed fillers placed between the user IDs and
        // the device ID. authId and adminPassword are inserted unchanged.
        String data = authId +
                authAuthUserID +
                authUserID +
                userAuthUserID +
                "000000000000" +
                "ffffffffff" +
                deviceAuthID +
                adminPassword +
                getDataLenOnByte(md5OnAes) +
                md5OnAes;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 同步时间
     */
    public static byte[] syncTime(String serialNum, String authId, String adminId) {
        String head = getHead(serialNum);
        // Despite the variable name, this 20-byte field is built from adminId, not from a device
        // ID.
        String deviceAuthID = getStrUTF8(adminId, 20);
        int secondsOld = (int) (System.currentTimeMillis() / 1000);
        // The timestamp is the only value that changes between calls with the same arguments, so
        // each sync frame carries the phone's current clock.
        String nowTime = Integer.toHexString(secondsOld);
        Logger.d("=====NowTime=" + nowTime);
        String cmdCode = "30" + "f0";
        String data = authId +
                deviceAuthID +
                nowTime;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 获取设备信息
     */
    public static byte[] getDeviceInfo(String serialNum, String authId, String adminId) {
        String head = getHead(serialNum);
        String deviceAuthID = getStrUTF8(adminId, 20);
        // This payload has only authId and the 20-byte admin field. There is no timestamp or check
        // code, so no key material is needed.
        String cmdCode = "30" + "0A";
        String data = authId +
                deviceAuthID;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 开锁
     */
    public static byte[] openLock(String serialNum, String adminId, String devPwd, String keyInfo) {
        // adminId is encoded twice, into a 40-byte field and a 20-byte field, in the same way as
        // the other admin builders.
        String authUserID = getStrUTF8(adminId, 40);
        String deviceAuthID = getStrUTF8(adminId, 20);
        int secondsOld = (int) (System.currentTimeMillis() / 1000);
        String nowTime = Integer.toHexString(secondsOld);

        String head = getHead(serialNum);
        String aesTrue = getStrUTF8(adminId);
        // devPwd appears both inside the hashed input and as a plain payload field. It must be
        // hex, because getMd5 decodes the concatenation as hex.
        String md5OnAes = getMd5(aesTrue + aesTrue + devPwd + keyInfo);
        String cmdCode = "30" + "05";
        // The "03" byte sits between the two ID fields and the timestamp and is not taken from any
        // parameter.
        String data = authUserID +
                deviceAuthID +
                "03" +
                nowTime +
                devPwd +
                getDataLenOnByte(md5OnAes) +
                md5OnAes;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }


    /**
     * 添加用户
     *
     * @param serialNum
     * @param StartDate
     * @param ExpDate
     * @param authMode  1自动，2手动
     * @param authId
     * @param deviceAuthID 设备管理员端name
     * @param keyInfo
     * @param key
     * @return
     */
    public static byte[] authUser(String serialNum, String StartDate, String ExpDate, String authMode, String authId, String deviceAuthID, String keyInfo, String key) {
        // authMode is written as the first payload byte without checks; per its doc it selects
        // automatic (1) or manual (2) authorisation.
        String head = getHead(serialNum);

        int secondsOld = (int) (System.currentTimeMillis() / 1000);
        String nowTime = Integer.toHexString(secondsOld);
        String StartDateHex;
        String ExpDateHex;
        // An empty or null start date becomes 00000000 and an empty expiry becomes ffffffff, the
        // lowest and highest 32-bit values. Non-empty strings must match the pattern getAuthDate
        // parses.
        if (!TextUtils.isEmpty(StartDate)) {
            StartDateHex = getAuthDate(StartDate);
        } else {
            StartDateHex = "00000000";
        }
        if (!TextUtils.isEmpty(ExpDate)) {
            ExpDateHex = getAuthDate(ExpDate);
        } else {
            ExpDateHex = "ffffffff";
        }
        Logger.d("===NowTime: " + nowTime);
        Logger.d("===StartDate: " + StartDateHex);
        Logger.d("===ExpireDate: " + ExpDateHex);
        String deviceAuthIdHex = getStrUTF8(authId, 20);
        String authUserID = getStrUTF8(deviceAuthID, 40);
        String ownKeyInfo54bit = getStrUTF8(deviceAuthID, 20);
        // A run of 20 zero bytes, which bytes2HexStr turns into 40 '0' characters.
        String attr1 = bytes2HexStr(new byte[20]);
        // Unlike the admin builders, this hash input joins two different IDs, authId then
        // deviceAuthID, followed by keyInfo and key as hex.
        String aesTrue = getStrUTF8(authId) + getStrUTF8(deviceAuthID);
        String md5OnAes = getMd5(aesTrue + keyInfo + key);

        String cmdCode = "30" + "01";
        // Layout: mode, 20-byte authId, 40-byte and 20-byte user IDs, two zero bytes, start,
        // expiry, a zero byte, 20 zero bytes, keyInfo, then the check-code length and the code.
        String data = authMode +
                deviceAuthIdHex +
                authUserID +
                ownKeyInfo54bit +
                "0000" + StartDateHex + ExpDateHex + "00" + attr1 +
                keyInfo +
                getDataLenOnByte(md5OnAes) +
                md5OnAes;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 删除用户
     *
     * @param serialNum
     * @param authMode  //微锁类型
     * @param adminID   //管理员ID
     * @param monkId    //用户ID
     * @param keyInfo
     * @param key
     * @return
     */
    public static byte[] delUser(String serialNum, String authMode, String adminID, String monkId, String keyInfo, String key) {
        String head = getHead(serialNum);
        // monkId fills the 40-byte and 20-byte user fields, while adminID fills the 20-byte field
        // that comes first.
        String authUserID = getStrUTF8(monkId, 40);
        String deviceAuthID = getStrUTF8(adminID, 20);
        String ownKeyInfo54bit = getStrUTF8(monkId, 20);
        String aesTrue = getStrUTF8(adminID) + getStrUTF8(monkId);
        // The hash covers adminID's and then monkId's UTF-8 bytes, followed by keyInfo and key,
        // which are hex strings.
        String md5OnAes = getMd5(aesTrue + keyInfo + key);
        String cmdCode = "30" + "02";
        String data = authMode +
                deviceAuthID +
                authUserID +
                ownKeyInfo54bit +
                keyInfo +
                getDataLenOnByte(md5OnAes) +
                md5OnAes;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }


    /**
     * 编辑用户信息
     */
    public static byte[] edUser(String serialNum, String StartDate, String ExpDate, String authMode, String authId, String deviceAuthID, String keyInfo, String key) {
        // Uses the same command code as delUser, but carries the same date and attribute block as
        // authUser.
        String head = getHead(serialNum);
        String StartDateHex;
        String ExpDateHex;
        if (!TextUtils.isEmpty(StartDate)) {
            StartDateHex = getAuthDate(StartDate);
        } else {
            StartDateHex = "00000000";
        }
        if (!TextUtils.isEmpty(ExpDate)) {
            ExpDateHex = getAuthDate(ExpDate);
        } else {
            ExpDateHex = "ffffffff";
        }
        String authUserID = getStrUTF8(deviceAuthID, 40);
        String deviceAuthIdHex = getStrUTF8(authId, 20);
        String ownKeyInfo54bit = getStrUTF8(deviceAuthID, 20);
        String attr1 = bytes2HexStr(new byte[20]);
        // The hash input repeats deviceAuthID and leaves authId out, unlike authUser, which hashes
        // authId followed by deviceAuthID.
        String aesTrue = getStrUTF8(deviceAuthID) + getStrUTF8(deviceAuthID);
        String md5OnAes = getMd5(aesTrue + keyInfo + key);
        String cmdCode = "30" + "02";
        String data = authMode +
                deviceAuthIdHex +
                authUserID +
                ownKeyInfo54bit +
                "0000" + StartDateHex + ExpDateHex + "00" + attr1 +
                keyInfo +
                getDataLenOnByte(md5OnAes) +
                md5OnAes;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }


    /**
     * 获取密码状态
     */
    public static byte[] getPwdState(String serialNum, String adminId) {
        String deviceAuthID = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);
        String head = getHead(serialNum);
        // From here on, command codes are three bytes long, and the payload carries its own
        // one-byte length ahead of the group.
        String cmdCode = "30" + "30" + "05";
        String secret = deviceAuthID + ownKeyInfo54bit;
        // The secret is 40 + 20 = 60 bytes (120 hex chars), so getDataLenOnByte yields "3c".
        String data = getDataLenOnByte(secret) +
                deviceAuthID +
                ownKeyInfo54bit;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }


    /**
     * 添加密码
     */
    public static byte[] addPwd(String serialNum, String adminId, String passId, String devPwd, String authType, String keyInfo) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);
        // The password text is UTF-8 encoded into a fixed 20-byte slot. Longer passwords are cut
        // at 20 bytes.
        String authId = getStrUTF8(devPwd, 20);

        String head = getHead(serialNum);
        String aesTrue = getStrUTF8(adminId);
        // This code hashes authType, not the password, after the doubled adminId bytes; authType
        // must therefore be hex.
        String md5OnAes = getMd5(aesTrue + aesTrue + authType + keyInfo);
        String group = userId//用户ID
                + ownKeyInfo54bit//用户码
                + passId//密码ID
                + authId//密码
                + "ff" //密码权限
                + authType //设备ID/卡号
                + Integer.toHexString((int) (System.currentTimeMillis() / 1000))//添加时间
                + "ffffffff"  //到期时间
                + getDataLenOnByte(md5OnAes)//验证码长度
                + md5OnAes; //验证码
        String cmdCode = "30" + "30" + "03";
        // The group is at least 106 bytes plus the lengths of passId and authType.
        // getDataLenOnByte pads only to two hex chars and has no upper cap, so a group over 255
        // bytes would make this field wider.
        String data = getDataLenOnByte(group)//数据长度
                + group;// 数据
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }


    /**
     * 删除密码
     */
    public static byte[] delPwd(String serialNum, String adminId, String passId, String devPwd, String keyInfo) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);
        // The password slot is 20 zero bytes, and the permission byte below is "00" instead of
        // addPwd's "ff". Both builders use the same command code.
        String attr1 = bytes2HexStr(new byte[20]);
        String head = getHead(serialNum);
        String aesTrue = getStrUTF8(adminId);
        String md5OnAes = getMd5(aesTrue + aesTrue + devPwd + keyInfo);//验证码
        String group = userId//用户ID
                + ownKeyInfo54bit//用户码
                + passId//密码ID
                + attr1//密码
                + "00" //密码权限
                + devPwd //设备ID/卡号
                + Integer.toHexString((int) (System.currentTimeMillis() / 1000))//添加时间
                + "ffffffff" //到期时间
                + getDataLenOnByte(md5OnAes)//验证码长度
                + md5OnAes; //验证码
        String cmdCode = "30" + "30" + "03";
        String data = getDataLenOnByte(group)//数据长度
                + group; // 数据
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 删除所有密码
     */
    public static byte[] delAllPwd(String serialNum, String adminId, String keyInfo, String authId, String deviceId, String key) {
        // Twenty '0' characters, which is 10 zero bytes once decoded.
        StringBuilder passId = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            passId.append("0");
        }
        String head = getHead(serialNum);
        // No command code is added. The frame's command bytes are whatever adminId supplies,
        // followed by the UTF-8 hex of a fixed marker string; every other argument is inserted
        // unchanged as hex.
        String data = adminId
                + getStrUTF8("DeleteAll!@#")
                + "ff"
                + passId.toString()
                + "00" //密码权限
                + keyInfo
                + authId
                + deviceId
                + getDataLenOnByte(key)//验证码长度
                + key; //验证码
        // The length is taken over the whole data string, because no separate cmdBuild is formed
        // here.
        String lastHeadData = head + getDataLen(data.length()) + data;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 获取卡状态
     */
    public static byte[] getCardState(String serialNum, String adminId) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);
        String head = getHead(serialNum);
        String cmdCode = "30" + "30" + "14";
        // 60 bytes of ID fields, so the length byte is "3c", as in getPwdState.
        String group = userId + ownKeyInfo54bit;
        String data = getDataLenOnByte(group)//数据长度
                + group; // 数据
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 添加卡
     */
    public static byte[] addCard(String serialNum, String adminId, String cardNum, String authType, String keyInfo) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);
        String head = getHead(serialNum);
        String aesTrue = getStrUTF8(adminId);
        String md5OnAes = getMd5(aesTrue + aesTrue + authType + keyInfo);
        // cardNum fills the slot the line comments call password ID, and authType is both the
        // hashed value and the device/card field.
        String group = userId//用户ID
                + ownKeyInfo54bit//用户码
                + cardNum//密码ID
                + "ff" //密码权限
                + authType + //设备ID/卡号
                Integer.toHexString((int) (System.currentTimeMillis() / 1000)) //添加时间
                + "ffffffff" //到期时间
                + getDataLenOnByte(md5OnAes)//验证码长度
                + md5OnAes; //验证码

        String cmdCode = "30" + "30" + "15";
        String data = getDataLenOnByte(group)
                + group;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 删除卡
     */
    public static byte[] delCard(String serialNum, String adminId, String cardNum, String deviceId, String keyInfo) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);
        String head = getHead(serialNum);
        String aesTrue = getStrUTF8(adminId);
        // deviceId is hashed and also sent, and permission "00" separates this from addCard under
        // the same command code.
        String md5OnAes = getMd5(aesTrue + aesTrue + deviceId + keyInfo);//验证码
        String group = userId//用户ID
                + ownKeyInfo54bit//用户码
                + cardNum//密码ID
                + "00" //密码权限
                + deviceId + //设备ID/卡号
                Integer.toHexString((int) (System.currentTimeMillis() / 1000)) //添加时间
                + "ffffffff" //到期时间
                + getDataLenOnByte(md5OnAes)//验证码长度
                + md5OnAes; //验证码
        String cmdCode = "30" + "30" + "15";
        String data = getDataLenOnByte(group)
                + group;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 获取卡列表
     */
    public static byte[] getCardList(String serialNum, String adminId, String packetId) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);

        String head = getHead(serialNum);
        String cmdCode = "30" + "30" + "17";
        // packetId is appended raw after the 60 bytes of IDs, so its width sets the length byte.
        String group = userId + ownKeyInfo54bit + packetId;
        String data = getDataLenOnByte(group)
                + group;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 添加指纹信息
     */
    public static byte[] addFinger(String serialNum, String adminId, String passId, String keyInfo) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);
        String head = getHead(serialNum);
        String aesTrue = getStrUTF8(adminId);
        String md5OnAes = getMd5(aesTrue + aesTrue + passId + keyInfo);
        // The packet ID is fixed at "00" here, while delFinger takes it from passId; both builders
        // share one command code.
        String group = userId//用户ID
                + ownKeyInfo54bit//用户码
                + "00"//包ID
                + "ff" //密码权限
                + passId + //设备ID/卡号
                Integer.toHexString((int) (System.currentTimeMillis() / 1000)) //添加时间
                + "ffffffff" //到期时间
                + getDataLenOnByte(md5OnAes)//验证码长度
                + md5OnAes; //验证码
        String cmdCode = "30" + "30" + "1F";
        String data = getDataLenOnByte(group)
                + group;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 删除指纹信息
     */
    public static byte[] delFinger(String serialNum, String adminId, String passId, String deviceId, String keyInfo) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);

        String head = getHead(serialNum);
        String aesTrue = getStrUTF8(adminId);
        // The hash input order is the doubled adminId bytes, then deviceId and keyInfo.
        String md5OnAes = getMd5(aesTrue + aesTrue + deviceId + keyInfo);
        String group = userId//用户ID
                + ownKeyInfo54bit//用户码
                + passId//包ID
                + "00" //密码权限
                + deviceId + //设备ID/卡号
                Integer.toHexString((int) (System.currentTimeMillis() / 1000)) //添加时间
                + "ffffffff" //到期时间
                + getDataLenOnByte(md5OnAes)//验证码长度
                + md5OnAes; //验证码
        String cmdCode = "30" + "30" + "1F";
        String data = getDataLenOnByte(group)
                + group;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 获取记录数量
     */
    public static byte[] getRecordCount(String serialNum, String adminId, String dataType) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);

        // Unlike the other builders, this request carries the current time in its payload without
        // any check code.
        String nowTime = Integer.toHexString((int) (System.currentTimeMillis() / 1000));
        String head = getHead(serialNum);
        String cmdCode = "30" + "30" + "0F";
        String group = userId
                + ownKeyInfo54bit
                + dataType
                + nowTime;
        String data = getDataLenOnByte(group) + group;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 获取记录信息
     */
    public static byte[] getRecord(String serialNum, String adminId, String dataType) {
        String userId = getStrUTF8(adminId, 40);
        String ownKeyInfo54bit = getStrUTF8(adminId, 20);

        String head = getHead(serialNum);
        String cmdCode = "30" + "30" + "28";
        // A zero byte always follows dataType, so the group is 60 bytes plus dataType.
        String group = userId + ownKeyInfo54bit + dataType //dataType 00-表示资源从头开始取,01-从固定位置开始取
                + "00";
        Logger.d("=====getRecord ReqData==" + group);
        String data = getDataLenOnByte(group) + group;
        String cmdBuild = cmdCode + data;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }

    /**
     * 清空记录信息
     */
    public static byte[] delRecord(String serialNum) {
        // This is the only builder that uses getHeadBack. Its empty payload gives cmdBuild
        // "302000", which is 3 bytes, so the length field is "00030003".
        String head = getHeadBack(serialNum);
        String cmdCode = "30" + "20" + "00";
        String cmdBuild = cmdCode;
        String lastHeadData = head + getDataLen(cmdBuild.length()) + cmdBuild;
        return hexStr2Bytes(buildData(lastHeadData, CrcUtil.getCrc(lastHeadData)));
    }


    /**
     * 以下为类方法.=================================================
     */

    public static String buildData(String head, String crc) {
        return head + crc;
    }

    /**
     * For a serial "1234" this gives "ef01ee02" + "01" + "1234" + "20". The serial is inserted as
     * is, so its width is the caller's responsibility.
     */
    public static String getHead(String snNum) {
        return head + typeSend + snNum + typeEncry;
    }

    /**
     * Same layout as getHead, but the type byte is "11".
     */
    public static String getHeadBack(String snNum) {
        return head + "11" + snNum + typeEncry;
    }

    /**
     * 十六进制序号加一，补足4位
     *
     * @param oldSN
     * @return
     */
    public static String noAddOne(String oldSN) {
        // Parses hex and adds 1, then left-pads to four chars: "00ff" gives 256, so "100" becomes
        // "0100". "ffff" gives "10000", which is five chars and is not truncated. Non-hex input
        // throws NumberFormatException.
        int snInt = Integer.parseInt(oldSN, 16);
        String snHex = Integer.toHexString(snInt + 1);
        int fourBitSN = 4 - snHex.length();
        String add0 = snHex;
        for (int a0 = 0; a0 < fourBitSN; a0++) {
            add0 = "0" + add0;
        }
        Logger.d("===========序号+1=" + add0);
        return add0;
    }

    /**
     * 得到传送数据字节长度   80 -》 4
     *
     * @param cmd
     * @return
     */
    public static String getDataLen(int cmd) {
        // Hex chars are halved to bytes (odd counts round down), and the count is padded to four
        // chars and written twice. From the doc example, 80 chars is 40 bytes, giving "0028" and
        // then "00280028". Counts over 0xffff are not truncated and widen each half.
        int lenOfData = cmd / 2;
        String lenOfDataHex = Integer.toHexString(lenOfData);
        int i1 = 4 - lenOfDataHex.length();
        for (int a = 0; a < i1; a++) {
            lenOfDataHex = "0" + lenOfDataHex;
        }
        String finalLenDataHex = Integer.toHexString(lenOfData);
        int i2 = 4 - finalLenDataHex.length();
        for (int a = 0; a < i2; a++) {
            finalLenDataHex = "0" + finalLenDataHex;
        }
        return lenOfDataHex + finalLenDataHex;
    }

    /**
     * 得到字节长度
     *
     * @param cmd
     * @return
     */
    public static String getDataLenOnByte(String cmd) {
        // Only single-digit results are padded: 6 chars is 3 bytes, giving "03"; 32 chars gives
        // "10"; an empty string gives "00".
        int lenOfData = cmd.length() / 2;
        String lenOfDataHex = Integer.toHexString(lenOfData);
        if (lenOfDataHex.length() == 1) {
            lenOfDataHex = "0" + lenOfDataHex;
        }
        return lenOfDataHex;
    }

    /**
     * @param devId
     * @param len
     * @return
     */
    public static String getStrUTF8(String devId, int len) {
        // Copies at most len bytes into a zeroed array of size len. For example, "ab" with len 20
        // gives "6162" followed by 36 zeros. A cut can split a multi-byte UTF-8 character, and a
        // null devId throws.
        byte[] reDevIdByte = new byte[len];
        byte[] bytes = devId.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, reDevIdByte, 0, Math.min(bytes.length, len));
        return bytes2HexStr(reDevIdByte);
    }


    public static String getStrUTF8(String devId) {
        // Unlike the padded overload, the result is exactly twice the UTF-8 byte count, with no
        // fixed width.
        byte[] bytes = devId.getBytes(StandardCharsets.UTF_8);
        return bytes2HexStr(bytes);
    }

    public static String utfToString(String utfStr) {
        // Removes the trailing zero padding added by the padded getStrUTF8, then decodes the
        // remaining bytes as UTF-8 text.
        byte[] bt = hexStr2Bytes(getUtf8Data(utfStr));
        return new String(bt, StandardCharsets.UTF_8);
    }

    /**
     * android 8.0+ bug 需手动除去字符串后面的 0
     *
     * @param dev
     * @return
     */
    public static String getUtf8Data(String dev) {
        // Scans leftward and tests the char before index i, so the final char is never examined.
        // "616200" stops at i=4 and returns "6162". "611000" stops at i=3; the odd position is
        // rounded up to 4 so the byte "10" is kept, giving "6110". An input that is all zeros
        // returns "".
        int pos = 0;
        for (int i = dev.length() - 1; i > 0; i--) {
            if (!dev.substring(i - 1, i).equals("0")) {
                pos = i;
                break;
            }
        }
        if (pos % 2 != 0) {
            pos += 1;
        }
        return dev.substring(0, pos);
    }


    /**
     * 得到加密验证码
     */
    public static String getMd5(String messageForHash) {
        Logger.d("=====md5 data= " + messageForHash);
        char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            //#01 Convert hex String to bytes
            byte[] bytesOfMessage = hexStr2Bytes(messageForHash);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytesOfMessage);

            byte[] toChapter1Digest = md.digest();
            int j = toChapter1Digest.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : toChapter1Digest) {
                // The byte is sign-extended to int, so masking after the unsigned shift is what
                // isolates the high nibble. Each byte yields two uppercase hex chars, 32 in total
                // for MD5.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(str).toUpperCase();
        } catch (Exception e) {
            // Callers cannot tell a failure from a result; an empty code then gets length "00" in
            // every frame that uses it.
            return "";
        }

    }

    /**
     * 得到授权过期时间 hex
     *
     * @param startTime
     */
    public static String getAuthDate(String startTime) {
        // The string must match "yyyy-MM-dd HH:mm:ss" for TimeUtils to parse it. The epoch
        // milliseconds are turned into seconds and cast to int, then written as unpadded hex.
        long timeL = TimeUtils.timesToDate(startTime, "yyyy-MM-dd HH:mm:ss").getTime();
        Logger.d("=======timeL=" + timeL);
        return Integer.toHexString((int) (timeL / 1000));
    }


    public static String getOffLinePwd(String str) {
        byte[] bytes = hexStr2Bytes(str);
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            char b = (char) bytes[i];
            num.append(b);
        }
        return num.toString();
    }


    /**
     * 将单个byte转为2位16进制字符
     *
     * @param b
     * @return
     */
    public static String byteToHex(byte b) {
        // Masking with 0xFF stops negative bytes from producing eight f's; for example, -1 gives
        // "ff" and 10 gives "0a".
        String hexString = Integer.toHexString(b & 0xFF);
        if (hexString.length() < 2) {
            hexString = "0" + hexString;
        }
        return hexString;
    }


    /**
     * 将byte[]转为小写16进制字符串
     *
     * @param bytes byte[]
     * @return 转换后的字符串
     */
    public static String bytes2HexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Always two lowercase chars per byte, so the output length is exactly twice the array
            // length. An empty array gives "".
            s.append(String.format("%02x", (bytes[i]) & 0xff));
        }
        return s.toString();
    }

    /**
     * hexStr2Bytes
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStr2Bytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        if (hexString.length() == 0) {
            return new byte[0];
        }
        // Reads pairs of hex digits in either case. An odd final char is ignored because the array
        // size rounds down, and a non-hex pair throws NumberFormatException.
        byte[] b = new byte[hexString.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    public static byte[] hexStr2TowBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        if (hexString.length() == 0) {
            return new byte[0];
        }
        // One byte per hex digit, each holding 0–15: "a5" gives {10, 5}, not the single byte 0xa5.
        byte[] b = new byte[hexString.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hexString.substring(i, i + 1), 16);
        }
        return b;
    }


    /**
     * 4个字节的byte[]转换为int类型
     *
     * @param buf byte[]
     * @return int类型的整数
     */
    public static int bytesToInt(byte[] buf, int pos) {
        // Big-endian: buf[pos] is the most significant byte, and pos+3 must be within the array.
        // For example, {0x00,0x00,0x01,0x02} gives 258.
        int x = (0xff & buf[pos]) << 24;
        x |= (0xff & buf[pos + 1]) << 16;
        x |= (0xff & buf[pos + 2]) << 8;
        x |= 0xff & buf[pos + 3];
        return x;
    }




    /**
     * 将byte转为8位2进制字符串
     * @param b
     * @return
     */
    public static String byteToBit(byte b) {
        // Each shift works on the sign-extended int, and &1 keeps one bit, so 5 gives "00000101"
        // and -1 gives "11111111".
        return ""
                + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
                + ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
                + ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
                + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }

    /*
     * 将2进制字符串转为byte，最后一位为最低位
     */
    public static byte bit2byte(String bString)
    {
        byte result = 0;
        for (int i = bString.length() - 1, j = 0; i >= 0; i--, j++)
        {
            // Adds digit × 2^j as a double, and the compound assignment narrows it back to byte.
            // "00000101" gives 5, and "10000000" gives 128, which wraps to -128.
            result += (Byte.parseByte(bString.charAt(i) + "") * Math
                    .pow(2, j));
        }
        return result;
    }


    //加密
    public static String encryData(String psw, String oldPswStr) {
        // psw is the hex key and oldPswStr the hex data. An exception is logged and returns "",
        // while a key of the wrong length makes encrypt return null, so null is returned.
        String s = "";
        try {
            byte[] bytes1 = hexStr2Bytes(oldPswStr);
            s = bytes2HexStr(encrypt(bytes1, hexStr2Bytes(psw)));
        } catch (Exception e) {
            Logger.d("==============" + e.getLocalizedMessage());
        }
        return s;
    }

    /**
     * Same contract as encryData with the argument roles unchanged: psw is the hex key, newPswStr
     * the hex data.
     */
    public static String dncryData(String psw, String newPswStr) {
        String str = "";
        try {
            byte[] bytes1 = hexStr2Bytes(newPswStr);
            str = bytes2HexStr(Decrypt(bytes1, hexStr2Bytes(psw)));
        } catch (Exception e) {
            Logger.d("==============" + e.getLocalizedMessage());
        }

        return str;
    }

    public static byte[] encrypt(byte[] b, byte[] key) throws Exception {
        if (key == null) {
            Logger.d("========Key为空null");
            return null;
        }
        // A 16-byte key selects AES-128. Any other length logs and returns null instead of
        // throwing.
        if (key.length != 16) {// 判断Key是否为16位
            Logger.d("========Key长度不是16位");
            return null;
        }
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        // With NoPadding, b must be a multiple of 16 bytes or doFinal throws. ECB handles each
        // 16-byte block on its own with the same key.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        byte[] result = cipher.doFinal(b);
        Logger.d("加密长度==" + result.length);
        return result;
    }


    public static byte[] Decrypt(byte[] b, byte[] key) throws Exception {
        if (key == null) {
            Logger.d("========Key为空null");
            return null;
        }
        // Same key checks as encrypt: a null key or one that is not 16 bytes returns null.
        if (key.length != 16) {// 判断Key是否为16位
            Logger.d("========Key长度不是16位");
            return null;
        }
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        // Same NoPadding rule applies: input whose length is not a multiple of 16 bytes throws
        // from doFinal.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        byte[] result = cipher.doFinal(b);
        Logger.d("解密长度==" + result.length);
        return result;
    }

    /**
     * int类型转4个字节的byte[]
     *
     * @param i int
     * @return byte[]
     */
    public static byte[] intToBytes(int i) {
        // The inverse of bytesToInt: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}, most significant
        // byte first.
        byte[] buf = {(byte) ((i >> 24) & 0xFF), (byte) ((i >> 16) & 0xFF), (byte) ((i >> 8) & 0xFF), (byte) (i & 0xFF)};
        return buf;
    }

}
