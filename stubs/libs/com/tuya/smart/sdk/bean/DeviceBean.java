// Stand-in for the Tuya SDK (com.tuya.smart.sdk.bean.DeviceBean): a device the SDK knows.
package com.tuya.smart.sdk.bean;

public class DeviceBean {

    private String devId;
    private String localKey;
    private boolean isLocalOnline;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public boolean getIsLocalOnline() {
        return isLocalOnline;
    }

    public void setIsLocalOnline(boolean isLocalOnline) {
        this.isLocalOnline = isLocalOnline;
    }
}
