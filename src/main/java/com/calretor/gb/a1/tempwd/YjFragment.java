/*
 * Requests a type 2 temporary password that carries no start or end time. The user can send the
 * value in the password field through a confirmation dialog, either by SMS or with the share
 * helper. The create button calls apiDeviceTempKey only when A1TempPswActivity.type is null, empty
 * or "0.0"; any other type gets a no-permission toast. A successful response writes the returned
 * value into edt_add_psw2, which both send buttons read.
 */
package com.calretor.gb.a1.tempwd;

import android.app.Dialog;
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
import android.widget.TextView;

import com.android.volley.Request;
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
import com.calretor.view.BaseDialog;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YjFragment extends Fragment implements View.OnClickListener{

    public static String TAG = YjFragment.class.getSimpleName();

    private RelativeLayout rel_send_weChat,rel_send_msg;
    private Context context;
    private EditText edt_add_psw2;
    private Button btn_create_psw;

    private long tickLast_Forevere = 0;
    private byte id_Forevere = 0;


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

    /**
     * Created lazily by showEnter. Either dialog button sets it back to null after dismissing, so
     * the next call to showEnter builds a fresh dialog.
     */
    private Dialog enterDialog;


    private TextView tv_msg;

    /**
     * 提示框，确认后发送密码（type 为 "1" 时短信，否则分享）
     */
    private void showEnter(String s,String saveadmin,String type) {
        // When the dialog is built here, its confirm listener captures this call's saveadmin and
        // type. The reuse branch below refreshes only the message text, so a reused dialog keeps
        // the earlier password and channel.
        if (enterDialog == null) {
            enterDialog = new BaseDialog(context, R.style.MyDialogStyle);

            enterDialog.setContentView(R.layout.dialog_text_twos);
            enterDialog.setCancelable(false);

            tv_msg = (TextView) enterDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(s);

            RelativeLayout rel_enter = (RelativeLayout) enterDialog.findViewById(R.id.rel_check_cancel);
            rel_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isShowing check, together with clearing the field, makes a second tap
                    // after dismissal do nothing, so the password is sent once per dialog.
                    if (enterDialog != null && enterDialog.isShowing()) {
                        enterDialog.dismiss();
                        enterDialog = null;

                        Intent intent = new Intent();
                        // A type of "1" opens SendSMSActivity with the password as the "msg"
                        // extra. Any other value, such as "2" from the WeChat button, goes to
                        // Util.shareText.
                        if("1".equals(type)){
                            intent.setClass(context,SendSMSActivity.class);
                            intent.putExtra("msg",saveadmin);
                            startActivity(intent);
                        }else{
                            Util.shareText(saveadmin,0);
                        }

                    }
                }
            });
            RelativeLayout rel_unlock = (RelativeLayout) enterDialog.findViewById(R.id.rel_check_call);
            rel_unlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes and clears the dialog; nothing is sent.
                    if (enterDialog != null && enterDialog.isShowing()) {
                        enterDialog.dismiss();
                        enterDialog = null;
                    }
                }
            });
            enterDialog.show();
        } else {
            if(!enterDialog.isShowing()){
                tv_msg.setText(s);
                enterDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rel_send_weChat:
                String edt_add_psw_msg = edt_add_psw2.getText().toString();

                // The dialog shows the fixed yj_msg text, and the password itself is what gets
                // sent after confirmation. An empty field shows the send_psw_empty toast instead.
                if(!"".equals(edt_add_psw_msg) && edt_add_psw_msg !=null){
                    String message =  getString(R.string.yj_msg);
                    showEnter(message,edt_add_psw_msg,"2");
                }else{
                    ToastUtil.showToast(context,getString(R.string.send_psw_empty));
                }
                break;
            case R.id.rel_send_msg:
                String edt_add_psw_msg2 = edt_add_psw2.getText().toString();
                if(!"".equals(edt_add_psw_msg2)){
                    String message =  getString(R.string.yj_msg);
                    showEnter(message,edt_add_psw_msg2,"1");
                }else{
                    ToastUtil.showToast(context,getString(R.string.send_psw_empty));
                }
                break;
            case R.id.btn_create_psw:
                // Type null, empty or "0.0" may create the key; every other type value is refused
                // with no_quan_xian and no request is made.
                if(A1TempPswActivity.type == null || "".equals(A1TempPswActivity.type)){
                    apiDeviceTempKey(A1TempPswActivity.key);
                }else{
                    if("0.0".equals(A1TempPswActivity.type)){
                        apiDeviceTempKey(A1TempPswActivity.key);
                    }else{
                        ToastUtil.showToast(context,getString(R.string.no_quan_xian));
                    }
                }
                break;
        }
    }

    /**
     * Unlike the timed request, the body carries only did, type 2 and strKey. The token and member
     * are read from shared preferences, default to empty strings, and go into the URL.
     */
    private void apiDeviceTempKey( String key) {

        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("did", A1TempPswActivity.did);
        params.put("type", 2);
        params.put("strKey", key);

        JSONObject jsonObject = new JSONObject(params);
        jsonObject.toString();

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceTempKey + token + "&mid=" + member, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====apiDeviceTempKey:" + response.toString());
                // Responses that arrive after the fragment is detached are logged and then
                // ignored.
                if (!isAdded()) {
                    return;
                }
                Gson gson = new Gson();
                Responses bean = gson.fromJson(response.toString(), Responses.class);
                // An isSuccess of 1 puts the server's data into the password field for the send
                // buttons to use. Otherwise the error code goes to Util.getError.
                if (bean.getIsSuccess() == 1) {
                    edt_add_psw2.setText(bean.getData().toString()+"");
                    ToastUtil.showToast(context, getString(R.string.create_psw_success));
                } else {
                    Util.getError(bean.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server failure shows only a generic toast and leaves the password
                // field unchanged.
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        }
        ) {
        };
        MyApplication.getInstance().addToRequestQueue(mJsonObjectRequest);
    }
}
