/*
 * Lets a user reset a forgotten password in two network steps on one screen: a tap on the code
 * label posts the phone number to the SMS endpoint, and the confirm button posts account, code and
 * password to the reset endpoint. A background thread counts down from 180 once a second and posts
 * a tick to the main-thread handler, which relabels the code view and blocks it until the count
 * reaches zero. The fields destroyed and counting are shared between that thread and the activity.
 * onDestroy stops the thread and drops queued ticks so no view is touched afterwards.
 */
package com.calretor.gb.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private String TAG = "ForgetPswActivity";
    private EditText edt_user, edt_psw, edt_psw2;

    private Button btn_enter;
    /**
     * Seconds left in the resend countdown; the UI thread sets it and the countdown thread
     * decrements it.
     */
    private int time;
    /**
     * Set in onDestroy so the countdown loop exits after at most one more sleep.
     */
    private volatile boolean destroyed;
    /**
     * True while a countdown thread is alive, so a second tap does not start a second thread.
     */
    private volatile boolean counting;
    private TextView tv_getVerificationCode;

    /**
     * Runs on the main thread because it is created there, so the worker thread can only reach the
     * views through it. On message 10 it shows the remaining seconds and blocks clicks, or
     * restores the send label and clickability once time reaches 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 标题栏设置透明
         */
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_forget_psw);
        context = this;
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops tick messages still queued, so the handler does not update views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        btn_enter.setOnClickListener(this);
        tv_getVerificationCode.setOnClickListener(this);
    }

    private void initView() {
        edt_user = (EditText) findViewById(R.id.edt_user);
        edt_psw = (EditText) findViewById(R.id.edt_psw);
        edt_psw2 = (EditText) findViewById(R.id.edt_psw2);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        tv_getVerificationCode = (TextView) findViewById(R.id.tv_getVerificationCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_getVerificationCode:
                if (!"".equals(edt_user.getText().toString())) {
                    // Resetting to 180 restarts the count even when a thread is already running,
                    // because that thread reads the same field.
                    time = 180;
                    if (!counting) {
                        counting = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The loop also runs when time is 0, so the last tick shows the
                                // send label again. For example, 180 gives 181 ticks about a
                                // second apart ("180s" down to "1s", then the label), and time
                                // ends at -1.
                                while (time >= 0 && !destroyed) {
                                    handler.sendEmptyMessage(10);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The decrement also happens after an interrupted sleep, so an
                                    // interrupt shortens the current second but never stalls the
                                    // count.
                                    time--;
                                }
                                // Cleared only after the loop ends, so a tap during the countdown
                                // reuses the running thread.
                                counting = false;
                            }
                        }).start();
                    }
                    // The SMS request is sent whether or not a new thread was started.
                    getCode();
                } else {
                    ToastUtil.showToast(context, getString(R.string.phone_empty));
                }
                break;
            case R.id.btn_enter:
                String phone = edt_user.getText().toString();
                String psw = edt_psw.getText().toString();
                String psw2 = edt_psw2.getText().toString();
                // All three fields must be non-empty; the checks use no trimming, so
                // whitespace-only input passes.
                if ("".equals(phone) || "".equals(psw) || "".equals(psw2)) {
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                } else {
                    // The text of edt_psw2 is sent as the code parameter and the text of edt_psw
                    // as the new password.
                    forgetPsw(phone, psw2, psw);
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Map<String, String> params = new HashMap<>();
        // The request body is a single JSON field, mphone, holding the raw phone text.
        params.put("mphone", edt_user.getText().toString());
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("=====" + jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.apiMemberSendSms, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====http获取验证码:" + response.toString());
                Gson gson = new Gson();
                Responses registerInfo = gson.fromJson(response.toString(), Responses.class);
                // Only isSuccess == 1 counts as success; any other value is passed with its error
                // code to Util.getError.
                if (registerInfo.getIsSuccess() == 1) {
                    Logger.d("=====获取http注册信息成功");
                    ToastUtil.showToast(context, getString(R.string.code_success));
                } else {
                    Util.getError(registerInfo.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures such as no network or an HTTP error only show a generic toast
                // and leave the countdown running.
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts account, code and password as JSON; the result arrives on Volley's main-thread
     * listeners.
     */
    private void forgetPsw(final String username, String code, String pssword) {
        Map<String, String> params = new HashMap<>();
        params.put("account", username);
        params.put("code", code);
        params.put("password", pssword);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("=====" + username);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.apiMemberForgetPassword,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====忘记密码:" + response.toString());
                Gson gson = new Gson();
                Responses registerInfo = gson.fromJson(response.toString(), Responses.class);
                if (registerInfo.getIsSuccess() == 1) {
                    // Saving the account under "phone" lets LoginActivity prefill the user field
                    // when it shows again.
                    SharePrefUtil.putString("phone", username);
                    ToastUtil.showToast(context, getString(R.string.forget_psw_success));
                    // Closing the screen returns to the activity below it, normally the login
                    // screen that opened it.
                    finish();
                } else {
                    Util.getError(registerInfo.getErrorCode());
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
}
