/*
 * Shows one device-sharing authorization passed in through the intent and lets the user change its
 * start and end hours, delete it, freeze it, or pass its details on by clipboard, SMS screen or
 * share. onCreate reads the authorization and wires the views, onResume fills the labels and hides
 * controls according to the "type" extra, and all button clicks route through onClick. Save and
 * freeze both go through updateAuth and delete goes through delAuth; each posts JSON with Volley
 * and closes the screen when the server reports success. A confirmation dialog stands between the
 * delete or freeze button and its request.
 */
package com.calretor.gb.box;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Authorize;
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

public class BoxAuthDetailActivity extends BaseActivity implements OnClickListener, OnDateSetListener {

    /**
     * tv_msg is the message label inside the confirmation dialog; it is only assigned when showDel
     * first builds that dialog.
     */
    private TextView tv_start_psw, tv_msg;
    private RelativeLayout rel_save;
    private Button btn_del, btn_ice;
    private RelativeLayout rel_back, rel_start_time, rel_end_time, rel_copy_msg, rel_send_msg;
    private RelativeLayout rel_send_weChat;
    private TextView tv_receive_phone, tv_sender, tv_send_time, tv_start_time, tv_end_time;
    private RelativeLayout auth_rl_inti_pwd;
    /**
     * Authorization being shown, read from the "user" extra and dereferenced without null checks
     * throughout.
     */
    private Authorize.DataBean authorize;
    private String did;
    private String TAG = "BoxAuthDetailActivity";
    private Dialog delDialog;
    private Context context;
    private TimePickerView pvTime;
    /**
     * Shared between onClick, which sets it before opening the picker, and the picker callbacks,
     * which use it to decide whether the chosen time fills the start or the end label.
     */
    private boolean timeType = true;//true - startTimd false - endTime
    /**
     * Millisecond values of the last picked times; saveAuth does not read these and parses the
     * label text instead.
     */
    private long startt, endt;
    /**
     * Value of the "type" extra; onResume compares it with "1" to "4" to decide which controls
     * stay visible, and any other value hides nothing.
     */
    private String type = "";
    /**
     * Set just before a freeze request and consumed by updateAuth, so the success toast can tell a
     * freeze from a plain save.
     */
    private boolean freezeAction = false;
    /**
     * initView must run before initData because initData sets text and listeners on the views it
     * finds; reading did straight after the extra means a missing "user" extra fails here rather
     * than later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autho_detail);
        context = this;
        Intent intent = getIntent();
        authorize = (Authorize.DataBean) intent.getSerializableExtra("user");
        type = intent.getStringExtra("type");
        did = authorize.getDid();
        initView();
        initData();
        //初始化时间显示器
        initTimePicker();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so these labels are rebuilt from the stored authorization each
        // time; a non-empty stored start or end time replaces whatever the picker put in the label
        // before the activity was paused.
        if (!TextUtils.isEmpty(authorize.getMphone())) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(authorize.getMphone());
            // Prefixes ext1 and a slash when present, replacing the plain phone set in initData:
            // ext1 "A" and phone "B" display as "A/B".
            if (authorize.getExt1() != null && !"".equals(authorize.getExt1())) {
                stringBuilder.insert(0, authorize.getExt1() + "/");
            }
            tv_receive_phone.setText(stringBuilder.toString());

        }
        tv_sender.setText(authorize.getDparentphone());
        if (!TextUtils.isEmpty(authorize.getDsharetime())) {
            tv_send_time.setText(authorize.getDsharetime());
        }
        if (!TextUtils.isEmpty(authorize.getDstarttime())) {
            tv_start_time.setText(authorize.getDstarttime());
        }
        if (!TextUtils.isEmpty(authorize.getDendtime())) {
            tv_end_time.setText(authorize.getDendtime());
        }

        // Type "1" hides the time rows only for share type 0, which the save path treats as
        // long-term; type "2" keeps everything but freeze; types "3" and "4" leave a read-only
        // view with no save, delete, freeze or time rows.
        if ("1".equals(type)) {
            if (authorize.getDsharetype() == 0) {
                //长期有效的授权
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
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here and the field cleared.
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;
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
        auth_rl_inti_pwd = (RelativeLayout) findViewById(R.id.auth_rl_inti_pwd);
        // The initial-password row is always hidden on this screen, though initData still fills
        // its text.
        auth_rl_inti_pwd.setVisibility(View.GONE);
        rel_copy_msg = (RelativeLayout) findViewById(R.id.rel_copy_msg);
        rel_copy_msg.setOnClickListener(this);
        rel_send_msg = (RelativeLayout) findViewById(R.id.rel_send_msg);
        rel_send_msg.setOnClickListener(this);
        rel_send_weChat = (RelativeLayout) findViewById(R.id.rel_send_weChat);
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

        tv_receive_phone.setText(authorize.getMphone());
        // Delete is hidden for states 2, 3 and 4; onResume can hide it further by type but never
        // shows it again.
        if (authorize.getMdstate() == 2 || authorize.getMdstate() == 3 || authorize.getMdstate() == 4) {
            btn_del.setVisibility(View.GONE);
        } else {
            btn_del.setVisibility(View.VISIBLE);
        }
    }


    private void initTimePicker() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picker only offers hour precision, so ":00:00" pads the "yyyy-MM-dd HH" text
                // from getTimes to a full timestamp whose minutes and seconds are always zero;
                // saveAuth later parses this label text.
                if (timeType) {
                    startt = date.getTime();
                    tv_start_time.setText(getTimes(date) + ":00:00");
                } else {
                    endt = date.getTime();
                    tv_end_time.setText(getTimes(date) + ":00:00");
                }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
            }
        }).isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();

        // The dialog container is stretched to full width and anchored at the bottom, and the
        // window slides in from the bottom; both steps are skipped if the picker has no dialog.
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

    /**
     * Callback from the jzxiang picker listener; unlike the hour picker above it writes the label
     * through Util.getDateToString without padding, using the same timeType switch.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {
        String text = Util.getDateToString(millseconds);
        if (timeType) {
            startt = millseconds;
            tv_start_time.setText(text);
        } else {
            endt = millseconds;
            tv_end_time.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_save:
                //保存授权
                saveAuth();
                break;
            case R.id.btn_del:
                //删除授权
                showDel(getString(R.string.del_shou_user), "1");
                break;
            case R.id.btn_ice:
                //冻结
                showDel(getString(R.string.del_ice_user), "2");
                break;
            // Both time rows share one picker; timeType must be set before show() so the selection
            // lands in the matching label.
            case R.id.rel_start_time:
                //开始时间
                timeType = true;
                pvTime.show();
                break;
            case R.id.rel_end_time:
                //结束时间
                timeType = false;
                pvTime.show();
                break;
            // The copy, SMS and share actions all send the same text built by getAuthInfo.
            case R.id.rel_copy_msg:
                //复制信息
                Util.copy(BoxAuthDetailActivity.this, getAuthInfo());
                break;
            case R.id.rel_send_msg:
                //发送短信
                Intent intent = new Intent(context, SendSMSActivity.class);
                intent.putExtra("msg", getAuthInfo());
                startActivity(intent);
                break;
            case R.id.rel_send_weChat:
                //发送微信
                Util.shareText(getAuthInfo(), 0);
                break;

        }
    }

    /**
     * Builds sender and receiver lines, then start and end lines only when a start time is stored;
     * each label is joined with a full-width colon and the last line has no trailing newline. The
     * end line is added whenever start is non-empty, even if end is empty.
     */
    String getAuthInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.sender_title)).append("：").append(authorize.getDparentphone()).append("\n");
        stringBuilder.append(getString(R.string.receiver_title)).append("：").append(authorize.getMphone()).append("\n");

        if (!TextUtils.isEmpty(authorize.getDstarttime())) {
            stringBuilder.append(getString(R.string.send_psw_text2)).append("：").append(authorize.getDstarttime()).append("\n");
            stringBuilder.append(getString(R.string.send_psw_text3)).append("：").append(authorize.getDendtime());
        }

        return stringBuilder.toString();
    }

    /**
     * Reuses the dialog only when it exists but is hidden; both buttons clear delDialog after
     * dismissing, so after either button the next call builds a fresh dialog with the new message
     * and action bound.
     */
    private void showDel(String msg, final String action) {
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(msg);
            delDialog.show();
        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            RelativeLayout rel_check_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            // rel_check_cancel is the confirm button: action "1" deletes the authorization, any
            // other action freezes it by resending its current fields with authFlag "1" and empty
            // times.
            rel_check_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    //确定
                    if ("1".equals(action)) {
                        delAuth(did, authorize.getMid());
                    } else {
                        freezeAction = true;
                        updateAuth("" + authorize.getMid(), authorize.getDid(), "" + authorize.getDsharetype(), "" + authorize.getDshareflag(), "1", "", "");
                    }
                }
            });
            // rel_check_call only closes the dialog without sending anything.
            RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            rel_check_call.setOnClickListener(new OnClickListener() {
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
     * Share type 0 is saved with no times; any other type needs both labels filled and a start
     * strictly before the end, so equal times show the e_big_s toast and nothing is sent.
     */
    void saveAuth() {
        String startTime = tv_start_time.getText().toString();
        String endTime = tv_end_time.getText().toString();
        if (authorize.getDsharetype() == 0) {
            //长期授权，保存成功即可
            updateAuth("" + authorize.getMid(), authorize.getDid(), "" + authorize.getDsharetype(), "" + authorize.getDshareflag(), "" + authorize.getDauthflag(), "", "");
        } else {
            if ("".equals(startTime)) {
                ToastUtil.showToast(context, getString(R.string.select_s_time));
                return;
            }
            if ("".equals(endTime)) {
                ToastUtil.showToast(context, getString(R.string.select_e_time));
                return;
            }

            // A ParseException only prints a stack trace; the user sees no toast and no request is
            // made.
            try {
                long start = Util.stringToLong(startTime, "");
                long end = Util.stringToLong(endTime, "");
                if (start < end)
                    updateAuth("" + authorize.getMid(), authorize.getDid(), "" + authorize.getDsharetype(), "" + authorize.getDshareflag(), "" + authorize.getDauthflag(), startTime, endTime);
                else
                    ToastUtil.showToast(context, getString(R.string.e_big_s));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Captures and clears freezeAction first, so the flag belongs to this one request and a later
     * save is not reported as a freeze.
     */
    private void updateAuth(String mid, final String did, final String shareType, String shareFlag, String authFlag, String dstarttime, String dendtime) {
        final boolean freeze = freezeAction;
        freezeAction = false;
        final String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        map.put("mid", mid);
        map.put("dsharetype", shareType);
        map.put("dshareflag", shareFlag);
        map.put("dauthflag", authFlag);
        // Times go into the body only when shareType is "1"; for other non-zero types the times
        // passed by saveAuth are dropped.
        if ("1".equals(shareType)) {
            //设置时间
            map.put("dstarttime", dstarttime);
            map.put("dendtime", dendtime);
        }
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====" + jsonObject.toString());
        // The endpoint string is followed directly by the stored token and a mid query parameter
        // holding the stored member value.
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(com.android.volley.Request.Method.POST, P01Url.apiDeviceShareUpdate + token + "&mid=" + member, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Logger.d("=====修改授权:" + response.toString());
                                // Responses arriving after the activity started finishing are
                                // ignored so no toast or finish runs on a closing screen.
                                if (isFinishing())
                                    return;
                                Responses responses = GsonUtils.fromJson(response.toString(), Responses.class);
                                if (responses.getIsSuccess() == 1) {
                                    // finish() runs before the toast, which still shows because it
                                    // uses the activity context. The message depends on the action:
                                    // a freeze shows frozen, a save shows edited.
                                    finish();
                                    if (freeze)
                                        ToastUtil.showToast(BoxAuthDetailActivity.this.context, getString(R.string.ice_success));
                                    else
                                        ToastUtil.showToast(BoxAuthDetailActivity.this.context, getString(R.string.edt_success));
                                } else {
                                    // On a server-side failure the error code is handed to
                                    // Util.getError and the screen stays open.
                                    Util.getError(responses.getErrorCode().toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isFinishing())
                            return;
                        ToastUtil.showToast(BoxAuthDetailActivity.this.context, getString(R.string.request_fail));
                    }
                });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 删除授权
     */
    private void delAuth(String did, String authmid) {
        // Deletion sends the device id and the authorized member's id as authmid; on success the
        // screen closes with no toast.
        final String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        map.put("authmid", authmid);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(com.android.volley.Request.Method.POST, P01Url.apiDeviceShareDel + token + "&mid=" + member, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Logger.d("=====删除授权:" + response.toString());
                                if (isFinishing())
                                    return;
                                Responses responses = GsonUtils.fromJson(response.toString(), Responses.class);
                                // Success is signalled only by isSuccess equal to 1; any other
                                // value routes the error code to Util.getError.
                                if (responses.getIsSuccess() == 1) {
                                    finish();
                                } else {
                                    Util.getError(responses.getErrorCode().toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or Volley errors show the generic request_fail toast unless the
                        // activity is already finishing.
                        if (isFinishing())
                            return;
                        ToastUtil.showToast(BoxAuthDetailActivity.this.context, getString(R.string.request_fail));
                    }
                });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Formats to hour precision in the device's default locale and time zone; a new formatter is
     * made on each call.
     */
    private String getTimes(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        return sdf.format(date);
    }
}
