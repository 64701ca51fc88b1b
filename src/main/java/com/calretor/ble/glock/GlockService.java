/*
 * Registers a BLE padlock with the server and scans for it by MAC address. checkDev posts the
 * lock's MAC and Bluetooth name, and the returned data picks the next step: binding with an
 * 8-character auth key, password setup with an empty key, or failure; both setup paths hand the
 * MAC to GlockMsgHandle and connect through BluetoothService. addDevice posts the lock's details
 * and calls GlockMsgHandle.setConfig on success, and addRecord uploads one open record. scanGlock,
 * checkScanRunnable and mCallback share isBleScan, isNeedBleScan, glockMac and onScanCallback to
 * run an LE scan that restarts while needed and stops once the target MAC is seen.
 */
package com.calretor.ble.glock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.bean.UploadRecord;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.gb.AddDeviceBleActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GlockService {
    /**
     * Set true by every scan result and false when the scan is stopped, so it only becomes true
     * after the first named or unnamed device is reported, not when startLeScan is called.
     */
    private boolean isBleScan = false;
    /**
     * Cleared by scanGlockStop or by finding the target; checkScanRunnable keeps restarting and
     * rescheduling only while this is true.
     */
    private boolean isNeedBleScan = true;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this service, so
     * the scan checks run on that thread.
     */
    Handler handler = new Handler();
    private onScanCallback onScanCallback;
    private String glockMac;

    /**
     * Member id and token from shared preferences go in the query string, while dmac and dbtname
     * go in the JSON body.
     */
    public void checkDev(final AddDeviceBleActivity activity, final String dmac, final String dbtname) {

        final String mid = SharePrefUtil.getString("member", "");
        final String token = SharePrefUtil.getString("token", "");
        String url = P01Url.checkDevURL + "?token=" + token
                + "&mid=" + mid;
        Map<String, String> map = new HashMap<>();
        map.put("dmac", dmac);
        map.put("dbtname", dbtname);
        JSONObject object = new JSONObject(map);
        Logger.d("=========checkDev url " + P01Url.checkDevURL);
        Logger.d("=========json " + object.toString());
        JsonObjectRequest checkDevR = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Logger.d("=========checkDevonSuccess " + response.toString());
                Responses responses = GsonUtils.fromJson(response.toString(), Responses.class);
                // The data is cast to String and read as an auth key: an 8-character value such as
                // "1A2B3C4D" goes to startBindDev, exactly "0" goes to startIntiPwd, and any other
                // length reports failure.
                if (responses.getIsSuccess() == 1) {//handler success
                    String authkey = (String) responses.getData();
                    if (authkey.length() == 8) {
                        startBindDev(dmac, authkey);
                    } else if (authkey.equals("0")) {
                        startIntiPwd(dmac);
                    } else {
                        activity.addLockFail();
                    }
                } else {
                    // Server-side failure is reported only while the activity is still alive; a
                    // network error below only shows a toast.
                    if (!activity.isFinishing()) {
                        activity.addLockFail();
                        Util.getError(responses.getErrorCode());
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("=====checkDev fali" + error.getMessage());
                ToastUtil.showToast(activity, activity.getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(checkDevR);
    }

    /**
     * Registers the MAC with an empty key in GlockMsgHandle before asking BluetoothService to
     * connect.
     */
    private void startIntiPwd(String mac) {
        GlockMsgHandle.addLock("", mac);
        BluetoothService.getInstance().connect(mac);
    }


    /**
     * Same order as startIntiPwd, but passes the server's auth key to GlockMsgHandle.
     */
    private void startBindDev(String mac, String authKey) {
        GlockMsgHandle.addLock(authKey, mac);
        BluetoothService.getInstance().connect(mac);
    }

    /**
     * Besides MAC, name and bind key, the body carries fixed values: dtype "A4", reset "1", empty
     * dbtoffkey and dauth, and the current time zone.
     */
    public void addDevice(final AddDeviceBleActivity activity, String glockmac, String glockName, String bindKey) {
        final String mid = SharePrefUtil.getString("member", "");
        final String token = SharePrefUtil.getString("token", "");
        String url = P01Url.addAuthDevice + "?token=" + token
                + "&mid=" + mid;
        Map<String, String> map = new HashMap<>();
        map.put("dmac", glockmac);
        map.put("dname", glockName);
        map.put("dbtauthkey", bindKey);
        map.put("dbtoffkey", "");
        map.put("dauth", "");
        map.put("dtype", "A4");
        map.put("reset", "1");
        map.put("timezone", Util.getCurrentTimeZone());
        JSONObject object = new JSONObject(map);
        // This Gson string is only logged; the request body is the JSONObject built from the same
        // map.
        String obj = GsonUtils.toJson(map);
        Logger.d("=========addDevice url " + P01Url.addAuthDevice);
        Logger.d("=========json " + obj);
        Logger.d("=========time " + System.currentTimeMillis());
        JsonObjectRequest addDeviceR = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Responses responses = GsonUtils.fromJson(response.toString(), Responses.class);
                // Success triggers GlockMsgHandle.setConfig; a server failure or a network error
                // both end in activity.addLockFail.
                if (responses.getIsSuccess() == 1) {//handler success
                    GlockMsgHandle.setConfig();
                } else {
                    Util.getError(responses.getErrorCode());
                    activity.addLockFail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(activity, activity.getString(R.string.request_fail));
                activity.addLockFail();
            }
        });
        MyApplication.getInstance().addToRequestQueue(addDeviceR);
    }

    /**
     * Uploads one record: the MAC as did, opener "00", open type 1, and the current time formatted
     * by Util.
     */
    public void addRecord(String mac) {
        List<UploadRecord> list = new ArrayList<>();
        UploadRecord record = new UploadRecord();
        record.setDid(mac);
        record.setDopenid("00");
        record.setDopentype(1);
        record.setDopentime(Util.getDateToString(System.currentTimeMillis()));
        list.add(record);
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        // The token is appended straight after P01Url.addRecord with no "?token=" added here,
        // unlike the other two requests.
        String url = P01Url.addRecord + token + "&mid=" + mid;
        Map<String, String> map = new HashMap<>();
        // The list is serialized to a JSON string first, so the body holds that string under
        // "list" rather than a nested array.
        map.put("list", Util.listToJson(list));
        JSONObject object = new JSONObject(map);
        Logger.d("=======json=" + object.toString());
        JsonObjectRequest addDeviceR = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=======上传操作记录列表:" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("=======" + error.getMessage(), error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(addDeviceR);
    }

    /**
     * Lets callers overwrite isBleScan, which decides whether scanGlock starts a new scan or
     * reuses the running one.
     */
    public void setBleScan(boolean bleScan) {
        isBleScan = bleScan;
    }

    public void scanGlock(String mac, onScanCallback callback) {
        // Nothing is scanned when BluetoothService already reports a connection to this same MAC.
        if (BluetoothService.isConnect && BluetoothService.mac.equals(mac)) {
            Logger.d("======挂锁已经连接不搜索");
            return;
        }
        glockMac = mac;
        isNeedBleScan = true;
        onScanCallback = callback;
        // When a scan is already running, only glockMac and the callback set above change, so that
        // scan now looks for the new MAC. Otherwise a new scan starts and any pending check is
        // removed before one is posted for 2000 ms, so only one check is queued.
        if (!isBleScan) {
            boolean startLe = BluetoothService.mbluetoothAdapter.startLeScan(mCallback);
            Logger.d("======开始搜索挂锁" + startLe);
            handler.removeCallbacks(checkScanRunnable);
            handler.postDelayed(checkScanRunnable, 2000);
        } else {
            Logger.d("======已经在搜索挂锁了");
        }
    }

    /**
     * The need flag is cleared first so a pending check will not restart the scan. If no result
     * has arrived yet, isBleScan is still false and this block is skipped; the pending check then
     * ends itself on seeing isNeedBleScan false.
     */
    public void scanGlockStop() {
        isNeedBleScan = false;
        if (isBleScan) {
            BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
            isBleScan = false;
            handler.removeCallbacks(checkScanRunnable);
        }
    }

    /**
     * Example: 2 s after scanGlock with no result yet, isBleScan is false, so the scan is started
     * again (stopped and started once more if startLeScan returns false) and the check reposts
     * every 5 s. Once a result arrives or scanning is no longer needed, it removes itself.
     */
    private Runnable checkScanRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.d("======checkScanRunnable 校验是否重启搜索挂锁：" + isNeedBleScan);
            if (!isBleScan && isNeedBleScan) {
                boolean startLe = BluetoothService.mbluetoothAdapter.startLeScan(mCallback);
                Logger.d("======checkScanRunnable 是否开始搜索成功" + startLe);
                if (!startLe) {
                    BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
                    BluetoothService.mbluetoothAdapter.startLeScan(mCallback);
                }
                handler.postDelayed(this, 5000);
            } else {
                if (isBleScan) {
                    Logger.d("======checkScanRunnable 挂锁搜索已经在进行");
                }
                if (!isNeedBleScan) {
                    Logger.d("======checkScanRunnable 自主停止搜索");
                }

                handler.removeCallbacks(this);
            }
        }
    };
    //搜索挂锁, 找到目标地址后停止搜索并回调
    public BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Any result, even from a non-target device, marks the scan as running, which stops
            // checkScanRunnable from restarting it.
            isBleScan = true;
            if (device.getName() == null) {
                return;
            }
            // Every named device's address is passed to ConnectBleTask; unnamed devices were
            // dropped above.
            ConnectBleTask.addMac(device.getAddress());
            if (device.getName().contains("eSwitch")) {
                Logger.d("======搜索挂锁" + device.getName());
            }
            // On a match, both flags are cleared before the callback, so checkScanRunnable stops
            // and a scanGlock call made from the callback starts a fresh scan.
            if (device.getAddress().equals(glockMac)) {
                BluetoothService.mbluetoothAdapter.stopLeScan(mCallback);
                isBleScan = false;
                isNeedBleScan = false;
                if (onScanCallback != null) {
                    onScanCallback.onScan(device.getName(), device.getAddress());
                }
            }
        }
    };

    private void showAddFailedDialog() {

    }

    /**
     * Receives the name and address of the device whose address matched glockMac.
     */
    public interface onScanCallback {
        void onScan(String glockName, String glockMac);
    }

    /**
     * Only clears queued handler work such as checkScanRunnable; a running LE scan is stopped by
     * scanGlockStop.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
