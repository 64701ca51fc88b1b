/*
 * Pairs a scanned BluetoothDevice with a type String and an int flag. The device and the type are
 * fixed in the constructor; only the flag has a setter.
 */
package com.calretor.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A lock found by the BLE scan.
 */
public class AddBluetoothDevice {

    private int huanxing;//0普通 1唤醒
    private String type;
    private BluetoothDevice bluetoothDevice;

    public AddBluetoothDevice(int huanxing, String type, BluetoothDevice bluetoothDevice) {
        this.huanxing = huanxing;
        this.type = type;
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Despite the is prefix, this returns the int flag rather than a boolean.
     */
    public int isHuanxing() {
        return huanxing;
    }

    public void setHuanxing(int huanxing) {
        this.huanxing = huanxing;
    }

    public String getType() {
        return type;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
