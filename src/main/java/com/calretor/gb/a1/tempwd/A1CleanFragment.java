/*
 * Clear tab of the temporary-password screen. The create button asks the server for a clear
 * password for the device whose did and key are held in A1TempPswActivity's static fields, then
 * shows the returned value in edt_add_psw2. The two send buttons read whatever text is in that
 * field, so a password typed by hand is sent the same way. Both build the same message (title,
 * password, two tip lines) with the application's share head in front. One passes it to
 * Util.shareText; the other opens SendSMSActivity with it in the "msg" extra.
 */
package com.calretor.gb.a1.tempwd;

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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.a1.A1TempPswActivity;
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
 * 清空密码
 */
public class A1CleanFragment extends Fragment implements View.OnClickListener {

    public static String TAG = "A1CleanFragment";

    private Context context;
    private RelativeLayout rel_send_weChat, rel_send_msg;
    private Button btn_create_psw;
    private EditText edt_add_psw2;
    private byte id_Clear = (byte) 0;//用户选择 清空
    private long tickLast_Clear = 0; //上次清空时间戳

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_yj, null);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        rel_send_weChat.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
        btn_create_psw.setOnClickListener(this);
    }

    private void initView(View view) {
        rel_send_weChat = (RelativeLayout) view.findViewById(R.id.rel_send_weChat);
        rel_send_msg = (RelativeLayout) view.findViewById(R.id.rel_send_msg);
        btn_create_psw = (Button) view.findViewById(R.id.btn_create_psw);
        edt_add_psw2 = (EditText) view.findViewById(R.id.edt_add_psw2);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        String psw = "";
        switch (v.getId()) {
            case R.id.rel_send_weChat:
                psw = edt_add_psw2.getText().toString();
                // An empty field stops here with a toast instead of sharing.
                if ("".equals(psw) || psw == null) {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                    return;
                }
                // Example layout: clear title, a colon and the password on the first line, then
                // each tip on its own line.
                String msg = getString(R.string.title_qk) + ":" + psw
                        + "\n" + getString(R.string.msg_tips1)
                        + "\n" + getString(R.string.msg_tips2);
                Util.shareText(MyApplication.getInstance().getShearHead() + msg, 0);
                break;
            case R.id.rel_send_msg:
                psw = edt_add_psw2.getText().toString();
                if (!"".equals(psw)) {
                    String msg1 = getString(R.string.title_qk) + ":" + psw
                            + "\n" + getString(R.string.msg_tips1)
                            + "\n" + getString(R.string.msg_tips2);
                    intent.setClass(context, SendSMSActivity.class);
                    intent.putExtra("msg", MyApplication.getInstance().getShearHead() + msg1);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.btn_create_psw:
                // key is the ukey extra the host activity stored in onCreate; it is reset to ""
                // once the host is destroyed.
                apiDeviceTempKey(A1TempPswActivity.key);
                break;
        }
    }

    /***
     请求后台生成密码
     @param ukey 设备的口令
     */
    private void apiDeviceTempKey(String ukey) {
        String memberId = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("did", A1TempPswActivity.did);
        param.put("type", 3);//3清空
        param.put("strKey", ukey);
        JSONObject s = new JSONObject(param);

        JsonObjectRequest request = new JsonObjectRequest(Method.POST, P01Url.apiDeviceTempKey + token + "&mid=" + memberId, s,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger.d("=====修改:" + jsonObject.toString());
                        // The reply can arrive after the fragment is detached, when getString
                        // throws and the views are gone, so the callback returns early.
                        if (!isAdded()) return;
                        Gson gson = new Gson();
                        Responses res = gson.fromJson(jsonObject.toString(), Responses.class);
                        if (res.getIsSuccess() == 1) {
                            // On success the data field holds the generated password; putting it
                            // in the field lets the send buttons pick it up.
                            edt_add_psw2.setText(res.getData().toString());
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));
                        } else {
                            // The error code is turned into a string before Util.getError handles
                            // it.
                            Util.getError(res.getErrorCode().toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same detach check as the success path, since the toast also needs getString.
                if (!isAdded()) return;
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        }) {
        };

        MyApplication.getInstance().addToRequestQueue(request);
    }
}
