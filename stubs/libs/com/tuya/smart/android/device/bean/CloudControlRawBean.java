// Stand-in for the Tuya SDK (com.tuya.smart.android.device.bean.CloudControlRawBean): raw mesh bytes as Base64 text.
package com.tuya.smart.android.device.bean;

public class CloudControlRawBean {

    private String raw;

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
