// Stand-in for the Tuya SDK (com.tuya.smart.common.MsgProtocolV11): the parser of protocol version 1.1 messages.
package com.tuya.smart.common;

import com.tuya.smart.security.device.mqtt.protocol.MsgProtocol;

public class MsgProtocolV11 extends MsgProtocol {

    public MsgProtocolV11(DeviceMessage message) {
        super(message.getData());
    }
}
