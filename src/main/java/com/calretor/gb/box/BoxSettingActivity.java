/*
 * Settings screen for one box device: it reads the device's current state from the server, lets
 * the user toggle keep-open, silent mode and the light timer, clear sub passwords, delete the
 * device and start a firmware update. Each device action first prepares a command through
 * BoxMsgHandle, then connectDevice starts a BLE connection through ConnectBleTask, passing handler
 * for connection errors. Results come back as broadcasts that the receiver hands to
 * handlerA3Action. On success it flips the local flag, mirrors it into the static
 * MainActivity.lockBean and saves it with editDeviceState. The firmware flow chains getOtaVersion,
 * checkOtaVersion, a confirm dialog, BoxMsgHandle.openOta and setOtaSuccess, and binUrl carries
 * the download address from the version check to the final step.
 */
package com.calretor.gb.box;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.bean.LockSetStatus;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.bean.UpdateOtaBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.modle.BleOtaModle;
import com.calretor.url.P01Url;
import com.calretor.url.UpdateUrl;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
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
 * Owns the screen's copy of the device state. The int flags hold the last value the code has
 * accepted, and each success broadcast toggles them.
 */
public class BoxSettingActivity extends BaseActivity {

    public static String TAG = "BoxSettingActivity";
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.box_set_img1)
    ImageView boxSetLightImg;
    @BindView(R.id.box_set_time)
    TextView boxSetLightTime;
    @BindView(R.id.box_set_light)
    FrameLayout boxSetLight;
    @BindView(R.id.box_set_silent_img)
    ImageView boxSetSilentImg;
    @BindView(R.id.box_set_silent)
    FrameLayout boxSetSilent;
    @BindView(R.id.box_set_clean_pwd)
    TextView boxSetCleanPwd;
    @BindView(R.id.box_set_sytime)
    TextView boxSetSytime;
    @BindView(R.id.box_set_del)
    TextView boxSetDel;
    private Context context;

    @BindView(R.id.box_set_light_sb)
    SeekBar settingBoxLightSb;
    @BindView(R.id.box_set_update_hard)
    LinearLayout boxSetUpdateHard;
    @BindView(R.id.box_set_light_sb_ll)
    LinearLayout boxSetLightSbLl;


    /**
     * Device record passed in by the caller under the "lockBean" extra. Its did, dmac and
     * dbtauthkey feed every server request and BLE command.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Copied from getMisdefault; a value of 0 blocks device deletion in A3DelDevide.
     */
    private int permissionTypes;
    /**
     * Keep-open state: 0 sends "01" on the next tap and 1 sends "00". It is toggled only by a
     * keepOpenSuccess broadcast.
     */
    private int isNormalopen = 0;
    /**
     * Silent state as stored under "dmute": 1 is silent and 0 is normal. The success broadcast
     * toggles it.
     */
    private int isSilent = 0;
    /**
     * Light time last accepted by the server, in seconds, with 0 meaning off. switchA3LightTime
     * reads it to decide between on and off, and the fail paths restore the view from it.
     */
    private int lightTime = 0;
    /**
     * Pending light time, either sent to the device or about to be sent. It becomes lightTime only
     * after editDeviceState succeeds for "dlockswitch".
     */
    private int sbLightTime = 0;
    BleOtaModle bleOtaModle;
    /**
     * Download address from the last successful OTA check. The setOtaSuccess branch reads it, so
     * checkOtaVersion must have filled it first.
     */
    String binUrl = "";
    /**
     * Filled in the getOtaVersion branch with BoxMsgHandle.getBthardver(), not with the software
     * version, and compared to "16" in setOtaSuccess.
     */
    String sVer = "";
    /**
     * "A5_" plus the hardware version, forwarded to Box8421OTAActivity.
     */
    String hVer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_setting);
        ButterKnife.bind(this);
        context = this;
        // Nothing is checked here: if the extra is missing, the next line throws on a null
        // reference.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean"); //用户设备信息
        permissionTypes = lockBean.getMisdefault();
        // One BleOtaModle per screen, bound to the device's name and MAC. It is released in
        // onDestroy.
        bleOtaModle = new BleOtaModle(this, lockBean.getDname(), lockBean.getDmac());
        setSeekbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are the only actions handlerA3Action reacts to. The failure action names are
        // matched exactly as spelled here and in handlerA3Action, so a change must be made in both
        // places.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("keepOpenSuccess");
        filter.addAction("keepOpenFail");
        filter.addAction("setSilenceSuccess");
        filter.addAction("setSilenceFail");
        filter.addAction("syncTimeSuccess");
        filter.addAction("syncTimeeFail");
        filter.addAction("cleansubSuccess");
        filter.addAction("cleansubFial");
        filter.addAction("setLightTimeSuccess");
        filter.addAction("setLightTimeFail");
        filter.addAction("setOtaFail");
        filter.addAction("setOtaSuccess");
        filter.addAction("getOtaVersion");
        // Registered in onResume and unregistered in onPause, so results broadcast while another
        // screen is on top are not seen here.
        registerReceiver(receiver, filter);
        // Reloads the device state from the server each time the screen returns, overwriting the
        // local flags.
        getDeviceState(lockBean.getDid());
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loading indicator before the receiver goes away, because a result that arrives
        // later could no longer dismiss it.
        stopLoading();

        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopLoading();
        // Cancels any pending BLE connection attempt once the screen is no longer visible.
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleOtaModle.onDestroy();
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Logger.d("========" + intent.getAction());
            // Every broadcast ends the loading state first, whatever its action, before
            // handlerA3Action handles the details.
            BoxSettingActivity.this.stopLoading();
            handlerA3Action(intent);
        }
    };

    /**
     * Wires the light-time SeekBar. The value shown follows the drag, but a command goes to the
     * device only when the finger lifts, so one drag sends a single setLightTime.
     */
    void setSeekbar() {
        settingBoxLightSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                sbLightTime = i;
                // Progress 0 is raised to 1, so dragging can never send 0 (off). Only
                // switchA3LightTime turns the light off. For example, dragging to 0 shows "1s" and
                // sends 1.
                if (sbLightTime == 0) {
                    sbLightTime = 1;
                }
                boxSetLightTime.setText(sbLightTime + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.d("===========onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.d("===========onStopTrackingTouch");
                changeA3LightTime(sbLightTime);
            }
        });
    }

    /**
     * box_set_keep_open has no bound field; the click on it is handled here by id only.
     */
    @OnClick({R.id.rel_back, R.id.box_set_light, R.id.box_set_silent, R.id.box_set_keep_open, R.id.box_set_clean_pwd, R.id.box_set_sytime, R.id.box_set_del, R.id.box_set_update_hard})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.box_set_light:
                switchA3LightTime();
                break;
            case R.id.box_set_silent: //静音模式
                setA3Sinent();
                break;
            case R.id.box_set_keep_open:
                setA3KeepOpen();
                break;
            case R.id.box_set_clean_pwd:
                cleanPwdFinger();
                break;
            case R.id.box_set_sytime:
                A3SyncTime();
                break;
            case R.id.box_set_del:
                A3DelDevide();
                break;
            case R.id.box_set_update_hard:
                A3CheckOta();
                break;
        }
    }

    void setA3KeepOpen() {
        // A flag value other than 0 or 1 prepares no command, but the connection below is still
        // started.
        if (isNormalopen == 0) { //常开
            BoxMsgHandle.setKeepOpen(lockBean.getDbtauthkey(), "01");
        } else if (isNormalopen == 1) { //非常开
            BoxMsgHandle.setKeepOpen(lockBean.getDbtauthkey(), "00");
        }
        // The command must be prepared before connectDevice. Presumably it is sent once the BLE
        // connection is up, because nothing else here sends it.
        BluetoothService.getInstance().setDevTypeBox();
        connectDevice();
    }

    void cleanPwdFinger() {
        BoxMsgHandle.cleanSubPwdFingerCard(lockBean.getDbtauthkey());
        BluetoothService.getInstance().setDevTypeBox();
        connectDevice();
    }

    void setA3Sinent() {
        // Sends the inverse of the current state: "01" when not silent and "00" when silent. The
        // flag changes only when the success broadcast arrives.
        if (isSilent == 0) {
            BoxMsgHandle.setSilent(lockBean.getDbtauthkey(), "01");
        } else if (isSilent == 1) {
            BoxMsgHandle.setSilent(lockBean.getDbtauthkey(), "00");
        }
        BluetoothService.getInstance().setDevTypeBox();
        connectDevice();
    }

    /**
     * Chooses by the server-confirmed lightTime, not by the SeekBar. Turning on uses a default of
     * 30 s and shows the bar, while turning off hides it and sends 0.
     */
    private void switchA3LightTime() {
        if (lightTime == 0) { //从关闭 变成打开
            boxSetLightSbLl.setVisibility(View.VISIBLE);
            settingBoxLightSb.setProgress(30);
            sbLightTime = 30;
            boxSetLightTime.setText("30s");
            changeA3LightTime(30);
        } else {
            boxSetLightSbLl.setVisibility(View.GONE);
            // setProgress(0) fires the listener, which sets sbLightTime to 1, so the next line
            // must reset it to 0 after this call.
            settingBoxLightSb.setProgress(0);
            sbLightTime = 0;
            boxSetLightTime.setText("");
            changeA3LightTime(0);
        }
    }


    private void changeA3LightTime(int time) {
        BluetoothService.getInstance().setDevTypeBox();
        // BoxMsgHandle only prepares the light-time command here; connectDevice starts the
        // connection, and a setLightTimeSuccess or setLightTimeFail broadcast carries the result.
        BoxMsgHandle.setLightTime(lockBean.getDbtauthkey(), time);
        connectDevice();
    }

    void A3SyncTime() {
        BluetoothService.getInstance().setDevTypeBox();
        BoxMsgHandle.syncTime(lockBean.getDbtauthkey());
        connectDevice();
    }

    void A3DelDevide() {
        // Users whose misdefault is 0 only see a toast; any other value opens the confirmation
        // dialog.
        if (permissionTypes == 0) {
            toastText(getString(R.string.cannot_control));
        } else {
            delTips();
        }
    }

    private void delTips() {
        final Dialog logoutTipsDialog = new BaseDialog(context, R.style.MyDialogStyle);
        logoutTipsDialog.setContentView(R.layout.dialog_tips_two_btn);
        // The dialog cannot be dismissed with Back, so one of its two buttons must be pressed.
        logoutTipsDialog.setCancelable(false);
        ((TextView) logoutTipsDialog.findViewById(R.id.tv_msg)).setText(getResources().getString(R.string.del_lock));
        RelativeLayout rel_check_cancel = (RelativeLayout) logoutTipsDialog.findViewById(R.id.rel_check_cancel);
        // The view rel_check_cancel is the button that confirms deletion: it shows loading and
        // calls the server.
        rel_check_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                logoutTipsDialog.dismiss();
                showLoading(getString(R.string.del_device));
                delDevice(lockBean.getDid());
            }
        });
        RelativeLayout rel_check_call = (RelativeLayout) logoutTipsDialog.findViewById(R.id.rel_check_call);
        // rel_check_call only closes the dialog.
        rel_check_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                logoutTipsDialog.dismiss();
            }
        });
        logoutTipsDialog.show();
    }


    void A3CheckOta() {
        // Starts the OTA exchange. The device's version is expected back as a getOtaVersion
        // broadcast, which triggers checkOtaVersion.
        BoxMsgHandle.otaStart(lockBean.getDbtauthkey());
        connectDevice();
    }

    void connectDevice() {
        // If Bluetooth is off, the command stays prepared but nothing is sent and no loading is
        // shown.
        if (!this.isBleEnable()) {
            return;
        }
        this.showLoading(this.getString(R.string.Loading));
        BluetoothService.getInstance().setDevTypeBox();
        // handler receives the connection errors from ConnectBleTask; command results arrive as
        // broadcasts instead.
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);

    }

    private void handlerA3Action(Intent intent) {
        // A connection status broadcast always cancels the connect task. If the status is anything
        // but "true", the link is closed and a failure toast shown. This check runs on its own and
        // then falls into the chain below, which has no case for this action.
        if (intent.getAction().equals(BluetoothService.action)) {
            ConnectBleTask.stopConnectTask();
            String conn = intent.getStringExtra("status");
            if (!conn.equals("true")) {
                stopLoading();
                BluetoothService.getInstance().disconnectPeripheral();
                BluetoothService.getInstance().close();
                ToastUtil.showToast(this.context, this.getString(R.string.del_psw_fail));
            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            toastText(getString(R.string.control_fail));
        } else if (intent.getAction().equals("keepOpenSuccess")) {
            toastText(getString(R.string.set_success));
            // Toggles after the device confirms. For example, isNormalopen 0 with "01" sent
            // becomes 1, and the new value is written to the shared MainActivity record and then
            // to the server.
            if (isNormalopen == 0) {
                isNormalopen = 1;
                MainActivity.lockBean.setDnormalopen(1);
            } else {
                isNormalopen = 0;
                MainActivity.lockBean.setDnormalopen(0);
            }
            editDeviceState(lockBean.getDid(), "dnormalopen", isNormalopen);
        } else if (intent.getAction().equals("keepOpenFail")) {
            toastText(getString(R.string.set_usual_open_fail));
        } else if (intent.getAction().equals("setSilenceSuccess")) {
            //dmute   1：静音模式；0：正常模式
            toastText(getString(R.string.set_success));
            // Toggles the flag, the shared record and the switch image together, then saves
            // "dmute" with the new value.
            if (isSilent == 0) {
                isSilent = 1;
                MainActivity.lockBean.setDmute(1);
                boxSetSilentImg.setImageResource(R.mipmap.switch_open);
            } else {
                isSilent = 0;
                MainActivity.lockBean.setDmute(0);
                boxSetSilentImg.setImageResource(R.mipmap.switch_close);
            }
            editDeviceState(lockBean.getDid(), "dmute", isSilent);
        } else if (intent.getAction().equals("setSilenceFail")) {
            toastText(getString(R.string.set_quit_fail));
        } else if (intent.getAction().equals("setLightTimeSuccess")) { //设置灯
            toastText(getString(R.string.set_box_light_time_success));
            // The shared record takes the pending value at once. lightTime stays at its old value
            // until editDeviceState succeeds, so a switch tap in between still decides by the old
            // value.
            MainActivity.lockBean.setDlockswitch(sbLightTime);
            if (sbLightTime == 0) {
                boxSetLightImg.setImageResource(R.mipmap.switch_close);
                boxSetLightTime.setText("");
            } else {
                boxSetLightImg.setImageResource(R.mipmap.switch_open);
            }
            Logger.d("======sbLightTime" + sbLightTime);
            editDeviceState(lockBean.getDid(), "dlockswitch", sbLightTime);
        } else if (intent.getAction().equals("setLightTimeFail")) { //设置灯
            toastText(getString(R.string.set_box_light_time_fail));
            // Moves the bar back to the accepted value. Through the listener, this also sets
            // sbLightTime to it, raised to 1 when it is 0.
            settingBoxLightSb.setProgress(lightTime);
        } else if (intent.getAction().equals("syncTimeSuccess")) { //同步时间
            toastText(getString(R.string.tong_time_success));
        } else if (intent.getAction().equals("syncTimeeFail")) {
            toastText(getString(R.string.tong_time_fail));
        } else if (intent.getAction().equals("cleansubSuccess")) {
            // The device has cleared its entries, so the server-side bindings are cleared next,
            // and the completion toast comes from clearBind.
            clearBind(lockBean.getDid());
        } else if (intent.getAction().equals("cleansubFial")) { //清除密码指纹卡
            toastText(getString(R.string.control_fail));
        } else if (intent.getAction().equals("setOtaSuccess")) { //升级
            // A value of "16" hands the update to Box8421OTAActivity after releasing the BLE link.
            // Any other value downloads the package from binUrl through bleOtaModle on this
            // screen.
            if (sVer.equals("16")) {
                MyMMKVLog.addLog("====box p01芯片，进入升级界面");
                this.stopLoading();
                BluetoothService.getInstance().disconnectPeripheral();
                Intent intentOta = new Intent();
                intentOta.setClass(context, Box8421OTAActivity.class);
                intentOta.putExtra("lock", lockBean);
                intentOta.putExtra("binurl", binUrl);
                intentOta.putExtra("hver", hVer);
                intentOta.putExtra("sver", sVer);
                startActivity(intentOta);
            } else {
                bleOtaModle.downloadZip(this, binUrl);
            }

        } else if (intent.getAction().equals("setOtaFail")) { //升级
            ToastUtil.showToast(this.context, this.getString(R.string.ota_no_need_update));
        } else if (intent.getAction().equals("getOtaVersion")) {
            // The hardware version is sent with an "A5_" prefix and the software version is sent
            // as read.
            String hver = "A5_" + BoxMsgHandle.getBthardver();
            String sver = BoxMsgHandle.getBtsoftver();
            hVer = hver;
            sVer = BoxMsgHandle.getBthardver();
            Logger.d("========box hver==" + hver + " sver==" + sver);
            MyMMKVLog.addLog("========box hver==" + hver + " sver==" + sver);
            this.checkOtaVersion(hver, sver);
        }
    }

    // ========================== 接口请求 ============================

    /**
     * 删除设备
     */
    private void delDevice(String did) {
        // The session token and member id come from preferences and default to "" when absent.
        // They are appended to the endpoint as query text, not placed in the JSON body.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        // dusrtype is sent as text, built by string concatenation.
        params.put("dusrtype", lockBean.getDusrtype() + "");
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("delDevice====" + jsonObject.toString());
        String url = P01Url.apiDeviceDel + token + "&mid=" + member;
        Logger.d("delDeviceurl====" + P01Url.apiDeviceDel);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back====" + response.body());
                // Once the screen is closing, the response is only logged and no views are
                // touched.
                if (isFinishing()) {
                    return;
                }
                Responses deviceBeans = GsonUtils.fromJson(response.body(), Responses.class);
                stopLoading();
                // On success the BLE link is dropped and the screen closes. Otherwise the error
                // code goes to Util.getError.
                if (deviceBeans.getIsSuccess() == 1) {
                    BluetoothService.getInstance().disconnectPeripheral();
                    ToastUtil.showToast(context, getString(R.string.del_success));
                    finish();
                } else {
                    Util.getError(deviceBeans.getErrorCode());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Same closing guard as in onSuccess, so a failed request after the screen is
                // closed shows no toast.
                if (!isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }


    //    设备状态
    private void getDeviceState(String did) {
        // Same token and member handling as delDevice.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("getDeviceState====" + jsonObject.toString());
        String url = P01Url.getDevice + token + "&mid=" + member;
        Logger.d("getDeviceState url====" + P01Url.getDevice);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("getDeviceState back====" + response.body());
                if (isFinishing()) {
                    return;
                }
                LockSetStatus lockSetStatus = GsonUtils.fromJson(response.body(), LockSetStatus.class);
                BoxSettingActivity.this.stopLoading();
                if (lockSetStatus.getIsSuccess() == 1) {
                    // Only the first entry of the returned list is used, so the reply must contain
                    // at least one.
                    LockSetStatus.DataBean dataBean = lockSetStatus.getData().get(0);
                    isNormalopen = dataBean.getDnormalopen();
                    isSilent = dataBean.getDmute();
                    lightTime = dataBean.getDlockswitch();
                    // A light time of 0 means off: the text is cleared and the bar hidden. Any
                    // other value, for example 45, shows "45s" and sets the bar, which through the
                    // listener also sets sbLightTime to 45.
                    if (lightTime == 0) {
                        boxSetLightImg.setImageResource(R.mipmap.switch_close);
                        boxSetLightTime.setText("");
                        boxSetLightSbLl.setVisibility(View.GONE);
                    } else {
                        boxSetLightImg.setImageResource(R.mipmap.switch_open);
                        boxSetLightTime.setText(lightTime + "s");
                        settingBoxLightSb.setProgress(lightTime);
                        boxSetLightSbLl.setVisibility(View.VISIBLE);
                    }
//                    静音设置
                    if (isSilent == 1) {  //静音
                        boxSetSilentImg.setImageResource(R.mipmap.switch_open);
                    } else if (isSilent == 0) {  //非静音
                        boxSetSilentImg.setImageResource(R.mipmap.switch_close);
                    }
                } else {
                    Util.getError(lockSetStatus.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }


    /*设备项设置*/
    private void editDeviceState(String did, String con, int conType) {
        // Same token and member handling as delDevice.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        // The map holds Object values so that conType goes into the JSON as a number, not as a
        // string.
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        // con is the field name sent to the server: "dnormalopen", "dmute" or "dlockswitch".
        params.put(con, conType);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("editDeviceState====" + jsonObject.toString());
        String url = P01Url.editDeviceState + token + "&mid=" + member;
        Logger.d("editDeviceState====" + P01Url.editDeviceState);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back====" + response.body());
                if (isFinishing()) {
                    return;
                }
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // For "dlockswitch", this branch copies sbLightTime into lightTime and redraws
                    // the light row.
                    if (!"dlockswitch".equals(con)) {
                        // "dnormalopen" and "dmute" need no further work on success, because the
                        // broadcast handler already updated their flags.
                        return;
                    }
                    lightTime = sbLightTime;
                    if (lightTime == 0) {
                        boxSetLightImg.setImageResource(R.mipmap.switch_close);
                        boxSetLightTime.setText("");
                        boxSetLightSbLl.setVisibility(View.GONE);
                    } else {
                        boxSetLightImg.setImageResource(R.mipmap.switch_open);
                        boxSetLightTime.setText(lightTime + "s");
                        // setProgress fires the SeekBar listener again, which keeps sbLightTime
                        // equal to lightTime.
                        settingBoxLightSb.setProgress(lightTime);
                        boxSetLightSbLl.setVisibility(View.VISIBLE);
                    }

                } else {
                    // For error code "201" the switch image is redrawn for dmute and dlockswitch.
                    // dnormalopen is excluded and gets only the error message.
                    if ("201".equals(responses.getErrorCode().toString()) &&
                            !"dnormalopen".equals(con)) {
                        if ("dmute".equals(con)) {
                            // isSilent was already flipped by the success broadcast, so the image
                            // is drawn for the opposite value, the state before that flip. For
                            // example, a flag now 1 gets the closed image, while the flag itself
                            // stays 1.
                            if (isSilent == 0) {  //静音
                                boxSetSilentImg.setImageResource(R.mipmap.switch_open);
                            } else if (isSilent == 1) {  //非静音
                                boxSetSilentImg.setImageResource(R.mipmap.switch_close);
                            }
                        } else if ("dlockswitch".equals(con)) {
                            // lightTime was not advanced on this path, so the image and bar return
                            // to the last accepted value. The time text is left unchanged.
                            if (lightTime == 0) {
                                boxSetLightImg.setImageResource(R.mipmap.switch_close);
                                boxSetLightSbLl.setVisibility(View.GONE);
                            } else {
                                boxSetLightImg.setImageResource(R.mipmap.switch_open);
                                boxSetLightSbLl.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Every failure reports its error code, including the "201" cases handled
                    // above.
                    Util.getError(responses.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }

    /*清除密码指纹卡*/
    private void clearBind(String did) {
        // Same token and member handling as delDevice.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("clearBind====" + jsonObject.toString());
        String url = P01Url.clearBind + token + "&mid=" + member;
        Logger.d("clearBind url====" + P01Url.clearBind);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("clearBind 清除指密卡 ====" + response.body());
                if (isFinishing()) {
                    return;
                }
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                BoxSettingActivity.this.stopLoading();
                // This toast is the only success feedback for the clear-password action, which
                // started from the cleansubSuccess broadcast.
                if (responses.getIsSuccess() == 1) {
                    toastText(getString(R.string.clean_complite));//清理完成
                } else {
                    Util.getError(responses.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }

    /**
     * 检查是否需要升级
     */
    private void checkOtaVersion(String hardVer, String softVer) {
        // This request goes to UpdateUrl, not P01Url, and carries no user token. Identification is
        // sent in headers instead.
        String url = UpdateUrl.checkOtaUpdate;
        Map<String, String> params = new HashMap<>();
        /**
         * 固定值
         * */
        params.put("btproject", "2");
        params.put("bthardver", hardVer);
        params.put("btsoftver", softVer);
        JSONObject jsonObject = new JSONObject(params);
        // Tagged "checkOta", so OkGo can find or cancel the request by this tag.
        OkGo.<String>post(url).tag("checkOta").headers("tid", "YOUR_TENANT_ID")
                .headers("tkey", "YOUR_TENANT_KEY")
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        BoxSettingActivity.this.stopLoading();
                        UpdateOtaBean updateOtaBean =
                                GsonUtils.fromJson(response.body(), UpdateOtaBean.class);
                        // An update is offered only when the reply succeeds and carries data. A
                        // failed or empty reply shows the "no update needed" toast.
                        if (updateOtaBean.isSuccess() && updateOtaBean.getData() != null) {
                            // binUrl is set before the dialog, so it is ready when setOtaSuccess
                            // reads it.
                            binUrl = updateOtaBean.getData().getBturl();
                            bleOtaModle.showOtaTipsDialog(BoxSettingActivity.this,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Only the dialog's click handler calls openOta here.
                                            // A later setOtaSuccess or setOtaFail broadcast
                                            // decides how the update continues.
                                            BoxMsgHandle.openOta();
                                        }
                                    });
                        } else {
                            ToastUtil.showToast(BoxSettingActivity.this.context,
                                    BoxSettingActivity.this.getString(R.string.ota_no_need_update));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!isFinishing()) {
                            stopLoading();
                            ToastUtil.showToast(context,
                                    getString(R.string.request_fail));
                        }
                    }
                });
    }


    /**
     * Receives connection outcomes from ConnectBleTask. Codes 20 and 30 show a control failure.
     * Code 10 also closes the BLE link and shows connect_text6, and other codes are ignored. It is
     * built with the no-argument Handler constructor during construction, so it runs on the looper
     * of the thread that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20:
                case 30:
                    BoxSettingActivity.this.stopLoading();
                    ToastUtil.showToast(BoxSettingActivity.this.context, BoxSettingActivity.this.getString(R.string.control_fail));
                    break;
                case 10:
                    BoxSettingActivity.this.stopLoading();
                    BluetoothService.getInstance().disconnectPeripheral();
                    BluetoothService.getInstance().close();
                    ToastUtil.showToast(BoxSettingActivity.this.context, BoxSettingActivity.this.getString(R.string.connect_text6));
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Shows a toast with the activity context saved in onCreate.
     */
    private void toastText(String text) {
        ToastUtil.showToast(context, text);
    }
}
