// Stand-in for the Tuya SDK (com.tuya.smart.sdk.TuyaBlueMesh): a mesh network by id. Fetching a
// sub-device from the vendor cloud is the host SDK's work; here it only logs.
package com.tuya.smart.sdk;

import com.tuya.smart.android.common.utils.L;

public class TuyaBlueMesh {

    private final String meshId;

    private TuyaBlueMesh(String meshId) {
        this.meshId = meshId;
    }

    public static TuyaBlueMesh newBlueMeshInstance(String meshId) {
        return new TuyaBlueMesh(meshId);
    }

    public void getSubDev(String devId, Object callback) {
        L.d("TuyaBlueMesh", "getSubDev " + meshId + " " + devId);
    }
}
