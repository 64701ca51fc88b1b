// Stand-in for the Tuya SDK (com.tuya.smart.security.device.protocol.Protocol_25_DataBean): online status push of mesh devices (protocol 25).
package com.tuya.smart.security.device.protocol;

import java.util.List;

public class Protocol_25_DataBean {

    private List<String> online;
    private List<String> offline;

    public List<String> getOnline() {
        return online;
    }

    public void setOnline(List<String> online) {
        this.online = online;
    }

    public List<String> getOffline() {
        return offline;
    }

    public void setOffline(List<String> offline) {
        this.offline = offline;
    }
}
