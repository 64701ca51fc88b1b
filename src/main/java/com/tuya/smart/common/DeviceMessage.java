/*
 * Holds the version, gateway id, device id and payload of one incoming message as final fields;
 * subclasses read them directly and override process to act on them.
 */
package com.tuya.smart.common;

public class DeviceMessage {

    protected final String gwId;
    protected final byte[] data;
    protected final String protocolVersion;
    protected final String devId;

    public DeviceMessage(String protocolVersion, String gwId, String devId, byte[] data) {
        this.gwId = gwId;
        this.data = data;
        this.protocolVersion = protocolVersion;
        this.devId = devId;
    }

    public String getGwId() {
        return gwId;
    }

    public byte[] getData() {
        return data;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getDevId() {
        return devId;
    }

    /**
     * Does nothing by default.
     */
    public void process() {

    }

}
