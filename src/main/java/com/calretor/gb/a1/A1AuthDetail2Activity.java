/*
 * Shows one lock-sharing authorization passed in the "user" intent extra and lets the user change
 * its validity window, freeze it or revoke it through HTTP posts. It also shares a text summary of
 * it by clipboard, SMS or chat share. onCreate reads the extra, binds the views, builds the
 * date-time picker and registers a receiver for Bluetooth service broadcasts, which onDestroy
 * unregisters. onResume fills the texts and builds the summary string that the share rows send. A
 * second path fetches credentials waiting for deletion and sends lock commands one at a time,
 * passwords then fingerprints then cards, with the receiver advancing shared counters as each
 * deletion broadcast arrives.
 */
package com.calretor.gb.a1;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.AddAuthorReturnBean;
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
import com.calretor.view.timerpicker.view.TimePickerView;
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the clicks of every button and row itself, and receives the picked date from the time
 * picker through onDateSet.
 */
public class A1AuthDetail2Activity extends BaseActivity implements View.OnClickListener, OnDateSetListener {
    private Context context;
    private String TAG = "AuthoDetailActivity";
    /**
     * Authorization record read from the "user" extra in onCreate; initData dereferences it
     * without a null check, while onResume guards against null.
     */
    private AddAuthorReturnBean.DataBean authorize;
    private TextView tv_send_time;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_receive_phone;
    private TextView tv_sender;
    private TextView tv_start_psw;

    private RelativeLayout rel_save;
    private Button btn_del;
    private Button btn_ice;
    private RelativeLayout rel_back;
    private RelativeLayout rel_start_time;
    private RelativeLayout rel_end_time;
    private RelativeLayout rel_copy_msg;
    private RelativeLayout rel_send_msg;
    private RelativeLayout rel_send_weChat;
    private TimePickerDialog mDialogAll;
    /**
     * True when the picker was opened from the start-time row and false for the end-time row;
     * onDateSet reads it to decide which text view and field to fill.
     */
    private boolean timeType = true;
    private long startt;
    private long endt;
    /**
     * Confirmation dialog, built lazily in showDel and set back to null whenever either of its
     * buttons dismisses it.
     */
    private Dialog delDialog;
    /**
     * onResume compares this with "1" through "4" to choose which controls to hide; any other
     * value leaves them all visible.
     */
    private String type = "";
    private TimePickerView pvTime;
    private DelMsgBean.DataBean delBean;
    private String mac;
    /**
     * Built in onResume from the sender, receiver, initial password and time window; the copy, SMS
     * and chat rows all send this same string.
     */
    private String authorzationData;//授权信息
    private TextView tv_msg;
    /**
     * Filled by getTobedelete from the first server record only, and cleared before each refill so
     * repeated fetches do not append.
     */
    private List<DelMsgBean.DataBean> delMsgBeanList = new ArrayList<>();
    private List<String> pswList = new ArrayList<>();
    private List<String> cardList = new ArrayList<>();
    private List<String> fingerList = new ArrayList<>();
    /**
     * Each counter is the index of the item currently being deleted from its list; the receiver
     * increments it per matching broadcast and resets it to 0 when the list is finished.
     */
    private int delPsw = 0;
    private int delCard = 0;
    private int delFinger = 0;
    private String keyId;
    private NeedUpdatePsw.DataBean pswBean;


