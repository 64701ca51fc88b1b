/*
 * Lets the user choose a start and end time and fetch a temporary lock password valid between
 * them, then send it by SMS or sharing. onCreateView seeds the range with now and now plus one day
 * and builds one time picker. showTimePick sets mIsSelStartTime before opening the picker, and the
 * picker's callback uses it to write startDate or endDate. Tapping create runs checkTime against
 * the current time and the lock's dendtime, and only on success does getTempPwd post the range
 * with dpasstype "2".
 */
package com.calretor.gb.p01.tmppwd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.gb.p01.P01TempPswActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 限时
 */
public class P01LimitTimeFragment extends Fragment {

    public static String TAG = P01LimitTimeFragment.class.getSimpleName();
    /**
     * ButterKnife.bind in onCreateView fills each field from its id, and unbind sets it back to
     * null.
     */
    @BindView(R.id.p01_temp_pwd)
    EditText p01TempPwd;
    @BindView(R.id.p01_temp_pwd_create)
    Button p01TempPwdCreate;
    @BindView(R.id.p01_send_wechat)
    LinearLayout p01SendWechat;
    @BindView(R.id.p01_send_msg)
    LinearLayout p01SendMsg;
    /**
     * The send texts read these labels back, so the times sent are the formatted label text, not
     * the Date values.
     */
    @BindView(R.id.p01_temp_sel_start_tv)
    TextView p01TempSelStartTv;

    @BindView(R.id.p01_temp_sel_end_tv)
    TextView p01TempSelEndTv;

    @BindView(R.id.p01_temp_sel_start)
    LinearLayout p01TempSelStart;
    @BindView(R.id.p01_temp_sel_end)
    LinearLayout p01TempSelEnd;

    Unbinder unbinder;
    /**
     * 开始日期
     */
    Date startDate;

    /**
     * 截止日期
     */
    Date endDate;

    private Context context;
    /**
     * One picker serves both times; mIsSelStartTime decides which field a selection lands in.
     */
    private TimePickerView pvTime;

