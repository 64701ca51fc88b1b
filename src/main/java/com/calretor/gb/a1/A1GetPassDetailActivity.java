/*
 * Shows one shared lock password passed in through the launching Intent, lets the user send it by
 * the share sheet or SMS, and deletes it from the lock and then from the server. Type "2" entries
 * show a start and end time, and type "3" entries show an hour range plus a day code. A delete
 * sends the clear command at once if BluetoothService is connected to this lock's mac; otherwise
 * it starts an LE scan with a 15 s timeout. BluetoothService broadcasts drive the next steps,
 * ending in delBind. timerTask, handler, loadingDialog and devicesList are shared by the scan
 * callback, the receiver, the network callbacks and onDestroy.
 */
package com.calretor.gb.a1;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.GetPassBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 密码详情
 */
public class A1GetPassDetailActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    private RelativeLayout rel_send_msg;
    private RelativeLayout rel_send_weChat;
    private RelativeLayout rel_xh_type;
    private TextView tv_start_time;
    private Context context;
    private RelativeLayout rel_save;
    private Button btn_del;
    private Button btn_ice;
    private Dialog delDialog;                               //删除、注销提示框
    private TextView tv_msg;
    private String TAG = "GetPassDetailActivity";
    private RelativeLayout rel_back;
    /**
     * Entry being shown, read from the "user" extra in onCreate. onResume, the share and SMS
     * builders, and the delete command all read its type, times, name and value.
     */
    private GetPassBean.DataBean authorize;
    private TextView tv_xh_num;
    private TextView tv_sender;
    private String did;
    private String mac;
    private TextView tv_send_time;
    private TextView tv_pass;
    private Dialog loadingDialog;
    private TimePickerView pvTime;
    private TimePickerDialog mDialogAll;
    private RelativeLayout rel_start_time, rel_end_time;
    private TextView tv_end_time;
    /**
     * Picked times in epoch milliseconds, written by onDateSet. No other shown method reads them.
     */
    private long startt, endt;
    /**
     * Tells onDateSet which end the picker is setting: true for start, false for end. The start
     * and end row clicks set it before showing the picker.
     */
    private boolean timeType = true;
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pass_detail);
        context = this;
        Intent intent = getIntent();
        // Reads type from the entry at once, so the "user" extra must be present or this line
        // throws.
        authorize = (GetPassBean.DataBean) intent.getSerializableExtra("user");
        type = authorize.getType();
        did = intent.getStringExtra("did");
        mac = intent.getStringExtra("mac");
        initView();
        initData();
        initTimer();
        initTimePicker();
        // Listens to the three BluetoothService actions that make up the delete flow. onDestroy
        // unregisters the receiver, which balances this registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.msg);
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.times);
        // From Android 13 the flag overload is available. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

    }

    /**
     * Formats to hour precision with the pattern "yyyy-MM-dd HH", so 14:30 on any day ends in "
     * 14" and the minutes are dropped.
     */
    private String getTimes(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH");
        String dateString = formats.format(date);
        return dateString;
    }

    private void initTimePicker() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (authorize != null) {
            if (!"".equals(authorize.getType())) {
                // For type "2" the start and end strings are shown as they are, and the
                // recurring-day row is hidden.
                if (authorize.getType().equals("2")) {
                    tv_sender.setText(getString(R.string.title_xs));
                    rel_xh_type.setVisibility(View.GONE);
                    tv_start_time.setText(authorize.getStartTime());
                    tv_end_time.setText(authorize.getEndTime());
                } else if (authorize.getType().equals("3")) {
                    tv_sender.setText(getString(R.string.title_xh));
                    rel_xh_type.setVisibility(View.VISIBLE);
                    // split("#")[1] needs a '#' in the end time, or it throws
                    // ArrayIndexOutOfBoundsException.
                    String timeS = authorize.getEndTime().split("#")[1];
                    String time = authorize.getEndTime().split("#")[0];
                    if ("0".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.sund));
                    } else if ("1".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.mond));
                    } else if ("2".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.tusd));
                    } else if ("3".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.wend));
                    } else if ("4".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.thrd));
                    } else if ("5".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.frid));
                    } else if ("6".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.satd));
                    } else if ("7".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.workd));
                    } else if ("8".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.weekend));
                    } else if ("9".equals(timeS)) {
                        tv_xh_num.setText(getString(R.string.everyd));
                    }
                    // Adds the hour label after both times. The share and SMS builders later cut
                    // exactly one trailing character to get the bare hour back.
                    tv_start_time.setText(authorize.getStartTime() + getString(R.string.hour));
                    tv_end_time.setText(time + getString(R.string.hour));
                }
            }
            if (!"".equals(authorize.getName())) {
                tv_pass.setText(authorize.getName());
            }
            if (!"".equals(authorize.getTime())) {
                tv_send_time.setText(authorize.getTime());
            }
        }
    }

    private void initData() {
        rel_send_weChat.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        btn_ice.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        rel_save.setOnClickListener(this);
    }

    private void initView() {

        rel_send_msg = (RelativeLayout) findViewById(R.id.rel_send_msg);
        rel_send_weChat = (RelativeLayout) findViewById(R.id.rel_send_weChat);
        rel_xh_type = (RelativeLayout) findViewById(R.id.rel_xh_type);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        rel_save = (RelativeLayout) findViewById(R.id.rel_save);
        btn_del = (Button) findViewById(R.id.btn_del);
        btn_ice = (Button) findViewById(R.id.btn_ice);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_start_time = (RelativeLayout) findViewById(R.id.rel_start_time);
        rel_end_time = (RelativeLayout) findViewById(R.id.rel_end_time);
        tv_xh_num = (TextView) findViewById(R.id.tv_xh_num);
        tv_sender = (TextView) findViewById(R.id.tv_sender);
        tv_send_time = (TextView) findViewById(R.id.tv_send_time);
        tv_pass = (TextView) findViewById(R.id.tv_pass);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);

    }

    /**
     * 删除提示框
     */
    private void showDel(String text, final String t) {
        // Reuses the dialog only if it still exists and is hidden. Both buttons set delDialog to
        // null when they dismiss it, so after the first use a new dialog is normally built.
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(text);
            delDialog.show();
        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(text);
            RelativeLayout rel_check_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            // This button runs the deletion, not the dismiss-only path. It first closes the
            // dialog, then picks a path from the current Bluetooth connection.
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    if (BluetoothService.isConnect) {
                        // Already linked to this lock, so the clear command goes out directly. Its
                        // result arrives later as a BluetoothService.msg broadcast carrying
                        // "delPsw".
                        if (mac.equals(BluetoothService.mac)) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(Util.buo(authorize.getValue()), MyApplication.userNo));
                        } else {
                            // Linked to another device, so that link is dropped and a scan looks
                            // for this lock. devicesList is cleared so that devices seen in an
                            // earlier scan are checked again.
                            BluetoothService.getInstance().disconnectPeripheral();
                            BluetoothService.getInstance().close();
                            devicesList.clear();
                            LoadingShow(getString(R.string.deling_psw));
                            // The TimerTask runs on the Timer's own thread, so it only posts
                            // message 10. The handler then does the UI work on the thread the
                            // activity was created on.
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(10);
                                }
                            };
                            // Gives the scan, connect and delete steps 15000 ms (15 s) before
                            // handler message 10 reports failure. Each later success or error path
                            // cancels this task.
                            timer.schedule(timerTask, 15000);
                            BluetoothService.getInstance().mbluetoothAdapter.startLeScan(mCallback);

                        }
                    } else {
                        // Not connected at all, so this does the same scan-and-timeout sequence as
                        // the different-device branch, without a disconnect first.
                        devicesList.clear();
                        LoadingShow(getString(R.string.deling_psw));
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(10);
                            }
                        };
                        timer.schedule(timerTask, 15000);
                        BluetoothService.getInstance().mbluetoothAdapter.startLeScan(mCallback);
                    }

                }
            });
            RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The other button only closes the dialog, and nothing is sent.
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
            delDialog.show();
        }
    }

    /**
     * Shows a non-cancelable progress dialog. It points tv_msg at this dialog's message view, the
     * same field showDel uses for its own dialog.
     */
    private void LoadingShow(String text) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            tv_msg.setText(text);
            loadingDialog.show();
        } else {
            loadingDialog = new BaseDialog(context, R.style.MyDialogStyle);
            loadingDialog.setContentView(R.layout.dialog_connecting);
            loadingDialog.setCancelable(false);
            tv_msg = (TextView) loadingDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(text);
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_send_weChat:
                // Type "3" text is built from what the views already show, not from the entry. The
                // hour strings lose their trailing label and get ":00:00" added, giving a range of
                // the form "HH:00:00--HH:00:00".
                if (authorize.getType().equals("3")) {
                    String pass = tv_pass.getText().toString();
                    String time = tv_xh_num.getText().toString();
                    String stratText = tv_start_time.getText().toString();
                    // Drops one character, the hour label added in onResume. A label of a
                    // different length would leave extra characters or cut a digit.
                    String startTime = stratText.substring(0, stratText.length() - 1);
                    String endText = tv_end_time.getText().toString();
                    String endTime = endText.substring(0, endText.length() - 1);
                    if (!"".equals(pass) && pass != null) {
                        // The final argument 0 is passed through to Util.shareText unchanged.
                        Util.shareText(getString(R.string.title_xh) + ":" + pass + "；\n" + getString(R.string.xh_tips1) + time + "；\n" + getString(R.string.send_psw_text2) + ":" + Util.buo(startTime) + ":00:00--" + Util.buo(endTime) + ":00:00；\n" + getString(R.string.lxpsw_tips1) + getString(R.string.lxpsw_tips2), 0);
                    } else {
                        ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                    }
                } else if (authorize.getType().equals("2")) {
                    String pass = tv_pass.getText().toString();
                    String startTime = tv_start_time.getText().toString();
                    String endTime = tv_end_time.getText().toString();
                    if (!"".equals(pass) && pass != null) {
                        Util.shareText(getString(R.string.title_xs) + ":" + pass + "\n" + getString(R.string.send_psw_text2) + ":" + startTime + "\n" + getString(R.string.send_psw_text3) + ":" + endTime + "\n" + getString(R.string.msg_tips3), 0);
                    } else {
                        ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                    }
                }
                break;
            case R.id.rel_send_msg:
                if (authorize.getType().equals("3")) {
                    String pass = tv_pass.getText().toString();
                    String time = tv_xh_num.getText().toString();
                    String stratText = tv_start_time.getText().toString();
                    String endText = tv_end_time.getText().toString();
                    String startTime = stratText.substring(0, stratText.length() - 1);
                    String endTime = endText.substring(0, endText.length() - 1);
                    // Builds the same type "3" message as the share branch, but hands it to
                    // SendSMSActivity in the "msg" extra instead of the share sheet.
                    if (!"".equals(pass)) {
                        String msg = getString(R.string.title_xh) + ":" + pass + "；\n" + getString(R.string.xh_tips1) + time + "；\n" + getString(R.string.send_psw_text2) + ":" + Util.buo(startTime) + ":00:00--" + Util.buo(endTime) + ":00:00；\n" + getString(R.string.lxpsw_tips1) + getString(R.string.lxpsw_tips2);
                        Intent intent = new Intent(context, SendSMSActivity.class);
                        intent.putExtra("msg", msg);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                    }
                } else if (authorize.getType().equals("2")) {
                    String pass = tv_pass.getText().toString();
                    String startTime = tv_start_time.getText().toString();
                    String endTime = tv_end_time.getText().toString();
                    if (!"".equals(pass)) {
                        // The type "2" SMS text uses full-width colons and semicolons and
                        // different tip strings from the share version.
                        String msg = getString(R.string.title_xs) + "：" + pass + "；\n" + getString(R.string.send_psw_text2) + "：" + startTime + "；\n" + getString(R.string.lxpsw_tips3) + "：" + endTime + "；\n" + getString(R.string.lxpsw_tips4) + getString(R.string.lxpsw_tips2);
                        Intent intent = new Intent(context, SendSMSActivity.class);
                        intent.putExtra("msg", msg);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                    }
                }

                break;
            case R.id.btn_del:
                // The second argument tells delete ("1") apart from deregister ("2"). Both buttons
                // open the same confirm dialog, and its confirm button runs the same lock-password
                // clear.
                showDel(getString(R.string.del_psw), "1");//删除密码
                break;
            case R.id.btn_ice:
                showDel(getString(R.string.del_ice_user), "2");//注销用户
                break;
            case R.id.rel_back:
                finish();
                break;
            // Sets which end the chosen time fills before opening the picker. onDateSet reads
            // timeType.
            case R.id.rel_start_time:
                timeType = true;
                pvTime.show();
                break;
            case R.id.rel_end_time:
                timeType = false;
                pvTime.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending timerTask means a scan may still be running, so the scan is stopped along with
        // the task.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            BluetoothService.getInstance().mbluetoothAdapter.stopLeScan(mCallback);
        }
        // Ends the Timer thread and drops any queued timeout message, so no failure toast appears
        // after the activity is gone.
        timer.cancel();
        handler.removeMessages(10);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (delDialog != null && delDialog.isShowing()) {

            delDialog.dismiss();
            delDialog = null;
        }
        // Matches the registerReceiver call in onCreate. Leaving it out would leak the receiver.
        unregisterReceiver(receiver);
    }

    /**
     * Builds a year-to-minute picker that reports to onDateSet. The range is now ± 946080000000
     * ms, which is 30 × 365 × 86400000, about 30 years either way.
     */
    private void initTimer() {

        // 时间选择器
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId(getString(R.string.cancel))
                .setSureStringId(getString(R.string.enter))
                .setTitleStringId("")
                .setYearText(getString(R.string.year))
                .setMonthText(getString(R.string.month))
                .setDayText(getString(R.string.day))
                .setHourText(getString(R.string.hour))
                .setMinuteText(getString(R.string.minute))
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - 946080000000L)//-30年
                .setMaxMillseconds(System.currentTimeMillis() + 946080000000L)//+30年
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.main_color))
                .setWheelItemTextSize(15)
                .build();
    }

    /**
     * Posts a share update with the token and member id in the URL and the fields in a JSON body.
     * Start and end times are sent only when type is "1".
     */
    private void apiDeviceShareUpdate(String mid, final String type, String did, String gettype, String stime, String endtime, String powertype) {
        String userId = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String url = P01Url.apiDeviceShareUpdate + token + "&mid=" + userId;
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("mid", mid);
        map.put("dsharetype", type);
        map.put("dshareflag", gettype);
        map.put("dauthflag", powertype);
        if ("1".equals(type)) {
            map.put("dstarttime", stime);
            map.put("dendtime", endtime);
        }
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====" + jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====修改分享的设备:" + response.toString());
                Responses result = new Gson().fromJson(response.toString(), Responses.class);
                // On success the screen closes first, and the toast shown depends on type: "1" or
                // "3" means an edit, "2" means a freeze. Other failures go to Util.getError with
                // the server error code.
                if (result.getIsSuccess() == 1) {
                    finish();
                    if ("1".equals(type) || "3".equals(type)) {
                        ToastUtil.showToast(context, getString(R.string.edt_success));
                    } else if ("2".equals(type)) {
                        ToastUtil.showToast(context, getString(R.string.ice_success));
                    }
                } else {
                    Util.getError(result.getErrorCode().toString());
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
     * Removes the share for authmid on device did with a POST in the same format. The activity
     * closes only when isSuccess is 1.
     */
    private void deviceShareDel(String did, String authmid) {
        String userId = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String url = P01Url.apiDeviceShareDel + token + "&mid=" + userId;
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("authmid", authmid);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====" + jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====移除分享:" + response.toString());
                Responses result = new Gson().fromJson(response.toString(), Responses.class);
                if (result.getIsSuccess() == 1) {
                    finish();
                } else {
                    Util.getError(result.getErrorCode().toString());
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
     * A start pick only stores startt and changes no view. An end pick stores endt and shows the
     * formatted text in tv_end_time.
     */
    @Override
    public void onDateSet(TimePickerDialog dialog, long millseconds) {
        String text = Util.getDateToString(millseconds);
        if (timeType) {
            startt = millseconds;
        } else {
            endt = millseconds;
            tv_end_time.setText(text);
        }
    }


    /**
     * Devices already handled in the current scan, so each address goes through onLeScan once. It
     * is cleared before each scan and on timeout.
     */
    private List<BluetoothDevice> devicesList = new ArrayList<>();
    /**
     * One Timer for the whole activity, used for the 15 s delete timeout and cancelled in
     * onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;

    /**
     * Second half of a delete, called once the lock confirms the clear. It removes the binding on
     * the server with bindType "4".
     */
    private void delBind(String did, String oldName, String oldValue) {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String url = P01Url.delBind + token + "&mid=" + member;
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("oldName", oldName);
        map.put("oldValue", oldValue);
        map.put("bindType", "4");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====" + jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any server reply ends the wait, so the timeout and loading dialog are cleared
                // before the result is checked.
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Responses result = new Gson().fromJson(response.toString(), Responses.class);
                Logger.d("=========删除密码成功:" + response.toString());
                // Result code 10 tells the calling screen that the password was deleted.
                if (result.getIsSuccess() == 1) {
                    setResult(10);
                    ToastUtil.showToast(context, getString(R.string.del_psw_success));
                    finish();
                } else {
                    Util.getError(result.getErrorCode().toString());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

            }
        });
        MyApplication.getInstance().addToRequestQueue(request);

    }


    /**
     * Handles only message 10, the 15 s timeout. It clears the pending task and dialog, stops
     * scanning, empties devicesList and reports that the delete failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                devicesList.clear();
                BluetoothService.getInstance().mbluetoothAdapter.stopLeScan(mCallback);
                ToastUtil.showToast(context, getString(R.string.del_psw_fail));
            }
        }
    };


    /**
     * Scan callback for the delete flow. It stops the scan and asks BluetoothService to connect
     * when the lock with the target mac is seen.
     */
    public BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            if (!devicesList.contains(bluetoothDevice)) {
                String bleMac = bluetoothDevice.getAddress().replaceAll(":", "").toLowerCase();
                // The comparison reduces to indexOf(bleMac) != -1. It checks whether the
                // advertisement hex holds the device's own address, lower case and without colons.
                if (Util.bytesToHexString(bytes).indexOf(bleMac) - 4 != -1 - 4) {
                    int start = Util.bytesToHexString(bytes).indexOf(bleMac) - 4;
                    // Takes the 4 hex characters just before the address and parses them in base
                    // 16. For example, "0a1b" gives 2587, which is passed through Util.buo and
                    // saved as "brand".
                    String brand = Util.bytesToHexString(bytes).substring(start, start + 4);
                    int brands = Integer.parseInt(brand, 16);
                    SharePrefUtil.putString("brand", Util.buo(String.valueOf(brands)));

                }
                devicesList.add(bluetoothDevice);
                // Compared with the raw getAddress() form, so mac must use the same colon and case
                // format.
                if (bluetoothDevice.getAddress().equals(mac)) {
                    BluetoothService.getInstance().mbluetoothAdapter.stopLeScan(mCallback);
                    BluetoothService.getInstance().connect(mac);

                }
            }
        }
    };
    /**
     * 更新广播接收器
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The disconnect case is only logged.
            if (intent.getAction().equals(BluetoothService.action)) {
                if (!intent.getStringExtra("status").equals("true")) {
                    Logger.d("======连接断开");

                }
            }
            // A times broadcast sends the clear command for this entry's value. In the scan path,
            // that is how the command follows the connection.
            if (intent.getAction().equals(BluetoothService.times)) {
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(Util.buo(authorize.getValue()), MyApplication.userNo));
            }
            // A non-empty "delPsw" extra is the lock's answer to the clear command. "error" means
            // the lock refused it; any other value means it was cleared.
            if (intent.getAction().equals(BluetoothService.msg)) {
                if (intent.getStringExtra("delPsw") != null && !"".equals(intent.getStringExtra("delPsw"))) {
                    if (!intent.getStringExtra("delPsw").equals("error")) {

                        // The lock has cleared the password, so the server binding is removed
                        // next. delBind's reply then closes the wait and finishes the activity.
                        delBind(did, authorize.getName(), authorize.getValue());
                        ToastUtil.showToast(context, getString(R.string.del_psw_success));
                    } else {
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.showToast(context, getString(R.string.del_psw_fail));

                    }

                }
            }

        }
    };


}