    /**
     * Binds the views and wires the three share rows; the remaining listeners are set in initData,
     * which must run after this method because it uses the same views.
     */
    private void initView() {
        tv_start_psw = findViewById(R.id.tv_start_psw);
        rel_save = findViewById(R.id.rel_save);
        btn_del = findViewById(R.id.btn_del);
        btn_ice = findViewById(R.id.btn_ice);
        rel_back = findViewById(R.id.rel_back);
        rel_start_time = findViewById(R.id.rel_start_time);
        rel_end_time = findViewById(R.id.rel_end_time);
        tv_receive_phone = findViewById(R.id.tv_receive_phone);
        tv_sender = findViewById(R.id.tv_sender);
        tv_send_time = findViewById(R.id.tv_send_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        rel_copy_msg = findViewById(R.id.rel_copy_msg);
        rel_send_msg = findViewById(R.id.rel_send_msg);
        rel_send_weChat = findViewById(R.id.rel_send_weChat);
        rel_copy_msg.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
        rel_send_weChat.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autho_detail);
        context = this;
        // Read before initView and initData because initData uses it straight away.
        authorize = (AddAuthorReturnBean.DataBean) getIntent().getSerializableExtra("user");
        initView();
        initData();

        initTimer();

        // Subscribes to three service actions, but the receiver acts only on BluetoothService.msg;
        // the matching unregister is in onDestroy.
        IntentFilter policy = new IntentFilter();
        policy.addAction(BluetoothService.msg);
        policy.addAction(BluetoothService.action);
        policy.addAction(BluetoothService.times);
        registerReceiver(receiver, policy);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the texts and the share summary are rebuilt
        // from the record each time.
        if (authorize != null) {
            if (!"".equals(authorize.getDsharetime())) {
                tv_send_time.setText(authorize.getDsharetime());
            }
            if (authorize.getDstarttime() != null && !"".equals(authorize.getDstarttime().toString())) {
                tv_start_time.setText(authorize.getDstarttime().toString());
            }
            if (authorize.getDendtime() != null && !"".equals(authorize.getDendtime().toString())) {
                tv_end_time.setText(authorize.getDendtime().toString());
            }
            // Type "1" hides the time rows only for share type 0, "2" hides the freeze button, and
            // "3" and "4" both hide save, delete, freeze and both time rows, leaving the page
            // read-only.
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
            String phone = SharePrefUtil.getString("phone", "");
            if (!"".equals(phone)) {
                tv_sender.setText(phone);
            }
            // When ext1 is present it is put in front of ext2 with a slash, so ext1 "A" and ext2
            // "B" show as "A/B"; this overwrites the ext2-only text set in initData.
            if (!"".equals(authorize.getExt2())) {
                StringBuilder builder = new StringBuilder();
                builder.append(authorize.getExt2());
                if (authorize.getExt1() != null && !"".equals(authorize.getExt1())) {
                    builder.insert(0, authorize.getExt1() + "/");
                }
                tv_receive_phone.setText(builder.toString());
            }


            // The summary uses ext2 alone as the receiver, never the combined ext1 text, and adds
            // the start and end lines only when a start time exists; the end line has no trailing
            // newline.
            StringBuffer buffer = new StringBuffer();
            buffer.append(getString(R.string.sender_title) + "：" + phone + "\n" +
                    getString(R.string.receiver_title) + "：" + authorize.getExt2() + "\n" +
                    getString(R.string.start_psw) + "：" + authorize.getMdinitpass() + "\n");
            if (!TextUtils.isEmpty(authorize.getDstarttime())) {
                buffer.append(getString(R.string.send_psw_text2) + "：" + authorize.getDstarttime() + "\n" +
                        getString(R.string.send_psw_text3) + "：" + authorize.getDendtime());
            }
            authorzationData = buffer.toString();
        }
    }


