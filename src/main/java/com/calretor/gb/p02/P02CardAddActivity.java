/*
 * Adds a card to a P02 lock over Bluetooth and then registers it with the server. A button tap
 * prepares an add-card command from the lock passed in the "lock" extra and starts a Bluetooth
 * connection. Results come back as broadcasts caught by the receiver and as messages to the
 * handler given to the connect task. When the lock reports success, addBind posts the card to the
 * server. If the server rejects the card or the request fails, a delete command for the same card
 * number is sent to the lock.
 */
package com.calretor.gb.p02;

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
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p02.P02MsgHandle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加卡片
 */
public class P02CardAddActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "P02CardAddActivity";
    private Context context;
    private Button btn_add_finger;
    private RelativeLayout rel_back;
    /**
     * Lock taken from the launching intent in onCreate; the commands, the connection and the
     * server call all read its key, number, MAC or id from it, so it must be present.
     */
    private NetDeviceBean.DataBean lockBean;

    /**
     * Handles codes from the connect task: 10 shows the no-scan toast and then, by falling
     * through, the add-failed toast as well, while 20 and 30 show only the add-failed toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    // falls through
                case 20:
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    break;
            }
        }
    };

    /**
     * Each action is checked by its own if, and only the branch whose action matches the incoming
     * intent runs.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnectTask();
                // Any status other than "true" counts as a disconnect; the status extra must be
                // present, because equals is called on it.
                if (!intent.getStringExtra("status").equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(P02CardAddActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                // The link is dropped before the connect task is stopped and the loading dialog
                // closed.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.add_card_fail));
            }
            if (intent.getAction().equals("P01_ADD_CARD_SUCCESS")) {
                // Card type, number and content are read from P02MsgHandle after the lock
                // exchange; the card number is passed twice, as bindnum and as the source of the
                // note.
                addBind(lockBean.getDid(), P02MsgHandle.getCardType(), P02MsgHandle.getZmkNo(), P02MsgHandle.getCardInfo(), P02MsgHandle.getZmkNo());
            }

            if (intent.getAction().equals("P01_ADD_CARD_FAIL")) {
                stopLoading();
                ConnectBleTask.stopConnectTask();
                // The repeat extra defaults to false, so a failure broadcast without it reports a
                // plain add failure.
                boolean deleteBoolean = intent.getBooleanExtra("repeat", false);
                if (deleteBoolean) {
                    ToastUtil.showToast(context, getString(R.string.add_card_repeat));
                } else {
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_add);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        initView();
        initData();


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction(BluetoothService.writeTimeoutAction);
        intentFilter.addAction("P01_ADD_CARD_SUCCESS");
        intentFilter.addAction("P01_ADD_CARD_FAIL");
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        // Leaving the screen cancels any connection, so an add still in progress is abandoned.
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
        unregisterReceiver(receiver);
    }

    private void initView() {
        btn_add_finger = findViewById(R.id.btn_add_finger);
        rel_back = findViewById(R.id.rel_back);
    }


    private void initData() {
        btn_add_finger.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_finger:
                // If Bluetooth is off, nothing is shown and no command is prepared.
                if (!isBleEnable()) return;
                showLoading(getString(R.string.adding_card));
                // The command is prepared before the connection starts, using the lock's auth key
                // and number plus fixed arguments.
                P02MsgHandle.addCard(lockBean.getDbtauthkey(), lockBean.getMdnum(), "80", "FFFFFFFFFF");
                connectDevice();
                break;
            case R.id.rel_back:
                finish();
                break;
        }
    }


    public void connectDevice() {
        // The P02 device type is set on the service before connecting to the lock's MAC.
        BluetoothService.getInstance().setDevTypeP02();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    public void addBind(String zid, String bindType, String bindNum, String bindContent, String zmcNo) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // The token is joined directly onto the base URL, and mid is added as a query parameter;
        // the logged URL leaves the token out.
        String addCardUrl = P01Url.addBindv3 + token + "&mid=" + mid;
        Logger.d("addCardUrl====" + P01Url.addBindv3 + "&mid=" + mid);
        String card = getString(R.string.card);
        Map<String, String> params = new HashMap<String, String>();
        params.put("did", zid);
        params.put("bindtype", bindType);
        params.put("bindnum", bindNum);
        params.put("bindcontext", bindContent);
        // The note is the localized card word plus the first two characters of the number. For
        // example, number "0305" gives the card word followed by "03". A number shorter than two
        // characters throws.
        params.put("bindnote", card + zmcNo.substring(0, 2));
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("addBind====" + jsonObject.toString());
        OkGo.<String>post(addCardUrl).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                stopLoading();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // Only isSuccess equal to 1 counts as success; the screen then closes.
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.add_card_success));
                    finish();
                } else {
                    Util.getError(responses.getErrorCode());
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    // A delete command is sent for the card number just added, using the same lock
                    // key and number as the add.
                    P02MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(), zmcNo);
                }
            }

            @Override
            public void onError(Response<String> info) {
                // The delete runs on any network error, but the loading dialog and toast are
                // skipped if the activity is already finishing.
                P02MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(), zmcNo);
                if (!isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));

                }
            }
        });
    }
}
