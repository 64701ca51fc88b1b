/*
 * Lets the user choose a start hour and an end hour for a temporary password. It checks the pair
 * against permission values held statically on A1TempPswActivity, then asks the server to create
 * the password. The returned password is written into the password field, from where it can be
 * shared or sent by SMS. One picker, pvTime, serves both time fields: the timeType flag, set by
 * the click handler just before show(), decides which field the selection callback fills. The
 * create button runs the checks and calls apiDeviceTempKey, whose response handler writes the
 * result back into edt_add_psw2 only while the fragment is still attached.
 */
package com.calretor.gb.a1.tempwd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectChangeListener;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class A1TimeLimitFragment extends Fragment implements OnDateSetListener,View.OnClickListener{

    public static String TAG = A1TimeLimitFragment.class.getSimpleName();

    private TimePickerDialog mDialogAll;
    /**
     * True while the start-time field is being chosen and false for the end-time field. onClick
     * sets it just before a picker is shown, and both selection callbacks read it to decide which
     * TextView to update.
     */
    private boolean timeType = true;
    private RelativeLayout rel_send_weChat,rel_send_msg;
    private Context context;
    private LinearLayout linear_end_time,linear_work_time;
    private EditText edt_add_psw2;
    private TextView tv_start_time,tv_end_time;
    private Button btn_create_psw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that toasts and intents raised from callbacks after view creation have a
        // Context.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_xs, null);
        // initView must run before initData, because initData registers listeners on the views
        // that initView looks up and fills their text. The pickers are built last and are only
        // shown on a later click.
        initView(view);
        initData();
        initTimer();
        initTimePicker();

        return view;
    }

    /**
     * 时间选择器
     */
    private void initTimePicker() {
        pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v){//选中事件回调
                 if (timeType == true) {
                    try {
                        // Both values come from "yyyy-MM-dd HH" strings padded with ":00:00", so
                        // the current hour and the chosen hour are compared at whole-hour
                        // precision.
                        long time_ms = Util.stringToLong(Util.getTime2() + ":00:00", "");
                        long time_select_s = Util.stringToLong(getTimes(date) + ":00:00", "");
                        // Positive when the chosen hour lies before the current hour. Choosing the
                        // current hour gives 0, and any future hour gives a negative value, which
                        // always passes the limit below.
                        long time22_24 = time_ms - time_select_s;

                        // A start further in the past than this limit is rejected with the
                        // time_jian toast, and the field keeps its previous value.
                        if (time22_24 <= 82800000) {
                            tv_start_time.setText(getTimes(date) + ":00:00");
                        } else {
                            ToastUtil.showToast(context, getString(R.string.time_jian));
                        }
                    } catch (Exception e) {
                        Logger.d("=====" + e.getMessage());
                    }
                } else {
                    // The end time is stored with no range check here. Its order against the
                    // start, and against the permission end time, is checked only when the create
                    // button is pressed.
                    tv_end_time.setText(getTimes(date) + ":00:00");
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setCancelText(getString(R.string.cancel))//取消按钮文字
                .isCyclic(true)
                .setType(new boolean[]{true, true, true,true,false,false})
                .isDialog(true) //是否显示为对话框样式
                .build();

        // In dialog mode the picker exposes its Dialog. When one is present, its content is
        // stretched to the full width and the window slides in from the bottom.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }
    private TimePickerView pvTime;
    /**
     * Formats only down to the hour, giving the "yyyy-MM-dd HH" pattern. Callers append ":00:00"
     * to form the full string that Util.stringToLong parses.
     */
    private String getTimes(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        return format.format(date);
    }

    private void initData() {
        rel_send_weChat.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
        linear_work_time.setOnClickListener(this);
        linear_end_time.setOnClickListener(this);
        btn_create_psw.setOnClickListener(this);

        // Both fields start out filled with times, so the select_s_time and select_e_time
        // placeholder checks in onClick pass unless those exact strings later appear in the
        // fields.
        tv_start_time.setText(Util.getTime2() + ":00:00");
        tv_end_time.setText(Util.getTimeLateDay() + ":00:00");
    }

    private void initView(View view) {
        rel_send_weChat = (RelativeLayout) view.findViewById(R.id.rel_send_weChat);
        rel_send_msg = (RelativeLayout) view.findViewById(R.id.rel_send_msg);
        edt_add_psw2 = (EditText) view.findViewById(R.id.edt_add_psw2);
        btn_create_psw = (Button) view.findViewById(R.id.btn_create_psw);
        linear_work_time = (LinearLayout) view.findViewById(R.id.linear_work_time);
        linear_end_time = (LinearLayout) view.findViewById(R.id.linear_end_time);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
    }

    private void initTimer() {
        // Builds a second picker that reports through onDateSet, with its range set the same span
        // either side of the current time and the wheel opened at the current time.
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
                .setMinMillseconds(System.currentTimeMillis()-946080000000L)
                .setMaxMillseconds(System.currentTimeMillis()+946080000000L)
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
        String text = Util.getDateToString(millseconds);
        if (timeType == true) {
            tv_start_time.setText(text);
        } else {
            tv_end_time.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_send_weChat:
                // Builds a share message from the password and both times. Nothing is shared while
                // the password field is empty; a toast is shown instead.
                String edt_add_psw_msg = edt_add_psw2.getText().toString();
                String tv_start_time_msg = tv_start_time.getText().toString();
                String tv_end_time_msg = tv_end_time.getText().toString();

                if(!"".equals(edt_add_psw_msg) && edt_add_psw_msg !=null){
                    Util.shareText(MyApplication.getInstance().getShearHead() + getString(R.string.title_xs) + ":" + edt_add_psw_msg +"\n"+ getString(R.string.send_psw_text2) +":"+ tv_start_time_msg +"\n"+ getString(R.string.send_psw_text3) +":"+ tv_end_time_msg +"\n" + getString(R.string.msg_tips3)+ getString(R.string.lxpsw_tips2),0);
                }else{
                    ToastUtil.showToast(context,getString(R.string.send_psw_empty));
                }
                break;
            case R.id.rel_send_msg:
                String edt_add_psw_msg2 = edt_add_psw2.getText().toString();
                String tv_start_time_msg2 = tv_start_time.getText().toString();
                String tv_end_time_msg2 = tv_end_time.getText().toString();
                if(!"".equals(edt_add_psw_msg2)){
                    // Carries the same content as the share text but uses full-width separators
                    // and different label strings. SendSMSActivity receives the message under the
                    // "msg" extra.
                    String s = MyApplication.getInstance().getShearHead() + getString(R.string.title_xs) + "：" + edt_add_psw_msg2 + "；\n"
                    +getString(R.string.send_psw_text2)+"："+ tv_start_time_msg2 +"；\n"
                    +getString(R.string.lxpsw_tips3)+"："+ tv_end_time_msg2 +"；\n"
                    +getString(R.string.lxpsw_tips4)+ getString(R.string.lxpsw_tips2);
                    Intent intent = new Intent(context, SendSMSActivity.class);
                    intent.putExtra("msg",s);
                    startActivity(intent);
                }else{
                    ToastUtil.showToast(context,getString(R.string.send_psw_empty));
                }
                break;
            case R.id.linear_end_time:
                // Set before show() so that the shared picker's callback writes to the end field;
                // the next case sets it back to true for the start field.
                timeType = false;
                pvTime.show();
                break;
            case R.id.linear_work_time:
                timeType = true;
                pvTime.show();
                break;
            case R.id.btn_create_psw:
                String start_time = tv_start_time.getText().toString();
                String end_time = tv_end_time.getText().toString();

                try {
                    // Only logs the permission end time and the chosen end time as parsed values.
                    // A parse failure here is logged and does not stop the checks below.
                    long time = Util.stringToLong(A1TempPswActivity.endTime,"");
                    long time2 = Util.stringToLong(end_time,"");
                    Logger.d("=====用户权限时间:"+time);
                    Logger.d("=====到期时间:"+time2);
                } catch (Exception e) {
                    Logger.d("=====ERROR:"+e.toString());
                }

                 // With no type set, or with type "0.0", the only checks are that both times have
                 // been chosen and that the start is strictly before the end. For example, equal
                 // start and end times show the e_big_s toast.
                 if(A1TempPswActivity.type == null || "".equals(A1TempPswActivity.type)){
                    if (!getString(R.string.select_s_time).equals(start_time)) {    //请选择开始时间
                        if (!getString(R.string.select_e_time).equals(end_time)) {  //请选择结束时间

                            try {
                                if(Util.stringToLong(start_time,"") < Util.stringToLong(end_time,"")){

                                    apiDeviceTempKey(A1TempPswActivity.key, start_time, end_time);
                                }else{
                                    ToastUtil.showToast(context,getString(R.string.e_big_s));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToast(context,getString(R.string.select_e_time));
                        }
                    } else {
                        ToastUtil.showToast(context,getString(R.string.select_s_time));
                    }

                }else{
                    if("0.0".equals(A1TempPswActivity.type)){

                        if (!getString(R.string.select_s_time).equals(start_time)) {    //请选择开始时间
                            if (!getString(R.string.select_e_time).equals(end_time)) {  //请选择结束时间

                                try {
                                    if(Util.stringToLong(start_time,"") < Util.stringToLong(end_time,"")){

                                        apiDeviceTempKey(A1TempPswActivity.key, start_time, end_time);
                                    }else{
                                        ToastUtil.showToast(context,getString(R.string.e_big_s));
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtil.showToast(context,getString(R.string.select_e_time));
                            }
                        } else {
                            ToastUtil.showToast(context,getString(R.string.select_s_time));
                        }

                    }else{
                        // For any other type that has a stored endTime, the chosen end must not be
                        // later than it. An end equal to endTime passes, while one an hour past it
                        // shows q_big_e before any other check. When endTime is null or empty,
                        // only the ordinary checks apply.
                        if(A1TempPswActivity.endTime != null && !"".equals(A1TempPswActivity.endTime)){
                            try {
                                if(Util.stringToLong(A1TempPswActivity.endTime,"") >= Util.stringToLong(end_time,"")){

                                    if (!getString(R.string.select_s_time).equals(start_time)) {    //请选择开始时间
                                        if (!getString(R.string.select_e_time).equals(end_time)) {  //请选择结束时间

                                            try {
                                                if(Util.stringToLong(start_time,"") < Util.stringToLong(end_time,"")){

                                                    apiDeviceTempKey(A1TempPswActivity.key, start_time, end_time);
                                                }else{
                                                    ToastUtil.showToast(context,getString(R.string.e_big_s));
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            ToastUtil.showToast(context,getString(R.string.select_e_time));
                                        }
                                    } else {
                                        ToastUtil.showToast(context,getString(R.string.select_s_time));
                                    }
                                }else{
                                    ToastUtil.showToast(context,getString(R.string.q_big_e));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }else{
                            if (!getString(R.string.select_s_time).equals(start_time)) {    //请选择开始时间
                                if (!getString(R.string.select_e_time).equals(end_time)) {  //请选择结束时间

                                    try {
                                        if(Util.stringToLong(start_time,"") < Util.stringToLong(end_time,"")){

                                            apiDeviceTempKey(A1TempPswActivity.key, start_time, end_time);
                                        }else{
                                            ToastUtil.showToast(context,getString(R.string.e_big_s));
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ToastUtil.showToast(context,getString(R.string.select_e_time));
                                }
                            } else {
                                ToastUtil.showToast(context,getString(R.string.select_s_time));
                            }
                        }


                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a type 4 request for the chosen range. The member and token come from shared
     * preferences and default to empty strings, which are still placed in the URL.
     */
    private void apiDeviceTempKey( String key, String start_time, String end_time) {

        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("did", A1TempPswActivity.did);
        params.put("type", 4);
        params.put("strKey", key);
        params.put("starttime", start_time);
        params.put("endtime", end_time);

        // Built from the map, so did, type, strKey, starttime and endtime form the POST body.
        JSONObject jsonObject = new JSONObject(params);
        // 不记录 strKey
        Logger.d("=====" + start_time + " - " + end_time);

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceTempKey + token + "&mid=" + member, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====修改:" + response.toString());
                // Skips the update once the fragment is no longer attached, because getString and
                // the view fields are not usable then.
                if (!isAdded()) {
                    return;
                }
                Gson gson = new Gson();
                Responses bean = gson.fromJson(response.toString(), Responses.class);
                // An isSuccess of 1 means data holds the new password, which replaces the field
                // text. Any other value passes the error code to Util.getError.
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
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        }
        ) {
        };
        // Queued on the application's shared Volley queue. Volley delivers both listeners on the
        // main thread, so they can touch views directly.
        MyApplication.getInstance().addToRequestQueue(mJsonObjectRequest);
    }
}
