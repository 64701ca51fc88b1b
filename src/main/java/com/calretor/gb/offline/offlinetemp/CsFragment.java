/*
 * Fragment screen that asks the server for a temporary key for the current lock and lets the user
 * send it on. Tapping btn_create_psw posts OfflineLockTempPswActivity.did with type 34, and a
 * successful reply is written into edt_add_psw2. The two send rows read that same field, wrap it
 * with the lock name and fixed text in getSendData, and pass the result either to Util.shareText
 * or to SendSMSActivity as the "msg" extra. The field is the only link between requesting and
 * sending, so text typed there by hand is sent the same way.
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

public class CsFragment extends Fragment implements View.OnClickListener {

    public static String TAG = CsFragment.class.getSimpleName();

    /**
     * Set from getActivity() in onCreateView and used for toasts and the SMS intent; it stays null
     * until the view has been created.
     */
    private Context context;

    private EditText edt_add_psw2;
    private RelativeLayout rel_send_weChat, rel_send_msg;
    private Button btn_create_psw;
    private byte id_Clear = (byte) 0x00;
    // 上一个命令发出的时间
    private long tickLast_Clear = 0;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_dc, null);
        // initView must run before initData, because initData attaches listeners to the views that
        // initView looks up.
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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_send_weChat:
                final String data = edt_add_psw2.getText().toString();
                // An empty field means no key has been fetched or typed yet, so the user gets a
                // toast instead of a share.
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
                    intent.putExtra("msg", getSendData(msgs));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.btn_create_psw:
                // This button needs no user input; the request body carries only the device id and
                // the fixed type.
                apiDeviceTempKey();
                break;
            default:
                break;
        }
    }

    /**
     * Produces the lock name, a newline, tips1, the key and tips2; for key 123456 that is name +
     * "\n" + tips1 + "123456" + tips2. It needs OfflineLockTempPswActivity.lockBean to be
     * non-null.
     */
    String getSendData(String msg) {
        String data = OfflineLockTempPswActivity.lockBean.getDname() + "\n" + getString(R.string.unline_single_tips1) + msg + getString(R.string.unline_single_tips2);
        return data;
    }

    /**
     * 网络线程 ---临时密码
     */
    private void apiDeviceTempKey() {
        // Member id and token come from shared preferences with empty-string defaults and are
        // appended to the URL, the token directly after the base string.
        final String mid = SharePrefUtil.getString("member", "");
        final String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", OfflineLockTempPswActivity.did);
        map.put("type", 34);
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
                        // Volley delivers the reply later, when the fragment may already be
                        // detached; getString would then throw IllegalStateException, so the reply
                        // is dropped.
                        if (!isAdded()) {
                            // 界面已被销毁
                            return;
                        }
                        Gson gson = new Gson();
                        Responses responses = gson.fromJson(response.toString(), Responses.class);
                        // isSuccess equal to 1 marks success; any other value sends the error
                        // code, as a string, to Util.getError, and the field keeps its old text.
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
        // The request goes onto the application-wide queue and the method returns at once; the
        // listeners above run when it completes.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
