/*
 * Drives the pairing of an A1 lock as a chain of Bluetooth and server steps. startAddDevice opens
 * the Bluetooth connection, and the caller must pass the service's broadcasts to handleA1, which
 * moves the chain forward. A successful connection triggers a server request for an offline key.
 * That key is stored in the static A1Key and written to the lock. The lock's setKey reply triggers
 * a time sync and the server registration in addA1Device, and success there sends the admin
 * permission command. The final addMember broadcast reports success, and any failed step reports
 * through the single stored callback.
 */
package com.calretor.gb.adddev;

import android.content.Intent;

import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.url.ResponseError;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddA1Model {


    private static AddA1Model instance;
    /**
     * Replaced by each startAddDevice call, so only the most recent caller hears the outcome of a
     * pairing.
     */
    private AddDevCallBack addDevCallBack;


    /**
     * Tags both server requests, so cleanCallBack can cancel the key fetch and the registration
     * together.
     */
    private static String TAG = AddA1Model.class.getSimpleName();
    private String btMac = "";
    private String btName = "";

    /**
     * Static, so the key fetched in getA1OffKey is still there when addA1Device sends it as
     * dstrkey; it keeps the last fetched value until the next fetch succeeds.
     */
    private static String A1Key = "";


    public interface AddDevCallBack {
        void success();

        /**
         * isReadWrite is true only when the lock rejects the setKey write; every other failure
         * path passes false.
         */
        void fail(String msg, boolean isReadWrite);
    }

    /**
     * Lazily creates one shared instance, so the fields above describe one pairing at a time.
     */
    public static AddA1Model getModel() {
        if (instance == null)
            instance = new AddA1Model();
        return instance;
    }


    /**
     * Only starts the connection; name and mac are kept for the later server registration and log
     * lines, and the next step runs when handleA1 receives the connection broadcast.
     */
    public void startAddDevice(String bName, String mac, AddDevCallBack addDevCallBack) {
        this.addDevCallBack = addDevCallBack;
        this.btName = bName;
        this.btMac = mac;
        BluetoothService.getInstance().setDevTypeA1();
        BluetoothService.getInstance().connect(mac);
    }


    /**
     * Sends token and member id in the query string with an empty JSON object as body. On
     * isSuccess 1 the data is stringified into A1Key and written to the lock, whose answer arrives
     * later in handleA1 as the setKey extra.
     */
    private void getA1OffKey() {
        String mID = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String url = P01Url.getStrKey + token + "&mid=" + mID;

        Map<String, String> map1 = new HashMap<>();
        JSONObject jsonObject = new JSONObject(map1);
        PostRequest request = OkGo.post(url);
        request.tag(TAG);
        request.upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    MyMMKVLog.addLog("A1获取离线密钥成功，开始写入");
                    A1Key = res.getData().toString();
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.setKey(A1Key));
                } else {
                    MyMMKVLog.addLog("A1获取离线密钥失败");
                    if (addDevCallBack != null) {
                        addDevCallBack.fail(ResponseError.getError(res.getErrorCode()), false);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                MyMMKVLog.addLog("A1获取离线密钥失败,网络错误");
                if (addDevCallBack != null) {
                    addDevCallBack.fail("", false);
                }

            }
        });

    }

    /**
     * Sends A1Key, so it must run only after the key was fetched and accepted by the lock; reset
     * is always 1 and the timezone comes from the phone. On success the admin command carries the
     * stored userNo, and handleA1 then waits for addMember or addError.
     */
    public void addA1Device() {
        String mID = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String userNo = SharePrefUtil.getString("userNo", "");
        String url = P01Url.apiDeviceAdd + token + "&mid=" + mID;

        Map<String, String> map1 = new HashMap<>();
        map1.put("dmac", btMac);
        map1.put("dname", btName);
        map1.put("dstrkey", A1Key);
        map1.put("reset", "1");
        map1.put("dtype", "A1");
        map1.put("timezone", Util.getCurrentTimeZone());
        JSONObject jsonObject = new JSONObject(map1);
        PostRequest request = OkGo.post(url);
        request.tag(TAG);
        request.upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                Logger.d("checkDevice====" + response.body());
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    MyMMKVLog.addLog("开始写入管理员序号");
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.AddMPermisson(userNo));
                } else {
                    MyMMKVLog.addLog("A1添加失败");
                    if (addDevCallBack != null) {
                        addDevCallBack.fail(ResponseError.getError(res.getErrorCode()), false);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                MyMMKVLog.addLog("A1添加失败,网络错误");
                if (addDevCallBack != null) {
                    addDevCallBack.fail("", false);
                }

            }
        });

    }


    /**
     * Every use of the callback is null-checked. After this, pending requests are cancelled, and
     * broadcasts are still processed but reported nowhere.
     */
    public void cleanCallBack() {
        this.addDevCallBack = null;
        OkGo.getInstance().cancelTag(TAG);
    }

    private String getString(int res) {
        return MyApplication.getInstance().getString(res);
    }


    /**
     * Each action is tested on its own. A connection status other than "true" and a write timeout
     * both report the same connection failure text.
     */
    public void handleA1(Intent intent) {
        if (intent.getAction().equals(BluetoothService.action)) {
            //设备返回代码
            String status = intent.getStringExtra("status");
            if (status.equals("true")) {
                MyMMKVLog.addLog("A1连接成功开始获取离线密钥");
                getA1OffKey();
            } else {
                MyMMKVLog.addLog(btName + " 连接失败");
                if (addDevCallBack != null) {
                    addDevCallBack.fail(getString(R.string.connect_text6), false);
                }
            }
        }
        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            MyMMKVLog.addLog(btName + "写入数据超时");
            if (addDevCallBack != null) {
                addDevCallBack.fail(getString(R.string.connect_text6), false);
            }
        }

        if (intent.getAction().equals(BluetoothService.msg)) {
            // Only intents carrying the setKey extra matter here: "1" means the lock took the key,
            // and any other value is reported with isReadWrite true.
            if (intent.getStringExtra("setKey") != null) {
                if ("1".equals(intent.getStringExtra("setKey"))) {
                    MyMMKVLog.addLog("setkey 成功，上报服务器");
                    // The time command goes out before addA1Device runs; its result comes back as
                    // the times action, which does not change the flow.
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.addDeviceSetTime(getTime()));
                    addA1Device();
                } else {
                    MyMMKVLog.addLog("setkey  fail");
                    if (addDevCallBack != null) {
                        addDevCallBack.fail(getString(R.string.add_error), true);
                    }
                }
            }

        }

        if (intent.getAction().equals(BluetoothService.times)) {
            boolean writeSuc = intent.getBooleanExtra("times", false);
        }
        // addMember is the last step and the only path that reports success.
        if (intent.getAction().equals(BluetoothService.addMember)) {
            MyMMKVLog.addLog(btName + ":" + btMac + " 添加门锁成功");
            if (addDevCallBack != null) {
                addDevCallBack.success();
            }
        }

        if (intent.getAction().equals(BluetoothService.addError)) {
            MyMMKVLog.addLog(btName + ":" + btMac + "下发管理员代号失败");
            if (addDevCallBack != null) {
                addDevCallBack.fail(getString(R.string.add_error), false);
            }
        }
    }

    /**
     * 当前时间加上星期序号
     */
    private static String getTime() {
        //添加a1新增同步时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats now as date and time, then re-parses it with the shorter pattern. parse reads
        // the leading yyyy-MM-dd and ignores the rest, giving midnight of today.
        String nowDateTime = simpleDateFormat.format(new java.sql.Date(System.currentTimeMillis()));
        SimpleDateFormat getWeek = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        try {
            cd.setTime(getWeek.parse(nowDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 to 6. A Wednesday
        // gives 4 - 1 = "3", which passes through Util.buo and is appended to the timestamp. If
        // parsing failed, cd still holds the current instant from getInstance, so the weekday is
        // the same.
        return nowDateTime + Util.buo(String.valueOf(cd.get(Calendar.DAY_OF_WEEK) - 1));
    }


}
