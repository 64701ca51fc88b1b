/*
 * Requests a one-time temporary password for the device set in A1TempPswActivity and lets the user
 * share it by a share intent or an SMS screen. onCreateView finds the views, registers this
 * fragment as their click listener and builds the date-time picker. onClick then opens the picker,
 * sends the request, or shares the text in edt_add_psw2. A successful response writes the returned
 * password into edt_add_psw2, which both send actions read. The picked date only updates
 * tv_start_time.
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
import android.widget.LinearLayout;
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
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class A1OnceFragment extends Fragment implements OnDateSetListener, View.OnClickListener {
    public static String TAG = A1OnceFragment.class.getSimpleName();
    private RelativeLayout rel_send_weChat, rel_send_msg;
    private LinearLayout linear_work_time;
    private Button btn_create_psw;
    private TextView tv_start_time;
    private Context context;
    private long tickLast_One = 0;
    private byte id_One = 0;
    private EditText edt_add_psw2;
    /**
     * Built once in initTimer and reused on every tap of the time row; this fragment receives its
     * callback.
     */
    private TimePickerDialog mDialogAll;


    public A1OnceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.context = getActivity();
        View view = inflater.inflate(R.layout.fragment_single, null);
        initView(view);
        initData();
        // The picker is only shown on click, so it must be built here before the first tap on
        // linear_work_time.
        initTimer();
        return view;
    }

    private void initData() {
        this.rel_send_weChat.setOnClickListener(this);
        this.rel_send_msg.setOnClickListener(this);
        this.linear_work_time.setOnClickListener(this);
        btn_create_psw.setOnClickListener(this);
    }

    private void initView(View view) {
        this.rel_send_weChat = (RelativeLayout) view.findViewById(R.id.rel_send_weChat);
        this.rel_send_msg = (RelativeLayout) view.findViewById(R.id.rel_send_msg);
        this.linear_work_time = (LinearLayout) view.findViewById(R.id.linear_work_time);
        this.btn_create_psw = (Button) view.findViewById(R.id.btn_create_psw);
        this.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        this.edt_add_psw2 = (EditText) view.findViewById(R.id.edt_add_psw2);
    }

    /**
     * The bounds are fixed when the view is created: 946080000000 ms is 30 × 365 days × 86,400,000
     * ms, with leap days not counted.
     */
    private void initTimer() {
        // selectable range: about 30 years (in milliseconds) before and after now
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId(getString(R.string.cancel))
                .setSureStringId(getString(R.string.enter))
                .setTitleStringId("")
                .setYearText(getString(R.string.year))
                .setMonthText(getString(R.string.month))
                .setDayText(getString(R.string.day))
                .setHourText(getString(R.string.hour))
                .setMinuteText(getString(R.string.minute))
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - 946080000000L)
                .setMaxMillseconds(System.currentTimeMillis() + 946080000000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.main_color))
                .setWheelItemTextSize(15)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Formats the picked epoch milliseconds with Util.getDateToString and shows the result;
        // the request in apiDeviceTempKey carries no time field.
        String text = Util.getDateToString(millseconds);
        tv_start_time.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_work_time:
                // "all" is the fragment tag under which the picker dialog is added.
                mDialogAll.show(getFragmentManager(), "all");
                break;
            case R.id.btn_create_psw:
                // Unlike the loop fragment, this sends at once without any type or time check.
                apiDeviceTempKey(A1TempPswActivity.key);
                break;
            case R.id.rel_send_weChat:
                String text = edt_add_psw2.getText().toString();
                if ("".equals(text) || text == null) {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                } else {
                    // The text is the share header, the single_psw title, ':' and the password,
                    // then single_tips1; the SMS branch builds the same string.
                    String shareTitle = MyApplication.getInstance().getShearHead() + getString(R.string.single_psw) + ":" + text + getString(R.string.single_tips1);
                    Util.shareText(shareTitle, 0);
                }
                break;
            case R.id.rel_send_msg:
                String text2 = edt_add_psw2.getText().toString();
                if ("".equals(text2)) {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                } else {
                    String shareTitle2 = MyApplication.getInstance().getShearHead() + getString(R.string.single_psw) + ":" + text2 + getString(R.string.single_tips1);
                    Intent intent = new Intent(context, SendSMSActivity.class);
                    intent.putExtra("msg", shareTitle2);
                    // SendSMSActivity receives the full message in the "msg" extra.
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Posts a type-1 request whose body holds only did, type and strKey, where strKey is
     * A1TempPswActivity.key. Success fills edt_add_psw2 with the returned data and shows
     * create_psw_success. A server failure passes the error code to Util.getError, and a network
     * failure shows request_fail.
     */
    private void apiDeviceTempKey(String password) {
        final String memberId = SharePrefUtil.getString("member", "");
        final String token = SharePrefUtil.getString("token", "");
        Map<String, Object> requestDeviceTempKey = new HashMap<>();
        requestDeviceTempKey.put("did", A1TempPswActivity.did);
        requestDeviceTempKey.put("type", 1);
        requestDeviceTempKey.put("strKey", password);
        final JSONObject jsonObject = new JSONObject(requestDeviceTempKey);
        Logger.d("=====" + jsonObject.toString());
        final JsonObjectRequest mStopVideo = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceTempKey + token + "&mid="
                + memberId, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====修改:" + response.toString());
                // Returns early on a response that arrives after the fragment is detached, when
                // getString and the views can no longer be used.
                if (!isAdded()) {
                    return;
                }
                Responses resp = new Gson().fromJson(response.toString(), Responses.class);

                if (resp.getIsSuccess() == 1) {
                    edt_add_psw2.setText(resp.getData().toString());
                    ToastUtil.showToast(context, getString(R.string.create_psw_success));
                } else {
                    Util.getError(resp.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        // Queued on the application-wide request queue; Volley delivers the callbacks later on the
        // main thread.
        MyApplication.getInstance().addToRequestQueue(mStopVideo);
    }
}
