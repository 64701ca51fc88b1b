/*
 * Collects a new lock password twice, validates it, lets the user choose permanent or time-limited
 * validity with an end time, then sends an add-password command to a P01 lock over Bluetooth
 * before recording it on the server. Pressing save queues the command through P01MsgHandle.addPwd
 * and then starts a BLE connection via ConnectBleTask with the local handler. Results come back
 * either as handler messages or as broadcasts caught by the receiver. On the success broadcast,
 * addBind posts the binding to the backend, and if the backend rejects it or the request fails,
 * P01MsgHandle.delZMK is called to remove the entry from the lock again. The fields needSelTime
 * and endDate are shared by the type dialog, the time picker and the save check.
 */
package com.calretor.gb.p01;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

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
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectChangeListener;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class P01AddPswActivity extends BaseActivity implements View.OnClickListener {
    /**
     * View fields filled by P01AddPswActivity_ViewBinding through ButterKnife.bind in onCreate;
     * they are null before that call and after unbind.
     */
    RelativeLayout relBack;
    RelativeLayout relTop;
    EditText addPwdEd1;
    EditText addPwdEd2;
    LinearLayout addPwdTimeTypeLl;
    TextView addPwdTimeType;
    LinearLayout addPwdEndTimeLl;
    TextView addPwdEndTime;
    Button addPwdSave;
    private Context context;
    /**
     * Lock record taken from the "lock" intent extra; its auth key, mdnum, MAC and did feed the
     * BLE commands and the server call, so it must be present before save is pressed.
     */
    private NetDeviceBean.DataBean lockBean;

    private Dialog timeTypeSelDialog;
    private TimePickerView pvTime;
    /**
     * End time for a limited password; starts at now plus one day in intiTimePicker and is
     * replaced on each picker confirmation.
     */
    Date endDate;
    /**
     * True while a limited password has no end time yet, and save is blocked in that state;
     * cleared by the permanent option, by confirming a time, or by reselecting limited when a time
     * is already shown.
     */
    boolean needSelTime = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_add_psw);
        ButterKnife.bind(this);
        context=this;
        // The receiver listens for BLE connection state, write timeouts and the two add-password
        // results; it is registered here and unregistered in onDestroy.
        IntentFilter ift = new IntentFilter();
        ift.addAction(BluetoothService.action);
        ift.addAction(BluetoothService.writeTimeoutAction);
        ift.addAction("P01_ADD_PWD_FAIL");
        ift.addAction("P01_ADD_PWD_SUCCESS");
        // From API 33 a receiver flag is required; RECEIVER_NOT_EXPORTED restricts delivery to
        // broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, ift, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, ift);
        }
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // Runs after ButterKnife.bind so the view fields exist when the listeners are attached;
        // the dialog and picker are built once here and reused.
        initData();
        initTimeTypeDialog();
        intiTimePicker();
    }

    @Override
    protected void onStop() {
        // Leaving the screen hides the loading indicator and stops any connection attempt in
        // progress.
        super.onStop();
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initData() {

        relBack.setOnClickListener(this);
        addPwdTimeTypeLl.setOnClickListener(this);
        addPwdEndTimeLl.setOnClickListener(this);
        addPwdSave.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_pwd_end_time_ll://结束时间
                showTimePick();
                break;
            case R.id.add_pwd_time_type_ll://时间方式选择
                showTimeTypeDialog();
                break;
            case R.id.rel_back://返回
                finish();
                break;
            case R.id.add_pwd_save://保存
                // Checks run in order: Bluetooth enabled, both fields filled, length 6 to 10 on
                // the first entry, then equality. For example "12345" is rejected as too short
                // before any comparison, while "1234567" against "1234568" passes the length check
                // and fails equality.
                if (!isBleEnable())return;//验证蓝牙
                String psw1 = addPwdEd1.getText().toString();
                String psw2 = addPwdEd2.getText().toString();
                if (TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2)) {
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                    return;
                }
                if (psw1.length() < 6 || psw1.length() > 10) {
                    ToastUtil.showToast(context, getString(R.string.psw_not_rights));
                    return;
                }

                if (!psw1.equals(psw2)) {
                    ToastUtil.showToast(context, getString(R.string.psw_not_same));
                    return;
                }
                // The mode is read back from the displayed label, so only text equal to
                // R.string.limit takes the limited branch; any other label text, including the
                // layout's initial text, takes the permanent branch.
                String timeType = addPwdTimeType.getText().toString().trim();
                String starttime = addPwdEndTime.getText().toString().trim();
                if (timeType.equals(getString(R.string.limit))) {//限时
                    if (needSelTime) {
                        ToastUtil.showToast(context, getString(R.string.add_zmk_time_sel_endtime));
                        return;
                    }
                }
                // The command is prepared before the connection is started by connectDevice; the
                // handler or receiver later stops the loading indicator.
                showLoading(getString(R.string.adding_psw));
                if (timeType.equals(getString(R.string.limit))) {//限时
                    // getDevTimes turns endDate into the device's hex time field, sent with mode
                    // "81"; the permanent branch sends mode "80" with a fixed field of ten F
                    // characters.
                    String timeHex = TimeUtils.getDevTimes(endDate);
                    P01MsgHandle.addPwd(lockBean.getDbtauthkey(), psw1, lockBean.getMdnum(), "81", timeHex);

                } else {
                    P01MsgHandle.addPwd(lockBean.getDbtauthkey(), psw1, lockBean.getMdnum(), "80", "FFFFFFFFFF");
                }
                connectDevice();

                break;
        }
    }

    //选择有时间类型
    private void initTimeTypeDialog() {
        // Bottom dialog with limited, permanent and cancel rows; its width is the full display
        // width and its height comes from the y150 dimension.
        timeTypeSelDialog = new BaseDialog(context, R.style.MyDialogStyle);
        timeTypeSelDialog.setCancelable(true);
        timeTypeSelDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_type, null);
        Window win = timeTypeSelDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = (int) getResources().getDimension(R.dimen.y150);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        timeTypeSelDialog.setContentView(view, params);
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        win.setAttributes(lp);
        RelativeLayout cancelLayout = (RelativeLayout) view.findViewById(R.id.rel_cancel);
        RelativeLayout yjLayout = (RelativeLayout) view.findViewById(R.id.rel_yj);
        RelativeLayout xianLayout = (RelativeLayout) view.findViewById(R.id.rel_xian);
        // Choosing limited shows the end-time row and keeps needSelTime true only while the
        // end-time text still equals the prompt string, so a time picked earlier survives
        // switching to permanent and back.
        xianLayout.setOnClickListener(new View.OnClickListener() {//限时
            @Override
            public void onClick(View v) {
                addPwdEndTimeLl.setVisibility(View.VISIBLE);
                addPwdTimeType.setText(getString(R.string.limit));
                timeTypeSelDialog.dismiss();
                String starttime = addPwdEndTime.getText().toString().trim();
                if (starttime.equals(getString(R.string.add_zmk_time_sel_endtime))) {
                    needSelTime = true;
                } else {
                    needSelTime = false;
                }
            }
        });
        yjLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permanent hides the end-time row and clears needSelTime; endDate is kept but
                // save ignores it in this mode.
                addPwdEndTimeLl.setVisibility(View.GONE);
                addPwdTimeType.setText(getString(R.string.forever));
                timeTypeSelDialog.dismiss();
                needSelTime = false;
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeTypeSelDialog.dismiss();
            }
        });

    }

    //展示选择时间方式弹框
    private void showTimeTypeDialog() {
        // The guard avoids calling show on a dialog that is already visible.
        if (timeTypeSelDialog != null && !timeTypeSelDialog.isShowing()) timeTypeSelDialog.show();
    }
    //初始化时间控件
    private void intiTimePicker() {

        // The default is 24*60*60*1000 = 86,400,000 ms after now, so the picker first opens on
        // tomorrow at the current hour; the product fits in an int.
        endDate = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endDate = date;
                addPwdEndTime.setText(TimeUtils.getSelTimes(endDate));
                needSelTime = false;
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();
        // The picker runs as a dialog; its container is stretched to full width at the bottom and
        // its window gets a slide animation.
        Dialog mDialog = pvTime.getDialog();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);

        params.leftMargin = 0;
        params.rightMargin = 0;
        pvTime.getDialogContainerLayout().setLayoutParams(params);
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
        }
    }

    void showTimePick() {
        Calendar calendar = Calendar.getInstance();
        // The picker is positioned on the current endDate so a previous choice reappears when it
        // is reopened.
        calendar.setTime(endDate);
        pvTime.setDate(calendar);
        pvTime.show();
    }
    /**
     * 连接设备
     */
    public void connectDevice() {
        // The shared BluetoothService must be switched to the P01 device type before connecting to
        // lockBean's MAC; connection failures arrive on handler.
        BluetoothService.getInstance().setDevTypeP01();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both handled codes end the loading state: 10 when the scan found no device, 20
            // reported as an add failure; other codes are ignored.
            switch (msg.what) {
                case 10://未扫描设备
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_psw_fail));
                    break;
            }
        }
    };
    /**
     * 广播接收
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothService.action)) {//连接断开
                // Only a status extra other than "true" is treated as a disconnect; a connected
                // status changes nothing.
                if (!intent.getStringExtra("status").equals("true")) {
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    ToastUtil.showToast(P01AddPswActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if (action.equals(BluetoothService.writeTimeoutAction)) {//写指令超时
                // On a write timeout the peripheral is dropped explicitly before the connect task
                // is stopped.
                BluetoothService.getInstance().disconnectPeripheral();
                stopLoading();
                ConnectBleTask.stopConnectTask();
                ToastUtil.showToast(P01AddPswActivity.this, getString(R.string.ble_state_disconnect));
            }

            if (action.equals("P01_ADD_PWD_FAIL")) {//添加密码失败

                stopLoading();
                ConnectBleTask.stopConnectTask();
                // The repeat extra separates a duplicate password from other failures; when it is
                // absent the failure is treated as ordinary.
                boolean repeat = intent.getBooleanExtra("repeat", false);//是否是重复
                if (repeat) {
                    ToastUtil.showToast(P01AddPswActivity.this, getString(R.string.add_psw_repeat));
                } else {
                    ToastUtil.showToast(P01AddPswActivity.this, getString(R.string.add_psw_fail));
                }

            }
            // The lock has accepted the password; loading stays visible until addBind's callback.
            // The bind context is the password text itself, and the zmk number from P01MsgHandle
            // serves as both bind number and note source.
            if (action.equals("P01_ADD_PWD_SUCCESS")) {//密码添加成功上传后台
                String name=addPwdEd1.getText().toString();
                addBind(lockBean.getDid(),P01MsgHandle.getZmkNo(),name,P01MsgHandle.getZmkNo());
            }
        }
    };

    /**
     * Posts JSON with did, bindtype "01", bindnum, bindcontext and bindnote to addBindv3, with the
     * token and member id in the query string.
     */
    public void addBind(String did, String bindNum, String bindContext,String zmcNo) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        String url = P01Url.addBindv3 + token + "&mid=" + mid;
        // The logged URL leaves out the token and prints asterisks in its place.
        Logger.d("addpwd====" + P01Url.addBindv3 + "***&mid=" + mid);
        String psw=getString(R.string.psw);
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("bindtype", "01");//绑定类型
        params.put("bindnum", bindNum);
        params.put("bindcontext", bindContext);//绑定内容
        // The note is the psw string followed by the first two characters of zmcNo, so zmcNo needs
        // at least two characters; for example "0A12" gives psw plus "0A".
        params.put("bindnote", psw+zmcNo.substring(0,2));//备注
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("addpwd ====" + response.body());
                        Responses data = GsonUtils.fromJson(response.body(), Responses.class);
                        stopLoading();
                        // isSuccess equal to 1 means the server stored the binding, so the screen
                        // closes; otherwise the password is removed from the lock with delZMK so
                        // the lock and server hold the same entries.
                        if (data.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.add_psw_success));
                            finish();
                        } else {
                            String errorCode = data.getErrorCode();
                            Util.getError(errorCode);
                            ToastUtil.showToast(context, getString(R.string.add_psw_fail));
                            P01MsgHandle.delZMK(lockBean.getDbtauthkey(),lockBean.getMdnum(),zmcNo);
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // A network error also removes the password from the lock; the UI updates
                        // are skipped when the activity is already finishing.
                        P01MsgHandle.delZMK(lockBean.getDbtauthkey(),lockBean.getMdnum(),zmcNo);
                        if (!isFinishing()) {
                            stopLoading();
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });
    }

}
