// Stand-in for the Tuya SDK (com.tuya.smart.common.MsgProtocolV21): the parser of protocol version 2.1
// messages. As in TuyaMqttOldVerDispatcher, a cloud dp report of a device that is online on the LAN
// is not passed on.
package com.tuya.smart.common;

import com.tuya.smart.security.device.mqtt.protocol.MsgProtocol;

public class MsgProtocolV21 extends MsgProtocol {

    private final boolean isLocalOnline;

    public MsgProtocolV21(DeviceMessage message, boolean isLocalOnline) {
        super(message.getData());
        this.isLocalOnline = isLocalOnline;
    }

    @Override
    protected boolean acceptDpReport() {
        return !isLocalOnline;
    }
}
