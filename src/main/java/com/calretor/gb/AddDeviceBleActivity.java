/*
 * Lets the user pick a nearby Bluetooth LE lock from a live scan list and runs the add flow for
 * that lock's type. The scan callback keeps only devices whose names match isMyDevice, derives a
 * type and a huanxing flag from each advertisement, and keeps deviceListMap and the adapter's list
 * in step, with flagged entries sorted first. Tapping an item stops scanning, sets the device type
 * on BluetoothService and starts that type's check. Results come back as broadcasts, which
 * onReceive routes to the handler for the type BluetoothService reports. Each path ends in
 * addLockSuccess or addLockFail, which reset the loading overlay and canTouch.
 */
package com.calretor.gb;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.adapter.AddBleRvAdapter;
import com.calretor.application.MyApplication;
import com.calretor.bean.AddBluetoothDevice;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.ScanRecord;
import com.calretor.ble.ScanRecordUtils;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.ble.glock.GlockMsgHandle;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.other.UseHelpActivity;
import com.calretor.gb.p02.modle.P02Service;
import com.calretor.url.P01Url;
import com.calretor.util.DialogUtil;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.BoxAddDeviceSetAdminDialog;
import com.calretor.view.WaveLoadingView;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 添加蓝牙锁
 */
public class AddDeviceBleActivity extends BaseActivity implements View.OnClickListener, AddBleRvAdapter.CallBack {
    /**
     * Set to this activity in onCreate, so toasts and dialogs built inside anonymous callbacks
     * still have the activity as their context.
     */
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout rel_back;
    private RecyclerView lv_gatt_device;
    /**
     * Created the first time a box password prompt is needed and reused for every later prompt.
     */
    BoxAddDeviceSetAdminDialog boxAddDeviceSetAdminDialog;

    /**
     * 连接结果界面
     */
    private LinearLayout linear_success;
    /**
     * Static, so its value outlives the activity. itemClick overwrites it on each tap, the type
     * handlers and server calls read it, and success writes it to the "spoi" preference.
     */
    public static String devMac = "";
    private TextView tv_tong_time;

    private Button btn_control;//开始控制

    /**
     * 添加失败界面
     */
    private TextView tv_connect_title;
    private TextView tv_connect_titles;
    private Button btn_user_log;
    private Button btn_reconnect;
    private LinearLayout linear_fail;


    /**
     * 正在添加
     */
    private WaveLoadingView waveLoadingView;
    private LinearLayout loadingLL;
    private RelativeLayout rel_disconnect;

    /**
     * Never read.
     */
    private String TAG = "AddNewDeviceActivity";

    /**
     * Schedules only the glock timeout task. onDestroy cancels it, and after that the timer cannot
     * schedule again.
     */
    private Timer timer = new Timer();
    /**
     * While an add is running this is false and rel_back is disabled with it, so one add cannot be
     * started on top of another.
     */
    private boolean canTouch = true;//是否可以返回，如果不可以，就点击按钮 不理
    private String devName = "";

    /**
     * Filled from the server response in apiDeviceGetKey. The same value is sent to the lock by
     * setKey and later uploaded by upLoadDevice, so the lock and the server hold the same key.
     */
    private String A1key = "";//请求服务器获取的key
    /**
     * Read from preferences in initData and sent to the A1 lock as the admin number after the
     * upload succeeds.
     */
    private String userNo = "";//用户id

    private AddBleRvAdapter addBleRvAdapter;

    /**
     * Reset on each item click and set by addLockSuccess. Both addLockFail overloads return early
     * while it is true, so a late failure broadcast, such as a disconnect after success, cannot
     * replace the success screen.
     */
    boolean isAddSuccess = false;

