/*
 * Lets the user add a password to a lock over Bluetooth and then records it on the server. Save
 * validates the two entries, fetches the lock's pending authorizations and connects to the lock's
 * MAC. Once connected, the broadcast receiver sends the add-password command, and on the lock's
 * success reply addBind posts the binding. If the server rejects it or the request fails, the
 * password is deleted from the lock again. lockBean, taken from the launching intent, supplies the
 * MAC, name, sign key and device id, and the loading indicator spans the sequence until a failure
 * or the server reply stops it.
 */
package com.calretor.gb.tm;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.bean.TmTobeAuthBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.tm.TMToBeAuthModle;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TmPswAddActivity extends BaseActivity implements View.OnClickListener {


    private Context context;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.rel_top)
    RelativeLayout relTop;
    @BindView(R.id.add_pwd_ed1)
    EditText addPwdEd1;
    @BindView(R.id.add_pwd_ed2)
    EditText addPwdEd2;
    @BindView(R.id.add_pwd_time_type_ll)
    LinearLayout addPwdTimeTypeLl;
    @BindView(R.id.add_pwd_time_type)
    TextView addPwdTimeType;
    @BindView(R.id.add_pwd_end_time_ll)
    LinearLayout addPwdEndTimeLl;
    @BindView(R.id.add_pwd_end_time)
    TextView addPwdEndTime;
    @BindView(R.id.add_pwd_save)
    Button addPwdSave;

    /**
     * Chosen expiry. It starts one day ahead in intiTimePicker and is replaced whenever the picker
     * confirms a date.
     */
    Date endDate;

    private Dialog timeTypeSelDialog;

    private NetDeviceBean.DataBean lockBean;

    private TimePickerView pvTime;

    /**
     * Cleared when the permanent type is chosen or a date is picked, and set again when the
     * limited type is chosen while the end-time label still shows its prompt.
     */
    boolean needSelTime = true;

    TMToBeAuthModle tmToBeAuthModle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_add_psw);
        ButterKnife.bind(this);
        context = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("TM_ADD_PWD_SUCCESS");
        filter.addAction("TM_ADD_PWD_FAIL");
        filter.addAction("TM_AUTH_SUCCESS");
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps out of
        // this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Read before any click can fire. connectDevice, the receiver and addBind all read its
        // MAC, name, sign key or device id.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");

        initData();
        initTimeTypeDialog();
        intiTimePicker();
        tmToBeAuthModle = new TMToBeAuthModle();

    }

    /**
     * Leaving the foreground hides the loading indicator and stops any connection attempt, so an
     * add in progress does not keep connecting in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stays live while the activity
        // is only stopped.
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
            case R.id.add_pwd_time_type_ll:
                showTimeTypeDialog();
                break;
            case R.id.add_pwd_end_time_ll:
                showTimePick();
                break;
            case R.id.add_pwd_save:
                if (!isBleEnable()) return;
                String pwd1 = addPwdEd1.getText().toString();
                String pwd2 = addPwdEd2.getText().toString();
                if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                    return;
                }
                // Only the first entry's length is checked, 6 to 10 characters inclusive; the
                // equality check after it covers the second. For example, "12345" is rejected
                // here, while "123456" passes on to the comparison.
                if (pwd1.length() < 6 || pwd1.length() > 10) {
                    ToastUtil.showToast(context, getString(R.string.psw_not_rights));
                    return;
                }
                if (!pwd1.equals(pwd2)) {
                    ToastUtil.showToast(context, getString(R.string.psw_not_same));
                    return;
                }
                // Validation passed; connectDevice starts the asynchronous chain, and the result
                // arrives later through the handler or the receiver.
                connectDevice();
                break;
            case R.id.rel_back:
                finish();
                break;
        }

    }


    private void initTimeTypeDialog() {
        timeTypeSelDialog = new BaseDialog(context, R.style.MyDialogStyle);
        timeTypeSelDialog.setCancelable(true);// 可以用“返回键”取消
        timeTypeSelDialog.setCanceledOnTouchOutside(true);// 点击外部可以取消

        View view2 = LayoutInflater.from(this).inflate(R.layout.dialog_time_type, null);
        Window window = timeTypeSelDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The dialog spans the display's full width, with a height from the y150 dimension, and
        // the gravity set below pins it to the bottom.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = (int) getResources().getDimension(R.dimen.y150);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
        timeTypeSelDialog.setContentView(view2, params);// 设置布局

        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 在底部显示
        window.setAttributes(wl);

        RelativeLayout cancel = (RelativeLayout) view2.findViewById(R.id.rel_cancel);
        RelativeLayout rel_yj = (RelativeLayout) view2.findViewById(R.id.rel_yj);
        RelativeLayout rel_xian = (RelativeLayout) view2.findViewById(R.id.rel_xian);
        rel_xian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPwdEndTimeLl.setVisibility(View.VISIBLE);
                addPwdTimeType.setText(getString(R.string.limit));
                timeTypeSelDialog.dismiss();
                // A label still showing the placeholder means no date has been picked yet, so a
                // date is still needed.
                if (addPwdEndTime.getText().toString().trim().equals(getString(R.string.add_zmk_time_sel_endtime))) {
                    needSelTime = true;
                } else {
                    needSelTime = false;
                }
            }
        });
        rel_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPwdEndTimeLl.setVisibility(View.GONE);
                addPwdTimeType.setText(getString(R.string.forever));
                timeTypeSelDialog.dismiss();

                needSelTime = false;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeTypeSelDialog.dismiss();
            }
        });
    }

    private void showTimeTypeDialog() {
        // Guards against showing the same dialog twice.
        if (timeTypeSelDialog != null && !timeTypeSelDialog.isShowing()) {
            timeTypeSelDialog.show();
        }
    }


    private void intiTimePicker() {
        // One day ahead: 1000*24*60*60 = 86,400,000 ms, well inside int range before the long
        // addition.
        endDate = new Date(System.currentTimeMillis() + 1000 * 24 * 60 * 60);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A confirmed pick updates the stored date and the label, and the limited branch
                // later compares that label with the prompt text.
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

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.leftMargin = 0;
        params.rightMargin = 0;
        pvTime.getDialogContainerLayout().setLayoutParams(params);

        Dialog mDialog = pvTime.getDialog();
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
        }
    }

    void showTimePick() {
        // Opens the picker on the current endDate, so it starts at tomorrow or at the last
        // confirmed choice.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        pvTime.setDate(calendar);
        pvTime.show();
    }


    /**
     * Marks the Bluetooth service for TM devices before connecting, and fetches pending
     * authorizations first so they can go out with the add command. Both callbacks connect to the
     * same MAC with handler; on failure the list is emptied so no stale authorizations are sent.
     */
    public void connectDevice() {
        showLoading(getString(R.string.loading));
        BluetoothService.getInstance().setDevTypeTM();
        tmToBeAuthModle.getUpdateAuth(lockBean, new TMToBeAuthModle.GetUpdateAuthCallback() {
            @Override
            public void onSuccess(List<TmTobeAuthBean.DataBean> list) {
                tmLockAuthList = list;
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }

            @Override
            public void onFail() {
                MyMMKVLog.addLog("没有授权-->Tmc开锁");
                // Cleared in place; the null check covers a null list stored by an earlier
                // onSuccess.
                if (tmLockAuthList != null) tmLockAuthList.clear();
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }
        });
    }

    /**
     * Starts empty and is reassigned to the model's list on each successful fetch; it is passed to
     * addPwd once the lock connects.
     */
    List<TmTobeAuthBean.DataBean> tmLockAuthList = new ArrayList<>();

    /**
     * Receives connection-task results: 10 ends with the no-scan message and 20 with the
     * add-failure message, and both stop loading. Other codes are ignored.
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
                    ToastUtil.showToast(context, getString(R.string.add_psw_fail));
                    break;
            }
        }
    };


    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connection status. The connect task is stopped either way, and a "true" status means
            // the link is up and the add command can be written.
            if (action.equals(BluetoothService.action)) {
                ConnectBleTask.stopConnectTask();


                if (intent.getStringExtra("status").equals("true")) {
                    String userId = SharePrefUtil.getString("userID", "");
                    String pwd = addPwdEd1.getText().toString();
                    // Sends the typed password with the lock name, user id, sign key and pending
                    // authorizations. Loading stays on until a failure branch or addBind's
                    // callback ends it.
                    TmcMsgHandle.addPwd(lockBean.getDbtname(), userId, pwd, lockBean.getSignkey(), tmLockAuthList);


                } else {//连接断开
                    stopLoading();
                    ToastUtil.showToast(TmPswAddActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            // A write timeout drops the link outright, unlike a failed connection, which only
            // stops the task.
            if (action.equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                stopLoading();
                ConnectBleTask.stopConnectTask();
                ToastUtil.showToast(TmPswAddActivity.this, getString(R.string.ble_state_disconnect));

            }
            if (action.equals("TM_ADD_PWD_FAIL")) {
                stopLoading();
                ConnectBleTask.stopConnectTask();
                // repeat defaults to false, so a failure without the extra shows the generic
                // message.
                boolean repeat = intent.getBooleanExtra("repeat", false);
                if (repeat) {
                    ToastUtil.showToast(TmPswAddActivity.this, getString(R.string.add_psw_repeat));
                } else {
                    ToastUtil.showToast(TmPswAddActivity.this, getString(R.string.add_psw_fail));
                }
            }
            // The lock has the password. The number from getPwdAddNo is used as both the binding
            // number and the note suffix, so a number of "3" gives the password label followed by
            // "3".
            if (action.equals("TM_ADD_PWD_SUCCESS")) {
                String pwd = addPwdEd1.getText().toString();
                addBind(lockBean.getDid(), pwd, TmcMsgHandle.getPwdAddNo(), TmcMsgHandle.getPwdAddNo());
            }
            if (intent.getAction().equals("TM_AUTH_SUCCESS")) {
                String deAuthId = intent.getStringExtra("authid");
                Logger.d("=====tm del authid ==" + deAuthId);
                tmService.delToBeUpdateAuth(deAuthId);
            }

        }
    };


    /**
     * Records the lock password on the server as binding type 01. On isSuccess 1 the screen
     * closes. Any other answer, or a failed request, deletes slot no from the lock, so the lock
     * keeps no password the server lacks.
     */
    public void addBind(String did, String secret, String no, String name) {
        String token = SharePrefUtil.getString("token", "");
        String uid = SharePrefUtil.getString("member", "");
        String url = P01Url.addBindv3 + token + "&mid=" + uid;


        // The log line leaves the token out of the URL it prints.
        Logger.d("addpwd====" + P01Url.addBindv3 + "&mid=" + uid);
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("bindtype", "01");
        map.put("bindnum", no);//序号
        map.put("bindcontext", secret);//密码
        map.put("bindnote", getString(R.string.psw) + name);


        JSONObject jsonObject = new JSONObject(map);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                Logger.d("addpwd ====" + response.body());
                Responses answer = GsonUtils.fromJson(response.body(), Responses.class);
                stopLoading();
                // Loading was stopped just before, so both outcomes leave the indicator hidden;
                // only isSuccess 1 avoids the rollback.
                if (answer.getIsSuccess() == 1) {//添加成功
                    ToastUtil.showToast(context, getString(R.string.add_psw_success));
                    finish();
                } else {
                    Util.getError(answer.getErrorCode());
                    ToastUtil.showToast(context, getString(R.string.add_psw_fail));
                    String userId = SharePrefUtil.getString("userID", "");
                    // Rolls back with the same number that was sent in bindnum, reusing the
                    // signed-in user id.
                    TmcMsgHandle.delPwd(lockBean.getDbtname(), userId, no, lockBean.getSignkey());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The lock-side delete runs even if the screen is finishing; only the UI updates
                // below are skipped.
                String userId = SharePrefUtil.getString("userID", "");
                TmcMsgHandle.delPwd(lockBean.getDbtname(), userId, no, lockBean.getSignkey());
                if (TmPswAddActivity.this.isFinishing()) return;
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));

            }


        });
    }

}
