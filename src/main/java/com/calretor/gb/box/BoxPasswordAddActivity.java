/*
 * Screen that adds a PIN code to a box lock. The save click validates the two entries, sends the
 * code to the device over Bluetooth, and records the binding on the server once the device reports
 * success. The lock record comes from the "lock" intent extra and supplies the auth key, validity
 * times, MAC and device id. Results come back two ways: as broadcasts to receiver (connection
 * state, exit, fail, success) and as codes on handler from the connect task. The loading dialog
 * opened in addPwdBox is closed by the failure branches and by the server reply.
 */
package com.calretor.gb.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.DIYKeyboardView;
import com.calretor.view.KeyBoardUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BoxPasswordAddActivity extends BaseActivity {
    public static String TAG = "BoxAddPasswordActivity";
    /**
     * These view fields are filled by ButterKnife.bind in onCreate and stay null until then.
     */
    RelativeLayout relBack;
    RelativeLayout relTop;
    EditText boxAddPwdEd1;
    EditText boxAddPwdEd2;
    Button boxAddPwdSave;
    /**
     * Each keyboard helper is rebuilt on every touch of its field, so it always targets that
     * field.
     */
    KeyBoardUtil keyBoardUtil1;
    KeyBoardUtil keyBoardUtil12;
    DIYKeyboardView kvKeyboard;

    private Context context;

    private NetDeviceBean.DataBean lockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_add_psw);

        ButterKnife.bind(this);
        context = this;

        // lockBean is used without a null check in addPwdBox and in receiver, so the extra must be
        // present.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction("addPasswordExit");
        intentFilter.addAction("addPasswordFail");
        intentFilter.addAction("addPasswordSuccess");
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // The system soft keyboard is suppressed so that only the custom kvKeyboard types into
        // these fields.
        boxAddPwdEd1.setShowSoftInputOnFocus(false);
        boxAddPwdEd2.setShowSoftInputOnFocus(false);
        // Returning false lets the EditText still handle the touch itself, for example to take
        // focus and place the cursor.
        boxAddPwdEd1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyBoardUtil1 = new KeyBoardUtil(kvKeyboard, boxAddPwdEd1);
                keyBoardUtil1.showKeyboard();
                return false;
            }
        });
        boxAddPwdEd2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyBoardUtil12 = new KeyBoardUtil(kvKeyboard, boxAddPwdEd2);
                keyBoardUtil12.showKeyboard();
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        // Leaving the foreground abandons the connection attempt and closes the loading dialog, so
        // an add started here does not go on in the background.
        super.onStop();
        stopLoading(); //停止 loading
        ConnectBleTask.stopConnect(); // 停止连接任务
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connection-state broadcast stops the connect task; only a status other than
            // "true" is shown as a failure.
            if (intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnect();
                String connected_status = intent.getStringExtra("status");
                if (!connected_status.equals("true")) {
                    Logger.d(TAG + "======连接断开");
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.connect_fail));
                }
            }
            if (intent.getAction().equals("addPasswordSuccess")) {
                // The device reports the new code's number in "pwdNO"; it is bound as the value,
                // and the PIN typed in the first field is used as the name.
                String pwdNo = intent.getStringExtra("pwdNO");
                Logger.d("pwdNo=====" + pwdNo);
                String pwdName = boxAddPwdEd1.getText().toString();
                addBind(pwdName, pwdNo, lockBean.getDid());
            } else if (intent.getAction().equals("addPasswordExit") |
                    intent.getAction().equals("addPasswordFail")) {
                // Exit and fail both close the loading dialog and differ only in the toast text.
                stopLoading();
                if (intent.getAction().equals("addPasswordExit"))
                    ToastUtil.showToast(context, getString(R.string.box_add_pwd_exit));
                else
                    ToastUtil.showToast(context, getString(R.string.add_psw_fail));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.box_add_pwd_save:
                // When isBleEnable returns false, the save click does nothing further.
                if (!isBleEnable()) {
                    return;
                }
                addPassword();
                break;
        }
    }

    void addPassword() {
        // Checks run in order and stop at the first failure. For example, "12" fails the 4–6
        // length rule, "1234" is refused outright, "5678" with "5679" is a mismatch, and only a
        // matching pair of 4–6 characters other than "1234" reaches addPwdBox.
        String pwd1 = boxAddPwdEd1.getText().toString();
        String pwd2 = boxAddPwdEd2.getText().toString();
        if (TextUtils.isEmpty(pwd1)) {
            ToastUtil.showToast(context, getString(R.string.msg_empty));
        } else if (pwd1.length() > 6 || pwd1.length() < 4) {
            ToastUtil.showToast(context, getString(R.string.box_add_pwd_no_right));
        } else if (pwd1.equals("1234")) {
            ToastUtil.showToast(context, getString(R.string.box_add_pwd_no_1234));
        } else if (!pwd1.equals(pwd2)) {
            ToastUtil.showToast(context, getString(R.string.psw_not_same));
        } else {
            addPwdBox(pwd1);
        }
    }

    void addPwdBox(String pwd) {
        showLoading(getString(R.string.adding_psw));
        // 设置设备类型
        BluetoothService.getInstance().setDevTypeBox();
        // With a start time, both the start and end times are passed as strings; without one,
        // empty strings are sent for both.
        if (lockBean.getDstarttime() != null && !TextUtils.isEmpty(lockBean.getDstarttime().toString()))
            BoxMsgHandle.addPingcode(lockBean.getDbtauthkey(), pwd, lockBean.getDstarttime().toString(), lockBean.getDendtime().toString());
        else BoxMsgHandle.addPingcode(lockBean.getDbtauthkey(), pwd, "", "");
        // addPingcode runs before the connection starts, and outcomes that do not come as
        // broadcasts return through handler.
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    private void addBind(String name, String value, String did) {
        // member and token come from shared preferences and default to empty strings.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        map.put("name", name);
        map.put("value", value);
        // bindType is sent as the fixed string "4".
        map.put("bindType", "4");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("add pwd ==== did=" + did + ", value=" + value);
        // The token goes into the URL, and the log line below prints "***" in its place.
        String url = P01Url.addBind + token + "&mid=" + member;
        Logger.d("add pwd url ====" + P01Url.addBind + "***&mid=" + member);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("add pwd ====" + response.body());
                // A reply that arrives after the screen is finishing is dropped, so it shows no
                // toast and does not call finish again.
                if (BoxPasswordAddActivity.this.isFinishing())
                    return;
                stopLoading();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                Logger.d("=====add pwd:" + responses.toString());
                // isSuccess equal to 1 closes the screen with a success toast; any other value
                // passes the error code to Util.getError.
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.add_psw_success));
                    finish();
                } else Util.getError(responses.getErrorCode());
            }

            @Override
            public void onError(Response<String> response) {
                if (BoxPasswordAddActivity.this.isFinishing()) return;
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 10 shows the no-scan message, 20 and 30 both show the add-failure message, and
            // any other code is ignored.
            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_psw_fail));
                    break;
            }

        }
    };

}
