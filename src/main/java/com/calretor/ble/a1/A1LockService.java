/*
 * Fetches from the server the passwords, fingerprints and cards a lock should remove, deletes them
 * over Bluetooth one at a time, then reports back. getTobedelete posts the device id, refills the
 * static lists from the first returned entry, and calls delExpirePwdCardFinger to send the first
 * command. Each lock reply reaches handleDelExpirePwdCardFinger, which sends the next item, moves
 * on to the next category (passwords, then fingerprints, then cards), or calls updateTobedelete
 * after the last. All state is static and shared, so only one batch can be in progress.
 */
package com.calretor.ble.a1;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.DelMsgBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class A1LockService {
    /**
     * Holds every entry from the last successful fetch, although only the first one is processed.
     */
    private static List<DelMsgBean.DataBean> delMsgBeanList = new ArrayList<>();
    /**
     * The entry being processed; updateTobedelete reads its did and mid, so a successful
     * getTobedelete must run before any batch completes.
     */
    private static DelMsgBean.DataBean delBean;

    /**
     * Each counter is the index of the item in its list whose deletion reply is awaited, and it is
     * reset to 0 once that list is finished.
     */
    public static int delPsw = 0;
    public static List<String> pswList = new ArrayList<>();
    public static int delFinger = 0;
    public static List<String> fingerList = new ArrayList<>();
    public static int delCard = 0;
    public static List<String> cardList = new ArrayList<>();


    /**
     * Sends only the first command, for item 0 of the first non-empty list;
     * handleDelExpirePwdCardFinger sends every later one.
     */
    public static void delExpirePwdCardFinger() {

        // With all lists empty nothing is sent and updateTobedelete is never reached, so the
        // server is not notified.
        if (pswList.size() == 0 && fingerList.size() == 0 && cardList.size() == 0) {
            Logger.d("=========没有要删除的东西");
            return;
        }

        if (pswList.size() != 0) {
            Logger.d("=========开始删密码" + pswList);
            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(pswList.get(0), MyApplication.userNo));
        } else if (fingerList.size() != 0) {
            Logger.d("=========开始删指纹" + delCard);
            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(0), MyApplication.userNo));
        } else if (cardList.size() != 0) {
            Logger.d("=========开始删门卡" + cardList);
            // DelCards takes the user number first, unlike the other two builders.
            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(0)));
        }
    }

    /**
     * A non-empty delCards, delFinger or delPsw extra confirms the current item of that type.
     * Example: with two passwords, no fingerprints and one card, the first delPsw reply sets
     * delPsw to 1 and sends password 1. The second sets it to 2, which equals the size, so it is
     * reset and card 0 is sent. A delCards reply then sets delCard to 1, which equals the size, so
     * the batch is reported.
     */
    public static void handleDelExpirePwdCardFinger(Intent mIntent) {

        // A missing or empty extra leaves that category untouched.
        if (mIntent.getStringExtra("delCards") != null && !"".equals(mIntent.getStringExtra("delCards"))) {
            Logger.d("========= delCards" + mIntent.getStringExtra("delCards"));
            // The counter is incremented before the comparison, so it becomes the next index, and
            // it equals the size only once every item has been confirmed.
            delCard++;
            if (delCard != cardList.size()) {
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(delCard)));
            } else {
                delCard = 0;
                Logger.d("=========已全部删除");
                Logger.d("=========上报门锁已删除信息");
                updateTobedelete();
            }
        }

        // The three checks are separate ifs, so an intent carrying several extras advances each
        // matching counter.
        if (mIntent.getStringExtra("delFinger") != null && !"".equals(mIntent.getStringExtra("delFinger"))) {
            Logger.d("=========delFinger " + mIntent.getStringExtra("delFinger"));

            delFinger++;
            if (delFinger != fingerList.size()) {
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(delFinger), MyApplication.userNo));
            } else {
                delFinger = 0;
                // Finishing fingerprints hands over only to cards, because passwords were handled
                // first.
                if (cardList.size() != 0) {
                    Logger.d("=========删除门卡");
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(0)));
                } else {
                    Logger.d("=========上报门锁已删除信息");
                    updateTobedelete();
                }
            }
        }

        if (mIntent.getStringExtra("delPsw") != null && !"".equals(mIntent.getStringExtra("delPsw"))) {
            Logger.d("========= delPsw" + mIntent.getStringExtra("delPsw"));
            delPsw++;
            if (delPsw != pswList.size()) {
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(pswList.get(delPsw), MyApplication.userNo));
            } else {
                delPsw = 0;
                // Finishing passwords falls through to fingerprints, then cards, and reports only
                // when both are empty.
                if (fingerList.size() != 0) {
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(0), MyApplication.userNo));
                } else if (cardList.size() != 0) {
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardList.get(0)));
                } else if (fingerList.size() == 0 && cardList.size() == 0) {
                    Logger.d("=========上报门锁已删除信息");
                    updateTobedelete();
                }

            }
        }
    }

    /**
     * 获取门锁待删除密码
     *
     * @param did
     */
    public static void getTobedelete(String did) {


        // Token and member come from shared preferences, defaulting to empty, and go into the URL
        // query, while did goes in the JSON body.
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        Logger.d("anjiss", "token:" + (token.isEmpty() ? "" : "***"));
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        final JSONObject params = new JSONObject(map);
        Logger.d("=====getTobedelete", params.toString());
        //创建请求
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, P01Url.getTobedelete + token + "&mid=" + member, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=========A1获取门锁待删除密码:" + response.toString());
                DelMsgBean delMsgBean = new Gson().fromJson(response.toString(), DelMsgBean.class);
                // An isSuccess value of 1 means success; otherwise errorDesc is logged and the
                // lists are left as they were.
                if (delMsgBean.getIsSuccess() == 1) {
                    if (delMsgBean.getData() != null && delMsgBean.getData().size() > 0) {
                        // Lists and counters are cleared before refilling, so the new batch starts
                        // at index 0 and leftovers from an unfinished batch are dropped.
                        delMsgBeanList.clear();

                        pswList.clear();
                        cardList.clear();
                        fingerList.clear();
                        delPsw = 0;
                        delFinger = 0;
                        delCard = 0;

                        delMsgBeanList.addAll(delMsgBean.getData());

                        // Only the first data entry is used; the others stay in delMsgBeanList.
                        delBean = delMsgBeanList.get(0);

                        pswList.addAll(delBean.getPass());
                        fingerList.addAll(delBean.getFinger());
                        cardList.addAll(delBean.getCard());

                        // Starts the Bluetooth chain that handleDelExpirePwdCardFinger continues.
                        delExpirePwdCardFinger();
                    } else {
                        Logger.d("=========没有要删除的指密卡");
                    }
                } else {
                    Logger.d("=========获取门锁待删除密码失败:" + delMsgBean.getErrorDesc());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; nothing is retried.
                Logger.d("=========获取门锁待删除密码失败:" + error.getMessage());
            }
        });
        //添加到队列
        MyApplication.getInstance().addToRequestQueue(r);
    }


    /**
     * Reports the finished batch by posting delBean's did and its mid as authmid; counters have
     * already been reset by the caller.
     */
    private static void updateTobedelete() {

        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        Logger.d("anjiss", "token:" + (token.isEmpty() ? "" : "***"));
        Map<String, Object> map = new HashMap<>();
        map.put("did", delBean.getDid());
        map.put("authmid", delBean.getMid());
        final JSONObject params = new JSONObject(map);
        Logger.d("anji", "s:" + params.toString());
        //创建请求
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, P01Url.updateTobedelete + token + "&mid=" + member, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger.d("=========上报门锁已删除信息:" + response.toString());
                Responses responses = new Gson().fromJson(response.toString(), Responses.class);
                // Success or failure is only logged, with no retry and no change to state.
                if (responses.getIsSuccess() == 1) {
                    Logger.d("=========上报门锁已删除信息成功:" + response.toString());
                } else {
                    Logger.d("=========上报门锁已删除信息失败:" + response.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("=========上报门锁已删除信息错误:" + error.getMessage());
            }
        });
        //添加到队列
        MyApplication.getInstance().addToRequestQueue(r);
    }

}
