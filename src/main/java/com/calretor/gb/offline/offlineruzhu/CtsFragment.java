/*
 * Fetches a temporary password whose validity length the user enters, then lets the user pass it
 * on with that length in the message. After onCreateView binds the widgets and listeners, a tap on
 * btn_create_psw checks edt_input and, if it lies in 1 to 500, posts request type 11 with that
 * value as duration. A successful reply puts the password into edt_add_psw2 and records the
 * duration in day, which getSendData later places in the outgoing text. The send rows read
 * edt_add_psw2 at tap time and need the static lockBean and did of OfflineLockRuzhuPswActivity to
 * be set.
 */
package com.calretor.gb.offline.offlineruzhu;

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
import com.calretor.gb.offline.OfflineLockRuzhuPswActivity;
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

public class CtsFragment extends Fragment implements View.OnClickListener {
    public static String TAG = CtsFragment.class.getSimpleName();
    private Button btn_create_psw, btn_send;
    private byte id_Clear = 0x00;
    private long tickLast_Clear = 0L;
    private Context context;

    private RelativeLayout rel_send_weChat, rel_send_msg;
    private EditText edt_add_psw2, edt_input;
    /**
     * Duration of the last password the server returned, kept as the text entered in edt_input;
     * getSendData inserts it after unline_hour_tips2.
     */
    private String day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_cts, null);
        initView(view);
        // initData relies on the fields set by initView, so the two calls keep this order.
        initData();
        return view;
    }

    private void initData() {
        rel_send_weChat.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_create_psw.setOnClickListener(this);
    }


    private void initView(View view) {
        rel_send_weChat = (RelativeLayout) view.findViewById(R.id.rel_send_weChat);
        rel_send_msg = (RelativeLayout) view.findViewById(R.id.rel_send_msg);
        btn_create_psw = (Button) view.findViewById(R.id.btn_create_psw);
        btn_send = (Button) view.findViewById(R.id.btn_send);
        edt_add_psw2 = (EditText) view.findViewById(R.id.edt_add_psw2);
        edt_input = (EditText) view.findViewById(R.id.edt_input);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_create_psw:
                String time = edt_input.getText().toString();
                if (!"".equals(time)) {
                    // Both bounds are inclusive: 1 and 500 pass, while 0 or 501 show error_time
                    // and send nothing.
                    if (Integer.parseInt(time) >= 1 && Integer.parseInt(time) <= 500) {
                        apiDeviceTempKey(time);
                    } else {
                        ToastUtil.showToast(context, getString(R.string.error_time));
                    }
                } else {
                    // A blank field never reaches parseInt; it shows msg_empty instead.
                    ToastUtil.showToast(context, getString(R.string.msg_empty));
                }
                break;
            case R.id.btn_send:
                // Shares the fixed directions_detail text, independent of any password.
                Util.shareText(getString(R.string.directions_detail), 0);
                break;
            case R.id.rel_send_msg:
                String pwd = edt_add_psw2.getText().toString();
                // With an empty password field the SMS screen is not opened and send_psw_empty is
                // shown.
                if (!"".equals(pwd)) {
                    Intent intent = new Intent(context, SendSMSActivity.class);
                    intent.putExtra("msg", getSendData(pwd));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.rel_send_weChat:
                String pwd2 = edt_add_psw2.getText().toString();
                if (!"".equals(pwd2) && pwd2 != null) {
                    Util.shareText(getSendData(pwd2), 0);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
        }
    }

    String getSendData(String pwd) {
        // Message layout: device name, newline, unline_day_tips5, password, unline_hour_tips2,
        // duration, unline_day_tips3; with password 123456 and duration 24 the middle reads
        // unline_day_tips5 + 123456 + unline_hour_tips2 + 24.
        return OfflineLockRuzhuPswActivity.lockBean.getDname() +
                "\n" + getString(R.string.unline_day_tips5) + pwd + getString(R.string.unline_hour_tips2) + day + getString(R.string.unline_day_tips3);
    }

    /**
     * 临时密码
     */
    private void apiDeviceTempKey(final String day) {
        // The duration is stored only when the request succeeds, so getSendData uses the
        // duration that belongs to the shown password.
        final String mids = SharePrefUtil.getString("member", "");
        final String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", OfflineLockRuzhuPswActivity.did);
        map.put("type", 11);
        // The duration goes in as the String from edt_input, so the JSON body carries it quoted,
        // for example "duration":"24", not as a number.
        map.put("duration", day);
        JSONObject json = new JSONObject(map);
        Logger.d("=====" + json.toString());
        Logger.d("=====s1:" + P01Url.apiDeviceTempKey + "&mid=" + mids);
        // Posted to apiDeviceTempKeys with the token appended directly and the member id after
        // &mid=.
        JsonObjectRequest JsonRequest = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceTempKeys + token + "&mid=" + mids, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====修改:" + response.toString());
                // The reply can arrive after the fragment is detached or removed. In that case the
                // views and string resources are left untouched.
                if (!CtsFragment.this.isAdded()) {
                    return;
                }
                Gson gson = new Gson();
                Responses person = gson.fromJson(response.toString(), Responses.class);
                if (person.getIsSuccess() == 1) {
                    // The parameter shadows the field, so the field is named through
                    // CtsFragment.this.
                    CtsFragment.this.day = day;
                    edt_add_psw2.setText(person.getData().toString());
                    ToastUtil.showToast(context, getString(R.string.create_psw_success));
                } else {
                    // Any isSuccess other than 1 leaves both the field and day unchanged and
                    // passes errorCode to Util.getError.
                    Util.getError(person.getErrorCode().toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (!CtsFragment.this.isAdded()) {
                    return;
                }
                // Volley failures such as a timeout or no connection also leave day and the field
                // unchanged.
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        }) {
        };
        MyApplication.getInstance().addToRequestQueue(JsonRequest);
    }

}
