/*
 * Listener for BleManager's link. BleManager calls onBleConnection, onBleServiceDiscovery,
 * onBleNotificationStatus, onBleWriteStatus and onBleDataNotification, and none of the other
 * methods.
 */
package com.calretor.ble.tm.ota.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import com.calretor.ble.tm.ota.BleScanInfo;

import java.util.List;
import java.util.UUID;

/**
 * Events of BleManager's OTA link, delivered on the main thread.
 */
public interface BleEventCallback {

    void onAdapterChange(boolean bEnabled);

    void onDiscoveryBleChange(boolean bEnabled);

    void onDiscoveryBle(BluetoothDevice device, BleScanInfo info);

    /**
     * @param status BluetoothProfile.STATE_CONNECTED (2) once notifications are on, 0 when the link is gone
     */
    void onBleConnection(BluetoothDevice device, int status);

    void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices);

    /**
     * Sent after the CCCD write. Any status other than success is followed by a disconnect.
     */
    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, int status);

    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);

    /**
     * The value holds the notified bytes as read when the notification arrived.
     */
    void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value);

    /**
     * Sent for each completed write, with the characteristic's value at that moment.
     */
    void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status);

    void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status);
}
