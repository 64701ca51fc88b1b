/*
 * Finds a BLE device by MAC within ten seconds and reports the name it advertises. getDevName arms
 * a timeout on the handler and starts an LE scan; the scan callback stops both when the target
 * address appears, while the timeout stops the scan and reports fail. All state is static, so only
 * one lookup runs at a time and a new call replaces the target and callback.
 */
package com.calretor.gb.adddev;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.calretor.ble.BluetoothService;
import com.calretor.util.MyMMKVLog;
import com.orhanobut.logger.Logger;

public class QrScanModel {

    private static GetDevNameCallBack devNameCallBack;
    private static final String TAG = "ScanBle";
    public static String devName = "";

    /**
     * new Handler() binds to the looper of the thread that first loads this class, so the timeout
     * runs on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Guards against repeat success calls from scan results that arrive after stopLeScan; each
     * getDevName resets it.
     */
    private static boolean isHasScan;

    public static void getDevName(String addr, GetDevNameCallBack devNameCallBack1) {
        isHasScan = false;
        connectMac = addr;
        devNameCallBack = devNameCallBack1;
        // The timeout is armed before the scan starts, and startScanTask first removes any earlier
        // timeout so only one stays pending.
        startScanTask();
        BluetoothService.mbluetoothAdapter.startLeScan(mCallback);
    }

    public interface GetDevNameCallBack {
        void success(String name, String mac);

        void fail();
    }

    private static void startScanTask() {
        handler.removeCallbacks(scanTimeOutRunnable);
        handler.postDelayed(scanTimeOutRunnable, 10000);
    }

    private static void stopScanTask() {
        handler.removeCallbacks(scanTimeOutRunnable);
    }

    private static String connectMac = "";

    /**
     * Cancels the timeout and the scan without calling the callback.
     */
    public static void stopConnect() {
        stopScanTask();
        BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
    }

    private static Runnable scanTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
            MyMMKVLog.addLog(TAG + "没有扫描到,停止扫描: " + connectMac);
            if (null != devNameCallBack)
                devNameCallBack.fail();
        }
    };

    private static BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results without a name are skipped, even at the target MAC, since success must
            // report a name. The address match is an exact, case-sensitive string comparison.
            if (device.getName() != null) {
                Logger.d("=====扫描" + device.getAddress());
                MyMMKVLog.addLog(TAG + " 扫描" + device.getName() + ":" + device.getAddress() + "rssi=" + rssi);
                if (device.getAddress().equals(connectMac)) {
                    Logger.d("=====已扫描到设备，停止扫描" + device.getAddress());
                    MyMMKVLog.addLog("=====已扫描到设备，停止扫描" + device.getAddress());
                    BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
                    stopScanTask();
                    if (!isHasScan) {
                        if (null != devNameCallBack) {
                            isHasScan = true;
                            devNameCallBack.success(device.getName(), device.getAddress());
                        }
                    }
                }
            }
        }
    };
}
