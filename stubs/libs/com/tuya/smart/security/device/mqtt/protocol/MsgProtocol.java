// Stand-in for the Tuya SDK (com.tuya.smart.security.device.mqtt.protocol.MsgProtocol): parses the
// payload of a device MQTT message. The payload is read as JSON text: a dp report (protocol 4) goes
// to onSuccess as a CloudControlBean2 built from its "data", any other protocol to
// onSuccessWithProtocol with the whole message, and text that is no JSON object to onError.
package com.tuya.smart.security.device.mqtt.protocol;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.CloudControlBean2;

import java.nio.charset.StandardCharsets;

public abstract class MsgProtocol {

    public interface MsgProtocolCallback {
        void onSuccess(Object o);

        void onSuccessWithProtocol(int protocol, JSONObject data);

        void onError(String errorCode, String errorMsg);
    }

    private final byte[] payload;

    protected MsgProtocol(byte[] payload) {
        this.payload = payload;
    }

    /** Whether a dp report is passed on; overridden where it is not. */
    protected boolean acceptDpReport() {
        return true;
    }

    public void parse(MsgProtocolCallback callback) {
        JSONObject message;
        try {
            message = JSONObject.parseObject(new String(payload, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            callback.onError("PARSE_ERROR", e.getMessage());
            return;
        }
        if (message == null) {
            callback.onError("PARSE_ERROR", "empty message");
            return;
        }
        int protocol = message.getIntValue("protocol");
        if (protocol == 4) {
            if (acceptDpReport()) {
                callback.onSuccess(message.getObject("data", CloudControlBean2.class));
            }
        } else {
            callback.onSuccessWithProtocol(protocol, message);
        }
    }
}
