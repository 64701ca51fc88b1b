/*
 * Builds the form that grants another user access to a lock and sends it to the server.
 * countHashMap holds one value per function: 0 means off, and a positive number is the allowed
 * count for fingerprint, password and card, or 1 for the temporary-password and user switches.
 * oldHashMap remembers the last count when a switch is turned off so it can be restored. Taps go
 * through onViewClicked to setAddCount, setSwitch or showTimePick, and each path ends in
 * updateView for the affected row. addAuht checks the input, posts the map as JSON, and on success
 * opens the detail screen and closes the host activity.
 */
package com.calretor.gb.p01.auth;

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

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetail;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.P01AuthDetailActivity;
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

public class P01AuthUserFragment extends Fragment {

    EditText authAddAccount;
    EditText authAddNick;
    ImageView authAddUserSwitch;
    TextView authAddPwdCount;
    TextView authAddFingerCountTv;
    TextView authAddCardCount;
    LinearLayout authAddLimitTime;
    LinearLayout authAddLimitTimeStartLl;
    LinearLayout authAddLimitTimeEndLl;
    TextView authAddLimitTimeStartTv;
    TextView authAddLimitTimeEndTv;
    Button authAddCommit;
    LinearLayout authAddCardLl;
    LinearLayout authAddPwdLl;
    LinearLayout authAddFingerLl;
    TextView authAddFingerAdd;
    TextView authAddFingerJian;
    ImageView authAddFingerSwitch;
    TextView authAddPwdAdd;
    TextView authAddPwdJian;
    ImageView authAddPwdSwitch;
    TextView authAddCardAdd;
    TextView authAddCardJian;
    ImageView authAddCardSwitch;
    private static final String FINGER = "FINGER";
    private static final String PWD = "PWD";
    private static final String CARD = "CARD";
    private static final String TEMP_PWD = "TEMP_PWD";
    private static final String USER_DEL = "USER_DEL";
    ImageView authAddSendPwdSwitch;
    LinearLayout authAddUserSwitchLl;
    View authAddUserSwitchLine;

    /**
     * Current value per function key, later sent as the *function fields; 0 is off, otherwise the
     * count, kept between 1 and 30 by button enabling in updateView.
     */
    HashMap<String, Integer> countHashMap = new HashMap();
    /**
     * Last positive count of a function before it was switched off; empty until the first
     * switch-off.
     */
    HashMap<String, Integer> oldHashMap = new HashMap();
    Unbinder unbinder;
    private NetDeviceBean.DataBean lockBean;
    private BaseActivity context;
    String userType = "";
    String timeType = "";
    public static String TAG = "P01AuthAdminForeverFragment";

    private TimePickerView pvTime;
    Date startDate;
    Date endDate;
    /**
     * Tells the shared picker callback whether the chosen date belongs to the start or the end
     * field; showTimePick sets it before the picker opens.
     */
    boolean mIsSelStartTime;

