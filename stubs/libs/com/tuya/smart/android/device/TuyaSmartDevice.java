// Stand-in for the Tuya SDK (com.tuya.smart.android.device.TuyaSmartDevice): device look-up in the
// SDK's cache. Querying the vendor cloud is the host SDK's work; this app has no such cloud, so the
// queries only log.
package com.tuya.smart.android.device;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.common.DeviceCache;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TuyaSmartDevice {

    private static final TuyaSmartDevice instance = new TuyaSmartDevice();

    public static TuyaSmartDevice getInstance() {
        return instance;
    }

    /** null when the device is not known. */
    public DeviceBean getDev(String devId) {
        return DeviceCache.getInstance().getDev(devId);
    }

    public void queryDev(String devId) {
        L.d("TuyaSmartDevice", "queryDev " + devId);
    }

    public void queryDevList() {
        L.d("TuyaSmartDevice", "queryDevList");
    }
}
