/*
 * Fragment screen that requests a key for the lock in OfflineLockTempPswActivity.did, valid for a
 * number of hours typed into edt_input. An hour count from 1 to 490 is posted unchanged with type
 * 30, and a successful reply fills edt_add_psw2. The hour value is also kept in hour, and
 * getSendData joins the lock name, key and hours into the text that is shared or passed to
 * SendSMSActivity. hour is set when the request is sent, so it always matches the last request,
 * not the last success.
 */
package com.calretor.gb.offline.offlinetemp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.offline.OfflineLockTempPswActivity;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XhsFragment extends Fragment implements View.OnClickListener {

    public static String TAG = XhsFragment.class.getSimpleName();

    private Context context;

    private EditText edt_add_psw2, edt_input;
    private RelativeLayout rel_send_weChat, rel_send_msg;
    private Button btn_create_psw;
    private byte id_Clear = (byte) 0x00;
    // 上一个命令发出的时间
    private long tickLast_Clear = 0;
    /**
     * Last duration sent, exactly as typed; null until the first request.
     */
    private String hour;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_x_h, null);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // 分享
        rel_send_weChat.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
        btn_create_psw.setOnClickListener(this);
    }

    /**
     * Runs before initData so the views exist when listeners are attached to them.
     */
    private void initView(View view) {
        rel_send_weChat = (RelativeLayout) view.findViewById(R.id.rel_send_weChat);
        rel_send_msg = (RelativeLayout) view.findViewById(R.id.rel_send_msg);
        btn_create_psw = (Button) view.findViewById(R.id.btn_create_psw);
        edt_add_psw2 = (EditText) view.findViewById(R.id.edt_add_psw2);
        edt_input = (EditText) view.findViewById(R.id.edt_input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_send_weChat:
                final String data = edt_add_psw2.getText().toString();
                // An empty key field blocks sharing with a toast; no request is made here.
                if (!"".equals(data) && data != null) {
                    Util.shareText(getSendData(data), 0);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.rel_send_msg:
                final String msgs = edt_add_psw2.getText().toString();
                if (!"".equals(msgs)) {
                    Intent intent = new Intent(context, SendSMSActivity.class);
                    // getSendData builds the SMS text too, so both channels send the same message.
                    intent.putExtra("msg", getSendData(msgs));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.btn_create_psw:
                // Integer.parseInt throws NumberFormatException if the field holds anything but an
                // integer, so the range check assumes digits only.
                String ts = edt_input.getText().toString();
                if (!"".equals(ts)) {
                    // The range check uses the parsed number, but the original text is sent; "007"
                    // passes as 7 and goes out as "007".
                    if (Integer.parseInt(ts) >= 1 && Integer.parseInt(ts) <= 490) {
                        apiDeviceTempKey(ts);
                    } else {
                        ToastUtil.showToast(context, getString(R.string.error_time));
                    }
                } else {
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                }
            default:
                break;
        }
    }
    String getSendData(String msg) {
        // For key 4321 and hour "48" the text is lock name + "\n" + tips1 + "4321" + tips2 + "48"
        // + tips3; lockBean must be non-null.
        String data = OfflineLockTempPswActivity.lockBean.getDname() + "\n" + getString(R.string.unline_hour_tips1) + msg + getString(R.string.unline_hour_tips2) +  hour + getString(R.string.unline_hour_tips3);
        return data;
    }
    /**
     * 网络线程 ---临时密码
     */
    private void apiDeviceTempKey(String psw) {
        // Saved before the request is queued, so a failed request still changes the hours used by
        // a later share.
        hour = psw;
        final String mid = SharePrefUtil.getString("member", "");
        final String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", OfflineLockTempPswActivity.did);
        map.put("type", 30);
        // The same type 30 as the day screen; this screen sends the typed hours unchanged, with no
        // conversion.
        map.put("duration", psw);
        final JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====" + jsonObject.toString());
        Logger.d("=====s1:" + P01Url.apiDeviceTempKey + "&mid=" + mid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceTempKeys + token + "&mid=" + mid,
                jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=====修改:" + response.toString());
                        // Once the fragment is detached, getString would throw
                        // IllegalStateException, so the reply is not processed.
                        if (!isAdded()) {
                            // 界面已被销毁
                            return;
                        }
                        Gson gson = new Gson();
                        Responses responses = gson.fromJson(response.toString(), Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            // The returned data becomes the key in edt_add_psw2; a non-1 isSuccess
                            // instead passes the error code string to Util.getError.
                            edt_add_psw2.setText(responses.getData().toString());
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));
                        } else {
                            Util.getError(responses.getErrorCode().toString());
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    // 界面已被销毁
                    return;
                }
                // Failures show only a generic toast; the current key and hour are left unchanged.
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        }) {
        };
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
