package com.calretor.ble.tm.ota;

/**
 * 扫描到的设备信息
 */
public class BleScanInfo {
}
