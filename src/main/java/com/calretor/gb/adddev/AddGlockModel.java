/*
 * Adds a padlock device to the user's account through a server check, a Bluetooth pairing step and
 * a server registration. startAddDevice stores the name, MAC and callback, then checkDevice asks
 * the server for a key, and startBindDev hands that key to GlockMsgHandle and connects over
 * Bluetooth. Bluetooth progress comes back as Intents passed to handlerGlock. A password-changed
 * action there triggers addDevice, which registers the device and then calls
 * GlockMsgHandle.setConfig. A separate success action finally reports success to the caller.
 */
package com.calretor.gb.adddev;

import android.content.Intent;

import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.glock.GlockMsgHandle;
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
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddGlockModel {

    /**
     * Used only as the OkGo request tag, so cleanCallBack cancels every pending request started
     * here.
     */
    private static String TAG = "AddGlockModel";

    /**
     * Set by startAddDevice and read later by addDevice, so addDevice depends on startAddDevice
     * having run first; both start empty.
     */
    private String btMac = "";
    private String btName = "";
    private AddDevCallBack addDevCallBack;
    private static AddGlockModel model;

    /**
     * Lazily created, unsynchronized singleton: every caller shares one instance, so a second
     * startAddDevice replaces the stored device and callback of the first.
     */
    public static AddGlockModel getModel() {
        if (model == null) {
            model = new AddGlockModel();
        }
        return model;
    }

    /**
     * 挂锁添加设备
     *
     * @param btName
     * @param btMac
     * @param addDevCallBack
     */
    public void startAddDevice(String btName, String btMac, AddDevCallBack addDevCallBack) {
        this.addDevCallBack = addDevCallBack;
        this.btName = btName;
        this.btMac = btMac;
        checkDevice(btName, btMac);
    }

    /**
     * Public, but calling it directly skips storing btName, btMac and the callback that addDevice
     * and the failure paths read.
     */
    public void checkDevice(String btName, String devMac) {
        final String mac = devMac;
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // Token and member id come from shared preferences, default to empty strings, and are
        // appended to the query string as-is.
        String url = P01Url.checkDevURL + "?token=" + token + "&mid=" + mid;
        Map map = new HashMap();
        map.put("dmac", devMac);
        map.put("dbtname", btName);
        JSONObject jsonObject = new JSONObject(map);
        OkGo.<String>post(url)
                .tag(TAG)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            // An 8-character key is passed on; "0", null or any other value binds
                            // with an empty key instead, e.g. "abc" → startBindDev(mac, "").
                            String key = (String) responses.getData();
                            if (key != null && key.length() == 8) {
                                startBindDev(mac, key);
                            } else if (key != null && key.equals("0")) {
                                startBindDev(mac, "");
                            } else {
                                startBindDev(mac, "");
                            }
                        } else if (addDevCallBack != null) {
                            // Server-side rejection: the error code is mapped to a message by
                            // ResponseError, with reset always false in this class.
                            addDevCallBack.fail(ResponseError.getError(responses.getErrorCode()), false);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (addDevCallBack != null) {
                            // Network or HTTP failure reports an empty message.
                            addDevCallBack.fail("", false);
                        }
                    }
                });
    }


    private void startBindDev(String devMac, String key) {
        // The key and MAC are handed over and the device type is set before connect is issued, so
        // they are in place when the connection attempt begins.
        GlockMsgHandle.addLock(key, devMac);
        BluetoothService.getInstance().setDevTypeGlock();
        BluetoothService.getInstance().connect(devMac);
    }


    public void addDevice() {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map map = new HashMap();
        map.put("dmac", btMac);
        map.put("dname", btName);
        // The authorization key is whatever GlockMsgHandle holds when this runs, after the
        // password-changed action; dtype is fixed to "A4" and the offline key and auth are sent
        // empty.
        map.put("dbtauthkey", GlockMsgHandle.getNewPassword());
        map.put("dbtoffkey", "");
        map.put("dauth", "");
        map.put("dtype", "A4");
        map.put("reset", "1");
        map.put("timezone", Util.getCurrentTimeZone());
        String json = GsonUtils.toJson(map);
        String url = P01Url.addAuthDevice + "?token=" + token + "&" + "mid=" + mid;
        OkGo.<String>post(url).tag(TAG).upJson(json).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // No success callback here: success reaches the caller only when handlerGlock
                    // later receives "GL_ADD_LOCK_SUCCESS".
                    GlockMsgHandle.setConfig();
                } else {
                    MyMMKVLog.addLog("蓝牙 glock addDevice失败" + response.body());
                    if (addDevCallBack != null) {
                        addDevCallBack.fail(ResponseError.getError(responses.getErrorCode()), false);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                MyMMKVLog.addLog("蓝牙 box addDevice失败网络问题");
                if (addDevCallBack != null) {
                    addDevCallBack.fail("", false);
                }
            }
        });
    }


    /**
     * After this, later responses and Intents reach no caller, because every fail or success call
     * is guarded by a null check.
     */
    public void cleanCallBack() {
        addDevCallBack = null;
        OkGo.getInstance().cancelTag(TAG);
    }

    private String getString(int id) {
        return MyApplication.getInstance().getString(id);
    }

    /**
     * Each action is tested in its own if, so one Intent is matched against all cases; for the
     * connection action, any status other than "true" is reported as a failure.
     */
    public void handlerGlock(Intent intent) {
        Logger.d(" ==========handlerGlock action:" + intent.getAction());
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


        if (intent.getAction().equals("GL_ADD_LOCK_SUCCESS")) {
            if (addDevCallBack != null) {
                addDevCallBack.success();
            }
        }


        //添加设备
        if (intent.getAction().equals("GL_ADD_LOCK_CHANGE_PWD_SUCCESS")) {
            Logger.d("=========挂锁写入密码成功，上报服务器");
            addDevice();
        }

        if (intent.getAction().equals("GL_ADD_LOCK_FAIL")) {
            Logger.d("=========挂锁添加失败");
            if (addDevCallBack != null) {
                addDevCallBack.fail(getString(R.string.add_error), false);
            }
        }
    }


    /**
     * The reset flag is always false from this class.
     */
    public interface AddDevCallBack {
        void fail(String error, boolean reset);

        void success();
    }

}
