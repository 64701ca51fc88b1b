// Stand-in for the Tuya SDK (com.tuya.smart.android.device.bean.CloudControlBean2): a dp report of a device (dps: dp id to value).
package com.tuya.smart.android.device.bean;

public class CloudControlBean2 {

    private Object dps;
    private String cid;
    private String devId;
    private String ctype;

    public Object getDps() {
        return dps;
    }

    public void setDps(Object dps) {
        this.dps = dps;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }
}
