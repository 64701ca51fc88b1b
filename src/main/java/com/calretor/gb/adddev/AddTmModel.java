/*
 * Drives adding one Bluetooth lock in three steps: a server check, a Bluetooth bind, then server
 * registration. startAddDevice stores the name, MAC and callback and posts the check; a passing
 * check calls checkAdmin, after which the caller runs startBindDev to hand the lock data to
 * TmcMsgHandle and connect. The caller must pass BluetoothService broadcasts to handlerTm, which
 * resets the device once connected and, on the add-lock success broadcast, runs addDevice to post
 * the keys TmcMsgHandle collected. All steps share the single instance's name, MAC, AuthUserID and
 * callback, and each outcome reaches that one callback.
 */
package com.calretor.gb.adddev;

import android.content.Intent;
import android.text.TextUtils;

import com.calretor.application.MyApplication;
import com.calretor.bean.CheckTmRespon;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.url.ResponseError;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddTmModel {
    /**
     * Created lazily by getModel and then shared, so fields from one add stay in place for the
     * next call unless overwritten.
     */
    private static AddTmModel instance;
    private static String TAG = "AddTmModel";
    private String btName = "";
    private String btMac = "";
    private String pubKey = "";
    /**
     * Set only from a check result with code "2"; startBindDev falls back to the stored user ID
     * when it is empty.
     */
    private String AuthUserID = "";

    public static AddTmModel getModel() {
        if (null == instance) {
            instance = new AddTmModel();
        }
        return instance;
    }

    /**
     * checkAdmin means the server check passed; isNeedReset is true only for the add-lock failure
     * broadcast and false on every other failure path.
     */
    public interface AddDevCallBack {
        void checkAdmin();

        void fail(String log, boolean isNeedReset);

        void success();
    }

    /**
     * The fields must be set here because startBindDev and addDevice read btName and btMac later
     * rather than taking them as arguments.
     */
    public void startAddDevice(String btName, String btMac, AddDevCallBack addDevCallBack) {
        this.addDevCallBack = addDevCallBack;
        this.btName = btName;
        this.btMac = btMac;
        checkDevice(btName, btMac);
    }

    private AddDevCallBack addDevCallBack;

    /**
     * Callers that skip startAddDevice leave btName and btMac unchanged, since only the request
     * body uses these arguments.
     */
    public void checkDevice(String btName, String btMac) {
        final String token = SharePrefUtil.getString("token", "");
        final String member = SharePrefUtil.getString("member", "");
        Map map = new HashMap<>();
        map.put("dtype", "41");
        map.put("dmac", btMac);
        map.put("dbtname", btName);
        JSONObject jsonObject = new JSONObject(map);
        // The token and member ID are appended to the endpoint prefix as the query string; the
        // body is the JSON built from the map.
        PostRequest postRequest = OkGo.post(P01Url.checkDeviceTH + token + "&mid=" + member).upJson(jsonObject.toString());
        // Cleared before each check so an AuthUserID from an earlier device is not reused by
        // startBindDev.
        AuthUserID = "";
        // Tagging lets cleanCallBack cancel this request through TAG.
        postRequest.tag(TAG);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("checkDevice====" + response.body());
                CheckTmRespon respon = GsonUtils.fromJson(response.body(), CheckTmRespon.class);
                // Codes "0", "1" and "2" all let the flow continue, "3" maps to the
                // not-in-database message, and any other code, or an isSuccess other than 1,
                // reports the mapped server error.
                if (respon.getIsSuccess() == 1) {
                    String code = respon.getData().getCode();

                    if (null != code && code.equals("0")) {
                        if (null != addDevCallBack)
                            addDevCallBack.checkAdmin();
                    } else if (null != code && code.equals("1")) {
                        if (null != addDevCallBack)
                            addDevCallBack.checkAdmin();
                    } else if (null != code && code.equals("2")) {
                        // Only this code supplies an authorising user, which startBindDev then
                        // passes to addLock instead of the current user.
                        AuthUserID = respon.getData().getAuthUserID();
                        if (null != addDevCallBack)
                            addDevCallBack.checkAdmin();
                    } else if (null != code && code.equals("3")) {
                        if (null != addDevCallBack)
                            addDevCallBack.fail(getString(R.string.device_add_notindb), false);
                    } else {
                        if (null != addDevCallBack)
                            addDevCallBack.fail(ResponseError.getError(respon.getErrorCode()), false);
                    }

                } else {
                    if (null != addDevCallBack)
                        addDevCallBack.fail(ResponseError.getError(respon.getErrorCode()), false);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network errors report an empty message.
                if (null != addDevCallBack)
                    addDevCallBack.fail("", false);
            }
        });
    }


    /**
     * Expects checkDevice to have run for the same device, since it reads btName, btMac and
     * AuthUserID from the fields. addLock is called before connect, so the lock data is handed
     * over before the connection starts.
     */
    public void startBindDev(String key) {
        String userId = SharePrefUtil.getString("userID", "");
        if (TextUtils.isEmpty(AuthUserID)) {
            AuthUserID = userId;
        }
        TmcMsgHandle.addLock(btName, key, userId, AuthUserID, pubKey);
        BluetoothService.getInstance().connect(btMac);

    }

    /**
     * Runs after the lock reports success, reading the keys, power and versions TmcMsgHandle holds
     * from that exchange. Both authuserid and keyid carry the stored user ID, not AuthUserID.
     */
    public void addDevice() {
        final String token = SharePrefUtil.getString("token", "");
        final String member = SharePrefUtil.getString("member", "");
        final String userId = SharePrefUtil.getString("userID", "");
        Map map = new HashMap<>();
        map.put("dmac", btMac);
        map.put("dbtname", btName);
        map.put("dname", btName);
        map.put("dtype", "41");
        map.put("publickey", TmcMsgHandle.getPubKey());
        map.put("authuserid", userId);
        map.put("keyid", userId);
        map.put("commonkey", TmcMsgHandle.getCommKey());
        map.put("signkey", TmcMsgHandle.getSignKey());
        map.put("serialnum", TmcMsgHandle.getOffLineKey());
        map.put("dpower", TmcMsgHandle.getPower());
        map.put("dhardver", TmcMsgHandle.getDhardver());
        map.put("dsoftver", TmcMsgHandle.getDsoftver());
        JSONObject jsonObject = new JSONObject(map);
        PostRequest postRequest = OkGo.post(P01Url.addDeviceTH + token + "&mid=" + member).upJson(jsonObject.toString());
        postRequest.tag(TAG);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("addDevice Response====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // The MAC is stored under "spoi" before the success callback fires.
                    SharePrefUtil.putString("spoi", btMac);
                    if (null != addDevCallBack)
                        addDevCallBack.success();
                } else {
                    if (null != addDevCallBack)
                        addDevCallBack.fail(ResponseError.getError(responses.getErrorCode()), false);
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (null != addDevCallBack)
                    addDevCallBack.fail("", false);
            }
        });
    }

    /**
     * With the callback null, late broadcasts still arrive but report to no one. cancelTag drops
     * this model's pending requests.
     */
    public void cleanCallBack() {
        addDevCallBack = null;
        OkGo.getInstance().cancelTag(TAG);
    }

    /**
     * Resolves strings through the application context, so the model needs no Activity.
     */
    private String getString(int id) {
        return MyApplication.getInstance().getString(id);
    }


    /**
     * Each action is tested separately and only its matching branch runs. A connection status of
     * "true" starts resetDev, and any other status reports a connect failure.
     */
    public void handlerTm(Intent intent) {
        Logger.d(" ==========handlerTm action:" + intent.getAction());
        if (intent.getAction().equals(BluetoothService.action)) {
            if (intent.getStringExtra("status").equals("true")) {
                TmcMsgHandle.resetDev(btName);
            } else {
                if (null != addDevCallBack)
                    addDevCallBack.fail(getString(R.string.connect_text6), false);
            }
        }

        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            if (null != addDevCallBack)
                addDevCallBack.fail(getString(R.string.add_error), false);
        }

        // Server registration happens only after the lock itself has accepted the add.
        if (intent.getAction().equals("TM_ADD_LOCK_SUCCESS")) {
           addDevice();
        }

        // Failures here pass isNeedReset as true, and a non-empty tm_error_code is appended to the
        // generic add-error message.
        if (intent.getAction().equals("TM_ADD_LOCK_FAIL")) {
            String error = intent.getStringExtra("tm_error_code");
            if (TextUtils.isEmpty(error)) {
                if (null != addDevCallBack)
                    addDevCallBack.fail(getString(R.string.add_error), true);
            } else {
                if (null != addDevCallBack)
                    addDevCallBack.fail( getString(R.string.add_error) + error, true);
            }
        }
    }
}
