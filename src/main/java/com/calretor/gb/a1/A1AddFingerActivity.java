/*
 * Enrols a fingerprint on an A1 lock over Bluetooth and then records it on the server, in the same
 * steps as the card screen. A tap on the add button, with Bluetooth on, shows a loading view and
 * has ConnectBleTask connect to the lock with this activity's handler. On the BluetoothService
 * times broadcast SetFingerLock is sent and a 23 s timeout starts. A msg broadcast with addFinger
 * carries the hex finger number, which addBind posts with bindType "3". A refusal or network
 * failure sends CleanFingerLock to remove the finger from the lock.
 */
package com.calretor.gb.a1;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class A1AddFingerActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "FingerAddActivity";
    private Button btn_add_finger;
    private TextView tv_lock_name;
    private NetDeviceBean.DataBean lockBean;
    private RelativeLayout rel_back;
    private Timer timer = new Timer();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_add);
        context = this;
        // The lock record must arrive under the "lock" extra; connectDevice and the times branch
        // read it without a null check.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        initView();
        initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.msg);
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction(BluetoothService.times);
        intentFilter.addAction(BluetoothService.writeTimeoutAction);
        // Registered for the activity's whole life and unregistered in onDestroy, so broadcasts
        // are still handled while the screen is stopped.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen drops the loading view, the timeout and any connection attempt.
        stopLoading();
        stopAddCardTask();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the shared Timer means no timeout can be scheduled after destruction.
        timer.cancel();
        unregisterReceiver(receiver);
    }

    private void initData() {
        String name = getIntent().getStringExtra("fingerName");
        // A null or empty "fingerName" extra falls back to the default title.
        if (name != null && !"".equals(name)) {
            tv_lock_name.setText(name);
        } else {
            tv_lock_name.setText(getString(R.string.finger_manager_adds));
        }

        btn_add_finger.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }

    private void initView() {
        btn_add_finger = findViewById(R.id.btn_add_finger);
        tv_lock_name = findViewById(R.id.tv_lock_name);
        rel_back = findViewById(R.id.rel_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_finger:
                if (!isBleEnable()) {
                    return;
                }
                showLoading(getString(R.string.adding_finger));
                connectDevice();
                break;
            case R.id.rel_back:
                finish();
                break;
        }
    }

    public void connectDevice() {
        // Sets the static flag and A1 device type on BluetoothService before ConnectBleTask
        // connects; handler receives its messages.
        BluetoothService.needSend=true;
        BluetoothService.getInstance().setDevTypeA1();
        ConnectBleTask.connectDevice(lockBean.getDmac(),handler);
    }

    private TimerTask addCardTask;

    // Reports the add as failed if the lock has not answered within 23 s
    void startAddCardTask() {
        // Posting message 30 moves failure handling from the Timer thread to the handler's thread.
        // A new call overwrites addCardTask, so only the latest task can be cancelled.
        addCardTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(30);
            }
        };
        // 23000 ms, longer than the 15 s the card screen waits.
        timer.schedule(addCardTask, 23000);
    }

    void stopAddCardTask() {
        if (addCardTask != null) {
            addCardTask.cancel();
            addCardTask = null;
        }
    }

    /**
     * Bound to the creating thread's Looper. Messages 10 and 20 drop the loading view and report a
     * failed add but leave any timeout running; 30 is the timeout firing and also clears it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    // falls through: a failed scan is also reported as a failed add
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                    break;
                case 30:
                    stopAddCardTask();
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                    break;
            }
        }
    };

    /**
     * 获取蓝牙状态
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "status" equal to "true" means connected; any other value drops the loading view.
            // Every change ends the connection task.
            if (intent.getAction().equals(BluetoothService.action)) {//接收连接状态变化信息
                ConnectBleTask.stopConnectTask();
                String state = intent.getStringExtra("status");
                if (!state.equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(A1AddFingerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            // A write timeout ends the attempt: the link is dropped and the timeout, connection
            // task and loading view are stopped.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                stopAddCardTask();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(A1AddFingerActivity.this, getString(R.string.add_finger_fail));

            }
            // The timeout starts just before SetFingerLock is sent; unlike the card screen, the
            // connection task is not stopped here.
            if (intent.getAction().equals(BluetoothService.times)) {
                    startAddCardTask();
                    BluetoothService.isAddModle=true;
                    // Without a start time only the user number is sent; otherwise start and end
                    // times pass through Util.getTimeS, so a record with a start time needs an end
                    // time too.
                    if (lockBean.getDstarttime() == null || "".equals(lockBean.getDstarttime().toString())) {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.SetFingerLock(MyApplication.userNo));
                    } else {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.SetFingerLock(MyApplication.userNo, Util.getTimeS(lockBean.getDstarttime().toString(), lockBean.getDendtime().toString())));
                    }
            }


            if (intent.getAction().equals(BluetoothService.msg)) {
                // Any non-empty addFinger answer stops the timeout and loading view first, so the
                // server request below runs with neither.
                if (intent.getStringExtra("addFinger") != null && !"".equals(intent.getStringExtra("addFinger"))) {
                    stopAddCardTask();
                    stopLoading();

                    String isAdd = intent.getStringExtra("addFinger");
                    if (!isAdd.equals("error")) {

                        // The value is the finger number in hex: "0F" parses to 15, "15" goes
                        // through Util.buo for the displayed name, and "0F" itself is stored.
                        // Invalid hex makes parseInt throw.
                        String cardNumAdd = intent.getStringExtra("addFinger");
                        int cardNum = Integer.parseInt(cardNumAdd, 16);
                        String serialNumber = Util.buo(String.valueOf(cardNum));
                        addBind(getString(R.string.finger) + serialNumber, cardNumAdd, lockBean.getDid());
                    } else {
                        ToastUtil.showToast(A1AddFingerActivity.this, getString(R.string.add_finger_fail));
                    }
                }
            }
        }
    };

    /**
     * Registers the finger with token and member id from preferences, defaulting to empty. On
     * refusal or a network failure CleanFingerLock is sent to the lock with the same number.
     */
    private void addBind(String nickName, String fingerNum, String did) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("name", nickName);
        params.put("value", fingerNum);
        params.put("bindType", "3");
        final JSONObject jsonObject = new JSONObject(params);
        Logger.d("=====" + jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                P01Url.addBind + token + "&mid=" + mid,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                Responses resp = gson.fromJson(response.toString(), Responses.class);
                Logger.d("=========添加指纹:" + response.toString());
                // Only isSuccess equal to 1 counts as success; the connection task, timeout and
                // loading view are stopped and the screen closes.
                if (resp.getIsSuccess() == 1) {
                    ToastUtil.showToast(A1AddFingerActivity.this, getString(R.string.add_finger_success));
                    ConnectBleTask.stopConnectTask();
                    stopAddCardTask();
                    stopLoading();
                    finish();
                } else {
                    Util.getError(resp.getErrorCode());
                    ToastUtil.showToast(A1AddFingerActivity.this, getString(R.string.add_finger_fail));
                    // CleanFingerLock takes the finger number first and the user number second,
                    // the reverse of the DelCards order on the card screen.
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerNum, MyApplication.userNo));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows only the request-failed toast before the finger is
                // removed from the lock.
                ToastUtil.showToast(A1AddFingerActivity.this, getString(R.string.request_fail));
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerNum, MyApplication.userNo));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
