/*
 * Handles a cloud message for a gateway by choosing a protocol parser from the message version and
 * acting as that parser's callback itself. process looks up the gateway in the device list, then
 * tries versions 2.2, 2.1 and 1.1 in that order. Each parser reports back to onSuccess or
 * onSuccessWithProtocol on this object.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.CloudControlBean2;
import com.tuya.smart.android.device.bean.PublishQueryBean2_1;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.security.device.mqtt.protocol.MsgProtocol;

public class GwMessage extends DeviceMessage implements MsgProtocol.MsgProtocolCallback {

    public GwMessage(String protocolVersion, String gwId, String devId, byte[] data) {
        super(protocolVersion, gwId, devId, data);
    }

    @Override
    public void process() {
        // Only the 2.1 path uses this lookup; the result may be null when the gateway is not in
        // the list.
        DeviceBean bean = TuyaSmartDevice.getInstance().getDev(gwId);
        if (TuyaUtil.checkPvVersion(protocolVersion, 2.2F)) {
            L.d("GWMessage ggg", "pv_2_2");
            this.dispatchV22();
        } else if (TuyaUtil.checkPvVersion(protocolVersion, 2.1F)) {
            L.d("GWMessage ggg", "pv_2_1");
            this.dispatchV21(bean);
        } else if (TuyaUtil.checkPvVersion(protocolVersion, 1.1F)) {
            this.dispatchV11();
        } else {
            L.d("GWMessage ggg", "云协议版本：" + protocolVersion + " App最大支持：" + 1.1F);
        }
    }

    private void dispatchV11() {
        (new MsgProtocolV11(this)).parse(this);
    }

    private void dispatchV22() {
        (new MsgProtocolV22(this)).parse(this);
    }

    /**
     * An unknown gateway counts as not locally online; otherwise the gateway's local-online flag
     * is given to the parser.
     */
    private void dispatchV21(DeviceBean devBean) {
        (new MsgProtocolV21(this, devBean == null ? Boolean.FALSE : devBean.getIsLocalOnline())).parse(this);
    }

    @Override
    public void onSuccess(Object o) {
        // Results of any other type are ignored. Data points are reported with the gateway id as
        // both the gateway id and the device id.
        if (o instanceof CloudControlBean2) {
            CloudControlBean2 dpData = (CloudControlBean2) o;
            DeviceDpDispatcher.onDpUpdate(gwId, gwId, JSONObject.toJSONString(dpData.getDps()), true);
        }
    }

    @Override
    public void onSuccessWithProtocol(int protocol, JSONObject data) {
        L.e("GWMessage ggg","protocol :"+ protocol + "   onSuccessWithProtocol:"+data.toString());
        switch (protocol) {
            // Protocol 23 is the only one handled: the payload is mapped onto PublishQueryBean2_1,
            // and its data field is re-serialized to JSON and broadcast.
            case 23:
                PublishQueryBean2_1 clock = JSONObject.toJavaObject(data, PublishQueryBean2_1.class);
                L.e("GWMessage ggg", "onSuccessWithProtocol2:"+clock.getData());
                DeviceEventSender.dataRecieveNotify(JSONObject.toJSONString(clock.getData()));
                break;
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {

    }

}
