// Stand-in for the Jieli OTA SDK's BtEventCallback (com.jieli.jl_bt_ota): an IBluetoothCallback whose methods do nothing until overridden.
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

public abstract class BtEventCallback implements IBluetoothCallback {

    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
    }
}
