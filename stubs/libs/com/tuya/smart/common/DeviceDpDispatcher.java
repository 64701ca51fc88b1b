// Stand-in for the Tuya SDK (com.tuya.smart.common.DeviceDpDispatcher): hands dp reports to the host
// SDK's device listeners. This app registers none, so each report is only logged.
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.L;

public class DeviceDpDispatcher {

    private static final String TAG = "DeviceDpDispatcher";

    public static void onDpUpdate(String gwId, String devId, String dps, boolean fromCloud) {
        L.d(TAG, "onDpUpdate " + gwId + " " + devId + " " + dps + (fromCloud ? " (cloud)" : ""));
    }

    public static void onMeshDpUpdate(String gwId, String cid, String devId, String ctype, String dps) {
        L.d(TAG, "onMeshDpUpdate " + gwId + " cid " + cid + " " + devId + " " + ctype + " " + dps);
    }
}
