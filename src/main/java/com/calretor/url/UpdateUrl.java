/*
 * Holds two update-check endpoint URLs, each built once at class load from a host read from the
 * update.url.host system property.
 */
package com.calretor.url;

public class UpdateUrl {
    public static String apiAppVersionCheck = System.getProperty("update.url.host", "https://device.vendor.example") + "/helper/app/checkAppUpdate";

    // 检查ota升级
    public static String checkOtaUpdate = System.getProperty("update.url.host", "https://device.vendor.example") + "/helper/bt/checkBtUpdate";
}
