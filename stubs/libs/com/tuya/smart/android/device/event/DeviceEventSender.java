// Stand-in for the Tuya SDK (com.tuya.smart.android.device.event.DeviceEventSender): sends device
// events to the host SDK's listeners. This app registers none, so each event is only logged.
package com.tuya.smart.android.device.event;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.BlueMeshBatchReportBean;

import java.util.List;

public class DeviceEventSender {

    private static final String TAG = "DeviceEventSender";

    public static void meshBatchDpUpdate(String meshId, List<BlueMeshBatchReportBean> beans) {
        L.d(TAG, "meshBatchDpUpdate " + meshId + " " + JSON.toJSONString(beans));
    }

    public static void meshRawReport(String meshId, byte[] raw) {
        L.d(TAG, "meshRawReport " + meshId + " " + raw.length + " bytes");
    }

    public static void meshOnlineStatusUpdate(String meshId, List<String> online, List<String> offline) {
        L.d(TAG, "meshOnlineStatusUpdate " + meshId + " online " + online + " offline " + offline);
    }

    public static void dataRecieveNotify(String data) {
        L.d(TAG, "dataRecieveNotify " + data);
    }

    public static void otaUpdate(String devId, int status, int firmwareType) {
        L.d(TAG, "otaUpdate " + devId + " status " + status + " type " + firmwareType);
    }

    public static void romUpdate(String gwId, String devId, int status, int type) {
        L.d(TAG, "romUpdate " + gwId + " " + devId + " status " + status + " type " + type);
    }

    public static void timerChange() {
        L.d(TAG, "timerChange");
    }

    public static void devInfoUpdate(String gwId, String devId) {
        L.d(TAG, "devInfoUpdate " + gwId + " " + devId);
    }

    public static void romUpdateProgress(RomUpdateProgressEventModel model) {
        L.d(TAG, "romUpdateProgress " + JSON.toJSONString(model));
    }

    public static void otaUpdateProgress(OtaProgressEventModel model) {
        L.d(TAG, "otaUpdateProgress " + JSON.toJSONString(model));
    }
}
