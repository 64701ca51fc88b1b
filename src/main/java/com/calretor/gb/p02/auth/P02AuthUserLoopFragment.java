/*
 * Lets the user grant a repeating-schedule authorization: they enter an account and nickname and,
 * unless timeType is "0", pick weekdays and a start and end hour, and the result is posted as a
 * JSON request. On success the detail screen opens. newInstance stores the lock bean and the two
 * type strings as arguments, onCreate reads them back, and onCreateView binds the views and fills
 * the time rows. Clicks go through onViewClicked to the week dialog, the hour picker or addAuht.
 * The dialogs write into the shared fields weekSel, startHour and endHour, which addAuht later
 * reads when it builds the request.
 */
package com.calretor.gb.p02.auth;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetail;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.ble.p01.P01CmdBuilder;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p02.P02AuthDetailActivity;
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
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class P02AuthUserLoopFragment extends Fragment {
    public static String TAG = "P02AuthUserLoopFragment";
    EditText authAddAccount;
    EditText authAddNick;
    TextView authAddLimitWorkTimeTv;
    LinearLayout authAddLimitWorkTimeLl;
    TextView authAddLimitTimeStartTv;
    LinearLayout authAddLimitTimeStartLl;
    TextView authAddLimitTimeEndTv;
    LinearLayout authAddLimitTimeEndLl;
    LinearLayout authAddLimitTime;
    Button authAddCommit;


    private NetDeviceBean.DataBean lockBean;
    Unbinder unbinder;
    private BaseActivity context;
    SelectWeekDialog selectWeekDialog;
    private Dialog timeDialog;
    /**
     * Eight-character flag string read by position: 0 is Sunday and 1 to 6 are Monday to Saturday,
     * matching the weeklist order in getShowWeek. The eighth character is only used by
     * getLoopTimeType. The default "01111100" sets positions 1 to 5, so Monday to Friday are
     * selected.
     */
    private String weekSel = "01111100";
    /**
     * Hours from 0 to 23, as set by the wheel. The defaults 8 and 18 are shown and sent if the
     * user never opens the hour picker.
     */
    private int startHour = 8;
    private int endHour = 18;
    String userType = "";
    String timeType = "";

    /**
     * The values go into the arguments Bundle under the keys "lock", "userType" and "timeType", so
     * onCreate can read them back even after the fragment is recreated.
     */
    public static P02AuthUserLoopFragment newInstance(NetDeviceBean.DataBean lockBean, String userType, String timeType) {
        P02AuthUserLoopFragment fragment = new P02AuthUserLoopFragment();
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
        // Without arguments, lockBean stays null and the two type strings keep their "" defaults.
        if (getArguments() != null) {
            lockBean = (NetDeviceBean.DataBean) getArguments().getSerializable("lock");
            userType = getArguments().getString("userType");
            timeType = getArguments().getString("timeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        // The layout is inflated with a null parent, so the root's layout_* attributes are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_p02_auth_loop, null);
        // Binding must happen before intiViewState, which reads the bound fields. The Unbinder is
        // kept so onDestroyView can release these views.
        unbinder = ButterKnife.bind(this, view);
        intiViewState();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * Branches on the clicked view's id. The ViewBinding class routes clicks from the week row,
     * the start and end rows and the commit button here.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.auth_add_limit_work_time_ll://选择工作日
                showDialogSelWeek();
                break;
            case R.id.auth_add_limit_time_start_ll://起始时间
                // "1" makes showTimeDialog preset and write startHour, and "2" does the same for
                // endHour.
                showTimeDialog(authAddLimitTimeStartTv, "1");
                break;
            case R.id.auth_add_limit_time_end_ll://结束时间
                showTimeDialog(authAddLimitTimeEndTv, "2");
                break;
            case R.id.auth_add_commit:
                addAuht();
                break;
            case R.id.rel_back:
                getActivity().finish();
                break;
        }
    }

    private void intiViewState() {

        // Only timeType "0" hides the time-limit block. Any other value shows it with the labels
        // built from the current weekSel, startHour and endHour.
        if (timeType.equals("0")) {
            authAddLimitTime.setVisibility(View.GONE);
        } else {
            authAddLimitTime.setVisibility(View.VISIBLE);
            //初始化星期控件显示
            authAddLimitWorkTimeTv.setText(getShowWeek(weekSel));
            authAddLimitTimeStartTv.setText(startHour + getString(R.string.hour));
            authAddLimitTimeEndTv.setText(endHour + getString(R.string.hour));
        }
    }


    /**
     * Builds a dialog anchored at the bottom with one cyclic hour wheel. The type argument chooses
     * which hour field is preset and which is written back when the user taps done. Cancel and the
     * view_none area close the dialog without changing anything.
     */
    private void showTimeDialog(final TextView timeTextView, final String type) {
        timeDialog = new BaseDialog(context,
                R.style.MyDialogStyle);
        timeDialog.show();
        timeDialog.setCancelable(false);
        View timePicker = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);
        Window window = timeDialog.getWindow();


        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        // The content is sized to the full display width and height, and the window gravity then
        // anchors it at the bottom centre.
        android.view.ViewGroup.LayoutParams layout = new android.view.ViewGroup.LayoutParams(w, h);
        timeDialog.setContentView(timePicker, layout);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);

        final WheelView hour_wheel_ten = (WheelView) timeDialog.findViewById(R.id.hour);
        // The range starts at 0, so a wheel index equals its hour, and setCurrentItem and
        // getCurrentItem map directly to hours. For example, index 8 is hour 8.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 0, 23, "%2d");
        numericWheelAdapter.setLabel(getString(R.string.hours));
        hour_wheel_ten.setViewAdapter(numericWheelAdapter);
        hour_wheel_ten.setCyclic(true);


        if ("1".equals(type)) {
            hour_wheel_ten.setCurrentItem(startHour);
        } else if ("2".equals(type)) {
            hour_wheel_ten.setCurrentItem(endHour);
        }
        hour_wheel_ten.setVisibleItems(6);
        RelativeLayout rel_cancel = (RelativeLayout) timeDialog
                .findViewById(R.id.rel_cancel);
        RelativeLayout rel_done = (RelativeLayout) timeDialog.findViewById(R.id.rel_done);
        LinearLayout viewNoe = (LinearLayout) timePicker
                .findViewById(R.id.view_none);
        rel_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done stores the wheel position in the chosen field and rewrites the label as the
                // number followed by the hour string, for example 9 followed by that string.
                if ("1".equals(type)) {
                    startHour = hour_wheel_ten.getCurrentItem();
                    timeTextView.setText(startHour + getString(R.string.hour));
                } else if ("2".equals(type)) {
                    endHour = hour_wheel_ten.getCurrentItem();
                    timeTextView.setText(endHour + getString(R.string.hour));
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
        viewNoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
    }


    /**
     * 回显 选择星期
     */
    private void showDialogSelWeek() {
        // The dialog is preset with the current weekSel. Its callback replaces weekSel with the
        // returned string and refreshes the weekday label.
        selectWeekDialog = new SelectWeekDialog(getActivity());
        Logger.d("=====showDialogSelWeek weekSel" + weekSel);
        selectWeekDialog.setData(weekSel);
        selectWeekDialog.setSelectAddressCallBack(new SelectWeekDialog.SelectAddressCallBack() {
            @Override
            public void onWeekSel(String week) {

                Logger.d("=====" + week);
                weekSel = week;
                authAddLimitWorkTimeTv.setText(getShowWeek(weekSel));

            }
        });
        selectWeekDialog.showSelDialog();

    }


    /**
     * 返回星期 显示内容
     */
    private String getShowWeek(String weekString) {
        // Turns the flag string into a label. All seven days collapse to the every-day text,
        // Monday to Friday to the workday text, and Sunday plus Saturday to the weekend text;
        // otherwise single day names are joined with "、". For example, "10100010" gives Tuesday's
        // name, "、", then the weekend text. "00000000" gives an empty string.
        Logger.d("=====getShowWeek" + weekString);
        String schedule = "";
        List<String> weeklist = new ArrayList<String>();
        weeklist.add(getString(R.string.sund));
        weeklist.add(getString(R.string.mond));
        weeklist.add(getString(R.string.tusd));
        weeklist.add(getString(R.string.wend));
        weeklist.add(getString(R.string.thrd));
        weeklist.add(getString(R.string.frid));
        weeklist.add(getString(R.string.satd));
        // The match needs all eight characters, so the eighth must be "0". "11111111" instead goes
        // down the per-day path and produces the workday text, "、", then the weekend text.
        if (weekString.equals("11111110")) {
            return schedule = getString(R.string.everyd);

        } else {
            // Positions 1 to 5 are Monday to Friday. When all of them are set, one workday label
            // replaces five day names.
            if (weekString.substring(1, 6).equals("11111")) {
                schedule += getString(R.string.workd) + "、";
            } else {
                for (int j = 1; j < 6; j++) {
                    if ((weekString.charAt(j) + "").equals("1")) {
                        schedule += weeklist.get(j) + "、";
                    }
                }
            }

            // Positions 0 (Sunday) and 6 (Saturday) are appended without a trailing separator, so
            // a trailing "、" is left only when no weekend day follows the weekday entries.
            if (weekString.substring(0, 1).equals("1")
                    && weekString.substring(6, 7).equals("1")) {
                schedule += getString(R.string.weekend);
            } else {
                if (weekString.substring(0, 1).equals("1")) {
                    schedule += weeklist.get(0);
                }
                if (weekString.substring(6, 7).equals("1")) {
                    schedule += weeklist.get(6);
                }
            }
        }
        Logger.d("=====星期选择==" + schedule);
        // For example, "01111100" builds the workday text plus "、", and the separator is removed
        // here.
        if (schedule.endsWith("、")) {
            schedule = schedule.substring(0, schedule.length() - 1);
        }
        Logger.d("=====星期选择==" + schedule);
        return schedule;
    }
    /**
     * 转换周选择
     */
    String getLoopTimeType(String timeType) {
        // The flag string is reversed so Sunday's flag ends up last, then converted to a byte and
        // a hex string by P01CmdBuilder. For example, "01111100" becomes "00111110" before
        // conversion.
        String timeType2 = P01CmdBuilder.byteToHex(P01CmdBuilder.bit2byte(new StringBuilder(timeType).reverse().toString()));
        return timeType2;
    }

    public void addAuht() {
        String account = authAddAccount.getText().toString().trim();
        String nick = authAddNick.getText().toString().trim();
        String mdrole = userType;
        String dsharetype = timeType;

        // The account is the only required text field. An empty nickname is sent as "".
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(context, getString(R.string.phone_empty));
            return;
        }


        String loopStartTime = authAddLimitTimeStartTv.getText().toString();
        String loopEndTime = authAddLimitTimeEndTv.getText().toString();
        // These checks stop only while a label still reads exactly the prompt text for picking a
        // start or end time.
        if (getString(R.string.select_s_time).equals(loopStartTime)) {
            ToastUtil.showToast(context, getString(R.string.select_s_time));
            return;
        }
        if (getString(R.string.select_e_time).equals(loopEndTime)) {
            ToastUtil.showToast(context, getString(R.string.select_e_time));
            return;
        }

        // Equal hours pass, so 8 and 8 are accepted, while 18 and 8 are rejected. The check also
        // runs when the time block is hidden, using the current fields, which default to 8 and 18.
        if (startHour > endHour) {
            ToastUtil.showToast(context, getString(R.string.e_big_s));
            return;
        }


        // Loading is shown only after every validation return, so an early exit never leaves it
        // open. Both network callbacks close it.
        context.showLoading(getString(R.string.loading));


        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");

        Map map = new HashMap<>();
        map.put("did", (lockBean.getDid()));
        map.put("maccount", account);
        map.put("mrename", nick);

        map.put("mdrole", mdrole);
        map.put("dsharetype", dsharetype);
        Logger.d("======weekSel "+weekSel);
        // dcycletype carries the hex form of weekSel produced by getLoopTimeType.
        map.put("dcycletype", getLoopTimeType(weekSel));


        // The hours are joined with "#", so the defaults give "8#18".
        map.put("dcycletime", startHour+"#"+endHour);


        // Each of the five function flags is always sent as "0".
        map.put("temppassfunction", "0");
        map.put("fingerfunction", "0");
        map.put("passfunction", "0");
        map.put("cardfunction", "0");
        map.put("adminuserfunction", "0");

        JSONObject tempParam = new JSONObject(map);
        Logger.d("addAuht====" + tempParam.toString());
        // The request URL is the addAuth base with the stored token appended directly, followed by
        // "&mid=" and the stored member value.
        String addAuth = P01Url.addAuth + token + "&mid=" + member;
        Logger.d("addAuht url====" + addAuth);

        PostRequest<String> postRequest = OkGo.<String>post(addAuth);

        postRequest.upJson(tempParam.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // stopLoading runs before the isAdded check, so the loading view closes even
                // after the fragment has left.
                context.stopLoading();
                Logger.d("addAuht back====" + response.body());
                // After the isAdded check, the body is parsed. An isSuccess of 1 completes the
                // returned bean with the stored phone and the entered account, passes it along
                // with lockBean to the detail activity, and finishes the host. Any other value
                // shows a failure toast.
                if (!isAdded()) return;
                P01AuthDetail authDetail = GsonUtils.fromJson(response.body(), P01AuthDetail.class);
                if (authDetail.getIsSuccess() == 1) {

                    P01AuthDetailBean authDetailBean = authDetail.getData();
                    authDetailBean.setDparentphone(SharePrefUtil.getString("phone", ""));
                    authDetailBean.setMphone(account);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lock", lockBean);
                    bundle.putSerializable("authDetail", authDetailBean);
                    intent.putExtras(bundle);
                    intent.setClass(context, P02AuthDetailActivity.class);
                    startActivity(intent);
                    context.finish();
                } else {
                    ToastUtil.showToast(context, getString(R.string.add_auth_fail));
                }
            }

            @Override
            public void onError(Response<String> response) {
                //失败返回
                context.stopLoading();
                // The error toast shows only while the fragment is attached and the activity is
                // not finishing.
                if (!isAdded()) return;
                if (!context.isFinishing()) {
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });

    }


}
