// Stand-in for the Jieli OTA SDK's BluetoothOTAManager (com.jieli.jl_bt_ota): sends a firmware file to the device over the
// link the subclass provides, one block per device acknowledgement, and reports the course through IUpgradeCallback.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.IBluetoothCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Exchange with the device (each device reply ends with a status byte, 00 = ok):
 * start 01 | length(4)           -> 01 00
 * block 02 | index(2) | data     -> 02 | index(2) | 00
 * end   03 | CRC32 of the file(4) -> 03 00, then the device restarts into the new firmware.
 * No reply within 10 s, a refused reply or a lost link ends the update with onError.
 */
public abstract class BluetoothOTAManager {
    private static final int TIME_OUT = 10000;
    private static final int BLOCK_LEN = 17;

    private final Context context;
    private final List<IBluetoothCallback> callbacks = new ArrayList<>();
    private final BluetoothOTAConfigure configure = new BluetoothOTAConfigure();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IUpgradeCallback upgradeCallback;
    private BluetoothDevice otaDevice;
    private byte[] firmware;
    private int sent;
    private int blockIndex;

    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            for (IBluetoothCallback cb : new ArrayList<>(callbacks)) {
                cb.onAdapterStatus(state == BluetoothAdapter.STATE_ON, true);
            }
        }
    };

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            fail(3, "device did not answer");
        }
    };

    public BluetoothOTAManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context.registerReceiver(adapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public boolean registerBluetoothCallback(IBluetoothCallback callback) {
        return callback != null && !callbacks.contains(callback) && callbacks.add(callback);
    }

    public boolean unregisterBluetoothCallback(IBluetoothCallback callback) {
        return callbacks.remove(callback);
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return configure;
    }

    public boolean isOTA() {
        return upgradeCallback != null;
    }

    public void startOTA(IUpgradeCallback callback) {
        if (isOTA() || callback == null) {
            return;
        }
        upgradeCallback = callback;
        otaDevice = getConnectedDevice();
        callback.onStartOTA();
        if (otaDevice == null) {
            fail(1, "no device connected");
            return;
        }
        try {
            File file = new File(configure.getFirmwareFilePath());
            firmware = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int off = 0;
            while (off < firmware.length) {
                int n = in.read(firmware, off, firmware.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            in.close();
        } catch (Exception e) {
            fail(2, "firmware file: " + e.getMessage());
            return;
        }
        if (firmware.length == 0) {
            fail(2, "firmware file is empty");
            return;
        }
        callback.onProgress(0, 100f);
        sent = 0;
        blockIndex = 0;
        send(String.format("01%08x", firmware.length));
    }

    /**
     * Data the device notified; the subclass passes it on.
     */
    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if (!isOTA() || data == null || data.length < 2 || !device.equals(otaDevice)) {
            return;
        }
        if ((data[data.length - 1] & 0xFF) != 0) {
            fail(4, "device refused step " + data[0]);
            return;
        }
        if (data[0] == 0x03) {
            handler.removeCallbacks(timeOut);
            IUpgradeCallback cb = upgradeCallback;
            upgradeCallback = null;
            cb.onStopOTA();
            return;
        }
        if (data[0] == 0x02) {
            upgradeCallback.onProgress(1, sent * 100f / firmware.length);
        }
        if (sent < firmware.length) {
            int len = Math.min(BLOCK_LEN, firmware.length - sent);
            StringBuilder sb = new StringBuilder(String.format("02%04x", blockIndex++ & 0xFFFF));
            for (int i = 0; i < len; i++) {
                sb.append(String.format("%02x", firmware[sent + i] & 0xFF));
            }
            sent += len;
            send(sb.toString());
        } else {
            CRC32 crc32 = new CRC32();
            crc32.update(firmware);
            send(String.format("03%08x", crc32.getValue()));
        }
    }

    /**
     * The link to the device changed; the subclass passes it on.
     */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        for (IBluetoothCallback cb : new ArrayList<>(callbacks)) {
            cb.onConnection(device, status);
        }
        if (isOTA() && device.equals(otaDevice) && status != BluetoothProfile.STATE_CONNECTED) {
            fail(5, "link lost");
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        upgradeCallback = null;
        callbacks.clear();
        try {
            context.unregisterReceiver(adapterReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void send(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, TIME_OUT);
        if (!sendDataToDevice(otaDevice, data)) {
            fail(6, "write failed");
        }
    }

    private void fail(int code, String message) {
        handler.removeCallbacks(timeOut);
        IUpgradeCallback cb = upgradeCallback;
        upgradeCallback = null;
        if (cb != null) {
            cb.onError(new BaseError(code, message));
        }
    }
}
