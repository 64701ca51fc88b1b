/*
 * Fragment form that grants another account recurring, time-looped access to a lock and submits it
 * to the server. Its arguments (the lock, a user type and a time type) are read in onCreate, and
 * the view is bound and initialised in onCreateView. After that, every tap goes through
 * onViewClicked to the toggles, the count steppers, the hour wheel or the weekday picker. Those
 * handlers share countHashMap, oldHashMap, weekSel, startHour and endHour, and addAuht reads all
 * of them to build the JSON it posts. On a success reply it opens P01AuthDetailActivity and closes
 * the host activity.
 */
package com.calretor.gb.p01.auth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetail;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.ble.p01.P01CmdBuilder;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.P01AuthDetailActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.view.BaseDialog;
import com.calretor.view.SelectWeekDialog;
import com.calretor.view.wheel.NumericWheelAdapter;
import com.calretor.view.wheel.WheelView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对授权用户
 */

public class P01AuthUserLoopFragment extends Fragment {
    /**
     * Tag string for this fragment; it is public and mutable and nothing in this class reads it.
     */
    public static String TAG = "P01AuthUserLoopFragment";
    Unbinder unbinder;
    @BindView(R.id.auth_add_account)
    EditText authAddAccount;
    @BindView(R.id.auth_add_nick)
    EditText authAddNick;
    @BindView(R.id.auth_add_limit_time_start_tv)
    TextView authAddLimitTimeStartTv;
    @BindView(R.id.auth_add_limit_time_start_ll)
    LinearLayout authAddLimitTimeStartLl;
    @BindView(R.id.auth_add_limit_time_end_tv)
    TextView authAddLimitTimeEndTv;
    @BindView(R.id.auth_add_limit_time_end_ll)
    LinearLayout authAddLimitTimeEndLl;

    @BindView(R.id.auth_add_finger_add)
    TextView authAddFingerAdd;
    @BindView(R.id.auth_add_finger_jian)
    TextView authAddFingerJian;
    @BindView(R.id.auth_add_finger_switch)
    ImageView authAddFingerSwitch;
    @BindView(R.id.auth_add_finger_ll)
    LinearLayout authAddFingerLl;
    @BindView(R.id.auth_add_pwd_add)
    TextView authAddPwdAdd;
    @BindView(R.id.auth_add_pwd_jian)
    TextView authAddPwdJian;
    @BindView(R.id.auth_add_pwd_switch)
    ImageView authAddPwdSwitch;
    @BindView(R.id.auth_add_pwd_ll)
    LinearLayout authAddPwdLl;
    @BindView(R.id.auth_add_card_add)
    TextView authAddCardAdd;
    @BindView(R.id.auth_add_card_jian)
    TextView authAddCardJian;

    @BindView(R.id.auth_add_send_pwd_switch)
    ImageView authAddSendPwdSwitch;


    /**
     * Host activity, cast in onCreateView, so the fragment can only be attached to a BaseActivity;
     * it supplies showLoading/stopLoading and is finished after a successful submit.
     */
    private BaseActivity context;
    @BindView(R.id.auth_add_card_switch)
    ImageView authAddCardSwitch;
    @BindView(R.id.auth_add_card_ll)
    LinearLayout authAddCardLl;
    @BindView(R.id.auth_add_commit)
    Button authAddCommit;

    /**
     * Holds the most recent hour-picker dialog; the listeners inside showTimeDialog dismiss
     * whatever dialog this field holds.
     */
    private Dialog timeDialog;
    SelectWeekDialog selectWeekDialog;

    //默认周一到周五
    private String weekSel = "01111100";

    /**
     * Hours of the day from 0 to 23, as set by the wheel in showTimeDialog; they are sent as
     * "start#end", so the defaults give "8#18".
     */
    private int startHour = 8;
    private int endHour = 18;

