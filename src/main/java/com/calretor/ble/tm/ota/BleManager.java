/*
 * Keeps the one BLE link used for firmware update. After connectBleDevice, the GATT callback
 * discovers services and writes the CCCD of the notify characteristic. Only when that write
 * succeeds does it set connectedDevice and report the link as connected. Every GATT event is
 * reposted to the main-thread handler, where most handlers drop events from a gatt that is no
 * longer mGatt. Setup failures, remote drops and disconnectBleDevice all end in linkLost, which
 * clears both device fields and reports the link as disconnected.
 */
package com.calretor.ble.tm.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.calretor.application.MyApplication;
import com.calretor.ble.tm.ota.interfaces.BleEventCallback;
import com.calretor.ble.tm.ota.interfaces.IBleOp;
import com.calretor.util.MyMMKVLog;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * TM 锁 OTA 用的 BLE 连接 (杰理 OTA 服务 ae00, 写 ae01, 通知 ae02). 连接, 打开通知后回调
 * onBleConnection(device, 2); 断开回调 onBleConnection(device, 0). 回调都在主线程.
 */
public class BleManager implements IBleOp {
    public static final UUID OTA_SERVICE_UUID = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_WRITE_UUID = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_NOTIFY_UUID = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BLE_MTU = 20;

    private static BleManager instance;

    /**
     * Listeners, with no duplicates. Each dispatch iterates over a copy, so a listener may
     * unregister itself while it is being notified.
     */
    private final List<BleEventCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Gatt of the connection being set up or already open. Every disconnect path sets it to null
     * before closing, so events still posted by an old gatt fail the gatt != mGatt checks.
     */
    private BluetoothGatt mGatt;
    /**
     * Device from the last connectBleDevice call; disconnectBleDevice acts only for this device.
     */
    private BluetoothDevice connectingDevice;
    /**
     * Set only after the CCCD write succeeds, so it stays null during service discovery, and
     * getConnectedBluetoothGatt returns null until then.
     */
    private BluetoothDevice connectedDevice;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void registerBleEventCallback(BleEventCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterBleEventCallback(BleEventCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * 已连接并打开通知的设备, 没有为 null
     */
    public BluetoothDevice getConnectedBtDevice() {
        return connectedDevice;
    }

    public BluetoothGatt getConnectedBluetoothGatt() {
        return connectedDevice == null ? null : mGatt;
    }

    public void connectBleDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // A connection that is still pending or open is torn down first, which reports the old
        // device as disconnected before the new attempt starts.
        if (mGatt != null) {
            disconnectBleDevice(connectingDevice);
        }
        MyMMKVLog.addLog("BleManager 连接 " + device.getAddress());
        connectingDevice = device;
        // Above API 23 the LE transport is requested explicitly. autoConnect is false on both
        // paths, so this is a direct connection attempt.
        if (Build.VERSION.SDK_INT > 23)
            mGatt = device.connectGatt(MyApplication.getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        else
            mGatt = device.connectGatt(MyApplication.getContext(), false, gattCallback);
    }

    public void disconnectBleDevice(BluetoothDevice device) {
        // Any device other than the one being connected is ignored, so a stale caller cannot drop
        // the current link.
        if (mGatt == null || device == null || !device.equals(connectingDevice)) {
            return;
        }
        BluetoothGatt gatt = mGatt;
        // mGatt is cleared before disconnect and close, so any callback the closing gatt still
        // delivers is dropped by the gatt != mGatt checks.
        mGatt = null;
        gatt.disconnect();
        gatt.close();
        linkLost(device);
    }

    @Override
    public boolean writeDataByBle(BluetoothGatt gatt, UUID serviceUUID, UUID characterUUID, byte[] data) {
        // A gatt that is not the current one, such as one kept from an earlier connection, gets
        // false.
        if (gatt == null || gatt != mGatt) {
            return false;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characterUUID);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        // True only means the write was queued. Its outcome arrives later through
        // onCharacteristicWrite as onBleWriteStatus.
        return gatt.writeCharacteristic(characteristic);
    }

    @Override
    public int getBleMtu() {
        return BLE_MTU;
    }

    /**
     * Both fields are cleared before listeners are notified, so a listener that calls
     * getConnectedBtDevice during the event sees null.
     */
    private void linkLost(BluetoothDevice device) {
        connectedDevice = null;
        connectingDevice = null;
        for (BleEventCallback cb : new ArrayList<>(callbacks)) {
            cb.onBleConnection(device, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    Logger.d("=====BleManager 连接状态" + newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // This is connected at the GATT level only. Listeners hear "connected"
                        // after service discovery and the CCCD write.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mGatt = null;
                        gatt.close();
                        linkLost(gatt.getDevice());
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    // Listeners see every discovery result, even one without the OTA service,
                    // before the notification setup below runs.
                    for (BleEventCallback cb : new ArrayList<>(callbacks)) {
                        cb.onBleServiceDiscovery(gatt.getDevice(), status, gatt.getServices());
                    }
                    BluetoothGattService service = gatt.getService(OTA_SERVICE_UUID);
                    BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(OTA_NOTIFY_UUID);
                    BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(CCCD_UUID);
                    // If the service, characteristic or CCCD is missing, or the local enable is
                    // refused, the link is given up, and disconnectBleDevice reports it as
                    // disconnected.
                    if (cccd == null || !gatt.setCharacteristicNotification(notify, true)) {
                        disconnectBleDevice(gatt.getDevice());
                        return;
                    }
                    // setCharacteristicNotification only routes notifications locally. This CCCD
                    // write asks the device to send them, and its result arrives in
                    // onDescriptorWrite.
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!gatt.writeDescriptor(cccd)) {
                        disconnectBleDevice(gatt.getDevice());
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    UUID ch = descriptor.getCharacteristic().getUuid();
                    for (BleEventCallback cb : new ArrayList<>(callbacks)) {
                        cb.onBleNotificationStatus(gatt.getDevice(), OTA_SERVICE_UUID, ch, status);
                    }
                    // Success completes setup: the link now counts as connected, and
                    // getConnectedBluetoothGatt starts returning mGatt.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectedDevice = gatt.getDevice();
                        for (BleEventCallback cb : new ArrayList<>(callbacks)) {
                            cb.onBleConnection(connectedDevice, BluetoothProfile.STATE_CONNECTED);
                        }
                    } else {
                        disconnectBleDevice(gatt.getDevice());
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            // The UUID and value are taken before posting, so a later setValue by writeDataByBle
            // on the same characteristic object cannot change what listeners get.
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleEventCallback cb : new ArrayList<>(callbacks)) {
                        cb.onBleWriteStatus(gatt.getDevice(), OTA_SERVICE_UUID, uuid, value, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Taken before posting, for the same reason as in onCharacteristicWrite.
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    for (BleEventCallback cb : new ArrayList<>(callbacks)) {
                        cb.onBleDataNotification(gatt.getDevice(), OTA_SERVICE_UUID, uuid, value);
                    }
                }
            });
        }
    };
}
