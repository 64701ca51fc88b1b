/*
 * Drives the pairing of a box device with two server calls around a Bluetooth exchange.
 * startAddDevice first asks the server about the device, and the returned key decides whether
 * BoxMsgHandle starts with an 8-character key or an empty one before the connection opens. The
 * caller passes the service's broadcasts to handlerBox. handlerBox turns the box's custom actions
 * into callback prompts for admin checks, and on addDevSuccess it registers the device through
 * addDevice. Both requests share TAG, and every result reaches the single stored callback.
 */
package com.calretor.gb.adddev;

import android.content.Intent;

import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.url.ResponseError;
import com.calretor.util.DialogUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class AddBoxModel {


    private static AddBoxModel instance;
    private AddDevCallBack addDevCallBack;


    private static String TAG = AddBoxModel.class.getSimpleName();
    private String btMac = "";
    private String btName = "";

    /**
     * checkAdmin and intiAdmin are prompts raised during the box exchange, not results; only
     * success and fail end the flow.
     */
    public interface AddDevCallBack {
        void success();

        void fail(String msg, boolean isReadWrite);

        void checkAdmin();

        void intiAdmin();
    }

    public static AddBoxModel getModel() {
        if (instance == null)
            instance = new AddBoxModel();
        return instance;
    }


    /**
     * The name and mac are stored before any request so that addDevice can send them at the end of
     * the flow.
     */
    public void startAddDevice(String bName, String mac, AddDevCallBack addDevCallBack) {

        this.addDevCallBack = addDevCallBack;
        this.btName = bName;
        this.btMac = mac;
        //先在服务器上校验这个用户是否添加了这个设备
        checkDevice(bName, mac);
    }


    /**
     * Sends the Bluetooth name and mac as a Gson body, with token and member id in the query
     * string. Any response other than isSuccess 1, and any network error, ends the flow through
     * fail.
     */
    public void checkDevice(String bName, String mac) {
        String mID = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String url = P01Url.checkDevURL + "?token=" + token + "&mid=" + mID;


        Map<String, String> map1 = new HashMap<>();
        map1.put("dbtname", bName);
        map1.put("dmac", mac);


        String body = GsonUtils.toJson(map1);


        PostRequest request = (PostRequest) OkGo.post(url).tag(TAG);
        request.upJson(body).execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                //检查设备是否添加过
                if (res.getIsSuccess() == 1) {
                    String key = (String) res.getData();
                    // Only an 8-character key is reused. For example "0", "" or a key of any other
                    // length all start the binding with an empty key.
                    if (key.length() == 8) {//8位key，直接用于绑定
                        startBindDev(mac, key);
                    } else {
                        if (key.equals("0")) {
                            startBindDev(mac, "");
                        } else {
                            startBindDev(mac, "");
                        }
                    }


                } else {
                    if (addDevCallBack != null) {
                        addDevCallBack.fail(ResponseError.getError(res.getErrorCode()), false);
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (addDevCallBack != null) {
                    addDevCallBack.fail("", false);
                }

            }
        });

    }

    private void startBindDev(String mac, String key) {
        //初始化key
        BoxMsgHandle.addDevice(key);
        //连接蓝牙设备
        BluetoothService.getInstance().setDevTypeBox();
        BluetoothService.getInstance().connect(mac);
    }


    /**
     * Runs only after the box reports addDevSuccess. It sends the password held by BoxMsgHandle as
     * dbtauthkey, with type A3 and reset 1. Both failure paths call BoxMsgHandle.resetDev before
     * reporting, while success reports directly.
     */
    public void addDevice() {
        String mID = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String url = P01Url.addAuthDevice + "?token=" + token + "&mid=" + mID;


        Map<String, String> map1 = new HashMap<>();
        map1.put("dmac", btMac);
        map1.put("dname", btName);
        map1.put("dbtauthkey", BoxMsgHandle.getNewPassword());
        map1.put("dbtoffkey", "");
        map1.put("dauth", "");
        map1.put("dtype", "A3");
        map1.put("reset", "1");
        map1.put("timezone", Util.getCurrentTimeZone());


        String body = GsonUtils.toJson(map1);


        PostRequest request = (PostRequest) OkGo.post(url).tag(TAG);
        request.upJson(body).execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    MyMMKVLog.addLog("蓝牙 box addDevice成功");
                    if (addDevCallBack != null) {
                        addDevCallBack.success();
                    }
                } else {
                    MyMMKVLog.addLog("蓝牙 box addDevice失败" + response.body());
                    BoxMsgHandle.resetDev();
                    if (addDevCallBack != null) {
                        addDevCallBack.fail(ResponseError.getError(res.getErrorCode()), false);
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                MyMMKVLog.addLog("蓝牙 box addDevice失败网络问题");
                BoxMsgHandle.resetDev();
                if (addDevCallBack != null) {
                    addDevCallBack.fail("", false);
                }
            }
        });
    }


    /**
     * After this, responses and broadcasts still run but are silent. cancelTag stops both
     * checkDevice and addDevice requests because they share TAG.
     */
    public void cleanCallBack() {
        this.addDevCallBack = null;
        OkGo.getInstance().cancelTag(TAG);
    }

    private String getString(int res) {
        return MyApplication.getInstance().getString(res);
    }


    public void handlerBox(Intent intent) {
        Logger.d(" handlerBox action=====" + intent.getAction());
        // A connection status of "true" does nothing here; the flow resumes when the box sends its
        // custom actions.
        if (intent.getAction().equals(BluetoothService.action)) {
            //设备返回代码
            String status = intent.getStringExtra("status");
            if (!status.equals("true")) {
                DialogUtil.dismissDialog();
                if (addDevCallBack != null) {
                    addDevCallBack.fail(getString(R.string.connect_text6), false);
                }
            }

        }
        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            MyMMKVLog.addLog(btName + " 写入数据超时");
            DialogUtil.dismissDialog();
            if (addDevCallBack != null) {
                addDevCallBack.fail(getString(R.string.add_error), false);
            }
        }
        // Unlike every other branch, this prompt leaves any open dialog showing.
        if (intent.getAction().equals("addDevCheckDevice")) {
            if (addDevCallBack != null) {
                addDevCallBack.checkAdmin();
            }
        }


        if (intent.getAction().equals("addDevCheckCode")) {
            DialogUtil.dismissDialog();
            if (addDevCallBack != null) {
                addDevCallBack.intiAdmin();
            }
        }


        // addDevSuccess from the box is not yet success for the caller; the callback's success
        // comes only after the server call in addDevice succeeds.
        if (intent.getAction().equals("addDevSuccess")) {
            DialogUtil.dismissDialog();
            addDevice();

        }
        if (intent.getAction().equals("addDevFail")) {
            MyMMKVLog.addLog("蓝牙 box添加失败");
            DialogUtil.dismissDialog();
            if (addDevCallBack != null) {
                addDevCallBack.fail(getString(R.string.add_error), false);
            }
        }
    }


}
