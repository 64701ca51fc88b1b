/*
 * Lets OTA code write bytes to a GATT characteristic and read the link MTU.
 */
package com.calretor.ble.tm.ota.interfaces;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

public interface IBleOp {

    boolean writeDataByBle(BluetoothGatt gatt, UUID serviceUUID, UUID characterUUID, byte[] data);

    int getBleMtu();

}
