/*
 * Computes the frame checksum of a hex string by turning it into bytes and folding each byte, bit
 * by bit, into a 16-bit register.
 */
package com.calretor.ble.tm;

/**
 * TM 帧校验: CRC-16/MODBUS (多项式 0xA001 反序, 初值 0xFFFF), 2字节大端, 4位16进制.
 */
public class CrcUtil {

    public static String getCrc(String hex) {
        byte[] data = TmcCmdBuilder.hexStr2Bytes(hex);
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        // Lowercase and zero-padded; for example, the single byte 01 gives 807e.
        return String.format("%04x", crc);
    }
}
