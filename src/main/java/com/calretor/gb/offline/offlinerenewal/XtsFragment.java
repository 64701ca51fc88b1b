/*
 * Fragment screen that asks the server for a temporary lock password valid for a duration the user
 * types, then lets the user pass it on through Util.shareText or SendSMSActivity. onCreateView
 * inflates the layout, finds the views and registers this fragment as their click listener, and
 * onClick dispatches on the view id. The generate button checks edt_input against the range 1 to
 * 900 and then calls apiDeviceTempKey. That method records the duration in the day field and posts
 * the lock id, type 21 and the duration. getSendData later joins the lock name from
 * OfflineLockRuzhuPswActivity.lockBean, the password shown in edt_add_psw2 and that stored
 * duration.
 */
package com.calretor.gb.offline.offlinerenewal;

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

public class XtsFragment extends Fragment implements View.OnClickListener {
    public static String TAG = XtsFragment.class.getSimpleName();

    private Context context;
    private RelativeLayout rel_send_weChat, rel_send_msg;
    private Button btn_create_psw;
    private EditText edt_add_psw2, edt_input;
    private byte id_Clear = 0;
    private long tickLast_Clear = 0;
    /**
     * Holds the duration last passed to apiDeviceTempKey. getSendData reads it, so the message
     * carries the duration of the most recent request, not what edt_input holds now.
     */
    private String day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with a null root; the fragment manager attaches the view to the container
        // afterwards.
        View mView = inflater.inflate(R.layout.fragment_xts, null);
        initView(mView);
        // initView must run before initData, because initData registers listeners on the fields
        // that initView fills.
        initData();
        return mView;
    }

    private void initData() {
        rel_send_weChat.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
        btn_create_psw.setOnClickListener(this);
    }

    private void initView(View mView) {
        rel_send_weChat = (RelativeLayout) mView.findViewById(R.id.rel_send_weChat);
        rel_send_msg = (RelativeLayout) mView.findViewById(R.id.rel_send_msg);
        btn_create_psw = (Button) mView.findViewById(R.id.btn_create_psw);
        edt_add_psw2 = (EditText) mView.findViewById(R.id.edt_add_psw2);
        edt_input = (EditText) mView.findViewById(R.id.edt_input);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initData send clicks here; any other id falls to
        // default.
        switch (v.getId()) {
            case R.id.rel_send_weChat:
                // The text sent is whatever the edit box holds, whether the server wrote it there
                // or the user typed it.
                String psw = edt_add_psw2.getText().toString();
                if (!"".equals(psw) && psw != null) {
                    Util.shareText(getSendData(psw), 0);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.rel_send_msg:
                String psw2 = edt_add_psw2.getText().toString();
                // Only the empty string is tested here; when it is empty the user gets the same
                // toast as in the share branch.
                if("".equals(psw2)){
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }else{
                    Intent intent = new Intent(context, SendSMSActivity.class);
                    // SendSMSActivity receives the whole composed message under the extra key msg.
                    intent.putExtra("msg", getSendData(psw2));
                    startActivity(intent);
                }


                break;
            case R.id.btn_create_psw:
                // edt_input holds the requested duration as text; an empty box gets the msg_empty
                // toast and sends nothing.
                String time = edt_input.getText().toString();
                if("".equals(time)){
                    ToastUtil.showToast(context,getString(R.string.msg_empty));
                }else{
                    // Accepts 1 to 900 inclusive. 0 or 901 show error_time, while 1 and 900 go on
                    // to the request. The text is parsed once for each bound.
                    if(Integer.parseInt(time)<1||Integer.parseInt(time)>900){
                        ToastUtil.showToast(context,getString(R.string.error_time));
                    }else{
                        // The raw string is passed on rather than the parsed int, so the JSON body
                        // carries the duration as a string, for example "30", not the number 30.
                        apiDeviceTempKey(time);
                    }
                }

                break;

            default:
                break;

        }
    }

    String getSendData(String psw) {
        // Joins the lock name, a newline, unline_day_tips6, the password, unline_day_tips2, the
        // stored duration and unline_day_tips3. For example, lock A, password 1234 and duration 30
        // give A, newline, tips6 text, 1234, tips2 text, 30, tips3 text.
        String end = OfflineLockRuzhuPswActivity.lockBean.getDname() + "\n" + getString(R.string.unline_day_tips6)
                + psw + getString(R.string.unline_day_tips2)
                + day + getString(R.string.unline_day_tips3);

        return end;

    }


    private void apiDeviceTempKey(String day1) {
        // The duration is stored before the request is sent, so it changes even if the request
        // later fails.
        day = day1;
        // Member id and token come from shared preferences, both defaulting to an empty string.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("did", OfflineLockRuzhuPswActivity.did);
        params.put("type", 21);
        params.put("duration", day1);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("=====" + jsonObject.toString());

        // token masked so it does not end up in the log
        String s1 = P01Url.apiDeviceTempKey + "***" + "&mid=" + mid;
        Logger.d("=====s1:" + s1);

        // The request goes to apiDeviceTempKeys with the token and mid appended as query text.
        // Volley delivers the callbacks on the main thread, so they can update views directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceTempKeys + token + "&mid=" + mid, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=====修改:" + response.toString());
                        // Once !isAdded() reports true, the views are not touched. The log line
                        // above still runs.
                        if (!isAdded()) {
                            return;
                        }
                        Gson gson = new Gson();
                        // The response object is turned back into a string and parsed by Gson into
                        // Responses.
                        Responses responses = gson.fromJson(response.toString(),
                                Responses.class);
                        // Only an isSuccess of exactly 1 counts as success; every other value goes
                        // to the error branch.
                        if (responses.getIsSuccess() == 1) {
                            // The data field is shown through toString and replaces any earlier
                            // text.
                            edt_add_psw2.setText(responses.getData().toString());
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));

                        } else {
                            String error = responses.getErrorCode().toString();
                            // The error code is handed to Util.getError as a string.
                            Util.getError(error);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString needs an attached fragment, so the failure toast is skipped once the
                // fragment is gone.
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        // The request is added to the application-wide queue, which runs it asynchronously; this
        // method returns before any response arrives.
        MyApplication.getInstance().addToRequestQueue(request);

    }


}
