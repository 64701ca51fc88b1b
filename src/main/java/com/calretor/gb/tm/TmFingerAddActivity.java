/*
 * Enrols a fingerprint on a lock. A tap on the add button fetches pending authorisations for the
 * lock passed in the intent, then starts a Bluetooth connection whose outcome arrives either as a
 * handler message or as a broadcast. A connected broadcast sends the add-finger command with the
 * stored user ID and the lock's keys, and a success broadcast then registers the new finger number
 * with the server through addBind. If the server rejects the binding or the request fails, the
 * finger is deleted from the lock again. The receiver is registered in onCreate and unregistered
 * in onDestroy, while onStop hides the loading indicator and stops any connection attempt.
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
import android.widget.TextView;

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
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TmFingerAddActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Button btn_add_finger;
    private RelativeLayout rel_back;
    private TextView tv_lock_name;
    private NetDeviceBean.DataBean lockBean;
    private String TAG = "TmFingerAddActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_add);
        context = this;
        // The lock must be passed as a serializable extra under "lock", because every later step
        // reads its MAC, name, id and keys from lockBean.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        tmToBeAuthModle = new TMToBeAuthModle();
        initView();
        initData();
        // Five actions are listened for: the connection status, the write timeout, add-finger
        // success, add-finger failure and authorisation success.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction(BluetoothService.writeTimeoutAction);
        intentFilter.addAction("TM_ADD_FINGER_SUCCESS");
        intentFilter.addAction("TM_ADD_FINGER_FAIL");
        intentFilter.addAction("TM_AUTH_SUCCESS");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen hides the loading indicator and stops any connection attempt started
        // by connectDevice.
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the receiver stays registered while the
        // activity is stopped but not yet destroyed.
        unregisterReceiver(receiver);
    }

    private void initData() {
        tv_lock_name.setText(getString(R.string.finger_manager_adds));
        btn_add_finger.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }

    private void initView() {
        btn_add_finger = findViewById(R.id.btn_add_finger);
        tv_lock_name = findViewById(R.id.tv_lock_name);
        rel_back = findViewById(R.id.rel_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_finger:
                // When isBleEnable returns false nothing else happens, and the loading indicator
                // is never shown.
                if (!isBleEnable()) {
                    return;
                }
                showLoading(getString(R.string.add_finger_step0));
                connectDevice();
                break;
            case R.id.rel_back:
                finish();
                break;
        }
    }

    public void connectDevice() {
        // The service is switched to this lock type before connecting. Both callbacks below go on
        // to connect, so a failed authorisation fetch only means the add-finger command is later
        // sent with an empty list.
        BluetoothService.getInstance().setDevTypeTM();
        tmToBeAuthModle.getUpdateAuth(lockBean, new TMToBeAuthModle.GetUpdateAuthCallback() {
            @Override
            public void onSuccess(List<TmTobeAuthBean.DataBean> list) {
                tmLockAuthList = list;
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }

            @Override
            public void onFail() {
                MyMMKVLog.addLog("没有授权-->Tmc开锁");

                if (tmLockAuthList != null) {
                    tmLockAuthList.clear();
                }
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }
        });
    }

    /**
     * Holds the authorisation list from the last fetch, which is passed unchanged to addFinger
     * once the connection succeeds.
     */
    List<TmTobeAuthBean.DataBean> tmLockAuthList = new ArrayList<>();
    TMToBeAuthModle tmToBeAuthModle;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what values 10, 20 and 30 are handled. Each one hides the loading indicator and
            // shows the add-failed toast, and case 10 shows the no-scan toast first.
            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    // a scan timeout is also reported as a failed add
                case 20:
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                    break;
            }
        }
    };
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // Any connection status stops the connect task. A "true" status string sends the
                // add-finger command, and any other value hides the loading indicator and reports
                // the disconnect. The status extra must be present, since equals is called on it.
                ConnectBleTask.stopConnectTask();
                String isConnected = intent.getStringExtra("status");
                if (isConnected.equals("true")) {
                    String userID = SharePrefUtil.getString("userID", "");
                    TmcMsgHandle.addFinger(lockBean.getDbtname(), userID, lockBean.getSignkey(), lockBean.getCommonkey(), tmLockAuthList);
                } else {
                    stopLoading();
                    ToastUtil.showToast(TmFingerAddActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                // On a write timeout the peripheral is disconnected and the connect task is
                // stopped before the failure toast is shown.
                BluetoothService.getInstance().disconnectPeripheral();

                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(TmFingerAddActivity.this, getString(R.string.add_finger_fail));
            }
            if (intent.getAction().equals("TM_ADD_FINGER_SUCCESS")) {
                stopLoading();
                // The number from TmcMsgHandle.getPwdAddNo is sent as both the bind number and the
                // note, with an empty bind context.
                addBind(lockBean.getDid(), TmcMsgHandle.getPwdAddNo(), "", TmcMsgHandle.getPwdAddNo());
            }
            if (intent.getAction().equals("TM_ADD_FINGER_FAIL")) {
                stopLoading();
                // The repeat extra defaults to false, so a failure broadcast without it shows the
                // generic failure toast.
                boolean repeat = intent.getBooleanExtra("repeat", false);
                if (repeat) {
                    ToastUtil.showToast(context, getString(R.string.add_finger_repeat));
                } else {
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                }
            }
            if (intent.getAction().equals("TM_AUTH_SUCCESS")) {
                String authid = intent.getStringExtra("authid");
                Logger.d("=====tm del authid ==" + authid);
                tmService.delToBeUpdateAuth(authid);
            }
        }
    };


    public void addBind(String did, String bindnum, String bindContext, String bindNote) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // The token is appended directly after the base URL and the member ID follows as the mid
        // parameter; the logged URL leaves the token out.
        String url = P01Url.addBindv3 + token + "&mid=" + member;
        Logger.d("addFingerUrl====" + P01Url.addBindv3 + "&mid=" + member);
        String finger = getString(R.string.finger);
        Map map = new HashMap();
        map.put("did", did);
        map.put("bindtype", "03");
        // bindtype is fixed at "03" for every request this activity sends.
        map.put("bindnum", bindnum);
        map.put("bindcontext", bindContext);
        // The note is the finger label followed by the first two characters of bindNote, so
        // bindNote must be at least two characters long; for example, a number "0123" gives the
        // label followed by "01".
        map.put("bindnote", (finger + bindNote.substring(0, 2)));
        JSONObject jsonObject = new JSONObject(map);
        ((PostRequest) OkGo.post(url).upJson(jsonObject.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("addfinger ====" + response.body());
                stopLoading();
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                // An isSuccess of 1 closes the screen. Any other value keeps the screen open,
                // reports the error code through Util.getError and deletes the finger from the
                // lock again using the same number.
                if (res.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.add_finger_success));
                    finish();
                } else {
                    Util.getError(res.getErrorCode());
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                    String userID = SharePrefUtil.getString("userID", "");
                    TmcMsgHandle.delFinger(lockBean.getDbtname(), userID, bindnum, lockBean.getSignkey());
                }
            }

            @Override
            public void onError(Response<String> response) {
                String userID = SharePrefUtil.getString("userID", "");
                // A network error also deletes the finger from the lock, but the loading indicator
                // and toast are skipped when the activity is already finishing.
                TmcMsgHandle.delFinger(lockBean.getDbtname(), userID, bindnum, lockBean.getSignkey());
                if (!isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }
}
