/*
 * Runs the add-a-lock screen: a scanned QR code picks the route, then a timed progress panel ends
 * in a success or failure panel. Codes that start with a fixed device URL prefix go the P02 way:
 * the rest of the code is looked up through QrScanModel and checked through p02Service. Any other
 * code is posted to the server, which returns a MAC and type. A1 then goes through a Bluetooth
 * connection, a server key, an upload and an admin write. B1 is uploaded directly. Bluetooth
 * results come back as broadcasts to one receiver, which sends them to the A1 or P02 handler
 * according to the type set in BluetoothService.
 */
package com.calretor.gb;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.bean.VerCode;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.gb.adddev.QrScanModel;
import com.calretor.gb.other.UseHelpActivity;
import com.calretor.gb.p02.modle.P02Service;
import com.calretor.url.P01Url;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.WaveLoadingView;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 扫码添加设备
 */
public class AddDeviceTypeActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "AddDeviceTypeActivity";

    private Context context;

    private RelativeLayout rel_back, rel_scan, rel_blue, progress_disconnect;
    private LinearLayout linear_progress, linear_fail, linear_success;
    private WaveLoadingView waveLoadingView;
    private Button fail_btn_user_log, fail_btn_reconnect, success_btn_control;
    private TextView fain_tv_title, fain_tv_msg, success_tv_tong_time;


    private String devName;/*门锁名称*/
    private String devMac;/*门锁Mac*/
    /**
     * Starts as "A1" and is replaced by the first word of the type the server returns.
     * upLoadDevice sends it as dtype and uses it to choose what to do after a good upload.
     */
    private String devType = "A1";
    /**
     * Holds the key from apiDeviceGetKey. It is written to the lock first and later uploaded as
     * dstrkey once the lock confirms it.
     */
    private String A1key = "";
    private int progressValue;/*进度条动画*/
    /**
     * Stops onResume from registering the receiver twice. onPause sets it back to false when it
     * unregisters.
     */
    private boolean register = false;
    /**
     * Read once in initData and sent to the A1 lock as the admin number after a good upload.
     */
    private String userNo = "";

    /**
     * One Timer is shared by the timeout task and the progress task. onDestroy cancels it, which
     * ends both.
     */
    private Timer timer = new Timer();
    private TimerTask addTask, progressTask;


    /**
     * Progress tick period in milliseconds. At 300 ms per percent, 100% would take 30 s, but the
     * 20 s timeout fires first, at roughly 66–67%.
     */
    private int time = 300;

    /**
     * Brings timer and connection events onto the main thread. 20 is the timeout task and 30 is a
     * progress tick. No code here sends 10; this handler is the one passed to
     * ConnectBleTask.connectDevice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:/*未扫描到设备*/
                    addLockFail(getString(R.string.no_scan), false);
                    MyMMKVLog.addLog(devName + "sm 没有扫描到门锁");
                    break;
                case 20:/*超时*/
                    addLockFail(getString(R.string.connect_text6), false);
                    MyMMKVLog.addLog(devName + "sm 添加超时");
                    break;
                case 30:
                    // progressValue is increased on the timer thread after each message is sent,
                    // so the value shown is whatever the count is when the message is handled.
                    if (progressValue <= 100) {
                        waveLoadingView.setProgressValue(progressValue);
                        waveLoadingView.setCenterTitle(progressValue + "%");
                    } else {
                        // Past 100 the progress task cancels itself, so the view never shows more
                        // than 100%.
                        if (progressTask != null) {
                            progressTask.cancel();
                            progressTask = null;
                        }
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_type);
        context = this;
        initView();
        initData();
        isBleEnable();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the screen returns, so registering only when the flag is clear
        // keeps one registration live.
        if (!register) {
            register = true;
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothService.addMember);
                filter.addAction(BluetoothService.addError);
                filter.addAction(BluetoothService.times);
                filter.addAction(BluetoothService.action);
                filter.addAction(BluetoothService.msg);
                filter.addAction(BluetoothService.writeTimeoutAction);
                filter.addAction("P01_ADD_LOCK_SUCCESS");
                filter.addAction("P01_ADD_LOCK_FAIL");
                filter.addAction("P01_RESET_LOCK");
                // From Android 13 a receiver for app-internal actions must say whether it is
                // exported. Older versions use the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(receiver, filter);
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the needSend = false set by connectDevice and stops any connection attempt, so an
        // add cannot run on while the screen is hidden.
        BluetoothService.needSend = true;
        ConnectBleTask.stopConnect();
        register = false;
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer ends both TimerTasks, and clearing the handler drops pending ticks
        // and delayed Bluetooth steps. Without this they could touch views after the screen is
        // gone. The unregister below throws IllegalArgumentException when onPause already
        // unregistered, and the catch absorbs it.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 from the Bluetooth add screen closes both this screen and the device
        // list. Any other result leaves this screen open.
        if (resultCode == 10) {
            /*从AddDeviceBleActivity返回，关闭两个activity*/
            MyApplication.getInstance().removeActivity("DeviceListActivity");
            finish();
        }
    }

    private void initView() {
        rel_back = findViewById(R.id.rel_back);
        rel_scan = findViewById(R.id.rel_scan);
        rel_blue = findViewById(R.id.rel_blue);

        linear_progress = findViewById(R.id.linear_progress);
        progress_disconnect = findViewById(R.id.progress_disconnect);
        waveLoadingView = findViewById(R.id.waveLoadingView);

        linear_fail = findViewById(R.id.linear_fail);
        fail_btn_user_log = findViewById(R.id.fail_btn_user_log);
        fail_btn_reconnect = findViewById(R.id.fail_btn_reconnect);
        fain_tv_title = findViewById(R.id.fain_tv_title);
        fain_tv_msg = findViewById(R.id.fain_tv_msg);

        linear_success = findViewById(R.id.linear_success);
        success_tv_tong_time = findViewById(R.id.success_tv_tong_time);
        success_btn_control = findViewById(R.id.success_btn_control);
    }


    private void initData() {
        // Reads a missing userNo as an empty string.
        userNo = SharePrefUtil.getString("userNo", "");
        rel_back.setOnClickListener(this);
        rel_scan.setOnClickListener(this);
        rel_blue.setOnClickListener(this);
        progress_disconnect.setOnClickListener(this);
        fail_btn_reconnect.setOnClickListener(this);
        fail_btn_user_log.setOnClickListener(this);
        success_btn_control.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        Intent it = new Intent();
        if (i == R.id.rel_back) {///返回
            finish();
        } else if (i == R.id.rel_scan) {/*扫描*/
            // Scanning is blocked when isBleEnable returns false. A live Bluetooth connection is
            // closed before the camera opens, so the new add starts from no connection.
            if (!isBleEnable()) return;
            if (BluetoothService.isConnect == true) {
                BluetoothService.getInstance().disconnectPeripheral();
                BluetoothService.getInstance().close();
            }
            QrConfig options = new QrConfig.Builder()
                    .setDesText("")//识别区域的下方的功能描述
                    .setShowDes(false)//是否显示描述
                    .setShowLight(true)//显示开启闪光灯按钮
                    .setShowTitle(true)//显示标题栏
                    .setShowAlbum(true)//显示打开相册按钮
                    .setCornerColor(0xffffffff)//设置扫描框四角的颜色 白色
                    .setLineColor(0xffffffff)//设置扫描线的颜色 白色
                    .setLineSpeed(2000)//设置扫描线的移动速度
                    .setScanType(1)//设置识别类型 识别二维码 还是条形码
                    .setScanViewType(1)//设置扫描框类型
                    .setCustombarcodeformat(25)//只有在识别类型为条形码的时候有效，选择条形码类型
                    .setPlaySound(true)//识别成功提示
                    .setNeedCrop(true)//识别二维码之后，是否需要截取当前帧图片
                    .setIsOnlyCenter(true)//解析区域是否只是中间的小块区域
                    .setTitleText(getString(R.string.ver_code))//设置标题栏文字
                    .setTitleBackgroudColor(getResources().getColor(R.color.scan_gray))//设置标题栏背景色
                    .setTitleTextColor(0xffffffff)//设置标题栏文字颜色
                    .setShowZoom(false)//开启滑动放大功能
                    .setAutoZoom(false)//开启自动放大功能
                    .setFingerZoom(false)//开启双指缩放功能
                    .setScreenOrientation(1)//设置扫码界面为竖屏
                    .setDoubleEngine(false)//设置是否开启双引擎识别，开启后可同时识别二维码和条形码
                    .setLooperScan(false)  //设置扫码动画模式 true: 横向循环  false：上下往复
                    .create();
            // The callback gets the decoded text. Its prefix alone decides between the P02 route
            // and the server verify-code route.
            QrManager.getInstance().init(options).startScan(AddDeviceTypeActivity.this, new QrManager.OnScanResultCallback() {
                @Override
                public void onScanSuccess(ScanResult result) {
                    Logger.d("=====扫描结果为:" + result);
                    MyMMKVLog.addLog("=====扫描结果为:" + result.getContent());
                    if (result.getContent().startsWith("https://device.lockvendor.example/device/wx/")) {
                        /*P02设备*/
                        startProgress();
                        // The part of the code after the prefix is used as devMac and as the key
                        // passed to QrScanModel.getDevName. The real Bluetooth name and MAC come
                        // back in the callback.
                        devMac = result.getContent().replace("https://device.lockvendor.example/device/wx/", "");
                        QrScanModel.getDevName(devMac, new QrScanModel.GetDevNameCallBack() {
                            @Override
                            public void success(String bleName, String bleMac) {
                                // From here the P02 add goes on through broadcasts:
                                // P01_ADD_LOCK_SUCCESS, P01_RESET_LOCK or P01_ADD_LOCK_FAIL reach
                                // handlerP02.
                                p02Service.checkDevice(AddDeviceTypeActivity.this, bleMac, bleName);
                            }

                            @Override
                            public void fail() {/*设备不存在*/
                                addLockFail(getString(R.string.no_scan), false);
                            }
                        });
                    } else {
                        /*其他*/
                        getVerifyCode(result.getContent());
                    }
                }
            });
        } else if (i == R.id.success_btn_control) {
            /*成功-点击立即控制*/
            rel_back.setEnabled(true);
            linear_success.setVisibility(View.GONE);
            // Saves devMac under "spoi" again before closing this screen and the device list.
            // upLoadDevice has already saved it once.
            SharePrefUtil.putString("spoi", devMac);
            MyApplication.getInstance().removeActivity("DeviceListActivity");
            finish();
        } else if (i == R.id.fail_btn_reconnect) {/*失败-重新添加*/
            // Hiding the failure panel and enabling back puts the screen back in its first state,
            // so the user can scan again.
            linear_fail.setVisibility(View.GONE);
            rel_back.setEnabled(true);
        } else if (i == R.id.fail_btn_user_log) {/*失败-使用帮助*/
            linear_fail.setVisibility(View.GONE);
            rel_back.setEnabled(true);
            it.setClass(context, UseHelpActivity.class);
            startActivity(it);
        } else if (i == R.id.rel_blue) {/*通过蓝牙添加*/
            if (!isBleEnable()) return;
            it.setClass(context, AddDeviceBleActivity.class);
            // Request code 10 is used for the Bluetooth add screen. onActivityResult checks only
            // the result code.
            startActivityForResult(it, 10);
        } else if (i == R.id.progress_disconnect) {/*取消添加*/
            rel_back.setEnabled(true);
            // Cancels both timers and hides the panel, then drops the Bluetooth link. No server
            // request already in flight is cancelled.
            stopProgress();
            BluetoothService.getInstance().disconnectPeripheral();
        }
    }


    /**
     * Shows the progress panel and locks the back button. Back is enabled again only by the
     * success, failure or cancel buttons. addLockSuccess and addLockFail stop the timers but leave
     * back disabled.
     */
    void startProgress() {
        //开启定时器，20秒后判断是否添加成功
        linear_progress.setVisibility(View.VISIBLE);
        rel_back.setEnabled(false);
        addTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(20);

            }
        };
        // One-shot timeout. If nothing reaches success or failure within 20 000 ms, message 20
        // shows the timeout failure.
        timer.schedule(addTask, 20000);
        progressValue = 0;
        // The counter is reset here so every new add starts from 0%.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                //更新进度条
                handler.sendEmptyMessage(30);
                progressValue++;
            }
        };
        // The first tick comes at once (delay 0), then one every 300 ms, on the Timer thread and
        // not the UI thread.
        timer.schedule(progressTask, 0, time);

    }

    void stopProgress() {
        // Each task is set to null after it is cancelled. This makes a second call safe and lets
        // startProgress build fresh tasks. A cancelled TimerTask cannot be scheduled again.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (addTask != null) {
            addTask.cancel();
            addTask = null;
        }
        //停止进度条
        linear_progress.setVisibility(View.GONE);
    }

    /*获取设备验证码*/
    private void getVerifyCode(String content) {
        // The token and member id from preferences go into the URL query, not the JSON body. The
        // body carries only the scanned text as strCode.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> paramsMap = new HashMap<>();
        //请求参数,可使用拼接的方法
        paramsMap.put("strCode", content);
        JSONObject requestInfo = new JSONObject(paramsMap);
        Logger.d("=====getVerifyCode" + requestInfo.toString());
        // Volley delivers both listeners on the main thread, so the views can be changed directly
        // in them.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, P01Url.getVerifyCode + token + "&mid=" + member, requestInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                VerCode verCode = new Gson().fromJson(response.toString(), VerCode.class);
                Logger.d("====检测二维码:" + response.toString());
                // Only isSuccess == 1 counts as a valid code. Otherwise the error code goes to
                // Util.getError and no progress panel is shown.
                if (verCode.getIsSuccess() == 1) {/*成功*/
                    devMac = verCode.getData().getMac();
                    // Only the first word of the type is kept. For example, "A1 Pro" gives "A1". A
                    // type other than A1 or B1 does nothing further.
                    devType = verCode.getData().getType().split(" ")[0];
                    if (devType.equals("A1")) /*A1*/ {
                        // For A1, Bluetooth is checked before the progress panel and timeout
                        // start, and the service is set to A1 before connecting so the receiver
                        // sends its broadcasts to handleA1.
                        if (!isBleEnable()) return;
                        startProgress();
                        /*设置蓝牙类型*/
                        BluetoothService.getInstance().setDevTypeA1();
                        connectDevice();
                    } else if (devType.equals("B1"))/*B1无需走蓝牙，直接添加*/ {
                        startProgress();
                        // Builds the B1 name from six characters of the MAC with its colons
                        // removed. For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", then
                        // "BBCCDD". The MAC needs at least 8 characters once the colons are gone,
                        // or substring throws.
                        String devName = getString(R.string.device_type2) + ":" + devMac.replace(":", "").substring(2, 8);
                        upLoadDevice(devMac, devName, "1", "0");
                    }
                } else {/*失败*/
                    Util.getError(verCode.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    //    apiDeviceGetKey 服务器获取密钥
    private void apiDeviceGetKey() {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        HashMap<String, String> paramsMap = new HashMap<>();
        JSONObject requestInfo = new JSONObject(paramsMap);
        Logger.d("=====apiDeviceGetKey:" + requestInfo.toString());
        // Called about 100 ms after a good A1 connection. The key returned is sent to the lock
        // with setKey. The lock's reply comes back as a msg broadcast with a "setKey" extra.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, P01Url.getStrKey + token + "&mid=" + member, requestInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====获取密钥:" + response.toString());
                Responses responses = new Gson().fromJson(response.toString(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // Stored before the command is sent so the same value can be uploaded when the
                    // lock confirms it.
                    A1key = responses.getData().toString();
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.setKey(A1key));
                } else {/*失败*/
                    Util.getError(responses.getErrorCode());
                    // Both a server refusal and a network error show the same add-error panel,
                    // with no reset notice.
                    addLockFail(getString(R.string.add_error), false);
                    MyMMKVLog.addLog("sm 服务器密码获取失败");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
                addLockFail(getString(R.string.add_error), false);
                MyMMKVLog.addLog("sm 服务器密码获取失败");
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /*添加设备*/
    private void upLoadDevice(String devMac, String devName, String strKey, String reset) {
        // Called with strKey "1" and reset "0" for B1, and with the real key and reset "1" for A1.
        // The time zone is added so the server can store it with the device.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("dmac", devMac);
        paramsMap.put("dname", devName);
        paramsMap.put("dstrkey", strKey);
        paramsMap.put("dtype", devType);
        paramsMap.put("reset", reset);
        paramsMap.put("timezone", Util.getCurrentTimeZone());

        JSONObject requestInfo = new JSONObject(paramsMap);
        Logger.d("=====upLoadDevice" + requestInfo.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceAdd + token + "&mid=" + member, requestInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====上传设备:" + response.toString());
                Responses responses = new Gson().fromJson(response.toString(), Responses.class);
                if (responses.getIsSuccess() == 1) { /*添加设备上传服务器成功*/
                    // MAC is saved under "spoi" as soon as the server accepts it, before the A1
                    // admin write finishes.
                    SharePrefUtil.putString("spoi", devMac);
                    if ("A1".equals(devType)) {
                        // For A1 the upload is not the last step. Writing userNo as admin makes
                        // the lock send addMember or addError, which finishes the add.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyMMKVLog.addLog("sm开始写入管理员序号");
                                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.AddMPermisson(userNo));//扫描即管理员
                            }
                        }, 50);//需要稍微延时
                    } else if ("B1".equals(devType)) /*B1*/ {
                        // B1 has no Bluetooth time sync, so the time-sync line is hidden before
                        // the success panel shows.
                        success_tv_tong_time.setVisibility(View.GONE);
                        addLockSuccess();
                    }
                } else {/*添加设备上传失败*/
                    addLockFail(getString(R.string.add_error), false);
                    Util.getError(responses.getErrorCode());
                    MyMMKVLog.addLog("upLoadDevice  fail");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                addLockFail(getString(R.string.add_error), false);
                ToastUtil.showToast(context, getString(R.string.add_error));
                MyMMKVLog.addLog("upLoadDevice fail VolleyError error ");

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /*连接设备*/
    public void connectDevice() {
        MyMMKVLog.addLog("扫码添加开始");
        // needSend is cleared for the whole add and set back to true in onPause.
        // ConnectBleTask.cleanMac runs before connecting to this MAC.
        BluetoothService.needSend = false;
        ConnectBleTask.cleanMac(devMac);
        ConnectBleTask.connectDevice(devMac, handler);
    }


    /**
     * Stops both timers and shows the success panel, then drops the Bluetooth link. Back stays
     * disabled until the success button is pressed.
     */
    public void addLockSuccess() {
        /*停止定时器，进度条*/
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (addTask != null) {
            addTask.cancel();
            addTask = null;
        }
        /*进度条container*/
        linear_progress.setVisibility(View.GONE);
        /*成功container*/
        linear_success.setVisibility(View.VISIBLE);
        ToastUtil.showToast(context, getString(R.string.add_success));
        // Disconnects only after the success panel is visible.
        BluetoothService.getInstance().disconnectPeripheral();
    }

    /**
     * title sets the failure heading. show controls whether the extra message line is visible:
     * true only for a failed setKey and for P01_RESET_LOCK. It also stops the connect task and the
     * link, and hides the progress and success panels so only the failure panel remains.
     */
    public void addLockFail(String title, boolean show) {
        /*停止定时器，进度条*/
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (addTask != null) {
            addTask.cancel();
            addTask = null;
        }
        // Stops the connection task before disconnecting, so a failure during connecting ends the
        // attempt.
        ConnectBleTask.stopConnectTask();
        BluetoothService.getInstance().disconnectPeripheral();
        /*进度条container*/
        linear_progress.setVisibility(View.GONE);
        linear_fail.setVisibility(View.VISIBLE);
        linear_success.setVisibility(View.GONE);
        fain_tv_title.setText(title);
        if (show) {/*是否显示重置锁芯说明*/
            fain_tv_msg.setVisibility(View.VISIBLE);
        } else {
            fain_tv_msg.setVisibility(View.GONE);
        }
        MyMMKVLog.addLog("sm addFail" + callMethodAndLine());
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {

        // Nothing is done for a broadcast unless the service type is A1 or P02. B1 never uses this
        // receiver.
        @Override
        public void onReceive(Context context, Intent intent) {
            /*按设备类型分发*/
            if (BluetoothService.getInstance().isDevTypeA1()) {
                handleA1(intent);
            } else if (BluetoothService.getInstance().isDevTypeP02()) {
                handlerP02(intent);
            }
        }
    };


    void handleA1(Intent intent) {
        // Each action is tested in its own if, not else-if. An intent can match only one action,
        // so only one branch runs.
        if (intent.getAction().equals(BluetoothService.action)) {/*连接结果*/
            ConnectBleTask.stopConnectTask();
            String status = intent.getStringExtra("status");
            // A "true" status starts the key request after 100 ms. devName is read from
            // ConnectBleTask then, because it is only known once connected. Any other status fails
            // the add as a connection failure.
            if (status.equals("true")) {
                /*开始获取服务器密钥*/
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        devName = ConnectBleTask.devName;
                        MyMMKVLog.addLog("sm连接成功开始获取服务器密码");
                        apiDeviceGetKey();
                    }
                }, 100);
            } else {
                addLockFail(getString(R.string.connect_text6), false);
                MyMMKVLog.addLog(devName + "sm 扫码连接失败");
            }
        }
        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            /*写入数据超时*/
            addLockFail(getString(R.string.add_error), false);
            MyMMKVLog.addLog(devName + "sm写入数据超时");
        }
        /*蓝牙Msg*/
        if (intent.getAction().equals(BluetoothService.msg)) {
            // An intent with no "setKey" extra is ignored. Any value other than "1" shows the
            // failure with the extra message.
            if (intent.getStringExtra("setKey") != null) {
                if ("1".equals(intent.getStringExtra("setKey"))) {
                    /*开始上传服务器*/
                    MyMMKVLog.addLog("sm setkey 成功，上报服务器");
                    // After the key is confirmed, the device is uploaded with reset "1" and a
                    // time-sync command is sent at once. The sync result comes back as a times
                    // broadcast.
                    upLoadDevice(devMac, devName, A1key, "1");
                    /*添加蓝牙校时*/
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.addDeviceSetTime(AddDeviceBleActivity.getTime()));
                } else {
                    addLockFail(getString(R.string.add_error), true);
                    MyMMKVLog.addLog("sm setkey fail");
                }
            }
        }


        /*添加门锁成功*/
        if (intent.getAction().equals(BluetoothService.addMember)) {
            // addMember is the last A1 step, reached after the admin write from upLoadDevice.
            MyMMKVLog.addLog(devName + "sm添加门锁成功");
            addLockSuccess();
        }
        /*下发管理员代号失败*/
        if (intent.getAction().equals(BluetoothService.addError)) {
            addLockFail(getString(R.string.add_error), false);
            MyMMKVLog.addLog(devName + "sm下发管理员代号失败");
        }

        /*蓝牙校时结果*/
        if (intent.getAction().equals(BluetoothService.times)) {
            // A times broadcast only changes the text on the success panel, whether sync worked or
            // not. It never fails the add.
            ConnectBleTask.stopConnectTask();
            // A missing "times" extra counts as a failed sync.
            if (intent.getBooleanExtra("times", false)) {
                success_tv_tong_time.setText(getString(R.string.tong_time_success));
            } else {
                success_tv_tong_time.setText(getString(R.string.tong_time_fail));

            }
        }
    }


    /*添加P02设备*/
    private void handlerP02(Intent intent) {
        Logger.d(" ==========handlerP02 action:" + intent.getAction());
        // For P02 a good connection needs no action here. The add goes on through checkDevice and
        // ends with a P01_* broadcast.
        if (intent.getAction().equals(BluetoothService.action)) {/*连接结果*/
            ConnectBleTask.stopConnectTask();
            String status = intent.getStringExtra("status");
            // Any status other than "true" shows the connection failure.
            if (!status.equals("true")) {
                addLockFail(getString(R.string.connect_text6), false);

            }
        }
        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            /*写入数据超时*/
            addLockFail(getString(R.string.add_error), false);
        }

        /*添加门锁成功 */
        if (intent.getAction().equals("P01_ADD_LOCK_SUCCESS")) {
            // The lock reported success, and the add is then sent to the server through
            // p02Service. Its callbacks return early when the screen is finishing, so panels are
            // not shown on a closing activity.
            p02Service.addDevice(new P02Service.AddDeviceCallBack() {
                @Override
                public void onSuccess() {
                    if (isFinishing()) return;
                    addLockSuccess();
                }

                @Override
                public void onFail() {
                    if (isFinishing()) return;
                    addLockFail(getString(R.string.add_error), false);
                }
            });
        }
        /*提示重置*/
        if (intent.getAction().equals("P01_RESET_LOCK")) {
            // P01_RESET_LOCK fails the add and shows the extra message line.
            Logger.d("=========p02添加失败，密钥不对-->提示复位");
            addLockFail(getString(R.string.add_error), true);
        }
        /*添加失败*/
        if (intent.getAction().equals("P01_ADD_LOCK_FAIL")) {
            // P01_ADD_LOCK_FAIL fails the add without the extra message line.
            Logger.d("=========p02添加失败");
            addLockFail(getString(R.string.add_error), false);
        }
    }


}