    /**
     * The five keys of countHashMap; updateView and setSwitch handle only these five values.
     */
    private final static String TEMP_PWD = "TEMP_PWD";
    private final static String FINGER = "FINGER";
    private final static String PWD = "PWD";
    private final static String CARD = "CARD";
    private final static String USER_DEL = "USER_DEL";

    /**
     * Current value per feature, where 0 means the feature is switched off; FINGER, PWD and CARD
     * are counts kept by updateView between 1 and 30, while TEMP_PWD and USER_DEL only ever toggle
     * between 0 and 1. addAuht sends these values as they stand.
     */
    HashMap<String, Integer> countHashMap = new HashMap<>();
    /**
     * Remembers the count a feature had when it was switched off, so switching it back on restores
     * that count instead of 1.
     */
    HashMap<String, Integer> oldHashMap = new HashMap<>();

    @BindView(R.id.auth_add_pwd_count)
    TextView authAddPwdCount;
    @BindView(R.id.auth_add_finger_count_tv)
    TextView authAddFingerCountTv;
    @BindView(R.id.auth_add_card_count)
    TextView authAddCardCount;

    /**
     * Lock being shared; it must be non-null before onCreateView, because intiViewState calls
     * getMdrole and addAuht calls getDid on it.
     */
    private NetDeviceBean.DataBean lockBean;
    String userType = "";
    String timeType = ""; // 是否为限时

    @BindView(R.id.auth_add_user_switch)
    ImageView authAddUserSwitch;
    @BindView(R.id.auth_add_user_switch_ll)
    LinearLayout authAddUserSwitchLl;
    @BindView(R.id.auth_add_limit_time)
    LinearLayout authAddLimitTime;
    @BindView(R.id.auth_add_limit_work_time_tv)
    TextView authAddLimitWorkTimeTv;
    @BindView(R.id.auth_add_limit_work_time_ll)
    LinearLayout authAddLimitWorkTimeLl;
    @BindView(R.id.auth_add_user_switch_line)
    View authAddUserSwitchLine;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; the fields are
     * filled from the arguments in onCreate.
     */
    public P01AuthUserLoopFragment() {
    }


