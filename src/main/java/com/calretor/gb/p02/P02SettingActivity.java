/*
 * Shows the settings screen for one P02 device, received as "lockBean", and hides management rows
 * for users whose mdrole is not 0. Time sync, version read and mode switch each call a
 * P02MsgHandle method with the device's auth key and then connectDevice, and their outcomes arrive
 * as broadcasts handled in receiver. A version read leads to a server update check and, after the
 * user confirms, to an OTA command whose success opens P02OTAActivity. A mode switch is written to
 * the device first and to the server second, and the device is rolled back if the server refuses.
 * Device deletion and the update check run over HTTP through OkGo, and their callbacks end the
 * loading indicator.
 */
package com.calretor.gb.p02;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.calretor.bean.UpdateOtaBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.P01TransferDeviceActivity;
import com.calretor.gb.p02.modle.P02Service;
import com.calretor.url.P01Url;
import com.calretor.url.UpdateUrl;
import com.calretor.util.DialogUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * P02 设置页面
 */
public class P02SettingActivity extends BaseActivity {


    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.p02_set_sw_model)
    LinearLayout p02SetSwModel;
    @BindView(R.id.p02_set_transfer)
    LinearLayout p02SetTransfer;
    @BindView(R.id.p02_set_rls)
    LinearLayout p02SetRls;
    @BindView(R.id.p02_set_devinfo)
    LinearLayout p02SetDevinfo;
    @BindView(R.id.p02_set_update_hard)
    LinearLayout p02SetUpdateHard;
    @BindView(R.id.p02_set_del)
    LinearLayout p02SetDel;
    /**
     * The delete confirmation dialog. Either button sets it to null after dismissing it, so the
     * next showDel builds a fresh one.
     */
    private Dialog delDialog;
    /**
     * The message view inside the current delDialog.
     */
    TextView tv_msg;
    /**
     * Device from the intent. It supplies the did, MAC, auth key, role and public flag used
     * everywhere below, and a version read updates its hardware and software versions.
     */
    private NetDeviceBean.DataBean lockBean;
    Context context;
    @BindView(R.id.p02_set_sytime)
    LinearLayout p02SetSytime;
    /**
     * Firmware download URL from the OTA check response, passed on to P02OTAActivity.
     */
    private String binUrl = "";
    /**
     * Set first from the version read from the device, then replaced by the server's versions when
     * checkOta finds an update.
     */
    private String hVer = "";
    private String sVer = "";
    /**
     * Target public flag for the pending mode switch. It is cleared for each dialog, set before
     * changeModel, and read by changePubOrPri after the device reports success.
     */
    private String dpubflag = "";
    /**
     * Created as a field initializer on the main thread, so handleMessage runs there.
     * connectDevice hands it to ConnectBleTask, and each what code it handles ends the loading
     * state: 10 shows the no-device-found toast and 20 the control-failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    //没连接上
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p02_set);
        ButterKnife.bind(this);
        context = this;
        // lockBean is used at once without a null check, so the extra must be present.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        // Only mdrole 0 keeps the management rows. Any other value hides all five, which leaves
        // back, device info and time sync.
        if (lockBean.getMdrole() != 0) {
            //无管理权限，隐藏管理功能
            p02SetTransfer.setVisibility(View.GONE);
            p02SetSwModel.setVisibility(View.GONE);
            p02SetRls.setVisibility(View.GONE);
            p02SetDel.setVisibility(View.GONE);
            p02SetUpdateHard.setVisibility(View.GONE);
        } else {
            // For managers, the rls row is shown only when the flag is exactly "00".
            if (!lockBean.getDpubflag().equals("00")) {
                //公用不支持rls
                p02SetRls.setVisibility(View.GONE);
            } else {
                p02SetRls.setVisibility(View.VISIBLE);
            }
        }
        // Each action added here has a matching branch in receiver. It is registered here and
        // unregistered in onDestroy, so it keeps receiving while another screen is on top.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_SY_TIME_SUCCESS");
        filter.addAction("P01_SY_TIME_FAIL");
        filter.addAction("P01_GET_VERSION_FAIL");
        filter.addAction("P01_GET_VERSION_SUCCESS");
        filter.addAction("P01_SEND_OTA_SUCCESS");
        filter.addAction("P01_SEND_OTA_FAIL");
        filter.addAction("P01_SY_INFO_END");
        filter.addAction("P01_SY_INFO_FAIL");
        filter.addAction("P01_SY_INFO_SUCCESS");
        filter.addAction("P01_SWITCH_MODEL_SUCCESS");
        filter.addAction("P01_SWITCH_MODEL_FAIL");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the loading state and stops any BLE connect attempt still
        // running.
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the transfer screen is started for a result, so its result code 20 also closes this
        // screen.
        if (resultCode == 20) {
            finish();
        }
    }

    @OnClick({R.id.rel_back, R.id.p02_set_rls, R.id.p02_set_del, R.id.p02_set_devinfo, R.id.p02_set_sytime, R.id.p02_set_update_hard, R.id.p02_set_transfer, R.id.p02_set_sw_model})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.p02_set_sw_model://公用私用切换
                showSwModelDialog();
                break;
            case R.id.p02_set_sytime:
                showLoading(getString(R.string.Loading));
                // The outcome arrives as P01_SY_TIME_SUCCESS or P01_SY_TIME_FAIL, or as a
                // connection or write-timeout broadcast.
                P02MsgHandle.syncTime(lockBean.getDbtauthkey());
                connectDevice();
                break;
            case R.id.p02_set_transfer://转让
                Intent trintent = new Intent();
                trintent.setClass(context, P01TransferDeviceActivity.class);
                trintent.putExtra("lock", lockBean);
                startActivityForResult(trintent, 20);
                break;
            case R.id.p02_set_rls://rls 分享
                toRls();
                break;
            case R.id.p02_set_devinfo:
                Intent intent = new Intent();
                intent.setClass(context, P02DevInfoActivity.class);
                intent.putExtra("lockBean", lockBean);
                startActivity(intent);
                break;
            case R.id.p02_set_update_hard://查看硬件固件版本
                getDevVersion();
                break;
            case R.id.p02_set_del:
                // The role is checked again even though the row is hidden for non-managers.
                if (lockBean.getMdrole() != 0) {
                    ToastUtil.showToast(context, getString(R.string.qx_error));
                } else {
                    //删除设备
                    showDel();
                }
                break;
        }
    }


    /**
     * rls 分享功能
     */

    void toRls() {
        Intent r = new Intent();
        r.setClass(context, P02RlsAddActivity.class);
        r.putExtra("lockBean", lockBean);
        startActivity(r);
    }

    /**
     * 删除设备确认界面
     */
    private void showDel() {
        // A new dialog is built when none exists or the current one is showing. Otherwise the
        // existing hidden dialog is shown again with its text reset.
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(this, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            // Not cancelable, so only one of its two buttons closes it.
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(getString(R.string.del_lock));
            RelativeLayout relcircle = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);

            // The rel_check_cancel view performs the deletion. It dismisses the dialog,
            // disconnects through P02MsgHandle, then sends the server delete for this device's
            // did.
            relcircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != delDialog && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    P02MsgHandle.disConnectP01();
                    delP01Device(lockBean.getDid());
                }
            });

            RelativeLayout rlcancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            // The rel_check_call view only dismisses the dialog.
            rlcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != delDialog && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });

        } else {
            tv_msg.setText(getString(R.string.del_lock));
        }

        delDialog.show();
    }


    /**
     * 公用私用切换
     */
    void showSwModelDialog() {
        String msg = null;
        // A null or "00" flag shows the public tips text, and any other flag shows the private
        // tips text.
        if (lockBean.getDpubflag() == null || lockBean.getDpubflag().equals("00")) {
            msg = getString(R.string.p02_set_sw_pub_tips);
        } else {
            msg = getString(R.string.p02_set_sw_pri_tips);
        }
        // Cleared so that a failed or abandoned earlier switch leaves no stale flag for
        // changePubOrPri.
        dpubflag = "";
        DialogUtil.showCommonTipsDialog(this, null, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissBaseDialog();
                showLoading(getString(R.string.Loading));
                // From "00", the new flag comes from the server through getPubNum. From any other
                // value, including null, the target is "00".
                if ("00".equals(lockBean.getDpubflag())) {
                    p02Service.getPubNum(lockBean.getDid(), new P02Service.GetPubNumCallback() {
                        @Override
                        public void onSuccess(String flag) {
                            dpubflag = flag;
                            String member = SharePrefUtil.getString("userNo", "");
                            P02MsgHandle.changeModel(lockBean.getDbtauthkey(), dpubflag, member, lockBean.getDmac());
                            connectDevice();
                        }

                        @Override
                        public void onFail(String msg) {
                            // Skips the UI update when the screen is already closing.
                            if (isFinishing()) {
                                return;
                            }
                            stopLoading();
                            ToastUtil.showToast(context, msg);
                        }
                    });
                } else {
                    dpubflag = "00";
                    String member = SharePrefUtil.getString("userNo", "");
                    P02MsgHandle.changeModel(lockBean.getDbtauthkey(), dpubflag, member, lockBean.getDmac());
                    connectDevice();
                }
            }
        });
    }


    /**
     * Asks the update server whether firmware newer than the given versions exists. It is called
     * from receiver after a version read, and the loading started by getDevVersion stays on until
     * this reply.
     */
    public void checkOta(String hardVer, String softVer) {
        String cp = UpdateUrl.checkOtaUpdate;
        Logger.d("checkOta url====" + cp);
        Map<String, String> map = new HashMap<>();
        // The project field is always sent as "1", with the device's hardware and software
        // versions as read.
        map.put("btproject", "1");
        map.put("bthardver", hardVer);
        map.put("btsoftver", softVer);

        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=======checkOta " + jsonObject.toString());
        OkGo.<String>post(cp).tag("checkOta")
                .headers("tid", "YOUR_TENANT_ID")
                .headers("tkey", "YOUR_TENANT_KEY")
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        Logger.d("checkOta ====" + response.body());
                        UpdateOtaBean otaBean = GsonUtils.fromJson(response.body(), UpdateOtaBean.class);
                        // An update is offered only when the response reports success and carries
                        // data. Anything else is shown as no update needed.
                        if (otaBean.isSuccess() && otaBean.getData() != null) {
                            // These values replace the versions read from the device, so
                            // P02OTAActivity later receives the server's URL and versions.
                            binUrl = otaBean.getData().getBturl();
                            hVer = otaBean.getData().getBthardver();
                            sVer = otaBean.getData().getBtsoftver();
                            showOtaTipsDialog();
                        } else {
                            ToastUtil.showToast(context, getString(R.string.ota_no_need_update));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.request_fail));

                    }
                });
    }

    /**
     * Confirming sends the OTA-open command with the auth key, and its result arrives as
     * P01_SEND_OTA_SUCCESS or P01_SEND_OTA_FAIL. Cancel only closes the dialog.
     */
    public void showOtaTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.ota_dialog_tips));
        builder.setMessage(getString(R.string.ota_dialog_info));
        builder.setPositiveButton(getString(R.string.check_ble_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                P02MsgHandle.OpenOTA(lockBean.getDbtauthkey());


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
     * 删除设备
     */
    public void delP01Device(String did) {
        // Sends an HTTP DELETE whose JSON body holds only the did. The stored "token" is appended
        // directly to P01Url.delDevice, followed by "&mid=" and the stored "member" value.
        showLoading(getString(R.string.deling_device));
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);

        JSONObject jsonObject = new JSONObject(map);
        Logger.d("delDevice====" + jsonObject.toString());
        String url = P01Url.delDevice + token + "&mid=" + member;
        Logger.d("delDeviceurl====" + P01Url.delDevice);
        OkGo.<String>delete(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delDevice back====" + response.body());
                        stopLoading();
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        // An isSuccess value of 1 means the device was deleted: BLE is
                        // disconnected, a toast is shown and the screen closes. Any other value
                        // passes the error code to Util.getError.
                        if (responses.getIsSuccess() == 1) {
                            //删除成功
                            BluetoothService.getInstance().disconnectPeripheral();
                            ToastUtil.showToast(context, getString(R.string.del_success));
                            finish();

                        } else {
                            //删除失败
                            Util.getError(responses.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }

    /**
     * 查看硬件版本
     */
    private void getDevVersion() {
        // The result arrives as P01_GET_VERSION_SUCCESS or P01_GET_VERSION_FAIL. On success the
        // loading continues through the OTA check.
        showLoading(getString(R.string.Loading));
        P02MsgHandle.getDevVerSion(lockBean.getDbtauthkey());
        connectDevice();
    }


    public void connectDevice() {
        // Sets the service to the P02 device type before ConnectBleTask connects to the device's
        // MAC. Connection failures come back as handler codes 10 and 20.
        BluetoothService.getInstance().setDevTypeP02();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * Each action is tested in its own if, and an intent carries one action, so at most one branch
     * runs per broadcast. Because getAction is compared directly, every intent that reaches here
     * must carry an action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BluetoothService.action)) {
                // Every connection-state broadcast stops the connect task. Only a status other
                // than "true" ends the loading, so on success the loading waits for the command's
                // own result broadcast.
                ConnectBleTask.stopConnectTask();
                if (!intent.getStringExtra("status").equals("true")) {
                    stopLoading();
                    //失败
                    ToastUtil.showToast(context, getString(R.string.ble_state_disconnect));
                }
            }

            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                // A write timeout drops the BLE link, stops the connect task and ends the loading.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                //失败
                ToastUtil.showToast(context, getString(R.string.control_fail));
            }
            if (intent.getAction().equals("P01_SY_TIME_SUCCESS")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.tong_time_success));
            }
            if (intent.getAction().equals("P01_SY_TIME_FAIL")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.tong_time_fail));
            }

            if (intent.getAction().equals("P01_SY_INFO_FAIL")) {
                stopLoading();
                ConnectBleTask.stopConnectTask();
                ToastUtil.showToast(context, getString(R.string.control_fail));
            }
            if (intent.getAction().equals("P01_SY_INFO_SUCCESS")) {
                // Sync-info success only logs the authid extra. The END action below ends the
                // loading without stopping the connect task.
                String delis = intent.getStringExtra("authid");
                Logger.d("=====delis ==" + delis);

            }
            if (intent.getAction().equals("P01_SY_INFO_END")) {
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.set_syinfo_finish));
            }

            if (intent.getAction().equals("P01_GET_VERSION_FAIL")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
            }

            if (intent.getAction().equals("P01_GET_VERSION_SUCCESS")) {
                // getVersion returns the hardware version at index 0 and the software version at
                // index 1. The pair is stored on lockBean, uploaded through p02Service, then
                // checked for an update.
                String[] hardSoftVer = P02MsgHandle.getVersion();
                hVer = hardSoftVer[0];
                sVer = hardSoftVer[1];
                lockBean.setDhardver(hVer);
                lockBean.setDsoftver(sVer);
                p02Service.upLoadP01HardSoft(lockBean.getDid(), hVer, sVer);
                checkOta(hardSoftVer[0], hardSoftVer[1]);
            }

            if (intent.getAction().equals("P01_SEND_OTA_SUCCESS")) {
                stopLoading();
                // The BLE link is dropped before P02OTAActivity starts with the device, the bin
                // URL and the versions set by checkOta.
                BluetoothService.getInstance().disconnectPeripheral();
                Intent otaIntent = new Intent();
                otaIntent.setClass(context, P02OTAActivity.class);
                otaIntent.putExtra("lock", lockBean);
                otaIntent.putExtra("binurl", binUrl);
                otaIntent.putExtra("hver", hVer);
                otaIntent.putExtra("sver", sVer);
                startActivity(otaIntent);
            }
            if (intent.getAction().equals("P01_SEND_OTA_FAIL")) {
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
            }

            if (intent.getAction().equals("P01_SWITCH_MODEL_SUCCESS")) {
                // The device has switched mode. The server is updated next, and the loading stays
                // on until that reply.
                changePubOrPri();
            }
            if (intent.getAction().equals("P01_SWITCH_MODEL_FAIL")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
            }
        }
    };

    /**
     * Sends the did and dpubflag to the server through p02Service. Success closes the screen.
     * Failure calls rollBackSwitchModel with the MAC, the user number and lockBean's flag, which
     * still holds the pre-switch value because nothing here updates it.
     */
    void changePubOrPri() {
        p02Service.changePubOrPri(lockBean.getDid(), dpubflag, new P02Service.ChangePubOrPriCallback() {
            @Override
            public void onSuccess() {
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_success));
                finish();
            }

            @Override
            public void onFail(String msg) {
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                ToastUtil.showToast(context, msg);
                String member = SharePrefUtil.getString("userNo", "");
                P02MsgHandle.rollBackSwitchModel(lockBean.getDmac(), member, lockBean.getDpubflag());
            }
        });
    }
}
