/*
 * Lets the user enrol a new card on a lock over Bluetooth, then records it on the server. Pressing
 * the add button checks Bluetooth, shows a loading dialog, has P01MsgHandle prepare an add-card
 * command from the lock's auth key and device number, and starts a connection to the lock's MAC
 * through ConnectBleTask. Progress comes back two ways: handler messages from the connect task and
 * broadcasts caught by the receiver. A success broadcast triggers addBind. If the server rejects
 * the card or the request fails, P01MsgHandle.delZMK is asked to remove the entry with the same
 * number from the lock.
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

public class P01AddCardsActivity extends BaseActivity implements  View.OnClickListener {

    private String TAG = "P01AddCardsActivity";

    private Context context;

    private RelativeLayout rel_back;
    private Button btn_add_finger;

    /**
     * Lock record from the "lock" intent extra; onClick, connectDevice, the receiver and addBind
     * all dereference it, so the extra must be present.
     */
    private NetDeviceBean.DataBean lockBean;

    /**
     * Given to ConnectBleTask.connectDevice so the connect task can report back; what 10 shows the
     * no-scan toast, 20 and 30 show the add-card failure, and any other code is ignored. The
     * no-argument Handler binds to the looper of the thread that builds the activity, so these
     * toasts run on the UI thread.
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
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    break;
            }
        }
    };


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_cards_add);
        context = this;
        // Read before initView and initData because the click and broadcast paths rely on it.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");

        // initData attaches listeners to the views that initView looks up, so this order must
        // stay.
        initView ();
        initData();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_ADD_CARD_SUCCESS");
        filter.addAction("P01_ADD_CARD_FAIL");
        // From API 33 a receiver for these app-defined actions must declare itself not exported,
        // so other apps cannot deliver them; older versions have no such flag.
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

        // Leaving the screen hides the dialog and stops any connection attempt, so an add in
        // progress is abandoned.
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
        // Pairs with the registration in onCreate; it runs only on destroy, so broadcasts are
        // still handled while the activity is merely stopped.
        unregisterReceiver(receiver);
    }

    //初始化视图
    private void initView () {

        btn_add_finger = (Button) findViewById(R.id.btn_add_finger);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
    }

    private void initData () {

        btn_add_finger.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.btn_add_finger: {
                // With Bluetooth unavailable, the click ends here before any loading dialog or
                // command is set up.
                if (!isBleEnable()) {
                    return;
                }
                showLoading(getString(R.string.adding_card));
                //生成发送首次数据的message
                P01MsgHandle.addCard(lockBean.getDbtauthkey(), lockBean.getMdnum(), "80", "FFFFFFFFFF");
                // The command is prepared first, and only then is the connection started.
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
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any status report ends the connect task; only a value other than "true" closes the
            // dialog and reports a disconnect.
            if(intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnectTask();
                String status = intent.getStringExtra("status");
                if (!status.equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(P01AddCardsActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if(intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                // A write timeout drops the link and stops the task before reporting failure.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.add_card_fail));
            }
            if (intent.getAction ().equals ("P01_ADD_CARD_SUCCESS")) {
                // The dialog stays open until the server answers. The slot number is passed both
                // as the bind number and as zmcNo, which is used for the note and for rollback.
                addBind(lockBean.getDid(), P01MsgHandle.getCardType(), P01MsgHandle.getZmkNo(), P01MsgHandle.getCardInfo(),P01MsgHandle.getZmkNo());
            }
            if (intent.getAction ().equals ("P01_ADD_CARD_FAIL")) {
                stopLoading();
                ConnectBleTask.stopConnectTask();
                // The "repeat" extra, false when absent, separates an already-enrolled card from
                // other failures.
                boolean isRepeat = intent.getBooleanExtra("repeat",false);
                if (isRepeat) {
                    ToastUtil.showToast(context, getString(R.string.add_card_repeat));
                }else {
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                }
            }
        }

    };

    /**
     * The URL is the addBindv3 base followed by the stored token and "&mid=" plus the member id;
     * each is "" when not stored. The JSON body carries the lock id, type, number, info and a
     * note. zmcNo needs at least two characters for the note.
     */
    public void addBind(final String did,final String bindType, final String bindNum,
                         final String bindContext,final String zmcNo) {

        String token = SharePrefUtil.getString ("token", "");
        String mid = SharePrefUtil.getString ("member", "");

        String addBindUrl = P01Url.addBindv3 + token + "&mid=" + mid;
        Logger.d ("addCardUrl====" + P01Url.addBindv3);
        final String cardStr = getString(R.string.card);
        Map<String, String> mapStr = new HashMap<> ();
        mapStr.put ("did", did);
        mapStr.put ("bindtype", bindType);
        mapStr.put ("bindnum",bindNum);
        mapStr.put ("bindcontext", bindContext);
        // The note is the localized card label plus the first two characters of zmcNo; for zmcNo
        // "05A1" it ends in "05".
        mapStr.put("bindnote",cardStr + zmcNo.substring(0,2));
        JSONObject jsonObject = new JSONObject (mapStr);
        Logger.d ("addBind====" + jsonObject.toString ());
        OkGo.<String> post (addBindUrl).upJson (jsonObject.toString ()).execute (new StringCallback () {
            @Override
            public void onSuccess (Response<String> response) {
                Logger.d ("getcard ====" + response.body ());
                stopLoading();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // isSuccess of 1 means the bind was stored, so the screen closes. Any other value
                // shows the error code through Util.getError and deletes the card from the lock
                // again.
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.add_card_success));
                    finish ();
                } else {
                    Util.getError (responses.getErrorCode());
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    P01MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(), zmcNo);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The lock entry is deleted even if the activity is finishing. Only the UI updates
                // are skipped once it is going away.
                P01MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(), zmcNo);
                if (!isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }


}
