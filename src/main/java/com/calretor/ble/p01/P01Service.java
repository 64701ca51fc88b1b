/*
 * Sends the P01 lock's add-device, log-upload and state-update requests to the server with OkGo
 * and reacts to the replies on the given activity. Each request reads token and member from
 * SharePrefUtil, appends them to the URL and sends a JSON body built from a map. checkDevice
 * starts pairing: it records the Bluetooth name, chooses a user key from the server reply, stores
 * the MAC and connects. addDevice later reads that MAC and name from the static fields, so it must
 * follow checkDevice. uploadLog drops records with bad times and, once the server accepts the
 * rest, asks P01MsgHandle to clear them from the lock.
 */
package com.calretor.ble.p01;

import android.app.Activity;
import android.text.TextUtils;

import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.AddDeviceBleActivity;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Service 通过网络层请求服务
 */
public class P01Service {
    /**
     * Static, so values set by checkDevice and startIntiPwd/startBindDev on one instance are seen
     * by addDevice on any instance; each new checkDevice overwrites them.
     */
    private static String btName = "";
    private static String devMac = "";

    public void checkDevice(AddDeviceBleActivity activity, String finalMac, String btName) {

        // Missing token or member default to empty strings, which leaves those query values empty
        // in the URL.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        P01Service.btName = btName;
        Map<String, Object> map = new HashMap<>();
        map.put("dtype", "01");
        map.put("dmac", finalMac);
        map.put("dbtname", btName);
        JSONObject data = new JSONObject(map);
        Logger.d("checkDevice json====" + data.toString());
        String url = P01Url.checkDevice + token + "&mid=" + mid;

        Logger.d("url====" + P01Url.checkDevice);
        OkGo.<String>post(url).upJson(data.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("checkDevice====" + response.body());
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    String data = (String) res.getData();
                    // An 8-character data value is taken as the existing user key for binding; 0,
                    // null or anything else falls back to an empty key through startIntiPwd.
                    if (data != null && data.length() == 8) {
                        startBindDev(finalMac, data);
                    } else if (data != null && data.equals("0")) {
                        startIntiPwd(finalMac);
                    } else {
                        startIntiPwd(finalMac);

                    }


                } else {
                    // If the activity is finishing, nothing in this block runs, including the BLE
                    // disconnect.
                    if (!activity.isFinishing()) {
                        activity.addLockFail();
                        BluetoothService.getInstance().disconnectPeripheral();
                        Util.getError(res.getErrorCode());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!activity.isFinishing()) {
                    activity.addLockFail();
                }
            }
        });

    }

    private void startIntiPwd(String finalMac) {
        devMac = finalMac;
        String userKey = "";
        // The key goes to P01MsgHandle.addLockReset before connect is called; an empty key is the
        // only difference from startBindDev.
        P01MsgHandle.addLockReset(userKey);
        BluetoothService.getInstance().connect(finalMac);
    }

    private void startBindDev(String finalMac, String userKey) {
        devMac = finalMac;
        P01MsgHandle.addLockReset(userKey);
        BluetoothService.getInstance().connect(finalMac);
    }


    /**
     * 添加锁接口
     */
    public void addDevice(AddDeviceBleActivity activity) {

        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap<>();
        map.put("dtype", "01");
        map.put("dmac", devMac);
        map.put("dname", btName);
        map.put("dbtname", btName);
        // Auth key, admin and offline passwords, power and versions are read from P01MsgHandle
        // when this runs; getVersion() must return at least two entries, hardware first and
        // software second.
        map.put("dbtauthkey", P01MsgHandle.getNewPassword());
        map.put("dadminpass",P01MsgHandle.getAdminPwd());
        map.put("dadminflag",P01MsgHandle.getMangerPwd().getType());
        map.put("dbtoffkey", P01MsgHandle.getOffLinePwd());
        map.put("dbtoffkeyflag", "03");
        map.put("dtimezone", Util.getCurrentTimeZone());
        map.put("dpower", P01MsgHandle.getPower());
        map.put("dhardver", P01MsgHandle.getVersion()[0]);
        map.put("dsoftver", P01MsgHandle.getVersion()[1]);

        JSONObject data = new JSONObject(map);
        Logger.d("addDevice json====" + data.toString());
        String url = P01Url.addDevice + token + "&mid=" + mid;
        Logger.d("url====" + P01Url.addDevice);
        OkGo.<String>post(url).upJson(data.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("addDevice Response====" + response.body());
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    // On success devMac is saved under spoi before addLockSuccess; unlike onError,
                    // these branches do not check isFinishing.
                    SharePrefUtil.putString("spoi", devMac);
                    activity.addLockSuccess();
                } else {
                    activity.addLockFail();
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (!activity.isFinishing()) {
                    activity.addLockFail();
                }
            }
        });
    }


    public void uploadLog(MainActivity activity, String sno, List<P01UploadRecord> orginList) {
        // The size is taken before filtering, so cleanRecord clears every record the lock sent,
        // bad-time ones included: 10 read, 2 dropped, 8 uploaded, cleanRecord(10).
        final int submitSize = orginList.size();
        // Removes in place, so the caller's list shrinks too.
        removeErrorRecord(orginList);
        // When every record is dropped, nothing is sent and cleanRecord is not called, so the lock
        // keeps its records.
        if (orginList.size() == 0) {
            activity.stopLoading();
            Logger.d("=======无正确数据，不上传");
            return;
        }

        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", sno);
        map.put("loglist", formatLog(orginList));
        JSONObject data = new JSONObject(map);
        Logger.d("uploadLog data====" + data.toString());
        String url = P01Url.addLog + token + "&mid=" + mid;
        Logger.d("uploadLog url====" + P01Url.addLog);
        OkGo.<String>post(url).upJson(data.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("uploadLog ====" + response.body());
                activity.stopLoading();
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    Logger.d("=======记录上传完毕-->删除锁内记录");
                    P01MsgHandle.cleanRecord(submitSize);
                } else {
                    // On rejection cleanRecord is skipped, so the records stay in the lock.
                    Logger.d("=======记录上传失败-->不理");
                }
            }

            @Override
            public void onError(Response<String> response) {
                activity.stopLoading();
                if (!activity.isFinishing()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.request_fail));
                }
            }
        });
    }

    /**
     * 移除错误记录
     */
    private void removeErrorRecord(List<P01UploadRecord> orginList) {
        Iterator<P01UploadRecord> iterator = orginList.iterator();
        while (iterator.hasNext()) {
            // The iterator's remove lets the list shrink safely while it is being walked; a time
            // rejected by TimeUtils.isNormalTime drops the record.
            if (!TimeUtils.isNormalTime(iterator.next().getOprTime())) {
                Logger.d("======时间不对，移除");
                iterator.remove();
            }
        }
    }


    /**
     * 日志格式为 记录类型+ oprinfo() 操作数据+ 操作时间
     */

    private List<String> formatLog(List<P01UploadRecord> logs) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < logs.size(); i++) {
            // Joins type, info and time with a literal plus sign: type 01, info 12 and time t give
            // 01+12+t.
            list.add(logs.get(i).getOprType() + "+" + logs.get(i).getOprInfo() + "+" + logs.get(i).getOprTime());
        }
        return list;
    }


    public void upLoadP01Power(Activity activity, String deviceId, String power) {
        // editDeviceStatev3 leaves out the empty hard and soft values, so only dpower is sent.
        editDeviceStatev3(activity, deviceId, power, "", "");
    }

    public void upLoadP01HardSoft(Activity activity, String deviceId, String hard, String soft) {
        editDeviceStatev3(activity, deviceId, "", hard, soft);
    }

    public void editDeviceStatev3(Activity activity, String deviceId, String power, String hard, String soft) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", deviceId);
        // Null or empty fields are omitted, so the body carries only the values being updated.
        if (!TextUtils.isEmpty(power)) {
            map.put("dpower", power);
        }
        if (!TextUtils.isEmpty(hard)) {
            map.put("dhardver", hard);
        }
        if (!TextUtils.isEmpty(soft)) {
            map.put("dsoftver", soft);
        }
        JSONObject data = new JSONObject(map);
        Logger.d("editDeviceStatev3 data====" + data.toString());
        String url = P01Url.editDeviceStatev3 + token + "&mid=" + mid;
        Logger.d("editDeviceStatev3 url====" + P01Url.editDeviceStatev3);
        // Sent as PUT; the outcome is only logged, with no retry and no UI feedback.
        OkGo.<String>put(url).upJson(data.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("editDeviceStatev3 ====" + response.body());
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    Logger.d("=======editDeviceStatev3  上传成功");
                } else {
                    Logger.d("=======editDeviceStatev3 上传失败-->不理");
                }
            }

            @Override
            public void onError(Response<String> response) {
                Logger.d("=======editDeviceStatev3 上传失败-->不理");
            }
        });
    }
}
