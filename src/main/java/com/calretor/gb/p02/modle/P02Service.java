/*
 * Wraps the server calls for the P02 lock type and links them to Bluetooth pairing. checkDevice
 * asks the server to check a scanned lock, and on success startBindDev starts pairing. The MAC and
 * Bluetooth name that checkDevice stores in static fields are later read by addDevice, so
 * addDevice must come after a checkDevice call. Each request reads the token and member id from
 * shared preferences and sends JSON through OkGo. It parses the reply into a bean, where an
 * isSuccess of 1 means success. Results go back through small callback interfaces, through
 * activity methods, or only to the log.
 */
package com.calretor.gb.p02.modle;

import android.text.TextUtils;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.P02SendCardDataBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.ble.p02.P02SendCardBuild;
import com.calretor.gb.AddDeviceBleActivity;
import com.calretor.gb.AddDeviceTypeActivity;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.url.P01Url;
import com.calretor.url.ResponseError;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class P02Service {

    /**
     * These fields are static, so the values from the last checkDevice call on any instance are
     * what addDevice later sends. They stay empty until checkDevice runs.
     */
    private static String devMac = "";
    private static String btName = "";

    /**
     * Used from the Bluetooth scan screen. It records the lock's identity and posts it for
     * checking. If the server accepts it, pairing starts. If the server rejects it, the method
     * reports failure, drops the Bluetooth link and shows the error, but only while the activity
     * is still alive. A network error only reports failure and leaves the link in place.
     */
    public void checkDevice(final AddDeviceBleActivity activity, final String devMac, String btName) {
        this.btName = btName;
        this.devMac = devMac;
        final String token = SharePrefUtil.getString("token", "");
        final String mid = SharePrefUtil.getString("member", "");
        Map<String, String> params = new HashMap<>();
        params.put("dtype", "02");
        params.put("dmac", devMac);
        params.put("dbtname", btName);
        final JSONObject jsonObject = new JSONObject(params);
        // The token is joined directly onto the checkDevice base URL, followed by &mid= and the
        // member id.
        OkGo.<String>post(P01Url.checkDevice + token + "&mid=" + mid).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    String checkCode = (String) res.getData();
                    // A code of exactly 8 characters goes to pairing unchanged. "0", null or any
                    // other value starts pairing with an empty code instead. For example,
                    // "1234ABCD" is passed on, while "123" becomes "".
                    if (checkCode != null && checkCode.length() == 8) {
                        startBindDev(devMac, checkCode);
                    } else if (checkCode != null && checkCode.equals("0")) {
                        startBindDev(devMac, "");
                    } else {
                        startBindDev(devMac, "");
                    }
                } else {
                    // If the activity is finishing, nothing in this block runs, and that includes
                    // the Bluetooth disconnect.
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

    /**
     * Same flow as the overload above, for the device-type screen. Only the failure report
     * differs: it passes the add_error string and false to addLockFail.
     */
    public void checkDevice(final AddDeviceTypeActivity activity, final String devMac, String btName) {
        this.btName = btName;
        this.devMac = devMac;
        final String token = SharePrefUtil.getString("token", "");
        final String mid = SharePrefUtil.getString("member", "");
        Map<String, String> params = new HashMap<>();
        params.put("dtype", "02");
        params.put("dmac", devMac);
        params.put("dbtname", btName);
        final JSONObject jsonObject = new JSONObject(params);
        OkGo.<String>post(P01Url.checkDevice + token + "&mid=" + mid).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    String checkCode = (String) res.getData();
                    if (checkCode != null && checkCode.length() == 8) {
                        startBindDev(devMac, checkCode);
                    } else if (checkCode != null && checkCode.equals("0")) {
                        startBindDev(devMac, "");
                    } else {
                        startBindDev(devMac, "");
                    }
                } else {
                    if (!activity.isFinishing()) {
                        activity.addLockFail(activity.getString(R.string.add_error), false);
                        BluetoothService.getInstance().disconnectPeripheral();
                        Util.getError(res.getErrorCode());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!activity.isFinishing()) {
                    activity.addLockFail(activity.getString(R.string.add_error), false);
                }
            }
        });
    }

    /**
     * Switches the Bluetooth service to P02 mode. It then hands the check code, the stored userNo
     * and the MAC to addLockReset, and only after that connects. This order puts the reset values
     * in place before connect is called.
     */
    private void startBindDev(String devMac, String checkCode) {
        BluetoothService.getInstance().setDevTypeP02();
       String jdKey = SharePrefUtil.getString("userNo", "");
        Logger.d("=====jdkey="+ jdKey);
        P02MsgHandle.addLockReset(checkCode, jdKey, devMac);
        BluetoothService.getInstance().connect(devMac);
    }

    /**
     * Registers the paired lock using the MAC and name saved by the last checkDevice call, plus
     * values read from P02MsgHandle. The name is sent as both dname and dbtname, and several
     * fields are sent as fixed "FF" or "00" strings.
     */
    public void addDevice(final AddDeviceCallBack callBack) {
        final String token = SharePrefUtil.getString("token", "");
        final String mid = SharePrefUtil.getString("member", "");
        Map<String, String> params = new HashMap<>();
        params.put("dtype", "02");
        params.put("dmac", devMac);
        params.put("dname", btName);
        params.put("dbtname", btName);
        params.put("dbtauthkey", P02MsgHandle.getNewPassword());
        params.put("dadminpass", "FF");
        params.put("dadminflag", "FF");
        params.put("dbtoffkey", "FF");
        params.put("dbtoffkeyflag", "FF");
        params.put("dtimezone", Util.getCurrentTimeZone());
        params.put("dhotelkey", SharePrefUtil.getString("userNo", ""));
        params.put("dpubflag", "00");
        params.put("dpower", P02MsgHandle.getPower() + "");
        // getVersion() is read as hardware at index 0 and software at index 1, so it must hold at
        // least two entries.
        params.put("dhardver", P02MsgHandle.getVersion()[0]);
        params.put("dsoftver", P02MsgHandle.getVersion()[1]);
        final JSONObject jsonObject = new JSONObject(params);
        OkGo.<String>post(P01Url.addDevice + token + "&mid=" + mid).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    // On success, the MAC is saved under spoi before the callback runs. A rejected
                    // reply and a network error both lead to onFail with no detail.
                    SharePrefUtil.putString("spoi", devMac);
                    if (callBack != null)
                        callBack.onSuccess();
                } else {
                    if (callBack != null)
                        callBack.onFail();
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callBack != null)
                    callBack.onFail();
            }
        });
    }

    public interface AddDeviceCallBack {
        void onSuccess();

        void onFail();
    }

    /**
     * Drops records with a bad time, uploads the rest as one batch for did, and asks the lock to
     * clean its records only after the server accepts them. stopLoading runs on every path,
     * including the early return when no records are left.
     */
    public void uploadLog(final MainActivity activity, String did, List<P01UploadRecord> logList) {

        // Counted before filtering, and cleanRecord gets this full count. For example, if 10
        // records are read and 2 are dropped, 8 are sent and cleanRecord receives 10.
        final int allLength = logList.size();
        // Removes entries from the caller's own list.
        removeErrorRecord(logList);
        final int length = logList.size();
        if (length == 0) {
            activity.stopLoading();
            Logger.d("=======无正确数据，不上传");
            return;
        }
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("loglist", formatLog(logList));
        final JSONObject jsonObject = new JSONObject(params);
        Logger.d("uploadLog data====" + jsonObject.toString());
        String url = P01Url.addLog + token + "&mid=" + mid;
        Logger.d("uploadLog url====" + P01Url.addLog);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                activity.stopLoading();
                Responses res = GsonUtils.fromJson(response.body(), Responses.class);
                if (res.getIsSuccess() == 1) {
                    Logger.d("=======记录上传完毕-->删除锁内记录");
                    P02MsgHandle.cleanRecord(allLength);
                } else {
                    Logger.d("=======记录上传失败-->不理");
                }
            }

            @Override
            public void onError(Response<String> response) {
                activity.stopLoading();
                // The loading indicator stops even while the activity is finishing; only the toast
                // is guarded.
                if (!activity.isFinishing()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.request_fail));
                }
            }
        });
    }

    /**
     * Uses the iterator's remove so entries can be deleted while walking the list. A record stays
     * only if isNormalTime accepts its operation time.
     */
    private void removeErrorRecord(List<P01UploadRecord> logList) {
        Iterator<P01UploadRecord> it = logList.iterator();
        while (it.hasNext()) {
            P01UploadRecord i = it.next();
            if (!TimeUtils.isNormalTime(i.getOprTime())) {
                Logger.d("======时间不对，移除");
                it.remove();
            }
        }
    }

    /**
     * Turns each record into type, info and time joined by plus signs, keeping list order. For
     * example, type "1", info "ab" and time "t" give "1+ab+t". A plus sign inside a field is not
     * escaped.
     */
    private List<String> formatLog(List<P01UploadRecord> logList) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < logList.size(); i++) {
            String oprType = logList.get(i).getOprType();
            String oprInfo = logList.get(i).getOprInfo();
            String oprTime = logList.get(i).getOprTime();
            list.add(oprType + "+" + oprInfo + "+" + oprTime);
        }
        return list;
    }

    public void upLoadP01Power(String did, String power) {
        // The empty hard and soft values are left out by editDeviceStatev3, so only dpower is
        // sent.
        editDeviceStatev3(did, power, "", "");
    }

    public void upLoadP01HardSoft(String did, String hard, String soft) {
        // The empty power value is left out, so only the two version fields are sent.
        editDeviceStatev3(did, "", hard, soft);
    }

    /**
     * Partial update. did is always sent; power, hard and soft are each sent only when not null or
     * empty, so "" leaves a field out. It is a PUT, and both outcomes are only logged, so callers
     * learn nothing of the result.
     */
    public void editDeviceStatev3(String did, String power, String hard, String soft) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        if (!TextUtils.isEmpty(power))
            params.put("dpower", power);
        if (!TextUtils.isEmpty(hard))
            params.put("dhardver", hard);
        if (!TextUtils.isEmpty(soft))
            params.put("dsoftver", soft);
        final JSONObject jsonObject = new JSONObject(params);
        Logger.d("editDeviceStatev3 data====" + jsonObject.toString());
        String url = P01Url.editDeviceStatev3 + token + "&mid=" + mid;
        Logger.d("editDeviceStatev3 url====" + P01Url.editDeviceStatev3);
        OkGo.<String>put(url).upJson(jsonObject.toString()).execute(new StringCallback() {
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

    public interface GetPubNumCallback {
        void onSuccess(String num);

        void onFail(String msg);
    }

    /**
     * 获取公共密码及序号
     */
    public void getPubNum(String did, final GetPubNumCallback callback) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // Unlike the POST calls, did goes into the path and the token follows ?token=. On success
        // the string form of data goes to onSuccess. A rejection turns the error code into a
        // message through ResponseError, and a network failure gives the generic network message.
        OkGo.<String>get(P01Url.getNextPubnum + did + "?token=" + token + "&mid=" + mid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            if (callback != null) callback.onSuccess(responses.getData().toString());
                        } else {
                            if (callback != null)
                                callback.onFail(ResponseError.getError(responses.getErrorCode().toString()));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (callback != null)
                            callback.onFail(ResponseError.getNetError());
                    }
                });
    }

    public interface ChangePubOrPriCallback {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * 修改设备公有/私有标志
     */
    public void changePubOrPri(String did, String dpubflag, final ChangePubOrPriCallback callback) {
        // Sends did and the new dpubflag as a PUT. The callback may be null; otherwise it gets
        // onSuccess or a ResponseError message.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("dpubflag", dpubflag);
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<String>put(P01Url.changePubOrPri + token + "&mid=" + mid).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    if (callback != null) callback.onSuccess();
                } else {
                    if (callback != null)
                        callback.onFail(ResponseError.getError(responses.getErrorCode()));
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null)
                    callback.onFail(ResponseError.getNetError());
            }
        });
    }

    public interface GetCardDataCallback {
        void onSuccess(P02SendCardDataBean.DataBean dataBean);

        void onFail(String msg);
    }

    /**
     * 获取IC信息
     *
     * @param did 设备ID
     */
    public void getCardData(String did, String cardBtFlag, String btName, String mac, final GetCardDataCallback callback) {
        // Posts the device id with the card flag, MAC and Bluetooth name.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("cardflag", cardBtFlag);
        params.put("cardmac", mac);
        params.put("cardbtname", btName);
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<String>post(P01Url.getCardData + "?token=" + token + "&mid=" + mid).upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply is parsed straight into P02SendCardDataBean, so onSuccess
                        // receives its DataBean rather than a generic data object.
                        P02SendCardDataBean sendCardDataBean = GsonUtils.fromJson(response.body(), P02SendCardDataBean.class);
                        if (sendCardDataBean.getIsSuccess() == 1) {
                            if (callback != null) callback.onSuccess(sendCardDataBean.getData());
                        } else {
                            if (callback != null)
                                callback.onFail(ResponseError.getError(sendCardDataBean.getErrorCode().toString()));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (callback != null)
                            callback.onFail(ResponseError.getNetError());
                    }
                });
    }

    public interface AddCardRecordCallback {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * 上传IC卡记录
     */
    public void addCardRecord(String did, String cardid, String cardno, String cardflg, String cardstarttime, String cardendtime, String cardphone, String cardname, final AddCardRecordCallback callback) {
        // Posts one card record. The cardflg argument is sent under the key cardflag, and every
        // other argument is sent under its own name.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("cardid", cardid);
        params.put("cardno", cardno);
        params.put("cardflag", cardflg);
        params.put("cardstarttime", cardstarttime);
        params.put("cardendtime", cardendtime);
        params.put("cardphone", cardphone);
        params.put("cardname", cardname);
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<String>post(P01Url.addCardRecord + "?token=" + token + "&mid=" + mid).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    if (callback != null) callback.onSuccess();
                } else {
                    if (callback != null)
                        callback.onFail(ResponseError.getError(responses.getErrorCode()));
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null)
                    callback.onFail(ResponseError.getNetError());
            }
        });
    }

    /**
     * 判断当前时间是否可以开锁
     */
    public static boolean cycleCanOpen(NetDeviceBean.DataBean dataBean){
        // Returns true unless the share type is "2". In that case, today must be marked in the
        // week mask and the current hour must fall in a range that includes the start hour but not
        // the end hour.
        boolean canOpen = true;
        if(dataBean.getDsharetype() != null && dataBean.getDsharetype().equals("2")) {//循环
            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives 0 for Sunday through
            // 6 for Saturday, used as an index into the week mask.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
            dayOfWeek = dayOfWeek < 0 ? 0 : dayOfWeek;
            int hour24 = cal.get(Calendar.HOUR_OF_DAY);
            Logger.d("=====当前星期：" + dayOfWeek + " 当前时间" + hour24);
            String weekTime = P02SendCardBuild.hex2bin(dataBean.getDcycletype());
            // After reversing, index 0 holds the last character of the bit string. For example, if
            // the reversed string is "0100000", only index 1 (Monday) matches.
            weekTime = new StringBuilder(weekTime).reverse().toString();
            Logger.d("=====循环星期" + weekTime + "匹配==" + weekTime.charAt(dayOfWeek));
            // dcycletime is read as start#end in whole hours, and both parts are parsed as
            // integers. With "8#18", hours 8 through 17 pass and hour 18 does not.
            String startTime = dataBean.getDcycletime().split("#")[0];
            String endTime = dataBean.getDcycletime().split("#")[1];
            Logger.d("=====循环时间： " + startTime + "~" + endTime);
            boolean isInDay = (weekTime.charAt(dayOfWeek) == '1');
            boolean isInHour = hour24 >= Integer.parseInt(startTime) && hour24 < Integer.parseInt(endTime) ? true : false;
            Logger.d("=====isInDay： " + isInDay + "  isInHour:" + isInHour);
            // Failing either the day check or the hour check blocks opening.
            if (!isInDay || !isInHour) {
                canOpen = false;
            }
        }
        return canOpen;
    }

}
