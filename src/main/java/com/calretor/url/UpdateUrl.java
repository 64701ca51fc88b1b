package com.calretor.url;

public class UpdateUrl {
    public static String apiAppVersionCheck = "https://device.vendor.example/helper/app/checkAppUpdate";

    // 检查ota升级
    public static String checkOtaUpdate = "https://device.vendor.example/helper/bt/checkBtUpdate";
}
