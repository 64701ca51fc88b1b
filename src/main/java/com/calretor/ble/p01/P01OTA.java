/*
 * Runs a firmware update over its own GATT connection, driven by callbacks that are reposted to
 * the main looper. connectDevice loads the whole file and connects; the connection brings service
 * discovery, which enables notifications; the descriptor write sends the start frame; the lock's
 * 0100 notification starts the data packets, and each successful write of a 02 packet sends the
 * next until the CRC32 end frame goes out; a 0300 notification is success. isFinish is the shared
 * stop flag: once it is set, every queued step returns without acting.
 */
package com.calretor.ble.p01;

import android.bluetooth.BluetoothAdapter;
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
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * 固件升级 (P01, P02, 8421 box), 使用自己的 GATT 连接和锁的 OTA 服务.
 * 开始: 01 | 文件长度(4字节) -> 锁通知 01 00
 * 数据: 02 | 包序号(2字节) | 最多17字节数据, 每包写入成功后发下一包
 * 结束: 03 | CRC32(4字节) -> 锁通知 03 00 成功, 其它失败
 * 任一步10秒没有进展, 或连接断开, 回调 fail().
 */
public class P01OTA {
    public static final UUID OTA_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Together with the 1-byte type and the 2-byte index, each data packet is at most 20 bytes.
     */
    private static final int PACK_DATA_LEN = 17;
    /**
     * In milliseconds; restartTimeOut rearms it at each write and connection step, so it measures
     * idle time, not the whole update.
     */
    private static final int TIME_OUT = 10000;

