/*
 * Shows one shared lock authorization passed in through the intent, lets the user change its time
 * limits, and saves or deletes it on the server. intiData reads the share type: "0" and "3" hide
 * the limit section, "1" is a start/end date-time range held in startDate/endDate, and "2" is a
 * daily hour window held in startHour/endHour plus a weekday bit string held in weekSel. The
 * pickers and dialogs write into that shared state. edAuht checks it and sends it as JSON in a
 * PUT. delAuth sends the id in a DELETE once the confirm dialog is used. The copy and SMS actions
 * build a text summary from the bean's stored times.
 */
package com.calretor.gb.p02;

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

public class P02AuthDetailActivity extends BaseActivity {
    @BindView(R.id.p01_auth_ed_copy)
    TextView p01AuthEdCopy;
    @BindView(R.id.p01_auth_ed_wxsend)
    TextView p01AuthEdWxsend;
    @BindView(R.id.p01_auth_ed_msgsend)
    TextView p01AuthEdMsgsend;
    @BindView(R.id.p01_auth_ed_account)
    TextView p01AuthEdAccount;
    @BindView(R.id.p01_auth_ed_sender)
    TextView p01AuthEdSender;
    @BindView(R.id.p01_auth_ed_auth_time)
    TextView p01AuthEdAuthTime;
    @BindView(R.id.p01_auth_ed_limit_time_start_tv)
    TextView p01AuthEdLimitTimeStartTv;
    @BindView(R.id.p01_auth_ed_limit_time_start_ll)
    LinearLayout p01AuthEdLimitTimeStartLl;
    @BindView(R.id.p01_auth_ed_limit_time_end_tv)
    TextView p01AuthEdLimitTimeEndTv;
    @BindView(R.id.p01_auth_ed_limit_time_end_ll)
    LinearLayout p01AuthEdLimitTimeEndLl;
    @BindView(R.id.p01_auth_ed__work_time_ll)
    LinearLayout p01AuthEdWorkTimeLl;
    @BindView(R.id.p01_auth_ed_limit_time)
    LinearLayout p01AuthEdLimitTime;
    @BindView(R.id.p01_auth_ed_commit)
    Button p01AuthEdCommit;
    @BindView(R.id.p01_auth_ed_del)
    Button p01AuthEdDel;
    @BindView(R.id.p01_auth_ed__work_time_tv)
    TextView p01AuthEdWorkTimeTv;
    Context context;
    RelativeLayout relTop;
    RelativeLayout relBack;
    /**
     * Only filled for share type "1", first by intiData and then by the date picker; showTimePick
     * and edAuht read them for that type.
     */
    Date startDate, endDate;
    boolean mIsSelStartTime;//是否选的开始时间
    private TimePickerView pvTime;
    private NetDeviceBean.DataBean lockBean;
    private P01AuthDetailBean p01authData;
    /**
     * Hour window for share type "2", in the range 0 to 23 from the wheel; 8 and 18 stay in place
     * when the bean has no usable dcycletime.
     */
    private int startHour = 8;
    private int endHour = 18;
    /**
     * Weekday selection as a character string in which index 0 is Sunday, 1 to 5 are Monday to
     * Friday and 6 is Saturday, as getShowWeek reads it; this default marks only indices 1 to 5.
     */
    String weekSel = "01111100";
    /**
     * Rebuilt on every showTimeDialog call, so it only ever refers to the latest hour dialog.
     */
    private Dialog timeDialog;
    /**
     * Delete confirmation, cached between calls to showDel and set back to null when one of its
     * buttons closes it.
     */
    private Dialog delDialog;
    /**
     * Message view of the cached delete dialog, reused when showDel shows that dialog again.
     */
    TextView tv_msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p02_auth_detail);
        ButterKnife.bind(this);
        context = this;
        // Both extras must be present: the methods below read p01authData without a null check,
        // starting with intiData.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        p01authData = (P01AuthDetailBean) getIntent().getSerializableExtra("authDetail");
        // The picker is built before intiData so it exists before any click can call showTimePick.
        intiTimePicker();
        intiData(p01authData);
    }

    /**
     * One handler for all bound clicks, dispatched on the view id.
     */
    @OnClick({R.id.p01_auth_ed_copy, R.id.p01_auth_ed_wxsend, R.id.p01_auth_ed_msgsend, R.id.p01_auth_ed_limit_time_start_ll, R.id.p01_auth_ed_limit_time_end_ll,
            R.id.p01_auth_ed_commit, R.id.rel_back, R.id.p01_auth_ed_del, R.id.p01_auth_ed__work_time_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.p01_auth_ed_copy:
                //复制
                Util.copy(this, getShearMsgStr(p01authData));
                break;
            case R.id.p01_auth_ed_wxsend:
                //微信分享
                Util.shearXCX(context);
                break;
            case R.id.p01_auth_ed_msgsend:
                //短信分享
                Intent intent = new Intent(context, SendSMSActivity.class);
                intent.putExtra("msg", getShearMsgStr(p01authData));
                startActivity(intent);
                break;
            case R.id.p01_auth_ed_limit_time_start_ll:
                // Share type "2" edits whole hours in the wheel dialog, and the other types use
                // the date-time picker; the same split is used for the end field below.
                if (p01authData.getDsharetype().equals("2")) {
                    showTimeDialog(p01AuthEdLimitTimeStartTv, "1");//只开始时间
                } else {
                    showTimePick(true);
                }
                break;
            case R.id.p01_auth_ed_limit_time_end_ll:
                if (p01authData.getDsharetype().equals("2")) {//上班时间
                    showTimeDialog(p01AuthEdLimitTimeEndTv, "2");//只结束时间
                } else {
                    showTimePick(false);
                }
                break;
            case R.id.p01_auth_ed_commit:
                //保存
                edAuht();
                break;
            case R.id.p01_auth_ed_del:
                // Shows a confirmation first; the request itself is only sent from a button in
                // that dialog.
                showDel(getString(R.string.del_shou_user));

                break;
            case R.id.p01_auth_ed__work_time_ll:
                showDialogSelWeek();
                break;
            case R.id.rel_back:
                finish();
                break;
        }
    }

    /**
     * Builds the text used by the copy and SMS actions: sender phone from preferences, receiver as
     * "name/phone" or the phone alone, then the bean's start and end times. It reflects the values
     * that came with the intent, not unsaved edits made on this screen.
     */
    String getShearMsgStr(P01AuthDetailBean data) {
        String phone = SharePrefUtil.getString("phone", "");
        String userName = data.getGrename();
        String realPhone = data.getMphone();
        String nameStr;
        if (!TextUtils.isEmpty(userName)) {
            nameStr = userName + "/" + realPhone;
        } else {
            nameStr = realPhone;
        }

        String msgStr = getString(R.string.sender_title) + ":" + phone + "\n" + getString(R.string.receiver_title) + ":" + nameStr + "\n" + getString(R.string.work_time_title) + ":" + data.getDstarttime() + "\n" + getString(R.string.end_time_title) + ":" + data.getDendtime();
        return msgStr;
    }

    /**
     * Fills the labels and chooses which limit views are visible from dsharetype. The account
     * falls back to the phone alone when there is no name, and the sender falls back to the email
     * when there is no parent phone.
     */
    private void intiData(P01AuthDetailBean data) {
        if (TextUtils.isEmpty(data.getMrename())) {
            p01AuthEdAccount.setText(data.getMphone());
        } else {
            p01AuthEdAccount.setText(data.getMrename() + "/" + data.getMphone());
        }
        if (TextUtils.isEmpty(data.getDparentphone())) {
            p01AuthEdSender.setText(data.getDparentemail());
        } else {
            p01AuthEdSender.setText(data.getDparentphone());
        }
        p01AuthEdAuthTime.setText(data.getDsharetime());
        if (data.getDsharetype().equals("0")) {
            p01AuthEdLimitTime.setVisibility(View.GONE);
        } else if (data.getDsharetype().equals("1")) {
            p01AuthEdLimitTime.setVisibility(View.VISIBLE);
            p01AuthEdWorkTimeLl.setVisibility(View.GONE);
            // Type "1" shows the stored times shortened by dateTimeToStr and parses them into
            // startDate/endDate for the picker and for the order check in edAuht.
            p01AuthEdLimitTimeStartTv.setText(dateTimeToStr(data.getDstarttime()));
            p01AuthEdLimitTimeEndTv.setText(dateTimeToStr(data.getDendtime()));
            Logger.d("====start  " + data.getDstarttime() + "end ==" + data.getDendtime());
            startDate = TimeUtils.timesToDate(data.getDstarttime(), "yyyy-MM-dd HH:mm");
            endDate = TimeUtils.timesToDate(data.getDendtime(), "yyyy-MM-dd HH:mm");

        } else if (data.getDsharetype().equals("2")) {
            p01AuthEdLimitTime.setVisibility(View.VISIBLE);
            p01AuthEdWorkTimeLl.setVisibility(View.VISIBLE);
            // dcycletype holds hex text; it becomes the bit string in weekSel, and the label is
            // only replaced when a value exists, otherwise the layout's own text stays.
            if (!TextUtils.isEmpty(data.getDcycletype())) {
                weekSel = String.valueOf(getWeekSelListStr(data.getDcycletype()));
                p01AuthEdWorkTimeTv.setText(getShowWeek(weekSel));
            }
            String dCycletime = data.getDcycletime();
            // dcycletime is "start#end", so "7#19" sets startHour 7 and endHour 19. A part that is
            // not numeric makes parseInt throw NumberFormatException.
            if (dCycletime != null && dCycletime.contains("#")) {
                String[] times = dCycletime.split("#");
                if (times.length == 2) {
                    String start = dCycletime.split("#")[0];
                    String end = dCycletime.split("#")[1];
                    startHour = Integer.parseInt(start);
                    endHour = Integer.parseInt(end);
                    p01AuthEdLimitTimeStartTv.setText(startHour + getString(R.string.hour));
                    p01AuthEdLimitTimeEndTv.setText(endHour + getString(R.string.hour));
                }
            }
            // Written again outside the check so the 8 and 18 defaults are shown when dcycletime
            // is missing or has no single "#".
            p01AuthEdLimitTimeStartTv.setText(startHour + getString(R.string.hour));
            p01AuthEdLimitTimeEndTv.setText(endHour + getString(R.string.hour));

        } else if (data.getDsharetype() != null && data.getDsharetype().equals("3")) {
            p01AuthEdLimitTime.setVisibility(View.GONE);
        }
    }

    /**
     * When TimeUtils.isNormalTime accepts the value, the last three characters are cut off, for
     * example a trailing seconds part such as ":45"; any other value is returned unchanged.
     */
    String dateTimeToStr(String time) {
        if (TimeUtils.isNormalTime(time)) {
            time = time.substring(0, time.length() - 3);
        }
        return time;
    }

    //时间选择器
    private void intiTimePicker() {
        // The shared picker writes the chosen date into startDate or endDate according to
        // mIsSelStartTime, which showTimePick sets just before showing it.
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

        }).isCyclic(true).setType(new boolean[]{true, true, true, true, false, false}).isDialog(true).build();
        // Pins the picker's dialog to the bottom at full width with a slide animation; when the
        // picker has no dialog this styling is skipped.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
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
     * Seeds the picker with the stored start or end before showing it. This relies on intiData
     * having set startDate/endDate, which it only does for share type "1"; Calendar.setTime with a
     * null date throws.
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

    /**
     * Opens a one-column hour wheel for share type "2". type "1" edits startHour and type "2"
     * edits endHour, and the chosen hour is only written to the field and the given label on
     * confirm.
     */
    private void showTimeDialog(TextView textView, String type) {
        timeDialog = new BaseDialog(context, R.style.MyDialogStyle);
        timeDialog.show();
        timeDialog.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);
        Window window = timeDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int width = d.getWidth();
        int height = d.getHeight();
        // The content is sized to the whole display width and height, and the window is then
        // placed at the bottom centre.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(width, height);
        timeDialog.setContentView(v, p);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.AnimBottom);  // 添加动画
        final WheelView hours = (WheelView) timeDialog.findViewById(R.id.hour);
        // Values 0 to 23 formatted with "%2d", so single digits get a leading space; because the
        // wheel is cyclic, scrolling past 23 wraps to 0.
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 23, "%2d");
        adapter.setLabel(getString(R.string.hours));
        hours.setViewAdapter(adapter);
        hours.setCyclic(true);
        // The wheel index equals the hour, so the current value can be set as the item position
        // directly.
        if ("1".equals(type)) {
            hours.setCurrentItem(startHour);
        } else if ("2".equals(type)) {
            hours.setCurrentItem(endHour);
        }
        hours.setVisibleItems(6);//item 条目显示几个
        RelativeLayout btn_cancel = (RelativeLayout) timeDialog.findViewById(R.id.rel_cancel);
        RelativeLayout btn_sure = (RelativeLayout) timeDialog.findViewById(R.id.rel_done);
        // This area of the layout acts like cancel and closes the dialog without changing the
        // hour.
        LinearLayout viewNone = (LinearLayout) v.findViewById(R.id.view_none);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if ("1".equals(type)) {
                    startHour = hours.getCurrentItem();
                    textView.setText(startHour + getString(R.string.hour));
                } else if ("2".equals(type)) {
                    endHour = hours.getCurrentItem();
                    textView.setText(endHour + getString(R.string.hour));
                }
                timeDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timeDialog.dismiss();

            }
        });
        viewNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timeDialog.dismiss();

            }
        });
    }

    /**
     * Opens the weekday selector on the current weekSel; its callback replaces weekSel and
     * refreshes the label, and edAuht later encodes it.
     */
    private void showDialogSelWeek() {
        SelectWeekDialog selectWeekDialog = new SelectWeekDialog(this);
        selectWeekDialog.setData(weekSel);
        selectWeekDialog.setSelectAddressCallBack(new SelectWeekDialog.SelectAddressCallBack() {
            @Override
            public void onWeekSel(String sel) {
                Logger.d("=====selweek" + sel);
                weekSel = sel;
                p01AuthEdWorkTimeTv.setText(getShowWeek(sel));
            }
        });
        selectWeekDialog.showSelDialog();
    }

    /**
     * Converts the server's hex text to bits: only the first byte is used, its bit text from
     * P01CmdBuilder is reversed, and the result becomes weekSel. getLoopTimeType reverses the text
     * back before packing it.
     */
    String getWeekSelListStr(String time) {
        Logger.d("====getWeekSelListStr " + time);
        byte[] b1 = P01CmdBuilder.hexStr2Bytes(time);
        String str = P01CmdBuilder.byteToBit(b1[0]);//byte 转二进制 命令
        StringBuffer sb = new StringBuffer(str);
        String ss = sb.reverse().toString();
        return ss;
    }

    /**
     * Inverse of getWeekSelListStr: the weekSel text is reversed, packed into one byte and written
     * as hex for the dcycletype field.
     */
    String getLoopTimeType(String strWeek) {//把选择好的strWeek转换成指令
        StringBuffer stringBuffer = new StringBuffer(strWeek);
        byte weekByteL = P01CmdBuilder.bit2byte(stringBuffer.reverse().toString());
        String weekHexStr = P01CmdBuilder.byteToHex(weekByteL);
        return weekHexStr;
    }

    /**
     * Builds the weekday label. Only the exact value "11111110" gives the every-day text.
     * Otherwise indices 1 to 5 all set give the workday text, or else each set day is added with
     * "、"; then indices 0 and 6 both set add the weekend text, or else each is added on its own.
     * Example "01000101": Monday and Friday are added, index 0 and 6 are clear, and the trailing
     * "、" is removed to leave two names. "11111111" gives workday plus weekend. A string shorter
     * than seven characters makes substring throw.
     */
    private String getShowWeek(String weekSel) {
        Logger.d("=====getShowWeek" + weekSel);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.sund));
        list.add(getString(R.string.mond));
        list.add(getString(R.string.tusd));
        list.add(getString(R.string.wend));
        list.add(getString(R.string.thrd));
        list.add(getString(R.string.frid));
        list.add(getString(R.string.satd));
        String strWeek = "";
        if (weekSel.equals("11111110")) {
            return getString(R.string.everyd);
        } else {
            if (weekSel.substring(1, 6).equals("11111")) {//判断是否全选
                strWeek = getString(R.string.workd) + "、";
            } else {
                for (int i = 1; i < 6; i++) {
                    String one = weekSel.charAt(i) + "";
                    if (one.equals("1")) {
                        strWeek = strWeek + list.get(i) + "、";
                    }
                }
            }

            if (weekSel.substring(0, 1).equals("1") && weekSel.substring(6, 7).equals("1")) {//判断是否全选
                strWeek = strWeek + getString(R.string.weekend);
            } else {
                if (weekSel.substring(0, 1).equals("1")) {
                    strWeek = strWeek + list.get(0);
                }
                if (weekSel.substring(6, 7).equals("1")) {
                    strWeek = strWeek + list.get(6);
                }
            }
        }
        Logger.d("=====星期选择==" + strWeek);
        // Removes the separator left after the last day when the string ends with a weekday name
        // rather than a weekend name.
        if (strWeek.endsWith("、")) {
            strWeek = strWeek.substring(0, strWeek.length() - 1);
        }
        Logger.d("=====星期选择==" + strWeek);
        return strWeek;
    }

    /**
     * Builds a new confirmation dialog when none is cached or when the cached one is showing;
     * otherwise it reuses the cached dialog with new text.
     */
    private void showDel(String reson) {
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(reson);
            RelativeLayout btn_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            RelativeLayout btn_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            // The rel_check_call view only closes the dialog and clears the cache.
            btn_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
            // The rel_check_cancel view closes the dialog and then sends the delete request.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    delAuth();

                }
            });
            delDialog.show();
        } else {
            tv_msg.setText(reson);
            delDialog.show();
        }
    }

    /**
     * Checks and sends the edited authorization. Type "1" rejects a start after the end, and type
     * "2" rejects startHour above endHour, so equal hours pass; either failure shows a toast and
     * sends nothing.
     */
    public void edAuht() {
        String startTime = "", endTime = "";
        String token = SharePrefUtil.getString("token", "");
        String seledMid = SharePrefUtil.getString("member", "");
        if (p01authData.getDsharetype().equals("1")) {
            if (startDate.after(endDate)) {
                ToastUtil.showToast(this, getString(R.string.e_big_s));
                return;
            }

        }
        if (p01authData.getDsharetype().equals("2")) {
            if (startHour > endHour) {
                ToastUtil.showToast(this, getString(R.string.e_big_s));
                return;
            }
        }

        // For type "1" the dates are formatted by TimeUtils; the other types keep empty strings
        // for these fields.
        if (p01authData.getDsharetype().equals("1")) {
            startTime = TimeUtils.getAuthTimes(startDate);
            endTime = TimeUtils.getAuthTimes(endDate);
        }

        final Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", p01authData.getId());
        requestMap.put("dstarttime", startTime);
        requestMap.put("dendtime", endTime);

        // Type "2" sends the encoded weekday byte and "start#end" hours, for example "8#18", and
        // drops the absolute time fields from the body.
        if (p01authData.getDsharetype().equals("2")) {
            Logger.d("======weekSel " + weekSel);
            requestMap.put("dcycletype", getLoopTimeType(weekSel));
            requestMap.put("dcycletime", startHour + "#" + endHour);
            requestMap.remove("dstarttime");
            requestMap.remove("dendtime");

        }
        requestMap.put("dsharetype", p01authData.getDsharetype());
        // Every function flag is sent as "0" on each save.
        requestMap.put("temppassfunction", "0");
        requestMap.put("fingerfunction", "0");
        requestMap.put("passfunction", "0");
        requestMap.put("cardfunction", "0");
        requestMap.put("adminuserfunction", "0");
        JSONObject jsonObject = new JSONObject(requestMap);
        Logger.d("edAuht====" + jsonObject.toString());
        // The token is appended straight onto the editAuth address, and the member id follows as a
        // query parameter; the logged address leaves the token out.
        String url = P01Url.editAuth + token + "&mid=" + seledMid;
        Logger.d("edAuhtdurl====" + P01Url.editAuth + "&mid=" + seledMid);
        showLoading(getString(R.string.loading));
        // The loading indicator is stopped in both callbacks; isSuccess equal to 1 counts as
        // saved, and any other value passes the error code to Util.getError.
        OkGo.<String>put(url).upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("editDevice====" + response.body());
                        stopLoading();
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.change_msg_success));
                        } else {
                            Util.getError(responses.getErrorCode());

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
     * Sends only the authorization id in a DELETE request, with no loading indicator. On success
     * the screen finishes and a toast is shown; a failure response passes the error code to
     * Util.getError.
     */
    public void delAuth() {
        String token = SharePrefUtil.getString("token", "");
        String seledMid = SharePrefUtil.getString("member", "");
        final Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("id", p01authData.getId());
        JSONObject jsonObject = new JSONObject(requestMap);
        Logger.d("delDevice====" + jsonObject.toString());
        String url = P01Url.delAuth + token + "&mid=" + seledMid;
        Logger.d("delDeviceurl====" + P01Url.delAuth + "&mid=" + seledMid);
        OkGo.<String>delete(url).upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delDevice back====" + response.body());
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            finish();
                            ToastUtil.showToast(context, getString(R.string.auth_ed_del_success));
                        } else {
                            Util.getError(responses.getErrorCode().toString());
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
