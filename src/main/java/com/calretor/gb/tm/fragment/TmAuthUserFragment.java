/*
 * Builds the form that grants another account access to a lock, then posts it to the server and
 * opens the detail screen with the result. The lock, user type and time type arrive as fragment
 * arguments. Five features each keep a count in countHashMap, where 0 means switched off. Switch
 * and plus/minus taps change the count and then call updateView, which redraws that feature's row.
 * Two dates, set by one shared picker, bound the access when the time section is shown. On commit,
 * addAuht validates the form, sends every count and date as JSON, and on success hands the
 * returned detail to TmAuthDetailActivity.
 */
package com.calretor.gb.tm.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetail;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.tm.TmAuthDetailActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link TmAuthUserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TmAuthUserFragment extends Fragment {

    private static final String FINGER = "FINGER";
    private static final String PWD = "PWD";
    private static final String CARD = "CARD";
    private static final String TEMP_PWD = "TEMP_PWD";
    private static final String USER_DEL = "USER_DEL";
    public static String TAG = "TmAuthUserFragment";
    /**
     * Current count per feature, keyed by the five constants, with 0 meaning the feature is off.
     * addAuht sends these values as they stand, and updateView reads a key without a null check,
     * so each key must be seeded first.
     */
    HashMap<String, Integer> countHashMap = new HashMap<>();
    /**
     * Remembers a feature's count at the moment it is switched off, so switching it back on
     * restores that number rather than resetting it.
     */
    HashMap<String, Integer> oldHashMap = new HashMap<>();
    @BindView(R.id.auth_add_account)
    EditText authAddAccount;
    @BindView(R.id.auth_add_nick)
    EditText authAddNick;
    @BindView(R.id.auth_add_finger_switch)
    ImageView authAddFingerSwitch;
    @BindView(R.id.auth_add_finger_jian)
    TextView authAddFingerJian;
    @BindView(R.id.auth_add_finger_count_tv)
    TextView authAddFingerCountTv;
    @BindView(R.id.auth_add_finger_add)
    TextView authAddFingerAdd;
    @BindView(R.id.auth_add_finger_ll)
    LinearLayout authAddFingerLl;
    @BindView(R.id.auth_add_pwd_switch)
    ImageView authAddPwdSwitch;
    @BindView(R.id.auth_add_pwd_jian)
    TextView authAddPwdJian;
    @BindView(R.id.auth_add_pwd_count)
    TextView authAddPwdCount;
    @BindView(R.id.auth_add_pwd_add)
    TextView authAddPwdAdd;
    @BindView(R.id.auth_add_pwd_ll)
    LinearLayout authAddPwdLl;
    /**
     * Both values are overwritten from the arguments. A timeType of "0" hides the time-limit
     * section, and "1" turns on the start/end label checks in addAuht.
     */
    String userType = "";
    String timeType = "";
    @BindView(R.id.auth_add_send_pwd_switch)
    ImageView authAddSendPwdSwitch;
    @BindView(R.id.auth_add_card_switch)
    ImageView authAddCardSwitch;
    @BindView(R.id.auth_add_card_jian)
    TextView authAddCardJian;
    @BindView(R.id.auth_add_card_count)
    TextView authAddCardCount;
    @BindView(R.id.auth_add_card_add)
    TextView authAddCardAdd;
    @BindView(R.id.auth_add_card_ll)
    LinearLayout authAddCardLl;
    @BindView(R.id.auth_add_user_switch)
    ImageView authAddUserSwitch;
    @BindView(R.id.auth_add_commit)
    Button authAddCommit;
    @BindView(R.id.auth_add_limit_time_start_tv)
    TextView authAddLimitTimeStartTv;
    @BindView(R.id.auth_add_limit_time_start_ll)
    LinearLayout authAddLimitTimeStartLl;
    @BindView(R.id.auth_add_limit_time_end_tv)
    TextView authAddLimitTimeEndTv;
    @BindView(R.id.auth_add_limit_time_end_ll)
    LinearLayout authAddLimitTimeEndLl;
    @BindView(R.id.auth_add_user_switch_line)
    View authAddUserSwitchLine;
    @BindView(R.id.auth_add_user_switch_ll)
    LinearLayout authAddUserSwitchLl;
    @BindView(R.id.auth_add_limit_time)
    LinearLayout authAddLimitTime;
    private BaseActivity context;
    private TimePickerView pvTime;
    Date startDate;
    Date endDate;
    /**
     * Records which date the shared picker callback should overwrite. It is set in showTimePick
     * just before the picker opens.
     */
    boolean mIsSelStartTime;

    Unbinder unbinder;

    /**
     * Supplies the did request field, and is forwarded unchanged to the detail screen on success.
     */
    private NetDeviceBean.DataBean lockBean;


    public TmAuthUserFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the inputs into the argument Bundle rather than into fields, so onCreate can read them
     * back when the system recreates the fragment.
     */
    public static TmAuthUserFragment newInstance(NetDeviceBean.DataBean lock, String userType, String timeType) {
        TmAuthUserFragment fragment = new TmAuthUserFragment();
        Bundle args = new Bundle();
        args.putSerializable("lock", lock);
        args.putString("userType", userType);
        args.putString("timeType", timeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userType and timeType stay as empty strings and lockBean stays null.
        // The time section then shows, and addAuht would fail on the missing lock.
        if (getArguments() != null) {
            lockBean = (NetDeviceBean.DataBean) getArguments().getSerializable("lock");
            userType = getArguments().getString("userType");
            timeType = getArguments().getString("timeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a BaseActivity, because addAuht needs its showLoading and stopLoading
        // methods.
        context = (BaseActivity) getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tm_auth, null);
        // Binding has to come first, because the three init calls below write to the bound views.
        // intiSwitch must also seed the counts before any click can reach updateView.
        unbinder = ButterKnife.bind(this, view);
        intiViewState();
        intiSwitch();
        intiTimePicker();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view is gone.
        unbinder.unbind();
    }

    /**
     * Routes every form tap to a single handler. Switch ids toggle a feature, jian ids subtract
     * one, add ids add one, and the date rows open the picker for start or end.
     */
    @OnClick({R.id.auth_add_finger_switch, R.id.auth_add_finger_jian, R.id.auth_add_finger_add, R.id.auth_add_pwd_switch, R.id.auth_add_pwd_jian, R.id.auth_add_pwd_add, R.id.auth_add_send_pwd_switch, R.id.auth_add_card_switch, R.id.auth_add_card_jian, R.id.auth_add_card_add, R.id.auth_add_user_switch, R.id.auth_add_commit, R.id.auth_add_limit_time_start_ll, R.id.auth_add_limit_time_end_ll,R.id.rel_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.auth_add_finger_switch:
                setSwitch(FINGER);
                break;
            case R.id.auth_add_finger_jian:
                setAddCount(FINGER, -1);
                break;
            case R.id.auth_add_finger_add:
                setAddCount(FINGER, 1);
                break;
            case R.id.auth_add_pwd_switch:
                setSwitch(PWD);
                break;
            case R.id.auth_add_pwd_jian:
                setAddCount(PWD, -1);
                break;
            case R.id.auth_add_pwd_add:
                setAddCount(PWD, 1);
                break;
            case R.id.auth_add_send_pwd_switch:
                setSwitch(TEMP_PWD);
                break;
            case R.id.auth_add_card_switch:
                setSwitch(CARD);
                break;
            case R.id.auth_add_card_jian:
                setAddCount(CARD, -1);
                break;
            case R.id.auth_add_card_add:
                setAddCount(CARD, +1);
                break;
            case R.id.auth_add_user_switch:
                setSwitch(USER_DEL);
                break;
            case R.id.auth_add_commit:
                addAuht();
                break;
            case R.id.auth_add_limit_time_start_ll:
                showTimePick(true);
                break;
            case R.id.auth_add_limit_time_end_ll:
                showTimePick(false);
                break;
            case R.id.rel_back:
                getActivity().finish();
                break;
        }
    }

    //初始化View
    private void intiViewState() {
        // Only the exact string "0" hides the time-limit rows. Any other value, including an empty
        // one, leaves them visible.
        if (timeType.equals("0")) { //永久
            authAddLimitTime.setVisibility(View.GONE);
        } else {
            authAddLimitTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts all five features switched on with a count of 1. It fills the three counter labels
     * and then draws the three rows that have counters. The two plain switches keep their layout
     * image until they are first toggled.
     */
    private void intiSwitch() {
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
     * Toggles a feature by moving its count between the two maps. For example, with FINGER at 3, a
     * tap stores 3 in oldHashMap and sets the count to 0, and the next tap restores 3. A feature
     * never switched off before has nothing stored, so it comes back at 1. Unknown types are
     * ignored.
     */
    void setSwitch(String type) {
        if (!countHashMap.containsKey(type)) {
            return;
        }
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

    /**
     * Adds count to the stored value with no clamping of its own. The range of 1 to 30 is kept
     * only by updateView disabling the minus control at 1 and the plus control at 30. For example,
     * going from 2 down to 1 greys out the minus control.
     */
    void setAddCount(String type, int count) {
        countHashMap.put(type, countHashMap.get(type) + count);
        updateView(type);
    }

    /**
     * Picks the widgets for the given feature. TEMP_PWD and USER_DEL have only a switch icon, so
     * their counter, row and plus/minus fields stay null and are skipped below.
     */
    void updateView(String type) {
        TextView jian = null;
        TextView countTv = null;
        TextView add = null;
        ImageView switchIv = null;
        LinearLayout ll = null;
        if (type.equals(FINGER)) {
            jian = authAddFingerJian;
            add = authAddFingerAdd;
            switchIv = authAddFingerSwitch;
            countTv = authAddFingerCountTv;
            ll = authAddFingerLl;
        }
        if (type.equals(PWD)) {
            jian = authAddPwdJian;
            add = authAddPwdAdd;
            switchIv = authAddPwdSwitch;
            countTv = authAddPwdCount;
            ll = authAddPwdLl;
        }
        if (type.equals(CARD)) {
            jian = authAddCardJian;
            add = authAddCardAdd;
            switchIv = authAddCardSwitch;
            countTv = authAddCardCount;
            ll = authAddCardLl;
        }
        if (type.equals(TEMP_PWD)) {
            switchIv = authAddSendPwdSwitch;
        }
        if (type.equals(USER_DEL)) {
            switchIv = authAddUserSwitch;
        }
        // Unboxes the stored count, so the type must already be a key in countHashMap.
        int num = countHashMap.get(type);
        if (num > 0) {
            switchIv.setImageResource(R.mipmap.switch_open);
            if (countTv != null)
                countTv.setText(num + "");
            if (ll != null)
                ll.setVisibility(View.VISIBLE);
            // At exactly 1 or exactly 30, only the limiting control is disabled and the other
            // keeps its previous state. Any value strictly between them re-enables both.
            if (num == 1) {
                if (jian != null)
                    jian.setEnabled(false);
            } else if (num == 30) {
                if (add != null)
                    add.setEnabled(false);
            } else {
                if (jian != null)
                    jian.setEnabled(true);
                if (add != null)
                    add.setEnabled(true);
            }
        } else {
            // INVISIBLE hides the counter row but keeps its space, so the form does not jump when
            // a feature is toggled.
            switchIv.setImageResource(R.mipmap.switch_close);
            if (ll != null)
                ll.setVisibility(View.INVISIBLE);
        }
    }

    //初始化时间控件
    private void intiTimePicker() {
        // The default range starts now and ends one year later, moving only the year field. For
        // example, a start at noon gives an end at noon on the same calendar day one year on.
        startDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        endDate = calendar.getTime();
        authAddLimitTimeStartTv.setText(TimeUtils.getSelTimes(startDate));
        authAddLimitTimeEndTv.setText(TimeUtils.getSelTimes(endDate));
        // One picker serves both dates. The callback reads mIsSelStartTime to decide which date
        // and label to update, and it does not check start against end; addAuht does that.
        TimePickerBuilder pickerBuilder = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (mIsSelStartTime) {
                    startDate = date;
                    authAddLimitTimeStartTv.setText(TimeUtils.getSelTimes(date));
                } else {
                    endDate = date;
                    authAddLimitTimeEndTv.setText(TimeUtils.getSelTimes(date));
                }
            }
        });
        pickerBuilder.isCyclic(true);
        // Enables the first four of the picker's six columns and turns off the last two.
        pickerBuilder.setType(new boolean[]{true, true, true, true, false, false});
        pickerBuilder.isDialog(true);
        pvTime = pickerBuilder.build();
        Dialog mDialog = pvTime.getDialog();
        // When the picker runs as a dialog, its content is stretched to full width, anchored to
        // the bottom and given a slide animation.
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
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
     * Preloads the picker with the date being edited, so it opens on the current value instead of
     * today.
     */
    void showTimePick(boolean isStart) {
        mIsSelStartTime = isStart;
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

    //添加授权
    public void addAuht() {
        // Validation runs in order and stops at the first failure, showing a toast each time. The
        // checks are: empty account, then start label still showing its prompt, then end label
        // still showing its prompt, then start after end. Only the last check applies to every
        // time type.
        final String account = authAddAccount.getText().toString().trim();
        final String name = authAddNick.getText().toString().trim();
        String userType = this.userType;
        String timeType = this.timeType;
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(context, getString(R.string.phone_empty));
            return;
        }
        String selSTime = authAddLimitTimeStartTv.getText().toString();
        String selETime = authAddLimitTimeEndTv.getText().toString();
        if (timeType.equals("1") && getString(R.string.select_s_time).equals(selSTime)) {
            ToastUtil.showToast(context, getString(R.string.select_s_time));
            return;
        }
        if (timeType.equals("1") && getString(R.string.select_e_time).equals(selETime)) {
            ToastUtil.showToast(context, getString(R.string.select_e_time));
            return;
        }
        // An equal start and end passes, because only a start strictly after the end is rejected.
        if (startDate.after(endDate)) {
            ToastUtil.showToast(context, getString(R.string.e_big_s));
            return;
        }
        String startTime = TimeUtils.getAuthTimes(startDate);
        String endTime = TimeUtils.getAuthTimes(endDate);
        // The loading indicator shown here must be cleared in both callbacks below. Every earlier
        // return happens before it is shown.
        context.showLoading(getString(R.string.loading));
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> param = new HashMap<>();
        param.put("did", lockBean.getDid());
        param.put("maccount", account);
        param.put("mrename", name);
        param.put("mdrole", userType);
        param.put("dsharetype", timeType);
        param.put("dstarttime", startTime);
        param.put("dendtime", endTime);
        // Each feature sends its current count, so a switched-off feature is sent as 0 and a
        // switched-on one as a value from 1 upward.
        param.put("temppassfunction", countHashMap.get(TEMP_PWD));
        param.put("fingerfunction", countHashMap.get(FINGER));
        param.put("passfunction", countHashMap.get(PWD));
        param.put("cardfunction", countHashMap.get(CARD));
        param.put("adminuserfunction", countHashMap.get(USER_DEL));
        JSONObject jsonObject = new JSONObject(param);
        Logger.d("addAuht====" + jsonObject.toString());
        // The token is joined straight onto the base URL, so that URL must end where a token value
        // belongs, and the member id follows as a separate query parameter.
        String url = P01Url.addAuthTH + token + "&mid=" + mid;
        // the token is masked in the log
        Logger.d("addAuht url====" + P01Url.addAuthTH + "***&mid=" + mid);
        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // If the fragment has been detached by the time the reply arrives, the
                        // callback does nothing. getString and startActivity require an attached
                        // fragment.
                        if (!isAdded())
                            return;
                        context.stopLoading();
                        Logger.d("addAuht back====" + response.body());
                        P01AuthDetail detail = GsonUtils.fromJson(response.body(), P01AuthDetail.class);
                        // Only an isSuccess of exactly 1 counts as success. Any other value,
                        // including a parsed body with a different code, shows the generic failure
                        // toast.
                        if (detail.getIsSuccess() == 1) {
                            P01AuthDetailBean authDetailBean = detail.getData();
                            // Adds the current user's stored phone and the entered account to the
                            // returned detail before passing it on, so the detail screen can show
                            // both.
                            authDetailBean.setDparentphone(SharePrefUtil.getString("phone", ""));
                            authDetailBean.setMphone(account);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("lock", lockBean);
                            bundle.putSerializable("authDetail", authDetailBean);
                            intent.putExtras(bundle);
                            intent.setClass(context, TmAuthDetailActivity.class);
                            startActivity(intent);
                            // Finishes the host activity after launching the detail screen, so
                            // pressing back does not return to the filled-in form.
                            context.finish();
                        } else {
                            ToastUtil.showToast(context, getString(R.string.add_auth_fail));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!isAdded())
                            return;
                        // A transport or HTTP error clears the loading indicator and keeps the
                        // form as it is, so the user can simply submit again.
                        context.stopLoading();
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }
}
