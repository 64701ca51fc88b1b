/*
 * Routes older-format MQTT messages, already parsed to JSON, to device-list updates and device
 * events. dispatch splits them by topic: mesh topics go through handleMeshTopic, which checks a
 * signature or reads OTA progress, and all other topics go through handleProtocol, which switches
 * on the numeric protocol field. Both paths read the shared device list from TuyaSmartDevice to
 * decide whether a device is known and whether cloud data points should be applied. Protocol
 * numbers without a case do nothing in every switch.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.PublishBean;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.android.device.event.OtaProgressEventModel;
import com.tuya.smart.android.device.event.RomUpdateProgressEventModel;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TuyaMqttOldVerDispatcher {

    public static void dispatch(String topic, JSONObject jsonOj) {
        if (topic.startsWith("smart/mb/in/")) {
            // Strips the mesh prefix so the remainder becomes the topic id; for example,
            // "smart/mb/in/abc" gives "abc". That id is later used as the mesh id for OTA
            // progress.
            handleMeshTopic(topic.replace("smart/mb/in/", ""), jsonOj);

        } else {
            handleProtocol(jsonOj);
        }
    }

    private static void handleProtocol(JSONObject jsonOj) {
        // getIntValue yields 0 when the key is absent, so a message without a protocol field is
        // handled as a gateway status change.
        int protocol = jsonOj.getIntValue("protocol");
        String type = jsonOj.getString("type");
        JSONObject data = jsonOj.getJSONObject("data");
        switch (protocol) {
            case 0: // gw status change
                // Types other than del, add and all are ignored.
                if (type.equals("del")) {
                    DeviceCache.getInstance().removeDev(data.getString("gwId"));
                } else if (type.equals("add")) {
                    TuyaSmartDevice.getInstance().queryDev(data.getString("gwId"));
                } else if (type.equals("all")) {
                    TuyaSmartDevice.getInstance().queryDevList();
                }
                break;
            case 1:// gw or mesh sub-device status
                String meshId = data.getString("meshId");
                // No mesh id means a gateway status change: the gateway is refreshed only if it is
                // already known, and a name field also triggers a device-info event. Otherwise the
                // mesh sub-device is refetched with no callback.
                if (TextUtils.isEmpty(meshId)) {
                    if (TuyaSmartDevice.getInstance().getDev(data.getString("gwId")) != null) {
                        TuyaSmartDevice.getInstance().queryDev(data.getString("gwId"));
                        if (data.containsKey("name"))
                            updateDevInfo(data.getString("gwId"), data.getString("devId"));
                    }
                } else {
                    TuyaBlueMesh.newBlueMeshInstance(meshId).getSubDev(data.getString("devId"), null);
                }

                break;
            case 3: {// SingleDevice status
                // Same as the gateway case, but keyed by devId.
                if (TuyaSmartDevice.getInstance().getDev(data.getString("devId")) != null) {
                    TuyaSmartDevice.getInstance().queryDev(data.getString("devId"));
                    if (data.containsKey("name"))
                        updateDevInfo(data.getString("gwId"), data.getString("devId"));
                }
            }
            break;
            case 4: // 设备透传数据消息
                DeviceBean bean = TuyaSmartDevice.getInstance().getDev(data.getString("gwId"));
                // Cloud data points are applied only while the device is not online on the local
                // network; when it is, they are only logged.
                if (bean != null && !bean.getIsLocalOnline()) {
                    DeviceDpDispatcher.onDpUpdate(data.getString("gwId"), data.getString("devId"), data.getString("dps"), true);
                } else if (bean == null) {
                    L.d("TuyaMqttMessageOldVerManager", "Device == null");
                } else {
                    L.d("TuyaMqttMessageOldVerManager", "局域网在线，云数据返回: " + data.getString("dps"));
                }
                break;
            case 9: {
                Integer firmwareType = data.getInteger("firmwareType");
                // A firmwareType field marks a firmware OTA result. Without it, the message is
                // treated as a ROM update carrying status and type.
                if (firmwareType != null) {
                    DeviceEventSender.otaUpdate(data.getString("devId"), data.getIntValue("status"), firmwareType);
                } else {
                    DeviceEventSender.romUpdate(data.getString("gwId"), data.getString("devId"), data.getIntValue("status"), data.getIntValue("type"));
                }
            }
            break;
            case 14:
                // No payload is read; listeners are only told that timers changed.
                DeviceEventSender.timerChange();
                break;
        }
    }

    private static void handleMeshTopic(String topicId, JSONObject jsonOj) {
        int protocol = jsonOj.getIntValue("protocol");
        switch (protocol) {
            case 4://报文验签
                handleSignedCloudMessage(jsonOj, protocol);
                break;
            case 16://ota升级
                handleOtaProgress(topicId, jsonOj, protocol);
                break;
        }
    }

    private static void handleSignedCloudMessage(JSONObject jsonOj, int protocol) {
        String gwId = jsonOj.getString("gwId");
        DeviceBean gwDevice = TuyaSmartDevice.getInstance().getDev(gwId);
        // The gateway's local key is needed to check and decode the message, so messages for
        // unknown gateways are dropped.
        if (gwDevice == null) {
            return;
        }
        long mqttTimeStamp = jsonOj.getLong("t");
        String sign = jsonOj.getString("sign");
        String pv = jsonOj.getString("pv");
        String localKey = gwDevice.getLocalKey();
        // The signature covers the still-encoded data string, so it is checked before decoding
        // with the same key.
        PublishBean publishBean = PublishBeanCodec.build(gwId, mqttTimeStamp, pv, protocol, jsonOj.getString("data"));
        // drop messages whose signature does not match the device's local key
        if (!PublishSigner.sign(publishBean, localKey).equals(sign)) {
            return;
        }
        publishBean = PublishBeanCodec.decode(publishBean, localKey);
        // The decoded payload is JSON with gwId, devId and dps. It follows the same local-online
        // rule as protocol 4 in handleProtocol.
        JSONObject cloudData = JSONObject.parseObject(publishBean.getData());
        // protocol = 4 是设备透传数据消息
        if (protocol == 4) {
            DeviceBean bean = TuyaSmartDevice.getInstance().getDev(cloudData.getString("gwId"));
            if (bean != null && !bean.getIsLocalOnline()) {
                DeviceDpDispatcher.onDpUpdate(cloudData.getString("gwId"), cloudData.getString("devId"), cloudData.getString("dps"), true);
            } else if (bean == null) {
                L.d("TuyaMqttMessageOldVerManager", "Device == null");
            } else {
                L.d("TuyaMqttMessageOldVerManager", "局域网在线，云数据返回: " + cloudData.getString("dps"));
            }
        }
    }

    private static void updateDevInfo(String gwId, String devId) {
        DeviceEventSender.devInfoUpdate(gwId, devId);
    }

    private static void handleOtaProgress(String topicId, JSONObject jsonOj, int protocol) {
        switch (protocol) {
            case 16:
                OtaProgressEventModel otaProgressEventModel = jsonOj.getObject("data", OtaProgressEventModel.class);
                // ota升级
                if (otaProgressEventModel.getFirmwareType() == -1) {
                    RomUpdateProgressEventModel eventModel = jsonOj.getObject("data", RomUpdateProgressEventModel.class);
                    DeviceBean bean = TuyaSmartDevice.getInstance().getDev(eventModel.getGwId());
                    if (bean == null) {
                        L.d("TuyaMqttMessageOldVerManager", "dealWithDeviceTopicUnSigned dev ==null");
                        return;
                    }
                    DeviceEventSender.romUpdateProgress(eventModel);
                } else {
                    // Progress without a device id is tied to the mesh by using the topic id as
                    // its mesh id.
                    if (TextUtils.isEmpty(otaProgressEventModel.getDevId())) {
                        otaProgressEventModel.setMeshId(topicId);
                    }
                    L.d("TuyaMqttMessageOldVerManager", "topicId: " + topicId);
                    DeviceEventSender.otaUpdateProgress(otaProgressEventModel);
                }
                break;
        }


    }
}
