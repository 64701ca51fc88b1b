/*
 * Wraps the server calls behind binding and managing a box lock: it checks and registers a device,
 * fetches and clears pending credential deletions, and records passwords and fingerprints added on
 * the box. Every request reads the member id and token from shared preferences and puts them in
 * the URL query, with a JSON body. checkDev and addDevice post through OkGo, tagged with the
 * calling activity; the other calls queue Volley requests on the application instance.
 * getExpiredAuth fills the two instance lists and the static delBean, and clearExpiredAuth sends
 * delBean's did and mid back, so it only sends a request once getExpiredAuth has stored a record.
 */
package com.calretor.ble.box;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.BoxToBeDelBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.AddDeviceBleActivity;
import com.calretor.gb.box.BoxFingerManagerActivity;
import com.calretor.gb.box.BoxPasswordManagerActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.Util;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BoxServer {

    /**
     * Holds the first record of the latest getExpiredAuth response that had any records, and
     * clearExpiredAuth reads it. It is static, so all BoxServer instances share it. It stays null
     * until such a response arrives and is not reset by later empty responses.
     */
    private static BoxToBeDelBean.DataBean delBean;
    /**
     * Holds fingerprint entries gathered from every record of the last getExpiredAuth response.
     * The callback receives this same list object, so the next getExpiredAuth call clears what the
     * caller holds.
     */
    private List<String> fingerBeanList = new ArrayList<>();
    /**
     * Holds password entries gathered the same way as fingerprintBeanList, under the same clearing
     * rule.
     */
    private List<String> passBeanList = new ArrayList<>();

    /**
     * Asks the server whether this MAC can be bound and, on success, starts the Bluetooth bind.
     * Network errors are logged and ctx is told of the failure.
     */
    public void checkDev(final AddDeviceBleActivity ctx, final String dmac, final String dbtname) {

        // Both values default to "" when nothing is stored, so the URL is still built, just with
        // empty fields.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        // With token "t" and mid "5", this produces checkDevURL followed by "?token=t&mid=5".
        String urlPath = P01Url.checkDevURL + "?token=" + token + "&mid=" + mid;

        Map<String, String> params = new HashMap<>();
        params.put("dmac", dmac);
        params.put("dbtname", dbtname);

        String json = GsonUtils.toJson(params);
        Logger.d("=========url " + urlPath);
        Logger.d("=========json " + json);

        // Tagging with ctx lets OkGo cancel this request by that activity tag.
        OkGo.<String>post(urlPath)
                .tag(ctx)
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("=========checkDev " + response.body());
                        Responses fromJson =
                                GsonUtils.fromJson(response.body(), Responses.class);
                        // The data field is only read when isSuccess is 1. Any other value goes to
                        // the error branch.
                        int isSuccess = fromJson.getIsSuccess();
                        if (isSuccess == 1) {
                            // The data is cast to String. An 8-character value becomes the bind
                            // key. Any other value, including "0", binds with an empty key, so the
                            // last two branches behave the same.
                            String key = (String) fromJson.getData();
                            if (key.length() == 8) {
                                startBindDev(dmac, key);
                            } else if (key.equals("0")) {
                                startBindDev(dmac, "");
                            } else {
                                startBindDev(dmac, "");
                            }

                        } else {
                            // When the activity is finishing, this skips both the error message
                            // and the failure callback.
                            if (!ctx.isFinishing()) {
                                Util.getError(fromJson.getErrorCode());
                                ctx.addLockFail();
                            }
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a transport failure no response is parsed. ctx is told of the failure
                        // unless it is finishing.
                        Logger.d("=========checkDev " + response.getException()
                                .getMessage());
                        if (!ctx.isFinishing()) {
                            ctx.addLockFail();
                        }
                    }
                });

    }

    /**
     * The key is handed to BoxMsgHandle before connect is called, so it is already stored when the
     * Bluetooth connection starts.
     */
    private void startBindDev(String dmac, String key) {
        BoxMsgHandle.addDevice(key);
        BluetoothService.getInstance().connect(dmac);
    }

    /**
     * Registers the bound box with the server under dname, using dauth as the Bluetooth auth key,
     * then tells ctx whether it worked. Unlike checkDev, both callbacks notify ctx without
     * checking isFinishing, and every outcome is also written to MyMMKVLog.
     */
    public void addDevice(final AddDeviceBleActivity ctx, final String dmac, final String dname,
            final String dauth) {

        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String urlPath = P01Url.addAuthDevice + "?token=" + token + "&mid=" + mid;

        Map<String, String> params = new HashMap<>();
        params.put("dmac", dmac);
        params.put("dname", dname);
        params.put("dbtauthkey", dauth);
        // These fields are fixed: the off key and dauth go out empty, and every registration sends
        // the same type and reset values plus the device's current time zone.
        params.put("dbtoffkey", "");
        params.put("dauth", "");
        params.put("dtype", "A3");
        params.put("reset", "1");
        params.put("timezone", Util.getCurrentTimeZone());

        String json = GsonUtils.toJson(params);
        Logger.d("=========url " + urlPath);
        Logger.d("=========json " + json);

        OkGo.<String>post(urlPath)
                .tag(ctx)
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("=========addDevice " + response.body());
                        Responses fromJson =
                                GsonUtils.fromJson(response.body(), Responses.class);
                        int isSuccess = fromJson.getIsSuccess();
                        if (isSuccess == 1) {
                            ctx.addLockSuccess();
                            MyMMKVLog.addLog("蓝牙 box addDevice成功");
                        } else {
                            ctx.addLockFail();
                            Util.getError(fromJson.getErrorCode());
                            MyMMKVLog.addLog("蓝牙 box addDevice失败" + response.body());

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Logger.d("=========addDevice " + response.getException()
                                .getMessage());
                        ctx.addLockFail();
                        MyMMKVLog.addLog("蓝牙 box addDevice失败网络问题");

                    }
                });
    }

    /**
     * Fetches the credentials the server has marked for deletion on device dmac and hands the
     * collected password and fingerprint lists to the callback. The callback may be null, in which
     * case results are only logged.
     */
    public void getExpiredAuth(String dmac, final GetToBeDelCallBack getToBeDelCallBack) {
        // The lists are cleared first so entries from an earlier call do not pile up. This also
        // empties any lists a previous callback received.
        fingerBeanList.clear();
        passBeanList.clear();
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", dmac);  //mac值

        JSONObject jsonObject = new JSONObject(map);
        // Here the URL constant is followed directly by the token and then "&mid=", unlike
        // checkDev, which adds "?token=" itself.
        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.POST, P01Url.getTobedelete + token + "&mid=" + mid,
                        jsonObject,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Logger.d("=======获取需要删除的信息列表:" + jsonObject.toString());
                                BoxToBeDelBean boxToBeDelBean = new Gson().fromJson(
                                        jsonObject.toString(),
                                        BoxToBeDelBean.class);
                                int isSuccess = boxToBeDelBean.getIsSuccess();
                                if (isSuccess == 1) {
                                    if (boxToBeDelBean.getData() != null
                                            && boxToBeDelBean.getData().size() != 0) {
                                        // Only the first record is kept for clearExpiredAuth, but
                                        // passwords and fingerprints are merged from every record.
                                        // For example, two records with one password each give
                                        // passBeanList a size of 2.
                                        delBean = boxToBeDelBean.getData().get(0);
                                        for (int i = 0; i < boxToBeDelBean.getData().size(); i++) {
                                            if (boxToBeDelBean.getData().get(i).getPass() != null
                                                    && boxToBeDelBean.getData().get(i).getPass().size() > 0) {
                                                passBeanList.addAll(
                                                        boxToBeDelBean.getData().get(i).getPass());
                                            }
                                            if (boxToBeDelBean.getData().get(i).getFinger() != null
                                                    && boxToBeDelBean.getData().get(i).getFinger().size() > 0) {
                                                fingerBeanList.addAll(
                                                        boxToBeDelBean.getData().get(i).getFinger());
                                            }

                                        }

                                        Logger.d("=======要删除的密码 :" + passBeanList.size());
                                        Logger.d("=======要删除的指纹 :" + fingerBeanList.size());
                                        // onSuccess fires if either list has entries. For example,
                                        // 0 passwords and 2 fingerprints still calls onSuccess,
                                        // with an empty password list.
                                        boolean hasPass =
                                                passBeanList != null && passBeanList.size() != 0;
                                        boolean hasFinger = fingerBeanList != null
                                                && fingerBeanList.size() != 0;
                                        if (hasPass || hasFinger) {

                                            if (getToBeDelCallBack != null) {
                                                getToBeDelCallBack.onSuccess(passBeanList,
                                                        fingerBeanList);
                                            }
                                        } else {
                                            // onFail is reached in three cases: records exist but
                                            // hold no entries, the data is null or empty, or
                                            // isSuccess is not 1.
                                            if (getToBeDelCallBack != null) {
                                                getToBeDelCallBack.onFail();
                                            }
                                        }

                                    } else {
                                        Logger.d("=======box没有待删除数据");
                                        if (getToBeDelCallBack != null) {
                                            getToBeDelCallBack.onFail();
                                        }
                                    }

                                } else {
                                    Logger.d("=====" + boxToBeDelBean.getErrorCode() + ":"
                                            + boxToBeDelBean.getErrorDesc());
                                    if (getToBeDelCallBack != null) {
                                        getToBeDelCallBack.onFail();
                                    }

                                }

                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    // A network or parse error is only logged, and neither callback method is
                    // called.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.d("=====" + volleyError.getMessage());
                    }
                });

        // Volley runs the request asynchronously, so the callback fires after this method has
        // returned.
        MyApplication.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Tells the server to clear the pending deletions for the device and member in delBean. The
     * server's reply is parsed and logged, but nothing is reported to the caller.
     */
    public void clearExpiredAuth() {
        // Returns early when getExpiredAuth has not yet received any records.
        if (delBean == null) {
            Logger.d("=======box没有要删除的指纹密码");
            return;
        }
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        // Both values come from the stored record, not from the current session, so they match
        // what getExpiredAuth returned.
        map.put("did", delBean.getDid());  //mac值
        map.put("authmid", delBean.getMid()); //mid

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.POST, P01Url.updateTobedelete + token + "&mid=" + mid,
                        jsonObject,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Logger.d("=======clearExpiredAuth:" + jsonObject.toString());
                                Responses responses =
                                        GsonUtils.fromJson(jsonObject.toString(), Responses.class);
                                int isSuccess = responses.getIsSuccess();

                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.d("=====clearExpiredAuth" + volleyError.getMessage());

                    }
                });
        MyApplication.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Receives the outcome of getExpiredAuth. onSuccess gets the password list first, then the
     * fingerprint list, and at least one of them is non-empty.
     */
    public interface GetToBeDelCallBack {

        void onSuccess(List<String> passList, List<String> fingerList);

        void onFail();
    }

    /**
     * Records a password added on the box against device did with bindType "4". When that
     * succeeds, ctx reloads the bindings for that device.
     */
    public void addLocalPwd(final BoxPasswordManagerActivity ctx, String pwd, String pwdName,
            String did) {

        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("name", pwd);
        map.put("value", pwdName);
        map.put("bindType", "4");

        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=======addLocalPwd json: " + jsonObject.toString());
        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.POST, P01Url.addBind + token + "&mid=" + mid,
                        jsonObject,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Responses responses =
                                        new Gson().fromJson(jsonObject.toString(), Responses.class);
                                Logger.d("=======addLocalPwd " + jsonObject.toString());
                                // A failure only logs the error code, and ctx gets no notice.
                                if (responses.getIsSuccess() == 1) {
                                    ctx.getBind(did);
                                } else {
                                    Logger.d("=====addLocalPwd " + responses.getErrorCode());
                                }

                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.d("=======addLocalPwd " + volleyError.getMessage());

                    }
                });

        MyApplication.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Records a fingerprint added on the box with bindType "3". The name is pwd with "Fingerprint"
     * in front, so pwd "2" becomes "Fingerprint2". When that succeeds, ctx reloads the bindings
     * for did.
     */
    public void addLocalFinger(final BoxFingerManagerActivity ctx, String pwd, String pwdName,
            String did) {

        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("name", "Fingerprint" + pwd);
        map.put("value", pwdName);
        map.put("bindType", "3");

        JSONObject jsonObject = new JSONObject(map);

        Logger.d("=======addLocalFinger json: " + jsonObject.toString());
        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.POST, P01Url.addBind + token + "&mid=" + mid,
                        jsonObject,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Responses responses =
                                        new Gson().fromJson(jsonObject.toString(), Responses.class);
                                Logger.d("=======addLocalFinger " + jsonObject.toString());
                                // As in addLocalPwd, a failure or network error is only logged.
                                if (responses.getIsSuccess() == 1) {
                                    ctx.getBind(did);
                                } else {
                                    Logger.d("=====addLocalFinger " + responses.getErrorCode());
                                }

                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.d("=======addLocalFinger fail" + volleyError.getMessage());

                    }
                });

        MyApplication.getInstance().addToRequestQueue(jsonRequest);

    }
}
