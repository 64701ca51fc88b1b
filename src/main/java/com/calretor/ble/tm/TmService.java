/*
 * Registers a type-41 Bluetooth device with the server and reports its logs, status and firmware
 * checks over HTTP through OkGo. checkDevice stores the device name and MAC in static fields and
 * asks the server whether the device may be bound. Based on the returned code, startBindDev asks
 * the user for an admin password, hands the bind data to TmcMsgHandle and connects over Bluetooth.
 * addDevice later reads those static fields and the values held by TmcMsgHandle to register the
 * device, so it relies on an earlier checkDevice call in the same process. Most requests append
 * the saved token and member id to the URL, and report results back to the activity or to a
 * callback.
 */
package com.calretor.ble.tm;

import android.app.Activity;
import android.text.TextUtils;

import com.calretor.bean.CheckTmRespon;
import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.Responses;
import com.calretor.bean.UpdateOtaBean;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.AddDeviceBleActivity;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.url.UpdateUrl;
import com.calretor.util.DialogUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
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

public class TmService {
    /**
     * Static, so every instance shares the same values. checkDevice sets both fields, startBindDev
     * sets only devMac, and addDevice reads both.
     */
    private static String btName = "";
    private static String devMac = "";

    public TmService() {

    }

    /**
     * Also stores mac and btName in the shared static fields before the request is sent, so that
     * addDevice can use them after a successful bind.
     */
    public void checkDevice(AddDeviceBleActivity activity, String mac, String btName) {
        String token = SharePrefUtil.getString("token", "");                    //用户Token
        String member = SharePrefUtil.getString("member", "");
        TmService.btName = btName;
        devMac = mac;

        Map<String, String> params = new HashMap<>();
        params.put("dtype", "41");
        params.put("dmac", mac);
        params.put("dbtname", btName);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("checkDevice json====" + jsonObject.toString());

        // The endpoint constant is followed directly by the token and then "&mid=", so the
        // constant must end where the token value belongs.
        String url = P01Url.checkDeviceTH + token + "&mid=" + member;
        Logger.d("url====" + url);

        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("checkDevice====" + response.body());
                        CheckTmRespon respon = GsonUtils.fromJson(response.body(),
                                CheckTmRespon.class);
                        if (respon.getIsSuccess() == 1) {
                            String code = respon.getData().getCode();
                            String userId = SharePrefUtil.getString("userID", "");

                            // Codes "0" and "1" bind with the current user as both the new user
                            // and the auth user. Code "2" uses the auth user id returned by the
                            // server. Code "3" fails with the not-in-database message. A null code
                            // or any other value gives the generic failure.
                            if (code != null && code.equals("0")) {
                                // Reads the static btName when the response arrives, not the
                                // btName argument. A second checkDevice call made before this
                                // response would change the name used here.
                                TmService.this.startBindDev(activity, TmService.btName, mac, userId,
                                        userId, respon.getData().getPublicKey());
                            } else if (code != null && code.equals("1")) {
                                TmService.this.startBindDev(activity, TmService.btName, mac, userId,
                                        userId, respon.getData().getPublicKey());
                            } else if (code != null && code.equals("2")) {
                                TmService.this.startBindDev(activity, TmService.btName, mac, userId,
                                        respon.getData().getAuthUserID(), respon.getData().getPublicKey());
                            } else if (code != null && code.equals("3")) {
                                activity.addLockFail(activity.getString(R.string.device_add_notindb), false);
                            } else {
                                activity.addLockFail();
                            }

                        } else {
                            // When the activity is finishing, this whole branch is skipped, so the
                            // peripheral is not disconnected and no error is shown.
                            if (!activity.isFinishing()) {
                                activity.addLockFail();
                                BluetoothService.getInstance().disconnectPeripheral();
                                Util.getError(respon.getErrorCode());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!activity.isFinishing()) {
                            Logger.d("======" + response.getException().getMessage());
                            activity.addLockFail();
                        }
                    }
                });
    }

    //提交绑定
    public void startBindDev(Activity activity, String devName, String devMac, final String
            newUserId, final String AuthUserID, String pubKey) {
        // Overwrites the shared MAC that addDevice will register. This matters for callers that
        // reach this method without going through checkDevice.
        TmService.devMac = devMac;
        DialogUtil.showTmAdminDialog(activity, new DialogUtil.GetAdminCallBack() {
            @Override
            public void adminPwd(String adminPwd) {
                // The bind data is passed to TmcMsgHandle before connect is called, so it is
                // already in place when the connection starts. Nothing happens if the dialog never
                // returns a password.
                TmcMsgHandle.addLock(devName, adminPwd, newUserId, AuthUserID, pubKey);
                BluetoothService.getInstance().connect(devMac);
            }
        });
    }

    /**
     * 添加远程设备
     */
    public void addDevice(AddDeviceBleActivity activity) {
        // The MAC and name come from the static fields, not from parameters, so this must follow a
        // checkDevice or startBindDev call for the same device.
        String token = SharePrefUtil.getString("token", "");                    //用户Token
        String member = SharePrefUtil.getString("member", "");
        String userId = SharePrefUtil.getString("userID", "");

        Map<String, Object> params = new HashMap<>();
        params.put("dmac", devMac);
        params.put("dbtname", btName);
        // The Bluetooth name is sent both as the Bluetooth name and as the display name.
        params.put("dname", btName);
        params.put("dtype", "41");
        // The keys, power and versions are read from TmcMsgHandle at the moment of this call. Any
        // value it does not yet hold is sent as whatever that getter returns.
        params.put("publickey", TmcMsgHandle.getPubKey());
        params.put("authuserid", userId);
        params.put("keyid", userId);
        params.put("commonkey", TmcMsgHandle.getCommKey());
        params.put("signkey", TmcMsgHandle.getSignKey());
        params.put("serialnum", TmcMsgHandle.getOffLineKey());
        params.put("dpower", TmcMsgHandle.getPower());
        params.put("dhardver", TmcMsgHandle.getDhardver());
        params.put("dsoftver", TmcMsgHandle.getDsoftver());

        JSONObject jsonObject = new JSONObject(params);
        Logger.d("addDevice json====" + jsonObject.toString());

        String url = P01Url.addDeviceTH + token + "&mid=" + member;
        Logger.d("url====" + url);

        //发送网络请求
        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        Logger.d("addDevice Response====" + response.body());
                        Responses responses = GsonUtils.fromJson(response.body(),
                                Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            // The registered MAC is saved under "spoi" only after the server
                            // reports success.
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

    public void delToBeUpdateAuth(String authId) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // Unlike the other endpoints, the auth id goes into the path and this method adds
        // "?token=" itself. For example, id 7 gives the constant followed by 7?token=…&mid=….
        String url = P01Url.delUpdateAuth + authId + "?token=" + token + "&mid=" + member;
        Logger.d("delAuth url====" + url);
        // Fire-and-forget: success and failure are only logged, and the caller is never told the
        // result.
        OkGo.<String>delete(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delAuth back====" + response.body());
                        Responses responses =
                                GsonUtils.fromJson(response.body(),
                                        Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            Logger.d("delAuth success");
                        } else {
                            Logger.d("delAuth fail====");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Logger.d("======" + response.getException().getMessage());
                    }
                });
    }

    // 是否有记录，上传
    public void uploadLog(BaseActivity activity, String devId, List<P01UploadRecord> list, UpLoadSuccessCallBack upLoadSuccessCallBack) {
        // Removes bad records from the caller's list in place, so the caller sees the filtered
        // list afterwards.
        removeErrorRecord(list);
        // When no valid records remain, the network call is skipped. Local records are still
        // cleared and onSuccess is reported, so the caller continues as if the upload had worked.
        if (list.size() == 0) {
            activity.stopLoading();
            Logger.d("=======无正确数据，不上传,清空本地");
            TmcMsgHandle.CleanRecord();
            if (upLoadSuccessCallBack != null) {
                upLoadSuccessCallBack.onSuccess();
            }
            return;
        }
        String token = SharePrefUtil.getString("token", "");                    //用户Token
        String member = SharePrefUtil.getString("member", "");

        Map<String, Object> params = new HashMap<>();
        params.put("did", devId);
        // The log list is sent as a JSON array of "type+info+time" strings built by formatLog.
        params.put("loglist", formatLog(list));

        JSONObject jsonObject = new JSONObject(params);
        Logger.d("uploadLog data====" + jsonObject.toString());

        String url = P01Url.addLogTh + token + "&mid=" + member;

        Logger.d("uploadLog url====" + url);

        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("uploadLog ====" + response.body());
                        // Only stopping the loader depends on the activity. The result is parsed
                        // and the callback is called even if the activity is finishing.
                        if (!activity.isFinishing()) {
                            activity.stopLoading();
                        }

                        Responses responses =
                                GsonUtils.fromJson(response.body(),
                                        Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            Logger.d("=======TM记录上传成功");
                            // Local records are cleared only after the server accepts the upload.
                            // On failure they are kept, so the next upload can send them again.
                            TmcMsgHandle.CleanRecord();
                            if (upLoadSuccessCallBack != null) {
                                upLoadSuccessCallBack.onSuccess();
                            }
                        } else {
                            Logger.d("=======TM记录上传失败");
                            if (upLoadSuccessCallBack != null) {
                                upLoadSuccessCallBack.onFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Unlike onSuccess, a network error reaches the callback only while the
                        // activity is alive. A finishing screen gets neither onSuccess nor onFail.
                        if (!activity.isFinishing()) {
                            activity.stopLoading();
                            Logger.d("=======TM记录上传失败");
                            if (upLoadSuccessCallBack != null) {
                                upLoadSuccessCallBack.onFail();
                            }
                        }
                    }
                });

    }

    /**
     * Uses the iterator's remove method so that elements can be dropped during the loop without a
     * ConcurrentModificationException. A record is dropped if TimeUtils rejects its time format,
     * or if its time is later than now. The first check comes first, so the second one only sees
     * well-formed times.
     */
    private void removeErrorRecord(List<P01UploadRecord> list) {
        Iterator<P01UploadRecord> it = list.iterator();
        while (it.hasNext()) {
            P01UploadRecord record = it.next();
            //移除符合条件的item
            if (!TimeUtils.isNormalTime(record.getOprTime())) {
                Logger.d("======时间不对，移除");
                it.remove();
            } else if (TimeUtils.isAfterCurrTime(record.getOprTime())) {
                Logger.d("======时间超过当前时间，移除");
                it.remove();
            }
        }

    }

    private List<String> formatLog(List<P01UploadRecord> list) {
        List<String> logs = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            // Joins the three fields with "+". For example, type "01", info "A" and time "t" give
            // "01+A+t". A null field becomes the text "null".
            String item = list.get(i).getOprType() + "+" + list.get(i).getOprInfo() + "+" + list.get(i).getOprTime();
            logs.add(item);
        }

        return logs;
    }

    /**
     * 上传电量
     */
    public void upLoadP01Power(Activity activity, String deviceID, String power) {
        // The empty version strings make editDeviceStatev3 leave out the version fields, so only
        // dpower is sent.
        editDeviceStatev3(activity, deviceID, power, "", "");
    }

    /**
     * 硬件，软件版本
     */
    public void upLoadP01HardSoft(Activity activity, String deviceID, String hardVer, String softVer) {
        // The empty power makes editDeviceStatev3 leave out dpower, so only the two version fields
        // are sent.
        editDeviceStatev3(activity, deviceID, "", hardVer, softVer);
    }

    /**
     * @param power    电量(选填)
     * @param hardVer  硬件版本(选填)
     * @param softVer  软件版本(选填)
     */
    public void editDeviceStatev3(Activity activity, String deviceID, String power
            , String hardVer, String softVer) {
        String token = SharePrefUtil.getString("token", "");                    //用户Token
        String member = SharePrefUtil.getString("member", "");

        // did is always sent. Each optional field is added only when it is neither null nor empty.
        // For example, power "80" with empty versions sends {"did":…, "dpower":"80"}.
        Map<String, String> params = new HashMap<>();
        params.put("did", deviceID);
        if (!TextUtils.isEmpty(power)) {
            params.put("dpower", power);
        }
        if (!TextUtils.isEmpty(hardVer)) {
            params.put("dhardver", hardVer);
        }
        if (!TextUtils.isEmpty(softVer)) {
            params.put("dsoftver", softVer);
        }

        JSONObject jsonObject = new JSONObject(params);
        Logger.d("editDeviceStatev3 data====" + jsonObject.toString());

        String url = P01Url.editDeviceStatev3 + token + "&mid=" + member;

        Logger.d("editDeviceStatev3 url====" + url);

        //发送网络请求
        OkGo.<String>put(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        Logger.d("editDeviceStatev3 ====" + response.body());
                        //isSuccess=1
                        Responses responses =
                                GsonUtils.fromJson(response.body(),
                                        Responses.class);
                        // The outcome is only logged. Neither a failure nor a network error is
                        // retried or reported to the caller.
                        if (responses.getIsSuccess() == 1) {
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


    /**
     * No user token is used. Instead, the tenant headers identify the app, and the project is
     * fixed at "1". The "checkOta" tag lets the request be cancelled through OkGo.cancelTag.
     */
    public void checkOta(String bthardver, String btsoftver, CheckOTACallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("btproject", "1");
        params.put("bthardver", bthardver);
        params.put("btsoftver", btsoftver);

        JSONObject jsonObject = new JSONObject(params);

        OkGo.<String>post(UpdateUrl.checkOtaUpdate)
                .tag("checkOta")
                .headers("tid", "YOUR_TENANT_ID")
                .headers("tkey", "YOUR_TENANT_KEY")
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UpdateOtaBean updateOtaBean = GsonUtils.fromJson(response.body(), UpdateOtaBean.class);
                        // A response that is not marked successful, or that has no data, counts as
                        // no update. hasUpdate is called only when data is present, and it passes
                        // the firmware URL and the server's hardware and software versions.
                        if (!updateOtaBean.isSuccess() || updateOtaBean.getData() == null) {
                            if (callBack != null) callBack.noUpdate();
                            return;
                        }
                        if (callBack != null)
                            callBack.hasUpdate(updateOtaBean.getData().getBturl(),
                                    updateOtaBean.getData().getBthardver(),
                                    updateOtaBean.getData().getBtsoftver());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A transport failure is reported as netError, which keeps it apart from a
                        // server answer of "no update".
                        if (callBack != null) callBack.netError();
                    }
                });
    }

    /**
     * Reports the result of uploadLog. onSuccess is also called when no valid records were left to
     * send.
     */
    public interface UpLoadSuccessCallBack {
        void onSuccess();

        void onFail();
    }

    /**
     * Receives exactly one of the three outcomes of checkOta, as long as a callback was supplied.
     */
    public interface CheckOTACallBack {
        void hasUpdate(String filePath, String hardVer, String softVer);

        void noUpdate();

        void netError();
    }


}
