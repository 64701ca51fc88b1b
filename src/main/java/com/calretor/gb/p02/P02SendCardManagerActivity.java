/*
 * Lists a lock's issued cards from the server and scans for nearby P02 devices so one can be
 * chosen for a new card. onResume reloads the records, starts a BLE scan and schedules
 * checkScanRunnable. Scan results from matching devices go into devMap, keyed "name#address" with
 * their signal strength. The menu button hands the strongest entry to P02SendCardAddActivity,
 * which splits the key back on "#". isBleScan is shared by the scan callback, the watchdog and
 * onStop.
 */
package com.calretor.gb.p02;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.adapter.P02SendCardAdapter;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P02SendCardRecordResponse;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ScanRecord;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class P02SendCardManagerActivity extends BaseActivity {


    private String TAG = "P02SendCardManagerActivity";

    @BindView(R.id.rel_back)
    RelativeLayout relBack;

    @BindView(R.id.rel_menu)
    RelativeLayout relMenu;

    @BindView(R.id.p02_send_card_lv)
    RecyclerView p02SendCardLv;

    @BindView(R.id.empty_ll)
    LinearLayout emptyLl;

    private Context context;
    private P02SendCardAdapter cardsAdapter;
    private NetDeviceBean.DataBean lockBean;
    /**
     * Records shown by the adapter, replaced and re-sorted on each successful load.
     */
    public List<P02SendCardRecordResponse.DataBean> cardsList = new ArrayList<>();
    /**
     * Latest RSSI per "name#address". It is cleared only in onCreate, so devices seen earlier on
     * this screen stay eligible.
     */
    HashMap<String, Integer> devMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p02_send_card_manager);
        ButterKnife.bind(this);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        initView();
        devMap.clear();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records reload on every return to the screen, so a card added on the next screen shows
        // up here.
        getCardRecord(lockBean.getDid());
        // Any open connection is dropped before scanning starts.
        BluetoothService.getInstance().disconnectPeripheral();
        BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);
        // Removing before posting keeps only one watchdog pending after repeated resumes.
        relBack.removeCallbacks(checkScanRunnable);
        relBack.postDelayed(checkScanRunnable, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        BluetoothService.mbluetoothAdapter.stopLeScan(leScanCallback);
        // The flag is cleared again a second later, so a scan result delivered just after
        // stopLeScan cannot leave it true for the next onResume.
        isBleScan = false;
        relBack.removeCallbacks(checkScanRunnable);
        relBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                isBleScan = false;
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothService.mbluetoothAdapter.stopLeScan(leScanCallback);
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        p02SendCardLv.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        p02SendCardLv.addItemDecoration(itemDecoration);
        // Starts empty, and getCardRecord supplies the data.
        cardsAdapter = new P02SendCardAdapter(null);
        p02SendCardLv.setAdapter(cardsAdapter);
    }

    @OnClick({R.id.rel_back, R.id.rel_menu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_menu:
                toAddZMK();
                break;
        }
    }

    void toAddZMK() {
        // Without any scanned P02 device, the user is told and nothing opens.
        if (devMap.size() == 0) {
            ToastUtil.showToast(context, getString(R.string.p02_send_card_no_scan));
            return;
        }
        String devMac = "";
        // Starting below any real RSSI means the first entry always wins over the start value.
        // With {"A#1": -70, "B#2": -55} the result is "B#2". Equal values go to the later key in
        // HashMap iteration order.
        int rssi = -1000;
        for (String key : devMap.keySet()) {
            if (devMap.get(key) >= rssi) {
                rssi = devMap.get(key);
                devMac = key;
            }
        }
        Intent intent = new Intent(context, P02SendCardAddActivity.class);
        intent.putExtra("lock", lockBean);
        intent.putExtra("devMac", devMac);
        startActivity(intent);
        // Scanning stops once the chosen device is handed off.
        BluetoothService.mbluetoothAdapter.stopLeScan(leScanCallback);
    }


    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // Set for every result, even unnamed devices, which tells the watchdog that scanning
            // works.
            isBleScan = true;
            // Unnamed devices are skipped because the name forms part of the map key.
            if (device.getName() == null) {
                return;
            }
            Logger.d("======P02SendCardManagerActivity 扫描中：" + device.getName());
            if (isP02(device.getName(), scanRecord)) {
                devMap.put(device.getName() + "#" + device.getAddress(), rssi);
            }
        }
    };
    boolean isBleScan = false;

    /**
     * Every 5 seconds, until any scan result has been seen, this starts the scan again; if start
     * reports failure, it stops and starts it once more. Once isBleScan is true, it stops
     * rescheduling itself.
     */
    private Runnable checkScanRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("======checkScanRunnable 是否在扫描：" + isBleScan);
            if (!isBleScan) {
                boolean isStart = BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);
                Logger.d("======checkScanRunnable 是否开始搜索成功" + isStart);
                if (!isStart) {
                    BluetoothService.mbluetoothAdapter.stopLeScan(leScanCallback);
                    BluetoothService.mbluetoothAdapter.startLeScan(leScanCallback);
                }
                relBack.postDelayed(this, 5000);
            } else {
                Logger.d("======checkScanRunnable 已经在扫描不重复启动");
            }
        }
    };

    /**
     * 判断是否是P02
     */
    boolean isP02(String name, byte[] scanRecord) {
        // Uses only the key at index 0 of the manufacturer data, read as hex with a leading zero
        // added to three-digit values. For example, 0x215 gives "0215" and matches, while 0x1202
        // gives "1202" and does not. Keys below 0x100 give one or two digits and never match.
        ScanRecord scanRecord1 = ScanRecord.parseFromBytes(scanRecord);
        if (scanRecord1.getManufacturerSpecificData() == null || scanRecord1.getManufacturerSpecificData().size() == 0) {
            return false;
        }

        int pp = scanRecord1.getManufacturerSpecificData().keyAt(0);
        String str = Integer.toHexString(pp).toUpperCase(Locale.US);
        if (str.length() == 3) {
            str = "0" + str;
        }
        if (str.startsWith("02")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取服务器发卡记录
     */
    public void getCardRecord(String da) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // Token and member id come from preferences, and the lock id is appended to the path.
        OkGo.<String>get(P01Url.getCardRecord + da + "?token=" + token + "&mid=" + mid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        P02SendCardRecordResponse entity = GsonUtils.fromJson(response.body(), P02SendCardRecordResponse.class);
                        // Only isSuccess == 1 replaces the list. A null or empty data list clears
                        // it and shows the empty view.
                        if (entity.getIsSuccess() == 1) {
                            cardsList.clear();
                            if (entity.getData() != null && entity.getData().size() > 0) {
                                cardsList.addAll(entity.getData());
                            }
                            if (cardsList.size() == 0) {
                                p02SendCardLv.setVisibility(View.GONE);
                                emptyLl.setVisibility(View.VISIBLE);
                            } else {
                                p02SendCardLv.setVisibility(View.VISIBLE);
                                emptyLl.setVisibility(View.GONE);
                            }
                            if (cardsAdapter != null) {
                                sortByTime(cardsList);
                                cardsAdapter.setNewData(cardsList);
                            }
                        } else {
                            // Other results pass the error code to Util.getError and keep the old
                            // list.
                            Util.getError(entity.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        Logger.d("======" + response.getException().getMessage());
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });

    }

    void sortByTime(List<P02SendCardRecordResponse.DataBean> list) {
        if (list == null) return;
        Collections.sort(list, new Comparator<P02SendCardRecordResponse.DataBean>() {
            @Override
            public int compare(P02SendCardRecordResponse.DataBean dt1, P02SendCardRecordResponse.DataBean dt2) {
                // Compares the add times as strings with dt2 first. This gives newest first when
                // the times share one fixed-width format written most significant part first.
                return dt2.getCardaddtime().compareTo(dt1.getCardaddtime());
            }
        });
    }
}
