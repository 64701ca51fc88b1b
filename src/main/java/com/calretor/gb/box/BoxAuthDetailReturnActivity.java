/*
 * Shows one shared-access record for a device, passed in as a serialized
 * AddAuthorReturnBean.DataBean under the "user" extra, and lets the user share its details, delete
 * it, freeze it or change its start and end times. onCreate reads the record and the "type" extra,
 * wires the views and builds an hour-level time picker, and onResume fills the text fields and
 * hides controls according to type. The picker writes into the start or end field depending on the
 * shared timeType flag, which the tapped row sets first. Saving and freezing go through updateAuth
 * and deletion through delAuth, each posting JSON on the application's Volley queue and closing
 * the screen when the server returns isSuccess 1.
 */
package com.calretor.gb.box;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.calretor.bean.AddAuthorReturnBean;
import com.calretor.bean.Responses;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectChangeListener;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for every row and button, and as the date listener for the jzxiang
 * picker callback.
 */
public class BoxAuthDetailReturnActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    private String TAG = "BoxAuthDetailActivity";
    private Context context;
    private RelativeLayout rel_send_msg, rel_send_weChat, rel_copy_msg, rel_start_time, rel_end_time;
    private RelativeLayout rel_back, rel_save;
    private RelativeLayout auth_rl_inti_pwd;
    private TextView tv_send_time, tv_receive_phone, tv_sender, tv_start_time, tv_end_time;
    private TextView tv_start_psw;
    /**
     * The record being shown; every display method and request reads it, and onCreate calls getDid
     * on it at once, so a missing "user" extra throws a NullPointerException there.
     */
    private AddAuthorReturnBean.DataBean authorize;
    private Button btn_del, btn_ice;
    /**
     * Confirmation dialog for delete and freeze; both of its buttons and onDestroy dismiss it and
     * set this field back to null.
     */
    private Dialog delDialog;
    private TextView tv_msg;
    /**
     * Copied from the record in onCreate and sent as the device id when deleting.
     */
    private String did;
    /**
     * True sends the next picked time to the start field and false to the end field; onClick sets
     * it just before showing the picker.
     */
    private boolean timeType = true;
    /**
     * Both picker callbacks store the chosen instant in milliseconds here, but saveAuth reads the
     * text fields instead.
     */
    private long startt;
    private long endt;
    /**
     * Read from the "type" extra; onResume compares it with "1" to "4", and a null value matches
     * no branch, so nothing is hidden.
     */
    private String type = "";
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autho_detail);
        context = this;
        Intent intent = getIntent();
        authorize = (AddAuthorReturnBean.DataBean) intent.getSerializableExtra("user");
        type = intent.getStringExtra("type");
        // The record must be read before initView and initData, because initData writes its
        // initial password and mdstate into views that initView has just looked up.
        did = authorize.getDid();
        initView();
        initData();
        initTimePicker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receiver text is ext2, prefixed by ext1 and a slash when ext1 is not empty, so ext1 "A"
        // and ext2 "B" show "A/B"; when ext2 is empty the field keeps its layout text even if ext1
        // is set.
        if (!TextUtils.isEmpty(authorize.getExt2())) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(authorize.getExt2());
            if (authorize.getExt1() != null && !"".equals(authorize.getExt1())) {
                stringBuilder.insert(0, authorize.getExt1() + "/");
            }
            tv_receive_phone.setText(stringBuilder.toString());
        }
        // The sender is the phone number saved in preferences, not a field of the record.
        String phone = SharePrefUtil.getString("phone", "");
        if (!"".equals(phone)) {
            tv_sender.setText(phone);
        }

        // Each field is written only when the record has a value. This runs on every resume, so a
        // time picked but not saved is replaced by the record's time when the user returns from
        // the SMS screen.
        if (!TextUtils.isEmpty(authorize.getDsharetime())) {
            tv_send_time.setText(authorize.getDsharetime());
        }
        if (!TextUtils.isEmpty(authorize.getDstarttime()))
            tv_start_time.setText(authorize.getDstarttime());
        if (!TextUtils.isEmpty(authorize.getDendtime()))
            tv_end_time.setText(authorize.getDendtime());

        // Type "1" hides the time rows only for share type 0, "2" hides freeze, and "3" and "4"
        // hide save, delete, freeze and both time rows, leaving only the share rows. For "1" and
        // "2" the delete button keeps the visibility initData chose.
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;
        }
    }

    private void initView() {
        rel_start_time = findViewById(R.id.rel_start_time);
        rel_end_time = findViewById(R.id.rel_end_time);

        rel_save = findViewById(R.id.rel_save);
        btn_del = findViewById(R.id.btn_del);
        btn_ice = findViewById(R.id.btn_ice);

        rel_back = findViewById(R.id.rel_back);
        tv_start_psw = findViewById(R.id.tv_start_psw);
        tv_receive_phone = findViewById(R.id.tv_receive_phone);
        tv_sender = findViewById(R.id.tv_sender);
        tv_send_time = findViewById(R.id.tv_send_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        auth_rl_inti_pwd = findViewById(R.id.auth_rl_inti_pwd);

        // The initial-password row is always hidden on this screen, although initData still fills
        // its text.
        auth_rl_inti_pwd.setVisibility(View.GONE);

        // 复制信息
        rel_copy_msg = findViewById(R.id.rel_copy_msg);
        rel_copy_msg.setOnClickListener(this);
        // 短信分享
        rel_send_msg = findViewById(R.id.rel_send_msg);
        rel_send_msg.setOnClickListener(this);
        // 微信分享
        rel_send_weChat = findViewById(R.id.rel_send_weChat);
        rel_send_weChat.setOnClickListener(this);
    }

    private void initData() {
        tv_start_psw.setText(authorize.getMdinitpass());
        btn_del.setOnClickListener(this);
        btn_ice.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        rel_save.setOnClickListener(this);
        rel_start_time.setOnClickListener(this);
        rel_end_time.setOnClickListener(this);

        // mdstate为2、3、4时隐藏删除按钮
        if (authorize.getMdstate() == 2 || authorize.getMdstate() == 3 || authorize.getMdstate() == 4) {
            btn_del.setVisibility(View.GONE);
        } else {
            // Set explicitly so the result does not depend on the layout's default visibility.
            btn_del.setVisibility(View.VISIBLE);
        }
    }

    private void initTimePicker() {
        // A picked time keeps only year to hour through getTimes, then gets ":00:00" appended, so
        // hour 9 becomes "yyyy-MM-dd 09:00:00" in that pattern.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (timeType) {
                    startt = date.getTime();
                    tv_start_time.setText(getTimes(date) + ":00:00");
                } else {
                    endt = date.getTime();
                    tv_end_time.setText(getTimes(date) + ":00:00");
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})// 显示年月日时
                .isDialog(true)// 显示为对话框模式
                .build();
        // In dialog mode the picker's container is stretched to full width at the bottom with zero
        // side margins; the null checks skip this when there is no dialog or window.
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
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);// 修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);// 改成Bottom,底部显示
            }
        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Stores into the same start or end fields as the wheel picker, chosen by timeType, but
        // formats the text with Util.getDateToString instead of getTimes.
        String yyMMdd = Util.getDateToString(millseconds);
        if (timeType) {
            startt = millseconds;
            tv_start_time.setText(yyMMdd);
        } else {
            endt = millseconds;
            tv_end_time.setText(yyMMdd);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the SMS case creates an intent.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_del://删除授权人
                // The string "1" tells showDel's confirm button to delete, and "2" makes it
                // freeze.
                showDel(getString(R.string.del_shou_user), "1");
                break;
            case R.id.btn_ice://冻结授权人
                showDel(getString(R.string.del_ice_user), "2");
                break;
            case R.id.rel_back://返回
                finish();
                break;
            case R.id.rel_copy_msg://复制信息到剪切板
                // The copy, SMS and WeChat rows all share text built fresh from the saved record,
                // not from times just picked.
                Util.copy(BoxAuthDetailReturnActivity.this, getAuthInfo());
                break;
            case R.id.rel_end_time://授权结束时间
                // timeType must be set before show so the selection callback writes into the end
                // field.
                timeType = false;
                pvTime.show();
                break;
            case R.id.rel_save://保存授权
                saveAuth();
                break;
            case R.id.rel_send_msg://短信发送
                intent = new Intent(context, SendSMSActivity.class);
                intent.putExtra("msg", getAuthInfo());
                startActivity(intent);
                break;
            case R.id.rel_send_weChat://分享微信
                Util.shareText(getAuthInfo(), 0);
                break;
            case R.id.rel_start_time://授权开始时间
                timeType = true;
                pvTime.show();
                break;
        }
    }

    /**
     * Builds a sender line and a receiver line, then start and end lines only when the record has
     * a start time; the receiver line uses ext2 alone, without the ext1 prefix shown on screen.
     */
    String getAuthInfo() {
        String phone = SharePrefUtil.getString("phone", "");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.sender_title));
        stringBuilder.append("：");
        stringBuilder.append(phone);
        stringBuilder.append("\n");
        stringBuilder.append(getString(R.string.receiver_title));
        stringBuilder.append("：");
        stringBuilder.append(authorize.getExt2());
        stringBuilder.append("\n");
        if (!TextUtils.isEmpty(authorize.getDstarttime())) {
            stringBuilder.append(getString(R.string.send_psw_text2));
            stringBuilder.append("：");
            stringBuilder.append(authorize.getDstarttime());
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.send_psw_text3));
            stringBuilder.append("：");
            stringBuilder.append(authorize.getDendtime());
        }
        return stringBuilder.toString();
    }

    /**
     * 删除授权人
     */
    private void showDel(String msg, String type) {
        // This branch only updates the message and shows the existing dialog; its button listeners
        // keep the type they captured when the dialog was built.
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(msg);
            delDialog.show();
            return;
        }
        // Both buttons set delDialog to null after dismissing, so the next call builds a fresh
        // dialog whose listeners capture the current type.
        delDialog = new BaseDialog(context, R.style.MyDialogStyle);
        delDialog.setContentView(R.layout.dialog_tips_two_btn);
        // Not cancelable, so only the two buttons close it.
        delDialog.setCancelable(false);

        tv_msg = delDialog.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        // This button carries out the action, while rel_check_call below only closes the dialog.
        RelativeLayout rel_check_cancel = delDialog.findViewById(R.id.rel_check_cancel);
        rel_check_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                    delDialog = null;
                }
                // Type "1" deletes by device id and the record's mid. Anything else freezes by
                // sending the current share type and flag with authflag "1" and empty times.
                if ("1".equals(type)) {
                    delAuth(did, authorize.getMid());
                } else {
                    updateAuth(authorize.getMid() + "", authorize.getDid(), authorize.getDsharetype() + "", authorize.getDshareflag() + "", "1", "", "");
                }
            }
        });

        RelativeLayout rel_check_call = delDialog.findViewById(R.id.rel_check_call);
        rel_check_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                    delDialog = null;
                }
            }
        });
        delDialog.show();
    }

    /**
     * Sends the current share settings with authflag "0". Share type 0 skips all time checks and
     * sends empty times, while other types need both time texts non-empty and start strictly
     * before end.
     */
    void saveAuth() {
        String start = tv_start_time.getText().toString();
        String end = tv_end_time.getText().toString();
        //存在限时时间修改，不存在不修改
        if (authorize.getDsharetype() == 0) {
            updateAuth(authorize.getMid() + "", authorize.getDid(), authorize.getDsharetype() + "", authorize.getDshareflag() + "", "0", "", "");
            return;
        }

        // Only a truly empty text fails this check, so text set by the layout passes through to
        // the comparison.
        if ("".equals(start)) {
            ToastUtil.showToast(context, getString(R.string.select_s_time));
            return;
        }
        if ("".equals(end)) {
            ToastUtil.showToast(context, getString(R.string.select_e_time));
            return;
        }
        try {
            //开始时间小于结束时间，否则提示
            boolean b = Util.stringToLong(start, "") < Util.stringToLong(end, "");
            if (b) {
                updateAuth(authorize.getMid() + "", authorize.getDid(), authorize.getDsharetype() + "", authorize.getDshareflag() + "", "0", start, end);
            } else {
                ToastUtil.showToast(context, getString(R.string.e_big_s));
            }
        } catch (ParseException e) {
            // A parse failure is only printed, and no request or message follows.
            e.printStackTrace();
        }
    }

    /**
     * 对授权设备状态的修改(共享，冻结，修改开始结束时间)
     */
    private void updateAuth(String mid, String did, String sharetype, String shareflag, String authflag, String start, String end) {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("mid", mid);
        map.put("dsharetype", sharetype);
        map.put("dshareflag", shareflag);
        map.put("dauthflag", authflag);
        // Times are added only when the share type string is "1", so for other types start and end
        // are dropped even if given.
        if ("1".equals(sharetype)) {// 类型为1时需要传开始时间和结束时间
            map.put("dstarttime", start);
            map.put("dendtime", end);
        }

        JSONObject params = new JSONObject(map);
        Logger.d("=====" + params.toString());

        // The token is appended directly to the endpoint constant, so that constant must end where
        // a token value begins.
        String addr = P01Url.apiDeviceShareUpdate + token + "&mid=" + member;
        // 请求json数据
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, addr, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====修改授权:" + response.toString());
                // The response can arrive after the user has left, so no UI is touched once the
                // activity is finishing.
                if (isFinishing()) {
                    return;
                }
                // 解析获取json格式的数据
                Responses responses = GsonUtils.fromJson(response.toString(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // finish only schedules the close, so the toast below still shows. A freeze
                    // (authflag "1") gets the freeze message, and a save gets the edit message.
                    finish();
                    if ("1".equals(authflag)) {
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
                if (isFinishing()) {
                    return;
                }
                // Network and HTTP failures all show the same request_fail toast.
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        // The request runs on the application-wide queue, so it is not cancelled when this screen
        // closes; the isFinishing checks cover that case.
        MyApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    //删除授权人mid
    private void delAuth(String did, String authMid) {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("authmid", authMid);

        JSONObject params = new JSONObject(map);
        Logger.d("=====" + params.toString());

        String addr = P01Url.apiDeviceShareDel + token + "&mid=" + member;
        // 请求json数据
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, addr, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====删除授权:" + response.toString());
                if (isFinishing()) {
                    return;
                }
                // 解析获取json格式的数据
                Responses responses = GsonUtils.fromJson(response.toString(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    finish();
                } else {
                    Util.getError(responses.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Hour precision in the default locale and time zone; a new formatter is made on each call,
     * and the caller appends minutes and seconds.
     */
    private String getTimes(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        return sdf.format(date);
    }
}
