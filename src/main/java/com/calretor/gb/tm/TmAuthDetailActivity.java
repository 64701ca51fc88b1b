/*
 * Shows and edits one lock-access grant passed in through the Intent extra "authDetail": intiData
 * fills the views from that bean, the click handler and dialogs change in-memory state, edAuht
 * sends that state back to the server, and delAuth removes the grant. State is shared through
 * fields: countHashMap holds one count per permission (0 meaning off), startDate and endDate hold
 * the range for share type "1", and startHour, endHour and weekSel hold the weekly cycle for share
 * type "2". Views must be bound and intiData must run before any click, because the handlers read
 * p01authData and the filled maps. Server replies are parsed into Responses and reported through
 * toasts.
 */
package com.calretor.gb.tm;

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
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TmAuthDetailActivity extends BaseActivity {
    /**
     * Keys of countHashMap and oldHashMap, one per permission; the same key picks the widgets in
     * updateView and the request field in edAuht.
     */
    private final static String TEMP_PWD = "TEMP_PWD";
    private final static String FINGER = "FINGER";
    private final static String PWD = "PWD";
    private final static String CARD = "CARD";
    private final static String USER_DEL = "USER_DEL";
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.rel_top)
    RelativeLayout relTop;
    @BindView(R.id.p01_auth_ed_user_switch_layout)
    LinearLayout p01AuthEdUserSwitchLayout;
    @BindView(R.id.p01_auth_ed_user_switch_line)
    View p01AuthEdUserSwitchLine;
    @BindView(R.id.p01_auth_ed_permission_LL)
    LinearLayout p01AuthEdPermissionLL;
    private Dialog delDialog;
    /**
     * Current count per permission key; 0 means the switch is off, and for finger, password and
     * card a positive value is the number shown between the minus and plus controls.
     */
    HashMap<String, Integer> countHashMap = new HashMap<>();
    /**
     * Last positive count of each permission before it was switched off, so setSwitch can restore
     * it when the switch is turned on again.
     */
    HashMap<String, Integer> oldHashMap = new HashMap<>();
    @BindView(R.id.p01_auth_ed__work_time_ll)
    LinearLayout p01AuthEdWorkTimeLl;
    @BindView(R.id.p01_auth_ed_del)
    Button p01AuthEdDel;
    Context context;
    @BindView(R.id.p01_auth_ed_account)
    TextView p01AuthEdAccount;
    @BindView(R.id.p01_auth_ed_sender)
    TextView p01AuthEdSender;
    @BindView(R.id.p01_auth_ed_auth_time)
    TextView p01AuthEdAuthTime;
    @BindView(R.id.p01_auth_ed_limit_time)
    LinearLayout p01AuthEdLimitTime;

    @BindView(R.id.p01_auth_ed_send_pwd_switch)
    ImageView p01AuthEdSendPwdSwitch;
    @BindView(R.id.p01_auth_ed_finger_switch)
    ImageView p01AuthEdFingerSwitch;
    @BindView(R.id.p01_auth_ed_finger_ll)
    LinearLayout p01AuthEdFingerLl;
    @BindView(R.id.p01_auth_ed_pwd_switch)
    ImageView p01AuthEdPwdSwitch;
    @BindView(R.id.p01_auth_ed_pwd_ll)
    LinearLayout p01AuthEdPwdLl;
    @BindView(R.id.p01_auth_ed_card_switch)
    ImageView p01AuthEdCardSwitch;
    @BindView(R.id.p01_auth_ed_card_ll)
    LinearLayout p01AuthEdCardLl;
    @BindView(R.id.p01_auth_ed_user_switch)
    ImageView p01AuthEdUserSwitch;

    @BindView(R.id.p01_auth_ed_finger_jian)
    TextView p01AuthEdFingerJian;
    @BindView(R.id.p01_auth_ed_finger_count_tv)
    TextView p01AuthEdFingerCountTv;
    @BindView(R.id.p01_auth_ed_finger_add)
    TextView p01AuthEdFingerAdd;
    @BindView(R.id.p01_auth_ed_pwd_jian)
    TextView p01AuthEdPwdJian;
    @BindView(R.id.p01_auth_ed_pwd_count)
    TextView p01AuthEdPwdCount;
    @BindView(R.id.p01_auth_ed_pwd_add)
    TextView p01AuthEdPwdAdd;
    @BindView(R.id.p01_auth_ed_card_jian)
    TextView p01AuthEdCardJian;
    @BindView(R.id.p01_auth_ed_card_count)
    TextView p01AuthEdCardCount;
    @BindView(R.id.p01_auth_ed_card_add)
    TextView p01AuthEdCardAdd;
    @BindView(R.id.p01_auth_ed_limit_time_start_tv)
    TextView p01AuthEdLimitTimeStartTv;
    @BindView(R.id.p01_auth_ed_limit_time_start_ll)
    LinearLayout p01AuthEdLimitTimeStartLl;
    @BindView(R.id.p01_auth_ed_limit_time_end_tv)
    TextView p01AuthEdLimitTimeEndTv;
    @BindView(R.id.p01_auth_ed_limit_time_end_ll)
    LinearLayout p01AuthEdLimitTimeEndLl;
    @BindView(R.id.p01_auth_ed_commit)
    Button p01AuthEdCommit;
    private NetDeviceBean.DataBean lockBean;
    private P01AuthDetailBean p01authData;
    private TextView tv_msg;
    private Dialog timeDialog;
    /**
     * Hours of the weekly cycle for share type "2"; the 8 and 18 defaults stay on screen when the
     * grant carries no usable dcycletime.
     */
    private int startHour = 8, endHour = 18;
    @BindView(R.id.p01_auth_ed_work_time_tv)
    TextView p01AuthEdWorkTimeTv;
    /**
     * Eight-character bit string read by getShowWeek with index 0 as Sunday, 1 to 5 as Monday to
     * Friday and 6 as Saturday; the default marks Monday to Friday.
     */
    String weekSel = "01111100";
    @BindView(R.id.p01_auth_ed_copy)
    TextView p01AuthEdCopy;
    @BindView(R.id.p01_auth_ed_wxsend)
    TextView p01AuthEdWxsend;
    @BindView(R.id.p01_auth_ed_msgsend)
    TextView p01AuthEdMsgsend;

    //时间选择器
    private TimePickerView pvTime;
    /**
     * Set by showTimePick so the single shared picker callback knows whether a chosen date is the
     * start or the end.
     */
    boolean mIsSelStartTime;
    /**
     * Range for share type "1", parsed in intiData and replaced by picker selections; edAuht
     * compares and formats both for the request.
     */
    Date startDate, endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tm_auth_ed);
        // Views must be bound before intiData writes to them.
        ButterKnife.bind(this);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        p01authData = (P01AuthDetailBean) getIntent().getSerializableExtra("authDetail");
        // The picker is built once here and reused for every start or end selection.
        intiTimePicker();
        intiData(p01authData);

    }

    @OnClick({R.id.rel_back, R.id.p01_auth_ed_user_switch, R.id.p01_auth_ed_send_pwd_switch, R.id.p01_auth_ed_finger_switch,
            R.id.p01_auth_ed_finger_jian, R.id.p01_auth_ed_finger_add, R.id.p01_auth_ed_pwd_switch, R.id.p01_auth_ed_pwd_jian,
            R.id.p01_auth_ed_pwd_add, R.id.p01_auth_ed_card_switch, R.id.p01_auth_ed_card_jian, R.id.p01_auth_ed_card_add,
            R.id.p01_auth_ed_limit_time_start_ll, R.id.p01_auth_ed_limit_time_end_ll, R.id.p01_auth_ed_commit,
            R.id.p01_auth_ed_del, R.id.p01_auth_ed__work_time_ll, R.id.p01_auth_ed_copy, R.id.p01_auth_ed_wxsend, R.id.p01_auth_ed_msgsend})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.p01_auth_ed_copy:
                Util.copy(this, getShearMsgStr(p01authData));
                break;
            case R.id.p01_auth_ed_msgsend:
                Intent it = new Intent(context, SendSMSActivity.class);
                it.putExtra("msg", getShearMsgStr(p01authData));
                startActivity(it);
                break;
            case R.id.p01_auth_ed__work_time_ll:
                showDialogSelWeek();
                break;
            case R.id.p01_auth_ed_del:
                showDel(getString(R.string.del_shou_user));
                break;
            case R.id.p01_auth_ed_commit:
                edAuht();
                break;
            case R.id.rel_back:
                finish();
                break;
            case R.id.p01_auth_ed_user_switch:
                setSwitch(USER_DEL);
                break;
            case R.id.p01_auth_ed_send_pwd_switch:
                setSwitch(TEMP_PWD);
                break;
            case R.id.p01_auth_ed_finger_switch:
                setSwitch(FINGER);
                break;
            case R.id.p01_auth_ed_finger_jian:
                setAddCount(FINGER, -1);
                break;
            case R.id.p01_auth_ed_finger_add:
                setAddCount(FINGER, 1);
                break;
            case R.id.p01_auth_ed_pwd_switch:
                setSwitch(PWD);
                break;
            case R.id.p01_auth_ed_pwd_jian:
                setAddCount(PWD, -1);
                break;
            case R.id.p01_auth_ed_pwd_add:
                setAddCount(PWD, 1);
                break;
            case R.id.p01_auth_ed_card_switch:
                setSwitch(CARD);
                break;
            case R.id.p01_auth_ed_card_jian:
                setAddCount(CARD, -1);
                break;
            case R.id.p01_auth_ed_card_add:
                setAddCount(CARD, 1);
                break;
            case R.id.p01_auth_ed_limit_time_start_ll:
                // Cycle grants (type "2") choose a whole hour on a wheel; other types choose a
                // date and time in the shared picker.
                if (p01authData.getDsharetype().equals("2")) {
                    showTimeDialog(p01AuthEdLimitTimeStartTv, "1");
                } else {
                    showTimePick(true);
                }
                break;
            case R.id.p01_auth_ed_limit_time_end_ll:
                if (p01authData.getDsharetype().equals("2")) {
                    showTimeDialog(p01AuthEdLimitTimeEndTv, "2");
                } else {
                    showTimePick(false);
                }
                break;
            case R.id.p01_auth_ed_wxsend:
                Util.shearXCX(context);
                break;

        }
    }

    /**
     * Builds the share text from the sender phone saved in preferences, the grantee as name/phone
     * (or phone alone when the name is empty), and the bean's start and end time values.
     */
    String getShearMsgStr(P01AuthDetailBean p01StrBean) {
        String send = SharePrefUtil.getString("phone", "");
        /**
         * 被授权人信息
         */
        String mrename = p01StrBean.getGrename();
        String mphone = p01StrBean.getMphone();
        String receive = mphone;
        if (!TextUtils.isEmpty(mrename)) {//如果用户名不为空，优先显示用户名
            receive = mrename + "/" + mphone;
        }
        String timeType = getString(R.string.work_time_title);//工作时间
        String timeval = p01StrBean.getDstarttime();
        String time = getString(R.string.end_time_title);//结束时间
        String timeendVal = p01StrBean.getDendtime();
        // Four lines, each a label, a colon and a value, joined by newlines; the same text goes to
        // the clipboard and to SendSMSActivity.
        String msg = getString(R.string.sender_title) + ":" + send + "\n"
                + getString(R.string.receiver_title) + ":" + receive + "\n"
                + timeType + ":" + timeval + "\n"
                + time + ":" + timeendVal;
        return msg;
    }


    /**
     * Fills every view from the grant: account and sender text, the time section chosen by
     * dsharetype, the permission counts parsed from dsharefunction, and the admin switch row,
     * which is hidden for roles "04" and "05".
     */
    private void intiData(P01AuthDetailBean authBaen) {
        if (TextUtils.isEmpty(authBaen.getMrename())) {
            p01AuthEdAccount.setText(authBaen.getMphone());
        } else {

            p01AuthEdAccount.setText(authBaen.getMrename() + "/" + authBaen.getMphone());
        }


        // The sender shows the parent phone when present and falls back to the parent email
        // otherwise.
        if (TextUtils.isEmpty(authBaen.getDparentphone())) {
//            邮箱
            String email = authBaen.getDparentemail();
            p01AuthEdSender.setText(email);
        } else {
            String phone = authBaen.getDparentphone();
            p01AuthEdSender.setText(phone);
        }

        p01AuthEdAuthTime.setText(authBaen.getDsharetime());
        // Share type "0" hides the time section, "1" shows a start and end date, "2" shows hours
        // plus the week row, and "3" hides both the time and the permission sections.
        if (authBaen.getDsharetype().equals("0")) {
            p01AuthEdLimitTime.setVisibility(View.GONE);
        } else if (authBaen.getDsharetype().equals("1")) {
            p01AuthEdLimitTime.setVisibility(View.VISIBLE);
            p01AuthEdWorkTimeLl.setVisibility(View.GONE);
            p01AuthEdLimitTimeStartTv.setText(dateTimeToStr(authBaen.getDstarttime()));
            p01AuthEdLimitTimeEndTv.setText(dateTimeToStr(authBaen.getDendtime()));
            Logger.d("====start  " + authBaen.getDstarttime() + "end ==" + authBaen.getDendtime());
            // Parsed with the minute pattern so showTimePick can preset the picker and edAuht can
            // compare the range.
            startDate = TimeUtils.timesToDate(authBaen.getDstarttime(), "yyyy-MM-dd HH:mm");
            endDate = TimeUtils.timesToDate(authBaen.getDendtime(), "yyyy-MM-dd HH:mm");

        } else if (authBaen.getDsharetype().equals("2")) {//时间循环
            p01AuthEdLimitTime.setVisibility(View.VISIBLE);
            p01AuthEdWorkTimeLl.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(authBaen.getDcycletype())) {
                weekSel = getWeekSelListStr(authBaen.getDcycletype());
                p01AuthEdWorkTimeTv.setText(getShowWeek(weekSel));
            }
            // Expected as "start#end" in whole hours, so "8#18" sets startHour 8 and endHour 18; a
            // string that does not split into exactly two parts leaves the current hours
            // unchanged.
            String times = authBaen.getDcycletime();
            if (times != null && times.contains("#")) {
                if (times.split("#").length == 2) {
                    String startTiems = times.split("#")[0];
                    String endTimes = times.split("#")[1];
                    startHour = Integer.parseInt(startTiems);
                    endHour = Integer.parseInt(endTimes);
                    p01AuthEdLimitTimeStartTv.setText(startHour + getString(R.string.hour));
                    p01AuthEdLimitTimeEndTv.setText(endHour + getString(R.string.hour));
                }
            }
            // Set again outside the check so the labels show the default 8 and 18 when dcycletime
            // is missing or malformed.
            p01AuthEdLimitTimeStartTv.setText(startHour + getString(R.string.hour));
            p01AuthEdLimitTimeEndTv.setText(endHour + getString(R.string.hour));
        } else if (authBaen.getDsharetype() != null && authBaen.getDsharetype().equals("3")) {
            p01AuthEdLimitTime.setVisibility(View.GONE);
            p01AuthEdPermissionLL.setVisibility(View.GONE);
        }
        // 解析各项权限的数量，0 表示关闭；解析失败时全部设为 1

        try {
            // Any exception, whether a missing key or a null or malformed dsharefunction, sends
            // all five counts to the fallback below, not only the one that failed.
            org.json.JSONObject json = new org.json.JSONObject(authBaen.getDsharefunction());
            countHashMap.put(TEMP_PWD, json.getInt("temppass"));
            countHashMap.put(FINGER, json.getInt("finger"));
            countHashMap.put(PWD, json.getInt("pass"));
            countHashMap.put(CARD, json.getInt("card"));
            countHashMap.put(USER_DEL, json.getInt("adminuser"));
        } catch (Exception e) {
            Logger.d("===========解析json错误" + e.getMessage());
            countHashMap.put(TEMP_PWD, 1);
            countHashMap.put(FINGER, 1);
            countHashMap.put(PWD, 1);
            countHashMap.put(CARD, 1);
            countHashMap.put(USER_DEL, 1);
        }
        // Every key must already be in countHashMap here, because updateView unboxes the stored
        // count.
        updateView(TEMP_PWD);
        updateView(FINGER);
        updateView(PWD);
        updateView(CARD);
        updateView(USER_DEL);
        /**
         * 角色为 04 或 05 时，管理员开关不显示
         */
        if (authBaen.getMdrole().equals("04") || authBaen.getMdrole().equals("05")) {
            p01AuthEdUserSwitchLayout.setVisibility(View.GONE);
            p01AuthEdUserSwitchLine.setVisibility(View.GONE);
        }

    }

    /**
     * When TimeUtils.isNormalTime accepts the value, the last three characters are cut, so a
     * 19-character string becomes 16, the length of the "yyyy-MM-dd HH:mm" pattern used in
     * intiData; other values pass through unchanged.
     */
    String dateTimeToStr(String s) {
        if (TimeUtils.isNormalTime(s)) {
            s = s.substring(0, s.length() - 3);
        }
        return s;
    }

    /**
     * Toggles a permission: a positive count is saved in oldHashMap and replaced by 0; a zero
     * count is restored from oldHashMap or set to 1 when none was saved. For example, finger at 5
     * goes to 0 and back to 5. Unknown names are ignored.
     */
    void setSwitch(String name) {
        if (countHashMap.containsKey(name)) {
            if (countHashMap.get(name) > 0) {
                oldHashMap.put(name, countHashMap.get(name));
                countHashMap.put(name, 0);
            } else {
                if (oldHashMap.get(name) != null) {
                    countHashMap.put(name, oldHashMap.get(name));
                } else {
                    countHashMap.put(name, 1);
                }
            }
            updateView(name);
        }
    }

    //    type  为增减量，-1 减少   1 增加
    void setAddCount(String name, int type) {
        countHashMap.put(name, countHashMap.get(name) + type);
        updateView(name);
    }

    /**
     * Picks the widgets belonging to the permission key and redraws them from its count; the
     * temporary password and admin keys have only a switch image, so their count, row and button
     * references stay null and are skipped.
     */
    void updateView(String name) {
        ImageView image = null;
        TextView textJian = null;
        TextView textadd = null;
        LinearLayout ll = null;
        TextView count = null;
        if (name.equals(TEMP_PWD)) {
            image = p01AuthEdSendPwdSwitch;
        }

        if (name.equals(FINGER)) {
            image = p01AuthEdFingerSwitch;
            count = p01AuthEdFingerCountTv;
            ll = p01AuthEdFingerLl;
            textJian = p01AuthEdFingerJian;
            textadd = p01AuthEdFingerAdd;
        }
        if (name.equals(PWD)) {
            image = p01AuthEdPwdSwitch;
            count = p01AuthEdPwdCount;
            ll = p01AuthEdPwdLl;
            textJian = p01AuthEdPwdJian;
            textadd = p01AuthEdPwdAdd;
        }
        if (name.equals(CARD)) {
            image = p01AuthEdCardSwitch;
            count = p01AuthEdCardCount;
            ll = p01AuthEdCardLl;
            textJian = p01AuthEdCardJian;
            textadd = p01AuthEdCardAdd;
        }

        if (name.equals(USER_DEL)) {
            image = p01AuthEdUserSwitch;
        }

        // With a count of 3 the switch shows open, the label reads "3" and both controls are
        // enabled; with 0 only the closed image and the hidden row apply.
        int countval = countHashMap.get(name);
        if (countval > 0) {//打开
            image.setImageResource(R.mipmap.switch_open);
            if (count != null) {
                count.setText(countval + "");
            }
            if (ll != null) {
                ll.setVisibility(View.VISIBLE);
            }

            // Only the control at the reached edge is changed here; dropping back to 2 enables
            // both controls again through the last branch.
            if (countval == 1) {
                if (textJian != null) {
                    textJian.setEnabled(false);
                }
            } else if (countval == 30) {
                if (textadd != null) {
                    textadd.setEnabled(false);
                }
            } else {
                if (textJian != null) {
                    textJian.setEnabled(true);
                }
                if (textadd != null) {
                    textadd.setEnabled(true);
                }
            }
        } else {//关闭
            // INVISIBLE hides the row but keeps its space in the layout.
            image.setImageResource(R.mipmap.switch_close);
            if (ll != null) {
                ll.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 初始化时间选择器控件
     */
    private void intiTimePicker() {
        // One callback serves both ends of the range: mIsSelStartTime, set by showTimePick,
        // decides whether the chosen date goes to startDate or endDate and which label shows it.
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

        // The picker runs as a dialog; its container is given full width and the window is
        // anchored to the bottom with a slide animation.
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
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    /**
     * Records which end is being edited, presets the picker to that end's current date and shows
     * it; startDate or endDate must already be set, which intiData does for share type "1".
     */
    void showTimePick(boolean timetype) {
        mIsSelStartTime = timetype;
        Calendar calendar = Calendar.getInstance();
        if (mIsSelStartTime) {
            calendar.setTime(startDate);
            pvTime.setDate(calendar);
        } else {
            calendar.setTime(endDate);
            pvTime.setDate(calendar);
        }
        pvTime.show();
    }

    // 是1表示开始时间，是2表示结束时间
    private void showTimeDialog(final TextView tv, final String type) {
        // Builds a new non-cancelable bottom dialog on each call with an hour wheel; type "1"
        // edits startHour and type "2" edits endHour, and the chosen value is only written when
        // the done control is pressed.
        timeDialog = new BaseDialog(context, R.style.MyDialogStyle);
        timeDialog.show();
        timeDialog.setCancelable(false);
        View view2 = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);
        Window timeDialogWindow = timeDialog.getWindow();
        WindowManager.LayoutParams wndLayoutParmas = timeDialogWindow.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        ViewGroup.LayoutParams layoutParmas = new ViewGroup.LayoutParams(
                screenWidth, screenHeight);
        timeDialog.setContentView(view2, layoutParmas);
        timeDialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        timeDialogWindow.setAttributes(wndLayoutParmas);
        timeDialogWindow.setWindowAnimations(R.style.AnimBottom);
        final WheelView hourWheelView = (WheelView) timeDialog.findViewById(R.id.hour);
        // The wheel offers hours 0 to 23, so the wheel position equals the hour and is used
        // directly as startHour or endHour.
        NumericWheelAdapter hoursAdapter = new NumericWheelAdapter(context, 0, 23, "%2d");
        hoursAdapter.setLabel(getString(R.string.hours));
        hourWheelView.setViewAdapter(hoursAdapter);
        hourWheelView.setCyclic(true);
        if ("1".equals(type)) {
            hourWheelView.setCurrentItem(startHour);
        } else if ("2".equals(type)) {
            hourWheelView.setCurrentItem(endHour);
        }
        hourWheelView.setVisibleItems(6);

        RelativeLayout rel_cancel = (RelativeLayout) timeDialog
                .findViewById(R.id.rel_cancel);
        RelativeLayout rel_done = (RelativeLayout) timeDialog
                .findViewById(R.id.rel_done);
        LinearLayout view_none = (LinearLayout) view2
                .findViewById(R.id.view_none);
        // Stores the wheel position in the hour selected by type, updates the passed label and
        // closes the dialog.
        rel_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type)) {
                    startHour = hourWheelView.getCurrentItem();
                    tv.setText(startHour + getString(R.string.hour));
                } else if ("2".equals(type)) {
                    endHour = hourWheelView.getCurrentItem();
                    tv.setText(endHour + getString(R.string.hour));
                }
                timeDialog.dismiss();

            }
        });
        // The cancel control and the empty area below both close the dialog without changing any
        // hour.
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();

            }
        });
        view_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
    }

    //选择循环的星期
    private void showDialogSelWeek() {
        // Opens the week selector with the current bit string; the callback replaces weekSel and
        // its label, and edAuht later packs that value into dcycletype.
        SelectWeekDialog dialog = new SelectWeekDialog(this);
        dialog.setData(weekSel);
        dialog.setSelectAddressCallBack(new SelectWeekDialog.SelectAddressCallBack() {
            @Override
            public void onWeekSel(String w) {
                Logger.d("=====selweek" + w);
                weekSel = w;
                p01AuthEdWorkTimeTv.setText(getShowWeek(weekSel));
            }
        });
        dialog.showSelDialog();
    }


    /**
     * 获得选中周二进制对应的
     *
     * @param input
     * @return
     */
    String getWeekSelListStr(String input) {
        Logger.d("====getWeekSelListStr " + input);
        // Converts the hex dcycletype to bytes with P01CmdBuilder, takes the bit string of the
        // first byte and reverses it, so index 0 of the result corresponds to the lowest bit.
        byte[] data = P01CmdBuilder.hexStr2Bytes(input);
        String str = P01CmdBuilder.byteToBit(data[0]);//10111110
        String s = new StringBuilder(str).reverse().toString();//01111101

        return s;
    }

    /**
     * 获得选中周对应的转换后 16进制
     *
     * @param input
     * @return
     */

    String getLoopTimeType(String input) {
        // Reverses the bit string again before packing it into one byte and formatting it as hex,
        // mirroring getWeekSelListStr so the index order used by getShowWeek is kept.
        String s = new StringBuilder(input).reverse().toString();
        byte b = P01CmdBuilder.bit2byte(s);
        return P01CmdBuilder.byteToHex(b);
    }

    /**
     * Turns a bit string into readable day names; the input needs at least seven characters. For
     * "01111100" indices 1 to 5 are all set, giving the workday label, and with neither Sunday nor
     * Saturday set the trailing separator is trimmed. For "10000010" no weekday is set and both
     * ends give the weekend label. Exactly "11111110" returns the every-day label.
     */
    private String getShowWeek(String input) {
        Logger.d("=====getShowWeek" + input);
        List<String> strings = new ArrayList<>();
        strings.add(getString(R.string.sund));
        strings.add(getString(R.string.mond));
        strings.add(getString(R.string.tusd));
        strings.add(getString(R.string.wend));
        strings.add(getString(R.string.thrd));
        strings.add(getString(R.string.frid));
        strings.add(getString(R.string.satd));

        String weekStrs = "";
        if (input.equals("11111110")) {
            return getString(R.string.everyd);
        }

        // A full Monday-to-Friday run collapses into one label; otherwise each set weekday is
        // listed with a trailing separator.
        if (input.substring(1, 6).equals("11111")) {//周一到周五
            weekStrs += getString(R.string.workd) + "、";
        } else {
            for (int i = 1; i < 6; i++) {
                if ((input.charAt(i) + "").equals("1")) {
                    weekStrs += strings.get(i) + "、";
                }
            }
        }
        //周日和周六都选中时显示周末
        if (input.substring(0, 1).equals("1") && input.substring(6, 7).equals("1")) {
            weekStrs += getString(R.string.weekend);
        } else {
            if (input.substring(0, 1).equals("1")) {//周日
                weekStrs += strings.get(0);
            }
            if (input.substring(6, 7).equals("1")) {//周六
                weekStrs += strings.get(6);
            }
        }

        Logger.d("=====星期选择==" + weekStrs);
        // A trailing separator remains when no weekend day follows the weekday part, so it is cut
        // here.
        if (weekStrs.endsWith("、")) {
            weekStrs = weekStrs.substring(0, weekStrs.length() - 1);
        }
        Logger.d("=====星期选择==" + weekStrs);
        return weekStrs;
    }

    /**
     * 删除弹出框
     *
     * @param msg
     */

    private void showDel(final String msg) {
        // Reuses the dialog when it exists and is hidden; otherwise builds one. Both buttons
        // dismiss it and clear delDialog, so the next call builds a fresh dialog.
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(msg);
            delDialog.show();
        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            RelativeLayout rel_check_cancel = delDialog.findViewById(R.id.rel_check_cancel);
            // The rel_check_cancel control closes the dialog and then starts the delete request.
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    delAuth();
                }
            });
            RelativeLayout rel_check_call = delDialog.findViewById(R.id.rel_check_call);
            // The rel_check_call control only closes the dialog.
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });

            delDialog.show();
        }
    }

    /**
     * Validates the edited times, builds the request map from the current fields and sends it as a
     * JSON PUT; nothing is sent when validation fails.
     */
    public void edAuht() {
        String dStartTime = "";
        String dEndTime = "";
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        //如果是时间段授权，要进行时间的比较，开始时间不能大于结束时间
        if (p01authData.getDsharetype().equals("1")) {//时间段授权
            if (startDate.after(endDate)) {
                ToastUtil.showToast(this, getString(R.string.e_big_s));
                return;
            }
        }
        if (p01authData.getDsharetype().equals("2")) {//时间循环授权  时间循环中，开始时间不大于结束时间
            // Equal hours pass the check, so 8 and 8 is sent, while 18 to 8 is refused with a
            // toast.
            if (startHour > endHour) {
                ToastUtil.showToast(this, getString(R.string.e_big_s));
                return;
            }
        }
        if (p01authData.getDsharetype().equals("1")) {//时间段授权
            dStartTime = TimeUtils.getAuthTimes(startDate);
            dEndTime = TimeUtils.getAuthTimes(endDate);
        }
        Map<String, Object> map = new HashMap();
        map.put("id", p01authData.getId());
        map.put("dstarttime", dStartTime);
        map.put("dendtime", dEndTime);
        /**
         * 时间循环授权
         */
        if (p01authData.getDsharetype().equals("2")) {
            Logger.d("======weekSel " + weekSel);
            map.put("dcycletype", getLoopTimeType(weekSel));
            map.put("dcycletime", startHour + "#" + endHour);
            map.remove("dstarttime");
            map.remove("dendtime");
        }
        map.put("dsharetype", p01authData.getDsharetype());
        // Each count is sent as stored, with 0 for a switched-off permission.
        map.put("temppassfunction", countHashMap.get(TEMP_PWD));
        map.put("fingerfunction", countHashMap.get(FINGER));
        map.put("passfunction", countHashMap.get(PWD));
        map.put("cardfunction", countHashMap.get(CARD));
        map.put("adminuserfunction", countHashMap.get(USER_DEL));

        JSONObject jsonObject = new JSONObject(map);
        Logger.d("edAuht====" + jsonObject.toString());
        // The token is appended directly after the base URL and mid as a query parameter; the
        // logged URL replaces the token with asterisks.
        String url = P01Url.editAuth + token + "&mid=" + mid;
        Logger.d("edAuhtdurl====" + P01Url.editAuth + "***&mid=" + mid);
        showLoading(getString(R.string.loading));
        // 请求网络
        OkGo.<String>put(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("editDevice====" + response.body());
                stopLoading();
                Responses back = GsonUtils.fromJson(response.body(), Responses.class);
                // An isSuccess of 1 means the edit was saved; any other value is passed by its
                // error code to Util.getError.
                if (back.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.change_msg_success));
                } else {
                    Util.getError(back.getErrorCode());
                }
            }

            @Override
            public void onError(Response<String> response) {
                stopLoading();
                if (!isFinishing()) {
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }

    /**
     * Sends the grant id as a JSON DELETE; no loading indicator is shown for this request.
     */
    public void delAuth() {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap();
        map.put("id", p01authData.getId());
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("delDevice====" + jsonObject.toString());
        String url = P01Url.delAuth + token + "&mid=" + mid;
        Logger.d("delDeviceurl====" + P01Url.delAuth + "***&mid=" + mid);
        // 请求网络
        OkGo.<String>delete(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back====" + response.body());
                Responses back = GsonUtils.fromJson(response.body(), Responses.class);
                // On success the activity closes and the toast uses the application-wide context
                // held in context; on error the toast is skipped once the activity is finishing.
                if (back.getIsSuccess() == 1) {
                    finish();
                    ToastUtil.showToast(context, getString(R.string.auth_ed_del_success));
                } else {
                    Util.getError(back.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!isFinishing()) {
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });

    }
}
