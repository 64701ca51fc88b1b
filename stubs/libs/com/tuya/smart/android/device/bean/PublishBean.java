// Stand-in for the Tuya SDK (com.tuya.smart.android.device.bean.PublishBean): an MQTT message of a gateway: its fields and its data text.
package com.tuya.smart.android.device.bean;

public class PublishBean {

    private String gwId;
    private long t;
    private String pv;
    private int protocol;
    private String data;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
