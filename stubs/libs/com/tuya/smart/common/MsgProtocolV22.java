// Stand-in for the Tuya SDK (com.tuya.smart.common.MsgProtocolV22): the parser of protocol version 2.2 messages.
package com.tuya.smart.common;

import com.tuya.smart.security.device.mqtt.protocol.MsgProtocol;

public class MsgProtocolV22 extends MsgProtocol {

    public MsgProtocolV22(DeviceMessage message) {
        super(message.getData());
    }
}
