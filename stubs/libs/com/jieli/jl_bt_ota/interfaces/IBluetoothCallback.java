// Stand-in for the Jieli OTA SDK's IBluetoothCallback (com.jieli.jl_bt_ota): Bluetooth events an OTA manager reports.
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothCallback {

    /**
     * The adapter was switched on or off.
     */
    void onAdapterStatus(boolean bEnabled, boolean bHasBle);

    /**
     * The OTA link to the device changed, status as BluetoothProfile.STATE_*.
     */
    void onConnection(BluetoothDevice device, int status);
}
