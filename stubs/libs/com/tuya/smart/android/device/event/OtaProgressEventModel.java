// Stand-in for the Tuya SDK (com.tuya.smart.android.device.event.OtaProgressEventModel): firmware update progress of a device, read from an MQTT message.
package com.tuya.smart.android.device.event;

public class OtaProgressEventModel {

    private int firmwareType;
    private String devId;
    private String meshId;

    public int getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(int firmwareType) {
        this.firmwareType = firmwareType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }
}
