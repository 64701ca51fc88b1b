/*
 * Connects to a BLE device by MAC address through static state shared by every caller.
 * connectDevice connects directly if the MAC is in a cache that scans fill; otherwise it starts a
 * scan, and the scan callback connects when the MAC appears. One Timer runs the 10-second
 * timeouts: a failed direct connect falls back to scanning, a scan that finds nothing sends
 * message 10 to the caller's handler, and a connect after a scan that does not finish sends
 * message 20. Separately, a main-looper runnable checks the background scan every 5 seconds while
 * it is enabled, and that scan fills the cache.
 */
package com.calretor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.calretor.util.MyMMKVLog;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectBleTask {

    /**
     * A single Timer thread runs both timeout kinds; scanTask and connectTask each hold at most
     * one pending task, which is cancelled and nulled before being replaced.
     */
    private static Timer timer = new Timer();
    private static TimerTask scanTask;
    private static TimerTask connectTask;
    public static String devName = "";
    //缓存扫描到的设备mac
    private static HashMap<String, Integer> cacheDeviceMap = new HashMap<>();

    private static String connectMac = "";
    private static Handler handler;
    //缓存时写入的初始值
    private static final int INTI_CACHE_COUNT = 200;

    private static BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            Logger.d("=====ConnectBleTask LeScanCallback" + device.getAddress());

            ConnectBleTask.addMac(device.getAddress());
            MyMMKVLog.addLog("cb 扫描" + device.getName() + ":" + device.getAddress() + "rssi=" + rssi);
            // Only the target MAC starts a connection, while every result is cached through
            // addMac. The not-found timeout is cancelled and scanning stopped before the
            // after-scan connect timeout is armed.
            if (device.getAddress().equals(connectMac)) {
                //扫描到了蓝牙
                devName = device.getName();
                Logger.d("=====停止扫描开始连接" + connectMac);
                stopScanTask();
                BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
                MyMMKVLog.addLog("cb 已经扫描到mac开始连接");
                startConnectTaskAfterScan();
                BluetoothService.getInstance().connect(connectMac);
            }
        }
    };

    //有缓存则直接连接，否则先扫描再连接
    public static void connectDevice(String connectMac, Handler handler) {
        ConnectBleTask.connectMac = connectMac;
        ConnectBleTask.handler = handler;
        Logger.d("=======connectMac" + ConnectBleTask.connectMac);
        // Another device counts as connected when BluetoothService.mac differs from the target and
        // isConnect is set; it is disconnected before the new attempt.
        if (!BluetoothService.mac.equals(ConnectBleTask.connectMac) && BluetoothService.isConnect) {
            //有其他设备连接
            Logger.d("=======connectDevice 当前有不同设备在连接-->断开连接");
            MyMMKVLog.addLog("cb 当前有不同设备在连接-->断开连接");
            BluetoothService.getInstance().disconnectPeripheral();
        }
        // Clearing both timeouts stops a task from an earlier request from firing against the new
        // MAC and handler.
        stopScanTask();
        stopConnectTask();
        // Example: with "AA" cached, a direct connect starts under a 10 s timeout. If that
        // expires, the task disconnects and scans, and 10 s more without seeing "AA" sends message
        // 10.
        boolean isContain = cacheDeviceMap.containsKey(connectMac);
        MyMMKVLog.addLog("====是否包含设备?" + isContain);
        if (isContain) {
            //有缓存，直接去连接
            startConnectTask();
            BluetoothService.getInstance().connect(connectMac);
        } else {
            //没有缓存，直接发起扫描
            MyMMKVLog.addLog("cb 没有缓存扫描再连接");
            startScanTask();
            BluetoothService.mbluetoothAdapter.startLeScan(mCallback);
        }

    }

    //10秒之内扫描不到就结束扫描
    private static void startScanTask() {
        stopScanTask();
        scanTask = new TimerTask() {
            @Override
            public void run() {
                //没有扫描到
                BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
                handler.sendEmptyMessage(10);
                MyMMKVLog.addLog("cb 没有扫描到" + connectMac);
            }
        };
        // Runs once after 10000 ms; message 10 tells the handler the MAC was not seen.
        timer.schedule(scanTask, 1000 * 10);
    }

    private static void stopScanTask() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    //结束连接任务
    public static void stopConnect() {
        stopScanTask();
        stopConnectTask();
        // Stops only the connect scan on mCallback; the background scan on bgCallback keeps
        // running.
        BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
    }

    //开启连接任务,直接连接失败，需要搜索以后再连接
    private static void startConnectTask() {
        MyMMKVLog.addLog("cb 直连连接开始" + connectMac);
        stopConnectTask();
        connectTask = new TimerTask() {
            @Override
            public void run() {
                BluetoothService.getInstance().disconnectPeripheral();
                Logger.d("=======尝试连接失败，扫描再连接");
                MyMMKVLog.addLog("cb 直连连接失败，扫描再连接");
                startScanTask();
                BluetoothService.mbluetoothAdapter.startLeScan(mCallback);
            }
        };
        // If stopConnectTask is not called within 10000 ms, the direct attempt is treated as
        // failed and a scan is started instead.
        timer.schedule(connectTask, 1000 * 10);
    }

    //开启连接任务,扫描后连接超时，提示连接失败
    private static void startConnectTaskAfterScan() {
        stopConnectTask();
        connectTask = new TimerTask() {
            @Override
            public void run() {
                BluetoothService.getInstance().disconnectPeripheral();
                Logger.d("=======连接失败报错");
                MyMMKVLog.addLog("cb af连接超时，提示失败");
                // Message 20 means the device was found by scanning but the connection did not
                // complete within 10 s.
                handler.sendEmptyMessage(20);
            }
        };
        timer.schedule(connectTask, 1000 * 10);
    }

    public static void stopConnectTask() {
        if (connectTask != null) {
            connectTask.cancel();
            connectTask = null;
        }
    }


    private static boolean isScanBackstage = false;
    /**
     * Only bgCallback sets isBgScan, on its first named result; once set, checkBgRunnable no
     * longer restarts the scan.
     */
    private static boolean isBgScan = false;

    private static Handler scanHandle = new Handler(Looper.getMainLooper());


    /**
     * Re-posts itself every 5 s on the main looper in both branches, so after it is first posted
     * it keeps running. While background scanning is disabled it stops the scan on each pass; when
     * enabled and no result has arrived yet, it stops and restarts the scan.
     */
    private static Runnable checkBgRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isScanBackstage) {
                //如果不需要后台扫描，取消
                Logger.d("----设置停止后台扫描");
                BluetoothService.mbluetoothAdapter.stopLeScan(bgCallback);
                //5秒后再次检查
                scanHandle.postDelayed(this, 5 * 1000L);
                return;
            }
            if (isBgScan) {
                Logger.d("----后台扫描已经启动，不重复启动");
            } else {

                Logger.d("----后台扫描没有启动，开始启动");

                if (BluetoothService.mbluetoothAdapter != null) {

                    BluetoothService.mbluetoothAdapter.stopLeScan(bgCallback);
                    BluetoothService.mbluetoothAdapter.startLeScan(bgCallback);
                }
            }
            scanHandle.postDelayed(this, 5 * 1000L);
        }
    };

    /**
     * 设置是否需要后台扫描
     *
     * @param isScanBackstage true:后台扫描 false：停止后台扫描
     */
    public static void setScanBackstage(boolean isScanBackstage) {

        // Enabling starts a scan at once; removeCallbacks before posting keeps a single chain of
        // pending checks.
        ConnectBleTask.isScanBackstage = isScanBackstage;
        if (!isScanBackstage) {
            //如果不需要后台扫描，取消
            BluetoothService.mbluetoothAdapter.stopLeScan(bgCallback);
            return;
        }
        if (BluetoothService.mbluetoothAdapter != null) {
            BluetoothService.mbluetoothAdapter.startLeScan(bgCallback);
        }

        scanHandle.removeCallbacks(checkBgRunnable);
        scanHandle.postDelayed(checkBgRunnable, 5 * 1000L);
    }

    //后台扫描回调
    private static BluetoothAdapter.LeScanCallback bgCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            //后台扫描，缓存扫描到的设备
            if (device.getName() == null) {
                return;
            }
            isBgScan = true;

            if (!cacheDeviceMap.containsKey(device.getAddress())) {
                // Existing entries are not overwritten; every value stored is INTI_CACHE_COUNT,
                // and only key presence is ever read.
                cacheDeviceMap.put(device.getAddress(), INTI_CACHE_COUNT);
            }
        }
    };

    public static void addMac(String mac) {
        if (!cacheDeviceMap.containsKey(mac)) {
            cacheDeviceMap.put(mac, INTI_CACHE_COUNT);
        }
    }

    public static void cleanMac(String mac) {
        // After removal, the next connectDevice for this MAC scans before connecting.
        cacheDeviceMap.remove(mac);
    }

    public static void cleancacheDeviceMap() {
        cacheDeviceMap.clear();
    }
}
