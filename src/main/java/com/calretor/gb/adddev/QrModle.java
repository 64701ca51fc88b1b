/*
 * Turns a scanned QR string into a device type and MAC through the server. getVerifyCode posts the
 * code; on success the first word of the returned type picks the path: "A1" and "02" go straight
 * to ScanCallBack, while "B1" chains into addOffLineDevice, which registers the device on the
 * server and then reports. Both methods are static and keep no state between calls, and each
 * outcome reaches the caller's callback.
 */
package com.calretor.gb.adddev;

import com.calretor.application.MyApplication;
import com.calretor.bean.VerCode;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QrModle {

    public static void getVerifyCode(String code, ScanCallBack callBack) {

        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map map = new HashMap<>();
        map.put("strCode", code);
        JSONObject jsonObject = new JSONObject(map);
        PostRequest postRequest = OkGo.post(P01Url.getVerifyCode + token + "&mid=" + member).upJson(jsonObject.toString());
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                VerCode verCode = GsonUtils.fromJson(response.body(), VerCode.class);
                // Any isSuccess other than 1 counts as failure, with the error code mapped to
                // display text.
                if (verCode.getIsSuccess() != 1) {

                    Util.getError(verCode.getErrorCode().toString());
                    if (null != callBack) {
                        callBack.fail(ResponseError.getError(verCode.getErrorCode().toString()));
                    }
                } else {
                    MyMMKVLog.addLog("解析二维码成功");
                    String mac = verCode.getData().getMac();
                    // Only the part before the first space counts, so "A1 xyz" gives "A1". A type
                    // matching none of the three branches produces no callback.
                    String ptype = verCode.getData().getType().split(" ")[0];
                    if (ptype.equals("B1")) { //添加离线锁
                        // The name is the device_type2 string plus six MAC characters: for
                        // AA:BB:CC:DD:EE:FF the colons are stripped to AABBCCDDEEFF and
                        // substring(2, 8) gives BBCCDD. The stripped MAC must have at least 8
                        // characters or substring throws.
                        addOffLineDevice(MyApplication.getInstance().getString(R.string.device_type2) + ":" + mac.replace(":", "").substring(2, 8), mac, callBack);
                    } else if (ptype.equals("A1")) {
                        if (null != callBack)
                            callBack.success("A1", mac);
                    } else if (ptype.equals("02")) {
                        if (null != callBack)
                            callBack.success("02", mac);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                MyMMKVLog.addLog("解析二维码失败,网络错误");
                // Network errors report an empty message.
                callBack.fail("");
            }
        });
    }

    /**
     * Registers the offline lock on the server alone, with no Bluetooth step. Success reports "B1"
     * with the lock's MAC.
     */
    private static void addOffLineDevice(String name, String mac, ScanCallBack callBack) {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map map = new HashMap<>();
        map.put("dmac", mac);
        map.put("dname", name);
        map.put("dtype", "B1");
        map.put("dstrkey", "1");
        map.put("reset", "0");
        map.put("timezone", Util.getCurrentTimeZone());
        JSONObject jsonObject = new JSONObject(map);
        PostRequest postRequest = OkGo.post(P01Url.apiDeviceAdd + token + "&mid=" + member).upJson(jsonObject.toString());
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                VerCode verCode = GsonUtils.fromJson(response.body(), VerCode.class);
                // The add response is parsed with the same VerCode type, so only isSuccess and the
                // error code are read here.
                if (verCode.getIsSuccess() != 1) {
                    MyMMKVLog.addLog("添加离线锁失败");
                    if (null != callBack) {
                        callBack.fail(ResponseError.getError(verCode.getErrorCode().toString()));
                    }
                } else {
                    MyMMKVLog.addLog("添加离线锁成功");
                    if (null != callBack) {
                        callBack.success("B1", mac);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                MyMMKVLog.addLog("添加离线锁失败,网络错误");
                callBack.fail("");
            }
        });
    }


    /**
     * success receives the matched type code ("A1", "02" or "B1") as blueVer and the MAC returned
     * by the server.
     */
    public interface ScanCallBack {
        void fail(String error);

        void success(String blueVer, String macStr);
    }
}
