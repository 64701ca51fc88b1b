/*
 * Message keys for the version query and OTA upgrade results, each value equal to its name.
 */
package com.calretor.ble.a1;

public class A1MsgHandle {

    /**
     * 获取版本号
     */
    public static final String GET_VERSION = "GET_VERSION";

    /**
     * OTA升级广播
     */
    public static final String OTA_SUCCESS = "OTA_SUCCESS";
    public static final String OTA_FAIL = "OTA_FAIL";

}
