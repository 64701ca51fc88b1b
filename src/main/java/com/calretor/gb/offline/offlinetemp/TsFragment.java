/*
 * Fragment screen that requests a key for the lock in OfflineLockTempPswActivity.did, valid for a
 * number of days typed into edt_input. A valid day count is converted to hours and posted with
 * type 30, and a successful reply fills edt_add_psw2. The hour count sent is also kept in day, and
 * both send actions combine the key with that value and the unline_day_tips strings. Because day
 * is set when the request is sent, it reflects the last request, whether or not that request
 * succeeded.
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

/**
 * 天
 */
public class TsFragment extends Fragment implements View.OnClickListener {

    public static String TAG = TsFragment.class.getSimpleName();
    private Context context;
    private RelativeLayout rel_send_weChat, rel_send_msg;
    private EditText edt_add_psw2, edt_input;
    private Button btn_create_psw;
    private byte id_Clear = (byte) 0x00;
    // 上一个命令发出的时间
    private long tickLast_Clear = 0;
    /**
     * Holds the duration in hours, as sent in the last request, for example "72" for 3 days; it
     * stays null until a request has been made.
     */
    private String day;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        // The layout is inflated without a parent, so its root's layout parameters are not
        // applied; the container argument is ignored.
        View view = inflater.inflate(R.layout.fragment_ts, null);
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
                if (!"".equals(data) && data != null) {
                    // Message layout: tips1, key, tips2, hours from day, tips3; unlike the other
                    // fragments it does not include the lock name.
                    Util.shareText(getString(R.string.unline_day_tips1) + data + getString(R.string.unline_day_tips2) +day + getString(R.string.unline_day_tips3), 0);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.rel_send_msg:
                final String msgs = edt_add_psw2.getText().toString();
                if (!"".equals(msgs)) {
                    Intent intent = new Intent(context, SendSMSActivity.class);
                    // The SMS text is built the same way as the shared text, so both channels
                    // carry the same message.
                    intent.putExtra("msg", getString(R.string.unline_day_tips1) + msgs + getString(R.string.unline_day_tips2) + day + getString(R.string.unline_day_tips3));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.btn_create_psw:
                // The field is expected to hold an integer; Integer.parseInt throws
                // NumberFormatException on any other text, including values beyond int range.
                String ts = edt_input.getText().toString();
                if (!"".equals(ts)) {
                    // Only 1 to 20 days are accepted; the value is then sent in hours, so 3 days
                    // becomes "72" and 20 days becomes "480".
                    if (Integer.parseInt(ts) >= 1 && Integer.parseInt(ts) <= 20) {
                        apiDeviceTempKey(String.valueOf(Integer.parseInt(ts) * 24));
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

    /**
     * 网络线程 ---临时密码
     */
    private void apiDeviceTempKey(String psw) {
        // Stored before the request is queued, so a later share uses this value even if the
        // request fails.
        day = psw;
        final String mid = SharePrefUtil.getString("member", "");
        final String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", OfflineLockTempPswActivity.did);
        map.put("type", 30);
        // duration is sent as a string of hours, not as a number.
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
                        // After the fragment is detached, getString would throw
                        // IllegalStateException, so a late reply is discarded.
                        if (!isAdded()) {
                            // 界面已被销毁
                            return;
                        }
                        Gson gson = new Gson();
                        Responses responses = gson.fromJson(response.toString(), Responses.class);
                        // On isSuccess 1 the returned data becomes the key shown; otherwise the
                        // error code string goes to Util.getError.
                        if (responses.getIsSuccess() == 1) {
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
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        }) {
        };
        // Queued on the application-wide queue; the listeners run after the request completes.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
