/*
 * Login screen and app entry gate: onCreate finishes at once if the device lacks Bluetooth
 * support, and goes to MainActivity when a stored token other than "1" and a userID both exist.
 * Otherwise it requires privacy consent (a dialog, or a persisted flag), then posts the
 * credentials under a 10 second Timer-based timeout. The timeout task and the Volley listeners
 * share timerTask, and whichever runs first cancels it and closes the loading dialog. onResume
 * repeats the session check or runs the update check, and together with onActivityResult it
 * carries out the app-update install once permission to install packages is granted.
 */
package com.calretor.gb.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Member;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.other.UserPrivacyActivity;
import com.calretor.modle.AppUpdateModle;
import com.calretor.url.P01Url;
import com.calretor.util.ObjectSaveUtil;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.UserAgreementDialog;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String TAG = "LoginActivity";
    private EditText edt_psw, edt_user;

    private Button btn_go_main;
    private RelativeLayout rel_register;
    private RelativeLayout rel_forgetPsw;

    AppUpdateModle appUpdateModle;

    private TextView login_ysxy;
    private ImageView login_ys_img;
    private FrameLayout login_ys_fl;
    /**
     * Consent state for the privacy checkbox; login is refused while it is false.
     */
    boolean isSelYs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        context = this;
        initView();
        initData();
        appUpdateModle = new AppUpdateModle(this);
        // Notification channels exist only from Android O on, so the DFU channel is created only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //初始化的方法
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }

        //判断当前设备是否支持蓝牙
        boolean isSupperbluetooth = BluetoothService.getInstance().isSupperBle(this);
        // An unsupported device leaves here before the session check and the consent dialog run.
        if (!isSupperbluetooth) {
            //如果当前设备不支持蓝牙功能，则提示并关闭页面
            ToastUtil.showToast(context, getString(R.string.no_supperble));
            finish();
            return;
        }
        String token = SharePrefUtil.getString("token", "");
        String userId = SharePrefUtil.getString("userID", "");
        // A token equal to "1" counts as no session, so the user stays on the login form.
        if (!TextUtils.isEmpty(token) && !token.equals("1") && !TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Shown only when no usable session exists, since the branch above returns first.
        showYsDialog();

        if (!TextUtils.isEmpty(SharePrefUtil.getString("phone", ""))) {
            edt_user.setText(SharePrefUtil.getString("phone", ""));
            edt_psw.setText(SharePrefUtil.getString("psw", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String token = SharePrefUtil.getString("token", "");
        String userId = SharePrefUtil.getString("userID", "");
        if (!TextUtils.isEmpty(token) && !token.equals("1") && !TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The update check runs only when the screen stays up, not when it is about to hand
            // over to MainActivity.
            appUpdateModle.checkUpdate();
        }

        // canRequestPackageInstalls exists only from API 26, so the install flow is limited to
        // those versions.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean isInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (isInstallPermission) {
                appUpdateModle.dimissTipsDialog();
            }

            // isSetInstallPermission is set in onActivityResult after the user left without the
            // permission; once the user returns with it granted, the pending APK is installed and
            // the flag is cleared so it installs only once.
            if (AppUpdateModle.isSetInstallPermission && isInstallPermission) {
                appUpdateModle.dimissTipsDialog();
                //已获得安装权限，安装apk
                appUpdateModle.installApk(this);
                AppUpdateModle.isSetInstallPermission = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("=======onActivityResult: " + requestCode);
        // Only request code 50000 is handled here; other results are just logged.
        if (requestCode == 50000) {
            if (Build.VERSION.SDK_INT >= 26) {
                // Without permission the flag is set and a tips dialog shown, and onResume
                // finishes the install after the user grants it in settings.
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Logger.d("=======?????没安装权限 ");
                    AppUpdateModle.isSetInstallPermission = true;
                    appUpdateModle.showAppInstallTipsDialog(this);
                } else {
                    appUpdateModle.installApk(this);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The Timer is created with the activity, so it is never null here, and cancelling it also
        // discards a pending login timeout.
        timer.cancel();
        super.onDestroy();
    }

    private void initData() {
        rel_register.setOnClickListener(this);
        rel_forgetPsw.setOnClickListener(this);
        btn_go_main.setOnClickListener(this);
        // Prefills the form from the last phone saved by a successful login or password reset,
        // together with the "psw" preference.
        if (SharePrefUtil.getString("phone", "") != null && !"".equals(SharePrefUtil.getString("phone", ""))) {
            edt_user.setText(SharePrefUtil.getString("phone", ""));
            edt_psw.setText(SharePrefUtil.getString("psw", ""));
        }
    }

    private void initView() {
        edt_psw = (EditText) findViewById(R.id.edt_psw);
        edt_user = (EditText) findViewById(R.id.edt_user);
        btn_go_main = (Button) findViewById(R.id.btn_go_main);
        rel_register = (RelativeLayout) findViewById(R.id.rel_register);
        rel_forgetPsw = (RelativeLayout) findViewById(R.id.rel_forgetPsw);
        login_ys_img = (ImageView) findViewById(R.id.login_ys_img);
        login_ys_fl = (FrameLayout) findViewById(R.id.login_ys_fl);
        login_ys_fl.setOnClickListener(this);
        login_ysxy = (TextView) findViewById(R.id.login_ysxy);
        login_ysxy.setOnClickListener(this);
    }

    /**
     * A single Timer thread serves every login attempt; timerTask holds only the timeout of the
     * current attempt.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 20 is the login timeout. It cancels and clears timerTask so a late
                // response finds nothing left to cancel, then closes the loading dialog.
                case 20:
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                    break;
            }
        }
    };


    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.login_ysxy:
                startActivity(new Intent(this,UserPrivacyActivity.class));
                break;
            case R.id.login_ys_fl:
                // Ticking the checkbox also asks for runtime permissions; unticking only clears
                // consent.
                if (isSelYs) {
                    isSelYs = false;
                    login_ys_img.setImageResource(R.mipmap.uncheck);
                } else {
                    isSelYs = true;
                    login_ys_img.setImageResource(R.mipmap.check);
                    getPermission();
                }
                break;

            case R.id.btn_go_main:
                // Both fields are trimmed, so whitespace-only input is rejected as empty.
                String phone = edt_user.getText().toString().trim();
                String pwd = edt_psw.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                    return;
                }
                // Consent is checked after the fields, so an empty field is reported first.
                if (!isSelYs) {
                    ToastUtil.showToast(context, getString(R.string.ys_agree_tips));
                    return;
                }
                showLoading(getString(R.string.logining));
                //开启超时定时器
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(20);
                    }
                };
                timer.schedule(timerTask, 10000);
                // Login type "0" is the only value this screen sends.
                login(phone, pwd, "0");
                break;
            // 注册数据
            case R.id.rel_register:
                intent.setClass(context, RegisterActivity.class);
                startActivity(intent);
                break;
            // 忘记密码
            case R.id.rel_forgetPsw:
                intent.setClass(context, ForgetPswActivity.class);
                startActivity(intent);
                break;
        }
    }

    void showYsDialog() {
        // A stored agreement ticks the box without showing the dialog again.
        if (SharePrefUtil.getBoolen("isAgreeUserAgreement", false)) {
            isSelYs = true;
            login_ys_img.setImageResource(R.mipmap.check);
        } else
            new UserAgreementDialog(this, new UserAgreementDialog.AgreeCallBack() {
                @Override
                public void toUserPrivacy() {
                    startActivity(new Intent(LoginActivity.this, UserPrivacyActivity.class));
                }

                @Override
                public void agree() {
                    // Agreement is persisted so later launches skip the dialog, then the box is
                    // ticked and permissions requested.
                    SharePrefUtil.putBoolean("isAgreeUserAgreement", true);
                    login_ys_img.setImageResource(R.mipmap.check);
                    isSelYs = true;
                    getPermission();
                }
            }).show();
    }

    void getPermission() {
        // Passes camera, fine and coarse location, external storage read and write, and contacts
        // permissions to Util.getPermission.
        Util.getPermission(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
    }


    /**
     * 登录
     */
    private void login(final String phone, final String pwd, final String logintype) {
        Map<String, String> params = new HashMap<>();
        params.put("account", phone);
        params.put("password", pwd);
        // The JSON body holds account, password and logintype as string values.
        params.put("logintype", logintype);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.userLogin, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=======登录");
                        Gson gson = new Gson();
                        Member member = gson.fromJson(response.toString(), Member.class);
                        // The timeout is cancelled before any parsing, so a response that beats
                        // the 10 s timer prevents the failure toast.
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }
                        stopLoading();
                        if (member.getIsSuccess() == 1) {
                            // When a different member id was stored before, the "spoi" preference
                            // is cleared so the new user does not inherit it.
                            if (SharePrefUtil.getString("member", "") != null &&
                                    !"".equals(SharePrefUtil.getString("member", "")) &&
                                    !SharePrefUtil.getString("member", "").equals(member.getData().getMid())) {
                                //之前有人登录，当前登录的人不是之前的人
                                SharePrefUtil.putString("spoi", "");
                            }
                            // These keys are the ones the session check reads: a non-empty token
                            // and userID make the next launch skip this screen.
                            SharePrefUtil.putString("phone", phone);
                            SharePrefUtil.putString("userNo", member.getData().getMcode());
                            SharePrefUtil.putString("member", member.getData().getMid());
                            SharePrefUtil.putString("role", String.valueOf(member.getData().getRole()));
                            ObjectSaveUtil.saveObject(context, member.getData());
                            SharePrefUtil.putString("token", member.getData().getToken());
                            SharePrefUtil.putString("userID", member.getData().getId());
                            // finish is called before MainActivity is started, so the login screen
                            // does not stay behind it in the back stack.
                            LoginActivity.this.finish();
                            ToastUtil.showToast(context, getString(R.string.login_success));
                            Intent intent = new Intent();
                            intent.setClass(context, MainActivity.class);
                            LoginActivity.this.startActivity(intent);
                        } else {
                            Util.getError(member.getErrorCode().toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure ends the attempt like the timeout does: it cancels the
                // task, closes the loading dialog and shows a failure toast.
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }


}
