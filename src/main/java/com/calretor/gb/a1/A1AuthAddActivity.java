/*
 * Lets a user grant another account (a phone number or email) access to the device passed in the
 * intent, either forever or for a limited hour range, at a chosen user level, by posting a JSON
 * request and then opening a detail screen for the returned user. onCreate reads "did" and the
 * "lock" bean, binds views, builds two bottom dialogs and one hour picker, and sets default times.
 * The picker callback and onDateSet both write the shared startt/endt values and the visible time
 * labels, and the isSelStartTime flag decides which side they write. The save branch of onClick
 * validates the form by comparing label texts with string resources and then calls shareDevice,
 * which reads the time labels again. Picking a contact fills the account and name fields through
 * onActivityResult.
 */
package com.calretor.gb.a1;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.AddAuthorReturnBean;
import com.calretor.bean.NetDeviceBean;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.CountryUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectChangeListener;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;
import com.tuya.smart.sdk.TuyaSdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick handles every row and button click by view id; the OnDateSetListener callback
 * updates the same time state as the picker built in intiTimePicker.
 */
public class A1AuthAddActivity extends BaseActivity implements View.OnClickListener,OnDateSetListener {
    public static String TAG = "AddNewAuthorizeActivity";
    private RelativeLayout linear_add_type, rel_show_phone, rel_share_type, rel_lxr,rel_back;
    private View line_4,line_3;
    private Button btn_save;
    private String mCountryName;
    private String mCountryCode;
    private EditText edt_user_phone, et_authorize_name;
    /**
     * Device id from the intent extra, sent unchanged as the "did" parameter.
     */
    private String did;
    private TextView tv_phone, tv_add_type, tv_start_time, tv_end_time, tv_user_type;
    private LinearLayout linear_work_time, linear_end_time;
    private Context context;
    /**
     * Dates the picker reopens at for each side; they are kept apart from the startt/endt
     * millisecond values that the save branch compares.
     */
    Date startDate,endDate;
    private Dialog timeTypeSelDialog, userTypeDialog;
    /**
     * Epoch milliseconds of the chosen start and end; the limited-grant check only accepts startt
     * < endt.
     */
    private long startt, endt;
    /**
     * Taken from the "lock" extra; its dtype and mdrole values decide the request values and which
     * dialog options are shown.
     */
    private NetDeviceBean.DataBean lockBean;
    private TimePickerView pvTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_authorize);
        // Asks for contacts access at start; a later contact pick checks the permission again
        // through checkSelfPermission.
        Util.getPermission(this, Manifest.permission.READ_CONTACTS);
        context = this;
        did = getIntent().getStringExtra("did");
        // The "lock" extra must be present and be a NetDeviceBean.DataBean, because the next line
        // and initUserTypeDialog dereference it at once.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        Logger.d("======授权等级:" + lockBean.getMdrole());
        // initView must run first: initData, the dialogs and the picker all use the view fields it
        // assigns, and initUserTypeDialog also reads lockBean.
        initView();
        initData();
        initCountryInfo();
        initTimeTypeDialog();
        initUserTypeDialog();
        intiTimePicker();
        // Defaults are set after initData so the values match the default start and end labels,
        // which come from the matching Util text helpers.
        startt=Util.getTimeD().getTime();
        endt=Util.getTimeLateDayD().getTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_show_phone:
                // If access is not yet granted, this call requests it with code 10 and returns
                // false, so the user has to tap again after granting it.
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS, 10)) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // Request code 0 sends the picked contact to case 0 of onActivityResult.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.rel_back:
                finish();
                break;
            case R.id.linear_add_type:
                showTimeTypeDialog();
                break;
            case R.id.linear_work_time:
                showTimePick(true);
                break;
            case R.id.linear_end_time:
                showTimePick(false);
                break;
            case R.id.rel_share_type:
                showUserTypeDialog();
                break;
            case R.id.btn_save:
                String strPhoneCode = edt_user_phone.getText().toString().trim();
                String strOpenType = tv_add_type.getText().toString();
                String startTime = tv_start_time.getText().toString();
                String endTime = tv_end_time.getText().toString();
                String userType = tv_user_type.getText().toString();
                String strName = et_authorize_name.getText().toString();
                // An empty account shows phone_empty; a non-empty one must pass either the mobile
                // check or the email check before anything is sent.
                if (!"".equals(strPhoneCode)) {
                    if (!Util.isMobile(strPhoneCode) && !Util.isEmail(strPhoneCode)) {
                        ToastUtil.showToast(context, getString(R.string.user_format_error));
                        return;
                    }
                    // The grant kind is read from the label text that the time-type dialog sets;
                    // if the label matches neither forever nor limit, nothing is sent and no
                    // message is shown.
                    if (getString(R.string.forever).equals(strOpenType)) {
                        // dtype 11, 14 and 21 all send share type "0"; any other dtype sends
                        // nothing.
                        if (lockBean.getDtype()==11) {
                            //永久授权
                            shareDevice(strPhoneCode, "0", did,userType,strName);

                        } else if (lockBean.getDtype()==14) {
                            //永久授权
                            shareDevice(strPhoneCode, "0", did,userType,strName);

                        }else if(lockBean.getDtype()==21){
                            shareDevice(strPhoneCode, "0", did,userType,strName);
                        }
                    } else if (getString(R.string.limit).equals(strOpenType)) {
                        //限时授权
                        if(getString(R.string.select_s_time).equals(startTime)){
                            ToastUtil.showToast(context, getString(R.string.select_s_time));
                            return;
                        }

                        if(getString(R.string.select_e_time).equals(endTime)){
                            ToastUtil.showToast(context, getString(R.string.select_e_time));
                            return;
                        }
                         // The check compares milliseconds, not label text: a start at 10:00 and
                         // an end at 09:00 on the same day gives startt > endt and shows e_big_s,
                         // and equal values are rejected too.
                         if (startt < endt) {
                            if (lockBean.getDtype()==11) {
                                shareDevice(strPhoneCode, "1", did, userType,strName);
                            } else if (lockBean.getDtype()==14) {
                                shareDevice(strPhoneCode, "1", did, userType,strName);
                            }else if(lockBean.getDtype()==21){
                                shareDevice(strPhoneCode, "1", did,userType,strName);
                            }
                        } else {
                            ToastUtil.showToast(context, getString(R.string.e_big_s));
                            return;
                        }
                    }
                } else {
                    ToastUtil.showToast(context, getString(R.string.phone_empty));
                }
                break;
        }
    }

    /**
     * Builds one picker that serves both the start and the end field; the isSelStartTime flag at
     * the time of selection decides which field it updates.
     */
    private void intiTimePicker() {
        startDate=new Date();
        // The default end is now plus 24*60*60*1000 = 86,400,000 ms, one day later.
        endDate=new Date(System.currentTimeMillis()+24*60*60*1000);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if(isSelStartTime){
                    startt=date.getTime();
                    startDate=date;
                    // The label keeps hour precision only: getTimes gives "yyyy-MM-dd HH", and
                    // ":00:00" is appended, so a pick at 14:37 reads "<date> 14:00:00", while
                    // startt keeps the picked Date's full milliseconds.
                    tv_start_time.setText(getTimes(date)+":00:00");
                }else {
                    endt=date.getTime();
                    endDate=date;
                    tv_end_time.setText(getTimes(date)+":00:00");
                }

            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .isCyclic(true)//是否循环滚动
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)//是否显示为对话框样式

                .build();
        Dialog mDialog = pvTime.getDialog();

        // Places the picker content full width at the bottom of its dialog; the window gravity and
        // animation below match that placement.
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
    boolean isSelStartTime=true;
    /**
     * The flag must be set before show() so that the shared callback writes the right side; the
     * picker opens at the date last chosen for that side.
     */
    void showTimePick(boolean isStartTime){
        isSelStartTime=isStartTime;
        Calendar calendar= Calendar.getInstance();
        if(isSelStartTime){
            calendar.setTime(startDate);
            pvTime.setDate(calendar);
        }else{
            calendar.setTime(endDate);
            pvTime.setDate(calendar);
        }
        pvTime.show();
    }
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String text = getDateToString(millseconds);
        if(isSelStartTime){
            startt=millseconds;
            tv_start_time.setText(text);
        }else {
            endt=millseconds;
            tv_end_time.setText(text);
        }

    }

    public String getDateToString(long time) {
        Date d = new Date(time);
        // A new formatter on each call, using the default locale and time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    /**
     * 获取小时
     */
    private String getTimes(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        return format.format(date);
    }

    /**
     * Builds the forever/limited chooser as a dialog at the bottom of the screen, as wide as the
     * screen and as tall as the y150 dimension.
     */
    private void initTimeTypeDialog() {
        timeTypeSelDialog = new BaseDialog(context, R.style.MyDialogStyle);
        timeTypeSelDialog.setCancelable(true);
        timeTypeSelDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_type, null);
        Window window = timeTypeSelDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = (int) getResources().getDimension(R.dimen.y150);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(width, height);
        timeTypeSelDialog.setContentView(view, p);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setAttributes(params);
        RelativeLayout rel_cancel = (RelativeLayout) view.findViewById(R.id.rel_cancel);
        RelativeLayout rel_dc = (RelativeLayout) view.findViewById(R.id.rel_dc);
        RelativeLayout rel_yj = (RelativeLayout) view.findViewById(R.id.rel_yj);
        RelativeLayout rel_xs = (RelativeLayout) view.findViewById(R.id.rel_xian);

        // Limited: shows both time rows and their separators, and sets the label that the save
        // branch compares against R.string.limit.
        rel_xs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_work_time.setVisibility(View.VISIBLE);
                linear_end_time.setVisibility(View.VISIBLE);
                line_3.setVisibility(View.VISIBLE);
                line_4.setVisibility(View.VISIBLE);
                tv_add_type.setText(getString(R.string.limit));
                timeTypeSelDialog.dismiss();
            }
        });
        // Forever: hides the time rows again; startt/endt keep their values but are not used for a
        // forever grant.
        rel_yj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                linear_work_time.setVisibility(View.GONE);
                linear_end_time.setVisibility(View.GONE);
                line_3.setVisibility(View.GONE);
                line_4.setVisibility(View.GONE);
                tv_add_type.setText(getString(R.string.forever));
                timeTypeSelDialog.dismiss();
            }
        });

        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeTypeSelDialog.dismiss();

            }
        });
    }

    /**
     * Builds the user-level chooser; the label text chosen here is what shareDevice maps to an
     * mdrole value.
     */
    private void initUserTypeDialog() {
        userTypeDialog = new BaseDialog(context, R.style.MyDialogStyle);
        userTypeDialog.setCancelable(true);
        userTypeDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_type, null);
        Window window = userTypeDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        userTypeDialog.setContentView(view, p);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setAttributes(params);
        RelativeLayout rel_cancel = (RelativeLayout) view.findViewById(R.id.rel_cancel);
        // The variable rel_dc holds the rel_xian row in this layout; tapping it selects
        // level_1_detail.
        RelativeLayout rel_dc = (RelativeLayout) view.findViewById(R.id.rel_xian);
        RelativeLayout rel_yj = (RelativeLayout) view.findViewById(R.id.rel_yj);
        // For dtype 21 the row that selects level_2_detail is hidden.
        if(lockBean.getDtype()== 21){
            rel_yj.setVisibility(View.GONE);
        }else {
            rel_yj.setVisibility(View.VISIBLE);
        }
        //判断，如果是二级，就不显示二级授权了
        if(lockBean.getMdrole()!=3){
            rel_dc.setVisibility(View.VISIBLE);
        }else {
            rel_dc.setVisibility(View.GONE);

        }
        //设备类型14不显示二级授权
        if(lockBean.getDtype()==14 || lockBean.getMdrole()==3){
            rel_dc.setVisibility(View.GONE);
        }else {
            rel_dc.setVisibility(View.VISIBLE);

        }
        rel_dc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userTypeDialog.dismiss();
                tv_user_type.setText(getString(R.string.level_1_detail));
            }
        });

        rel_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userTypeDialog.dismiss();
                tv_user_type.setText(getString(R.string.level_2_detail));
            }
        });

        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userTypeDialog.dismiss();

            }
        });
    }

    private void showTimeTypeDialog() {
        // Each dialog is built once in onCreate and reused; the isShowing check keeps a repeated
        // tap from showing it twice.
        if (timeTypeSelDialog != null) {
            if (!timeTypeSelDialog.isShowing()) {
                timeTypeSelDialog.show();
            }
        }
    }

    private void showUserTypeDialog() {
        if (userTypeDialog != null) {
            if (!userTypeDialog.isShowing()) {
                userTypeDialog.show();
            }
        }
    }

    /**
     * Uses the stored country key when there is one, and otherwise the default key; both paths set
     * the name and the dial code.
     */
    private void initCountryInfo() {
        String countryName = CountryUtils.getCountryKey(TuyaSdk.getApplication());
        if (!TextUtils.isEmpty(countryName)) {
            mCountryName = CountryUtils.getCountryTitle(countryName);
            mCountryCode = CountryUtils.getCountryNum(countryName);
        } else {
            String countryKey = CountryUtils.getCountryDefault(TuyaSdk.getApplication());
            mCountryName = CountryUtils.getCountryTitle(countryKey);
            mCountryCode = CountryUtils.getCountryNum(countryKey);
        }
    }


    private void initData() {
        linear_add_type.setOnClickListener(this);
        rel_share_type.setOnClickListener(this);
        linear_work_time.setOnClickListener(this);
        linear_end_time.setOnClickListener(this);
        rel_show_phone.setOnClickListener(this);
        rel_lxr.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        // These default labels are what the placeholder checks in onClick compare against, and
        // what shareDevice sends if the user never opens the picker.
        tv_start_time.setText(Util.getTime2()+":00:00");
        tv_end_time.setText(Util.getTimeLateDay()+":00:00");

    }



    private void initView() {
        line_3 = findViewById(R.id.line_3);
        line_4 = findViewById(R.id.line_4);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        linear_work_time = (LinearLayout) findViewById(R.id.linear_work_time);
        linear_end_time = (LinearLayout) findViewById(R.id.linear_end_time);
        linear_add_type = (RelativeLayout) findViewById(R.id.linear_add_type);
        rel_share_type = (RelativeLayout) findViewById(R.id.rel_share_type);
        btn_save = (Button) findViewById(R.id.btn_save);
        edt_user_phone = (EditText) findViewById(R.id.edt_user_phone);
        et_authorize_name = (EditText) findViewById(R.id.et_authorize_name);
        rel_lxr = (RelativeLayout) findViewById(R.id.rel_lxr);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_add_type = (TextView) findViewById(R.id.tv_add_type);
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        rel_show_phone = (RelativeLayout) findViewById(R.id.rel_show_phone);
    }


    /**
     * Builds the share request from the form. The member id and token come from shared
     * preferences, with "" when absent, and are appended to the URL query.
     */
    private void shareDevice(String account, String dsharetype, String deviceId,String userType,String authorizeName) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("did", deviceId);
        params.put("maccount", account);
        params.put("dsharetype", dsharetype);
        params.put("maccountname", authorizeName);
        // level_1_detail sends mdrole "2" when the lock's mdrole is 1 and "3" when it is 2; for
        // any other lock mdrole, or when the label matches neither level, no mdrole key is sent.
        // level_2_detail always sends "0".
        if(userType.equals(getString(R.string.level_1_detail))){
            //判断当前选择的用户类型，如果当前选择二级授权，也就是添加1级授权，那么1级用户可以添加2级用户，2级用户不能添加用户
            if(lockBean.getMdrole()==1){
                //创建者添加1级,需要发送服务器2级
                params.put("mdrole", "2");
            }else if(lockBean.getMdrole()==2){
                //一级添加用户
                params.put("mdrole", "3");
            }
        }else if(userType.equals(getString(R.string.level_2_detail))){
            params.put("mdrole", "0");
        }
        // A limited grant sends the label texts such as "<date> 14:00:00", not the startt/endt
        // milliseconds.
        if ("1".equals(dsharetype)) {//限时授权
            String starttime = tv_start_time.getText().toString();
            String endtime = tv_end_time.getText().toString();
            params.put("dstarttime", starttime);
            params.put("dendtime", endtime);

        }

        JSONObject s = new JSONObject(params);
        Logger.d("=====s:" + s.toString());
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, P01Url.shareauthAdd + token + "&mid=" + mid,s,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=====分享设备:" + response.toString());
                        Gson gson = new Gson();
                        AddAuthorReturnBean devicesBean = gson.fromJson(response.toString(), AddAuthorReturnBean.class);
                        // isSuccess 1 opens the detail screen with the returned data; any other
                        // value passes the error code to Util.getError and keeps this screen open.
                        if (devicesBean.getIsSuccess() == 1) {
                            if(BluetoothService.isConnect){
                                BluetoothService.mac.equals(lockBean.getDmac());
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("user",devicesBean.getData());
                            intent.putExtras(bundle);

                            intent.setClass(A1AuthAddActivity.this,A1AuthDetail2Activity.class);
                            // finish() only marks this screen as finishing, so startActivity still
                            // works; the add form is not left behind the detail screen.
                            finish();
                            startActivity(intent);
                        } else {
                            Util.getError(devicesBean.getErrorCode().toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure shows request_fail, and the form stays filled so the
                // user can tap save again.
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        // Volley runs the request on the app-wide queue and calls the listeners above on the main
        // thread, so they can touch views directly.
        MyApplication.getInstance().addToRequestQueue(objectRequest);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A cancelled pick returns no data, so the method returns without changing the
                // fields.
                if (data == null) {
                    return;
                }
                Uri contactData = data.getData();
                Cursor cursor = this.getContentResolver().query(contactData, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // The picker was opened for phone items, so the returned row's _ID is looked
                    // up as Phone._ID to read its number and display name.
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor phone = this.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=" + id,
                            null, null);
                    if (phone != null) {
                        phone.moveToFirst();
                        number = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Spaces and dashes are removed, and anything longer than 11 characters
                        // keeps only its last 11; for example, "+" followed by 12 digits drops the
                        // "+" and the first digit.
                        number = number.replace(" ", "");
                        number = number.replace("-", "");
                        if (number.length() > 11) {
                            number = number.substring(number.length() - 11);
                        }

                        name = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        edt_user_phone.setText(number);
                        et_authorize_name.setText(name);
                    }
                    // Both cursors are closed after reading, including when the phone query
                    // returned null.
                    if (phone != null) {
                        phone.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;

            case 1:
                // Request code 1 only updates the country name and code on RESULT_OK, and shows
                // the code with a leading "+".
                if (resultCode == RESULT_OK) {
                    mCountryName = data.getStringExtra("COUNTRY_NAME");
                    mCountryCode = data.getStringExtra("PHONE_CODE");
                    tv_phone.setText("+" + mCountryCode);

                }
                break;
        }
    }

    /**
     * The number and display name of the last picked contact, after cleanup.
     */
    private String number;
    private String name;

    /**
     * Returns true only when the permission is already granted; otherwise it starts a request with
     * the given code and returns false at once.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        boolean isAllow = false;
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            isAllow = true;
        }
        return isAllow;
    }
}
