/*
 * Settings screen for one TM lock: it opens device info, syncs the lock's time, factory-resets the
 * lock and removes it from the account, and checks for firmware updates. Each BLE action records a
 * pending command in actionType and starts a connection. On a successful connection the broadcast
 * receiver sends the matching command, and later TM_ result broadcasts end the loading state and
 * report the outcome. When the lock confirms a reset, a server DELETE request follows. A version
 * reply leads to a server OTA check that may offer TmOTAActivity. Members whose mdrole is not 0
 * cannot use delete or OTA.
 */
package com.calretor.gb.tm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.tm.TmService;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.P01DevInfoActivity;
import com.calretor.url.P01Url;
import com.calretor.util.DialogUtil;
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

public class TmSettingActivity extends BaseActivity {
    /**
     * Activity reference used for toasts and intents; inside the receiver's onReceive the
     * parameter of the same name hides it.
     */
    Context context;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.tm_set_devinfo)
    TextView tmSetDevinfo;
    @BindView(R.id.tm_set_sytime)
    TextView tmSetSytime;
    @BindView(R.id.tm_set_del)
    TextView tmSetDel;
    @BindView(R.id.tm_set_ota)
    LinearLayout tmSetOta;
    /**
     * The lock this screen acts on, read from the "lockBean" extra. Its dmac is the BLE address,
     * dbtname, publickey and did feed the commands and the server delete, and mdrole 0 enables
     * delete and OTA.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Pending BLE command: one of the three action_ constants, or empty for none. The receiver
     * clears it once a connection succeeds, so a later connect broadcast sends no command.
     */
    String actionType = "";
    private static final String action_TIME = "action_TIME";
    private static final String action_RESET = "action_RESET";
    private static final String action_GETVER = "action_GETVER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tm_set);
        ButterKnife.bind(TmSettingActivity.this);
        context = TmSettingActivity.this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        // Any mdrole other than 0 hides the delete and OTA rows; onViewClicked repeats the same
        // check for those two ids.
        if (lockBean.getMdrole() != 0) {
            tmSetDel.setVisibility(View.GONE);
            tmSetOta.setVisibility(View.GONE);
        }

        // Connection status and write timeouts come from BluetoothService, and the TM_ actions
        // carry the lock's replies. The receiver stays registered until onDestroy, so results are
        // still handled while the activity is stopped.
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothService.action);
        intent.addAction(BluetoothService.writeTimeoutAction);
        intent.addAction("TM_SY_TIME_FAIL");
        intent.addAction("TM_SY_TIME_SUCCESS");
        intent.addAction("TM_RESET_LOCK_FAIL");
        intent.addAction("TM_RESET_LOCK_SUCCESS");
        intent.addAction("TM_GET_VER_SUCCESS");
        intent.addAction("TM_GET_VER_FAIL");
        registerReceiver(receiver, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen drops the loading state and stops any connection attempt still in
        // progress.
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
    }

    @OnClick({R.id.rel_back, R.id.tm_set_devinfo, R.id.tm_set_sytime, R.id.tm_set_del, R.id.tm_set_ota})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.tm_set_devinfo:
                Intent intent = new Intent();
                intent.setClass(context, P01DevInfoActivity.class);
                intent.putExtra("lockBean", lockBean);
                startActivity(intent);
                break;
            case R.id.tm_set_sytime:
                showLoading(getString(R.string.Loading));
                connectDevice();
                // Setting actionType after connectDevice still works. The connection result
                // arrives as a broadcast on the main thread, which only runs after this click
                // handler returns.
                actionType = action_TIME;
                break;
            case R.id.tm_set_del:
                //判断权限
                if (lockBean.getMdrole() != 0) {
                    ToastUtil.showToast(context, getString(R.string.qx_error));
                    return;
                }
                showDel();
                break;
            case R.id.tm_set_ota:
                //判断权限
                if (lockBean.getMdrole() != 0) {
                    ToastUtil.showToast(context, getString(R.string.qx_error));
                    return;
                }
                getVersion();
                break;
        }
    }


    //确认后连接设备，恢复出厂设置并删除设备
    private void showDel() {
        // Only the dialog's confirm button starts the reset. actionType is set before connecting,
        // so the receiver sends delDevReset once the link is up.
        DialogUtil.showCommonTipsDialog(TmSettingActivity.this, null, getString(R.string.tm_del_lock_tips), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissBaseDialog();
                showLoading(getString(R.string.deling_device));
                actionType = action_RESET;
                connectDevice();
            }
        });

    }

    /**
     * Connects and asks the lock for its versions; the TM_GET_VER_SUCCESS reply then leads to
     * checkOta.
     */
    void getVersion() {
        showLoading(getString(R.string.Loading));
        actionType = action_GETVER;
        connectDevice();

    }

    /**
     * Asks the server through tmService whether firmware newer than hv and sv exists. Each
     * callback returns at once if the activity is finishing, so a closing window gets no dialog or
     * toast. Otherwise it clears loading and either offers the update or reports no update or a
     * network failure.
     */
    private void checkOta(String hv, String sv) {
        tmService.checkOta(hv, sv, new TmService.CheckOTACallBack() {
            @Override
            public void hasUpdate(String url, String hVer, String sVer) {
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                showOtaTipsDialog(url, hVer, sVer);
            }

            @Override
            public void noUpdate() {
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.ota_no_need_update));
            }

            @Override
            public void netError() {
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    /**
     * Confirming opens TmOTAActivity, which receives the lock under the key "lock" rather than
     * this screen's "lockBean", plus the firmware URL and both version strings. Cancel only closes
     * the dialog.
     */
    public void showOtaTipsDialog(final String binUrl, final String hVer, final String sVer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.ota_dialog_tips));
        builder.setMessage(getString(R.string.ota_dialog_info));
        builder.setPositiveButton(getString(R.string.check_ble_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(context, TmOTAActivity.class);
                intent.putExtra("lock", lockBean);
                intent.putExtra("binurl", binUrl);
                intent.putExtra("hver", hVer);
                intent.putExtra("sver", sVer);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Removes the device from the server after the lock itself has been reset. The body is JSON
     * {"did": did}, so did "42" sends {"did":"42"}. The token and then "&mid=" plus the member id
     * are appended to delDevice, and the logged URL omits the token.
     */
    public void delP01Device(String did) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> paramsObjectMap = new HashMap<>();
        paramsObjectMap.put("did", did);
        JSONObject jo = new JSONObject(paramsObjectMap);
        Logger.d("delDevice====" + jo.toString());
        String url = P01Url.delDevice + token + "&mid=" + mid;
        Logger.d("delDeviceurl====" + P01Url.delDevice + "&mid=" + mid);
        OkGo.<String>delete(url).upJson(jo.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back====" + response.body());
                stopLoading();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // Only isSuccess 1 counts as deleted: the BLE link is dropped, a success toast
                // shows and the screen closes. Any other value passes the error code to
                // Util.getError.
                if (responses.getIsSuccess() == 1) {
                    BluetoothService.getInstance().disconnectPeripheral();
                    ToastUtil.showToast(context, getString(R.string.del_success));
                    finish();
                } else {
                    Util.getError(responses.getErrorCode());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A finishing activity gets no toast; otherwise loading ends with a request
                // failure message.
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }


    /**
     * Switches the BLE service into TM mode before connecting to the lock's MAC, and hands handler
     * to the task for its status messages.
     */
    public void connectDevice() {
        BluetoothService.getInstance().setDevTypeTM();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * Message 10 ends loading with the no_scan text and 20 with control_fail; other what values
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.control_fail));
                    break;
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // The connection attempt has finished either way, so its task is stopped before
                // the status is read.
                ConnectBleTask.stopConnectTask();
                String conn = intent.getStringExtra("status");
                // Only the exact string "true" counts as connected; any other status ends loading
                // with the disconnected message.
                if (conn.equals("true")) {
                    String uid = SharePrefUtil.getString("userID", "");
                    Logger.d("======actionType: " + actionType);
                    // Only a confirmed reset request sends the reset command, which passes the
                    // lock's public key as well. The request is consumed once it is sent.
                    if (actionType.equals(action_TIME)) {
                        TmcMsgHandle.syncTime(lockBean.getDbtname(), uid);
                    } else if (actionType.equals(action_GETVER)) {
                        TmcMsgHandle.otaGetVersion(lockBean.getDbtname(), uid);
                    } else if (actionType.equals(action_RESET)) {
                        TmcMsgHandle.delDevReset(lockBean.getDbtname(), uid, lockBean.getPublickey());
                    }
                    actionType = "";

                } else {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.ble_state_disconnect));
                }
            }
            // A write that timed out drops the BLE link and the connect task before the failure is
            // shown.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
            }


            if (intent.getAction().equals("TM_SY_TIME_SUCCESS")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.tong_time_success));
            }

            if (intent.getAction().equals("TM_SY_TIME_FAIL")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.tong_time_fail));
            }

            if (intent.getAction().equals("TM_RESET_LOCK_FAIL")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.device_reset_f));
            }

            // Loading stays on here because delP01Device ends it in its own callbacks once the
            // server replies.
            if (intent.getAction().equals("TM_RESET_LOCK_SUCCESS")) {
                ConnectBleTask.stopConnectTask();
                delP01Device(lockBean.getDid());
            }
            // A failed version read is shown with the no-update message rather than as an error.
            if (intent.getAction().equals("TM_GET_VER_FAIL")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.ota_no_need_update));
            }

            if (intent.getAction().equals("TM_GET_VER_SUCCESS")) {
                stopLoading();
                // The hardware version gets the fixed "6951_" prefix, so a lock reporting "1.0"
                // yields hv "6951_1.0"; sv is the software version as reported.
                String hv = "6951" + "_" + TmcMsgHandle.getDhardver();
                String sv = TmcMsgHandle.getDsoftver();
                Logger.d("=======hVer==" + hv + "  sVer==" + sv);
                checkOta(hv, sv);
            }

        }
    };

}
