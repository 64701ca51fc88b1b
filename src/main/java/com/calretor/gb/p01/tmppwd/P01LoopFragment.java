/*
 * Builds a screen for generating a recurring temporary password. The user picks a loop type and a
 * start and end hour through bottom wheel dialogs, requests a password from the server, and can
 * then share the result as text. The hour labels on screen are the state the rest of the class
 * reads back: checkTime and the create branch of onAboutClick parse hours out of p01TempSelStartTv
 * and p01TempSelEndTv, and getSendStr reuses them together with p01TempSelLoop. The loop choice
 * travels separately in the week field, which getTempPwd sends as dlooptype. Views are injected by
 * the ButterKnife binding created in onCreateView and released in onDestroyView.
 */
package com.calretor.gb.p01.tmppwd;

import android.app.Dialog;
import android.content.Context;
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

import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.gb.p01.P01TempPswActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.wheel.ArrayWheelAdapter;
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

public class P01LoopFragment extends Fragment {
    public static String TAG = P01LoopFragment.class.getSimpleName();

    private Context context;

    /**
     * Injected by P01LoopFragment_ViewBinding; these are null before onCreateView and after
     * onDestroyView.
     */
    TextView p01TempSelLoop;
    TextView p01TempSelStartTv;
    LinearLayout p01TempSelStart;
    TextView p01TempSelEndTv;
    LinearLayout p01TempSelEnd;
    EditText p01TempPwd;
    Button p01TempPwdCreate;
    LinearLayout p01SendWechat;
    LinearLayout p01SendMsg;
    /**
     * Last confirmed start hour (setHour) and end hour (setHour2), 0 to 23, written by the time
     * dialog's done button.
     */
    private int setHour;
    private int setHour2;
    private Dialog timeDialog;
    private Dialog weekDialog;
    /**
     * Index into the array from initWeekStr; it starts at 1 and is replaced by the wheel index
     * once the user confirms in the week dialog.
     */
    private int week = 1;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Cached so the dialogs, toasts and the request callback use the host activity as their
        // context.
        context = getActivity();
        // Inflated with no parent, so no container supplies layout params for the root view.
        View mView = paramLayoutInflater.inflate(R.layout.fragment_p01_loop, null);
        unbinder = ButterKnife.bind(this, mView);
        return mView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView; a second unbind would throw.
        unbinder.unbind();
    }

    /**
     * Shared click target for every bound clickable view; it dispatches on the view id, and
     * unknown ids do nothing.
     */
    void onAboutClick(View paramView) {
        switch (paramView.getId()) {
            default:
                return;
            case R.id.p01_send_msg:
                sendMsg();
                return;
            case R.id.p01_send_wechat:
                sendWeCath();
                return;
            case R.id.p01_temp_pwd_create:
                // Past this check the labels hold a picked number followed by the hour suffix, and
                // start is below end.
                if (!checkTime()) {
                    return;
                }
                String startStr = p01TempSelStartTv.getText().toString();
                String endStr = p01TempSelEndTv.getText().toString();
                // Strips only the last character, so a label made of 9 plus a one-character suffix
                // yields 9; the parse relies on the suffix written by showTimeDialog being one
                // character.
                int startH = Integer.parseInt(startStr.substring(0, startStr.length() - 1));
                int endH = Integer.parseInt(endStr.substring(0, endStr.length() - 1));
                getTempPwd(P01TempPswActivity.lockBean, startH, endH);
                return;
            case R.id.p01_temp_sel_end:
                showTimeDialog(p01TempSelEndTv, "2");
                return;
            case R.id.p01_temp_sel_loop:
                showDialogSelWeek(p01TempSelLoop);
                return;
            case R.id.p01_temp_sel_start:
                showTimeDialog(p01TempSelStartTv, "1");
                return;
        }

    }

    boolean checkTime() {
        // Only role 0 may create a password; any other role gets a toast and no request is made.
        int role = P01TempPswActivity.lockBean.getMdrole();
        Logger.d("=====用户角色:" + role);

        String startStr = p01TempSelStartTv.getText().toString();
        String endStr = p01TempSelEndTv.getText().toString();
        if (role != 0) {
            ToastUtil.showToast(context, getString(R.string.xs_not_quan));
            return false;

        }

        // A label still equal to its placeholder string means no hour has been picked yet.
        if (getString(R.string.select_s_time).equals(startStr)) {
            ToastUtil.showToast(context, getString(R.string.select_s_time));
            return false;
        }
        if (getString(R.string.select_e_time).equals(endStr)) {
            ToastUtil.showToast(context, getString(R.string.select_e_time));
            return false;
        }

        int startH = Integer.parseInt(startStr.substring(0, startStr.length() - 1));
        int endH = Integer.parseInt(endStr.substring(0, endStr.length() - 1));

        Logger.d("=====startHour:endHour"+startH+":"+endH);

        // The end hour must be strictly later: start 8 with end 8 is rejected, start 8 with end 9
        // passes, and a range such as 22 to 2 is also rejected.
        if (startH >= endH) {
            ToastUtil.showToast(context, getString(R.string.e_big_s));
            return false;
        }
        return true;
    }

    void sendWeCath() {
        String pwd = p01TempPwd.getText().toString();
        // Nothing is shared while the password box is empty, so the user must create or type a
        // password first.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        Util.shareText(getSendStr(pwd), 0);
    }

    /**
     * 发送短信
     */
    void sendMsg() {
        String pwd = p01TempPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        Intent intent = new Intent(context, SendSMSActivity.class);
        // SendSMSActivity receives the composed text under the extra key msg.
        intent.putExtra("msg", getSendStr(pwd));
        startActivity(intent);
    }

    /**
     * 发送内容
     */
    String getSendStr(String pwd) {
        // Reads the on-screen labels rather than setHour, setHour2 or week, so the text matches
        // what is displayed.
        String loopStr = p01TempSelLoop.getText().toString();
        String startTime = p01TempSelStartTv.getText().toString();
        String startStr = startTime.substring(0, startTime.length() - 1);

        String endTime = p01TempSelEndTv.getText().toString();
        String endStr = endTime.substring(0, endTime.length() - 1);

        // Each hour becomes a whole-hour time, e.g. start 8 and end 18 give Util.buo("8") +
        // ":00:00--" + Util.buo("18") + ":00:00", and the text ends with the two lxpsw tip
        // strings.
        String sendSBuff = MyApplication.getInstance().getShearHead() +
                getString(R.string.title_xh) + ":" +
                pwd + "；\n" +
                getString(R.string.xh_tips1) + loopStr + "；\n" +
                getString(R.string.send_psw_text2) + ":" +
                Util.buo(startStr) + ":00:00--" + Util.buo(endStr) + ":00:00；\n" +
                getString(R.string.lxpsw_tips1) + getString(R.string.lxpsw_tips2);
        return sendSBuff;
    }

    /**
     * 获取临时密码
     */
    void getTempPwd(NetDeviceBean.DataBean lockBean, int start, int end) {
        // Token and member id come from shared preferences and fall back to empty strings when
        // absent.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", lockBean.getDid());
        map.put("dpasstype", "3");
        // Start and end go as integer hours, and dlooptype as the index chosen in the loop dialog.
        map.put("dpassstart", start);
        map.put("dpassend", end);
        map.put("dlooptype", week);

        // The JSONObject built from the map carries these five keys as the request body.
        JSONObject json = new JSONObject(map);


        Logger.d("getTempPwd====" + json.toString());

        // Token and member id travel in the query string appended to P01Url.getpass.
        String url = P01Url.getpass + token + "&mid=" + mid;
        Logger.d("getTempPwd url====" + url);
        OkGo.<String>post(url).
                upJson(json.toString()).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getTempPwd back====" + response.body());
                        // The response can arrive after the fragment has been detached, when
                        // getString would throw, so the callback returns early.
                        if (!isAdded()) return;
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);

                        // isSuccess of 1 means data holds the password; any other value passes the
                        // error code to Util.getError.
                        if (responses.getIsSuccess() == 1) {
                            // The new password lands in the box that sendMsg and sendWeCath read.
                            p01TempPwd.setText(responses.getData().toString());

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


    /**
     * 设置时间
     */
    private void showTimeDialog(final TextView view, final String type) {

        // Each call makes a new dialog and stores it in timeDialog; the listeners below dismiss
        // whatever dialog the field holds when they are clicked.
        timeDialog = new BaseDialog(context, R.style.MyDialogStyle);
        timeDialog.show();
        // Not cancelable, so the back key leaves it open; done, cancel and the view_none area are
        // the only ways to close it.
        timeDialog.setCancelable(false);

        View pickeView = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);
        Window window = timeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int width = d.getWidth();
        int height = d.getHeight();

        // The content is sized to the full display, and the window is pinned to the bottom with
        // the AnimBottom animation.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        timeDialog.setContentView(pickeView, params);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);

        final WheelView hour = (WheelView) timeDialog.findViewById(R.id.hour);

        // Hours 0 to 23, wrapping around; the wheel always opens at 0, whatever was picked before.
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(context, 0, 23, "%2d");
        wheelAdapter.setLabel(getString(R.string.hours));
        hour.setViewAdapter(wheelAdapter);
        hour.setCyclic(true);
        hour.setCurrentItem(0);
        hour.setVisibleItems(7);

        RelativeLayout btn_cancel = (RelativeLayout) timeDialog.findViewById(R.id.rel_cancel);
        RelativeLayout btn_done = (RelativeLayout) timeDialog.findViewById(R.id.rel_done);
        LinearLayout viewNone = (LinearLayout) pickeView.findViewById(R.id.view_none);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Type "1" updates the start label and setHour, type "2" updates the end label and
                // setHour2, and any other type only dismisses.
                if ("1".equals(type)) {
                    setHour = hour.getCurrentItem();
                    // The label is the hour followed by the hour suffix, which onAboutClick and
                    // checkTime strip off again.
                    view.setText(setHour + getString(R.string.hour));
                } else if ("2".equals(type)) {
                    setHour2 = hour.getCurrentItem();
                    view.setText(setHour2 + getString(R.string.hour));
                }

                timeDialog.dismiss();

            }
        });
        // Cancel and the empty view_none area close the dialog and leave the label and the stored
        // hour unchanged.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                timeDialog.dismiss();
            }
        });

        viewNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog.dismiss();
            }
        });


    }

    private void showDialogSelWeek(final TextView view) {

        weekDialog = new BaseDialog(context, R.style.MyDialogStyle);
        weekDialog.show();
        weekDialog.setCancelable(false);

        View pickeView = LayoutInflater.from(context).inflate(R.layout.layout_pick_week, null);
        Window window = weekDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int width = d.getWidth();
        int height = d.getHeight();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        weekDialog.setContentView(pickeView, params);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimBottom);

        // Same bottom-sheet setup as showTimeDialog, but with a ten-entry wheel from initWeekStr
        // that opens at index 0.
        final WheelView pickeWeek = (WheelView) pickeView.findViewById(R.id.pick_week);
        final String[] weekStr = initWeekStr();

        ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(getActivity(), weekStr);
        pickeWeek.setViewAdapter(adapter);
        pickeWeek.setCyclic(true);
        pickeWeek.setCurrentItem(0);
        pickeWeek.setVisibleItems(7);


        RelativeLayout btn_cancel = (RelativeLayout) weekDialog.findViewById(R.id.rel_cancel);
        RelativeLayout btn_done = (RelativeLayout) weekDialog.findViewById(R.id.rel_done);
        View dismissView = weekDialog.findViewById(R.id.pick_week_dismiss);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                weekDialog.dismiss();
                // The wheel index picks the label text and also becomes week, so the order in
                // initWeekStr defines the dlooptype value sent for each label.
                String selWeek = weekStr[pickeWeek.getCurrentItem()];
                //获取选择的是几
                week = pickeWeek.getCurrentItem();
                Logger.d("=======week==" +pickeWeek.getCurrentItem());
                view.setText(selWeek);

            }
        });
        // Cancel and the pick_week_dismiss area leave week and the label unchanged.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                weekDialog.dismiss();
            }
        });
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekDialog.dismiss();
            }
        });

    }

    /**
     * Fixed order: sund through satd at 0 to 6, workd at 7, weekend at 8, everyd at 9; reordering
     * them changes the dlooptype sent for each label.
     */
    private String[] initWeekStr() {
        List<String> strings = new ArrayList<>();
        strings.add(getString(R.string.sund));
        strings.add(getString(R.string.mond));
        strings.add(getString(R.string.tusd));
        strings.add(getString(R.string.wend));
        strings.add(getString(R.string.thrd));
        strings.add(getString(R.string.frid));
        strings.add(getString(R.string.satd));
        strings.add(getString(R.string.workd));
        strings.add(getString(R.string.weekend));
        strings.add(getString(R.string.everyd));

        // Copies the list into an array, the form ArrayWheelAdapter is given here.
        String[] weekStr = new String[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            weekStr[i] = strings.get(i);

        }

        return weekStr;

    }
}