    //p01管理员弹框
    private Dialog edtDialog;
    private EditText nameEd;
    private TextView tipsTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_ble);
        context = this;

        // initView must run before initData, because initData attaches listeners and the adapter
        // to views that initView looks up.
        initView();
        initData();

        // The receiver picks its handler by device type, not by action, so every type's action
        // strings are registered together here. Each handler tests only the actions it cares
        // about.
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(BluetoothService.action);
        wifiFilter.addAction(BluetoothService.writeTimeoutAction);

        wifiFilter.addAction(BluetoothService.addMember);
        wifiFilter.addAction(BluetoothService.addError);
        wifiFilter.addAction(BluetoothService.times);
        wifiFilter.addAction(BluetoothService.msg);

        wifiFilter.addAction("GL_ADD_LOCK_CHANGE_PWD_SUCCESS");
        wifiFilter.addAction("GL_ADD_LOCK_SUCCESS");
        wifiFilter.addAction("GL_ADD_LOCK_FAIL");

        wifiFilter.addAction("P01_ADD_LOCK_SUCCESS");
        wifiFilter.addAction("P01_ADD_LOCK_FAIL");
        wifiFilter.addAction("P01_RESET_LOCK");
        wifiFilter.addAction("P01_ADD_LOCK_CONFIG_MANGER_PWD");
        wifiFilter.addAction("P01_ADD_LOCK_CHECK_MANGER_PWD");

        wifiFilter.addAction("TM_ADD_LOCK_SUCCESS");
        wifiFilter.addAction("TM_ADD_LOCK_FAIL");

        wifiFilter.addAction("addDevCheckDevice");
        wifiFilter.addAction("addDevCheckCode");
        wifiFilter.addAction("addDevSuccess");
        wifiFilter.addAction("addDevFail");

        // The receiver is registered before scanning begins, and scanning starts straight away to
        // fill the list through leScanCallback.
        this.registerReceiver(receiver, wifiFilter);
        BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // itemClick sets needSend to false for the length of an add, and it is restored here when
        // the screen closes.
        BluetoothService.needSend=true;
        // Pairs with registerReceiver in onCreate.
        this.unregisterReceiver(receiver);
        // Clears the glock task reference. timer.cancel then drops any other task still scheduled.
        stopGlockTask();
        timer.cancel();
        // Guards the stopLeScan call against a missing adapter.
        if (BluetoothService.getInstance().mbluetoothAdapter != null &&
                leScanCallback != null) {
            BluetoothService.getInstance().mbluetoothAdapter.stopLeScan
                    (leScanCallback);
        }
    }

    private void initData() {
        userNo = SharePrefUtil.getString("userNo", "");
        rel_back.setOnClickListener(this);
        rel_disconnect.setOnClickListener(this);
        btn_reconnect.setOnClickListener(this);
        btn_user_log.setOnClickListener(this);
        btn_control.setOnClickListener(this);
        // Starts with no data. Rows are added only by leScanCallback.
        addBleRvAdapter = new AddBleRvAdapter(null);
        addBleRvAdapter.setCallBack(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lv_gatt_device.setLayoutManager(layoutManager);
        lv_gatt_device.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        lv_gatt_device.setAdapter(addBleRvAdapter);

        refreshLayout.setColorSchemeResources(R.color.main_color);
        // Pull-to-refresh clears both the map and the list, so each device comes back as new on
        // its next advertisement. The spinner is stopped at once because scanning is still
        // running.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                deviceListMap.clear();
                addBleRvAdapter.setNewData(null);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void initView() {
        rel_back = findViewById(R.id.rel_back);
        refreshLayout = findViewById(R.id.add_dev_refresh);
        lv_gatt_device = findViewById(R.id.lv_gatt_device);

        linear_success = findViewById(R.id.linear_success);

        tv_tong_time = findViewById(R.id.tv_tong_time);
        btn_control = findViewById(R.id.btn_control);

        tv_connect_title = findViewById(R.id.tv_connect_title);
        tv_connect_titles = findViewById(R.id.tv_connect_titles);

        btn_user_log = findViewById(R.id.btn_user_log);
        btn_reconnect = findViewById(R.id.btn_reconnect);
        linear_fail = findViewById(R.id.linear_fail);


        waveLoadingView = findViewById(R.id.waveLoadingView);
        loadingLL = findViewById(R.id.rel_windows);
        rel_disconnect = findViewById(R.id.rel_disconnect);
    }


    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            // Stores devMac under "spoi", removes two activities from the application's list and
            // finishes with result code 10 so the caller can tell a device was added.
            case R.id.btn_control: {
                canTouch = true;
                rel_back.setEnabled(true);
                linear_success.setVisibility(View.GONE);
                SharePrefUtil.putString("spoi", devMac);

                MyApplication.getInstance().removeActivity("DeviceListActivity");
                MyApplication.getInstance().removeActivity("AddDeviceTypeActivity");

                this.setResult(10);
                finish();
                break;
            }
            // Resumes scanning and hides the failure panel. addLockFail has already emptied the
            // list, so it rebuilds from fresh advertisements.
            case R.id.btn_reconnect:
                BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);
                linear_fail.setVisibility(View.GONE);
                canTouch = true;
                rel_back.setEnabled(true);

                break;
            case R.id.btn_user_log:
                linear_fail.setVisibility(View.GONE);
                canTouch = true;
                rel_back.setEnabled(true);
                it.setClass(context, UseHelpActivity.class);
                startActivity(it);

                break;
            case R.id.rel_back:
                finish();

                break;
            // Cancels an add in progress: drops the connection, cancels the glock timeout,
            // restores input, hides the overlay and resumes scanning. isAddSuccess is left
            // unchanged.
            case R.id.rel_disconnect: {

                BluetoothService.getInstance().disconnectPeripheral();
                stopGlockTask();
                canTouch = true;
                rel_back.setEnabled(true);

                waveLoadingView.stop();
                loadingLL.setVisibility(View.GONE);
                BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);

                break;
            }
        }
    }

    @Override
    public void itemClick(String devName, String mac, String type) {
        if (!canTouch) {//是否可以点击
            return;
        }
        isAddSuccess = false;
        Logger.d("=======蓝牙添加开始");
        MyMMKVLog.addLog("蓝牙添加开始");
        // Drops any existing connection before a new device is contacted.
        if (BluetoothService.isConnect) {
            BluetoothService.getInstance().disconnectPeripheral();
        }

        // Scanning pauses during an add. addLockFail, the reconnect button or the disconnect
        // button restart it.
        BluetoothService.mbluetoothAdapter.stopLeScan(leScanCallback);
        BluetoothService.needSend=false;

        this.devName = devName;
        devMac = mac;
        addLockLoading();
        // The type string comes from getDevType through the adapter row. Each branch sets the type
        // on BluetoothService before anything else, so later broadcasts reach the matching
        // handler. Only A4 gets a timeout task. A1 connects directly, and its flow continues in
        // handleA1. Any other value, including the "" that getDevType returns without manufacturer
        // data, fails at once.
        if (type.equals("A4")) {
            BluetoothService.getInstance().setDevTypeGlock();
            startGlockTask();
            glockService.checkDev(this, devMac, devName);
        } else if (type.equals("01")) {
            BluetoothService.getInstance().setDevTypeP01();
            p01Service.checkDevice(this, devMac, devName);
        } else if (type.equals("02")) {
            BluetoothService.getInstance().setDevTypeP02();
            p02Service.checkDevice(this, devMac, devName);
        } else if (type.equals("TMH")) {
            BluetoothService.getInstance().setDevTypeTM();
            tmService.checkDevice(this, devMac, devName);
        } else if (type.equals("A3")) {
            BluetoothService.getInstance().setDevTypeBox();
            boxServer.checkDev(this, devMac, devName);
        } else if (type.equals("A1")) {
            BluetoothService.getInstance().setDevTypeA1();
            BluetoothService.getInstance().connect(devMac);
        } else {
            ToastUtil.showToast(this, getString(R.string.device_add_type_error));
            addLockFail(getString(R.string.device_add_type_error), false);
        }

    }

    /**
     * Blocks taps and the back button and shows the wave overlay until addLockSuccess or
     * addLockFail runs.
     */
    void addLockLoading() {
        canTouch = false;
        rel_back.setEnabled(false);
        loadingLL.setVisibility(View.VISIBLE);
        waveLoadingView.start();
    }


    /**
     * Shows the success panel, ends the connection and cancels the glock timeout. isAddSuccess is
     * set last, and from then on addLockFail does nothing. Scanning is not restarted here, because
     * btn_control finishes the activity.
     */
    public void addLockSuccess() {
        waveLoadingView.stop();
        canTouch = true;
        rel_back.setEnabled(true);
        loadingLL.setVisibility(View.GONE);
        linear_success.setVisibility(View.VISIBLE);
        ToastUtil.showToast(context, getString(R.string.add_success));
        BluetoothService.getInstance().disconnectPeripheral();
        stopGlockTask();
        isAddSuccess = true;
    }


    /**
     * isShowTips controls whether the extra line tv_connect_titles appears below errorMsg. The TM,
     * box and P01 reset paths pass true.
     */
    public void addLockFail(String errorMsg, boolean isShowTips) {
        if (isAddSuccess) {
            return;
        }
        waveLoadingView.stop();
        canTouch = true;
        rel_back.setEnabled(true);
        loadingLL.setVisibility(View.GONE);
        tv_connect_title.setText(errorMsg);
        if (isShowTips) {
            tv_connect_titles.setVisibility(View.VISIBLE);
        } else {
            tv_connect_titles.setVisibility(View.GONE);
        }
        linear_fail.setVisibility(View.VISIBLE);

        // The map and the list are cleared together, and scanning restarts so the list rebuilds
        // from fresh advertisements.
        deviceListMap.clear();
        addBleRvAdapter.setNewData(null);
        BluetoothService.getInstance().disconnectPeripheral();
        BluetoothService.getInstance().mbluetoothAdapter.startLeScan(leScanCallback);

        stopGlockTask();
        if (edtDialog != null && edtDialog.isShowing()) {
            edtDialog.dismiss();
        }
        // The log entry also records what callMethodAndLine returns, so each failure can be traced
        // to its caller.
        MyMMKVLog.addLog("addLockFail " + callMethodAndLine());
    }

    /**
     * Runs the same steps as the overload above, with the fixed add_error text and no extra line.
     */
    public void addLockFail() {
        if (isAddSuccess) {
            return;
        }
        waveLoadingView.stop();
        canTouch = true;
        rel_back.setEnabled(true);
        loadingLL.setVisibility(View.GONE);
        tv_connect_title.setText(getString(R.string.add_error));
        tv_connect_titles.setVisibility(View.GONE);
        linear_fail.setVisibility(View.VISIBLE);

        deviceListMap.clear();
        addBleRvAdapter.setNewData(null);
        BluetoothService.getInstance().disconnectPeripheral();
        BluetoothService.getInstance().mbluetoothAdapter.startLeScan(leScanCallback);

        stopGlockTask();
        if (edtDialog != null && edtDialog.isShowing()) {
            edtDialog.dismiss();
        }
        MyMMKVLog.addLog("addLockFail " + callMethodAndLine());
    }


    /*******************扫描蓝牙相关********************/

    /**
     * 修改列表中设备的唤醒状态
     */
    private void changeState(String mac, int state) {
        // Linear search by address that stops at the first match. An address missing from the list
        // leaves the data untouched.
        for (int i = 0; i < addBleRvAdapter.getData().size(); i++) {
            if (addBleRvAdapter.getData().get(i).getBluetoothDevice().getAddress().equals(mac)) {
                addBleRvAdapter.getData().get(i).setHuanxing(state);
                break;
            }
        }
    }

    /**
     * 对比 deviceListMap 之前设备唤醒状态和扫描到的是否一致，如果不一致，则需要返回true
     */
    boolean isStateChange(String mac, boolean isHuanxings) {

        // deviceListMap holds "1" or "0". The result is false only when the stored value matches
        // the new flag. For example, stored "0" with flag true gives true, and an unknown address
        // (null) also gives true.
        String state = deviceListMap.get(mac);
        if ("1".equals(state) && isHuanxings) {
            return false;
        }

        if ("0".equals(state) && !isHuanxings) {
            return false;
        }

        return true;
    }

    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(
                final BluetoothDevice device, final int rssi,
                final byte[] scanRecord) {
            // Unnamed devices are skipped. This also keeps isMyDevice and the name checks below
            // from seeing null.
            if (device.getName() == null) {
                return;
            }

            if (!isMyDevice(device.getName())) {
                return;
            }
            // Every matching device is passed to ConnectBleTask.addMac, even if it is already
            // listed.
            ConnectBleTask.addMac(device.getAddress());
            // Each matching advertisement also ages the live counters of the other eSwitch
            // entries. See checkLive.
            checkLive(device.getName(), device.getAddress());
            boolean isHuanxings = isHuanxing(device.getName(), scanRecord);

            //如果已经添加了且状态没变，则直接返回不处理
            if (deviceListMap.containsKey(device.getAddress()) && !isStateChange(device.getAddress(), isHuanxings)) {
                return;
            }

            // A known address reaches this point only when its flag has changed. A new address is
            // added as 0 or 1 depending on the flag.
            String notify = "0";
            if (deviceListMap.containsKey(device.getAddress())) {//包含设备，只是广播状态改变
                if (isHuanxings) {
                    changeState(device.getAddress(), 1);
                    notify = "1";
                } else {
                    changeState(device.getAddress(), 0);
                    notify = "0";
                }
                deviceListMap.put(device.getAddress(), notify);

                // Sorts by isHuanxing in descending order, so entries with 1 come before entries
                // with 0. The values are 0 or 1, so the subtraction cannot overflow.
                Collections.sort(addBleRvAdapter.getData(), new Comparator<AddBluetoothDevice>() {
                    @Override
                    public int compare(AddBluetoothDevice o1, AddBluetoothDevice o2) {
                        return o2.isHuanxing() - o1.isHuanxing();
                    }
                });
                addBleRvAdapter.notifyDataSetChanged();
            } else if (!deviceListMap.containsKey(device.getAddress()) && !isHuanxings) {// 不包含设备，且为站立
                deviceListMap.put(device.getAddress(), "0");
                String type = getDevType(device.getName(), scanRecord);
                addBleRvAdapter.addData(new AddBluetoothDevice(0, type, device));

            } else if (!deviceListMap.containsKey(device.getAddress()) && isHuanxings) {// 不包含设备 且为唤醒
                // A new flagged entry is appended and then sorted to the front with the other
                // flagged entries.
                deviceListMap.put(device.getAddress(), "1");
                String type = getDevType(device.getName(), scanRecord);
                addBleRvAdapter.addData(new AddBluetoothDevice(1, type, device));
                Collections.sort(addBleRvAdapter.getData(), new Comparator<AddBluetoothDevice>() {
                    @Override
                    public int compare(AddBluetoothDevice o1, AddBluetoothDevice o2) {
                        return o2.isHuanxing() - o1.isHuanxing();
                    }
                });
                addBleRvAdapter.notifyDataSetChanged();
            } else {
                Logger.d(device.getName() + "======？？？包含==" + deviceListMap.containsKey(device.getAddress()) + "唤醒==" + isHuanxings);
            }
        }
    };


    /**
     * Mirrors the adapter's list: address to the last seen flag as "1" or "0". Every place that
     * clears or removes from one also does so from the other.
     */
    private Map<String, String> deviceListMap = new HashMap<>();//地址，是否站立
    /**
     * Holds live counters only for eSwitch addresses. See checkLive.
     */
    private Map<String, Integer> scanLiveMap = new HashMap<>();//地址，存活状态

    boolean isMyDevice(String name) {
        // Substring matches, so each of these markers is accepted anywhere in the name.
        if (name.contains("1Lock")) return true;
        if (name.contains("eLock")) return true;
        if (name.contains("eSwitch")) return true;
        if (name.contains("P01")) return true;
        if (name.contains("eSBox")) return true;
        if (name.contains("TMH")) return true;
        return false;
    }

    /**
     * 获取devtype
     */
    String getDevType(String name, byte[] scanRecord) {
        String devType = "A1";
        // Name checks come first: names containing "1Lock" are A1 and names containing "TMH" are
        // TMH, without reading the scan record.
        if (!TextUtils.isEmpty(name) && name.contains("1Lock")) {
            return "A1";
        }

        if (!TextUtils.isEmpty(name) && name.contains("TMH")) {
            return "TMH";
        }

        // Other names take their type from the first manufacturer-specific id, and an
        // advertisement without one gives "".
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        //解析devType
        if (record.getManufacturerSpecificData() == null || record.getManufacturerSpecificData().size() == 0) {
            return "";
        }
        // The id becomes uppercase hex, and a three-digit result is padded to four so the prefix
        // check sees two leading characters. For example, id 0x1A3 becomes "1A3", then "01A3", and
        // maps to "01". 0xA501 gives "A501", which maps to "A3". Ids that match no prefix keep the
        // default "A1".
        String code = Integer.toHexString(record.getManufacturerSpecificData().keyAt(0)).toUpperCase(Locale.US);
        if (code.length() == 3) {
            code = "0" + code;
        }
        if (code.startsWith("A1")) {//A1
            devType = "A1";
        } else if (code.startsWith("A5")) {
            devType = "A3";
        } else if (code.startsWith("A4")) {
            devType = "A4";
        } else if (code.startsWith("01")) {
            devType = "01";
        } else if (code.startsWith("02")) {
            devType = "02";
        }
        Logger.d(name + "======devType =" + devType);
        return devType;
    }

    /**
     * 判断是否为唤醒状态,一种是switch，一种是 挂锁
     */
    private boolean isHuanxing(String name, byte[] scanRecord) {
        boolean isHuanxing = false;
        // eSwitch names are treated as flagged without reading the record.
        if (!TextUtils.isEmpty(name) && name.contains("eSwitch")) {
            isHuanxing = true;
            return isHuanxing;
        }

        // For names starting "TM", two characters are taken from the text of the service UUID
        // list: the pair just before its last two characters. A list text ending in "0100]" gives
        // "01", which means flagged. An empty or missing list gives false.
        if (name.startsWith("TM")) {
            List<ParcelUuid> uuids = ScanRecordUtils.parseFromBytes(scanRecord).getServiceUuids();
            if (uuids != null && uuids.size() != 0) {
                String tMac = uuids.toString().trim();
                String lockState = tMac.substring(tMac.length() - 5, tMac.length() - 3);
                Logger.d("=====tm state==" + lockState);
                if (lockState.equals("01")) {//开启
                    isHuanxing = true;
                } else {//关闭
                    isHuanxing = false;
                }
                return isHuanxing;
            }
            return isHuanxing;
        }

        // Every other device reads its flag from the first manufacturer-specific id. With no id
        // the result is false.
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        if (record.getManufacturerSpecificData() == null || record.getManufacturerSpecificData().size() == 0) {
            return isHuanxing;
        }
        String code = Integer.toHexString(record.getManufacturerSpecificData().keyAt(0)).toUpperCase(Locale.US);
        if (TextUtils.isEmpty(code)) {
            return isHuanxing;
        }

        // Four-digit hex ids use their last two digits as one byte. The flag is the last character
        // of the bit string Util.byteToBit returns for that byte. For example, "A401" uses "01",
        // and "A400" uses "00". Three-digit ids also use their last two digits. Ids of any other
        // length give false.
        if (code.length() == 4) {
            String binaryXin = Util.byteToBit(Util.hexStr2Bytes(code.substring(2))[0]);
            if (binaryXin.substring(binaryXin.length() - 1).equals("1")) {//心跳以及唤醒
                isHuanxing = true;
            } else {//只是心跳
                isHuanxing = false;
            }
        } else if (code.length() == 3) {
            String binaryXin = Util.byteToBit(Util.hexStr2Bytes(code.substring(1))[0]);
            if (binaryXin.substring(binaryXin.length() - 1).equals("1")) {//心跳以及唤醒
                isHuanxing = true;
            } else {//只是心跳
                isHuanxing = false;
            }
        }
        return isHuanxing;
    }

    void checkLive(String name, String mac) {
        // Only an eSwitch's own advertisement refills its counter to 20. Counters fall only when
        // some other matching, non-eSwitch device advertises, and each such advertisement lowers
        // every stored counter by one.
        if (name.startsWith("eSwitch")) {//重置存活计数
            scanLiveMap.put(mac, 20);
        } else {
            for (Iterator<Map.Entry<String, Integer>> it = scanLiveMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Integer> item = it.next();
                if (item.getKey().equals(mac)) {
                    continue;
                }

                // A counter filled to 20 reaches 0 after 20 such advertisements, and the 21st
                // removes the entry from scanLiveMap, deviceListMap and the list. put on an
                // existing key does not change the HashMap's structure, so iteration can continue,
                // and the removal itself goes through the iterator.
                if (scanLiveMap.get(item.getKey()) > 0) {
                    scanLiveMap.put(item.getKey(), scanLiveMap.get(item.getKey()) - 1);
                } else {//小于0，删除
                    Logger.d("======搜不到广播包  " + item.getKey());
                    it.remove();
                    deviceListMap.remove(item.getKey());
                    removeDevFromList(item.getKey());//删除
                }
            }
        }
    }

    void removeDevFromList(String mac) {
        // Removes only the first row with this address, through the iterator, and refreshes the
        // view.
        for (Iterator<AddBluetoothDevice> it = addBleRvAdapter.getData().iterator(); it.hasNext(); ) {
            AddBluetoothDevice add = it.next();
            if (add.getBluetoothDevice().getAddress().equals(mac)) {
                it.remove();
                addBleRvAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * 蓝牙广播信息
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("======receiver  back mac ==" + BluetoothService.mac);
            Logger.d("======receiver  back action ==" + intent.getAction());
            // Independent checks on the type that itemClick set, so each broadcast goes only to
            // the handler for the device being added.
            if (BluetoothService.getInstance().isDevTypeA1()) {
                handleA1(intent);
            }
            if (BluetoothService.getInstance().isGlock()) {//A4
                handlerGlock(intent);
            }

            if (BluetoothService.getInstance().isDevTypeP01()) {//01
                handlerP01(intent);
            }

            if (BluetoothService.getInstance().isDevTypeP02()) {//02
                handlerP02(intent);
            }

            if (BluetoothService.getInstance().isDevTypeTM()) {//TM
                handlerTm(intent);
            }
            if (BluetoothService.getInstance().isDevTypeBox()) {//A3
                handlerBox(intent);
            }
        }

    };

    /**
     * Created as an activity field, so it runs on the thread that built the activity. That lets
     * the timer thread's message 20 reach addLockFail where the views can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20:
                    addLockFail(getString(R.string.add_error), false);
                    break;
            }
        }
    };


    /**
     * A1
     */
    void handleA1(Intent intent) {
        // The A1 chain runs in this order: connect status "true" → apiDeviceGetKey after 500 ms →
        // setKey command → msg broadcast with setKey → time command and upLoadDevice →
        // AddMPermisson → addMember or addError.
        if (intent.getAction().equals(BluetoothService.action)) {
            if (intent.getStringExtra("status").equals("true")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyMMKVLog.addLog("连接成功开始获取服务器密码");
                        apiDeviceGetKey();
                    }
                }, 500);
            } else {
                ToastUtil.showToast(context, getString(R.string.connect_text6));
                addLockFail(getString(R.string.connect_text6), false);
                MyMMKVLog.addLog(devName + "连接失败");

            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            addLockFail(getString(R.string.add_error), false);
            MyMMKVLog.addLog(devName + "写入数据超时");
        }

        if (intent.getAction().equals(BluetoothService.msg)) {
            // A setKey reply other than "1" shows the device_reset_p toast and the extra failure
            // line.
            if (intent.getStringExtra("setKey") != null) {
                if ("1".equals(intent.getStringExtra("setKey"))) {
                    // The time is sent to the lock before the upload. Its reply arrives as the
                    // times broadcast handled below.
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.addDeviceSetTime(getTime()));
                    MyMMKVLog.addLog("setkey 成功，上报服务器");
                    upLoadDevice(devMac, devName, A1key);
                } else {
                    ToastUtil.showToast(context, getString(R.string.device_reset_p));
                    addLockFail(getString(R.string.add_error), true);
                    MyMMKVLog.addLog("setkey  fail");
                }
            }
        }

        // Only updates the time line on the success panel. It does not change whether the add
        // succeeds.
        if (intent.getAction().equals(BluetoothService.times)) {
            if (intent.getBooleanExtra("times", false)) {
                tv_tong_time.setText(getString(R.string.tong_time_success));
            } else {
                tv_tong_time.setText(getString(R.string.tong_time_fail));
                ToastUtil.showToast(this, getString(R.string.tong_time_fail));
            }
        }
        // addMember closes the A1 chain as a success.
        if (intent.getAction().equals(BluetoothService.addMember)) {
            MyMMKVLog.addLog(devName + "添加门锁成功");
            addLockSuccess();
        }

        if (intent.getAction().equals(BluetoothService.addError)) {
            addLockFail(getString(R.string.add_error), false);
            MyMMKVLog.addLog(devName + "下发管理员代号失败");
        }
    }


    /**************** glock 挂锁部分********************/
    private void handlerGlock(Intent intent) {
        Logger.d(" ==========handlerGlock action:" + intent.getAction());
        // Only a failed connect is acted on here. After a successful connect the next step is the
        // GL_ADD_LOCK_CHANGE_PWD_SUCCESS broadcast handled below.
        if (intent.getAction().equals(BluetoothService.action)) {
            if (!intent.getStringExtra("status").equals("true")) {
                addLockFail(getString(R.string.connect_text6), false);
            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            addLockFail(getString(R.string.add_error), false);
        }

        if (intent.getAction().equals("GL_ADD_LOCK_SUCCESS")) {//添加设备成功
            addLockSuccess();
            // The address is stored under "spoi" as soon as the glock add succeeds, and
            // btn_control stores it again.
            SharePrefUtil.putString("spoi", devMac);
        }

        if (intent.getAction().equals("GL_ADD_LOCK_CHANGE_PWD_SUCCESS")) {
            Logger.d("=========挂锁写入密码成功，上报服务器");

            //获取新密码
            String A4Key = GlockMsgHandle.getNewPassword();
            // The new password is read from GlockMsgHandle and reported through
            // glockService.addDevice. The add finishes when GL_ADD_LOCK_SUCCESS or
            // GL_ADD_LOCK_FAIL arrives, or when the 25 s task fires.
            glockService.addDevice(this, devMac, devName, A4Key);
        }

        if (intent.getAction().equals("GL_ADD_LOCK_FAIL")) {//添加设备失败
            Logger.d("=========挂锁添加失败");
            addLockFail(getString(R.string.add_error), false);
        }

    }

    //挂锁超时Task
    private TimerTask glockAddTask;

    /**
     * 25 s after the glock add starts, the timer thread sends message 20. The handler then runs
     * addLockFail on the thread the handler belongs to, where the views can be touched.
     * stopGlockTask cancels it on success, on failure, on cancel and in onDestroy.
     */
    void startGlockTask() {
        // Each call builds a new task and replaces the field, so stopGlockTask cancels only the
        // latest one.
        glockAddTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(20);
            }
        };
        timer.schedule(glockAddTask, 25000);
    }

    /**
     * Cancels the task and clears the field, so calling this twice, or with no task, does nothing.
     */
    void stopGlockTask() {
        if (glockAddTask != null) {
            glockAddTask.cancel();
            glockAddTask = null;
        }
    }


    /**************** P01挂锁********************/
    private void handlerP01(Intent intent) {
        Logger.d(" ==========handlerP01 action:" + intent.getAction());
        if (intent.getAction().equals(BluetoothService.action)) {
            if (!intent.getStringExtra("status").equals("true")) {
                addLockFail(getString(R.string.connect_text6), false);
            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            addLockFail(getString(R.string.add_error), false);
        }

        if (intent.getAction().equals("P01_ADD_LOCK_SUCCESS")) {//添加设备成功
            // The success broadcast hands off to p01Service.addDevice for the next step. This
            // handler does not call addLockSuccess itself.
            p01Service.addDevice(this);
        }

        if (intent.getAction().equals("P01_RESET_LOCK")) {//提示密码不对，lock端为空，需要复位
            Logger.d("=========p01添加失败，密钥不对-->提示复位");
            addLockFail(getString(R.string.add_error), true);
        }

        if (intent.getAction().equals("P01_ADD_LOCK_FAIL")) {//添加设备失败
            Logger.d("=========p01添加失败");
            addLockFail(getString(R.string.add_error), false);
        }

        // Both admin password prompts share one dialog and differ only in the tip text.
        if (intent.getAction().equals("P01_ADD_LOCK_CONFIG_MANGER_PWD")) {//配置管理员密码

            showSetAdminDialog(getString(R.string.admin_pwd_tips));
        }

        if (intent.getAction().equals("P01_ADD_LOCK_CHECK_MANGER_PWD")) {//检查管理员密码
            showSetAdminDialog(getString(R.string.admin_pwd_tips_check));
        }

    }

    /**
     * p02 挂锁
     */
    private void handlerP02(Intent intent) {
        Logger.d(" ==========handlerP02 action:" + intent.getAction());
        if (intent.getAction().equals(BluetoothService.action)) {
            if (!intent.getStringExtra("status").equals("true")) {
                addLockFail(getString(R.string.connect_text6), false);
            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            addLockFail(getString(R.string.add_error), false);
        }

        // P02 uses the P01 action strings, and only the type check in onReceive tells the two
        // apart. The callback checks isFinishing first, so it does not update views once the
        // activity is closing.
        if (intent.getAction().equals("P01_ADD_LOCK_SUCCESS")) {//添加设备成功
            p02Service.addDevice(new P02Service.AddDeviceCallBack() {
                @Override
                public void onSuccess() {
                    if (AddDeviceBleActivity.this.isFinishing()) return;
                    addLockSuccess();
                }

                @Override
                public void onFail() {
                    if (AddDeviceBleActivity.this.isFinishing()) return;
                    addLockFail(getString(R.string.add_error), false);
                }
            });
        }

        if (intent.getAction().equals("P01_RESET_LOCK")) {//提示密码不对，lock端为空，需要复位
            Logger.d("=========p02添加失败，密钥不对-->提示复位");
            addLockFail(getString(R.string.add_error), true);
        }

        if (intent.getAction().equals("P01_ADD_LOCK_FAIL")) {//添加设备失败
            Logger.d("=========p02添加失败");
            addLockFail(getString(R.string.add_error), false);
        }

    }

    private void showSetAdminDialog(String tip) {

        // A new dialog is built when none exists or the current one is showing. A hidden one is
        // reused, with its tip replaced and its input cleared.
        if (edtDialog == null || edtDialog.isShowing()) {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);

            tipsTv = edtDialog.findViewById(R.id.dialog_ed_name_tips);
            tipsTv.setText(tip);
            nameEd = edtDialog.findViewById(R.id.dialog_ed_name_ed);
            nameEd.setHint(R.string.admin_pwd_bit_limit);
            nameEd.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout tvOk = edtDialog.findViewById(R.id.dialog_ed_name_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pwd = nameEd.getText().toString().trim();
                    // Input must be non-empty, 6 to 10 characters long and not "123456". A failed
                    // check shows a toast and keeps the dialog open.
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtil.showToast(context, getString(R.string.admin_pwd_not_empty));
                        return;
                    }
                    if (pwd.length() < 6 || pwd.length() > 10) {
                        ToastUtil.showToast(context, getString(R.string.admin_pwd_bit_limit));
                        return;
                    }
                    if (pwd.equals("123456")) {
                        ToastUtil.showToast(context, getString(R.string.admin_pwd_not_1234));
                        return;
                    }

                    // The accepted password goes to P01MsgHandle, and the dialog is dropped so the
                    // next prompt builds a new one.
                    P01MsgHandle.setAdminPwd(pwd);

                    edtDialog.dismiss();
                    edtDialog = null;
                }
            });
            View cancel = edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the prompt ends the whole add as a failure.
                    if (edtDialog != null && edtDialog.isShowing()) {
                        edtDialog.dismiss();
                        edtDialog = null;
                        addLockFail(getString(R.string.add_error), false);
                    }
                }
            });

            edtDialog.show();
        } else {
            tipsTv.setText(tip);
            nameEd.setText("");
            edtDialog.show();
        }

    }

    /**************** Tm 挂锖********************/
    private void handlerTm(Intent intent) {
        Logger.d(" ==========handlerTm action:" + intent.getAction());
        if (intent.getAction().equals(BluetoothService.action)) {
            // After a successful connect, TmcMsgHandle.resetDev starts on this device.
            // TM_ADD_LOCK_SUCCESS then hands off to tmService.addDevice.
            if (intent.getStringExtra("status").equals("true")) {
                TmcMsgHandle.resetDev(devName);

            } else {
                addLockFail(getString(R.string.connect_text6), false);
            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            addLockFail(getString(R.string.add_error), false);
        }

        if (intent.getAction().equals("TM_ADD_LOCK_SUCCESS")) {//重置成功
            tmService.addDevice(this);
        }

        if (intent.getAction().equals("TM_ADD_LOCK_FAIL")) {
            // An error code, if present, is appended to the message. For example, code "3" gives
            // the add_error text followed by "3". The extra failure line is shown in either case.
            String code = intent.getStringExtra("tm_error_code");
            if (TextUtils.isEmpty(code)) {
                addLockFail(getString(R.string.add_error), true);
            } else {
                addLockFail(getString(R.string.add_error) + code, true);
            }

        }

    }


    /*************  Box 智能设备***************/
    private void handlerBox(Intent intent) {
        Logger.d(" handlerA3DeviceAction action=====" + intent.getAction());
        if (intent.getAction().equals(BluetoothService.action)) {
            if (!intent.getStringExtra("status").equals("true")) {
                // Each failure path first closes any tip dialog opened by DialogUtil, so it is not
                // left over the failure panel.
                DialogUtil.dismissDialog();
                addLockFail(getString(R.string.connect_text6), false);
            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            DialogUtil.dismissDialog();
            addLockFail(getString(R.string.add_error), false);
            MyMMKVLog.addLog(devName + "写入数据超时");
        }

        // Shows a tip only, and its button just closes it. The flow goes on when the next
        // broadcast arrives.
        if (intent.getAction().equals("addDevCheckDevice")) {//检查本地密码
            DialogUtil.showOnlyTipsDialog(this, getString(R.string.box_add_chek_local_pwd), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog();
                }
            });
        }

        if (intent.getAction().equals("addDevCheckCode")) {//配置本地密码
            DialogUtil.dismissDialog();
            // The tip dialog is closed before the password prompt opens.
            showAdddevCheckPasswordDialog();
        }

        if (intent.getAction().equals("addDevSuccess")) {//上报添加设备
            DialogUtil.dismissDialog();
            //获取新密码
            String BoxKey = BoxMsgHandle.getNewPassword();
            boxServer.addDevice(this, devMac, devName, BoxKey);

        }

        if (intent.getAction().equals("addDevFail")) {//添加设备失败
            DialogUtil.dismissDialog();
            addLockFail(getString(R.string.add_error), true);
            MyMMKVLog.addLog("蓝牙 box添加失败");
        }
    }


    private void showAdddevCheckPasswordDialog() {
        // Created once and reused. Entering a password passes it to BoxMsgHandle.addDeviceSetCode.
        // Cancelling calls BoxMsgHandle.resetDev, and no failure is raised here.
        if (boxAddDeviceSetAdminDialog == null) {
            boxAddDeviceSetAdminDialog = new BoxAddDeviceSetAdminDialog(this);
        }
        boxAddDeviceSetAdminDialog.showDialog(new BoxAddDeviceSetAdminDialog.EdPwdCallback() {
            @Override
            public void pwd(String password) {
                BoxMsgHandle.addDeviceSetCode(password);
            }

            @Override
            public void cancel() {
                Logger.d("========点击取消按钮");
                BoxMsgHandle.resetDev();
            }
        });

    }


    /**
     * 获取当前时间及星期
     */
    public static String getTime() {
        // Formats the current time in the default locale, then parses the date part back to find
        // the weekday. parse reads from the start of the text, so the time part after the date is
        // ignored.
        SimpleDateFormat dateFormatDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtTime = dateFormatDt.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(dtTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday, so a Wednesday gives "3".
        // The value goes through Util.buo and is appended directly after the time text.
        String week = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
        week = Util.buo(week);
        dtTime = dtTime + week;
        return dtTime;
    }

    /**
     * 通信：获取单片机初始化Key
     */
    private void apiDeviceGetKey() {
        // Token and member id from preferences go into the query string, and the POST body is an
        // empty JSON object.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> paramsQ = new HashMap<String, String>();

        JSONObject s = new JSONObject(paramsQ);
        s.toString();

        JsonObjectRequest addDeviceRequest = new JsonObjectRequest(Request.Method.POST, P01Url.getStrKey + token + "&mid=" + member,
                s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger.d("=====获取密钥 response received");
                Gson gson = new Gson();
                Responses data = gson.fromJson(response.toString(), Responses.class);
                // isSuccess 1 means data holds the key, which is stored in A1key and sent with
                // setKey. The lock's answer comes back as the msg broadcast in handleA1. Any other
                // value passes the error code to Util.getError and fails the add.
                if (data.getIsSuccess() == 1) {
                    MyMMKVLog.addLog("服务器密码获取成功开始写入数据");
                    A1key = data.getData().toString();
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.setKey(A1key));
                } else {
                    Util.getError(data.getErrorCode());
                    addLockFail(getString(R.string.add_error), false);
                    MyMMKVLog.addLog("服务器密码获取失败");

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error fails the add the same way as a rejected response, after a
                // request_fail toast.
                ToastUtil.showToast(context, getString(R.string.request_fail));
                addLockFail(getString(R.string.add_error), false);
                MyMMKVLog.addLog("服务器密码获取失败");
            }
        });

        MyApplication.getInstance().addToRequestQueue(addDeviceRequest);
    }


    /**
     * 通信：上报删除设备
     */
    private void removeMember() {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> paramsQ = new HashMap<String, String>();
        // Posts only the device address. The response is checked only to report an error code
        // through Util.getError, and no screen state changes.
        paramsQ.put("dmac", devMac);
        JSONObject s = new JSONObject(paramsQ);

        Logger.d("=====s:" + s.toString());

        JsonObjectRequest addDeviceRequest = new JsonObjectRequest(Request.Method.POST, P01Url.removeMember + token + "&mid=" + member,
                s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger.d("=====获取密钥:" + response.toString());
                Gson gson = new Gson();
                Responses data = gson.fromJson(response.toString(), Responses.class);
                if (data.getIsSuccess() != 1) {
                    Util.getError(data.getErrorCode());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });

        MyApplication.getInstance().addToRequestQueue(addDeviceRequest);
    }


    /**
     * 蓝牙锁 上报给服务器
     */
    private void upLoadDevice(final String mac, final String name, String key) {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        // Every upload is sent with reset "1", type "A1", the current time zone and the key the
        // lock has just accepted.
        Map<String, String> paramsQ = new HashMap<String, String>();
        paramsQ.put("dmac", mac);
        paramsQ.put("dname", name);
        paramsQ.put("dstrkey", key);
        paramsQ.put("reset", "1");
        paramsQ.put("dtype", "A1");
        paramsQ.put("timezone", Util.getCurrentTimeZone());

        JSONObject s = new JSONObject(paramsQ);
        Logger.d("=====upLoadDevice:" + mac);

        JsonObjectRequest addDeviceRequest = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceAdd + token + "&mid=" + member,
                s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger.d("=====upLoadDevice back:" + response.toString());
                Gson gson = new Gson();
                Responses data = gson.fromJson(response.toString(), Responses.class);
                // On success the address is stored under "spoi". After 50 ms AddMPermisson(userNo)
                // is sent, and the lock answers with the addMember or addError broadcast handled
                // in handleA1.
                if (data.getIsSuccess() == 1) {

                    SharePrefUtil.putString("spoi", mac);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyMMKVLog.addLog("开始写入管理员序号");
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.AddMPermisson(userNo));
                        }
                    }, 50);
                } else {
                    Util.getError(data.getErrorCode());
                    addLockFail(getString(R.string.add_error), false);
                    MyMMKVLog.addLog("upLoadDevice fail");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error fails the add even though the lock has already accepted the key.
                ToastUtil.showToast(context, getString(R.string.request_fail));
                addLockFail(getString(R.string.add_error), false);
                MyMMKVLog.addLog("upLoadDevice fail VolleyError error");
            }
        });

        MyApplication.getInstance().addToRequestQueue(addDeviceRequest);
    }


}
