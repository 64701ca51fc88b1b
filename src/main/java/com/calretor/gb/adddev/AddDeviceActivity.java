/*
 * Lets the user add a Bluetooth device, either by picking it from a live BLE scan list or by
 * scanning a QR verification code. The LE scan callback filters advertisements by name and records
 * each address's state ("0" or "1") in deviceListMap. It keeps the adapter list sorted with
 * state-1 rows first, and checkLive drops eSwitch rows that stop advertising. Picking a row stops
 * scanning, shows the loading view and hands the device to an add model chosen by type. Broadcasts
 * from BluetoothService are forwarded to the model matching the current device type. Each model's
 * success or fail callback drives showSuccessView or showFailView, and showFailView clears the
 * list and restarts scanning.
 */
package com.calretor.gb.adddev;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.calretor.adapter.AddBleRvAdapter;
import com.calretor.application.MyApplication;
import com.calretor.bean.AddBluetoothDevice;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.ScanRecord;
import com.calretor.ble.ScanRecordUtils;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.other.UseHelpActivity;
import com.calretor.util.DialogUtil;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BoxAddDeviceSetAdminDialog;
import com.calretor.view.WaveLoadingView;
import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 添加设备
 */

public class AddDeviceActivity extends BaseActivity implements AddBleRvAdapter.CallBack {

    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.add_dev_to_scan)
    ImageView addDevToScan;

    /**
     * Set to this activity in onCreate and used for toasts.
     */
    Context context;
    private String TAG = "AddDeviceActivity";
    private String devName = "";
    /**
     * Address of the device being added. It is set by itemClick or by the QR path, and toMaim
     * saves it under the "spoi" key.
     */
    public String devMac = "";

    @BindView(R.id.add_dev_fail_title)
    TextView addDevFailTitle;
    @BindView(R.id.add_dev_fail_tips)
    TextView addDevFailTips;
    @BindView(R.id.add_dev_fail_ll)
    LinearLayout addDevFailLl;
    @BindView(R.id.add_dev_fail_retry)
    Button addDevFailRetry;
    @BindView(R.id.add_dev_fail_use)
    Button addDevFailUse;
    @BindView(R.id.add_dev_loading_ll)
    LinearLayout addDevLoadingLl;
    @BindView(R.id.add_dev_loading_wl)
    WaveLoadingView addDevLoadingWl;
    @BindView(R.id.add_dev_loading_disconnect)
    RelativeLayout addDevLoadingDisconnect;
    @BindView(R.id.add_dev_success_ll)
    LinearLayout addDevSuccessLl;
    @BindView(R.id.add_dev_ok)
    Button addDevOk;
    @BindView(R.id.add_dev_rv)
    RecyclerView addDevRv;
    @BindView(R.id.add_dev_refresh)
    SwipeRefreshLayout addDevRefresh;
    /**
     * Set by showSuccessView and cleared by showLoadingView. While it is true, showFailView
     * ignores failures, so a late error or timeout cannot replace the success view.
     */
    boolean isAddSuccess = false;

    private boolean canTouch = true;//正在添加时不能点击列表
    private AddBleRvAdapter addBleRvAdapter;
    /**
     * A key's presence is what stops onLeScan from adding the same address twice, so this map must
     * always be cleared together with the adapter data.
     */
    private Map<String, String> deviceListMap = new HashMap<>();//<mac,0普通广播1唤醒广播>

    /**
     * Called for each advertisement while scanning. It adds, updates or re-sorts rows in
     * addBleRvAdapter according to deviceListMap.
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            // Nameless advertisements are dropped because every later check works on the name.
            if (device.getName() == null) {
                return;
            }
            if (!isMyDevice(device.getName())) {
                return;
            }
            // Each matching advertisement is passed to ConnectBleTask and counts as one tick for
            // the checkLive countdowns before the list logic runs.
            ConnectBleTask.addMac(device.getAddress());
            checkLive(device.getName(), device.getAddress());
            boolean huanxing = isHuanxing(device.getName(), bytes);
            // A known address whose state is unchanged needs no update. Example: the map holds "0"
            // and huanxing is false, so isStateChange returns false and the callback returns.
            if (deviceListMap.containsKey(device.getAddress()) && !isStateChange(device.getAddress(), huanxing)) {
                return;
            }
            // A known address whose state flipped: the row and the map are updated, then the list
            // is re-sorted so state-1 rows move to the top.
            if (deviceListMap.containsKey(device.getAddress())) {
                if (huanxing) {
                    changeState(device.getAddress(), 1);//0普通 1唤醒
                    deviceListMap.put(device.getAddress(), "1");
                } else {
                    changeState(device.getAddress(), 0);
                    deviceListMap.put(device.getAddress(), "0");
                }
                Collections.sort(addBleRvAdapter.getData(), new Comparator<AddBluetoothDevice>() {
                    @Override
                    public int compare(AddBluetoothDevice o1, AddBluetoothDevice o2) {
                        // Sorts by descending state. With values 1 and 0, o2 minus o1 puts state-1
                        // rows first, and Collections.sort is stable, so rows of equal state keep
                        // their order.
                        return o2.isHuanxing() - o1.isHuanxing();
                    }
                });
                addBleRvAdapter.notifyDataSetChanged();
            } else if (!deviceListMap.containsKey(device.getAddress()) && !huanxing) {
                deviceListMap.put(device.getAddress(), "0");
                String devType = getDevType(device.getName(), bytes);
                addBleRvAdapter.addData(new AddBluetoothDevice(0, devType, device));
            } else if (!deviceListMap.containsKey(device.getAddress()) && huanxing) {
                deviceListMap.put(device.getAddress(), "1");
                String devType = getDevType(device.getName(), bytes);
                addBleRvAdapter.addData(new AddBluetoothDevice(1, devType, device));
                Collections.sort(addBleRvAdapter.getData(), new Comparator<AddBluetoothDevice>() {
                    @Override
                    public int compare(AddBluetoothDevice o1, AddBluetoothDevice o2) {
                        return o2.isHuanxing() - o1.isHuanxing();
                    }
                });
                addBleRvAdapter.notifyDataSetChanged();
            } else {
                Logger.d(device.getName() + "======？？？包含==" + deviceListMap.containsKey(device.getAddress()) + "唤醒==" + huanxing);
            }
        }
    };
    /**
     * Countdown per address. Only eSwitch addresses are ever inserted (with 20), so only they can
     * expire from the list.
     */
    private Map<String, Integer> scanLiveMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_add_device);
        // Views must be bound before initData, which configures addDevRv and addDevRefresh.
        ButterKnife.bind(this);
        initData();
        registerCmdReceiver();
        // Scanning starts only after the adapter and receiver exist, because the callback writes
        // into addBleRvAdapter.
        BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the flag that itemClick and the A1 QR path clear before an add.
        BluetoothService.needSend = true;
        // Pairs with registerCmdReceiver in onCreate.
        unregisterReceiver(receiver);
        // Removes any pending timeout, so the handler cannot call showFailView after the activity
        // is gone.
        stopGlockTimeOut();
        if (leScanCallback != null) {
            BluetoothService.mbluetoothAdapter.stopLeScan(leScanCallback);
        }
        // Each add method hands the models callbacks that touch this activity's views, so every
        // model is told to clean its callback here.
        AddA1Model.getModel().cleanCallBack();
        AddBoxModel.getModel().cleanCallBack();
        AddGlockModel.getModel().cleanCallBack();
        AddP01Model.getModel().cleanCallBack();
        AddP02Model.getModel().cleanCallBack();
        AddTmModel.getModel().cleanCallBack();

    }

    private void initData() {
        // The adapter starts with no data; rows arrive only through onLeScan.
        addBleRvAdapter = new AddBleRvAdapter(null);
        addBleRvAdapter.setCallBack(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        addDevRv.setLayoutManager(manager);
        addDevRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        addDevRv.setAdapter(addBleRvAdapter);
        addDevRefresh.setColorSchemeResources(R.color.main_color);
        addDevRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The map must be cleared along with the list. Otherwise onLeScan would treat
                // every still-advertising address as known and never add its row back.
                deviceListMap.clear();
                addBleRvAdapter.setNewData(null);
                // Stops the spinner at once. The list refills from later advertisements of the
                // scan already running, not from a new scan call.
                addDevRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Listens for BluetoothService's own actions plus the string actions used by the per-type add
     * flows. It must be registered before any add starts, and onDestroy unregisters it.
     */
    private void registerCmdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction(BluetoothService.addMember);
        filter.addAction(BluetoothService.addError);
        filter.addAction(BluetoothService.times);
        filter.addAction(BluetoothService.msg);
        filter.addAction("GL_ADD_LOCK_CHANGE_PWD_SUCCESS");
        filter.addAction("GL_ADD_LOCK_SUCCESS");
        filter.addAction("GL_ADD_LOCK_FAIL");
        filter.addAction("P01_ADD_LOCK_SUCCESS");
        filter.addAction("P01_ADD_LOCK_FAIL");
        filter.addAction("P01_RESET_LOCK");
        filter.addAction("P01_ADD_LOCK_CONFIG_MANGER_PWD");
        filter.addAction("P01_ADD_LOCK_CHECK_MANGER_PWD");
        filter.addAction("TM_ADD_LOCK_SUCCESS");
        filter.addAction("TM_ADD_LOCK_FAIL");
        filter.addAction("addDevCheckDevice");
        filter.addAction("addDevCheckCode");
        filter.addAction("addDevSuccess");
        filter.addAction("addDevFail");
        registerReceiver(receiver, filter);
    }


    /**
     * Passes every intent to each add model whose device type BluetoothService currently reports.
     * The checks are independent ifs, so routing depends on BluetoothService's state, not on the
     * action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("======receiver  back mac ==" + BluetoothService.mac);
            Logger.d("======receiver  back action ==" + intent.getAction());
            if (BluetoothService.getInstance().isDevTypeA1()) {
                AddA1Model.getModel().handleA1(intent);
            }
            if (BluetoothService.getInstance().isDevTypeBox()) {
                AddBoxModel.getModel().handlerBox(intent);
            }
            if (BluetoothService.getInstance().isGlock()) {
                AddGlockModel.getModel().handlerGlock(intent);
            }
            if (BluetoothService.getInstance().isDevTypeP01()) {
                AddP01Model.getModel().handlerP01(intent);
            }
            if (BluetoothService.getInstance().isDevTypeP02()) {
                AddP02Model.getModel().handlerP02(intent);
            }
            if (BluetoothService.getInstance().isDevTypeTM()) {
                AddTmModel.getModel().handlerTm(intent);
            }

        }
    };

    /**
     * Retry and the loading view's disconnect button both go back to the scan list, which also
     * restarts scanning.
     */
    @OnClick({R.id.rel_back, R.id.add_dev_to_scan, R.id.add_dev_loading_disconnect, R.id.add_dev_ok, R.id.add_dev_fail_retry, R.id.add_dev_fail_use})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.add_dev_to_scan:
                toScan();
                break;
            case R.id.add_dev_loading_disconnect:
                showDevListView();
                break;
            case R.id.add_dev_ok:
                toMaim();
                break;
            case R.id.add_dev_fail_retry:
                showDevListView();
                break;
            case R.id.add_dev_fail_use:
                toUseHelp();
                break;
        }
    }

    /**
     * Resets to the scan list first, so this screen is back in list mode when the user returns
     * from help.
     */
    private void toUseHelp() {
        showDevListView();
        startActivity(new Intent(this, UseHelpActivity.class));
    }

    /**
     * Ends a successful add. It unlocks the UI, saves devMac under "spoi", asks MyApplication to
     * remove the two named activities, and returns result code 10 before finishing.
     */
    private void toMaim() {
        canTouch = true;
        relBack.setEnabled(true);
        SharePrefUtil.putString("spoi", devMac);
        MyApplication.getInstance().removeActivity("DeviceListActivity");
        MyApplication.getInstance().removeActivity("AddDeviceTypeActivity");
        setResult(10);
        finish();
    }

    /**
     * Adapter callback for a tapped row. It starts the add for the given name, address and type.
     */
    @Override
    public void itemClick(final String devName, final String devMac, final String devType) {
        // Ignored while an add is running. showLoadingView clears canTouch, and the list, success
        // and fail views set it again.
        if (!canTouch) {
            return;
        }
        this.devName = devName;
        this.devMac = devMac;
        Logger.d("======蓝牙添加开始" + this.devName + "===" + this.devMac);
        MyMMKVLog.addLog("蓝牙添加开始" + this.devName + "===" + this.devMac);
        // Drops any existing link so the add model starts from a disconnected state.
        if (BluetoothService.isConnect) {
            BluetoothService.getInstance().disconnectPeripheral();
        }
        // Scanning stays off for the whole add; showDevListView and showFailView restart it.
        BluetoothService.mbluetoothAdapter.stopLeScan(leScanCallback);
        BluetoothService.needSend = false;
        showLoadingView();
        // The type string comes from getDevType, and each value maps to one add method.
        if (devType.equals("01")) {
            addP01(this.devName, this.devMac);
        } else if (devType.equals("02")) {
            addP02(this.devName, this.devMac);
        } else if (devType.equals("TMH")) {
            addTmLock(this.devName, this.devMac);
        } else if (devType.equals("A1")) {
            addA1Lock(this.devName, this.devMac);
        } else if (devType.equals("A3")) {
            addBox(this.devName, this.devMac);
        } else if (devType.equals("A4")) {
            // Only the A4 path arms the timeout. After 50 * 500 = 25000 ms it shows a generic
            // failure, unless success or failure cancels it first.
            startGlockTimeOut();
            addGlock(this.devName, this.devMac);
        } else {
            ToastUtil.showToast(context, getString(R.string.device_add_type_error));
            showDevListView();
        }
    }




    /**
     * Returns from loading or failure to the scan list. It unlocks touch and back, hides the
     * loading and failure panels, drops the connection and restarts scanning, but keeps the
     * current rows and map.
     */
    void showDevListView(){
        canTouch = true;
        relBack.setEnabled(true);
        addDevLoadingWl.stop();
        addDevLoadingLl.setVisibility(View.GONE);
        addDevFailLl.setVisibility(View.GONE);
        BluetoothService.getInstance().disconnectPeripheral();
        BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);
    }

    /**
     * Locks the list and the back button, and resets isAddSuccess so that failures during this
     * attempt are shown.
     */
    void showLoadingView(){
        canTouch = false;
        isAddSuccess = false;
        relBack.setEnabled(false);
        addDevLoadingWl.start();
        addDevLoadingLl.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the models' success callbacks and for a B1 QR code. It also cancels the A4
     * timeout and drops the connection.
     */
    public void showSuccessView(){
        canTouch = true;
        relBack.setEnabled(true);
        isAddSuccess = true;
        addDevLoadingWl.stop();
        addDevLoadingLl.setVisibility(View.GONE);
        addDevSuccessLl.setVisibility(View.VISIBLE);
        ToastUtil.showToast(context, getString(R.string.add_success));
        stopGlockTimeOut();
        BluetoothService.getInstance().disconnectPeripheral();
    }

    /**
     * msg becomes the failure title, and isLongErr decides whether the extra tips text is visible.
     */
    public void showFailView(String msg, boolean isLongErr){
        if(isAddSuccess){
            return;
        }
        canTouch = true;
        relBack.setEnabled(true);
        addDevLoadingWl.stop();
        addDevLoadingLl.setVisibility(View.GONE);
        addDevFailLl.setVisibility(View.VISIBLE);
        addDevFailTitle.setText(msg);
        if(isLongErr){
            addDevFailTips.setVisibility(View.VISIBLE);
        }else{
            addDevFailTips.setVisibility(View.GONE);
        }
        // The list and map are cleared together and scanning restarts, so devices reappear only
        // from fresh advertisements.
        addBleRvAdapter.setNewData(null);
        deviceListMap.clear();
        stopGlockTimeOut();
        BluetoothService.getInstance().disconnectPeripheral();
        BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);
        // Logs the failure together with the result of callMethodAndLine.
        MyMMKVLog.addLog("showFailView " + callMethodAndLine());
    }


    /**
     * Linear search by address. Only the first matching row is updated, and the caller re-sorts
     * and notifies the adapter.
     */
    private void changeState(String devMac, int isHuanxing) {
        for (int i = 0; i < addBleRvAdapter.getData().size(); i++) {
            if (addBleRvAdapter.getData().get(i).getBluetoothDevice().getAddress().equals(devMac)) {
                addBleRvAdapter.getData().get(i).setHuanxing(isHuanxing);
                break;
            }
        }
    }

    /**
     * Compares the new state with the stored one. An address absent from the map gives null, which
     * matches neither case, so it counts as changed.
     */
    boolean isStateChange(String devMac, boolean huanxing) {
        String state = deviceListMap.get(devMac);
        if ("1".equals(state) && huanxing) {
            return false;
        } else if ("0".equals(state) && !huanxing) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Substring match on the advertised name. A name containing any one of the six markers is
     * accepted, anywhere in the string.
     */
    boolean isMyDevice(String devName) {
        if (devName.contains("1Lock")) {
            return true;
        }
        if (devName.contains("eLock")) {
            return true;
        }
        if (devName.contains("eSwitch")) {
            return true;
        }
        if (devName.contains("P01")) {
            return true;
        }
        if (devName.contains("eSBox")) {
            return true;
        }
        if (devName.contains("TMH")) {
            return true;
        }
        return false;
    }

    /**
     * Name markers decide first: a "1Lock" name always gives "A1" and a "TMH" name gives "TMH".
     * Otherwise the type comes from the first manufacturer-specific data key in the scan record.
     */
    String getDevType(String devName, byte[] scanRecord) {
        // The default "A1" is returned when the key's hex text matches none of the prefixes below.
        String devType = "A1";
        if (!TextUtils.isEmpty(devName) && devName.contains("1Lock")) {
            return "A1";
        }
        if (!TextUtils.isEmpty(devName) && devName.contains("TMH")) {
            return "TMH";
        }
        ScanRecord scanRecords = ScanRecord.parseFromBytes(scanRecord);
        if (scanRecords.getManufacturerSpecificData() == null || scanRecords.getManufacturerSpecificData().size() == 0) {
            return "";
        }
        // Example: key 0x1A2 becomes "1A2", is padded to "01A2" and yields "01". Key 0xA501 gives
        // "A501", which maps to "A3".
        String deviceValue = Integer.toHexString(scanRecords.getManufacturerSpecificData().keyAt(0)).toUpperCase(Locale.US);
        // Restores the leading zero lost by toHexString, so the prefix checks see four characters.
        if (deviceValue.length() == 3) {
            deviceValue = "0" + deviceValue;
        }
        if (deviceValue.startsWith("A1")) {
            devType = "A1";
        } else if (deviceValue.startsWith("A5")) {
            devType = "A3";
        } else if (deviceValue.startsWith("A4")) {
            devType = "A4";
        } else if (deviceValue.startsWith("01")) {
            devType = "01";
        }
        Logger.d(devName + "======devType =" + devType);
        return devType;
    }

    /**
     * Returns the row state that onLeScan stores as "1" (true) or "0" (false). The state is
     * decided by name, by service UUIDs, or by one bit of the manufacturer key.
     */
    private boolean isHuanxing(String devName, byte[] scanRecord) {
        // eSwitch names are always state 1, so checkLive refreshes their countdown on each
        // advertisement.
        if (!TextUtils.isEmpty(devName) && devName.contains("eSwitch")) {// e-switch
            return true;
        } else {
            if (devName.startsWith("TM")) {
                // TM names read the state from the service UUIDs instead of manufacturer data.
                List<ParcelUuid> serviceUuids = ScanRecordUtils.parseFromBytes(scanRecord).getServiceUuids();
                if (serviceUuids != null && serviceUuids.size() != 0) {
                    String uuids = serviceUuids.toString().trim();
                    // List.toString wraps the UUIDs in brackets, so this takes the two characters
                    // just before the last UUID's final two characters and the closing bracket.
                    String state = uuids.substring(uuids.length() - 5, uuids.length() - 3);
                    Logger.d("=====tm state==" + state);
                    return state.equals("01");
                }
                return false;
            } else {
                // All other names use the first manufacturer key, as getDevType does.
                ScanRecord scanRecords = ScanRecord.parseFromBytes(scanRecord);
                if (scanRecords.getManufacturerSpecificData() == null || scanRecords.getManufacturerSpecificData().size() == 0) {
                    return false;
                }
                String deviceValue = Integer.toHexString(scanRecords.getManufacturerSpecificData().keyAt(0)).toUpperCase(Locale.US);
                if (TextUtils.isEmpty(deviceValue)) {
                    return false;
                }
                // A four-digit key keeps its low byte ("A401" gives "01"), and the state is the
                // last character of Util.byteToBit for that byte.
                if (deviceValue.length() == 4) {
                    byte[] hexByte = Util.hexStr2Bytes(deviceValue.substring(2));
                    String binary1 = Util.byteToBit(hexByte[0]);
                    return binary1.substring(binary1.length() - 1).equals("1");
                } else if (deviceValue.length() == 3) {
                    byte[] hexByte = Util.hexStr2Bytes(deviceValue.substring(1));
                    String binary1 = Util.byteToBit(hexByte[0]);
                    return binary1.substring(binary1.length() - 1).equals("1");
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 检查在广播的设备还活着
     */
    void checkLive(String devName, String devMac) {
        // An eSwitch advertisement resets its own countdown to 20 and returns without ticking the
        // others.
        if (devName.startsWith("eSwitch")) {
            scanLiveMap.put(devMac, 20);
            return;
        }
        // Any other matching advertisement ticks every stored countdown down by one. Example: an
        // eSwitch seen once goes from 20 to 0 after 20 other advertisements, and the 21st removes
        // it.
        Iterator<Map.Entry<String, Integer>> it = scanLiveMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            // The advertising address itself is not decremented.
            if (entry.getKey().equals(devMac)) {
                continue;
            }
            if (scanLiveMap.get(entry.getKey()) > 0) {
                scanLiveMap.put(entry.getKey(), scanLiveMap.get(entry.getKey()) - 1);
            } else {
                Logger.d("======搜不到广播包  " + entry.getKey());
                // The iterator's remove is used, so the map can shrink during iteration. The row
                // and its deviceListMap entry are dropped as well.
                it.remove();
                deviceListMap.remove(entry.getKey());
                removeDevFromList(entry.getKey());
            }
        }
    }

    /**
     * Removes the first row with this address and refreshes the adapter. If no row matches, the
     * list is unchanged.
     */
    void removeDevFromList(String devMac) {
        Iterator<AddBluetoothDevice> it = addBleRvAdapter.getData().iterator();
        while (it.hasNext()) {
            if (it.next().getBluetoothDevice().getAddress().equals(devMac)) {
                it.remove();
                addBleRvAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Posted by startGlockTimeOut. Instead of failing directly, it sends message 20 to the
     * handler, which shows the failure.
     */
    Runnable glockTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(20);
        }
    };
    /**
     * Created with the activity, so it is bound to the main thread's Looper, and showFailView runs
     * on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 20) {
                showFailView(getString(R.string.add_error),false);
            }
        }
    };

    /**
     * Fires once after 25000 ms.
     */
    void startGlockTimeOut() {
        handler.postDelayed(glockTimeOutRunnable, 50 * 500);
    }

    /**
     * Called from showSuccessView, showFailView and onDestroy, so the timeout cannot outlive the
     * attempt.
     */
    void stopGlockTimeOut() {
        handler.removeCallbacks(glockTimeOutRunnable);
    }


    /**
     * A1 locks go through AddGlockModel, the same model that addGlock uses.
     */
    private void addA1Lock(final String devName, final String devMac) {
        AddGlockModel.getModel().startAddDevice(devName, devMac, new AddGlockModel.AddDevCallBack() {
            @Override
            public void success() {
                // Saves the address under "spoi" before showing success.
                SharePrefUtil.putString("spoi", devMac);
                showSuccessView();
            }

            @Override
            public void fail(String error, boolean isLongErr) {
                showFailView(error, isLongErr);
            }
        });
    }


    /**
     * Started only after itemClick arms the 25-second timeout for A4 devices.
     */
    private void addGlock(final String devName, final String devMac) {
        AddGlockModel.getModel().startAddDevice(devName, devMac, new AddGlockModel.AddDevCallBack() {
            @Override
            public void success() {
                SharePrefUtil.putString("spoi", devMac);
                showSuccessView();
            }

            @Override
            public void fail(String error, boolean isLongErr) {
                showFailView(error, isLongErr);
            }
        });
    }


    /**
     * Box adds can ask for two kinds of admin interaction besides success and failure.
     */
    private void addBox(final String devName, final String devMac) {
        AddBoxModel.getModel().startAddDevice(devName, devMac, new AddBoxModel.AddDevCallBack() {
            @Override
            public void success() {
                SharePrefUtil.putString("spoi", devMac);
                showSuccessView();
            }

            @Override
            public void fail(String error, boolean isLongErr) {
                showFailView(error, isLongErr);
            }

            // Only shows a tip dialog; dismissing it sends nothing to the device.
            @Override
            public void checkAdmin() {
                DialogUtil.showOnlyTipsDialog(AddDeviceActivity.this, getString(R.string.box_add_chek_local_pwd), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                });
            }

            // Asks the user for a password, which is sent to the box through BoxMsgHandle.
            @Override
            public void intiAdmin() {
                showAdddevCheckPasswordDialog();
            }
        });
    }

    /**
     * Created on first use and reused for later prompts.
     */
    BoxAddDeviceSetAdminDialog boxAddDeviceSetAdminDialog;

    private void showAdddevCheckPasswordDialog() {
        if (boxAddDeviceSetAdminDialog == null) {
            boxAddDeviceSetAdminDialog = new BoxAddDeviceSetAdminDialog(this);
        }
        boxAddDeviceSetAdminDialog.showDialog(new BoxAddDeviceSetAdminDialog.EdPwdCallback() {
            @Override
            public void pwd(String pwd) {
                // Sends the entered code to the box.
                BoxMsgHandle.addDeviceSetCode(pwd);
            }

            @Override
            public void cancel() {
                Logger.d("========点击取消按钮");
                // Cancelling resets the device.
                BoxMsgHandle.resetDev();
            }
        });
    }

    /**
     * The TM flow may pause for an admin password before binding.
     */
    private void addTmLock(final String devName, final String devMac) {
        AddTmModel.getModel().startAddDevice(devName, devMac, new AddTmModel.AddDevCallBack() {
            @Override
            public void success() {
                SharePrefUtil.putString("spoi", devMac);
                showSuccessView();
            }

            @Override
            public void fail(String error, boolean isLongErr) {
                showFailView(error, isLongErr);
            }

            @Override
            public void checkAdmin() {
                DialogUtil.showTmAdminDialog(AddDeviceActivity.this, new DialogUtil.GetAdminCallBack() {
                    @Override
                    public void adminPwd(String pwd) {
                        // The bind continues only after a password is entered.
                        AddTmModel.getModel().startBindDev(pwd);
                    }
                });
            }
        });
    }


    /**
     * Both admin prompts use the same dialog with different tip text. A password goes to
     * P01MsgHandle, and cancelling shows the generic failure.
     */
    void addP01(final String devName, final String devMac) {
        AddP01Model.getModel().startAddDevice(devName, devMac, new AddP01Model.AddDevCallBack() {
            @Override
            public void success() {
                SharePrefUtil.putString("spoi", devMac);
                showSuccessView();
            }

            @Override
            public void fail(String error, boolean isLongErr) {
                showFailView(error, isLongErr);
            }

            @Override
            public void checkAdmin() {
                DialogUtil.showP01AdminDialog(AddDeviceActivity.this, getString(R.string.admin_pwd_tips_check), new DialogUtil.GetP01AdminCallBack() {
                    @Override
                    public void adminPwd(String pwd) {
                        P01MsgHandle.setAdminPwd(pwd);
                    }

                    @Override
                    public void cancel() {
                        showFailView(getString(R.string.add_error),false);
                    }
                });
            }

            @Override
            public void intiAdmin() {
                DialogUtil.showP01AdminDialog(AddDeviceActivity.this, getString(R.string.admin_pwd_tips), new DialogUtil.GetP01AdminCallBack() {
                    @Override
                    public void adminPwd(String pwd) {
                        P01MsgHandle.setAdminPwd(pwd);
                    }

                    @Override
                    public void cancel() {
                        showFailView(getString(R.string.add_error),false);
                    }
                });
            }
        });
    }


    /**
     * Used by both the list path and the QR path for "02" devices.
     */
    private void addP02(final String devName, final String devMac) {
        AddP02Model.getModel().startAddDevice(devName, devMac, new AddP02Model.AddDevCallBack() {
            @Override
            public void success() {
                SharePrefUtil.putString("spoi", devMac);
                showSuccessView();
            }

            @Override
            public void fail(String error, boolean isLongErr) {
                showFailView(error, isLongErr);
            }
        });
    }


    /**
     * Opens the QR scanner for a verification code. It does nothing when isBleEnable reports
     * false.
     */
    void toScan() {
        if (!isBleEnable()) {
            return;
        }
        // Closes any open connection before scanning.
        if (BluetoothService.isConnect) {
            BluetoothService.getInstance().disconnectPeripheral();
            BluetoothService.getInstance().close();
        }

        /*创建参数对象*/
        int colorWhite = getResources().getColor(R.color.scan_gray);

        // Configures a single-shot portrait scan with sound, with no album, zoom, crop or
        // description. The title shows the verification-code string.
        QrConfig options = new QrConfig.Builder().setDesText("").setShowDes(false)
                .setShowLight(true)
                .setShowTitle(true)
                .setShowAlbum(false)
                .setCornerColor(Color.WHITE)
                .setLineColor(Color.WHITE)
                .setLineSpeed(2000)
                .setScanType(1)
                .setScanViewType(1)
                .setCustombarcodeformat(25)
                .setPlaySound(true)
                .setNeedCrop(false)
                .setIsOnlyCenter(true)
                .setTitleText(getString(R.string.ver_code))
                .setTitleBackgroudColor(colorWhite)
                .setTitleTextColor(Color.WHITE)
                .setShowZoom(false)
                .setAutoZoom(false)
                .setFingerZoom(false)
                .setScreenOrientation(Configuration.ORIENTATION_PORTRAIT)
                .setDoubleEngine(false)
                .setLooperScan(false)
                .create();
        // A scanned code switches to the loading view before its content is checked.
        QrManager.getInstance().init(options).startScan(this, new QrManager.OnScanResultCallback() {
            @Override
            public void onScanSuccess(ScanResult result) {
                Logger.d("=====扫描结果为:" + result);
                showLoadingView();
                scanCallback(result.getContent());
            }
        });
    }


    /**
     * QrModle resolves the code into a device type and address. "B1" succeeds at once, while "A1"
     * and "02" first look up the device name and then run the matching add.
     */
    void scanCallback(String verCode) {
        QrModle.getVerifyCode(verCode, new QrModle.ScanCallBack() {
            @Override
            public void success(String devType, String devMac) {
                // Results that arrive after the activity started finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                AddDeviceActivity.this.devMac = devMac;
                // These if blocks compare against distinct strings, so at most one runs.
                if ("B1".equals(devType)) {
                    showSuccessView();
                }
                if ("A1".equals(devType)) {
                    MyMMKVLog.addLog("扫码添加A1开始");
                    // Only the A1 path clears needSend here, as itemClick does for list adds.
                    BluetoothService.needSend = false;
                    QrScanModel.getDevName(devMac, new QrScanModel.GetDevNameCallBack() {
                        @Override
                        public void success(String devName, String devMac) {
                            addA1Lock(devName, devMac);
                        }

                        @Override
                        public void fail() {
                            showFailView(getString(R.string.no_scan),false);
                        }
                    });

                }
                if ("02".equals(devType)) {
                    MyMMKVLog.addLog("扫码添加P02开始");
                    QrScanModel.getDevName(devMac, new QrScanModel.GetDevNameCallBack() {
                        @Override
                        public void success(String devName, String devMac) {
                            addP02(devName, devMac);
                        }

                        @Override
                        public void fail() {
                            showFailView(getString(R.string.no_scan),false);
                        }
                    });

                }
            }

            @Override
            public void fail(String error) {
                // Failures after the activity started finishing are dropped, as successes are.
                if (isFinishing()) {
                    return;
                }
                showFailView(error, false);

            }
        });
    }

}