    /**
     * Packs the lock and both type strings under the keys that onCreate reads back.
     */
    public static P01AuthUserFragment newInstance(NetDeviceBean.DataBean lock, String userType, String timeType) {
        P01AuthUserFragment fragment = new P01AuthUserFragment();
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
        // Without arguments, userType and timeType keep their empty-string defaults and lockBean
        // stays null.
        if (getArguments() != null) {
            lockBean = (NetDeviceBean.DataBean) getArguments().getSerializable("lock");
            userType = getArguments().getString("userType");
            timeType = getArguments().getString("timeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_p01_admin, null);
        unbinder = ButterKnife.bind(this, view);
        intiViewState();
        intiSwitch();
        intiTimePicker();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Maps a tapped view's id to an action: plus and minus buttons change a count by one, switch
     * icons toggle a function, the time rows open the picker for start or end, commit submits, and
     * back closes the host activity; other ids are ignored.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.auth_add_card_add:
                setAddCount(CARD, 1);
                break;
            case R.id.auth_add_card_jian:
                setAddCount(CARD, -1);
                break;
            case R.id.auth_add_card_switch:
                setSwitch(CARD);
                break;
            case R.id.auth_add_commit:
                addAuht();
                break;
            case R.id.auth_add_finger_add:
                setAddCount(FINGER, 1);
                break;
            case R.id.auth_add_finger_jian:
                setAddCount(FINGER, -1);
                break;
            case R.id.auth_add_finger_switch:
                setSwitch(FINGER);
                break;
            case R.id.auth_add_limit_time_end_ll:
                showTimePick(false);
                break;
            case R.id.auth_add_limit_time_start_ll:
                showTimePick(true);
                break;
            case R.id.auth_add_pwd_add:
                setAddCount(PWD, 1);
                break;
            case R.id.auth_add_pwd_jian:
                setAddCount(PWD, -1);
                break;
            case R.id.auth_add_pwd_switch:
                setSwitch(PWD);
                break;
            case R.id.auth_add_send_pwd_switch:
                setSwitch(TEMP_PWD);
                break;
            case R.id.auth_add_user_switch:
                setSwitch(USER_DEL);
                break;
            case R.id.rel_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void intiViewState() {
        //timeType=1给限时授权
        if (timeType.equals("0")) {
            authAddLimitTime.setVisibility(View.GONE);
        } else {
            authAddLimitTime.setVisibility(View.VISIBLE);
        }
        // A lock role of 4 hides the user-management switch, but its countHashMap entry stays 1
        // and is still submitted.
        if (lockBean.getMdrole() == 4) {
            authAddUserSwitchLl.setVisibility(View.GONE);
            authAddUserSwitchLine.setVisibility(View.GONE);
        } else {
            authAddUserSwitchLl.setVisibility(View.VISIBLE);
            authAddUserSwitchLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every function starts at 1, and oldHashMap starts empty. Only the three counted rows are
     * redrawn here, so the temporary-password and user switch icons keep the layout's image until
     * first toggled.
     */
    private void intiSwitch() {

        //默认是都开的
        countHashMap.put(TEMP_PWD, 1);
        countHashMap.put(FINGER, 1);
        countHashMap.put(PWD, 1);
        countHashMap.put(CARD, 1);
        countHashMap.put(USER_DEL, 1);

        authAddFingerCountTv.setText(String.valueOf(countHashMap.get(FINGER)) + "");
        authAddPwdCount.setText(String.valueOf(countHashMap.get(PWD)) + "");
        authAddCardCount.setText(String.valueOf(countHashMap.get(CARD)) + "");
        updateView(FINGER);
        updateView(PWD);
        updateView(CARD);
    }

    void setSwitch(String type) {
        // Keys not in countHashMap are ignored. Example: PWD at 5 is switched off, so oldHashMap
        // stores 5 and the count becomes 0; switching it back on restores 5. With no stored value,
        // it restores 1.
        if (countHashMap.containsKey(type)) {
            if (countHashMap.get(type) > 0) {
                //关
                oldHashMap.put(type, countHashMap.get(type));
                countHashMap.put(type, 0);
            } else {
                //开
                if (oldHashMap.get(type) != null) {
                    countHashMap.put(type, oldHashMap.get(type));
                } else {
                    countHashMap.put(type, 1);
                }
            }
            updateView(type);
        }
    }

    void setAddCount(String type, int number) {
        // No bounds check here; the range depends on updateView disabling minus at 1 and plus at
        // 30. Example: at 2, minus gives 1 and minus is disabled; plus then gives 2 and both
        // buttons are enabled again.
        countHashMap.put(type, countHashMap.get(type) + number);
        updateView(type);
    }

    /**
     * Picks the views of the row for the given type. The temporary-password and user types have
     * only a switch icon, so the other views stay null and are skipped by the null checks. The
     * type must be one of the five keys, or switchImage is null.
     */
    void updateView(String type) {
        ImageView switchImage = null;
        TextView addTv = null;
        TextView jianTv = null;
        TextView countTv = null;
        LinearLayout boxLl = null;
        if (type.equals(TEMP_PWD)) {
            switchImage = authAddSendPwdSwitch;
        }
        if (type.equals(FINGER)) {
            jianTv = authAddFingerJian;
            addTv = authAddFingerAdd;
            switchImage = authAddFingerSwitch;
            countTv = authAddFingerCountTv;
            boxLl = authAddFingerLl;
        }
        if (type.equals(PWD)) {
            jianTv = authAddPwdJian;
            addTv = authAddPwdAdd;
            switchImage = authAddPwdSwitch;
            countTv = authAddPwdCount;
            boxLl = authAddPwdLl;
        }
        if (type.equals(CARD)) {
            jianTv = authAddCardJian;
            addTv = authAddCardAdd;
            switchImage = authAddCardSwitch;
            countTv = authAddCardCount;
            boxLl = authAddCardLl;
        }
        if (type.equals(USER_DEL)) {
            switchImage = authAddUserSwitch;
        }

        int count = countHashMap.get(type);
        if (count > 0) {
            //open
            switchImage.setImageResource(R.mipmap.switch_open);
            if (countTv != null)
                countTv.setText(count + "");

            if (boxLl != null)
                boxLl.setVisibility(View.VISIBLE);

            // Only the button at the reached limit is changed; any count strictly between 1 and 30
            // re-enables both buttons, which undoes an earlier disable.
            if (count == 1) {
                if (jianTv != null)
                    jianTv.setEnabled(false);

            } else if (count == 30) {
                if (addTv != null)
                    addTv.setEnabled(false);

            } else {
                if (jianTv != null)
                    jianTv.setEnabled(true);

                if (addTv != null)
                    addTv.setEnabled(true);

            }

        } else {
            //close
            switchImage.setImageResource(R.mipmap.switch_close);

            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // a function is turned off.
            if (boxLl != null)
                boxLl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Defaults are now for the start and the same moment one year later for the end, and both
     * labels are filled at once.
     */
    private void intiTimePicker() {
        startDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Example: a start in year N gives an end in year N+1. Calendar is lenient by default, so
        // a start on 29 February yields 1 March when the next year is not a leap year.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        endDate = calendar.getTime();
        authAddLimitTimeStartTv.setText(TimeUtils.getSelTimes(startDate));
        authAddLimitTimeEndTv.setText(TimeUtils.getSelTimes(endDate));

        // A single picker serves both fields; the callback writes to startDate or endDate
        // depending on mIsSelStartTime when a date is confirmed.
        pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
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
        }).isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();


        // When the picker runs as a dialog, its container is stretched to full width with no side
        // margins and pinned to the bottom.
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

    void showTimePick(boolean isStart) {
        // The flag must be set before show(), because the shared callback reads it once a date is
        // chosen.
        mIsSelStartTime = isStart;
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the field's current value, which is the default from intiTimePicker
        // if nothing was chosen yet.
        if (mIsSelStartTime) {
            calendar.setTime(startDate);
            pvTime.setDate(calendar);
        } else {
            calendar.setTime(endDate);
            pvTime.setDate(calendar);
        }
        pvTime.show();
    }

    /**
     * Checks run in order and stop at the first failure: empty account, then the start and end
     * prompts (only when timeType is "1"), then start after end. Example: a start of day 2 and an
     * end of day 1 shows e_big_s and sends nothing.
     */
    public void addAuht() {
        final String maccount = authAddAccount.getText().toString().trim();
        final String nick = authAddNick.getText().toString().trim();
        final String mstate = userType;
        final String timeType = this.timeType;
        if (TextUtils.isEmpty(maccount)) {
            ToastUtil.showToast(context, getString(R.string.phone_empty));
            return;
        }

        String s_time = authAddLimitTimeStartTv.getText().toString();
        String e_time = authAddLimitTimeEndTv.getText().toString();
        if (timeType.equals("1") && getString(R.string.select_s_time).equals(s_time)) {
            ToastUtil.showToast(context, getString(R.string.select_s_time));
            return;
        } else if (timeType.equals("1") && getString(R.string.select_e_time).equals(e_time)) {
            ToastUtil.showToast(context, getString(R.string.select_e_time));
            return;
        }

        if (startDate.after(endDate)) {
            ToastUtil.showToast(context, getString(R.string.e_big_s));
            return;
        }

        // Both times are formatted and sent whatever timeType is.
        final String bTime = TimeUtils.getAuthTimes(startDate);
        final String eTime = TimeUtils.getAuthTimes(endDate);

        // The loading indicator shown here is stopped in both callbacks.
        context.showLoading(getString(R.string.loading));
        String token = SharePrefUtil.getString("token", "");
        String memberId = SharePrefUtil.getString("member", "");

        Map<String, Object> map = new HashMap<>();
        map.put("did", lockBean.getDid());
        map.put("maccount", maccount);
        map.put("mrename", nick);
        map.put("mdrole", mstate);
        map.put("dsharetype", timeType);
        map.put("dstarttime", bTime);
        map.put("dendtime", eTime);
        // Each function value is 0 when off and otherwise its count, or 1 for the two plain
        // switches.
        map.put("temppassfunction", countHashMap.get(TEMP_PWD));
        map.put("fingerfunction", countHashMap.get(FINGER));
        map.put("passfunction", countHashMap.get(PWD));
        map.put("cardfunction", countHashMap.get(CARD));
        map.put("adminuserfunction", countHashMap.get(USER_DEL));


        JSONObject jsonObject = new JSONObject(map);
        Logger.d("addAuht====" + jsonObject.toString());

        // The token goes straight after the addAuth prefix, and the member id is added as the mid
        // parameter.
        String url = P01Url.addAuth + token + "&mid=" + memberId;
        // the token is masked so it does not end up in the log
        Logger.d("addAuht url====" + P01Url.addAuth + "***" + "&mid=" + memberId);
        OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Loading stops before the attachment check, so the indicator is dismissed even
                // when the fragment is already gone.
                context.stopLoading();
                Logger.d("addAuht back====" + response.body());
                // getString and startActivity need an attached fragment, so the rest is skipped
                // once it has been detached.
                if (!isAdded()) return;
                P01AuthDetail bean = GsonUtils.fromJson(response.body(), P01AuthDetail.class);
                // An isSuccess of 1 is treated as success. The returned detail gets the stored
                // phone as parent phone and the entered account as phone before it goes to the
                // detail screen.
                if (bean.getIsSuccess() == 1) {
                    P01AuthDetailBean bean1 = bean.getData();
                    bean1.setDparentphone(SharePrefUtil.getString("phone", ""));
                    bean1.setMphone(maccount);
                    //跳转到授权详细界面
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lock", lockBean);
                    bundle.putSerializable("authDetail", bean1);
                    intent.putExtras(bundle);
                    intent.setClass(context, P01AuthDetailActivity.class);
                    startActivity(intent);
                    // The host activity is finished, so going back from the detail screen does not
                    // return to this form.
                    context.finish();
                } else {
                    ToastUtil.showToast(context, getString(R.string.add_auth_fail));
                }
            }

            @Override
            public void onError(Response<String> response) {
                context.stopLoading();
                if (!isAdded()) return;
                // No toast is shown while the host activity is finishing.
                if (!context.isFinishing())
                    ToastUtil.showToast(context, getString(R.string.request_fail));

            }
        });
    }
}
