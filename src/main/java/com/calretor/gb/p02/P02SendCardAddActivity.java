/*
 * Collects a card end time and a clear-old-card choice, then issues a card for a lock over
 * Bluetooth and records it on the server. Pressing send checks the end time, asks p02Service for
 * card data, builds the card payload with P02SendCardBuild, hands it to P02MsgHandle.sendCard and
 * then opens a BLE connection to the device chosen on the previous screen. Results come back as
 * broadcasts to receiver and as messages to handler. A success broadcast triggers saveCardToNet,
 * which reuses the Guestsn, guestidx and BeginTime stored during the card-data step, so those
 * fields must be set before the device answers.
 */
package com.calretor.gb.p02;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P02SendCardDataBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.ble.p02.P02SendCardBuild;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p02.modle.P02Service;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class P02SendCardAddActivity extends BaseActivity {


    private String TAG = "P02SendCardAddActivity";

    private Context context;

    @BindView(R.id.p02_sc_back)
    RelativeLayout p02ScBack;
    @BindView(R.id.p02_sc_send_account)
    EditText p02ScSendAccount;
    @BindView(R.id.p02_sc_send_nike_name)
    EditText p02ScSendNikeName;
    @BindView(R.id.p02_sc_send_time)
    TextView p02ScSendTime;
    @BindView(R.id.p02_sc_send_gs)
    ImageView p02ScSendGs;
    @BindView(R.id.p02_sc_send_btn)
    Button p02ScSendBtn;

    /**
     * Lock passed in the "lock" extra. Its did identifies the lock on the server, and its dpubflag
     * decides which public doors go on the card.
     */
    private NetDeviceBean.DataBean lockBean;
    private TimePickerView pvTime;
    /**
     * Card expiry. It starts one day ahead and is replaced by each picker selection.
     */
    Date endDate;

    /**
     * Name and address split from the "devMac" extra and sent with the card-data request. devMac
     * is also the BLE connection target.
     */
    private String devName;
    private String devMac;
    /**
     * Server-issued identifiers from the card-data reply plus the local start time, kept so
     * saveCardToNet records the same values that were written to the card.
     */
    String Guestsn = "";
    String guestidx = "";
    String BeginTime = "";
    /**
     * Clear-old-card flag toggled by the checkbox image. It is sent as "1"/"0" to the server and
     * written as GuestIdx "01"/"00" on the card.
     */
    boolean isCleanCard = false;


    /**
     * Receives status codes from ConnectBleTask.connectDevice. Each handled code ends the loading
     * dialog: 10 shows the no-scan message, and 20 and 30 both show the add-failed message. Other
     * codes are ignored, so loading keeps showing until a broadcast ends it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int num = msg.what;
            switch (num) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    break;
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p02_send_card);
        ButterKnife.bind(this);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // The extra must hold a name and an address joined by "#", as the manager screen builds
        // it. Without a "#", the index 1 access throws.
        String mac = getIntent().getStringExtra("devMac");
        devName = mac.split("#")[0];
        devMac = mac.split("#")[1];
        // Sets the default end time and builds the picker before any click can open it.
        intiTimePicker();

        // Listens for connection status, write timeout and the card write result. It is registered
        // here and unregistered in onDestroy, so the pair stays balanced.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_SWITCH_MODEL_SUCCESS");
        filter.addAction("P01_SWITCH_MODEL_FAIL");
        registerReceiver(receiver, filter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen hides loading and stops any connection attempt in progress.
        stopLoading();
        ConnectBleTask.stopConnect();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
        unregisterReceiver(receiver);
    }

    @OnClick({R.id.p02_sc_back, R.id.p02_sc_send_time, R.id.p02_sc_send_gs, R.id.p02_sc_send_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.p02_sc_back:
                finish();
                break;
            case R.id.p02_sc_send_time:
                showTimePick();
                break;
            case R.id.p02_sc_send_gs:
                // Each tap flips the flag and swaps the icon, so the image always matches
                // isCleanCard.
                if (isCleanCard) {
                    isCleanCard = false;
                    p02ScSendGs.setImageResource(R.mipmap.unselect);
                } else {
                    isCleanCard = true;
                    p02ScSendGs.setImageResource(R.mipmap.select);
                }
                break;
            case R.id.p02_sc_send_btn:
                sendCard();
                break;
        }
    }

    /**
     * 添加发卡信息
     */
    private void sendCard() {
        Logger.d("======" + TimeUtils.getAuthTimes(endDate));
        Date curDate = new Date();
        // An end time already in the past is rejected before any network or Bluetooth work starts.
        if (endDate.before(curDate)) {
            ToastUtil.showToast(context, getString(R.string.temp_pwd_e_big_curr));
            return;
        }

        showLoading(getString(R.string.Loading));
        startGetCardData();
    }

    /**
     * 初始化时间对话框
     **/
    private void intiTimePicker() {
        endDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(endDate);
        // Calendar is lenient by default, so adding one to the day rolls over: day 31 of a 31-day
        // month becomes day 1 of the next month.
        c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
        endDate = c.getTime();
        p02ScSendTime.setText(TimeUtils.getSelTimes(endDate));

        // Each selection overwrites endDate and the label. The type array enables the first four
        // of the picker's six columns.
        pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endDate = date;
                p02ScSendTime.setText(TimeUtils.getSelTimes(date));
            }
        }).isCyclic(true).setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();
        // In dialog mode the picker shows as a full-width panel pinned to the bottom with a slide
        // animation. These window changes are skipped when no dialog or window exists.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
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
    }

    void showTimePick() {
        // Opens the picker on the current endDate, so it shows either the default or the last
        // selection.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        pvTime.setDate(calendar);
        pvTime.show();

    }

    void startGetCardData() {
        // Identifiers are cleared first, so a failed request cannot leave an earlier attempt's
        // values for saveCardToNet.
        String fg = isCleanCard ? "1" : "0";
        Guestsn = "";
        guestidx = "";
        p02Service.getCardData(lockBean.getDid(), fg, devName, devMac, new P02Service.GetCardDataCallback() {
            @Override
            public void onSuccess(P02SendCardDataBean.DataBean dataBean) {
                if (isFinishing()) {
                    return;
                }
                Logger.d("======dataBean.getMac():" + dataBean.getMac());
                Logger.d("======lockBean.getMac():" + lockBean.getDmac());
                guestidx = dataBean.getGuestidx();
                Guestsn = dataBean.getGuestsn();
                // The start time is taken when the server answers and kept in BeginTime, so the
                // saved record matches the card.
                BeginTime = TimeUtils.getAuthTimes(new Date());
                String guestIdx = isCleanCard ? "01" : "00";
                List<String> pubDoor = new ArrayList<>();
                // A lock whose dpubflag is not "00" puts only that value on the card. A value of
                // "00" takes the public-door list from the server reply instead.
                if (!lockBean.getDpubflag().equals("00")) {
                    pubDoor.add(lockBean.getDpubflag());
                } else {
                    pubDoor.addAll(dataBean.getPubdoor());
                }
                // The door ID is the device MAC without colons, so "12:34:56:78:9A:BC" becomes
                // "123456789ABC". The room private number and suit door are fixed at "0000".
                String cardInfo = new P02SendCardBuild()
                        .setCardType(dataBean.getCardtype())
                        .setJdPwd(dataBean.getHotelpwd())
                        .setGlRoomNo(dataBean.getAmac())
                        .setGlRoomPriNo("0000")
                        .setGuestSN(dataBean.getGuestsn())
                        .setGuestIdx(guestIdx)
                        .setDoorID(dataBean.getMac().replace(":", ""))
                        .setPubDoor(pubDoor)
                        .setSuitDoor("0000")
                        .setBeginTime(BeginTime)
                        .setEndTime(TimeUtils.getAuthTimes(endDate))
                        .build();
                // The payload is handed over with the server's auth key before the connection
                // opens. The write result arrives later as a broadcast.
                P02MsgHandle.sendCard(dataBean.getDbtauthkey(), cardInfo);
                connectDevice();
            }


            @Override
            public void onFail(String result) {
                // Callbacks that arrive after the screen finishes are dropped, so no toast or
                // dialog change reaches a closing activity.
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                ToastUtil.showToast(context, result);
            }
        });
    }


    /**
     * 连接设备
     */
    public void connectDevice() {
        // Marks the shared service for P02 devices before connecting. handler then receives
        // ConnectBleTask's status codes.
        BluetoothService.getInstance().setDevTypeP02();
        ConnectBleTask.connectDevice(devMac, handler);
    }

    /**
     * 发卡成功后保存信息到服务器
     */
    public void saveCardToNet() {
        // Sends the identifiers kept from startGetCardData plus the same end time. The account
        // field is sent as nickName and the nickname field as alias.
        String fg = isCleanCard ? "1" : "0";
        String endTime = TimeUtils.getAuthTimes(endDate);
        String nickName = p02ScSendAccount.getText().toString().trim();
        String alias = p02ScSendNikeName.getText().toString().trim();
        p02Service.addCardRecord(lockBean.getDid(), Guestsn, guestidx, fg, BeginTime, endTime, nickName, alias, new P02Service.AddCardRecordCallback() {
            @Override
            public void onSuccess() {
                if (isFinishing()) {
                    return;
                }
                // Loading is not stopped here. finish leads to onStop, which hides it.
                ToastUtil.showToast(context, getString(R.string.add_card_success));
                finish();
            }

            @Override
            public void onFail(String result) {
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                ToastUtil.showToast(context, result);
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connection status ends the connect task. Only a status other than "true" ends
            // loading, because a successful connection still waits for the write result.
            if (intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnectTask();
                String status = intent.getStringExtra("status");
                if (!status.equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(P02SendCardAddActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            // A write timeout drops the connection and reports failure.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.add_card_fail));
            }

            // The card was written, so the record is saved. Loading stays up until the save
            // answers.
            if (intent.getAction().equals("P01_SWITCH_MODEL_SUCCESS")) {
                saveCardToNet();
            }
            if (intent.getAction().equals("P01_SWITCH_MODEL_FAIL")) {
                stopLoading();
                ConnectBleTask.stopConnectTask();
                // The "repeat" extra, false when absent, chooses the already-added message over
                // the generic failure.
                boolean repeat = intent.getBooleanExtra("repeat",false);
                if (repeat){
                    ToastUtil.showToast(context, getString(R.string.add_card_repeat));
                }else {
                    ToastUtil.showToast(context, getString(R.string.add_card_fail));
                }
            }
        }
    };


}
