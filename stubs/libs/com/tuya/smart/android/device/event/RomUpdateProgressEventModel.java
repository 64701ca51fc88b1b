// Stand-in for the Tuya SDK (com.tuya.smart.android.device.event.RomUpdateProgressEventModel): gateway ROM update progress, read from an MQTT message.
package com.tuya.smart.android.device.event;

public class RomUpdateProgressEventModel {

    private String gwId;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }
}
