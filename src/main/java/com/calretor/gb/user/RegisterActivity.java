/*
 * Registers a new member by phone number. The screen opens the user agreement dialog on creation.
 * The code button posts the phone number to the SMS endpoint and starts a 60-second countdown. The
 * register button posts the phone, code and password once all three fields are filled and the
 * agreement box is checked. The countdown runs on a background thread that lowers the shared time
 * field each second and posts message 10 to a main-thread Handler, which shows the remaining
 * seconds on the code button or restores it at zero. onDestroy sets destroyed and clears the
 * handler's queue, so the thread stops and no update reaches the finished screen.
 */
package com.calretor.gb.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.other.UserPrivacyActivity;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.UserAgreementDialog;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "RegisterActivity";
    private Context context;
    private EditText edt_user;
    private EditText edt_psw;
    private EditText edt_psw2;
    private Button btn_register;
    private TextView tv_getVerificationCode;
    FrameLayout registerAgreeFl;
    CheckBox registerAgreeCb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status flag is added before setContentView, so the layout draws under
        // the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_register);
        context = this;
        initView();
        initData();
        // The agreement dialog opens on every creation, whatever isAgreeUserAgreement already
        // holds.
        showYsDialog();
    }

    @Override
    protected void onDestroy() {
        // The counter loop checks destroyed on each pass and stops. Removing callbacks drops
        // updates already queued for the destroyed views.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        tv_getVerificationCode.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        registerAgreeFl.setOnClickListener(this);
    }

    private void initView() {
        edt_user = (EditText) findViewById(R.id.edt_user);
        edt_psw = (EditText) findViewById(R.id.edt_psw);
        edt_psw2 = (EditText) findViewById(R.id.edt_psw2);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_getVerificationCode = (TextView) findViewById(R.id.tv_getVerificationCode);
        registerAgreeFl = (FrameLayout) findViewById(R.id.register_agree_fl);
        registerAgreeCb = (CheckBox) findViewById(R.id.register_agree_cb);
    }

    /**
     * Agreeing stores isAgreeUserAgreement and ticks the box. The privacy link opens
     * UserPrivacyActivity. Leaving without agreeing keeps the box as it was.
     */
    void showYsDialog(){
        new UserAgreementDialog(this, new UserAgreementDialog.AgreeCallBack() {
            @Override
            public void toUserPrivacy() {
                startActivity(new Intent(RegisterActivity.this, UserPrivacyActivity.class));
            }

            @Override
            public void agree() {
                SharePrefUtil.putBoolean("isAgreeUserAgreement",true);
                registerAgreeCb.setChecked(true);
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_agree_fl:
                // Tapping anywhere in the frame toggles the box, so the whole area acts as the
                // checkbox.
                registerAgreeCb.setChecked(!registerAgreeCb.isChecked());
                break;
            //点击注册
            case R.id.btn_register:
                String phone = edt_user.getText().toString();
                String psw = edt_psw.getText().toString();
                // The second field's text is sent as mpassword and the third field's as mcode. The
                // checks below use plain equality with "", so fields of only spaces count as
                // filled.
                String psw2 = edt_psw2.getText().toString();
                if ("".equals(phone) || "".equals(psw) || "".equals(psw2)) {
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                } else if (!registerAgreeCb.isChecked()) {
                    showYsDialog();
                } else {
                    //  注册
                    register(phone, psw2, psw);
                }
                break;
            //获取验证码
            case R.id.tv_getVerificationCode:
                if (!"".equals(edt_user.getText().toString())) {
                    // Each tap resets time to 60, even while a countdown runs. The running thread
                    // then continues from 60, and the counting flag keeps a second thread from
                    // starting.
                    time = 60;
                    if (!counting) {
                        counting = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Starting from 60, the loop posts 61 messages. The button shows
                                // 60s down to 1s, then the send text once time reaches 0.
                                while (time >= 0 && !destroyed) {
                                    //发送一个空消息
                                    handler.sendEmptyMessage(10);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    time--;
                                }
                                // Cleared only after the loop ends, so the next tap after a full
                                // countdown starts a new thread.
                                counting = false;
                            }
                        }).start();
                    }
                    // The code is requested on every tap with a non-empty phone, including during
                    // a countdown.
                    getCode();
                } else {
                    ToastUtil.showToast(context, getString(R.string.phone_empty));
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Map<String, String> map = new HashMap<>();
        // The request body is {"mphone": phone}, taken from the first field.
        map.put("mphone", edt_user.getText().toString());
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsHttpReq = new JsonObjectRequest(Request.Method.POST, P01Url.apiMemberSendSms, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.d("=====获取验证码:" + jsonObject.toString());
                Responses date = new Gson().fromJson(jsonObject.toString(), Responses.class);
                if (date.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.code_success));
                } else {
                    Util.getError(date.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsHttpReq);
    }

    /**
     * 注册
     */
    private void register(final String phone, String vrf, String psw) {
        Map<String, String> map = new HashMap<>();
        map.put("mphone", phone);
        map.put("mcode", vrf);
        map.put("mpassword", psw);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====register " + phone);
        JsonObjectRequest jsHttpReq = new JsonObjectRequest(Request.Method.POST, P01Url.apiMemberRegister,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.d("=====register back:" + jsonObject.toString());
                Responses date = new Gson().fromJson(jsonObject.toString(), Responses.class);
                // On success the phone number is stored under "phone" and the screen closes.
                if (date.getIsSuccess() == 1) {
                    SharePrefUtil.putString("phone", phone);
                    ToastUtil.showToast(context, getString(R.string.register_success));
                    finish();
                } else {
                    Util.getError(date.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsHttpReq);

    }

    /**
     * Seconds left in the countdown. The click handler sets it, the counter thread lowers it, and
     * the Handler reads it.
     */
    private int time;
    /**
     * True while a counter thread runs. It is volatile because the thread clears it while the main
     * thread reads it.
     */
    private volatile boolean counting;
    /**
     * Set in onDestroy so the counter thread's loop exits.
     */
    private volatile boolean destroyed;
    /**
     * Created during field setup on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                //当等待时间为0时，按钮可按并文字为“发送”，否则按钮不可按，并将等待时间写在按钮上
                if (time == 0) {
                    tv_getVerificationCode.setText(R.string.register_send_code);
                    tv_getVerificationCode.setClickable(true);
                } else {
                    tv_getVerificationCode.setText(time + "s");
                    tv_getVerificationCode.setClickable(false);
                }
            }
        }
    };
}
