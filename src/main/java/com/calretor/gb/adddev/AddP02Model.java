/*
 * Adds a type "02" lock using the same flow as the "01" model: server check, Bluetooth pairing
 * through P01MsgHandle, then server registration. startAddDevice stores the name, MAC and callback
 * and calls checkDevice. Its reply picks the key, and startBindDev resets the handler with it,
 * marks the connection as P02 and connects. handlerP02 reacts to the same "P01_" action names.
 * "P01_ADD_LOCK_SUCCESS" triggers addDevice, whose server success reports success. There are no
 * admin-password actions, and "P01_ADD_LOCK_FAIL" here asks the caller to reset the lock.
 */
package com.calretor.gb.adddev;

import android.content.Intent;

import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.url.ResponseError;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddP02Model {


    /**
     * Lazily created, unsynchronized singleton; every caller shares the stored MAC, name and
     * callback.
     */
    private static AddP02Model model;
    /**
     * Tag for all requests from this class, so cleanCallBack can cancel them together.
     */
    private static String TAG = "AddP02Model";
    private String btMac = "";
    private String btName = "";
    private AddDevCallBack addDevCallBack;

    public static AddP02Model getModel() {
        if (model == null) {
            model = new AddP02Model();
        }
        return model;
    }

    /**
     * P02添加设备入口
     *
     * @param devMac
     * @param btName
     * @param addDevCallBack
     */
    public void startAddDevice(String btName, String devMac, AddDevCallBack addDevCallBack) {
        this.addDevCallBack = addDevCallBack;
        this.btName = btName;
        this.btMac = devMac;
        checkDevice(btName, devMac);
    }

    public void checkDevice(String btName, String devMac) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map map = new HashMap();
        map.put("dtype", "02");
        map.put("dmac", devMac);
        map.put("dbtname", btName);
        JSONObject jsonObject = new JSONObject(map);
        // The token is appended directly after P01Url.checkDevice, and dtype "02" tells the server
        // which lock type is being checked.
        OkGo.<String>post(P01Url.checkDevice + token + "&mid=" + mid).tag(TAG).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("checkDevice====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // Only an 8-character key is used as-is; "0", null or any other length binds
                    // with an empty key.
                    String key = (String) responses.getData();
                    if (key != null && key.length() == 8) {
                        startBindDev(devMac, key);
                    } else if (key != null && key.equals("0")) {
                        startBindDev(devMac, "");
                    } else {
                        startBindDev(devMac, "");
                    }
                } else if (addDevCallBack != null) {
                    // Server rejection is reported through ResponseError's message with reset
                    // false; network failure below sends an empty message.
                    addDevCallBack.fail(ResponseError.getError(responses.getErrorCode()), false);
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

    private void startBindDev(String devMac, String key) {
        // The same P01MsgHandle reset as the "01" model is done before setDevTypeP02, so the two
        // types share the key handling and differ only in device type.
        P01MsgHandle.addLockReset(key);
        BluetoothService.getInstance().setDevTypeP02();
        BluetoothService.getInstance().connect(devMac);
    }


    /**
     * Reached only through "P01_ADD_LOCK_SUCCESS". It sends the same fields as the "01" model,
     * read from P01MsgHandle when it runs, and dtype is "02". btMac and btName come from
     * startAddDevice.
     */
    private void addDevice() {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map map = new HashMap();
        map.put("dtype", "02");
        map.put("dmac", btMac);
        map.put("dname", btName);
        map.put("dbtname", btName);
        map.put("dbtauthkey", P01MsgHandle.getNewPassword());
        map.put("dadminpass", P01MsgHandle.getAdminPwd());
        map.put("dadminflag", P01MsgHandle.getMangerPwd().getType());
        map.put("dbtoffkey", P01MsgHandle.getOffLinePwd());
        map.put("dbtoffkeyflag", "03");
        map.put("dtimezone", Util.getCurrentTimeZone());
        map.put("dpower", P01MsgHandle.getPower());
        map.put("dhardver", P01MsgHandle.getVersion()[0]);
        map.put("dsoftver", P01MsgHandle.getVersion()[1]);
        JSONObject jsonObject = new JSONObject(map);
        OkGo.<String>post(P01Url.addDevice + token + "&mid=" + mid).tag(TAG).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    if (addDevCallBack != null) {
                        addDevCallBack.success();
                    }
                } else if (addDevCallBack != null) {
                    addDevCallBack.fail(ResponseError.getError(responses.getErrorCode()), false);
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


    /**
     * Clears the callback so later results are dropped by the null checks, and cancels requests
     * still pending under TAG.
     */
    public void cleanCallBack() {
        addDevCallBack = null;
        OkGo.getInstance().cancelTag(TAG);
    }

    private String getString(int id) {
        return MyApplication.getInstance().getString(id);
    }

    /**
     * Each action has its own if; a connection status other than "true" reports connect_text6 as
     * the failure message.
     */
    public void handlerP02(Intent intent) {
        Logger.d(" ==========handlerP01 action:" + intent.getAction());
        if (intent.getAction().equals(BluetoothService.action)) {
            if (!intent.getStringExtra("status").equals("true")) {
                if (addDevCallBack != null) {
                    addDevCallBack.fail(getString(R.string.connect_text6), false);
                }

            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            if (addDevCallBack != null) {
                addDevCallBack.fail(getString(R.string.add_error), false);
            }
        }


        //添加设备
        if (intent.getAction().equals("P01_ADD_LOCK_SUCCESS")) {
            // The Bluetooth add finished, so the device is now registered with the server.
            addDevice();
        }

        //密钥不对，需要复位
        if (intent.getAction().equals("P01_RESET_LOCK")) {
            Logger.d("=========p01添加失败，密钥不对-->提示复位");
            if (addDevCallBack != null) {
                addDevCallBack.fail(getString(R.string.add_error), true);
            }
        }

        if (intent.getAction().equals("P01_ADD_LOCK_FAIL")) {
            Logger.d("=========p01添加失败");
            if (addDevCallBack != null) {
                // Unlike the "01" model, a general add failure also passes reset=true, so the
                // caller treats it like a key mismatch.
                addDevCallBack.fail(getString(R.string.add_error), true);
            }
        }
    }


    /**
     * Only fail and success: this flow raises no admin-password prompts.
     */
    public interface AddDevCallBack {
        void fail(String error, boolean reset);

        void success();

    }

}
