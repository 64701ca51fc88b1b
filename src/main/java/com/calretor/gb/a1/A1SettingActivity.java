/*
 * Runs the settings screen for one lock, which arrives as the "lockBean" extra. Each tapped row
 * stores its pending operation in c_type, then opens a BLE link through ConnectBleTask, in some
 * cases after a confirmation dialog or a server lookup. When the receiver hears that the link is
 * up, it sends the lock command that matches c_type. The lock's replies come back as broadcast
 * extras; the receiver then flips the local flags and switch icons, reports the change to the
 * server with Volley, or chains the next command. The flag states reload from the server on every
 * resume, and firmware checks go through OkGo before handing off to an OTA screen or a zip
 * download.
 */
package com.calretor.gb.a1;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.DelMsgBean;
import com.calretor.bean.LockSetStatus;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.bean.UpdateOtaBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.gb.AddDeviceBleActivity;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.P01OTAActivity;
import com.calretor.modle.BleOtaModle;
import com.calretor.url.P01Url;
import com.calretor.url.UpdateUrl;
import com.calretor.util.GpsUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so initData registers this one object on every row and
 * onClick picks the action by view id.
 */
public class A1SettingActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Holds the activity itself, so toasts inside anonymous callbacks can use it where `this`
     * would mean the callback object.
     */
    private Context context;
    private String TAG = "SetActivity";
    /**
     * Operation tags. c_type always holds one of these, or the initial empty string, and every
     * check compares by equals. Only distinctness matters, not the text.
     */
    static final String
     KPPE_OPEN = "KPPE_OPEN",  // 常开
    TONG_TIME = "TONG_TIME",  // 通时
    CLEAN_P_F_C = "CLEAN_P_F_C",
    CLEAN_TEMP_PWD = "CLEAN_TEMP_PWD",
    CLEAN_OVERDUE_USER = "CLEAN_OVERDUE_USER",// 删除过期用户
    FIRMWARE_UPDATE = "FIRMWARE_UPDATE",
    DEL_DEVICE = "DEL_DEVICE",
    KEEP_QUIET = "KEEP_QUIET",  // 静音
    NO_DESTROY = "NO_DESTROY",  // 防拆
    DIAN_JI = "DIAN_JI";  // 电机
    /**
     * The pending operation. It is set in onClick before any BLE check. It is read both when the
     * link comes up and when a cleanQuan reply arrives. While it is still empty, a connect
     * broadcast matches no branch and sends nothing.
     */
    private String c_type = "";
    private RelativeLayout rel_back, rel_usual_open,rel_tong_time,rel_zysb,rel_del_device,rel_clean_temp_pwd, rel_elect_switch,
    rel_clean_pfc,rel_del_overdue_user,rel_firmware_update,rel_quiet, rel_noDestroy;
    /**
     * Switch icons mirroring the four flag fields: switch_open for 1, switch_close for 0.
     */
    private ImageView img_usual, img_quiet, img_noDestroy, img_elect_switch ;

    /**
     * Confirmation dialog. Either button dismisses it and sets it to null, so the next showTips
     * call builds a fresh one with listeners bound to the current state.
     */
    private Dialog  enterDialog;
    /**
     * Taken from the launching intent and dereferenced at once in onCreate, so the screen needs
     * the extra to be present.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Copied from lockBean and sent unchanged as "dusrtype" in the device-delete request.
     */
    private int dusrtype;

    private LockSetStatus.DataBean lockSetStatus ;
    /**
     * Lock flags, where 0 is off and 1 is on. getDevice loads them, a successful lock reply flips
     * them, and editDeviceState reports them. Any other value sends no toggle command and leaves
     * the icon unchanged.
     */
    private int dnormalopen = 0 ,dmute = 0, dtamper = 0, dlockswitch = 0;

    /**
     * Message text view of enterDialog. It is kept so the message can be replaced while the dialog
     * object still exists.
     */
    private TextView tv_msg;
    private View line_clean_pfc, line_firmware_update, line_zysb, line_time;

    /**
     * Pending-deletion records from the server. Only the first record, delBean, is processed in a
     * run.
     */
    private List<DelMsgBean.DataBean> delMsgBeanList = new ArrayList<>();
    /**
     * The record whose credentials are being removed. Its did and mid are what updateTobedelete
     * reports once every list is done.
     */
    private DelMsgBean.DataBean delBean;
    /**
     * Password, card and fingerprint ids to remove from the lock. They are filled from delBean in
     * getTobedelete and consumed in that order: passwords, then fingerprints, then cards.
     */
    private List<String> pswList = new ArrayList<>(); //密码
    private List<String> cardList = new ArrayList<>(); //门卡
    private List<String> fingerList = new ArrayList<>();//指纹
    /**
     * Index of the next item to send in each list. A cursor advances on each reply and goes back
     * to 0 when its list is finished, so a completed run leaves all three at 0.
     */
    private int delPsw = 0, delCard = 0, delFinger = 0; //删除过期用户游标

    /**
     * Target hardware and software versions from the OTA check, forwarded to P01OTAActivity.
     */
    private String hVer = "", sVer = "";
    /**
     * Firmware URL from the OTA check, used after OTA_SUCCESS either by P01OTAActivity or by
     * bleOtaModle.downloadZip.
     */
    String binUrl;
    /**
     * OTA helper built from the lock's name and MAC address; it is released in onDestroy.
     */
    BleOtaModle bleOtaModle;
    /**
     * Set from the hardware version prefix in each GET_VERSION reply. It decides which OTA path
     * OTA_SUCCESS takes.
     */
    private boolean isP01chip = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_set);

        // If the extra is absent, this cast yields null and the next line throws, so callers must
        // always supply "lockBean".
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        dusrtype = lockBean.getDusrtype();

        // Needs lockBean, so it must come after the extra is read.
        bleOtaModle = new BleOtaModle(this, lockBean.getDname(), lockBean.getDmac());

        // initView must run before initData, which sets visibility and listeners on the views it
        // finds. The receiver is registered last, once the views its handlers touch exist.
        initView();
        initData();
        registerReceiver();

        // BLE scanning on Android commonly depends on location services, so a prompt is shown when
        // GPS is off. The screen still opens either way.
        if (!GpsUtil.isOPen(this)) {
            GpsUtil.showGpsDialog(this);
        }
    }

    /**
     * Reloads the four flags each time the screen becomes visible, so the icons follow server
     * state after returning from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDevice(lockBean.getDid());
    }

    /**
     * Undoes what this screen set up: the needSend flag, the receiver registered in onCreate, any
     * BLE connection and loading indicator, and the OTA helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // connectDevice sets needSend to false before every connection from this screen; leaving
        // the screen sets it back to true.
        BluetoothService.needSend = true;
        this.unregisterReceiver(receiver);
        ConnectBleTask.stopConnect();
        stopLoading();
        bleOtaModle.onDestroy();
    }

    /**
     * Any child activity that returns result code 20 also closes this screen, including the
     * transfer screen started with request code 10.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 20) {
            finish();
        }
    }

    /**
     * This no-argument helper shadows the name of the framework method and calls the two-argument
     * version. The three literal action strings must match whatever broadcasts them.
     */
    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.msg);
        filter.addAction(BluetoothService.times);
        filter.addAction(BluetoothService.writeTimeoutAction);
        // GET_VERSION carries the firmware version requested in the FIRMWARE_UPDATE branch.
        // OTA_SUCCESS and OTA_FAIL answer the openOTA command sent from showOtaTipsDialog.
        filter.addAction("GET_VERSION");
        filter.addAction("OTA_SUCCESS");
        filter.addAction("OTA_FAIL");
        registerReceiver(receiver, filter);
    }
    /**
     * Dispatches every BLE result for this screen. The actions are tested with separate ifs rather
     * than else-if, but each action string matches only one of them.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "status" value other than the string "true" is treated as a disconnect.
            if (intent.getAction().equals(BluetoothService.action)) {// 蓝牙连接状态
                if (!intent.getStringExtra("status").equals("true")) {
                    Logger.d("=======setactivity 连接断开");
                    img_usual.setEnabled(false);
                    img_quiet.setEnabled(false);
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                } else {
                    // The link is up. The connect task stops, and the command that matches c_type
                    // goes out over the open connection.
                    ConnectBleTask.stopConnectTask();
                    Logger.d("=======setactivity 连接成功 当前操作：" + c_type);
                    if (c_type.equals(TONG_TIME)) {//  同步时间
                        // Time sync sends the user number with the current time from
                        // AddDeviceBleActivity.getTime(). The lock answers with the "times"
                        // broadcast handled below.
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.SetTime(MyApplication.userNo, AddDeviceBleActivity.getTime()));

                    } else if (c_type.equals(KPPE_OPEN)) {
                        // Sends the opposite of the current flag: with dnormalopen 0 it sends "1",
                        // with 1 it sends "0". The field itself changes only when the usualLock
                        // reply reports success.
                        if (dnormalopen == 0) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.LockUsualSet(MyApplication.userNo, "1"));//常开1（开），0 （关）

                        } else if (dnormalopen == 1) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.LockUsualSet(MyApplication.userNo, "0"));
                        }

                    } else if (c_type.equals(FIRMWARE_UPDATE)) {//固件更新
                        // Only asks for the version here. The answer arrives as GET_VERSION, which
                        // goes on to the server check.
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.getFirmwareVersion());
                    } else if (c_type.equals(DEL_DEVICE)) {// 删除设备
                        // Reset and both clear commands answer through the shared "cleanQuan"
                        // extra. c_type tells that reply handler which follow-up to run.
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.ResetLock(MyApplication.userNo));
                    } else if (c_type.equals(CLEAN_P_F_C)) {// 清空线上母卡恢复出厂设置
                        // After the lock confirms, the CLEAN_P_F_C operation calls clearBind.
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanQuan(MyApplication.userNo));

                    } else if (c_type.equals(KEEP_QUIET)) {// 静音
                        if (dmute == 0) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.LockQuietSet(MyApplication.userNo, "1"));

                        } else if (dmute == 1) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.LockQuietSet(MyApplication.userNo, "0"));
                        }

                    } else if (c_type.equals(CLEAN_TEMP_PWD)) {// 清空离线密码
                        // Clearing offline passwords needs no server call; a confirming reply only
                        // ends the loading state.
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLin(MyApplication.userNo));

                    } else if (c_type.equals(CLEAN_OVERDUE_USER)) {// 清除过期用户
                        // Starts with the first non-empty list, at its cursor, in the order
                        // passwords, fingerprints, cards. Each later item is sent from the reply
                        // handlers below. If all three lists are empty, nothing is sent, but
                        // getTobedelete only connects when at least one list has items.
                        if (pswList.size() != 0) { //密码
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(pswList.get(delPsw), MyApplication.userNo));
                        } else if (fingerList.size() != 0) {//指纹
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(delFinger), MyApplication.userNo));

                        } else if (cardList.size() != 0) {//门卡
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo,cardList.get(delCard)));
                        }
                    } else if (c_type.equals(NO_DESTROY)) {// 防拆

                        if (dtamper == 0) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.LockDismantleSet(MyApplication.userNo, "1")); //防拆1（开），0 （关）

                        } else if (dtamper == 1) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.LockDismantleSet(MyApplication.userNo, "0"));
                        }

                    } else if (c_type.equals(DIAN_JI)) {// 电机
                        if (dlockswitch == 0) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.EleLockCoreSet(MyApplication.userNo, "1")); //电机1（开），0 （关）

                        } else if (dlockswitch == 1) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.EleLockCoreSet(MyApplication.userNo, "0"));
                        }
                    }
                }
            }

            // The lock did not answer a written command in time. Loading stops, the connect task
            // is cancelled and a disconnect message is shown.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {//超时未响应
                stopLoading();
                ConnectBleTask.stopConnectTask();
                ToastUtil.showToast(context, getString(R.string.ble_state_disconnect));
            }

            // Reply to the time-sync command. The boolean "times" extra picks the success or
            // failure toast.
            if (intent.getAction().equals(BluetoothService.times)) {// 通时
                stopLoading();
                ConnectBleTask.stopConnectTask();
                boolean time = intent.getBooleanExtra("times", false);
                if (time) {
                    ToastUtil.showToast(A1SettingActivity.this, getString(R.string.tong_time_success));
                }else {
                    ToastUtil.showToast(A1SettingActivity.this, getString(R.string.tong_time_fail));
                }
            }

            // Firmware version reply. The first six characters are the hardware version, and the
            // rest goes through A1LockCmdBuilder.getSoftVer to give the software version. For
            // example, a ten-character string gives a six-character hardware part and hands the
            // last four to getSoftVer.
            if(intent.getAction().equals("GET_VERSION")){
                ConnectBleTask.stopConnectTask();
                String version = intent.getStringExtra("version");
                // An empty version ends the flow with the "no update needed" toast and skips the
                // server check.
                if (version.equals("")) {
                    ToastUtil.showToast(A1SettingActivity.this, getString(R.string.ota_no_need_update));
                    stopLoading();
                    return;
                }
                String bthardver = version.substring(0, 6);
                String btsoftver = A1LockCmdBuilder.getSoftVer(version.substring(6));
                Logger.d("======bthardver="+bthardver+ "=====btsoftver"+btsoftver);
                // A hardware version starting with "0020" sends the later OTA hand-off to
                // P01OTAActivity; any other prefix uses bleOtaModle.
                if (bthardver.startsWith("0020")) {
                    isP01chip = true;
                } else {
                    isP01chip = false;
                }
                MyMMKVLog.addLog("是不是p01芯片="+isP01chip+" bthardver=="+bthardver+" btsoftver="+btsoftver);
                checkOtaVersion(bthardver, btsoftver);
            }

            // The lock accepted the openOTA command. The BLE link is dropped before the next step,
            // which is either launching P01OTAActivity with binUrl, hver and sver, or downloading
            // the firmware zip.
            if (intent.getAction().equals("OTA_SUCCESS")) {
                stopLoading();
                BluetoothService.getInstance().disconnectPeripheral();
                if (isP01chip) {
                    Intent intent1 = new Intent();
                    intent1.setClass(context, P01OTAActivity.class);
                    intent1.putExtra("lock", lockBean);
                    intent1.putExtra("binurl", binUrl);
                    intent1.putExtra("hver", hVer);
                    intent1.putExtra("sver", sVer);
                    startActivity(intent1);
                } else {
                    bleOtaModle.downloadZip(A1SettingActivity.this, binUrl);
                }
            }

            // The lock refused the openOTA command; only a failure toast is shown.
            if (intent.getAction().equals("OTA_FAIL")) {
                stopLoading();
                ToastUtil.showToast(A1SettingActivity.this, getString(R.string.ota_dialog_update_fail));
            }

            // Command replies. Each extra is checked on its own, and an extra that is missing or
            // empty is skipped.
            if (intent.getAction().equals(BluetoothService.msg)) {
                // A reply of "1" flips the local flag and icon, then reports the new value to the
                // server. A reply of "0" leaves both unchanged. Worked case: dnormalopen is 0, "1"
                // is sent, the reply is "1", so dnormalopen becomes 1, the icon opens, and
                // editDeviceState sends dnormalopen=1.
                if (intent.getStringExtra("usualLock") != null && !"".equals(intent.getStringExtra("usualLock"))) {//常开
                    Logger.d("======设置常开返回" + intent.getStringExtra("usualLock"));
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    if (intent.getStringExtra("usualLock").equals("1")) {
                        ToastUtil.showToast(A1SettingActivity.this, getString(R.string.set_success));
                        // The flip is based on the field, not on what was sent. The toggle command
                        // was also chosen from this field, so the two stay in step.
                        if (dnormalopen == 0) {
                            dnormalopen = 1;
                            img_usual.setImageResource(R.mipmap.switch_open);
                        } else {
                            dnormalopen = 0;
                            img_usual.setImageResource(R.mipmap.switch_close);
                        }
                        // Reported only after the lock confirms, so the server never records a
                        // state the lock rejected.
                        editDeviceState("dnormalopen", dnormalopen);

                    } else if (intent.getStringExtra("usualLock").equals("0")) {
                        // Failure toast only. The flag and icon keep their previous state.
                        ToastUtil.showToast(A1SettingActivity.this, getString(R.string.set_usual_open_fail));
                    }
                }
                // Mute reply, handled the same way as usualLock but for dmute and img_quiet.
                if (intent.getStringExtra("setQuiet") != null && !"".equals(intent.getStringExtra("setQuiet"))) {   //静音
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    Logger.d("======设置静音返回" + intent.getStringExtra("setQuiet"));
                    if (intent.getStringExtra("setQuiet").equals("1")) {
                        ToastUtil.showToast(A1SettingActivity.this, getString(R.string.set_success));
                        if (dmute == 0) {
                            dmute = 1;
                            img_quiet.setImageResource(R.mipmap.switch_open);
                        } else {
                            dmute = 0;
                            img_quiet.setImageResource(R.mipmap.switch_close);
                        }
                        editDeviceState("dmute", dmute);

                    } else if (intent.getStringExtra("setQuiet").equals("0")) {
                        ToastUtil.showToast(A1SettingActivity.this, getString(R.string.set_quit_fail));
                    }
                }
                // Tamper-alarm reply, handled the same way but for dtamper and img_noDestroy.
                if (intent.getStringExtra("setDestroy") != null && !"".equals(intent.getStringExtra("setDestroy"))) {   //防拆
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    Logger.d("======设置防拆锁返回" + intent.getStringExtra("setDestroy"));
                    if (intent.getStringExtra("setDestroy").equals("1")) {
                        ToastUtil.showToast(A1SettingActivity.this, getString(R.string.set_success));
                        if (dtamper == 0) {
                            dtamper = 1;
                            img_noDestroy.setImageResource(R.mipmap.switch_open);
                        } else {
                            dtamper = 0;
                            img_noDestroy.setImageResource(R.mipmap.switch_close);
                        }
                        editDeviceState("dtamper", dtamper);

                    } else if (intent.getStringExtra("setDestroy").equals("0")) {
                        ToastUtil.showToast(A1SettingActivity.this, getString(R.string.set_cannot_destory_fail));
                    }
                }
                // Motor-switch reply, handled the same way but for dlockswitch and
                // img_elect_switch.
                if (intent.getStringExtra("setElect") != null && !"".equals(intent.getStringExtra("setElect"))) {   //电机
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    Logger.d("======设置电机开关返回" + intent.getStringExtra("setElect"));
                    if (intent.getStringExtra("setElect").equals("1")) {
                        ToastUtil.showToast(A1SettingActivity.this, getString(R.string.set_success));
                        if (dlockswitch == 0) {
                            dlockswitch = 1;
                            img_elect_switch.setImageResource(R.mipmap.switch_open);
                        } else {
                            dlockswitch = 0;
                            img_elect_switch.setImageResource(R.mipmap.switch_close);
                        }
                        editDeviceState("dlockswitch", dlockswitch);

                    } else if (intent.getStringExtra("setElect").equals("0")) {
                        ToastUtil.showToast(A1SettingActivity.this, getString(R.string.set_elect_fail));
                    }
                }
                // Shared reply for reset, clearing the cloud card and clearing offline passwords.
                // On success, c_type picks the follow-up. DEL_DEVICE and CLEAN_P_F_C keep the
                // loading shown until their server call answers.
                if (intent.getStringExtra("cleanQuan") != null && !"".equals(intent.getStringExtra("cleanQuan"))) {
                    Logger.d("======清空密码返回" + intent.getStringExtra("cleanQuan"));
                    if (intent.getStringExtra("cleanQuan").equals("1")) {
                        // The device is deleted on the server only after the lock itself has
                        // confirmed the reset.
                        if (DEL_DEVICE.equals(c_type)) {
                            apiDeviceDel(lockBean.getDid(), dusrtype);
                        }else if (CLEAN_P_F_C.equals(c_type)) {
                            clearBind(lockBean.getDid());
                        }else if (CLEAN_TEMP_PWD.equals(c_type)) {
                            stopLoading();
                            ToastUtil.showToast(context, getString(R.string.clean_complite));
                        }
                    } else if (intent.getStringExtra("cleanQuan").equals("0")) {
                        // Failure ends loading. Only DEL_DEVICE gets its own reset-failed message;
                        // the other tags share a generic one.
                        stopLoading();
                        if (DEL_DEVICE.equals(c_type)){
                            ToastUtil.showToast(A1SettingActivity.this, getString(R.string.device_reset_f));
                        }else {
                            ToastUtil.showToast(context, getString(R.string.control_fail));
                        }
                    }
                }
                // Password deletion reply. Worked case with two passwords: index 0 is sent; its
                // reply makes delPsw 1, which is not 2, so index 1 is sent; that reply makes
                // delPsw 2, the list is done, the cursor resets, and the run moves on to
                // fingerprints, cards, or the server report.
                if (intent.getStringExtra("delPsw") != null && !"".equals(intent.getStringExtra("delPsw"))) {
                    Logger.d("======删除密码返回" + intent.getStringExtra("delPsw"));
                    // The cursor advances for any non-empty reply value, so the next item is sent
                    // whatever the previous result was.
                    delPsw++;
                    if (pswList.size() > 0 && delPsw != pswList.size()) {//密码没删完继续删密码
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(pswList.get(delPsw), MyApplication.userNo));

                    } else { //密码删完了 ，删指纹
                        // Resetting here lets the next run start from index 0 again.
                        delPsw = 0;//游标归零
                        if (fingerList.size() != 0) {
                            // Fingerprint and card runs start at index 0, the value their cursors
                            // hold after a finished run. The return stops the report from being
                            // sent before those lists are done.
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(0),MyApplication.userNo));
                            return;
                        }
                        if (cardList.size() != 0) {//指纹没得删，删门卡
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo,cardList.get(0)));
                            return;
                        }
                        // 该删的都删了，删除服务记录
                        updateTobedelete();
                    }
                }
                // Fingerprint reply. Fingerprints come only after passwords, so finishing them
                // leads to cards or to the server report.
                if (intent.getStringExtra("delFinger") != null && !"".equals(intent.getStringExtra("delFinger"))) {
                    Logger.d("======删除指纹返回" + intent.getStringExtra("delFinger"));
                    delFinger++;
                    // Compared with fingerList.size() after the increment. For example, with three
                    // fingerprints, the third reply makes delFinger 3 and ends the list.
                    if (delFinger != fingerList.size()) {//指纹没删完继续删指纹
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(delFinger),MyApplication.userNo));

                    } else { //指纹删完了 ，删门卡
                        delFinger = 0;//游标归零
                        if (cardList.size() != 0) {
                            Logger.d("======删除门卡开始");
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo,cardList.get(0)));
                            return;
                        }
                        // 该删的都删了，删除服务记录
                        updateTobedelete();
                    }
                }
                // Card reply. Cards are the last list, so finishing them always leads to
                // updateTobedelete.
                if (intent.getStringExtra("delCards") != null && !"".equals(intent.getStringExtra("delCards"))) {// 删除门卡
                    Logger.d("======删除卡返回" + intent.getStringExtra("delCards"));
                    delCard++;
                    // For example, with one card, its first reply makes delCard 1, which equals
                    // the size, so the run finishes at once.
                    if (delCard != cardList.size()) {//门卡没删完，继续删门卡
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(delCard)));

                    } else {
                        // The report closes the loading indicator when the server answers or
                        // fails.
                        delCard = 0;//游标归零
                        updateTobedelete();
                    }
                }
            }
        }
    };
    /**
     * Role 1 sees every row. Role 0 also loses the factory-clear and firmware rows. Any other role
     * keeps those two rows but loses delete and transfer.
     */
    private void initData() {
        Logger.d("======lockBean.getMdrole()=="+lockBean.getMdrole());
        // Covers every role except 1, which is why delete and transfer are hidden below for all of
        // them.
        if (lockBean.getMdrole() != 1) {//不是管理员，不能删除或转移设备
            if ( lockBean.getMdrole() == 0) {//非管理员
                rel_clean_pfc.setVisibility(View.GONE);
                line_clean_pfc.setVisibility(View.GONE);
                rel_firmware_update.setVisibility(View.GONE);
                line_firmware_update.setVisibility(View.GONE);
            } else {
                rel_clean_pfc.setVisibility(View.VISIBLE);
                line_clean_pfc.setVisibility(View.VISIBLE);
                rel_firmware_update.setVisibility(View.VISIBLE);
                line_firmware_update.setVisibility(View.VISIBLE);
            }
            // The transfer row's divider is hidden here, but the delete row has no divider handled
            // in this method.
            rel_del_device.setVisibility(View.GONE);
            rel_zysb.setVisibility(View.GONE);
            line_zysb.setVisibility(View.GONE);
        }

        // Listeners are set on hidden rows too. A View.GONE row cannot be tapped, so they only
        // fire for rows that are shown.
        rel_firmware_update.setOnClickListener(this);

        rel_del_overdue_user.setOnClickListener(this);
        rel_zysb.setOnClickListener(this);
        rel_del_device.setOnClickListener(this);
        rel_clean_temp_pwd.setOnClickListener(this);
        rel_clean_pfc.setOnClickListener(this);
        rel_tong_time.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        rel_quiet.setOnClickListener(this);
        rel_usual_open.setOnClickListener(this);
        rel_elect_switch.setOnClickListener(this);
        rel_noDestroy.setOnClickListener(this);
    }
    /**
     * Only looks up views; it must run before initData and before any receiver callback touches
     * the icons.
     */
    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_usual_open = (RelativeLayout) findViewById(R.id.rel_usual_open);
        img_usual = (ImageView) findViewById(R.id.img_usual);
        rel_tong_time = (RelativeLayout) findViewById(R.id.rel_tong_time);
        line_time = findViewById(R.id.line_time);
        rel_zysb = (RelativeLayout) findViewById(R.id.rel_zysb);
        line_zysb = findViewById(R.id.line_zysb);
        rel_firmware_update = (RelativeLayout) findViewById(R.id.rel_firmware_update);
        line_firmware_update = findViewById(R.id.line_firmware_update);
        rel_del_device = (RelativeLayout) findViewById(R.id.rel_del_device);
        rel_clean_temp_pwd = (RelativeLayout) findViewById(R.id.rel_clean_temp_pwd);
        rel_clean_pfc = (RelativeLayout) findViewById(R.id.rel_clean_pfc);
        line_clean_pfc = findViewById(R.id.line_clean_pfc);
        rel_del_overdue_user = (RelativeLayout) findViewById(R.id.rel_del_overdue_user);
        rel_quiet = (RelativeLayout) findViewById(R.id.rel_quiet);
        img_quiet = (ImageView) findViewById(R.id.img_quiet);
        rel_elect_switch = (RelativeLayout) findViewById(R.id.rel_elect_switch);
        img_elect_switch = (ImageView) findViewById(R.id.img_elect_switch);
        rel_noDestroy = (RelativeLayout) findViewById(R.id.rel_noDestroy);
        img_noDestroy = (ImageView) findViewById(R.id.img_noDestroy);
    }
    /**
     * Toggles and time sync connect straight away. Clearing and deleting ask for confirmation
     * first through showTips. Back and transfer need no BLE.
     */
    @Override
    public void onClick(View view) {
        // Only the transfer case uses this intent.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_elect_switch://电机
                // c_type is set before the BLE check, so it changes even when the check fails and
                // nothing is sent.
                c_type = DIAN_JI;
                if (isBleEnable()) {
                    showLoading(getString(R.string.Loading));
                    connectDevice();
                }
                break;
            case R.id.rel_clean_pfc://清空线上母卡
                c_type = CLEAN_P_F_C;
                // Destructive operations connect only after the user presses OK in showTips.
                if (isBleEnable()) {
                    showTips(getString(R.string.enter_to_clean));
                }
                break;

            case R.id.rel_clean_temp_pwd://清空所有离线密码
                c_type = CLEAN_TEMP_PWD;
                if (isBleEnable()) {
                    showTips(getString(R.string.clean_all_psw));
                }
                break;
            case R.id.rel_del_device://删除设备

                c_type = DEL_DEVICE;
                // This repeats the role check even though initData already hides the row for roles
                // other than 1.
                if (lockBean.getMdrole() != 1) {
                    ToastUtil.showToast(context, getString(R.string.cannot_control));
                    return;
                }
                if (isBleEnable()) {
                    showTips(getString(R.string.del_lock));
                }
                break;
            case R.id.rel_usual_open:
                c_type = KPPE_OPEN;
                if (isBleEnable()) {
                    showLoading(getString(R.string.Loading));
                    connectDevice();
                }
                break;
            case R.id.rel_tong_time:
                c_type = TONG_TIME;
                if (isBleEnable()) {
                    showLoading(getString(R.string.Loading));
                    connectDevice();
                }
                break;
            case R.id.rel_del_overdue_user://删除过期用户
                c_type = CLEAN_OVERDUE_USER;
                if (isBleEnable()) {
                    showTips(getString(R.string.del_user_msg));
                }
                break;
            case R.id.rel_firmware_update://固件更新

                c_type = FIRMWARE_UPDATE;
                if (isBleEnable()) {
                    showLoading(getString(R.string.Loading));
                    connectDevice();
                }
                break;
            case R.id.rel_quiet://静音
                c_type = KEEP_QUIET;
                if (isBleEnable()) {
                    showLoading(getString(R.string.Loading));
                    connectDevice();
                }
                break;
            case R.id.rel_noDestroy://防拆
                c_type = NO_DESTROY;
                if (isBleEnable()) {
                    showLoading(getString(R.string.Loading));
                    connectDevice();
                }
                break;
            case R.id.rel_zysb:// 转移设备
                // Passes only the device id. A result code of 20 from this screen closes the
                // settings screen through onActivityResult.
                intent.setClass(context, A1TransferDeviceActivity.class);
                intent.putExtra("did", lockBean.getDid());
                // Request code 10 is not inspected in onActivityResult; only the result code is.
                startActivityForResult(intent, 10);
                break;
        }
    }
    /**
     * 对话框
     */
    private void showTips(String msg) {
        // Builds the dialog only when none exists. A dialog that exists but is hidden just gets
        // the new message and is shown again.
        if (enterDialog == null) {
            enterDialog = new BaseDialog(context, R.style.MyDialogStyle);
            enterDialog.setContentView(R.layout.dialog_text_twos);
            enterDialog.setCancelable(false);
            tv_msg = (TextView) enterDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            RelativeLayout rel_ok = (RelativeLayout) enterDialog.findViewById(R.id.rel_ok);
            RelativeLayout rel_cancel = (RelativeLayout) enterDialog.findViewById(R.id.rel_cancel);

            rel_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing and nulling first means a later showTips call builds a new dialog
                    // rather than reusing this one.
                    if (enterDialog != null && enterDialog.isShowing()) {
                        enterDialog.dismiss();
                        enterDialog = null;
                    }
                    showLoading(getString(R.string.Loading));
                    // Deleting overdue users first asks the server what to delete, and connects
                    // only if something is listed. Every other confirmed operation connects at
                    // once, and its command follows from c_type.
                    if (c_type.equals(CLEAN_OVERDUE_USER)) {
                        getTobedelete(lockBean.getDid());
                    } else {
                        connectDevice();
                    }
                }
            });
            // Cancel only closes the dialog. c_type keeps the cancelled tag until the next tap.
            rel_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (enterDialog != null && enterDialog.isShowing()) {
                        enterDialog.dismiss();
                        enterDialog = null;
                    }
                }
            });
            enterDialog.show();
        } else {
            // Reached only while an unshown dialog object still exists. The message text is
            // swapped so the same dialog can serve another operation.
            if (!enterDialog.isShowing()) {
                tv_msg.setText(msg);
                enterDialog.show();
            }
        }
    }
    /**
     * 连接设备
     */
    public void connectDevice() {
        // Set to false before each connection and back to true in onDestroy.
        BluetoothService.needSend = false;
        // Switches BluetoothService into A1 mode before connecting, so the commands from
        // A1LockCmdBuilder are handled for this lock type.
        BluetoothService.getInstance().setDevTypeA1();
        // Passes the lock's MAC address and the handler below. Success is not reported to the
        // handler; it comes as the BluetoothService.action broadcast.
        ConnectBleTask.connectDevice(lockBean.getDmac(),handler);
    }
    /**
     * Gets the failure messages for connections started in connectDevice, and also runs the
     * delayed finish after a device deletion.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            // Message codes other than 10 and 20 are ignored.
            switch (paramMessage.what) {
                case 10:// 连接失败
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.connect_text6));
                    break;
                case 20:// 操作失败
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.control_fail));
                    break;
            }
        }
    };

    /**
     * Asks the server for the lock's current flags. Session token and member id are appended to
     * the URL, and the body is {"did": did}.
     */
    private void getDevice(String did) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("did", did);
        JSONObject s = new JSONObject(map);
        Logger.d("=====s:" + s.toString());
        // The query string begins with the token, so P01Url.getDevice has to end where that value
        // goes.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.getDevice + token + "&mid=" + mid, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LockSetStatus bean = new Gson().fromJson(response.toString(), LockSetStatus.class);
                Logger.d("=====查询设备状态:" + response.toString());
                // Only the first data entry is used. Each flag's icon changes only for values 0 or
                // 1.
                if (bean.getIsSuccess() == 1) {
                    lockSetStatus = bean.getData().get(0);
                    dnormalopen = lockSetStatus.getDnormalopen();
                    dmute = lockSetStatus.getDmute();
                    dtamper = lockSetStatus.getDtamper();
                    dlockswitch = lockSetStatus.getDlockswitch();
                    Logger.d("=====常开状态:" + dnormalopen);
                    Logger.d("=====初始化2:" + dmute);
                    Logger.d("=====初始化3:" + dtamper);

                    // The icons are set from the fields, so tapping a toggle afterwards sends the
                    // opposite of what is shown.
                    if (dnormalopen == 1) {
                        img_usual.setImageResource(R.mipmap.switch_open);
                    } else if (dnormalopen == 0) {
                        img_usual.setImageResource(R.mipmap.switch_close);
                    }
                    if (dmute == 1) {
                        img_quiet.setImageResource(R.mipmap.switch_open);
                    } else if (dmute == 0) {
                        img_quiet.setImageResource(R.mipmap.switch_close);
                    }
                    if (dtamper == 1) {
                        img_noDestroy.setImageResource(R.mipmap.switch_open);
                    } else if (dtamper == 0) {
                        img_noDestroy.setImageResource(R.mipmap.switch_close);
                    }
                    if (dlockswitch == 1) {
                        img_elect_switch.setImageResource(R.mipmap.switch_open);
                    } else if (dlockswitch == 0) {
                        img_elect_switch.setImageResource(R.mipmap.switch_close);
                    }

                } else {
                    // Server-side failure is passed to Util.getError; the fields and icons keep
                    // whatever they held before.
                    Util.getError(bean.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
    /**
     * Reports one flag to the server, with a body such as {"did": id, "dmute": 1}. The key k must
     * match one of the four names checked in the failure branch for an icon rollback to happen.
     */
    private void editDeviceState(String k, int i) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("did", lockBean.getDid());
        // Here 0 is off and 1 is on, the same values the lock replies flip between.
        map.put(k, i);//  0关 1开
        JSONObject s = new JSONObject(map);
        Logger.d("=====s:" + s.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.editDeviceState + token + "&mid=" + mid, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Responses bean = new Gson().fromJson(response.toString(), Responses.class);
                Logger.d("=====修改设备状态:" + response.toString());
                // A success needs no UI change, since the receiver already flipped the field and
                // icon.
                if (bean.getIsSuccess() != 1) {
                    // Error code "201" resets the icon to its pre-flip state. The field has
                    // already been flipped, so the check is inverted: dmute is 1 after a confirmed
                    // change, and a 201 rejection shows the closed icon again. The field keeps its
                    // new value until getDevice runs on the next resume.
                    if ("201".equals(bean.getErrorCode().toString())) {
                        if ("dnormalopen".equals(k)) {
                            if (dnormalopen == 0) {
                                img_usual.setImageResource(R.mipmap.switch_open);
                            } else if (dnormalopen == 1) {
                                img_usual.setImageResource(R.mipmap.switch_close);
                            }

                        } else if ("dmute".equals(k)) {
                            if (dmute == 0) {
                                img_quiet.setImageResource(R.mipmap.switch_open);
                            } else if (dmute == 1) {
                                img_quiet.setImageResource(R.mipmap.switch_close);
                            }
                        } else if ("dtamper".equals(k)) {
                            if (dtamper == 0) {
                                img_noDestroy.setImageResource(R.mipmap.switch_open);
                            } else if (dtamper == 1) {
                                img_noDestroy.setImageResource(R.mipmap.switch_close);
                            }
                        } else if ("dlockswitch".equals(k)) {
                            if (dlockswitch == 0) {
                                img_elect_switch.setImageResource(R.mipmap.switch_open);
                            } else if (dlockswitch == 1) {
                                img_elect_switch.setImageResource(R.mipmap.switch_close);
                            }
                        }
                    }
                    // Called for every server failure, including the 201 case after the icon
                    // rollback.
                    Util.getError(bean.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
    /**
     * 更新删除服务记录
     */
    private void updateTobedelete() {
        // Reports the record in delBean, by its did and authorising mid, as removed from the lock.
        // The answer is only logged; either way the run ends and the loading closes.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> map = new HashMap<String, String>();
        // Uses the first pending-deletion record, so updateTobedelete only runs after
        // getTobedelete has set delBean.
        map.put("did", delBean.getDid());
        map.put("authmid", delBean.getMid());

        JSONObject s = new JSONObject(map);
        Logger.d("=====s:" + s.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.updateTobedelete + token + "&mid=" + mid, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopLoading();
                Logger.d("=====上报门锁已删除信息:" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
    /**
     * 获取门锁待删除的密码、指纹和门卡
     */
    private void getTobedelete(String did) {
        // Fetches the pending deletions for this lock. On success it fills the three lists from
        // the first record, and connects only if at least one list has items.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("did", did);
        JSONObject s = new JSONObject(map);
        Logger.d("=====s:" + s.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.getTobedelete + token + "&mid=" + mid, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====获取门锁待删除密码:" + response.toString());
                DelMsgBean bean = new Gson().fromJson(response.toString(), DelMsgBean.class);
                if (bean.getIsSuccess() == 1) {
                    // A null or empty data list means there is nothing to remove. The run ends
                    // with the "cleared" toast and no BLE connection.
                    if (bean.getData() == null) {
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.clean_complite));
                        return;
                    }

                    if (bean.getData().size() == 0) {
                        stopLoading();
                         ToastUtil.showToast(context, getString(R.string.clean_complite));
                        return;
                    }
                    // The lists are emptied before refilling, so ids from an earlier run are not
                    // sent again.
                    delMsgBeanList.clear();
                    pswList.clear();
                    cardList.clear();
                    fingerList.clear();
                    delMsgBeanList.addAll(bean.getData());
                    // Only the first record is processed. Other records stay on the server until a
                    // later run.
                    delBean = delMsgBeanList.get(0);

                    pswList.addAll(delBean.getPass());
                    fingerList.addAll(delBean.getFinger());
                    cardList.addAll(delBean.getCard());

                    if (bean.getData().size() == 0) {
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.clean_complite));
                    } else if (delBean.getPass().size() == 0 && delBean.getFinger().size() == 0 && delBean.getCard().size() == 0) {
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.clean_complite));
                    } else {
                        // The connect broadcast then sends the first item because c_type is
                        // CLEAN_OVERDUE_USER, and each reply chains the next one.
                        connectDevice();
                    }
                } else {
                   stopLoading();
                   Util.getError(bean.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 删除设备，调用服务端删除接口
     */
    private void apiDeviceDel(String did, int dusrtype) {
        // Replaces the loading text from the BLE phase with a deletion message while the server
        // call runs.
        showLoading(getString(R.string.deling_device));

        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("did", did);
        map.put("dusrtype", dusrtype);
        JSONObject s = new JSONObject(map);
        Logger.d("=====s:" + s.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceDel + token + "&mid=" + mid, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                Logger.d("=====删除设备:" + response.toString());
                Responses bean = new Gson().fromJson(response.toString(), Responses.class);
                // On success, the BLE service is disconnected and closed. The screen finishes 500
                // ms later through the handler, so the toast is shown before it goes.
                if (bean.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.del_success));
                    // Closing the service here, after the lock has already been reset, means no
                    // connection to the deleted device stays open once the screen finishes.
                    BluetoothService.getInstance().disconnectPeripheral();
                    BluetoothService.getInstance().close();
                    // The handler posts this on the main thread; finish then runs onDestroy, which
                    // stops the connection again and unregisters the receiver.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },500);
                } else {
                    Util.getError(bean.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
                ConnectBleTask.stopConnectTask();
                stopLoading();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
    //清除服务器绑定信息
    private void clearBind(String did) {
        // Called after the lock confirms clearing the cloud card. It removes the server-side
        // binding with a body of {"did": did}, and ends the loading indicator on either outcome.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("did", did);
        JSONObject s = new JSONObject(map);
        Logger.d("=====s:" + s.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.clearBind + token + "&mid=" + mid, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The BLE connect task is stopped only now, after the server answer, because the
                // lock part finished in the cleanQuan reply.
                ConnectBleTask.stopConnectTask();
                stopLoading();
                Logger.d("=====清除锁信息:" + response.toString());
                Responses bean = new Gson().fromJson(response.toString(), Responses.class);
                if (bean.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.clean_complite));
                } else {
                    Util.getError(bean.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
                stopLoading();
                ConnectBleTask.stopConnectTask();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks the update server whether newer firmware exists for the reported hardware and software
     * versions. The loading shown since the firmware tap stays up until this answers.
     */
    private void checkOtaVersion(String bthardver, String btsoftver) {

        String url = UpdateUrl.checkOtaUpdate;
        Logger.d("checkOta url====" + url);
        Map<String, String> selectMap = new HashMap<>();
        // Together with the two version strings, "btproject" set to "1" is what the update server
        // checks against.
        selectMap.put("btproject", "1");
        selectMap.put("bthardver", bthardver);
        selectMap.put("btsoftver", btsoftver);
        JSONObject jsonObject = new JSONObject(selectMap);
        Logger.d("=======checkOta " + jsonObject.toString());

        // OkGo posts the JSON body with two fixed header values. The "checkOta" tag names this
        // request in OkGo.
        OkGo.<String>post(url)
                .tag("checkOta")
                .headers("tid", "YOUR_TENANT_ID")
                .headers("tkey", "YOUR_TENANT_KEY")
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        // Skips all UI work when the answer comes back after the activity has
                        // begun finishing.
                        if (isFinishing()) return;
                        stopLoading();
                        Logger.d("checkOta ====" + response.body());
                        UpdateOtaBean updateOtaBean = GsonUtils.fromJson(response.body(), UpdateOtaBean.class);
                        // A successful answer carrying data means an update exists. Its URL and
                        // versions are stored for the OTA_SUCCESS hand-off before the user is
                        // asked.
                        if (updateOtaBean.isSuccess() && updateOtaBean.getData() != null) {
                            //说明需要更新
                            binUrl = updateOtaBean.getData().getBturl();
                            hVer = updateOtaBean.getData().getBthardver();
                            sVer = updateOtaBean.getData().getBtsoftver();
                            showOtaTipsDialog();
                        } else {
                            ToastUtil.showToast(context, getString(R.string.ota_no_need_update));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        if (isFinishing()) return;
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }
    /**
     * Asks the user to confirm the update. OK sends openOTA over the link still open from the
     * version query, and the lock answers with OTA_SUCCESS or OTA_FAIL.
     */
    public void showOtaTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Can be cancelled with back or a tap outside. That only closes the dialog, since the
        // loading from the version check has already stopped.
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.ota_dialog_tips));
        builder.setMessage(getString(R.string.ota_dialog_info));
        builder.setPositiveButton(getString(R.string.check_ble_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("=====打开ota,管理员代号：" + lockBean.getMcode());
                showLoading(getString(R.string.Loading));
                // The lock's administrator code from lockBean goes into the open-OTA command.
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.openOTA(lockBean.getMcode()));
            }
        });
        // Declining sends nothing to the lock. binUrl and the versions stay stored but are not
        // used unless a later check runs.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();


    }

}
