/*
 * Moves a device, identified by the did Intent extra, to another account through a POST to the
 * transfer endpoint. The user enters the target account (email or mobile number) and a six-digit
 * SMS code. Opening the screen disconnects the Bluetooth peripheral. Tapping the code link does
 * two things: it requests an SMS for the phone stored in shared preferences, and it starts a
 * background countdown thread that posts message 10 to handler each second. Handler runs on the
 * main thread, shows the seconds left and re-enables the link at zero. The shared time and
 * counting fields are volatile because both threads use them.
 */
package com.calretor.gb.a1;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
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

/**
 * 转移设备
 */
public class A1TransferDeviceActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ZysbActivity";
    private Context context;
    private RelativeLayout rel_back;
    private Button btn_register;
    private TextView tv_getVerificationCode;
    private EditText edt_user, edt_psw2;
    /**
     * Seconds left in the countdown; set by the UI thread (60 on a tap, -1 on destroy) and
     * decremented by the counter thread.
     */
    private volatile int time;
    /**
     * True while a counter thread is running, so a further tap reuses it instead of starting
     * another.
     */
    private volatile boolean counting;
    private String did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zysb);
        context = this;

        did = getIntent().getStringExtra("did");

        initView();
        initData();
    }

    private void initData() {
        BluetoothService.getInstance().disconnectPeripheral();//断开蓝牙

        tv_getVerificationCode.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }

    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        edt_user = (EditText) findViewById(R.id.edt_user);
        edt_psw2 = (EditText) findViewById(R.id.edt_psw2);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_getVerificationCode = (TextView) findViewById(R.id.tv_getVerificationCode);

        //编辑框的回车键和无按键事件的编辑动作直接消费掉
        edt_user.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means an IME action such as Done rather than a key press; returning
                // true marks it handled, so the default editor action does not run.
                if (event == null) {
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        edt_psw2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.tv_getVerificationCode:
                // Reset before the check: if a countdown is already running, this restarts it from
                // 60 without starting a second thread.
                time = 60;
                if (!counting) {
                    counting = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs for time 60 down to 0, posting 61 messages about one second
                            // apart; after the last decrement time is -1 and the loop ends.
                            while (time >= 0) {
                                handler.sendEmptyMessage(10);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                time--;
                            }
                            counting = false;
                        }
                    }).start();
                }
                // The SMS goes to the phone saved under "phone" in preferences, not to the account
                // typed in edt_user.
                getCode(SharePrefUtil.getString("phone", ""));
                break;
            case R.id.btn_register:
                String user = edt_user.getText().toString();
                String psw2 = edt_psw2.getText().toString();

                // Checks run in order: empty fields, then a code length of exactly 6, then an
                // account that is an email or a mobile number; the first failure shows a toast and
                // stops.
                if ("".equals(user) || "".equals(psw2)) {
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                    return;
                }
                if (psw2.length() != 6) {
                    ToastUtil.showToast(context, getString(R.string.zysb_code_error));
                    return;
                }
                if (!(Util.isEmail(user)) && !(Util.isMobile(user))) {
                    ToastUtil.showToast(context, getString(R.string.user_format_error));
                    return;
                }

                transferDevice(user, psw2);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(String mphone) {
        Map<String, String> param = new HashMap<>();
        param.put("mphone", mphone);
        JSONObject s = new JSONObject(param);
        Logger.d("=====s:" + s.toString());

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, P01Url.apiMemberSendSms, s,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger.d("=====获取验证码:" + jsonObject.toString());
                        Gson gson = new Gson();
                        Responses res = gson.fromJson(jsonObject.toString(), Responses.class);
                        // isSuccess 1 means the server accepted the request; any other value hands
                        // the error code to Util.getError.
                        if (res.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.code_success));
                        } else {
                            Util.getError(res.getErrorCode());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });

        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 转移设备
     */
    private void transferDevice(String account, String mcode) {
        String token = SharePrefUtil.getString("token", "");
        String memberId = SharePrefUtil.getString("member", "");
        Map<String, String> param = new HashMap<String, String>();
        param.put("account", account);
        param.put("mcode", mcode);
        param.put("did", did);
        JSONObject s = new JSONObject(param);
        Logger.d("=====s:" + s.toString());

        // The token and the member id are appended to the URL, while the JSON body carries
        // account, mcode and did.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, P01Url.transferDevice + token + "&mid=" + memberId, s,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger.d("=====转移成功:" + jsonObject.toString());
                        Gson gson = new Gson();
                        Responses res = gson.fromJson(jsonObject.toString(), Responses.class);
                        if (res.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.zysb_success));
                            // Result code 20 tells the calling activity that the transfer
                            // succeeded before this screen closes.
                            setResult(20);
                            finish();
                        } else {
                            Util.getError(res.getErrorCode());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });

        MyApplication.getInstance().addToRequestQueue(request);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                // time is read when the message is handled. At 0 the link shows the send-code
                // label again and accepts taps; any other value shows the count and blocks taps.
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
    protected void onDestroy() {
        // Setting -1 ends the counter loop after its current sleep, and removing queued messages
        // keeps handler from updating views after destroy.
        time = -1;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
