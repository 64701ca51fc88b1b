// Stand-in for the Tuya SDK (com.tuya.smart.android.device.bean.PublishQueryBean2_1): the answer to a dp query (protocol 23).
package com.tuya.smart.android.device.bean;

public class PublishQueryBean2_1 {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
