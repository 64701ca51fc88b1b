// Stand-in for the Jieli OTA SDK's IUpgradeCallback (com.jieli.jl_bt_ota): the course of one firmware update.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {

    void onStartOTA();

    /**
     * @param type     0 = checking the file, 1 = sending it
     * @param progress percent, 0 to 100
     */
    void onProgress(int type, float progress);

    /**
     * The device took the whole firmware.
     */
    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);

    void onNeedReconnect(String addr);
}
