/*
 * Enrols a new card on an A1 lock over Bluetooth and then records it on the server. A tap on the
 * add button, with Bluetooth on, shows a loading view and asks ConnectBleTask to connect to the
 * lock's MAC, passing this activity's handler. BluetoothService broadcasts drive the rest. The
 * times action sends AddCards and starts a 15 s timeout, and a msg broadcast carrying addCards
 * delivers the lock's hex card number, which addBind posts to the server. If the server refuses or
 * cannot be reached, DelCards is sent so the card is removed from the lock again.
 */
package com.calretor.gb.a1;

import android.app.Dialog;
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
import com.calretor.view.BaseDialog;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class A1AddCardsActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "CardsAddActivity";
    private Context context;
    private Button btn_add_finger;
    private TextView tv_lock_name, tv_msg;
    private NetDeviceBean.DataBean lockBean;
    /**
     * One Timer serves every timeout of this screen; onDestroy cancels it, after which it can
     * schedule nothing more.
     */
    private Timer timer = new Timer();
    private Dialog enterDialog;
    private String mac;
    private RelativeLayout rel_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_add);
        context = this;
        // The lock record must come in the intent under "lock"; without it getSerializableExtra
        // returns null and getDmac throws.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        mac = lockBean.getDmac();
        initView();
        initData();
        // Registered here and unregistered in onDestroy, so BluetoothService broadcasts are heard
        // for the activity's whole life, including while it is stopped.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.msg);
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction(BluetoothService.times);
        intentFilter.addAction(BluetoothService.writeTimeoutAction);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen abandons the enrolment: the timeout, the loading view and any
        // connection attempt are stopped, so a later tap starts over.
        stopAddCardTask();
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAddCardTask();
        stopLoading();
        timer.cancel();
        unregisterReceiver(receiver);
    }

    private void initView() {
        btn_add_finger = findViewById(R.id.btn_add_finger);
        tv_lock_name = findViewById(R.id.tv_lock_name);
        rel_back = findViewById(R.id.rel_back);
    }

    private void initData() {
        String name = getIntent().getStringExtra("cardName");
        // A null or empty "cardName" extra falls back to the default title string.
        if (name != null && !"".equals(name)) {
            tv_lock_name.setText(name);
        } else {
            tv_lock_name.setText(getString(R.string.cards_manager_adds));
        }
        btn_add_finger.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_finger:
                if (!isBleEnable()) {
                    return;
                }
                showLoading(getString(R.string.adding_card));
                connectDevice();
                break;
            case R.id.rel_back:
                finish();
                break;
        }
    }

    /**
     * Builds the two-button dialog lazily on first use; later calls only replace the message, and
     * only when it is not already showing. Both buttons dismiss it and clear enterDialog, so the
     * next call builds a fresh one; the confirm button also closes the activity.
     */
    private void showEnter(String msg) {
        if (enterDialog == null) {
            enterDialog = new BaseDialog(context, R.style.MyDialogStyle);
            enterDialog.setContentView(R.layout.dialog_tips_two_btn);
            enterDialog.setCancelable(false);
            tv_msg = enterDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            enterDialog.findViewById(R.id.rel_check_cancel).setOnClickListener(v -> {

                if (enterDialog != null && enterDialog.isShowing()) {
                    enterDialog.dismiss();
                    enterDialog = null;
                }
            });
            enterDialog.findViewById(R.id.rel_check_call).setOnClickListener(v -> {
                if (enterDialog != null && enterDialog.isShowing()) {
                    enterDialog.dismiss();
                    enterDialog = null;
                    finish();
                }
            });
            enterDialog.show();
            return;
        }

        if (!enterDialog.isShowing()) {
            tv_msg.setText(msg);
            enterDialog.show();
        }
    }

    public void connectDevice() {
        // The static flag and the A1 device type are set on BluetoothService before the connection
        // starts; handler goes to ConnectBleTask so its messages arrive in handleMessage.
        BluetoothService.needSend=true;
        BluetoothService.getInstance().setDevTypeA1();
        ConnectBleTask.connectDevice(lockBean.getDmac(),handler);
    }

    //    添加卡片
    private TimerTask addCardTask;

    // Reports the add as failed if the lock has not answered within 15 s
    void startAddCardTask() {
        // The task only posts message 30, so failure handling runs on the handler's thread rather
        // than the Timer thread. Each call overwrites addCardTask, so stopAddCardTask can cancel
        // only the latest task.
        addCardTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(30);
            }
        };
        timer.schedule(addCardTask, 15000);
    }

    void stopAddCardTask() {
        if (addCardTask != null) {
            addCardTask.cancel();
            addCardTask = null;
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, where views
     * may be touched. Message 30 comes from the timeout task.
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
                    stopAddCardTask();
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    break;
                case 30:
                    stopAddCardTask();
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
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
            // Each action is tested in its own if, not else-if. For BluetoothService.action,
            // "status" is the string "true" when connected; any change ends the connection task,
            // and anything else drops the loading view.
            if (intent.getAction().equals(BluetoothService.action)) {//接收连接状态变化信息
                ConnectBleTask.stopConnectTask();
                String state = intent.getStringExtra("status");
                if (!state.equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(A1AddCardsActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            // A timed-out write ends the whole attempt: the link is dropped, the timeout and
            // connection task are stopped and the add is reported failed.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                stopAddCardTask();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.add_card_fail));
            }
            // The times broadcast is where the lock is ready for the command; the 15 s timeout
            // starts just before AddCards is sent.
            if (intent.getAction().equals(BluetoothService.times)) {
                ConnectBleTask.stopConnectTask();
                startAddCardTask();
                BluetoothService.isAddModle=true;
                // A lock without a start time gets the plain AddCards. Otherwise the start and end
                // times pass through Util.getTimeS as a second argument, so a record with a start
                // time must also carry an end time.
                if (lockBean.getDstarttime() == null || "".equals(lockBean.getDstarttime().toString())) {
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.AddCards(MyApplication.userNo));
                } else {
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.AddCards(MyApplication.userNo, Util.getTimeS(lockBean.getDstarttime().toString(), lockBean.getDendtime().toString())));
                }
            }

            if (intent.getAction().equals(BluetoothService.msg)) {
                // A delCards answer ends the connection task, the timeout and the loading view.
                if (intent.getStringExtra("delCards") != null && !"".equals(intent.getStringExtra("delCards"))) {
                    ConnectBleTask.stopConnectTask();
                    stopAddCardTask();
                    stopLoading();
                    String delCards = intent.getStringExtra("delCards");
                    delCards.equals("error");
                }
                // addCards holds either "error" or the card number as hex text, which must be
                // valid hex or parseInt throws.
                if (intent.getStringExtra("addCards") != null && !"".equals(intent.getStringExtra("addCards"))) {
                    String isAdd = intent.getStringExtra("addCards");
                    if (!isAdd.equals("error")) {
                        String cardNumAdd = intent.getStringExtra("addCards");
                        // For example "1A" parses to 26, "26" goes through Util.buo to build the
                        // displayed name, and the raw "1A" is stored as the value. The loading
                        // view and timeout stay active until addBind's success branch stops them.
                        int cardNum = Integer.parseInt(cardNumAdd, 16);
                        String serialNumber = Util.buo(String.valueOf(cardNum));
                        addBind(getString(R.string.card) + serialNumber, cardNumAdd, lockBean.getDid());
                    } else {
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.add_card_fail));
                        stopAddCardTask();
                        ConnectBleTask.stopConnectTask();
                    }
                }
            }
        }
    };

    /**
     * Posts the card with member id and token read from preferences, both defaulting to empty;
     * bindType is "2" here, while the finger screen sends "3".
     */
    private void addBind(String nickName, String cardNum, String did) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("name", nickName);
        params.put("value", cardNum);
        params.put("bindType", "2");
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
                Logger.d("=========添加门卡:" + response.toString());
                // Only isSuccess equal to 1 counts as success; the timeout and loading view stop
                // and the activity finishes.
                if (resp.getIsSuccess() == 1) {
                    stopAddCardTask();
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_card_success));
                    finish();
                } else {
                    // On refusal the error code goes to Util.getError and DelCards with the same
                    // hex number is sent, so the lock does not keep a card the server did not
                    // record.
                    Util.getError(resp.getErrorCode());
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardNum));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
                ToastUtil.showToast(context, getString(R.string.add_card_fail));
                // A network failure is handled like a refusal: both toasts show and the card is
                // deleted from the lock again.
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardNum));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
