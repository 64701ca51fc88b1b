/*
 * Shows the details of one shared lock authorization and lets the user edit its validity window,
 * freeze it, remove it, or send its text by SMS, share or clipboard. onCreate reads the
 * Authorize.DataBean from the "user" extra and the screen mode from "type", builds the views and
 * both time pickers, and registers the Bluetooth broadcast receiver that onDestroy unregisters.
 * onResume fills the fields, hides controls per mode and builds the share text. Edits, freezes and
 * removals go to the server as Volley JSON POSTs. getTobedelete and the receiver together delete
 * the pending passwords, then fingerprints, then cards from the lock over Bluetooth, one command
 * per acknowledgement.
 */
package com.calretor.gb.a1;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Authorize;
import com.calretor.bean.DelMsgBean;
import com.calretor.bean.NeedUpdatePsw;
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
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectChangeListener;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 门锁授权详情
 */
public class A1AuthoDetailActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    private RelativeLayout rel_back;
    private TextView tv_receive_phone;
    private TextView tv_sender;
    private TextView tv_send_time;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private Button btn_del;
    private Button btn_ice;
    private RelativeLayout rel_start_time;
    private RelativeLayout rel_end_time;
    private RelativeLayout rel_save;
    /**
     * Wheel dialog built by initTimer; its picks arrive through onDateSet, which writes the same
     * start or end fields as pvTime.
     */
    private TimePickerDialog mDialogAll;
    /**
     * Bottom-sheet hour picker built by initTimePicker; the rel_start_time and rel_end_time rows
     * open it after setting timeType.
     */
    private TimePickerView pvTime;
    /**
     * First pending-deletion record from the last getTobedelete response; updateTobedelete reads
     * its did and mid.
     */
    private DelMsgBean.DataBean delBean;
    private Authorize.DataBean authorize;
    /**
     * Epoch milliseconds of the last start and end picks. Save does not read these; it parses the
     * text in tv_start_time and tv_end_time.
     */
    private long startt;
    private long endt;
    private Context context;
    private Dialog delDialog;
    private TextView tv_msg;
    private RelativeLayout rel_send_msg;
    private RelativeLayout rel_send_weChat;
    private RelativeLayout rel_copy_msg;
    /**
     * Share text built in onResume, so it is only set once the screen has resumed; the SMS, share
     * and copy rows all send this one string.
     */
    private String authorzationData;
    private TextView tv_start_psw;
    private String did;
    private NeedUpdatePsw.DataBean pswBean;
    private String mac;

    private String keyId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autho_detail);
        context = this;
        Intent intent = getIntent();
        // The "user" extra must be present, because did is read from it on the next lines and
        // initData dereferences it without a null check.
        authorize = (Authorize.DataBean) intent.getSerializableExtra("user");
        // Screen mode, matched in onResume against "1" to "4" to decide which controls stay
        // visible.
        type = intent.getStringExtra("type");
        mac= intent.getStringExtra("mac");
        did = authorize.getDid();
        initView();
        initData();
        initTimer();
        initTimePicker();

        // The receiver registered here must be unregistered in onDestroy, or the activity leaks it
        // after finishing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.msg);
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction(BluetoothService.times);
        registerReceiver(receiver, intentFilter);

    }


    /**
     * Formats to the hour only, e.g. a pick of 14:35 gives "yyyy-MM-dd 14"; callers append
     * ":00:00" so stored times are whole hours.
     */
    private String getTimes(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        return sdf.format(date);
    }

    private void initTimePicker() {//Dialog 模式下，在底部弹出
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // timeType was set by the row that opened the picker, so one picker serves both
                // the start and the end field.
                if (timeType) {
                    startt = date.getTime();
                    tv_start_time.setText(getTimes(date) + ":00:00");
                } else {
                    endt = date.getTime();
                    tv_end_time.setText(getTimes(date) + ":00:00");
                }
                Log.i("pvTime", "onTimeSelect");
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();


        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // Stretches the picker content to full width with no side margins and pins it to the
            // bottom of the dialog.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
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


    @Override
    protected void onResume() {
        super.onResume();
        if (authorize != null) {
            // The share time is shown whenever it is not the empty string; onResume runs on every
            // return to the screen, so the fields are refreshed each time.
            if (!"".equals(authorize.getDsharetime())) {
                tv_send_time.setText(authorize.getDsharetime());
            }

            if (authorize.getDstarttime() != null && !"".equals(authorize.getDstarttime().toString())) {
                tv_start_time.setText(authorize.getDstarttime().toString());

            }
            if (authorize.getDendtime() != null && !"".equals(authorize.getDendtime().toString())) {
                tv_end_time.setText(authorize.getDendtime().toString());
            }

            // Mode "1" hides the time rows only for share type 0, which has no validity window;
            // mode "2" keeps everything but freeze; modes "3" and "4" hide every edit control,
            // leaving a read-only view.
            if ("1".equals(type)) {
                if (authorize.getDsharetype() == 0) {
                    rel_start_time.setVisibility(View.GONE);
                    rel_end_time.setVisibility(View.GONE);
                }
            } else if ("2".equals(type)) {

                btn_ice.setVisibility(View.GONE);
            } else if ("3".equals(type)) {
                rel_save.setVisibility(View.GONE);
                btn_del.setVisibility(View.GONE);
                btn_ice.setVisibility(View.GONE);
                rel_start_time.setVisibility(View.GONE);
                rel_end_time.setVisibility(View.GONE);
            } else if ("4".equals(type)) {
                rel_save.setVisibility(View.GONE);
                btn_del.setVisibility(View.GONE);
                btn_ice.setVisibility(View.GONE);
                rel_start_time.setVisibility(View.GONE);
                rel_end_time.setVisibility(View.GONE);
            }

            tv_sender.setText(authorize.getDparentphone());

            // Shows "ext1/mphone" when ext1 is non-empty, e.g. ext1 "X" and phone "Y" give "X/Y";
            // this overrides the plain phone written in initData.
            if (!"".equals(authorize.getMphone())) {
                StringBuilder stringBuffer=new StringBuilder();
                stringBuffer.append(authorize.getMphone());
                if(authorize.getExt1()!=null&&!"".equals(authorize.getExt1())){
                    stringBuffer.insert(0,authorize.getExt1()+"/");
                }
                tv_receive_phone.setText(stringBuffer.toString());
            }



            // Sender, receiver and initial password are always included; the start and end lines
            // follow only when a start time exists, so a share with no window has three lines.
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.sender_title)+"："+ authorize.getDparentphone() + "\n"+
                    getString(R.string.receiver_title)+"："+ authorize.getMphone() + "\n"+
                    getString(R.string.start_psw)+"：" + authorize.getMdinitpass() + "\n");
            if (!TextUtils.isEmpty(authorize.getDstarttime())) {
                sb.append(getString(R.string.send_psw_text2) + "："+ authorize.getDstarttime() + "\n"+
                        getString(R.string.send_psw_text3)+"：" + authorize.getDendtime());
            }
            authorzationData = sb.toString();
        }

    }

    /**
     * Runs before onResume, so its tv_receive_phone text is only a first value that onResume may
     * replace.
     */
    private void initData() {
        tv_start_psw.setText(authorize.getMdinitpass());
        btn_del.setOnClickListener(this);
        btn_ice.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        rel_save.setOnClickListener(this);
        rel_start_time.setOnClickListener(this);
        rel_end_time.setOnClickListener(this);
        tv_receive_phone.setText(authorize.getMphone());
        // Authorizations in state 2, 3 or 4 cannot be removed, so the delete button is hidden for
        // them.
        if(authorize.getMdstate()==2||authorize.getMdstate()==3||authorize.getMdstate()==4){
            btn_del.setVisibility(View.GONE);
        }else{
            btn_del.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        tv_start_psw = (TextView) findViewById(R.id.tv_start_psw);
        rel_save = (RelativeLayout) findViewById(R.id.rel_save);
        btn_del = (Button) findViewById(R.id.btn_del);
        btn_ice = (Button) findViewById(R.id.btn_ice);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_start_time = (RelativeLayout) findViewById(R.id.rel_start_time);
        rel_end_time = (RelativeLayout) findViewById(R.id.rel_end_time);
        tv_receive_phone = (TextView) findViewById(R.id.tv_receive_phone);
        tv_sender = (TextView) findViewById(R.id.tv_sender);
        tv_send_time = (TextView) findViewById(R.id.tv_send_time);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        rel_copy_msg = (RelativeLayout) findViewById(R.id.rel_copy_msg);
        rel_copy_msg.setOnClickListener(this);
        rel_send_msg = (RelativeLayout) findViewById(R.id.rel_send_msg);
        rel_send_msg.setOnClickListener(this);
        rel_send_weChat = (RelativeLayout) findViewById(R.id.rel_send_weChat);
        rel_send_weChat.setOnClickListener(this);


    }

    /**
     * Confirms a remove (type "1") or freeze (any other type) request. A dialog that still exists
     * but is hidden is reused with new text; otherwise, including after either button has cleared
     * delDialog, a new one is built.
     */
    private void showDel(String content, final String type) {
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(content);
            delDialog.show();

        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(content);
            // This local btn_del is the dialog's confirm row and shadows the activity's delete
            // button field.
            RelativeLayout btn_del = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);

            btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed and dropped before the request, so the next showDel
                    // builds a fresh dialog bound to the new type.
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    if ("1".equals(type)) {
                        deviceShareDel(did, authorize.getMid());
                    } else {
                        // Freeze keeps the current share type and flag, sends empty times and sets
                        // authFlag "1", which selects the freeze toast on success.
                        apiDeviceShareUpdate(authorize.getMid() + "", authorize.getDsharetype() + "",
                                authorize.getDid(), authorize.getDshareflag() + "", "", "", "1");

                    }
                }
            });
            // The second row only closes the dialog without sending anything.
            RelativeLayout btn_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            btn_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * true while the start row opened a picker, false for the end row; both picker callbacks read
     * it.
     */
    private boolean timeType = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                showDel(getString(R.string.del_shou_user),"1");
                break;
            case R.id.btn_ice:
                showDel(getString(R.string.del_ice_user),"2");
                break;
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_start_time:
                timeType = true;
                pvTime.show();
                break;
            case R.id.rel_end_time:
                timeType = false;
                pvTime.show();
                break;
            case R.id.rel_save:
                String start = tv_start_time.getText().toString();
                String end = tv_end_time.getText().toString();
                // Share type 0 has no window, so it is saved with empty times;
                // apiDeviceShareUpdate also omits times unless the type is "1".
                if (authorize.getDsharetype() == 0) {
                    apiDeviceShareUpdate(authorize.getMid() + "", authorize.getDsharetype() + "",
                            authorize.getDid(), authorize.getDshareflag() + "", "", "", "0");
                } else {
                    // Order of checks: start chosen, then end chosen, then start strictly before
                    // end; each failure shows its own toast and sends nothing.
                    if (!"".equals(start)) {
                        if (!"".equals(end)) {
                            try {
                                // Equal start and end also fail, e.g. both at 10:00:00 give the
                                // "end must be later" toast.
                                if (Util.stringToLong(start, "") < Util.stringToLong(end, "")) {
                                    apiDeviceShareUpdate(authorize.getMid() + "", authorize.getDsharetype() + "",
                                            authorize.getDid(), authorize.getDshareflag() + "", start, end, "0");
                                } else {
                                    ToastUtil.showToast(context, getString(R.string.e_big_s));
                                }
                            } catch (ParseException e) {
                                // A time text that cannot be parsed is only logged; the user gets
                                // no toast and nothing is sent.
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToast(context, getString(R.string.select_e_time));
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.select_s_time));
                    }
                }
                break;

            case R.id.rel_send_msg:
                Intent intent = new Intent(context, SendSMSActivity.class);
                intent.putExtra("msg", authorzationData);
                startActivity(intent);
                break;
            case R.id.rel_send_weChat:
                // Shares the same text built in onResume; the second argument is passed through to
                // Util.shareText unchanged.
                Util.shareText(authorzationData, 0);
                break;
            case R.id.rel_copy_msg:
                Util.copy(this, authorzationData);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a visible dialog from outliving its window after the activity is
        // destroyed.
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;
        }
        unregisterReceiver(receiver);
    }

    /**
     * 时间选择器
     */
    private void initTimer() {

        // The pick result is delivered to onDateSet because this activity is the callback.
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
                .setMinMillseconds(System.currentTimeMillis() - 1000l * 60 * 60 * 24 * 365 * 30)
                .setMaxMillseconds(System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 365 * 30)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.main_color))
                .setWheelItemTextSize(15)
                .build();
    }

    /**
     * 上报门锁密码已删除
     */
    private void updateTobedelete() {
        // Token and member id are sent as URL query parameters; the body carries the lock id and
        // the id of the member whose credentials were removed.
        String localToken = SharePrefUtil.getString("token", "");//读取本地保存的Token
        String member = SharePrefUtil.getString("member", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", delBean.getDid());
        map.put("authmid", delBean.getMid());
        JSONObject mRequestData = new JSONObject(map);
        Logger.d("=====" + mRequestData.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, P01Url.updateTobedelete + localToken + "&mid=" + member, mRequestData, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=====上报门锁已删除信息:" + response.toString());
                        // The response is parsed but its success flag is not acted on, so only a
                        // network error reaches the user.
                        new Gson().fromJson(response.toString(), Responses.class).getIsSuccess();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 获取门锁待删除密码
     */

    private List<DelMsgBean.DataBean> delMsgBeanList = new ArrayList<>();
    private String TAG = "AuthoDetailActivity";
    /**
     * Fetches credentials still waiting to be removed from the lock with this did. When the first
     * record lists none, or the server returns no records, it sends CleanLin, returns result 10
     * and closes. Otherwise it sends only the first delete command, trying passwords, then
     * fingerprints, then cards; the receiver sends the rest as the lock acknowledges each one.
     */
    private void getTobedelete(String did) {
        String localToken = SharePrefUtil.getString("token", "");//读取本地保存的Token
        String member = SharePrefUtil.getString("member", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        JSONObject jb = new JSONObject(map);
        Logger.d("=====" + jb.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, P01Url.getTobedelete + localToken + "&mid=" + member, jb, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=====获取门锁待删除密码:" + response.toString());
                        DelMsgBean delMsgBean = new Gson().fromJson(response.toString(), DelMsgBean.class);
                        if (delMsgBean.getIsSuccess() == 1) {
                            if (delMsgBean.getData() != null) {
                                if (delMsgBean.getData().size() != 0) {
                                    // All lists are cleared before refilling so receiver indexes
                                    // never point into a previous response.
                                    delMsgBeanList.clear();
                                    pswList.clear();
                                    cardList.clear();
                                    fingerList.clear();
                                    delMsgBeanList.addAll(delMsgBean.getData());
                                    delBean = delMsgBeanList.get(0);
                                    pswList.addAll(delBean.getPass());
                                    fingerList.addAll(delBean.getFinger());
                                    cardList.addAll(delBean.getCard());
                                    if (delBean != null) {
                                        if (delBean.getPass().size() == 0 && delBean.getFinger().size() == 0 && delBean.getCard().size() == 0) {
                                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLin(MyApplication.userNo));
                                            setResult(10);
                                            finish();
                                        } else {
                                            if (delBean.getPass().size() != 0) {
                                                // Only index 0 is sent here; the receiver's delPsw
                                                // counter continues from 1 after the lock confirms
                                                // this one.
                                                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(pswList.get(0), MyApplication.userNo));
                                            } else {
                                                if (delBean.getFinger().size() != 0) {
                                                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(0), MyApplication.userNo));
                                                } else {
                                                    if (delBean.getCard().size() != 0) {
                                                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(0)));
                                                    }
                                                }
                                            }

                                        }
                                    } else {
                                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLin(MyApplication.userNo));
                                        setResult(10);
                                        finish();
                                    }
                                } else {
                                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLin(MyApplication.userNo));
                                    finish();
                                    setResult(10);
                                }

                            } else {
                                // A successful response with null data is treated like an empty
                                // list: the lock is told to clean and the screen closes with
                                // result 10.
                                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLin(MyApplication.userNo));
                                setResult(10);
                                finish();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * 修改分享的设备
     */
    private String type = "";
    /**
     * Inside this method, the parameter type is the share type (dsharetype) and hides the field
     * type. The toast wording below depends on authFlag, not on the share type or screen mode.
     * Start and end times are sent only when the share type is "1". authFlag "1" is used by the
     * freeze dialog and "0" by save.
     */
    private void apiDeviceShareUpdate(String mid, final String type, String did, String shareFlag,
                                      String starTime, String endTime,
                                      final String authFlag) {
        // Token and member id come from shared preferences and are appended to the URL; the body
        // holds the share fields built below.
        String member = SharePrefUtil.getString("member", "");

        String localToken = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("mid", mid);
        map.put("dsharetype", type);
        map.put("dshareflag", shareFlag);
        map.put("dauthflag", authFlag);
        // Start and end times are added only for share type "1"; for other types the lock has no
        // window and those keys are absent from the body.
        if ("1".equals(type)) {
            map.put("dstarttime", starTime);
            map.put("dendtime", endTime);
        }
        JSONObject mRequestData = new JSONObject(map);
        Logger.d("=====" + mRequestData.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, P01Url.apiDeviceShareUpdate + localToken + "&mid=" + member, mRequestData, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=====修改分享的设备:" + response.toString());
                        Responses responses = new Gson().fromJson(response.toString(), Responses.class);
                        // isSuccess 1 closes the screen and shows a toast; any other value passes
                        // the server error code to Util.getError.
                        if (responses.getIsSuccess() == 1) {
                            finish();
                            if ("1".equals(authFlag)) {
                                ToastUtil.showToast(context, getString(R.string.ice_success));
                            } else {
                                ToastUtil.showToast(context, getString(R.string.edt_success));
                            }
                        } else {
                            Util.getError(responses.getErrorCode().toString());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(context, getString(R.string.request_fail));

                    }
                });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    /**
     * 移除分享
     */

    private void deviceShareDel(String did, String mid) {
        String member = SharePrefUtil.getString("member", "");
        String localToken = SharePrefUtil.getString("token", "");//读取本地保存的Token
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("authmid", mid);
        JSONObject mRequestData = new JSONObject(map);
        Logger.d("=====" + mRequestData.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, P01Url.apiDeviceShareDel + localToken + "&mid=" + member, mRequestData, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=====移除分享:" + response.toString());
                        Responses responses = new Gson().fromJson(response.toString(), Responses.class);
                        // On success the screen closes; on failure Util.getError receives the
                        // server error code.
                        if (responses.getIsSuccess() == 1) {
                            finish();
                            if(BluetoothService.isConnect){
                                if(!BluetoothService.mac.equals(mac)){
                                    finish();
                                }
                            }else{
                                finish();
                            }
                        } else {
                            Util.getError(responses.getErrorCode().toString());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(context, getString(R.string.request_fail));

                    }
                });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String text = Util.getDateToString(millseconds);
        if (timeType) {
            startt = millseconds;
            tv_start_time.setText(text);
        } else {
            endt = millseconds;
            tv_end_time.setText(text);
        }

    }


    private List<String> pswList = new ArrayList<>();
    private List<String> cardList = new ArrayList<>();
    private List<String> fingerList = new ArrayList<>();


    /**
     * Steps through the pending deletions one lock acknowledgement at a time. Each
     * BluetoothService.msg broadcast carrying delPsw, delFinger or delCards moves that counter on
     * and sends the next item, or when a list is done resets its counter and starts the next kind.
     * For 2 passwords, 1 fingerprint, no cards: getTobedelete sends psw[0]; ack 1 gives delPsw 1,
     * send psw[1]; ack 2 gives delPsw 2, reset, send finger[0]; the finger ack gives delFinger 1,
     * reset, and with no cards nothing more is sent.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getAction().equals("refresh");
            if (intent.getAction().equals(BluetoothService.msg)) {
                // Cards are last in the chain, so finishing the card list only resets the counter
                // and sends nothing further.
                if (intent.getStringExtra("delCards") != null && !"".equals(intent.getStringExtra("delCards"))) {
                    delCard++;
                    if (delCard == cardList.size()) {
                        delCard = 0;
                    } else {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(delCard)));
                    }
                }
                if (intent.getStringExtra("delFinger") != null && !"".equals(intent.getStringExtra("delFinger"))) {
                    delFinger++;
                    if (delFinger == fingerList.size()) {
                        delFinger = 0;
                        // After the last fingerprint the chain moves on to cards, starting at
                        // index 0.
                        if (cardList.size() != 0) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(0)));

                        }
                    } else {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(delFinger), MyApplication.userNo));
                    }
                }
                if (intent.getStringExtra("delPsw") != null && !"".equals(intent.getStringExtra("delPsw"))) {
                    delPsw++;
                    if (delPsw == pswList.size()) {
                        delPsw = 0;
                        // After the last password the chain skips any empty list: fingerprints
                        // first, else cards, else it ends.
                        if (fingerList.size() != 0) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(0), MyApplication.userNo));
                        } else {
                            if (cardList.size() != 0) {

                                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(0)));

                            }
                        }
                    } else {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(pswList.get(delPsw), MyApplication.userNo));
                    }
                }

            }
        }
    };
    /**
     * Index of the next item in each list, used only by the receiver; each is reset to 0 when its
     * list is finished so a later run starts from the top.
     */
    private int delPsw = 0;
    private int delCard = 0;
    private int delFinger = 0;

}
