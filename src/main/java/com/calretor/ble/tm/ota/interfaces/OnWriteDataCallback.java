/*
 * Reports the outcome of one BLE write to a service characteristic, along with the bytes involved.
 */
package com.calretor.ble.tm.ota.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface OnWriteDataCallback {
    void onBleResult(BluetoothDevice mmDevice, UUID serviceUUID, UUID characterUUID, boolean success, byte[] realData);
}
