/*
 * Adds an access card to a lock over Bluetooth and then records it on the server. A button press
 * first fetches pending authorization updates through TMToBeAuthModle, then connects to the lock's
 * MAC address. Broadcasts from the Bluetooth layer drive the rest: a successful connection sends
 * either the add-card command carrying those updates or, after a reconnect request, a card-list
 * read, and TM_ADD_CARD_SUCCESS posts the new card number to the server. The flag isGetCard and
 * the list tmLockAuthList are shared between the connect callbacks and the receiver, and when the
 * server rejects or fails the save, a delete-card command for that number is issued.
 */
package com.calretor.gb.tm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.bean.TmTobeAuthBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.tm.TMToBeAuthModle;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加卡
 */

public class TmCardAddActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private Button btn_add_finger;
    private RelativeLayout rel_back;
    private NetDeviceBean.DataBean lockBean;
    private String TAG = "TmCardAddActivity";
    TMToBeAuthModle tmToBeAuthModle;
    /**
     * Pending authorization updates sent with the add-card command; replaced by the fetched list
     * on success and cleared on failure, so a failed fetch sends an empty list.
     */
    List<TmTobeAuthBean.DataBean> tmLockAuthList = new ArrayList<TmTobeAuthBean.DataBean>();

    /**
     * Receives status codes from ConnectBleTask, which gets this handler in connectDevice and in
     * the reconnect; every code handled here closes the loading dialog and shows a toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10://未扫描设备
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                // Codes 20 and 30 end the same way, with the generic add-card failure toast.
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    break;
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    break;
                default:
                    break;
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_add);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        tmToBeAuthModle = new TMToBeAuthModle();
        initView();
        initData();

        // Registered for the service's connection status and write-timeout actions plus the
        // card-flow actions handled below; it stays registered until onDestroy, so broadcasts are
        // still handled while the activity is stopped.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("TM_ADD_CARD_SUCCESS");
        filter.addAction("TM_ADD_CARD_FAIL");
        filter.addAction("TM_ADD_CARD_RE_CONNECT");
        filter.addAction("TM_AUTH_SUCCESS");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes the loading dialog and stops any connection attempt in
        // progress.
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages and posted runnables keeps the 2-second reconnect from firing
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        stopLoading();
        unregisterReceiver(receiver);
    }

    private void initView() {
        btn_add_finger = (Button) findViewById(R.id.btn_add_finger);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
    }

    private void initData() {
        btn_add_finger.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_finger:
                // Nothing starts unless isBleEnable returns true; after that the loading dialog
                // stays up until a handler code, a broadcast or the server reply closes it.
                if (!isBleEnable()) return;
                showLoading(getString(R.string.adding_card));
                connectDevice();
                break;
            case R.id.rel_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void connectDevice() {
        BluetoothService.getInstance().setDevTypeTM();
        // Both outcomes go on to connect: success keeps the fetched updates, failure clears them,
        // and both reset isGetCard so the first successful connection sends the add-card command.
        tmToBeAuthModle.getUpdateAuth(lockBean, new TMToBeAuthModle.GetUpdateAuthCallback() {
            @Override
            public void onSuccess(List<TmTobeAuthBean.DataBean> list) {
                tmLockAuthList = list;
                isGetCard = false;
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }

            @Override
            public void onFail() {
                MyMMKVLog.addLog("没有授权-->Tmc开锁");
                if (tmLockAuthList != null) tmLockAuthList.clear();
                isGetCard = false;
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }
        });

    }

    /**
     * False while adding the card; TM_ADD_CARD_RE_CONNECT sets it, after which a successful
     * connection reads the card list and a disconnect schedules a retry instead of showing an
     * error.
     */
    boolean isGetCard = false;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {//蓝牙服务发的 广播
                // Any status from the service ends the pending connect task before the result is
                // acted on.
                ConnectBleTask.stopConnectTask();
                String status = intent.getStringExtra("status");
                if (status.equals("true")) {//蓝牙连接成功
                    String uid = SharePrefUtil.getString("userID", "");
                    // uid is the stored userID, empty if none, and the same value goes to
                    // whichever command is sent.
                    if (isGetCard) {
                        TmcMsgHandle.getCardList(uid, lockBean.getMdrole(), lockBean.getCommonkey());
                    } else {
                        TmcMsgHandle.addCard(lockBean.getDbtname(), uid, lockBean.getSignkey(), tmLockAuthList);
                    }

                } else {
                    // While reading the card list, a drop after the card is swiped is expected, so
                    // the lock is reconnected after 2000 ms and the disconnect toast and
                    // stopLoading are skipped.
                    if (isGetCard) {
                        Logger.d("========刷卡后蓝牙断开--》继续读卡");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
                            }
                        }, 2000);
                        return;
                    }
                    stopLoading();
                    ToastUtil.showToast(TmCardAddActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                // A write timeout disconnects the peripheral as well as stopping the task, so a
                // later attempt starts from a fresh connection.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.add_card_fail));
            }
            //添加卡成功
            if (intent.getAction().equals("TM_ADD_CARD_SUCCESS")) {
                // The same number from getPwdAddNo is sent both as the binding number and as the
                // suffix of the card's label.
                addBind(lockBean.getDid(), TmcMsgHandle.getPwdAddNo(), TmcMsgHandle.getPwdAddNo());
            }
            //添加卡失败
            if (intent.getAction().equals("TM_ADD_CARD_FAIL")) {
                stopLoading();
                ConnectBleTask.stopConnectTask();
                // The repeat extra, false when absent, picks the duplicate-card message over the
                // generic failure.
                boolean repeat = intent.getBooleanExtra("repeat", false);
                if (repeat) {
                    ToastUtil.showToast(context, getString(R.string.add_card_repeat));
                } else {
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                }

            }
            if (intent.getAction().equals("TM_ADD_CARD_RE_CONNECT")) {
                Logger.d("======从新连接 TM_ADD_CARD_RE_CONNECT");
                // Only the flag changes here; the reconnect itself comes from the disconnect
                // branch above once the link drops.
                isGetCard = true;
            }
            //授权更新成功
            if (intent.getAction().equals("TM_AUTH_SUCCESS")) {
                String authid = intent.getStringExtra("authid");
                Logger.d("=====tm del authid ==" + authid);
                tmService.delToBeUpdateAuth(authid);
            }
        }
    };


    /**
     * 存储id
     */
    public void addBind(String did, String bindnum, String addNo) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        String addCardUrl = P01Url.addBindv3 + token + "&mid=" + member;
        Logger.d("addCardUrl====" + addCardUrl);
        String cardStr = getString(R.string.card);
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("bindtype", "02");
        map.put("bindnum", bindnum);
        // bindcontext and bindnote get the same label, the localized card string followed by
        // addNo; with card text "Card" and addNo "3" both become "Card3".
        map.put("bindcontext", cardStr + addNo);
        map.put("bindnote", cardStr + addNo);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("addBind====" + jsonObject.toString());
        OkGo.<String>post(addCardUrl)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getcard ====" + response.body());
                        stopLoading();
                        Responses res1 = GsonUtils.fromJson(response.body(), Responses.class);
                        // Only an isSuccess of 1 counts as saved; the loading dialog has already
                        // been closed for either result.
                        if (res1.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.add_card_success));
                            finish();
                        } else {
                            Util.getError(res1.getErrorCode());
                            ToastUtil.showToast(context, getString(R.string.add_card_fail));
                            String userId = SharePrefUtil.getString("userID", "");
                            TmcMsgHandle.delCard(lockBean.getDbtname(), userId, bindnum, lockBean.getSignkey());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        String userId = SharePrefUtil.getString("userID", "");
                        // The delete-card command is issued even if the activity is finishing;
                        // only the dialog and toast are guarded by isFinishing.
                        TmcMsgHandle.delCard(lockBean.getDbtname(), userId, bindnum, lockBean.getSignkey());
                        if (!isFinishing()) {
                            stopLoading();
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });
    }

}