    private String filePath;
    private byte[] fileData;
    /**
     * sendLen counts file bytes already handed to a write; packIndex numbers packets from 0, and
     * both are reset when the start frame goes out.
     */
    private int sendLen;
    private int packIndex;
    /**
     * Set by disconnectDevice and on the 0300 success path; each posted step and otaFail check it
     * first, so the outcome is reported once.
     */
    private boolean isFinish;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private OtaCallback otaCallback;
    /**
     * Every GATT callback reposts its work here, so the steps run one at a time in the order they
     * arrive.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("=====OTA超时");
            otaFail();
        }
    };

    public void setOTA_FilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOtaCallback(OtaCallback otaCallback) {
        this.otaCallback = otaCallback;
    }

    /**
     * 读取固件文件, 连接设备开始升级
     */
    public void connectDevice(String mac) {
        // Cleared so a new run can act and report again after an earlier one finished.
        isFinish = false;
        try {
            File file = new File(filePath);
            fileData = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int off = 0;
            // A read may return fewer bytes than asked, so it loops until the buffer is full or
            // the stream ends.
            while (off < fileData.length) {
                int n = in.read(fileData, off, fileData.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            in.close();
        } catch (Exception e) {
            Logger.d("=====OTA读取文件失败" + e.getMessage());
            otaFail();
            return;
        }
        // An empty file has nothing to send and fails before any connection.
        if (fileData.length == 0) {
            otaFail();
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            otaFail();
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // Armed before connecting, so a connection that never comes up also ends in fail().
        restartTimeOut();
        // From API 24 up the LE transport is requested explicitly.
        if (Build.VERSION.SDK_INT > 23)
            mGatt = device.connectGatt(MyApplication.getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        else
            mGatt = device.connectGatt(MyApplication.getContext(), false, gattCallback);
    }

    /**
     * 断开连接, 不再回调
     */
    public void disconnectDevice() {
        isFinish = true;
        // A null token removes every pending runnable, the timeout and any posted step alike.
        handler.removeCallbacksAndMessages(null);
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinish) {
                        return;
                    }
                    // Any state other than connected, including a drop during the transfer, fails
                    // the update.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        restartTimeOut();
                        gatt.discoverServices();
                    } else {
                        Logger.d("=====OTA连接断开");
                        otaFail();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinish) {
                        return;
                    }
                    BluetoothGattService service = gatt.getService(OTA_SERVICE_UUID);
                    BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(OTA_NOTIFY_UUID);
                    writeCharacteristic = service == null ? null : service.getCharacteristic(OTA_WRITE_UUID);
                    BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(CCCD_UUID);
                    // A missing service, either characteristic, the CCCD, or a refused
                    // notification enable all fail the update.
                    if (writeCharacteristic == null || cccd == null || !gatt.setCharacteristicNotification(notify, true)) {
                        Logger.d("=====OTA没有找到服务");
                        otaFail();
                        return;
                    }
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // Notifications arrive only after this descriptor write, and its completion in
                    // onDescriptorWrite is what starts the transfer.
                    gatt.writeDescriptor(cccd);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinish) {
                        return;
                    }
                    sendLen = 0;
                    packIndex = 0;
                    // Start frame: 01 then the file length as 4 bytes, high first, e.g. a
                    // 1000-byte file gives 01000003e8.
                    write("01" + String.format("%08x", fileData.length));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only completed 02 packets move the transfer on; the start and end frames
                    // wait for the lock's notification instead.
                    if (isFinish || value == null || value.length == 0 || value[0] != 0x02) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        otaFail();
                        return;
                    }
                    // Reports bytes handed out so far, e.g. 17 of the file length after the first
                    // packet.
                    if (otaCallback != null) {
                        otaCallback.progress(sendLen, fileData.length);
                    }
                    sendNextPack();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final String back = P01CmdBuilder.bytes2HexStr(characteristic.getValue());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinish || back == null) {
                        return;
                    }
                    Logger.d("=====OTA返回" + back);
                    // 0100 acknowledges the start frame and sends packet 0; 0300 acknowledges the
                    // CRC; any other value fails the update.
                    if (back.equals("0100")) {
                        sendNextPack();
                    } else if (back.equals("0300")) {
                        isFinish = true;
                        handler.removeCallbacks(timeOutRunnable);
                        if (otaCallback != null) {
                            otaCallback.success();
                        }
                    } else {
                        otaFail();
                    }
                }
            });
        }
    };

    private void sendNextPack() {
        // Once every byte has gone out, the next step is the end frame with a CRC32 over the whole
        // file instead of another packet.
        if (sendLen >= fileData.length) {
            CRC32 crc32 = new CRC32();
            crc32.update(fileData);
            write("03" + String.format("%08x", crc32.getValue()));
            return;
        }
        // The last packet may be shorter, e.g. a 40-byte file goes out as 17, 17 and 6 bytes.
        int len = Math.min(PACK_DATA_LEN, fileData.length - sendLen);
        byte[] pack = new byte[len];
        System.arraycopy(fileData, sendLen, pack, 0, len);
        sendLen += len;
        // The index is masked to 16 bits, so after ffff it starts again at 0000.
        write("02" + String.format("%04x", packIndex & 0xFFFF) + P01CmdBuilder.bytes2HexStr(pack));
        packIndex++;
    }

    private void write(String hex) {
        if (mGatt == null || writeCharacteristic == null) {
            otaFail();
            return;
        }
        // Rearmed before every write, so a write that never completes or is never answered trips
        // fail().
        restartTimeOut();
        writeCharacteristic.setValue(P01CmdBuilder.hexStr2Bytes(hex));
        // A write the stack refuses to start fails the update at once.
        if (!mGatt.writeCharacteristic(writeCharacteristic)) {
            otaFail();
        }
    }

    private void restartTimeOut() {
        // Removing first keeps at most one timeout queued.
        handler.removeCallbacks(timeOutRunnable);
        handler.postDelayed(timeOutRunnable, TIME_OUT);
    }

    private void otaFail() {
        // Guards against a second report: disconnectDevice sets isFinish before the callback, so
        // fail() fires at most once per run.
        if (isFinish) {
            return;
        }
        disconnectDevice();
        if (otaCallback != null) {
            otaCallback.fail();
        }
    }

    /**
     * fail and success are each reported at most once per run; progress follows each completed
     * data packet write.
     */
    public interface OtaCallback {
        void fail();

        void success();

        void progress(int sendLength, int filesLength);
    }
}
