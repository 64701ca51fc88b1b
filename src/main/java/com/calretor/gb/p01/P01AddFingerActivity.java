/*
 * Lets the user enrol a fingerprint on a lock over Bluetooth, then records it on the server. The
 * add button checks Bluetooth, opens a loading dialog, has P01MsgHandle prepare an add-fingerprint
 * command, and connects to the lock through ConnectBleTask. The receiver follows the enrolment:
 * two progress broadcasts change the dialog text for each step, a fail broadcast reports a repeat
 * or other error, and a success broadcast calls addBind. If the server rejects the fingerprint or
 * the request fails, delZMK is asked to remove the entry with that number from the lock.
 */
package com.calretor.gb.p01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p01.P01MsgHandle;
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

public class P01AddFingerActivity extends BaseActivity implements  View.OnClickListener {

    private String TAG = "P01AddFingerActivity";

    private Context context;

    private RelativeLayout rel_back;
    private Button btn_add_finger;
    private TextView tv_lock_name;

    /**
     * Lock record from the "lock" intent extra. Its auth key, device number, MAC and id are used
     * by the click, receiver and addBind paths, so it must be present.
     */
    private NetDeviceBean.DataBean lockBean;

    /**
     * Handles status messages from ConnectBleTask on the thread that created the activity. Code 10
     * reports that no device was found by scanning, 20 and 30 report fingerprint failure, and
     * other codes are ignored.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                    break;
            }
        }
    };


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_finger_add);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");

        // initData sets text and listeners on views found by initView, so this call order must
        // stay.
        initView ();
        initData();

        // The two step actions go with the success and fail actions; all are app-defined, so on
        // API 33 and later the receiver is registered as not exported.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_ADD_FINGER_SUCCESS");
        filter.addAction("P01_ADD_FINGER_FAIL");
        filter.addAction("P01_ADD_FINGER_ONE");
        filter.addAction("P01_ADD_FINGER_TOW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();

        // Stopping the activity abandons any connection attempt and closes the dialog.
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registration, so broadcasts keep arriving while the activity is only
        // stopped.
        unregisterReceiver(receiver);
    }

    private void initData () {

        tv_lock_name.setText(getString(R.string.finger_manager_adds));
        btn_add_finger.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }

    //初始化视图
    private void initView () {

        btn_add_finger = (Button) findViewById(R.id.btn_add_finger);
        tv_lock_name = (TextView) findViewById(R.id.tv_lock_name);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.btn_add_finger: {
                // If Bluetooth is not available, nothing is shown or sent.
                if (!isBleEnable()) {
                    return;
                }
                showLoading(getString(R.string.add_finger_step0));
                //生成发送首次数据的message
                P01MsgHandle.addFinger(lockBean.getDbtauthkey(), lockBean.getMdnum(), "80", "FFFFFFFFFF");
                connectDevice();
                break;
            }
            default:
                break;
        }

    }


    public void connectDevice() {
        //APP切换到P01指令发送
        BluetoothService.getInstance().setDevTypeP01();
        // The handler is passed along so that scan or connection failures come back as messages
        // rather than broadcasts.
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A status broadcast always ends the connect task. Only a status other than "true"
            // closes the dialog with a disconnect message.
            if(intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnectTask();
                String status = intent.getStringExtra("status");
                if (!status.equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(P01AddFingerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if(intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                // On write timeout the peripheral is disconnected and the task stopped, then the
                // failure is shown.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(P01AddFingerActivity.this, getString(R.string.add_finger_fail));
            }
            if (intent.getAction ().equals ("P01_ADD_FINGER_SUCCESS")) {
                stopLoading();
                // The dialog closes before the server call. The slot number serves as the bind
                // number and as zmcNo for the note and rollback, and the bind context is an empty
                // string.
                addBind(lockBean.getDid(), P01MsgHandle.getZmkNo(), "", P01MsgHandle.getZmkNo());
            }
            if (intent.getAction ().equals ("P01_ADD_FINGER_FAIL")) {
                stopLoading();
                ConnectBleTask.stopConnectTask();
                // Without the "repeat" extra the flag defaults to false, so a plain failure toast
                // is shown.
                boolean isRepeat = intent.getBooleanExtra("repeat",false);
                if (isRepeat) {
                    ToastUtil.showToast(context, getString(R.string.add_finger_repeat));
                }else {
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                }
            }

            // Each step broadcast reuses showLoading with new text, so one dialog shows the
            // current stage of enrolment.
            if (intent.getAction ().equals ("P01_ADD_FINGER_ONE")) {
                showLoading(getString(R.string.add_finger_step1));
            }
            if (intent.getAction ().equals ("P01_ADD_FINGER_TOW")) {
                showLoading(getString(R.string.add_finger_step2));
            }
        }
    };

    /**
     * Posts to the addBindv3 URL with the stored token and member id, using "" for any that are
     * missing. The type is fixed at "03", and the note is the localized finger label plus the
     * first two characters of zmcNo. For zmcNo "12" the note ends in "12", and a shorter zmcNo
     * cannot be cut this way.
     */
    public void addBind(final String did, final String bindNum,
                        final String bindContext,final String zmcNo) {

        String token = SharePrefUtil.getString ("token", "");
        String mid = SharePrefUtil.getString ("member", "");

        String addFingerUrl = P01Url.addBindv3 + token + "&mid=" + mid;
        Logger.d ("addFingerUrl====" + P01Url.addBindv3);
        final String finger = getString(R.string.finger);
        Map<String, String> mapStr = new HashMap<> ();
        mapStr.put ("did", did);
        mapStr.put ("bindtype", "03");
        mapStr.put ("bindnum", bindNum);
        mapStr.put ("bindcontext", bindContext);
        mapStr.put("bindnote",finger+zmcNo.substring(0,2));
        JSONObject jsonObject = new JSONObject (mapStr);
        OkGo.<String> post (addFingerUrl).upJson (jsonObject.toString ()).execute (new StringCallback () {
            @Override
            public void onSuccess (Response<String> response) {
                Logger.d ("addfinger ====" + response.body ());
                stopLoading();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // Only isSuccess equal to 1 counts as stored and closes the screen. Otherwise the
                // error code goes to Util.getError, a failure toast is shown, and the fingerprint
                // is deleted from the lock by its number.
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.add_finger_success));
                    finish ();
                } else {
                    Util.getError (responses.getErrorCode());
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                    P01MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(), zmcNo);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The rollback runs whether or not the activity is finishing. The dialog and toast
                // are skipped once it is finishing.
                P01MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(), zmcNo);
                if (!isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }


}
