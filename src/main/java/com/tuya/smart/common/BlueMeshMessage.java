/*
 * Handles one cloud message for a mesh gateway by parsing its payload with the parser for the
 * message's protocol version and turning the result into device events. process picks the 2.2 or
 * 2.1 path, and each path builds a parser over this message and hands it an anonymous callback.
 * Plain data-point results go to DeviceDpDispatcher. Results tagged with a protocol number go
 * through dispatchProtocol, which sends online-status, raw and batch reports to DeviceEventSender
 * under the gateway id.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.bean.BlueMeshBatchReportBean;
import com.tuya.smart.android.device.bean.CloudControlBean2;
import com.tuya.smart.android.device.bean.CloudControlRawBean;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.security.device.mqtt.protocol.MsgProtocol;
import com.tuya.smart.security.device.protocol.Protocol_25_DataBean;

import java.util.List;

public class BlueMeshMessage extends DeviceMessage {

    public BlueMeshMessage(String protocolVersion, String gwId, String devId, byte[] data) {
        super(protocolVersion, gwId, devId, data);

    }

    @Override
    public void process() {
        super.process();
        // The 2.2 check runs before the 2.1 check, so a version that passes both takes the 2.2
        // path; a version that passes neither is only logged.
        if (TuyaUtil.checkPvVersion(protocolVersion, 2.2F)) {
            dispatchV22();
        } else if (TuyaUtil.checkPvVersion(protocolVersion, 2.1F)) {
            dispatchV21();
        } else {
            L.d("BlueMeshMessage", "云协议版本：" + protocolVersion + " App最大支持：" + 2.1F);
        }
    }


    /**
     * Parses with the 2.1 parser, passing false as its second argument. Data-point results are
     * forwarded as mesh updates that carry the result's own cid, device id and ctype, with the dps
     * map re-serialized to a JSON string.
     */
    private void dispatchV21() {
        (new MsgProtocolV21(this, false)).parse(new MsgProtocol.MsgProtocolCallback() {
            @Override
            public void onSuccess(Object o) {
                CloudControlBean2 dpData = (CloudControlBean2) o;
                L.d("BlueMeshMessage", JSONObject.toJSONString(dpData));
                DeviceDpDispatcher.onMeshDpUpdate(gwId, dpData.getCid(), dpData.getDevId(), dpData.getCtype(), JSONObject.toJSONString(dpData.getDps()));
            }

            @Override
            public void onSuccessWithProtocol(int protocol, JSONObject data) {
                dispatchProtocol(protocol, data);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Expects a JSON array under "data". The array is re-serialized and parsed into one
     * BlueMeshBatchReportBean per element, then sent as a single batch event for the gateway.
     */
    private void handleBatchReport(JSONObject data) {
        List<BlueMeshBatchReportBean> batchReportBeans = JSONObject.parseArray(data.getJSONArray("data").toJSONString(), BlueMeshBatchReportBean.class);
        DeviceEventSender.meshBatchDpUpdate(gwId, batchReportBeans);
    }

    private void handleRawReport(JSONObject data) {
        CloudControlRawBean rawBean = data.getObject("data", CloudControlRawBean.class);
        // The raw field is a Base64 string; its decoded bytes are logged in hex and forwarded
        // unchanged.
        byte[] raw = Base64.decodeBase64(rawBean.getRaw().getBytes());
        L.d("BlueMeshMessage", HexUtil.bytesToHexString(raw));
        DeviceEventSender.meshRawReport(gwId, raw);
    }

    /**
     * Reads the online and offline device id lists from the "data" object and reports both in one
     * event for the gateway.
     */
    private void handleOnlineStatus(JSONObject data) {
        Protocol_25_DataBean protocol_25_dataBean = data.getObject("data", Protocol_25_DataBean.class);
        List<String> offline = protocol_25_dataBean.getOffline();
        List<String> online = protocol_25_dataBean.getOnline();
        DeviceEventSender.meshOnlineStatusUpdate(gwId, online, offline);
    }


    private void dispatchV22() {
        (new MsgProtocolV22(this)).parse(new MsgProtocol.MsgProtocolCallback() {
            @Override
            public void onSuccess(Object o) {
                CloudControlBean2 dpData = (CloudControlBean2) o;
                // Unlike the 2.1 path, 2.2 data points are reported against the gateway id, which
                // is passed as both the gateway id and the device id.
                DeviceDpDispatcher.onDpUpdate(gwId, gwId, JSONObject.toJSONString(dpData.getDps()), true);
            }

            @Override
            public void onSuccessWithProtocol(int protocol, JSONObject data) {
                dispatchProtocol(protocol, data);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }

    private void dispatchProtocol(int protocol, JSONObject data) {
        switch (protocol) {
            case 25:
                //设备在线状态推送
                handleOnlineStatus(data);
                break;
            case 30:
                //设备批量实时数据上报
                handleBatchReport(data);
                break;
            // Raw payload report; protocol numbers other than 25, 29 and 30 are ignored.
            case 29:
                handleRawReport(data);
                break;
        }
    }

}
