/*
 * Reacts to system Bluetooth adapter state broadcasts. When the adapter turns off it logs the
 * event and empties ConnectBleTask's device cache. When it turns on it logs the event and enables
 * background scanning. The turning-on and turning-off states are only logged.
 */
package com.calretor.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calretor.util.MyMMKVLog;
import com.orhanobut.logger.Logger;

public class BlueToothStateReceiver extends BroadcastReceiver {

    /**
     * Fallback used when the intent has no EXTRA_STATE; it matches no case, so the switch falls to
     * default and nothing happens.
     */
    public static int DEFAULT_VALUE_BULUETOOTH = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }

        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, DEFAULT_VALUE_BULUETOOTH);
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_OFF:
                //系统蓝牙关闭，清空设备缓存
                Logger.d("=====蓝牙关闭");
                MyMMKVLog.addLog("蓝牙关闭");
                ConnectBleTask.cleancacheDeviceMap();
                break;
            case BluetoothAdapter.STATE_ON:
                //系统蓝牙开启，开始后台扫描
                Logger.d("=====蓝牙打开");
                MyMMKVLog.addLog("蓝牙打开");
                ConnectBleTask.setScanBackstage(true);

                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                Logger.d("=====蓝牙正在打开");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                Logger.d("=====蓝牙正在关闭");
                break;
            default:
                break;
        }
    }
}
