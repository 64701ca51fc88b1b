/*
 * Adds a fingerprint to a lock over Bluetooth and then registers it with the server. Tapping the
 * add button checks Bluetooth, shows a loading dialog, prepares the add-finger command through
 * BoxMsgHandle and connects to the lock's MAC through ConnectBleTask. Connection failures come
 * back through the Handler. The lock's replies arrive as broadcasts on a receiver registered for
 * the whole life of the activity. On "addFingerSuccess" the returned slot number is posted to the
 * server as a bind of type "3", and the screen closes on success.
 */
package com.calretor.gb.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 门锁添加指纹页面
 */
public class BoxFingerAddActivity extends BaseActivity {
    public static String TAG = "BoxAddFingerActivity";
    private Context context;
    @BindView(R.id.btn_add_finger)
    Button btnAddFinger;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;

    /**
     * Read from the "lock" extra. Its MAC, Bluetooth auth key, time window and did are all used
     * later.
     */
    private NetDeviceBean.DataBean lockBean;//当前锁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_add);
        ButterKnife.bind(this);
        context = this;
        // The receiver listens for the Bluetooth service's status action and the two add-finger
        // results. It is registered here and unregistered in onDestroy, so broadcasts are still
        // handled while the activity is stopped.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothService.action);
        mFilter.addAction("addFingerSuccess"); //添加指纹成功
        mFilter.addAction("addFingerFail");//添加指纹失败
        registerReceiver(receiver, mFilter);
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen dismisses the loading dialog and stops any Bluetooth connection in
        // progress, so an unfinished add is dropped.
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    @OnClick({R.id.rel_back, R.id.btn_add_finger})
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rel_back:
                finish();
                break;
            case R.id.btn_add_finger:

                // When isBleEnable returns false, the click does nothing more.
                if(!isBleEnable()){
                    return;
                }
                addFingerBox();

        }
    }
    /**
     * 添加指纹Box
     */
    void addFingerBox() {

        showLoading(getString(R.string.adding_finger));
        // The service flag and the Box device type are set, and the add-finger command is
        // prepared, before the connection starts.
        BluetoothService.isAddModle = true;
        BluetoothService.getInstance().setDevTypeBox();
        setaddFingerAction();
        ConnectBleTask.connectDevice(lockBean.getDmac(),handler);

    }
    /**
     * 添加指纹时间戳
     */
    void setaddFingerAction(){

        // With no start time, the command gets empty strings for both times. Otherwise both times
        // are sent, so the end time must be non-null whenever the start time is set.
        if(lockBean.getDstarttime() == null || TextUtils.isEmpty(lockBean.getDstarttime().toString())){

            BoxMsgHandle.addFinger(lockBean.getDbtauthkey(),"","");

        }else {

            BoxMsgHandle.addFinger(lockBean.getDbtauthkey(),lockBean.getDstarttime().toString(),lockBean.getDendtime().toString());
        }
    }

    /**
     * Codes sent by the connection task: 10 means no device was found, 20 a failed connection and
     * 30 a failed send. Each one ends the loading dialog with a toast.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 10: //未扫描到设备
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;

                case 20://连接失败
                case 30://发送失败
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));
                    break;

                }
            }
    };


    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent mintent) {

            if (mintent.getAction().equals(BluetoothService.action)) {

                // Any status broadcast stops the connection. A "true" status only closes the link
                // and waits for the add-finger result broadcast, while any other value reports
                // failure. The "status" extra must be present.
                ConnectBleTask.stopConnect();
                if (!mintent.getStringExtra("status").equals("true")) {

                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.add_finger_fail));

                }
            }
            if (mintent.getAction().equals("addFingerSuccess")) {

                // pwdNO is a hex string. For example, "0A" parses to 10, and "10" is passed to
                // Util.buo to build the display index.
                String pwdNo = mintent.getStringExtra("pwdNO");
                Logger.d("pwdNo=====" + pwdNo);
                //转10进制字符串后补位
                String indexs = Util.buo(String.valueOf(Integer.parseInt(pwdNo, 16)));
                Logger.d("indexs2=====" + pwdNo);
                // The bind name is the localized finger label plus the decimal index, while the
                // value sent is the original hex pwdNo.
                addBind(getString(R.string.finger) + indexs, pwdNo, lockBean.getDid());
                return;
            }
            if (mintent.getAction().equals("addFingerFail")) {

                stopLoading();
                ToastUtil.showToast(context, getString(R.string.add_finger_fail));

            }
        }
    };

    /**
     * 添加指纹
     */
    private void addBind(String name, String value, String did) {


        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");


        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("name", name);
        map.put("value", value);
        map.put("bindType", "3");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("addfinger ====" + jsonObject.toString());
        String url = P01Url.addBind + token + "&mid=" + mid;
        Logger.d("addfinger url ====" + url);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {


                Logger.d("addfinger ====" + response.body());
                // Responses that arrive after the activity has started finishing are ignored, so
                // no dialog or toast touches a closing screen.
                if (BoxFingerAddActivity.this.isFinishing()) return;
                stopLoading();

                Responses resp = GsonUtils.fromJson(response.body(), Responses.class);
                Logger.d("=====添加指纹:" + resp.toString());

                // Success shows a toast and closes the screen. Otherwise the error code goes to
                // Util.getError and the screen stays open.
                if (resp.getIsSuccess() == 1) {

                    ToastUtil.showToast(context, getString(R.string.add_finger_success));
                    finish();
                }else
                    //返回错误静态码
                    Util.getError(resp.getErrorCode());
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {

                if (BoxFingerAddActivity.this.isFinishing()) return;

                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }
}
