/*
 * Scans over BLE for the one device whose address equals a given MAC and reports it through a
 * callback. If no match arrives within 10 seconds, it reports failure instead. All state is static
 * and shared by every caller: the target MAC, the latest callback, a one-shot flag, and a
 * main-thread timeout. getDevName resets this state, arms the timeout and starts the scan on
 * BluetoothService's adapter. A match stops both the scan and the timeout; the timeout stops the
 * scan and calls fail. stopConnect cancels both without notifying anyone.
 */
package com.calretor.ble.tm.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.calretor.ble.BluetoothService;
import com.calretor.util.MyMMKVLog;
import com.orhanobut.logger.Logger;

public class ScanManager {

    public static String devName = "";//蓝牙广播名称
    private static final String TAG = ScanManager.class.getSimpleName();

    /**
     * Only one listener is held, and each getDevName call replaces it, so an earlier caller gets
     * no result once a newer search starts.
     */
    private static GetDevNameCallBack devNameCallBack;

    /**
     * Compared with device.getAddress() using exact, case-sensitive equals.
     */
    private static String connectMac = "";

    /**
     * One-shot guard. More scan results for the same device can arrive before stopLeScan takes
     * effect, so success is delivered at most once per getDevName call.
     */
    private static boolean isHasScan = false;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first loads
     * this class; the timeout runs on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Called for each advertisement seen during the scan; it stops the search on the first named
     * device whose address matches.
     */
    private static BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Nameless devices are skipped even when the address matches, so a target that
            // advertises no name ends in the timeout and fail().
            if (device.getName() == null) return;//过滤掉空名字

            Logger.d("=====扫描" + device.getAddress());
            MyMMKVLog.addLog("ScanManager 扫描" + device.getName() + ":" + device.getAddress()+ "rssi="+rssi);
            // On a match the scan is stopped and the timeout cancelled first, so fail() cannot
            // follow a success.
            if (device.getAddress().equals(connectMac)) {
                Logger.d("=====已扫描到设备，停止扫描" + device.getAddress());
                MyMMKVLog.addLog("=====已扫描到设备，停止扫描" + device.getAddress());
                BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
                stopScanTask();
                if (!isHasScan && devNameCallBack != null) {
                    isHasScan = true;
                    devNameCallBack.success(device);
                }
            }
        }
    };

    /**
     * Runs 10000 ms after startScanTask unless cancelled; it stops the scan and reports failure.
     */
    private static Runnable scanTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
            MyMMKVLog.addLog("ScanManager没有扫描到,停止扫描: " + connectMac);
            if (devNameCallBack != null){
                devNameCallBack.fail();
            }
        }
    };

    //获取蓝牙设备
    public static void getDevName(String macStr, GetDevNameCallBack devNameCallBack1) {
        // The flag, MAC and callback are set before the scan starts, so the very first result is
        // checked against the new target.
        isHasScan = false;
        connectMac = macStr;
        devNameCallBack = devNameCallBack1;
        startScanTask();
        BluetoothService.mbluetoothAdapter.startLeScan(mCallback);
    }

    private static void startScanTask() {
        // Any pending timeout is removed first, so a repeated call restarts the 10-second window
        // instead of leaving an older timeout to fire early.
        handler.removeCallbacks(scanTimeOutRunnable);
        handler.postDelayed(scanTimeOutRunnable, 10000);
    }

    private static void stopScanTask() {
        handler.removeCallbacks(scanTimeOutRunnable);
    }


    /**
     * Cancels an ongoing search silently; neither success nor fail is called.
     */
    public static void stopConnect() {
        stopScanTask();
        BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
    }


    /**
     * Contract: success receives the matched device, and fail is called only after the 10-second
     * timeout.
     */
    public interface GetDevNameCallBack {
        void success(BluetoothDevice device);

        void fail();
    }

}
