// Stand-in for the Tuya SDK (com.tuya.smart.android.device.bean.BlueMeshBatchReportBean): one entry of a mesh batch dp report.
package com.tuya.smart.android.device.bean;

public class BlueMeshBatchReportBean {

    private String cid;
    private Object dps;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public Object getDps() {
        return dps;
    }

    public void setDps(Object dps) {
        this.dps = dps;
    }
}
