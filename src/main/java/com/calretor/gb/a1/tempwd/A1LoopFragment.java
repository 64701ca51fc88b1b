/*
 * Lets the user pick a weekly cycle and a start and end hour, then asks the server for a recurring
 * temporary password for the device set in A1TempPswActivity. The returned password can be shared
 * through a share intent or an SMS screen. onClick drives everything. The two hour rows and the
 * cycle label open bottom-anchored wheel dialogs that write the fields week, setHour and setHour2.
 * The create button checks those fields and calls apiDeviceTempKey, and the two send rows read the
 * password that the response wrote into edt_add_psw2. Device id, key and permission type come from
 * static fields of A1TempPswActivity, so they must be set before the create button is pressed.
 */
package com.calretor.gb.a1.tempwd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.calretor.view.BaseDialog;
import com.calretor.view.wheel.ArrayWheelAdapter;
import com.calretor.view.wheel.NumericWheelAdapter;
import com.calretor.view.wheel.WheelView;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class A1LoopFragment extends Fragment implements View.OnClickListener {
    public static String TAG = A1LoopFragment.class.getSimpleName();
    private LinearLayout linear_work_time;
    private LinearLayout linear_end_time;
    private Context context;
    /**
     * Cycle index sent as iCycleType. Once the week dialog sets it, it is a position in the array
     * from initWeekStr (0 to 9); it stays 1 if that dialog is never confirmed.
     */
    private int week = 1;
    /**
     * Start hour, 0 to 23, from the hour wheel. It is written only when the start-time dialog is
     * confirmed, so it stays 0 until then.
     */
    private int setHour = 0;
    /**
     * End hour with the same range, written only by the end-time dialog; the create button
     * requires setHour < setHour2.
     */
    private int setHour2 = 0;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_xun;
    private RelativeLayout rel_send_weChat, rel_send_msg;
    private Button btn_create_psw;
    private EditText edt_add_psw2;
    /**
     * Each open of a picker creates a new dialog and overwrites its field; the listeners dismiss
     * whichever dialog the field holds at click time.
     */
    private Dialog timeDialog;
    private Dialog weekDialog;

    public A1LoopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Host activity, used for toasts, dialogs and intents; it is never cleared, which is why
        // the network callbacks check isAdded() before touching resources.
        this.context = getActivity();
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_xh, null);
        // initView must run before initData, because initData registers listeners on the views
        // that initView looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        this.edt_add_psw2 = (EditText) view.findViewById(R.id.edt_add_psw2);
        this.btn_create_psw = (Button) view.findViewById(R.id.btn_create_psw);
        this.linear_work_time = (LinearLayout) view
                .findViewById(R.id.linear_work_time);
        linear_end_time = (LinearLayout) view
                .findViewById(R.id.linear_end_time);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_xun = (TextView) view.findViewById(R.id.tv_xun);
        rel_send_weChat = (RelativeLayout) view
                .findViewById(R.id.rel_send_weChat);
        rel_send_msg = (RelativeLayout) view.findViewById(R.id.rel_send_msg);
    }

    private void initData() {
        this.linear_work_time.setOnClickListener(this);
        linear_end_time.setOnClickListener(this);
        this.btn_create_psw.setOnClickListener(this);
        tv_xun.setOnClickListener(this);
        rel_send_weChat.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the six views registered in initData, and the case is picked by view
        // id.
        switch (v.getId()) {
            case R.id.linear_work_time:
                showTimeDialog(tv_start_time, "1");
                break;
            case R.id.linear_end_time:
                showTimeDialog(tv_end_time, "2");
                break;
            case R.id.btn_create_psw:
                // The displayed text is compared with the placeholder strings to tell whether an
                // hour was picked; the numbers sent come from setHour and setHour2, not from this
                // text.
                String startTime = tv_start_time.getText().toString();
                String endTime = tv_end_time.getText().toString();
                String language = SharePrefUtil.getString("language", "");
                Logger.d("=====当前语言:" + language);
                String hour = setHour + "";
                String hour2 = setHour2 + "";
                Logger.d("=====开始：" + hour);
                Logger.d("=====结束：" + hour2);
                // A null or empty type and the value "0.0" lead to the same validation; any other
                // type shows xs_not_quan and sends nothing.
                if (null == A1TempPswActivity.type || "".equals(A1TempPswActivity.type)) {
                    if (!getString(R.string.select_s_time).equals(startTime)) {
                        if (!getString(R.string.select_e_time).equals(endTime)) {
                            // The order must be strict. Start 8 and end 18 sends (week, 8, 18),
                            // while 18 and 8, or 8 and 8, show e_big_s. A range across midnight
                            // such as 22 to 6 is therefore refused.
                            if (Integer.parseInt(hour) < Integer.parseInt(hour2)) {
                                apiDeviceTempKey(A1TempPswActivity.key, week, Integer.parseInt(hour), Integer.parseInt(hour2));
                            } else {
                                ToastUtil.showToast(context, getString(R.string.e_big_s));
                            }
                        } else {
                            ToastUtil.showToast(context, getString(R.string.select_e_time));
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.select_s_time));
                    }
                } else {
                    if ("0.0".equals(A1TempPswActivity.type)) {
                        if (!getString(R.string.select_s_time).equals(startTime)) {
                            if (!getString(R.string.select_e_time).equals(endTime)) {
                                if (Integer.parseInt(hour) < Integer.parseInt(hour2)) {
                                    apiDeviceTempKey(A1TempPswActivity.key, week, Integer.parseInt(hour), Integer.parseInt(hour2));
                                } else {
                                    ToastUtil.showToast(context, getString(R.string.e_big_s));
                                }
                            } else {
                                ToastUtil.showToast(context, getString(R.string.select_e_time));
                            }
                        } else {
                            ToastUtil.showToast(context, getString(R.string.select_s_time));
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.xs_not_quan));
                    }
                }
                break;
            case R.id.tv_xun:
                showDialogSelWeek();
                break;
            case R.id.rel_send_weChat:
                // Sharing uses whatever edt_add_psw2 holds, which a successful response fills but
                // the user can also edit. The cycle and hours come from the on-screen labels, not
                // from the fields.
                String pswText = edt_add_psw2.getText().toString();
                String xunText = tv_xun.getText().toString();
                String startText = tv_start_time.getText().toString();
                // Drops the final character of the label. The time dialog writes the hour followed
                // by the hour string, so with a one-character suffix this leaves just the number
                // before it reaches Util.buo.
                String startText2 = startText.substring(0, startText.length() - 1);
                String endText = tv_end_time.getText().toString();
                String endText2 = endText.substring(0, endText.length() - 1);
                if ("".equals(pswText) || pswText == null) {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                } else {
                    // Message layout is the share header, the cycle title, ':' and the password,
                    // then xh_tips1 with the cycle label. After that come send_psw_text2 with the
                    // hours as X:00:00--Y:00:00, and finally the two tip strings.
                    String shareTitle = MyApplication.getInstance().getShearHead() + getString(R.string.title_xh) + ":" + pswText + "；\n" + getString(R.string.xh_tips1) + xunText + "；\n";
                    String tsAll = shareTitle + getString(R.string.send_psw_text2) + ":" + Util.buo(startText2) + ":00:00--" + Util.buo(endText2) + ":00:00；\n" + getString(R.string.lxpsw_tips1) + getString(R.string.lxpsw_tips2);
                    Util.shareText(tsAll, 0);
                }
                break;
            case R.id.rel_send_msg:
                String pswText2 = edt_add_psw2.getText().toString();
                String xunText2 = tv_xun.getText().toString();
                String startText3 = tv_start_time.getText().toString();
                String endText3 = tv_end_time.getText().toString();
                // Builds the same text as the share branch, separately, so a format change must be
                // made in both places.
                startText3 = startText3.substring(0, startText3.length() - 1);
                endText3 = endText3.substring(0, endText3.length() - 1);
                if ("".equals(pswText2)) {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                } else {
                    String shareTitle2 = MyApplication.getInstance().getShearHead() + getString(R.string.title_xh) + ":" + pswText2 + "；\n" + getString(R.string.xh_tips1) + xunText2 + "；\n";
                    String tsAll2 = shareTitle2 + getString(R.string.send_psw_text2) + ":" + Util.buo(startText3) + ":00:00--" + Util.buo(endText3) + ":00:00；\n" + getString(R.string.lxpsw_tips1) + getString(R.string.lxpsw_tips2);
                    // The SMS screen receives the whole message under the extra key "msg".
                    Intent intent = new Intent(context, SendSMSActivity.class);
                    intent.putExtra("msg", tsAll2);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Opens a bottom-anchored hour wheel. Type "1" stores the pick into setHour and type "2" into
     * setHour2; either way the label gets the hour followed by the hour string.
     */
    private void showTimeDialog(final TextView view, final String type) {
        timeDialog = new BaseDialog(context, R.style.MyDialogStyle);
        // The dialog is shown first, then its content is set with a layout sized to the full
        // display width and height.
        timeDialog.show();
        // Not cancelable, so the back key does not close it; only done, cancel or a tap on
        // view_none dismisses it.
        timeDialog.setCancelable(false);
        View timeView = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);

        Window window = timeDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(width, height);

        timeDialog.setContentView(timeView, params2);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.AnimBottom);
        final WheelView hour = (WheelView) timeDialog.findViewById(R.id.hour);
        // Wheel of 24 entries, 0 to 23, formatted with %2d. It is cyclic, so scrolling past 23
        // returns to 0, and each open starts at 0 rather than at the last choice.
        final NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 23, "%2d");
        adapter.setLabel(getString(R.string.hours));
        hour.setViewAdapter(adapter);
        hour.setCyclic(true);
        hour.setCurrentItem(0);
        hour.setVisibleItems(7);
        RelativeLayout rel_cancel = (RelativeLayout) timeDialog.findViewById(R.id.rel_cancel);
        RelativeLayout rel_done = (RelativeLayout) timeDialog.findViewById(R.id.rel_done);
        LinearLayout none = (LinearLayout) timeView.findViewById(R.id.view_none);
        rel_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type)) {
                    // The wheel index equals the hour because the adapter range starts at 0.
                    setHour = hour.getCurrentItem();
                    view.setText(setHour + getString(R.string.hour));
                } else if ("2".equals(type)) {
                    setHour2 = hour.getCurrentItem();
                    view.setText(setHour2 + getString(R.string.hour));
                }
                timeDialog.dismiss();
            }
        });
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
    }


    /**
     * Uses the same dialog setup as showTimeDialog, but the wheel shows the ten labels from
     * initWeekStr.
     */
    private void showDialogSelWeek() {
        weekDialog = new BaseDialog(context, R.style.MyDialogStyle);
        weekDialog.show();
        weekDialog.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_pick_week, null);
        Window window = weekDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(width, height);
        weekDialog.setContentView(v, params2);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.AnimBottom);
        final WheelView pick_week = (WheelView) v.findViewById(R.id.pick_week);
        final String[] alarmWeek = initWeekStr();
        pick_week.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), alarmWeek));
        pick_week.setCyclic(true);
        pick_week.setCurrentItem(0);
        pick_week.setVisibleItems(7);
        RelativeLayout rel_cancel = (RelativeLayout) weekDialog.findViewById(R.id.rel_cancel);
        RelativeLayout rel_done = (RelativeLayout) weekDialog.findViewById(R.id.rel_done);
        View view2 = weekDialog.findViewById(R.id.pick_week_dismiss);
        rel_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekDialog.dismiss();
                // The index is stored and the label is displayed. For example, picking the eighth
                // entry (workd) sets week to 7 and tv_xun shows that label.
                String pWeek = alarmWeek[pick_week.getCurrentItem()];
                week = pick_week.getCurrentItem();
                Logger.d("=======week==" + pick_week.getCurrentItem());
                tv_xun.setText(pWeek);
            }
        });
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekDialog.dismiss();
            }
        });
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekDialog.dismiss();
            }
        });
    }

    /**
     * Builds the cycle labels in the fixed order sund, mond, tusd, wend, thrd, frid, satd, workd,
     * weekend, everyd. Their positions 0 to 9 are the values sent as iCycleType, so reordering
     * them changes what the server receives.
     */
    private String[] initWeekStr() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.sund));
        list.add(getString(R.string.mond));
        list.add(getString(R.string.tusd));
        list.add(getString(R.string.wend));
        list.add(getString(R.string.thrd));
        list.add(getString(R.string.frid));
        list.add(getString(R.string.satd));
        list.add(getString(R.string.workd));
        list.add(getString(R.string.weekend));
        list.add(getString(R.string.everyd));
        String weeksText[] = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            weeksText[i] = list.get(i);
        }
        return weeksText;
    }

    /**
     * Posts a type-5 temporary key request that carries the cycle and the hour range; the token
     * and member id from preferences go into the URL. On success the returned data becomes the
     * password text. A server failure passes the error code to Util.getError, and a network
     * failure shows request_fail.
     */
    private void apiDeviceTempKey(String password, int cycleType, int cycleStart, int cycleEnd) {
        final String memberId = SharePrefUtil.getString("member", "");
        final String token = SharePrefUtil.getString("token", "");
        Map<String, Object> requestDeviceTempKey = new HashMap<>();
        // did is read from A1TempPswActivity's static field, so the request targets whichever
        // device that activity last set.
        requestDeviceTempKey.put("did", A1TempPswActivity.did);
        requestDeviceTempKey.put("type", 5);
        requestDeviceTempKey.put("strKey", password);
        requestDeviceTempKey.put("iCycleType", cycleType);
        requestDeviceTempKey.put("iCycleStart", cycleStart);
        requestDeviceTempKey.put("iCycleEnd", cycleEnd);
        // The map becomes the JSON body and the Integer values stay numbers, e.g.
        // {"type":5,"iCycleType":7,"iCycleStart":8,"iCycleEnd":18,...}.
        final JSONObject jsonObject = new JSONObject(requestDeviceTempKey);
        Logger.d("=====" + jsonObject.toString());
        // The URL is the base string, then the token, then &mid= and the member id. Empty strings
        // are inserted when preferences hold no value.
        final JsonObjectRequest mStopVideo = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceTempKey + token + "&mid="
                + memberId, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====修改:" + response.toString());
                // A response can arrive after the fragment is detached; getString would then throw
                // IllegalStateException, so the callback returns early.
                if (!isAdded()) {
                    return;
                }
                Responses resp = new Gson().fromJson(response.toString(), Responses.class);

                if (resp.getIsSuccess() == 1) {
                    // The response data is turned into text with toString and shown as the
                    // generated password.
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
        // The request runs asynchronously on the application's shared queue, so this method
        // returns before any callback.
        MyApplication.getInstance().addToRequestQueue(mStopVideo);
    }
}