    /**
     * Overwritten by showTimePick on every open and read in onTimeSelect, so the flag always
     * matches the field that opened the picker.
     */
    private boolean mIsSelStartTime = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_p01_limit, null);
        // Binding must come before initData, which writes into the labels. initTimePicker must run
        // before any tap reaches showTimePick, which uses pvTime.
        unbinder = ButterKnife.bind(this, view);
        initData();
        initTimePicker();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * These five ids are all wired to this method; any other id falls through the switch.
     */
    @OnClick({R.id.p01_send_msg, R.id.p01_send_wechat, R.id.p01_temp_pwd_create,
            R.id.p01_temp_sel_start, R.id.p01_temp_sel_end})
    void onAboutClick(View view) {
        switch (view.getId()) {
            case R.id.p01_send_msg:
                sendMsg();
                break;
            case R.id.p01_send_wechat:
                sendWeCath();
                break;
            case R.id.p01_temp_pwd_create:
                // A failed check has already shown its own toast, so the request is simply not
                // sent.
                if (!checkTime())return;
                getTempPwd(P01TempPswActivity.lockBean);
                break;
            case R.id.p01_temp_sel_start:
                showTimePick(true);
                break;
            case R.id.p01_temp_sel_end:
                showTimePick(false);
                break;
        }
    }

    private void initData() {
        startDate = new Date();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; this still fits in an int before being
        // added to the long current time.
        endDate = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);

        // getSelTimes formats both the labels and the request fields, so the shown and posted
        // times match.
        p01TempSelStartTv.setText(TimeUtils.getSelTimes(startDate));
        p01TempSelEndTv.setText(TimeUtils.getSelTimes(endDate));
    }

    /**
     * Loads the selected field's current value into the picker so it opens on that time instead of
     * the last one picked.
     */
    void showTimePick(boolean start) {
        mIsSelStartTime = start;
        Calendar selted = Calendar.getInstance();
        if (mIsSelStartTime) {
            selted.setTime(startDate);
            pvTime.setDate(selted);
        } else {
            selted.setTime(endDate);
            pvTime.setDate(selted);
        }

        pvTime.show();
    }

    /**
     * 检查时间
     * <p>
     * 开始时间不能早于当前时间23个小时以上
     * 自定义密码截止时间不能大于开锁的截止时间
     */
    boolean checkTime() {

        // dendtime may be null. When it is null, or parsing with "yyyy-MM-dd HH:mm" gives null,
        // the upper-limit check is skipped.
        Object limitTime = P01TempPswActivity.lockBean.getDendtime();
        Date limitDate = null;
        if (limitTime != null) {
            Logger.d("=====权限到期时间:" + limitTime.toString());
            limitDate = TimeUtils.timesToDate(limitTime.toString(), "yyyy-MM-dd HH:mm");
        }
        // One timestamp is taken so all checks compare against the same moment.
        Date currentData = new Date();
        /**
         * 开始时间不能早于当前时间23个小时以上
         */
        if (currentData.getTime() - startDate.getTime() > 23 * 60 * 60 * 1000) {
            // Reached when the start lies more than 82,800,000 ms before now. A start 24 hours
            // back differs by 86,400,000 and is rejected, while a future start gives a negative
            // difference and passes.
            ToastUtil.showToast(context, getString(R.string.time_jian));
            return false;
        }

        /**
         * 自定义密码截止时间不能大于开锁的截止时间
         */
        if (limitDate != null) {
            // after is strict, so an end exactly equal to the lock's limit is accepted.
            if (endDate.after(limitDate)) {
                Logger.d("=====endDate" + endDate);
                Logger.d("=====limitDate" + limitDate);
                ToastUtil.showToast(context, getString(R.string.q_big_e));
                return false;
            }
        }

        /**
         * 当前时间大于密码截止时间
         */
        if (currentData.after(endDate)) {
            // An end already in the past is rejected; an end equal to now passes.
            ToastUtil.showToast(context, getString(R.string.temp_pwd_e_big_curr));
            return false;
        }

        /**
         * 开始时间不能大于结束时间
         */
        if (startDate.after(endDate)) {
            // Only a start strictly later than the end fails; equal start and end pass this check.
            ToastUtil.showToast(context, getString(R.string.e_big_s));
            return false;
        }
        // The checks run in a fixed order, so only the first failing rule is reported.
        return true;
    }

    void sendWeCath() {
        String psw = p01TempPwd.getText().toString();
        // The labels change together with the Dates in onTimeSelect, so they reflect the chosen
        // range.
        String start = p01TempSelStartTv.getText().toString();
        String end = p01TempSelEndTv.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        Util.shareText(getSendStr(psw, start, end),0);

    }

    void sendMsg() {

        String psw = p01TempPwd.getText().toString();
        String start = p01TempSelStartTv.getText().toString();
        String end = p01TempSelEndTv.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }

        Intent intent = new Intent(context, SendSMSActivity.class);
        intent.putExtra("msg", getSendStr(psw, start, end));
        startActivity(intent);
    }

    String getSendStr(String psw, String start, String end) {
        // For 123456 this gives getShearHead() + title_xs + ":123456\n" + send_psw_text2 + ":" +
        // start + "\n" + send_psw_text3 + ":" + end + "\n" + msg_tips3.
        return MyApplication.getInstance().getShearHead() + getString(R.string.title_xs) + ":"
                + psw + "\n" + getString(R.string.send_psw_text2) + ":" + start
                + "\n" + getString(R.string.send_psw_text3) + ":" + end + "\n" + getString(R.string.msg_tips3);
    }

    /**
     * 获取临时密码
     */
    void getTempPwd(NetDeviceBean.DataBean lockBean) {

        // Missing values become empty strings, and the request is sent anyway.
        String token = SharePrefUtil.getString("token", "");
        String memberId = SharePrefUtil.getString("member", "");

        Map<String, Object> params = new HashMap<>();
        params.put("did", lockBean.getDid());
        // Alongside the type, the range is sent as dpassstart and dpassend, formatted the same way
        // as the on-screen labels.
        params.put("dpasstype", "2");//密码类型
        params.put("dpassstart", TimeUtils.getSelTimes(startDate));
        params.put("dpassend", TimeUtils.getSelTimes(endDate));

        JSONObject jsonObject = new JSONObject(params);
        Logger.d("getTempPwd====" + jsonObject.toString());

        // The token follows P01Url.getpass directly, and the member id is appended as mid.
        String url = P01Url.getpass + token + "&mid=" + memberId;
        Logger.d("getTempPwd url====" + P01Url.getpass + "&mid=" + memberId);

        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delDevice back====" + response.body());
                        // Once the fragment is detached, the reply is only logged, because
                        // getString and the bound views need the fragment attached.
                        if (!isAdded()) return;

                        Responses bean = GsonUtils.fromJson(response.body(), Responses.class);
                        // Only 1 means success; the data's string form fills the password field
                        // used by the send actions.
                        if (bean.getIsSuccess() == 1) {
                            p01TempPwd.setText(bean.getData().toString());
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));
                        } else {
                            // Any other value passes the error code to Util.getError.
                            Util.getError(bean.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!isAdded()) return;
                        // The field keeps its previous value after a failed request.
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });

    }

    private void initTimePicker() {//Dialog 模式下，在底部弹出

        // The listener stores the picked Date and refreshes the matching label. The builder sets
        // cancel text, cyclic wheels, dialog mode, and shows the first four of six columns while
        // hiding the last two.
        pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (mIsSelStartTime) {
                    startDate = date;
                    p01TempSelStartTv.setText(TimeUtils.getSelTimes(date));
                } else {
                    endDate = date;
                    p01TempSelEndTv.setText(TimeUtils.getSelTimes(date));
                }
            }
        })
                .setCancelText(getString(R.string.cancel))
                .isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();

        // Layout and window tweaks apply only when the picker actually has a dialog.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // The container spans the full width, wraps its height, sits at the bottom and has
            // zero side margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            // The dialog may have no window yet, so the slide animation and bottom gravity are set
            // only when one exists.
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

}
