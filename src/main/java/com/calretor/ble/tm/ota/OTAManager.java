/*
 * Bridges the imported BluetoothOTAManager to the shared BleManager link. The library's connect,
 * disconnect, device lookup and send calls are forwarded to BleManager, and BleManager's events
 * come back through a registered listener. Of those events, only connection changes and data from
 * the notify characteristic reach the library, through onBtDeviceConnection and
 * onReceiveDeviceData. The constructor registers the listener and release unregisters it, so an
 * instance that is never released keeps receiving events from the singleton.
 */
package com.calretor.ble.tm.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.calretor.ble.tm.ota.interfaces.BleEventCallback;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;

import java.util.List;
import java.util.UUID;

/**
 * 杰理 OTA 管理, 通过 BleManager 的连接收发数据
 */
public class OTAManager extends BluetoothOTAManager {
    private final BleManager bleManager = BleManager.getInstance();

    private final BleEventCallback bleEventCallback = new BleEventCallback() {
        @Override
        public void onAdapterChange(boolean bEnabled) {
        }

        @Override
        public void onDiscoveryBleChange(boolean bEnabled) {
        }

        @Override
        public void onDiscoveryBle(BluetoothDevice device, BleScanInfo info) {
        }

        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            // The state is passed on unchanged, so the library hears "connected" only once
            // notifications are on.
            onBtDeviceConnection(device, status);
        }

        @Override
        public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices) {
        }

        @Override
        public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, int status) {
        }

        @Override
        public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
        }

        @Override
        public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
            // Data from any other characteristic is not given to the library.
            if (BleManager.OTA_NOTIFY_UUID.equals(characteristicUuid)) {
                onReceiveDeviceData(device, value);
            }
        }

        @Override
        public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status) {
        }

        @Override
        public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {
        }
    };

    public OTAManager(Context context) {
        super(context);
        bleManager.registerBleEventCallback(bleEventCallback);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        // Null until BleManager reports the link as connected. The gatt below behaves the same
        // way, so sendDataToDevice returns false before then.
        return bleManager.getConnectedBtDevice();
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        return bleManager.getConnectedBluetoothGatt();
    }

    @Override
    public void connectBluetoothDevice(BluetoothDevice device) {
        bleManager.connectBleDevice(device);
    }

    @Override
    public void disconnectBluetoothDevice(BluetoothDevice device) {
        bleManager.disconnectBleDevice(device);
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        // The device argument is not used; the data goes to the write characteristic over
        // whichever gatt is current.
        return bleManager.writeDataByBle(getConnectedBluetoothGatt(), BleManager.OTA_SERVICE_UUID, BleManager.OTA_WRITE_UUID, data);
    }

    @Override
    public void release() {
        super.release();
        bleManager.unregisterBleEventCallback(bleEventCallback);
    }
}