    /**
     * Packs the lock, user type and time type into the argument bundle under the same keys
     * onCreate reads, so they are restored when the framework recreates the fragment.
     */
    public static P01AuthUserLoopFragment newInstance(NetDeviceBean.DataBean lockBean, String userType, String timeType) {
        P01AuthUserLoopFragment fragment = new P01AuthUserLoopFragment();
        Bundle args = new Bundle();
        args.putSerializable("lock", lockBean);
        args.putString("userType", userType);
        args.putString("timeType", timeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, lockBean stays null and timeType stays empty, and intiViewState then
        // fails on getMdrole; create the fragment through newInstance.
        if (getArguments() != null) {
            lockBean = (NetDeviceBean.DataBean) getArguments().getSerializable("lock");
            userType = getArguments().getString("userType");
            timeType = getArguments().getString("timeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before intiViewState and intiSwitch run, because both write straight
        // into the bound fields.
        context = (BaseActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_p01_user_loop, null);
        unbinder = ButterKnife.bind(this, view);
        intiViewState();
        intiSwitch();

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings. Any callback that touches a bound view after this
        // point would work on stale references, which is why the network callbacks check isAdded
        // first.
        unbinder.unbind();
    }


    /**
     * A single handler for every clickable row and button. Toggles go to setSwitch, plus and minus
     * taps go to setAddCount with +1 or -1, the time rows open pickers ("1" for start, "2" for
     * end), and commit calls addAuht.
     */
    @OnClick({R.id.auth_add_limit_time_start_ll, R.id.auth_add_limit_time_end_ll,
            R.id.auth_add_finger_jian, R.id.auth_add_finger_add, R.id.auth_add_pwd_jian, R.id.auth_add_pwd_add, R.id.auth_add_card_jian,
            R.id.auth_add_card_add, R.id.auth_add_card_switch, R.id.auth_add_pwd_switch, R.id.auth_add_finger_switch,
            R.id.auth_add_commit, R.id.auth_add_send_pwd_switch, R.id.auth_add_user_switch,
            R.id.auth_add_limit_work_time_ll, R.id.rel_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                getActivity().finish();
                break;
            case R.id.auth_add_user_switch:
                setSwitch(USER_DEL);
                break;
            case R.id.auth_add_send_pwd_switch:
                setSwitch(TEMP_PWD);
                break;
            case R.id.auth_add_card_add:
                setAddCount(CARD, 1);
                break;
            case R.id.auth_add_card_jian:
                setAddCount(CARD, -1);
                break;
            case R.id.auth_add_pwd_add:
                setAddCount(PWD, 1);
                break;
            case R.id.auth_add_pwd_jian:
                setAddCount(PWD, -1);
                break;
            case R.id.auth_add_finger_add:
                setAddCount(FINGER, 1);
                break;
            case R.id.auth_add_finger_jian:
                setAddCount(FINGER, -1);
                break;
            case R.id.auth_add_limit_time_start_ll:
                showTimeDialog(authAddLimitTimeStartTv, "1");
                break;
            case R.id.auth_add_limit_time_end_ll: // 结束时间
                showTimeDialog(authAddLimitTimeEndTv, "2");
                break;
            case R.id.auth_add_limit_work_time_ll:
                showDialogSelWeek();
                break;
            case R.id.auth_add_finger_switch:
                setSwitch(FINGER);
                break;
            case R.id.auth_add_card_switch:
                setSwitch(CARD);
                break;
            case R.id.auth_add_pwd_switch:
                setSwitch(PWD);
                break;
            case R.id.auth_add_commit:
                addAuht();
                break;
        }
    }

    private void intiViewState() {

        // A timeType of "0" hides the whole time-limit section. In that case addAuht still sends
        // weekSel and the default hours, because it never checks timeType.
        if (timeType.equals("0")) {
            authAddLimitTime.setVisibility(View.GONE);
        } else {
            authAddLimitTime.setVisibility(View.VISIBLE);
            authAddLimitWorkTimeTv.setText(getShowWeek(weekSel));
            authAddLimitTimeStartTv.setText(startHour + getString(R.string.hour));
            authAddLimitTimeEndTv.setText(endHour + getString(R.string.hour));
        }
        // A lock role of 4 hides the user-management toggle row and its divider, but the USER_DEL
        // value still starts at 1 and is sent on submit.
        if (lockBean.getMdrole() == 4) {
            authAddUserSwitchLl.setVisibility(View.GONE);
            authAddUserSwitchLine.setVisibility(View.GONE);
        } else {
            authAddUserSwitchLl.setVisibility(View.VISIBLE);
            authAddUserSwitchLine.setVisibility(View.VISIBLE);
        }
    }

    private void intiSwitch() {

        // Every feature starts switched on with a count of 1. updateView is then run only for the
        // three stepper rows, so those rows show a count of 1 with the minus button disabled.
        countHashMap.put(TEMP_PWD, 1);
        countHashMap.put(FINGER, 1);
        countHashMap.put(PWD, 1);
        countHashMap.put(CARD, 1);
        countHashMap.put(USER_DEL, 1);

        authAddFingerCountTv.setText(countHashMap.get(FINGER) + "");
        authAddPwdCount.setText(countHashMap.get(PWD) + "");
        authAddCardCount.setText(countHashMap.get(CARD) + "");

        updateView(FINGER);
        updateView(PWD);
        updateView(CARD);
    }


    /**
     * Switching off stores the current count and sets 0; switching on restores the stored count,
     * or 1 if none was stored. For example, a FINGER count of 5 toggled off becomes 0 with 5
     * saved, and toggled on again becomes 5.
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
     * Adds the delta without any bounds check of its own. Counts stay within 1 to 30 only because
     * updateView disables the minus button at 1 and the plus button at 30, and it hides the whole
     * row when the count is 0.
     */
    void setAddCount(String type, int count) {
        countHashMap.put(type, countHashMap.get(type) + count);
        updateView(type);
    }

    /**
     * Picks the widgets for the given key and repaints them from countHashMap. TEMP_PWD and
     * USER_DEL have only a switch image, so their stepper widgets stay null and are skipped.
     */
    void updateView(String type) {
        ImageView switchBtn = null;
        TextView addBtn = null;

        TextView jianBtn = null;

        TextView countTex = null;
        LinearLayout view = null;
        if (type.equals(TEMP_PWD)) {
            switchBtn = authAddSendPwdSwitch;
        }
        if (type.equals(FINGER)) {
            jianBtn = authAddFingerJian;
            addBtn = authAddFingerAdd;
            switchBtn = authAddFingerSwitch;
            countTex = authAddFingerCountTv;
            view = authAddFingerLl;
        }
        if (type.equals(PWD)) {
            jianBtn = authAddPwdJian;
            addBtn = authAddPwdAdd;
            switchBtn = authAddPwdSwitch;
            countTex = authAddPwdCount;
            view = authAddPwdLl;
        }
        if (type.equals(CARD)) {
            jianBtn = authAddCardJian;
            addBtn = authAddCardAdd;
            switchBtn = authAddCardSwitch;
            countTex = authAddCardCount;
            view = authAddCardLl;
        }
        if (type.equals(USER_DEL)) {
            switchBtn = authAddUserSwitch;
        }


        // Unboxing fails for a key that is not in the map, and switchBtn is null for an unknown
        // key, so only the five constants may be passed here.
        int count = countHashMap.get(type);
        if (count > 0) {
            switchBtn.setImageResource(R.mipmap.switch_open);
            if (countTex != null)
                countTex.setText(count + "");
            if (view != null)
                view.setVisibility(View.VISIBLE);
            // Only the button at the limit is touched at 1 or 30. For example, going from 2 to 1
            // disables minus and leaves plus enabled from before, and going from 30 to 29 falls
            // into the else branch and enables both.
            if (count == 1) {
                if (jianBtn != null)
                    jianBtn.setEnabled(false);
            } else if (count == 30) {
                if (addBtn != null)
                    addBtn.setEnabled(false);
            } else {

                if (jianBtn != null)
                    jianBtn.setEnabled(true);
                if (addBtn != null)
                    addBtn.setEnabled(true);
            }
        } else {
            switchBtn.setImageResource(R.mipmap.switch_close);
            // INVISIBLE rather than GONE, so the row keeps its space and the layout does not jump
            // when the feature is toggled.
            if (view != null)
                view.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Bottom-sheet hour picker shared by both time rows. The type "1" writes startHour and the
     * type "2" writes endHour, and the TextView passed in is the label to update.
     */
    private void showTimeDialog(final TextView view, final String type) {
        timeDialog = new BaseDialog(context, R.style.MyDialogStyle);
        // The dialog is shown before setContentView and before the window attributes are applied,
        // and is then sized to the full display width and height.
        timeDialog.show();
        timeDialog.setCancelable(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);

        Window dialogWindow = timeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        timeDialog.setContentView(contentView, params);

        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置窗口显示底部
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);

        final WheelView hourWheelView = (WheelView) timeDialog.findViewById(R.id.hour);
        // A cyclic wheel with values 0 to 23, so the item index equals the hour. It opens on the
        // stored hour, 8 for start and 18 for end by default.
        NumericWheelAdapter hours = new NumericWheelAdapter(context, 0, 23, "%2d");
        hours.setLabel(getString(R.string.hours));
        hourWheelView.setViewAdapter(hours);
        hourWheelView.setCyclic(true);
        if ("1".equals(type)) {
            hourWheelView.setCurrentItem(startHour);
        } else if ("2".equals(type)) {
            hourWheelView.setCurrentItem(endHour);
        }
        hourWheelView.setVisibleItems(6);

        // 取消和完成按钮
        RelativeLayout cancelBtn = (RelativeLayout) timeDialog.findViewById(R.id.rel_cancel);
        RelativeLayout doneBtn = (RelativeLayout) timeDialog.findViewById(R.id.rel_done);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.view_none);
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the done button commits a value. For example, choosing 9 on the start wheel
                // sets startHour to 9 and the label to 9 followed by the hour suffix; cancel and a
                // tap on view_none dismiss without changing anything.
                if ("1".equals(type)) {
                    startHour = hourWheelView.getCurrentItem();
                    view.setText(startHour + getString(R.string.hour));
                } else if ("2".equals(type)) {
                    endHour = hourWheelView.getCurrentItem();
                    view.setText(endHour + getString(R.string.hour));
                }
                timeDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog.dismiss();


            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
    }


    /**
     * A new week dialog is built on each open and preset with the current weekSel. Its callback
     * replaces weekSel with the returned string and refreshes the weekday label.
     */
    private void showDialogSelWeek() {

        selectWeekDialog = new SelectWeekDialog(getActivity());
        Logger.d("=====showDialogSelWeek weekSel" + weekSel);
        selectWeekDialog.setData(weekSel);
        selectWeekDialog.setSelectAddressCallBack(new SelectWeekDialog.SelectAddressCallBack() {
            @Override
            public void onWeekSel(String selectWeek) {
                Logger.d("=====" + selectWeek);
                weekSel = selectWeek;
                authAddLimitWorkTimeTv.setText(getShowWeek(weekSel));
            }
        });

        selectWeekDialog.showSelDialog();

    }

    /**
     * Reverses the day string so that Sunday ends up in the last position, then converts it
     * through P01CmdBuilder into a hex string that is sent as dcycletype. For example, "01111100"
     * becomes "00111110" before conversion.
     */
    String getLoopTimeType(String week) {
        // 倒排号，从周日排
        week = new StringBuilder(week).reverse().toString();
        return P01CmdBuilder.byteToHex(P01CmdBuilder.bit2byte(week));
    }

    /**
     * 星期选择，从周日排，第N位为1表示第N天工作
     */
    private String getShowWeek(String dcycletype) {
        Logger.d("=====getShowWeek" + dcycletype);

        String week = "";
        List<String> weekList = new ArrayList<>();
        weekList.add(getString(R.string.sund));
        weekList.add(getString(R.string.mond));
        weekList.add(getString(R.string.tusd));
        weekList.add(getString(R.string.wend));
        weekList.add(getString(R.string.thrd));
        weekList.add(getString(R.string.frid));
        weekList.add(getString(R.string.satd));

        if (dcycletype.equals("11111110")) {
            return getString(R.string.everyd);
        }

        //周一到周五
        if (dcycletype.substring(1, 6).equals("11111")) {
            week += getString(R.string.workd) + "、";
        } else {
            for (int i = 1; i < 6; i++) {
                String s = dcycletype.charAt(i) + "";
                if (s.equals("1")) {
                    week += weekList.get(i) + "、";
                }
            }
        }
        //周日和周六
        if (dcycletype.substring(0, 1).equals("1") && dcycletype.substring(6, 7).equals("1")) {
            week += getString(R.string.weekend);
        } else if (dcycletype.substring(0, 1).equals("1")) {
            week += weekList.get(0);
        } else if (dcycletype.substring(6, 7).equals("1")) {
            week += weekList.get(6);
        }
        Logger.d("=====星期选择" + "==" + week);
        // Removes the trailing separator left by the weekday loop, so the "01010000" example ends
        // as Monday、Wednesday. An empty selection returns an empty string.
        if (week.endsWith("、")) {
            week = week.substring(0, week.length() - 1);
        }
        Logger.d("=====星期选择" + "==" + week);
        return week;
    }

    /**
     * 对授权
     */
    public void addAuht() {
        // Validates the form, then posts the grant. Only an empty account stops the request before
        // the time checks.
        final String account = authAddAccount.getText().toString().trim();
        final String mrename = authAddNick.getText().toString().trim();
        final String mdrole = userType;
        final String dsharetype = timeType;
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(context, getString(R.string.phone_empty));
            return;
        }

        String authAddLimitTimeStartTvStr = authAddLimitTimeStartTv.getText().toString();
        String authAddLimitTimeEndTvStr = authAddLimitTimeEndTv.getText().toString();
        // These checks block the request only while a time label still shows its prompt text. A
        // start hour equal to the end hour passes, and only start greater than end is rejected.
        if (getString(R.string.select_s_time).equals(authAddLimitTimeStartTvStr)) {
            ToastUtil.showToast(context, getString(R.string.select_s_time));
            return;
        }
        if (getString(R.string.select_e_time).equals(authAddLimitTimeEndTvStr)) {
            ToastUtil.showToast(context, getString(R.string.select_e_time));
            return;
        }
        if (startHour > endHour) {
            ToastUtil.showToast(context, getString(R.string.e_big_s));
            return;
        }

        // The loading indicator is shown only once validation has passed; both network callbacks
        // stop it before anything else.
        context.showLoading(getString(R.string.loading));

        // The token and member id come from shared preferences, with empty strings as fallbacks,
        // and are placed in the URL query rather than in the body.
        String token = SharePrefUtil.getString("token", "");
        String memberid = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", lockBean.getDid());
        map.put("maccount", account);
        map.put("mrename", mrename);
        map.put("mdrole", mdrole);
        map.put("dsharetype", dsharetype);// 授权模式
        Logger.d("======weekSel " + weekSel);
        // dcycletype is the reversed, hex-encoded weekSel from getLoopTimeType, and dcycletime
        // joins the two hours with "#".
        map.put("dcycletype", getLoopTimeType(weekSel));
        map.put("dcycletime", (startHour) + "#" + (endHour));

        // Each feature flag sends its countHashMap value directly, so 0 means disabled and a
        // positive number is the count; TEMP_PWD and USER_DEL send 0 or 1.
        map.put("temppassfunction", countHashMap.get(TEMP_PWD));
        map.put("fingerfunction", countHashMap.get(FINGER));
        map.put("passfunction", countHashMap.get(PWD));
        map.put("cardfunction", countHashMap.get(CARD));
        map.put("adminuserfunction", countHashMap.get(USER_DEL));


        JSONObject jsonObject = new JSONObject(map);

        Logger.d("addAuht====" + jsonObject.toString());

        String url = P01Url.addAuth + token + "&mid=" + memberid;
        // the token is kept out of the log
        Logger.d("addAuht url====" + P01Url.addAuth + "***" + "&mid=" + memberid);
        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The spinner is stopped before the isAdded check, so it is cleared even
                        // if the fragment has already been detached.
                        context.stopLoading();
                        Logger.d("addAuht back====" + response.body());
                        if (!isAdded()) {
                            return;
                        }
                        P01AuthDetail p01AuthDetail = GsonUtils.fromJson(response.body(), P01AuthDetail.class);
                        // An isSuccess of 1 is the only success case. The returned detail gets the
                        // signed-in phone from preferences as the parent phone and the entered
                        // account as its phone, and it is passed together with the lock to the
                        // detail screen.
                        if(p01AuthDetail.getIsSuccess() == 1){
                            P01AuthDetailBean data = p01AuthDetail.getData();
                            data.setDparentphone(SharePrefUtil.getString("phone",""));
                            data.setMphone(account);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("lock",lockBean);
                            bundle.putSerializable("authDetail",data);
                            intent.putExtras(bundle);
                            intent.setClass(context, P01AuthDetailActivity.class);
                            startActivity(intent);
                            // Finishes the host activity, so going back from the detail screen
                            // does not return to this form.
                            context.finish();
                        }else {
                            ToastUtil.showToast(context, getString(R.string.add_auth_fail));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        context.stopLoading();
                        if (!isAdded()) {
                            return;
                        }
                        // Skips the failure toast when the host activity is already finishing.
                        if (!context.isFinishing()) {
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });
    }


}