    /**
     * Shows the initial password and receiver, wires the action listeners, and hides the delete
     * button when mdstate is 2, 3 or 4.
     */
    private void initData() {
        tv_start_psw.setText(authorize.getMdinitpass());
        btn_del.setOnClickListener(this);
        btn_ice.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        rel_save.setOnClickListener(this);
        rel_start_time.setOnClickListener(this);
        rel_end_time.setOnClickListener(this);
        tv_receive_phone.setText(authorize.getExt2());

        if (authorize.getMdstate() == 2
                || authorize.getMdstate() == 3
                || authorize.getMdstate() == 4) {
            btn_del.setVisibility(View.GONE);
        } else {
            btn_del.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reuses an existing dialog only when it exists and is not showing, and then changes only its
     * message; its buttons keep the type they were built with. Otherwise a new non-cancelable
     * dialog is built.
     */
    private void showDel(String content, final String type) {
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(content);
            delDialog.show();
        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = delDialog.findViewById(R.id.tv_msg);

            tv_msg.setText(content);
            RelativeLayout rel_check_cancel = delDialog.findViewById(R.id.rel_check_cancel);
            // Despite its id, this button confirms the action: type "1" revokes the share through
            // deviceShareDel, and any other type sends an update with empty times and dauthflag
            // "1".
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    if ("1".equals(type)) {
                        deviceShareDel(authorize.getDid(), authorize.getMid());
                    } else {
                        apiDeviceShareUpdate("" + authorize.getMid(), "" + authorize.getDsharetype(), authorize.getDid(), "" + authorize.getDshareflag(), "", "", "1");
                    }
                }
            });
            RelativeLayout rel_check_call = delDialog.findViewById(R.id.rel_check_call);
            // Only closes the dialog without sending anything.
            rel_check_call.setOnClickListener(new View.OnClickListener() {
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both actions go through the same confirmation dialog and differ only in message and
            // type code.
            case R.id.btn_del://删除
                //出确认收回授权还是停止授权
                showDel(getString(R.string.del_shou_user), "1");
                break;
            case R.id.btn_ice://停止授权
                //出确认收回授权还是停止授权
                showDel(getString(R.string.del_ice_user), "2");
                break;
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_save:
                String start_t = tv_start_time.getText().toString();
                String end_t = tv_end_time.getText().toString();
                // Share type 0 saves with no times. Other types need both times to be set and
                // parsed with start before end, else a toast is shown; parse errors are only
                // logged.
                if (authorize.getDsharetype() == 0) {
                    apiDeviceShareUpdate("" + authorize.getMid(), "" + authorize.getDsharetype(), authorize.getDid(), "" + authorize.getDshareflag(), "", "", "0");
                } else {
                    if (!"".equals(start_t)) {
                        if (!"".equals(end_t)) {
                            try {
                                long ss = Util.stringToLong(start_t, "");
                                long es = Util.stringToLong(end_t, "");
                                // Compares the parsed instants strictly, so equal start and end
                                // values fail and show the e_big_s toast.
                                if (ss < es) {

                                    apiDeviceShareUpdate("" + authorize.getMid(), "" + authorize.getDsharetype(), authorize.getDid(), "" + authorize.getDshareflag(), start_t, end_t, "0");
                                } else {
                                    ToastUtil.showToast(context, getString(R.string.e_big_s));
                                }
                            } catch (ParseException e) {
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
            case R.id.rel_start_time:
                // Both rows open the same picker; only this flag tells onDateSet which field gets
                // the result.
                timeType = true;
                mDialogAll.show(getSupportFragmentManager(), "all");
                break;
            case R.id.rel_end_time:
                timeType = false;
                mDialogAll.show(getSupportFragmentManager(), "all");
                break;

            // All three share actions send authorzationData as built by the last onResume.
            case R.id.rel_copy_msg:
                Util.copy(this, authorzationData);
                break;
            case R.id.rel_send_msg:
                Intent intent = new Intent(context, SendSMSActivity.class);
                intent.putExtra("msg", authorzationData);
                startActivity(intent);
                break;
            case R.id.rel_send_weChat:
                Util.shareText(authorzationData, 0);
                break;
        }
    }

    /**
     * Dismissing a still-visible dialog keeps it from outliving the window, and the unregister
     * pairs with the registerReceiver in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;
        }
        unregisterReceiver(receiver);
    }


    /**
     * Builds the year-to-minute picker, non-cyclic, starting at the current time. Its range runs
     * 30 years either side of now: 1000L*60*60*24*365*30 is 946,080,000,000 ms, and the L suffix
     * keeps that product in long arithmetic instead of overflowing int.
     */
    private void initTimer() {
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
                .setMinMillseconds(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 365 * 30)
                .setMaxMillseconds(System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 365 * 30)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.main_color))
                .setWheelItemTextSize(15)
                .build();
    }

    /**
     * Each deletion broadcast moves one list forward. For example, with two passwords, one
     * fingerprint and no cards: the first password command is sent by getTobedelete; a delPsw
     * broadcast sets delPsw to 1 and sends the second. The next sets it to 2, equal to the size,
     * so it resets to 0 and sends the first fingerprint. A delFinger broadcast then sets delFinger
     * to 1, resets it, and sends nothing because the card list is empty.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.msg)) {
                // The three extras are checked in order cards, finger, password, and each
                // non-empty extra advances only its own counter.
                if (intent.getStringExtra("delCards") != null && !"".equals(intent.getStringExtra("delCards"))) {
                    delCard++;
                    if (delCard != cardList.size()) {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(delCard)));
                    } else {
                        delCard = 0;
                    }
                }
                if (intent.getStringExtra("delFinger") != null && !"".equals(intent.getStringExtra("delFinger"))) {
                    delFinger++;
                    if (delFinger != fingerList.size()) {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(delFinger), MyApplication.userNo));
                    } else {
                        // After the last fingerprint the chain moves to cards, if there are any.
                        delFinger = 0;
                        if (cardList.size() != 0) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(0)));
                        }
                    }
                }
                if (intent.getStringExtra("delPsw") != null && !"".equals(intent.getStringExtra("delPsw"))) {
                    delPsw++;
                    if (delPsw != pswList.size()) {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(pswList.get(delPsw), MyApplication.userNo));
                    } else {
                        // After the last password the chain moves to fingerprints, or straight to
                        // cards when there are no fingerprints.
                        delPsw = 0;
                        if (fingerList.size() != 0) {
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(0), MyApplication.userNo));
                        } else {
                            if (cardList.size() != 0) {
                                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(0)));
                            }
                        }
                    }
                }

            }
        }
    };

    /**
     * Posts the device id, with token and member in the query string, and parses the reply as
     * DelMsgBean; nothing happens unless isSuccess is 1.
     */
    private void getTobedelete(String did) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        Map<String, String> mapMenu = new HashMap<>();
        mapMenu.put("did", did);
        JSONObject jsonobj = new JSONObject(mapMenu);
        Logger.d("=====s:" + jsonobj.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.getTobedelete + token + "&mid=" + member
                , jsonobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====获取门锁待删除密码:" + response.toString());
                Gson gsonCategory = new Gson();
                DelMsgBean bean = gsonCategory.fromJson(response.toString(), DelMsgBean.class);
                if (bean.getIsSuccess() == 1) {
                    if (bean.getData() != null) {
                        if (bean.getData().size() != 0) {
                            delMsgBeanList.clear();
                            pswList.clear();
                            cardList.clear();
                            fingerList.clear();
                            delMsgBeanList.addAll(bean.getData());
                            // Only the first record is used; its password, fingerprint and card
                            // lists seed the deletion chain.
                            delBean = delMsgBeanList.get(0);
                            pswList.addAll(delBean.getPass());
                            fingerList.addAll(delBean.getFinger());
                            cardList.addAll(delBean.getCard());
                            if (delBean != null) {
                                // With nothing to delete, it sends CleanLin, returns result code
                                // 10 and closes; otherwise it sends the first command of the first
                                // non-empty list, and the receiver carries on from there.
                                if (delBean.getPass().size() == 0 && delBean.getFinger().size() == 0 && delBean.getCard().size() == 0) {
                                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLin(MyApplication.userNo));
                                    setResult(10);
                                    finish();
                                } else {
                                    if (delBean.getPass().size() != 0) {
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
                            setResult(10);
                            finish();
                        }
                    } else {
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
        MyApplication.getInstance().addToRequestQueue(jsonRequest);
    }


    /**
     * Reports the did and mid of delBean to the server, so getTobedelete must have set delBean
     * first.
     */
    private void updateTobedelete() {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        Map<String, String> mapMenu = new HashMap<>();
        mapMenu.put("did", delBean.getDid());
        mapMenu.put("authmid", delBean.getMid());
        JSONObject jsonobj = new JSONObject(mapMenu);
        Logger.d("=====s:" + jsonobj.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.updateTobedelete + token + "&mid=" + member
                , jsonobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====上报门锁已删除信息:" + response.toString());
                Gson gsonCategory = new Gson();
                gsonCategory.fromJson(response.toString(), Responses.class).getIsSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonRequest);
    }


    /**
     * 修改分享的设备
     */
    private void apiDeviceShareUpdate(String mid, final String dsharetype, String did, String dshareflag, String dstarttime, String dendtime, final String dauthflag) {
        // Start and end times go in the body only when dsharetype is "1". dauthflag is "0" for a
        // plain save and "1" for a freeze, and it also chooses the success toast.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> mapMenu = new HashMap<>();
        mapMenu.put("did", did);
        mapMenu.put("mid", mid);
        mapMenu.put("dsharetype", dsharetype);
        mapMenu.put("dshareflag", dshareflag);
        mapMenu.put("dauthflag", dauthflag);
        if ("1".equals(dsharetype)) {
            mapMenu.put("dstarttime", dstarttime);
            mapMenu.put("dendtime", dendtime);
        }
        JSONObject jsonobj = new JSONObject(mapMenu);
        Logger.d("=====s:" + jsonobj.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceShareUpdate + token + "&mid=" + member
                , jsonobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====修改分享的设备:" + response.toString());
                Gson gsonCategory = new Gson();
                Responses responses = gsonCategory.fromJson(response.toString(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // On success the activity closes first, then the toast is shown. A freeze
                    // (dauthflag "1") reports frozen, a save reports edited.
                    finish();
                    if ("1".equals(dauthflag)) {
                        ToastUtil.showToast(context, getString(R.string.ice_success));
                    } else {
                        ToastUtil.showToast(context, getString(R.string.edt_success));
                    }
                } else {
                    // Failures are passed to Util.getError as the error code text; this needs the
                    // reply to carry a non-null error code.
                    Util.getError(responses.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonRequest);
    }


    /**
     * Revokes the share for the given device and authorized member. On success the activity closes
     * unless the Bluetooth service is connected and its mac equals this activity's mac field.
     */
    private void deviceShareDel(String did, String authMid) {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> mapMenu = new HashMap<>();
        mapMenu.put("did", did);
        mapMenu.put("authmid", authMid);
        JSONObject jsonobj = new JSONObject(mapMenu);
        Logger.d("=====s:" + jsonobj.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceShareDel + token + "&mid=" + member
                , jsonobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====移除分享:" + response.toString());
                Gson gsonCategory = new Gson();
                Responses responses = gsonCategory.fromJson(response.toString(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    if (BluetoothService.isConnect) {
                        if (!BluetoothService.mac.equals(mac)) {
                            finish();
                        }
                    } else {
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
        MyApplication.getInstance().addToRequestQueue(jsonRequest);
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
}
