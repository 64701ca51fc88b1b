// Stand-in for the Tuya SDK (com.tuya.smart.common.DeviceCache): the devices the SDK knows, by id.
package com.tuya.smart.common;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceCache {

    private static final DeviceCache instance = new DeviceCache();

    private final Map<String, DeviceBean> devices = new ConcurrentHashMap<>();

    public static DeviceCache getInstance() {
        return instance;
    }

    public void addDev(DeviceBean bean) {
        devices.put(bean.getDevId(), bean);
    }

    public DeviceBean getDev(String devId) {
        return devId == null ? null : devices.get(devId);
    }

    public void removeDev(String devId) {
        if (devId != null) devices.remove(devId);
    }
}
