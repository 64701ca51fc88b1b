/*
 * Screen for creating a time-limited lock password from an admin password and a number of days,
 * then sharing it. A tap on create checks both inputs and posts them, with the lock's identifiers,
 * to the server. On success the returned password fills tmTempPwd and the days are recorded in
 * createdDay. The share paths build a text whose validity window is worked out from those days.
 * Both share paths need a password in tmTempPwd first, either created or typed by hand. The views
 * exist only between onCreateView and onDestroyView.
 */
package com.calretor.gb.tm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.gb.tm.TmTempPswActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TmLimitPwdFragment extends Fragment {
    public static String TAG = "TmLimitPwdFragment";
    /**
     * Returned by bind in onCreateView and used in onDestroyView. It stays null if the view was
     * never created.
     */
    Unbinder unbinder;
    /**
     * These view fields are filled by the binding class and become null again after unbind.
     * Reading them outside the view's lifetime gives null.
     */
    EditText tmTempNowMangerpwdEd;
    EditText tmTempNowDay;
    EditText tmTempPwd;
    Button tmTempNowCreate;
    ImageView imgWeChat;
    RelativeLayout relSendWeChat;
    ImageView imgMsg;
    RelativeLayout relSendMsg;
    // The days sent with the password that was last created.
    String createdDay;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity, kept for toasts and intents. It is also read inside network
        // callbacks that may run later.
        context = getActivity();
        // With a null root, the inflated view does not get layout params from container here. The
        // fragment machinery attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_tm_limit_time, null);
        // bind locates the fragment's binding class, which throws if any required id is missing
        // from fragment_tm_limit_time.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the click listeners and nulls the view fields. This is why the network
        // callbacks check isAdded before touching views.
        unbinder.unbind();
    }


    /**
     * The single click entry point for the three bound clickable views. An id not listed falls
     * through and does nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_send_msg:
                sendMsg();
                break;
            case R.id.rel_send_weChat:
                sendWeCath();
                break;

            case R.id.tm_temp_now_create:

                String pwd = tmTempNowMangerpwdEd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(context, getString(R.string.tm_tmp_create_tips));
                    return;
                } else if (pwd.length() < 6 || pwd.length() > 10) {
                    ToastUtil.showToast(context, getString(R.string.tm_tmp_create_tips1));
                    return;
                }

                String day = tmTempNowDay.getText().toString().trim();
                if (TextUtils.isEmpty(day)) {
                    ToastUtil.showToast(context, getString(R.string.tm_tmp_day_tips));
                    return;
                } else {
                    // Accepts 0 through 365 inclusive. Text that is not an integer makes parseInt
                    // throw here instead of showing a toast.
                    int selectDay = Integer.parseInt(day);
                    if (selectDay > 365 || selectDay < 0) {
                        ToastUtil.showToast(context, getString(R.string.tm_tmp_day_tips1));
                        return;
                    }

                }


                // The lock is read from the activity's static field. getTempPwd reads it again
                // itself for the serial number.
                getTempPwd(TmTempPswActivity.lockBean, pwd, day);

                break;
        }
    }

    /**
     * 发送微信
     */
    void sendWeCath() {
        // Uses whatever the password field holds now, so a hand-edited or typed password is shared
        // as shown.
        String psw = tmTempPwd.getText().toString();
        if (TextUtils.isEmpty(psw)) {

            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        Util.shareText(getSendStr(psw),0);



    }

    /**
     * 发送短信
     */
    void sendMsg() {

        String psw = tmTempPwd.getText().toString();
        if (TextUtils.isEmpty(psw)) {

            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }

        // The finished message travels as the "msg" extra, and SendSMSActivity is left to send it.
        Intent intent = new Intent(context, SendSMSActivity.class);
        intent.putExtra("msg", getSendStr(psw));
        startActivity(intent);
    }

    String getSendStr(String psw) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The window always starts at midnight today in the device's time zone, not at the time of
        // creation.
        String startTime = sdf.format(new Date()) + " 00:00:00";
        // The days the shown password was created with, whatever the field holds now; a password
        // typed in by hand takes the field's days.
        int day = Integer.parseInt(createdDay != null ? createdDay : tmTempNowDay.getText().toString().trim());
        Calendar calendar = Calendar.getInstance();
        // Day 1 adds nothing and ends tonight at 23:59:59, while day 3 adds 2 and ends at the
        // close of the day after tomorrow. The days count today as the first day.
        calendar.add(Calendar.DATE, day - 1);
        String endTime = sdf.format(calendar.getTime()) + " 23:59:59";

        String shearHead = MyApplication.getInstance().getShearHead();
        return shearHead +
                getString(R.string.title_xs) + ":" + psw + "\n" +
                getString(R.string.send_psw_text2) + ":" + startTime + "\n" +
                getString(R.string.send_psw_text3) + ":" + endTime + "\n"
                + getString(R.string.tm_tmp_limit_time_tips);
    }

    void getTempPwd(NetDeviceBean.DataBean bean, String pwd, String day) {


        // The token and member id come from preferences and go into the URL query, not the JSON
        // body. An empty default still sends the request.
        String token = SharePrefUtil.getString("token", "");
        String uid = SharePrefUtil.getString("member", "");
        String serialnum = TmTempPswActivity.lockBean.getSerialnum();
        Map<String, Object> params = new HashMap<>();
        params.put("did", bean.getDid());
        params.put("dpasstype", "2");
        params.put("dadminpass", pwd);
        params.put("dserialnum", serialnum);
        params.put("dnowtime", TimeUtils.getCurrTimes());
        params.put("dselectdays", day);

        // Builds the JSON body from the map, with day kept as the string the user typed.
        JSONObject json = new JSONObject(params);
        Logger.d("getTempPwd====" + json.toString());
        String url = P01Url.getpassTH + token + "&mid=" + uid;
        Logger.d("getTempPwd url====" + url);

        OkGo.<String>post(url)
                .upJson(json.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getTempPwd back====" + response.body());
                        // The reply may arrive after the fragment's view is gone. Returning early
                        // avoids getString and view access on a detached fragment.
                        if (!isAdded()) return;
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        // Only isSuccess 1 counts as success. Any other value hands the error code
                        // to Util.getError and leaves the password field and createdDay unchanged.
                        if (responses.getIsSuccess() == 1) {
                            tmTempPwd.setText(responses.getData().toString());
                            // Recorded only on success, so the share text keeps matching the
                            // created password even if the day field is edited afterwards.
                            createdDay = day;
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));
                        } else {
                            Util.getError(responses.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!isAdded()) return;
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });

    }

}
