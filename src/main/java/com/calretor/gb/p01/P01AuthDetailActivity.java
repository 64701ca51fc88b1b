/*
 * Shows one authorized user's access record and lets the owner edit or delete it. onCreate reads
 * the P01AuthDetailBean from the intent, and intiData fills the views from it and loads the
 * per-function counts into countHashMap. Clicks go through onViewClicked. Switch and plus/minus
 * taps change countHashMap and redraw the row through updateView. The date picker, hour wheel and
 * weekday dialog write startDate/endDate, startHour/endHour and weekSel. edAuht sends all of that
 * state as one JSON PUT. The delete dialog's confirm path calls delAuth, which sends a DELETE and
 * closes the screen on success.
 */
package com.calretor.gb.p01;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.bean.Responses;
import com.calretor.ble.p01.P01CmdBuilder;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.SelectWeekDialog;
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.calretor.view.wheel.NumericWheelAdapter;
import com.calretor.view.wheel.WheelView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.PutRequest;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 授权用户 修改详情界面
 */
public class P01AuthDetailActivity extends BaseActivity {


    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.rel_top)
    RelativeLayout relTop;
    @BindView(R.id.p01_auth_ed_limit_time_end_tv)
    TextView p01AuthEdLimitTimeEndTv;
    @BindView(R.id.p01_auth_ed_limit_time_end_ll)
    LinearLayout p01AuthEdLimitTimeEndLl;
    @BindView(R.id.p01_auth_ed_limit_time_start_tv)
    TextView p01AuthEdLimitTimeStartTv;
    @BindView(R.id.p01_auth_ed__work_time_ll)
    LinearLayout p01AuthEdWorkTimeLl;
    @BindView(R.id.p01_auth_ed_work_time_tv)
    TextView p01AuthEdWorkTimeTv;
    @BindView(R.id.p01_auth_ed_limit_time_start_ll)
    LinearLayout p01AuthEdLimitTimeStartLl;
    @BindView(R.id.p01_auth_ed_limit_time)
    LinearLayout p01AuthEdLimitTime;
    @BindView(R.id.p01_auth_ed_auth_time)
    TextView p01AuthEdAuthTime;
    @BindView(R.id.p01_auth_ed_msgsend)
    TextView p01AuthEdMsgsend;
    @BindView(R.id.p01_auth_ed_wxsend)
    TextView p01AuthEdWxsend;
    @BindView(R.id.p01_auth_ed_sender)
    TextView p01AuthEdSender;
    @BindView(R.id.p01_auth_ed_account)
    TextView p01AuthEdAccount;
    @BindView(R.id.p01_auth_ed_pwd_switch)
    ImageView p01AuthEdPwdSwitch;
    @BindView(R.id.p01_auth_ed_pwd_jian)
    TextView p01AuthEdPwdJian;
    @BindView(R.id.p01_auth_ed_pwd_count)
    TextView p01AuthEdPwdCount;
    @BindView(R.id.p01_auth_ed_pwd_add)
    TextView p01AuthEdPwdAdd;
    @BindView(R.id.p01_auth_ed_pwd_ll)
    LinearLayout p01AuthEdPwdLl;
    @BindView(R.id.p01_auth_ed_commit)
    Button p01AuthEdCommit;
    @BindView(R.id.p01_auth_ed_copy)
    TextView p01AuthEdCopy;
    @BindView(R.id.p01_auth_ed_del)
    Button p01AuthEdDel;
    @BindView(R.id.p01_auth_ed_finger_switch)
    ImageView p01AuthEdFingerSwitch;
    @BindView(R.id.p01_auth_ed_finger_jian)
    TextView p01AuthEdFingerJian;
    @BindView(R.id.p01_auth_ed_finger_count_tv)
    TextView p01AuthEdFingerCountTv;
    @BindView(R.id.p01_auth_ed_finger_add)
    TextView p01AuthEdFingerAdd;
    @BindView(R.id.p01_auth_ed_finger_ll)
    LinearLayout p01AuthEdFingerLl;
    @BindView(R.id.p01_auth_ed_card_switch)
    ImageView p01AuthEdCardSwitch;
    @BindView(R.id.p01_auth_ed_card_jian)
    TextView p01AuthEdCardJian;
    @BindView(R.id.p01_auth_ed_card_count)
    TextView p01AuthEdCardCount;
    @BindView(R.id.p01_auth_ed_card_add)
    TextView p01AuthEdCardAdd;
    @BindView(R.id.p01_auth_ed_card_ll)
    LinearLayout p01AuthEdCardLl;
    @BindView(R.id.p01_auth_ed_send_pwd_switch)
    ImageView p01AuthEdSendPwdSwitch;
    @BindView(R.id.p01_auth_ed_user_switch)
    ImageView p01AuthEdUserSwitch;
    @BindView(R.id.p01_auth_ed_user_switch_layout)
    LinearLayout p01AuthEdUserSwitchLayout;
    @BindView(R.id.p01_auth_ed_user_switch_line)
    View p01AuthEdUserSwitchLine;
    @BindView(R.id.p01_auth_ed_permission_ll)
    LinearLayout p01AuthEdPermissionLL;
    /**
     * Built once in intiTimePicker and shared by the start and end rows; mIsSelStartTime, set just
     * before show, decides which field a selection fills.
     */
    private TimePickerView pvTime;
    Context context;
    private Dialog timeDialog;
    /**
     * Filled from the bean only for share type "1" or by the picker; showTimePick and edAuht read
     * them, so they must be set before either runs for that type.
     */
    Date startDate, endDate;//时间段 开始结束
    boolean mIsSelStartTime;//false结束时间
    /**
     * Record under edit, taken from the "authDetail" extra; nearly every handler reads it, so it
     * must be present from onCreate on.
     */
    private P01AuthDetailBean p01authData;

    /**
     * Keys shared by countHashMap, oldHashMap, setSwitch, setAddCount and updateView; each selects
     * one function row and one JSON field in edAuht.
     */
    private static final String TEMP_PWD = "TEMP_PWD", FINGER = "FINGER",
            CARD = "CARD", PWD = "PWD", USER_DEL = "USER_DEL";
    /**
     * Current count per function key; 0 means the switch is off, a positive value means on with
     * that count; these values are sent as the *function params.
     */
    HashMap<String, Integer> countHashMap = new HashMap<>();
    /**
     * Last positive count a key had before setSwitch turned it off, so turning it back on restores
     * that value.
     */
    HashMap<String, Integer> oldHashMap = new HashMap<>();

    /**
     * Defaults kept for a type "2" record whose dcycletime is missing or malformed; the hour wheel
     * overwrites them and edAuht sends them as "start#end", e.g. "8#18".
     */
    private int startHour = 8;
    private int endHour = 18;

    private NetDeviceBean.DataBean lockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_ed_auth);
        // Binding has to run before intiData, which writes text and visibility into the bound
        // views.
        ButterKnife.bind(this);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        p01authData = (P01AuthDetailBean) getIntent().getSerializableExtra("authDetail");
        intiTimePicker();
        intiData(p01authData);
    }

    /**
     * Routes every tap on the screen; switch taps go to setSwitch, plus/minus taps to setAddCount
     * with +1/-1, and the time rows to the picker that matches the share type.
     */
    @OnClick({R.id.rel_back, R.id.p01_auth_ed_copy, R.id.p01_auth_ed_limit_time_start_ll, R.id.p01_auth_ed__work_time_ll, R.id.p01_auth_ed_limit_time_end_ll, R.id.p01_auth_ed_pwd_jian, R.id.p01_auth_ed_pwd_add, R.id.p01_auth_ed_commit, R.id.p01_auth_ed_del
            , R.id.p01_auth_ed_pwd_switch, R.id.p01_auth_ed_finger_jian, R.id.p01_auth_ed_finger_add, R.id.p01_auth_ed_card_jian,
            R.id.p01_auth_ed_card_add, R.id.p01_auth_ed_card_switch, R.id.p01_auth_ed_finger_switch, R.id.p01_auth_ed_send_pwd_switch
            , R.id.p01_auth_ed_user_switch, R.id.p01_auth_ed_msgsend, R.id.p01_auth_ed_wxsend})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.p01_auth_ed_msgsend:
                // The SMS screen receives the same text that the copy button puts on the
                // clipboard.
                Intent msgintent = new Intent(context, SendSMSActivity.class);
                msgintent.putExtra("msg", getShearMsgStr(p01authData));
                startActivity(msgintent);
                break;
            case R.id.p01_auth_ed_wxsend:
                Util.shearXCX(context);
                break;
            case R.id.rel_back:
                finish();
                break;
            case R.id.p01_auth_ed_send_pwd_switch:
                setSwitch(TEMP_PWD);
                break;
            case R.id.p01_auth_ed_user_switch:
                setSwitch(USER_DEL);
                break;
            case R.id.p01_auth_ed_pwd_switch:
                setSwitch(PWD);
                break;
            case R.id.p01_auth_ed_card_switch:
                setSwitch(CARD);
                break;
            case R.id.p01_auth_ed_finger_jian:
                setAddCount(FINGER, -1);
                break;
            case R.id.p01_auth_ed_finger_add:
                setAddCount(FINGER, 1);
                break;
            case R.id.p01_auth_ed_card_jian:
                setAddCount(CARD, -1);
                break;
            case R.id.p01_auth_ed_card_add:
                setAddCount(CARD, 1);
                break;
            case R.id.p01_auth_ed_finger_switch:
                setSwitch(FINGER);
                break;
            case R.id.p01_auth_ed_pwd_jian:
                setAddCount(PWD, -1);
                break;
            case R.id.p01_auth_ed_pwd_add:
                setAddCount(PWD, 1);
                break;
            case R.id.p01_auth_ed_commit:
                edAuht();
                break;
            case R.id.p01_auth_ed_del:
                showDel(getString(R.string.del_shou_user));
                break;
            case R.id.p01_auth_ed_limit_time_start_ll:
                // For type "2" the limits are hours of the day, so the hour wheel ("1" = start) is
                // used; otherwise the date picker is used.
                if (p01authData.getDsharetype().equals("2")) {
                    showTimeDialog(p01AuthEdLimitTimeStartTv, "1");
                } else {
                    showTimePick(true);
                }
                break;
            case R.id.p01_auth_ed__work_time_ll:
                showDialogSelWeek();
                break;
            case R.id.p01_auth_ed_limit_time_end_ll:
                if (p01authData.getDsharetype().equals("2")) {
                    showTimeDialog(p01AuthEdLimitTimeEndTv, "2");
                } else {
                    showTimePick(false);
                }
                break;
            case R.id.p01_auth_ed_copy:
                Util.copy(this, getShearMsgStr(p01authData));
                break;
        }
    }

    /**
     * Builds the shareable text: the sender is the phone saved in preferences, and the receiver is
     * "name/phone" when grename is set, otherwise just the phone; then the start and end times are
     * added raw.
     */
    String getShearMsgStr(P01AuthDetailBean authDetailBean) {
        String senderName = SharePrefUtil.getString("phone", "");
        String geName = authDetailBean.getGrename();
        String receivierPhone = authDetailBean.getMphone();
        String receiverName;

        if (!TextUtils.isEmpty(geName)) {
            receiverName = geName + "/" + receivierPhone;
        } else {
            receiverName = receivierPhone;
        }

        String showMsgBack = getString(R.string.sender_title) + ":" + senderName + "\n"
                + getString(R.string.receiver_title) + ":" + receiverName + "\n"
                + getString(R.string.work_time_title) + ":" + authDetailBean.getDstarttime() + "\n" + getString(R.string.end_time_title)
                + ":" + authDetailBean.getDendtime();
        return showMsgBack;
    }

    /**
     * Fills the screen from the bean. The share type decides which time rows are visible and how
     * they are filled. The dsharefunction JSON seeds countHashMap, and each key is then drawn
     * once.
     */
    private void intiData(P01AuthDetailBean p01authData) {

        if (TextUtils.isEmpty(p01authData.getMrename())) {
            p01AuthEdAccount.setText(p01authData.getMphone());
        } else {
            p01AuthEdAccount.setText(p01authData.getMrename() + "/" + p01authData.getMphone());
        }

        if (TextUtils.isEmpty(p01authData.getDparentphone())) {
            p01AuthEdSender.setText(p01authData.getDparentemail());
        } else {
            p01AuthEdSender.setText(p01authData.getDparentphone());
        }

        // Type "0" hides the whole time block; type "1" shows start/end date-times without the
        // weekday row; type "2" shows hours plus weekdays; type "3" hides both time and permission
        // blocks.
        p01AuthEdAuthTime.setText(p01authData.getDsharetime());
        //授权类型  0一直 1指定时间 2周期 3自由授权
        if (p01authData.getDsharetype().equals("0")) {//一直授权
            p01AuthEdLimitTime.setVisibility(View.GONE);
        } else if (p01authData.getDsharetype().equals("1")) {//指定时间 时间点
            p01AuthEdLimitTime.setVisibility(View.VISIBLE);
            p01AuthEdWorkTimeLl.setVisibility(View.GONE);
            p01AuthEdLimitTimeStartTv.setText(dateTimeToStr(p01authData.getDstarttime()));
            p01AuthEdLimitTimeEndTv.setText(dateTimeToStr(p01authData.getDendtime()));

            Logger.d("====start  " + p01authData.getDstarttime() + "end ==" + p01authData.getDendtime());
            // Parsed to minute precision so the picker opens on the stored values and edAuht can
            // compare them.
            startDate = TimeUtils.timesToDate(p01authData.getDstarttime(), "yyyy-MM-dd HH:mm");
            endDate = TimeUtils.timesToDate(p01authData.getDendtime(), "yyyy-MM-dd HH:mm");

        } else if (p01authData.getDsharetype().equals("2")) {//周期循环

            p01AuthEdLimitTime.setVisibility(View.VISIBLE);
            p01AuthEdWorkTimeLl.setVisibility(View.VISIBLE);
            // dcycletype is a hex string whose first byte holds the weekday bits; when it is empty
            // the default weekSel stays in place.
            if (!TextUtils.isEmpty(p01authData.getDcycletype())) {
                weekSel = getWeekSelListStr(p01authData.getDcycletype());
                p01AuthEdWorkTimeTv.setText(getShowWeek(weekSel));
            }

            // Only a value that splits into exactly two parts on "#" is parsed, e.g. "9#17" gives
            // startHour 9 and endHour 17; otherwise the 8/18 defaults remain.
            String cycletime = p01authData.getDcycletime();
            if (cycletime != null && cycletime.contains("#") && cycletime.split("#").length == 2) {
                String startHourStr = cycletime.split("#")[0];
                String endHourStr = cycletime.split("#")[1];
                startHour = Integer.parseInt(startHourStr);
                endHour = Integer.parseInt(endHourStr);
                p01AuthEdLimitTimeStartTv.setText(startHour + getString(R.string.hour));
                p01AuthEdLimitTimeEndTv.setText(endHour + getString(R.string.hour));
            }

            // Writes the labels unconditionally, so the defaults are shown when the cycle time was
            // not parsed.
            p01AuthEdLimitTimeStartTv.setText(startHour + getString(R.string.hour));
            p01AuthEdLimitTimeEndTv.setText(endHour + getString(R.string.hour));

        } else if (p01authData.getDsharetype() != null && p01authData.getDsharetype().equals("3")) {//自由授权
            p01AuthEdLimitTime.setVisibility(View.GONE);
            p01AuthEdPermissionLL.setVisibility(View.GONE);
        }


        // The JSON must carry all five integer fields; any missing field or bad JSON falls into
        // the catch.
        try {
            JSONObject jsonOutObject = new JSONObject(p01authData.getDsharefunction());
            countHashMap.put(TEMP_PWD, jsonOutObject.getInt("temppass"));
            countHashMap.put(FINGER, jsonOutObject.getInt("finger"));
            countHashMap.put(PWD, jsonOutObject.getInt("pass"));
            countHashMap.put(CARD, jsonOutObject.getInt("card"));
            countHashMap.put(USER_DEL, jsonOutObject.getInt("adminuser"));
        } catch (Exception e) {
            Logger.d("===========解析json错误" + e.getMessage());
            // On a parse failure every function starts switched on with a count of 1.
            countHashMap.put(TEMP_PWD, 1);
            countHashMap.put(FINGER, 1);
            countHashMap.put(PWD, 1);
            countHashMap.put(CARD, 1);
            countHashMap.put(USER_DEL, 1);
        }
        // Draws every row once so the switch images and counts match the loaded map.
        updateView(TEMP_PWD);
        updateView(FINGER);
        updateView(PWD);
        updateView(CARD);
        updateView(USER_DEL);

        // When mdrole is "05" the admin-user switch and its divider are hidden, but their count is
        // still sent by edAuht.
        if (p01authData.getMdrole().equals("05")) {
            p01AuthEdUserSwitchLayout.setVisibility(View.GONE);
            p01AuthEdUserSwitchLine.setVisibility(View.GONE);
        }

    }

    /**
     * When TimeUtils accepts the value, drops the last three characters so that "… 08:30:15" shows
     * as "… 08:30"; other strings are returned unchanged.
     */
    String dateTimeToStr(String timeA) {
        String timeStr = timeA;
        if (TimeUtils.isNormalTime(timeA)) {
            //去掉秒
            timeStr = timeA.substring(0, timeA.length() - 3);
        }
        return timeStr;
    }

    /**
     * Toggles a function. An on key (count > 0) saves its count in oldHashMap and becomes 0. An
     * off key gets back the saved count, or 1 if none was saved. Example: PWD at 5 goes off (0)
     * and then comes back as 5. Keys not in the map are ignored.
     */
    void setSwitch(String type) {
        if (countHashMap.containsKey(type)) {
            if (countHashMap.get(type) > 0) {
                oldHashMap.put(type, countHashMap.get(type));
                countHashMap.put(type, 0);
            } else {
                if (oldHashMap.get(type) != null) {
                    countHashMap.put(type, oldHashMap.get(type));
                } else {
                    countHashMap.put(type, 1);
                }
            }
            updateView(type);
        }
    }

    /**
     * Adds the step without clamping; the 1..30 range is kept only because updateView disables the
     * minus button at 1 and the plus button at 30.
     */
    void setAddCount(String type, int number) {
        countHashMap.put(type, countHashMap.get(type) + number);
        updateView(type);
    }

    /**
     * Redraws one function row from countHashMap. TEMP_PWD and USER_DEL have only a switch image,
     * while FINGER, PWD and CARD also have a count, a container and plus/minus buttons, so those
     * views stay null for the first two.
     */
    void updateView(String type) {

        LinearLayout llByType = null;
        ImageView switchByType = null;
        TextView countByType = null;
        TextView addByType = null;
        TextView jianByType = null;

        // Every caller passes one of the five keys, and each of them assigns a switch image here
        // or below.
        switchByType = type.equals(TEMP_PWD) ? p01AuthEdSendPwdSwitch : switchByType;

        if (type.equals(FINGER)) {
            switchByType = p01AuthEdFingerSwitch;
            countByType = p01AuthEdFingerCountTv;
            llByType = p01AuthEdFingerLl;
            jianByType = p01AuthEdFingerJian;
            addByType = p01AuthEdFingerAdd;
        }
        if (type.equals(PWD)) {
            switchByType = p01AuthEdPwdSwitch;
            countByType = p01AuthEdPwdCount;
            llByType = p01AuthEdPwdLl;
            jianByType = p01AuthEdPwdJian;
            addByType = p01AuthEdPwdAdd;
        }
        if (type.equals(CARD)) {
            switchByType = p01AuthEdCardSwitch;
            countByType = p01AuthEdCardCount;
            llByType = p01AuthEdCardLl;
            jianByType = p01AuthEdCardJian;
            addByType = p01AuthEdCardAdd;
        }
        if (type.equals(USER_DEL)) {
            switchByType = p01AuthEdUserSwitch;
        }

        // Unboxes the map value, so the key must already have been seeded by intiData.
        int count = countHashMap.get(type);
        if (count > 0) {
            switchByType.setImageResource(R.mipmap.switch_open);
            if (countByType != null) {
                countByType.setText("" + count);
            }
            if (llByType != null) {
                llByType.setVisibility(View.VISIBLE);
            }
            // At 1 only minus is disabled and at 30 only plus; any value in between re-enables
            // both, e.g. going from 30 to 29 turns plus back on.
            if (count == 1) {
                if (jianByType != null) {
                    jianByType.setEnabled(false);
                }
            } else if (count == 30) {
                if (addByType != null) {
                    addByType.setEnabled(false);
                }
            } else {
                if (jianByType != null) {
                    jianByType.setEnabled(true);
                }
                if (addByType != null) {
                    addByType.setEnabled(true);
                }
            }

        } else {
            switchByType.setImageResource(R.mipmap.switch_close);
            // INVISIBLE rather than GONE keeps the row's space while the count controls are
            // hidden.
            if (llByType != null) {
                llByType.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Prepares the shared date picker as a bottom dialog that slides in; its callback stores the
     * chosen Date and shows it formatted by TimeUtils.getSelTimes.
     */
    private void intiTimePicker() {

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (mIsSelStartTime) {
                    startDate = date;
                    p01AuthEdLimitTimeStartTv.setText(TimeUtils.getSelTimes(date));
                } else {
                    endDate = date;
                    p01AuthEdLimitTimeEndTv.setText(TimeUtils.getSelTimes(date));
                }
            }
        })
                .isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();

        // The container spans the full width with zero side margins and sits at the bottom,
        // matching the window gravity set below.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);   //此处可以设置dialog显示的位置
            }
        }
    }

    /**
     * Sets the target flag first so the picker callback writes to the right field, then opens the
     * picker on the current value; startDate/endDate must be non-null, which holds for type "1"
     * records parsed in intiData.
     */
    void showTimePick(boolean isSelStart) {
        mIsSelStartTime = isSelStart;
        Calendar calendar = Calendar.getInstance();
        if (mIsSelStartTime) {
            calendar.setTime(startDate);
            pvTime.setDate(calendar);//判断选择的是时间，时间显示起始默认值
        } else {
            calendar.setTime(endDate);
            pvTime.setDate(calendar);//判断选择的是时间，时间显示起始默认值
        }

        pvTime.show();
    }

    /**
     * Shows a 0–23 hour wheel for type "1" (start) or "2" (end). OK stores the wheel position in
     * startHour or endHour and in the given label. Cancel and the view_none area only dismiss,
     * leaving the hours unchanged.
     */
    private void showTimeDialog(final TextView successTextView, final String type) {
        timeDialog = new BaseDialog(context, R.style.MyDialogStyle);
        timeDialog.show();
        // Not cancelable, so the back key does not close the dialog; only the three click handlers
        // below do.
        timeDialog.setCancelable(false);
        View timeView = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);
        Window window = timeDialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        Display screenDisplay = getWindowManager().getDefaultDisplay();
        int screenWidth = screenDisplay.getWidth();
        int screenHeight = screenDisplay.getHeight();

        // The content is sized to the full screen dimensions, so the transparent view_none area
        // covers the space above the wheel and can take taps that close it.
        ViewGroup.LayoutParams lpay = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        timeDialog.setContentView(timeView, lpay);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);
        //设置滚轮
        final WheelView hours = timeDialog.findViewById(R.id.hour);
        // The wheel item index equals the hour, so setCurrentItem(startHour) and getCurrentItem()
        // can be used directly as hour values.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 0, 23, "%2d");
        numericWheelAdapter2.setLabel(getString(R.string.hours));
        hours.setViewAdapter(numericWheelAdapter2);
        hours.setCyclic(true);//循环
        if ("1".equals(type)) {
            hours.setCurrentItem(startHour);
        } else if ("2".equals(type)) {
            hours.setCurrentItem(endHour);
        }
        hours.setVisibleItems(6);
        //取消和确定按钮
        RelativeLayout cancel = timeDialog.findViewById(R.id.rel_cancel);
        RelativeLayout ok = timeDialog.findViewById(R.id.rel_done);
        LinearLayout linearLayout = timeView.findViewById(R.id.view_none);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(type)) {
                    startHour = hours.getCurrentItem();
                    successTextView.setText(startHour + getString(R.string.hour));
                } else if ("2".equals(type)) {
                    endHour = hours.getCurrentItem();
                    successTextView.setText(endHour + getString(R.string.hour));
                }
                timeDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog.dismiss();
            }
        });
        // Tapping outside the wheel closes the dialog without saving.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog.dismiss();
            }
        });
    }

    /**
     * Weekday bit string read by getShowWeek, where index 0 is Sunday through index 6 Saturday.
     * Here positions 1–5 are set, so the default displays as the workday label.
     */
    String weekSel = "01111100";

    /**
     * Opens the weekday chooser on the current weekSel; the callback replaces weekSel and its
     * label, and edAuht later encodes it with getLoopTimeType.
     */
    private void showDialogSelWeek() {
        SelectWeekDialog selectWeekDialog = new SelectWeekDialog(this);
        selectWeekDialog.setData(weekSel);
        selectWeekDialog.setSelectAddressCallBack(new SelectWeekDialog.SelectAddressCallBack() {
            @Override
            public void onWeekSel(String weekSList) {
                Logger.d("=====selweek" + weekSList);
                weekSel = weekSList;
                p01AuthEdWorkTimeTv.setText(getShowWeek(weekSList));
            }
        });
        selectWeekDialog.showSelDialog();
    }

    /**
     * Turns the first byte of the hex string into its bit string and reverses it into the index
     * order getShowWeek uses.
     */
    String getWeekSelListStr(String hexH) {
        Logger.d("====getWeekSelListStr " + hexH);
        byte[] bytesInfo = P01CmdBuilder.hexStr2Bytes(hexH);
        String weekInfoStr = P01CmdBuilder.byteToBit(bytesInfo[0]);
        String weekInfoStr1 = new StringBuilder(weekInfoStr).reverse().toString();//左右倒置 星期日 第[0]位
        return weekInfoStr1;
    }

    /**
     * Inverse of getWeekSelListStr: reverses the string back, packs it into one byte and
     * hex-encodes it for the dcycletype param.
     */
    String getLoopTimeType(String weekS) {
        String weekSelRon = new StringBuilder(weekS).reverse().toString();
        byte weekByte = P01CmdBuilder.bit2byte(weekSelRon);
        String typeStr = P01CmdBuilder.byteToHex(weekByte);
        return typeStr;
    }

    /**
     * Builds the label from indexes 0–6 only. All seven set gives the every-day label. Mon–Fri all
     * set collapses to the workday label, otherwise each set weekday is named. Sunday plus
     * Saturday collapses to the weekend label.
     */
    private String getShowWeek(String week) {
        Logger.d("=====getShowWeek" + week);
        List<String> nameList = new ArrayList<>();
        nameList.add(getString(R.string.sund));
        nameList.add(getString(R.string.mond));
        nameList.add(getString(R.string.tusd));
        nameList.add(getString(R.string.wend));
        nameList.add(getString(R.string.thrd));
        nameList.add(getString(R.string.frid));
        nameList.add(getString(R.string.satd));

        String returnStr = "";

        // Checks all eight characters, so this shortcut needs index 7 to be '0'.
        if (week.equals("11111110")) {
            return getString(R.string.everyd);
        }

        // Example: "01010100" is not all five weekdays, so the loop names Monday, Wednesday and
        // Friday, each followed by "、".
        if (week.substring(1, 6).equals("11111")) {
            returnStr = returnStr + getString(R.string.workd) + "、";
        } else {
            for (int i = 1; i < 6; i++) {
                String itemS = week.charAt(i) + "";
                if (itemS.equals("1")) {
                    returnStr = returnStr + nameList.get(i) + "、";
                }
            }
        }

        // Sunday is added before Saturday when only one of them is set.
        if (week.substring(0, 1).equals("1") && week.substring(6, 7).equals("1")) {
            returnStr = returnStr + getString(R.string.weekend);
        } else {
            if (week.substring(0, 1).equals("1")) {
                returnStr = returnStr + nameList.get(0);
            }
            if (week.substring(6, 7).equals("1")) {
                returnStr = returnStr + nameList.get(6);
            }
        }
        Logger.d("=====星期选择==" + returnStr);
        // Strips the trailing "、" left when no weekend part was added, e.g. "Mon、Wed、" becomes
        // "Mon、Wed".
        if (returnStr.endsWith("、")) {
            returnStr = returnStr.substring(0, returnStr.length() - 1);
        }
        Logger.d("=====星期选择==" + returnStr);
        return returnStr;
    }

    /*******************************删除授权接口**************************************/
    TextView tv_msg;
    private Dialog delDialog;//是否删除授权 弹窗

    /**
     * Builds the two-button confirm dialog. The rel_check_cancel button closes it and then calls
     * delAuth, while rel_check_call only closes it. Both set delDialog to null so the next call
     * builds a new dialog.
     */
    private void showDel(String msg) {
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            RelativeLayout relCheckCancel = delDialog.findViewById(R.id.rel_check_cancel);
            relCheckCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((delDialog != null) && (delDialog.isShowing() == true)) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    delAuth();
                }
            });

            RelativeLayout relCheckCall = delDialog.findViewById(R.id.rel_check_call);
            relCheckCall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((delDialog != null) && (delDialog.isShowing() == true)) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
            delDialog.show();
        } else {
            // Reuses the existing dialog and only swaps its message text.
            tv_msg.setText(msg);
            delDialog.show();
        }
    }

    /**
     * Checks the time limits, then PUTs the edited record as JSON. It sends the id, the share
     * type, the time fields that fit that type and all five function counts. The server's
     * isSuccess decides between a success toast and Util.getError.
     */
    public void edAuht() {
        String dstarttime = "", dendtime = "";
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // Type "1" rejects a start strictly after the end; equal date-times pass.
        if (p01authData.getDsharetype().equals("1")) {
            //自由时间段
            if (startDate.after(endDate)) {
                ToastUtil.showToast(this, getString(R.string.e_big_s));
                return;
            }
        }

        // Type "2" rejects only startHour > endHour, so "8#8" is accepted.
        if (p01authData.getDsharetype().equals("2")) {
            //自由时间段
            if (startHour > endHour) {
                ToastUtil.showToast(this, getString(R.string.e_big_s));
                return;
            }
        }


        if (p01authData.getDsharetype().equals("1")) {
            dstarttime = TimeUtils.getAuthTimes(startDate);
            dendtime = TimeUtils.getAuthTimes(endDate);
        }
        // For types "0" and "3" the start and end times stay as empty strings and are still sent.
        final Map<String, Object> params = new HashMap<>();


        params.put("id", p01authData.getId());
        params.put("dstarttime", dstarttime);
        params.put("dendtime", dendtime);

        // Cycle records replace the date-time fields with the hex weekday byte and the "start#end"
        // hour pair.
        if (p01authData.getDsharetype().equals("2")) {
            Logger.d("======weekSel " + weekSel);
            params.put("dcycletype", getLoopTimeType(weekSel));
            params.put("dcycletime", startHour + "#" + endHour);
            params.remove("dstarttime");
            params.remove("dendtime");
        }


        params.put("dsharetype", p01authData.getDsharetype());

        // Sends current counts as they are, so a switched-off function goes as 0.
        params.put("temppassfunction", countHashMap.get(TEMP_PWD));
        params.put("fingerfunction", countHashMap.get(FINGER));
        params.put("passfunction", countHashMap.get(PWD));
        params.put("cardfunction", countHashMap.get(CARD));
        params.put("adminuserfunction", countHashMap.get(USER_DEL));

        JSONObject jsonObject = new JSONObject(params);
        Logger.d("edAuht====" + jsonObject.toString());

        // token and member come from preferences; P01Url.editAuth is expected to end where the
        // token value goes, and mid is appended as a query param.
        String url = P01Url.editAuth + token + "&mid=" + mid;
        Logger.d("edAuhtdurl====" + url);

        showLoading(getString(R.string.loading));
        PutRequest<String> putRequest = OkGo.<String>put(url).upJson(jsonObject.toString());

        // Each callback calls stopLoading to end the spinner started above; the failure toast is
        // skipped once the activity is finishing.
        putRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("editDevice====" + response.body());
                stopLoading();
                Responses resp = GsonUtils.fromJson(response.body(), Responses.class);
                if (resp.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.change_msg_success));
                } else {
                    Util.getError(resp.getErrorCode());
                }
            }

            @Override
            public void onError(Response<String> response) {
                stopLoading();
                if (!isFinishing())
                    ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    /**
     * 点击确认 删除授权
     */
    public void delAuth() {
        // Sends only the record id in the body of a DELETE to the delAuth endpoint, using the same
        // token/mid query scheme as edAuht.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");

        final Map<String, Object> params = new HashMap<>();
        params.put("id", p01authData.getId());
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("delDevice====" + jsonObject.toString());

        String url = P01Url.delAuth + token + "&mid=" + mid;
        Logger.d("delDeviceurl====" + url);
        DeleteRequest<String> deleteRequest = OkGo.<String>delete(url)
                .upJson(jsonObject.toString());
        deleteRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back====" + response.body());
                Responses resp = GsonUtils.fromJson(response.body(), Responses.class);
                // On success the screen is closed, since the record it shows no longer exists;
                // otherwise the error code goes to Util.getError.
                if (resp.getIsSuccess() == 1) {
                    finish();
                    ToastUtil.showToast(context, getString(R.string.auth_ed_del_success));
                } else {
                    Util.getError(resp.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network failures show a toast only while the activity is still alive.
                if (!isFinishing())
                    ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }
}
