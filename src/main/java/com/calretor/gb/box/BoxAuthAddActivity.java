/*
 * Lets the user grant another account access to a device. The account can be typed or picked from
 * contacts, and the grant carries a display name, a permission level and either a permanent or a
 * time-limited window; these are posted as JSON to a share endpoint. onCreate reads a device id
 * and a serialized device bean from the launching Intent, then builds the views, the default
 * times, the country info, two bottom dialogs and the date picker. The dialogs and the picker
 * write their choices into TextViews and the startt/endt fields, and addUser later reads those
 * TextViews back, so the displayed text is the state shared between choosing and submitting. On
 * success the server's returned record is handed to BoxAuthDetailReturnActivity and this screen
 * closes.
 */
package com.calretor.gb.box;

import android.Manifest;
import android.app.Activity;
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
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.CountryUtils;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectChangeListener;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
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
 * 添加授权设备
 *
 */
public class BoxAuthAddActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {
    public static String TAG = "BoxAuthAddActivity";
    private Button btn_save;

    private Context context;
    private EditText et_authorize_name;
    private EditText edt_user_phone;
    private TextView tv_phone, tv_add_type, tv_user_type, tv_start_time, tv_end_time;
    private View line_3, line_4;
    /**
     * Device id from the Intent's "did" extra, sent unchanged as the "did" request parameter.
     */
    private String did;
    private String name;
    private Dialog timeTypeSelDialog;
    private Dialog userTypeDialog;
    private String mCountryName;
    private String mCountryCode;
    /**
     * Device record from the "lock" extra; its getMdrole() and getDtype() decide which levels the
     * level dialog offers and which mdrole value shareDevice sends.
     */
    private NetDeviceBean.DataBean lockBean;
    private RelativeLayout rel_share_type;
    private LinearLayout linear_work_time, linear_end_time;
    private RelativeLayout linear_add_type;
    private RelativeLayout rel_lxr;
    private RelativeLayout rel_show_phone;

    private RelativeLayout rel_back;
    private TimePickerView pvTime;
    /**
     * Set by showTimePick before the picker opens, so the single picker callback knows whether to
     * update the start or the end fields.
     */
    private boolean isSelStartTime = true;//是否选择开始时间
    /**
     * Preset into the picker on the next open; replaced by each confirmed pick in the picker
     * callback.
     */
    Date startDate;//开始时间
    Date endDate;//结束时间
    private String number;
    /**
     * Epoch milliseconds compared in addUser; the request itself sends the label strings, not
     * these longs.
     */
    private long startt;
    private long endt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_authorize);
        // Contacts access is asked for at start; onClick still checks the permission itself before
        // opening the contact picker.
        Util.getPermission(BoxAuthAddActivity.this, Manifest.permission.READ_CONTACTS);
        context = this;
        did = getIntent().getStringExtra("did");
        // The bean must be present: it is dereferenced on the next line and again when the level
        // dialog is built.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        Logger.d("======授权等级:" + lockBean.getMdrole());
        // Order matters: initData writes into views bound by initView, and initUserTypeDialog
        // reads lockBean set above.
        initView();
        initData();
        initCountryInfo();
        initTimeTypeDialog();
        initUserTypeDialog();
        intiTimePicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the views and routes every clickable row to onClick through this Activity as the
     * listener.
     */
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

        linear_add_type.setOnClickListener(this);
        rel_share_type.setOnClickListener(this);
        linear_work_time.setOnClickListener(this);
        linear_end_time.setOnClickListener(this);

        rel_show_phone.setOnClickListener(this);
        rel_lxr.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    /**
     * Labels and millisecond fields come from separate Util calls, so they must agree for the
     * startt > endt check in addUser to match what is shown and sent.
     */
    private void initData() {
        tv_start_time.setText(Util.getTime2() + ":00:00");
        tv_end_time.setText(Util.getTimeLateDay() + ":00:00");
        startt = Util.getTimeD().getTime();
        endt = Util.getTimeLateDayD().getTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_show_phone:
                // When the permission is missing, it is requested with code 10 and nothing else
                // happens on this tap; the user taps again once it is granted.
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS, 10)) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // Request code 0 is the one case 0 of onActivityResult handles.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.btn_save:
                addUser();
                break;
            case R.id.linear_work_time:
                showTimePick(true);
                break;
            case R.id.linear_end_time:
                showTimePick(false);
                break;
            case R.id.linear_add_type:
                showTimeTypeDialog();
                break;
            case R.id.rel_share_type:
                showUserTypeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the picker once; showTimePick reuses it for both start and end.
     */
    private void intiTimePicker() {
        startDate = new Date();
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which still fits in an int before
        // widening.
        endDate = new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 24));
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // One callback serves both fields, so the flag set by showTimePick picks the
                // target.
                if (isSelStartTime) {
                    startt = date.getTime();
                    startDate = date;
                    // The label is cut to the hour with ":00:00" appended, e.g. a pick at 14:37
                    // shows as "yyyy-MM-dd 14:00:00", while startt keeps date.getTime() unchanged.
                    tv_start_time.setText(getTimes(date) + ":00:00");
                } else {
                    endt = date.getTime();
                    endDate = date;
                    tv_end_time.setText(getTimes(date) + ":00:00");
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();

        Dialog mDialog = pvTime.getDialog();

        // Full-width content pinned to the bottom with no side margins, so the picker reads as a
        // bottom sheet.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);

        params.leftMargin = 0;
        params.rightMargin = 0;
        pvTime.getDialogContainerLayout().setLayoutParams(params);

        Window dialogWindow = mDialog.getWindow();
        // getWindow() can be null, so the animation and gravity are applied only when a window
        // exists.
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
        }
    }

    /**
     * 显示时间选择器
     *
     * @param isSelStartTime
     */
    void showTimePick(boolean isSelStartTime) {
        // The flag must be set before show(), because the picker callback reads it when the user
        // confirms.
        this.isSelStartTime = isSelStartTime;
        Calendar instance = Calendar.getInstance();
        // Presets the picker to the last chosen date for that side, so reopening resumes where the
        // user left off.
        if (this.isSelStartTime) {
            instance.setTime(startDate);
            pvTime.setDate(instance);
        } else {
            instance.setTime(endDate);
            pvTime.setDate(instance);
        }
        pvTime.show();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String text = getDateToString(millseconds);
        if (isSelStartTime) {
            startt = millseconds;
            tv_start_time.setText(text);
        } else {
            endt = millseconds;
            tv_end_time.setText(text);
        }
    }

    /**
     * A new formatter on each call, using the default locale and time zone; e.g. 0 ms in UTC gives
     * "1970-01-01 00:00:00".
     */
    public String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    private String getTimes(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");

        return simpleDateFormat.format(date);
    }

    /**
     * 选择授权使用时间
     */
    private void initTimeTypeDialog() {
        timeTypeSelDialog = new BaseDialog(context, R.style.MyDialogStyle);
        timeTypeSelDialog.setCancelable(true);
        timeTypeSelDialog.setCanceledOnTouchOutside(true);
        View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_time_type, null);
        Window window = timeTypeSelDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The height comes from a dimension resource while the width is the full display width,
        // giving a fixed-size bottom sheet.
        int height = (int) getResources().getDimension(R.dimen.y150);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, height);
        timeTypeSelDialog.setContentView(dialogview, params);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setAttributes(lp);


        RelativeLayout rel_cancel = (RelativeLayout) dialogview.findViewById(R.id.rel_cancel);
        RelativeLayout rel_dc = (RelativeLayout) dialogview.findViewById(R.id.rel_dc);
        RelativeLayout rel_yj = (RelativeLayout) dialogview.findViewById(R.id.rel_yj);
        RelativeLayout rel_xian = (RelativeLayout) dialogview.findViewById(R.id.rel_xian);
        rel_xian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time rows and their divider lines are shown or hidden together, so the
                // limited layout stays consistent.
                linear_work_time.setVisibility(View.VISIBLE);
                linear_end_time.setVisibility(View.VISIBLE);
                line_3.setVisibility(View.VISIBLE);
                line_4.setVisibility(View.VISIBLE);
                tv_add_type.setText(getString(R.string.limit));
                timeTypeSelDialog.dismiss();
            }
        });

        rel_yj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                timeTypeSelDialog.dismiss();
            }
        });
    }

    /**
     * 选择授权等级
     */
    private void initUserTypeDialog() {
        userTypeDialog = new BaseDialog(context, R.style.MyDialogStyle);
        userTypeDialog.setCancelable(true);
        userTypeDialog.setCanceledOnTouchOutside(true);
        View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_user_type, null);
        Window window = userTypeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, height);
        userTypeDialog.setContentView(dialogview, params);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setAttributes(lp);


        RelativeLayout rel_cancel = (RelativeLayout) dialogview.findViewById(R.id.rel_cancel);
        RelativeLayout mRelCoLevel = (RelativeLayout) dialogview.findViewById(R.id.rel_xian);
        RelativeLayout mRelAdminLevel = (RelativeLayout) dialogview.findViewById(R.id.rel_yj);
        if (lockBean.getDtype() == 21) {
            mRelAdminLevel.setVisibility(View.GONE);
        } else {
            mRelAdminLevel.setVisibility(View.VISIBLE);
        }
        if (lockBean.getMdrole() != 3) {
            mRelCoLevel.setVisibility(View.VISIBLE);
        } else {
            mRelCoLevel.setVisibility(View.GONE);
        }
        // Runs after the mdrole check and overrides it, so dtype 14 hides the co row even when
        // mdrole is 1 or 2.
        if (lockBean.getDtype() == 14) {
            mRelCoLevel.setVisibility(View.GONE);
        } else if (lockBean.getMdrole() != 3) {
            mRelCoLevel.setVisibility(View.VISIBLE);
        }

        mRelCoLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTypeDialog.dismiss();
                // shareDevice matches this exact text to send an mdrole one above the caller's
                // (1→2, 2→3).
                tv_user_type.setText(getString(R.string.level_1_detail));
            }
        });

        mRelAdminLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTypeDialog.dismiss();
                // shareDevice maps this text to mdrole "0".
                tv_user_type.setText(getString(R.string.level_2_detail));
            }
        });
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTypeDialog.dismiss();
            }
        });
    }

    /**
     * 显示授权时间类型选择框
     **/
    private void showTimeTypeDialog() {
        // The isShowing guard keeps repeated taps from showing the same dialog twice.
        if (timeTypeSelDialog != null && !timeTypeSelDialog.isShowing()) {
            timeTypeSelDialog.show();
        }
    }

    /**
     * 显示授权等级选择框
     **/
    private void showUserTypeDialog() {
        if (userTypeDialog != null && !userTypeDialog.isShowing()) {
            userTypeDialog.show();
        }
    }

    /**
     * Uses the saved country key when there is one, else the default; case 1 of onActivityResult
     * can later replace both values.
     */
    private void initCountryInfo() {
        String countryCurrent = CountryUtils.getCountryKey(TuyaSdk.getApplication());
        if (!TextUtils.isEmpty(countryCurrent)) {
            mCountryName = CountryUtils.getCountryTitle(countryCurrent);
            mCountryCode = CountryUtils.getCountryNum(countryCurrent);
        } else {
            String country = CountryUtils.getCountryDefault(TuyaSdk.getApplication());
            mCountryName = CountryUtils.getCountryTitle(country);
            mCountryCode = CountryUtils.getCountryNum(country);
        }
    }


    /**
     * Validates the form, then calls shareDevice with type "0" for a permanent grant or "1" for a
     * limited one; every failed check shows a toast and sends nothing.
     */
    void addUser() {
        String account = edt_user_phone.getText().toString().trim();
        String type = tv_add_type.getText().toString();
        String timeS = tv_start_time.getText().toString();
        String timeE = tv_end_time.getText().toString();
        String dmessage = tv_user_type.getText().toString();
        String username = et_authorize_name.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(context, getString(R.string.phone_empty));
            return;
        }
        // The trimmed account must pass Util.isMobile or Util.isEmail; either one is enough.
        if (!Util.isMobile(account) && !Util.isEmail(account)) {
            ToastUtil.showToast(context, getString(R.string.user_format_error));
            return;
        }
        // Any label other than forever, including the layout's initial text, takes the
        // time-limited path.
        if (getString(R.string.forever).equals(type)) {
            shareDevice(account, "0", did, dmessage, username);
        } else {
            // These checks fire only if the labels still equal the placeholder strings; initData
            // normally overwrites them with default times.
            if (getString(R.string.select_s_time).equals(timeS)) {
                ToastUtil.showToast(context, getString(R.string.select_s_time));
                return;
            }
            if (getString(R.string.select_e_time).equals(timeE)) {
                ToastUtil.showToast(context, getString(R.string.select_e_time));
                return;
            }
            // Equal times pass: only a start strictly after the end is refused, so startt == endt
            // still shares.
            if (startt > endt) {
                ToastUtil.showToast(context, getString(R.string.e_big_s));
            } else {
                shareDevice(account, "1", did, dmessage, username);
            }
        }
    }


    /**
     * 设备分享
     *
     * @param phone
     * @param shareType
     * @param did
     */
    private void shareDevice(String phone, String shareType, String did, String dmessage, String username) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        String maccount = phone;
        params.put("maccount", maccount);
        params.put("dsharetype", shareType);//0永久 1限时
        params.put("maccountname", username);

        //授权等级
        if (dmessage.equals(getString(R.string.level_1_detail))) {
            if (lockBean.getMdrole() == 1) {
                params.put("mdrole", "2");
            } else if (lockBean.getMdrole() == 2) {
                params.put("mdrole", "3");
            }
        } else if (dmessage.equals(getString(R.string.level_2_detail))) {
            params.put("mdrole", "0");
        }

        // Only limited shares carry times, and they are the displayed label strings, e.g.
        // "yyyy-MM-dd 14:00:00", not startt/endt.
        if ("1".equals(shareType)) {
            String start = tv_start_time.getText().toString();
            String end = tv_end_time.getText().toString();
            params.put("dstarttime", start);
            params.put("dendtime", end);
        }

        // Every value is a String, so the JSON body holds only string fields.
        JSONObject s = new JSONObject(params);
        Logger.d("=====s:" + s.toString());
        // The token and the member id travel in the URL while the share data goes in the body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.shareauthAdd + token + "&mid=" + mid, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====授权设备:" + response.toString());
                // The response can arrive after the screen has closed; such late results are
                // ignored.
                if (BoxAuthAddActivity.this.isFinishing()) return;
                AddAuthorReturnBean addAuthorReturnBean = GsonUtils.fromJson(response.toString(), AddAuthorReturnBean.class);
                // Only isSuccess == 1 counts as success; any other value passes the error code to
                // Util.getError.
                if (addAuthorReturnBean.getIsSuccess() == 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", addAuthorReturnBean.getData());
                    intent.putExtras(bundle);
                    intent.setClass(BoxAuthAddActivity.this, BoxAuthDetailReturnActivity.class);

                    // Finishing before starting the detail screen drops this form from the back
                    // stack, so Back does not reopen it.
                    BoxAuthAddActivity.this.finish();
                    startActivity(intent);
                } else {
                    Util.getError(addAuthorReturnBean.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {//请求失败
            @Override
            public void onErrorResponse(VolleyError error) {
                if (BoxAuthAddActivity.this.isFinishing()) return;
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        // The request runs on the application-wide Volley queue, and the callbacks above are
        // delivered on the main thread.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // 得到手机里的联系人信息
                if (data == null) return;
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                } else {
                    return;
                }
                // The picked Uri is a phone-data row, so its _ID is then used as the Phone._ID
                // filter to read that same row's number and name.
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone._ID + "=" + contactId, null, null);
                if (phone != null) {
                    phone.moveToFirst();

                    number = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Spaces and hyphens are removed, so formatted numbers reach the account field
                    // as digits.
                    number = number.replace(" ", "").replace("-", "");

                    // Keeps the last 11 characters, e.g. "+8612345678901" (14 chars) becomes
                    // "12345678901", dropping a country prefix.
                    if (number.length() > 11) {
                        number = number.substring(number.length() - 11);
                    }
                    name = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    edt_user_phone.setText(number);
                    et_authorize_name.setText(name);
                }
                // Both cursors are closed once their values have been copied into the fields.
                phone.close();
                cursor.close();
                break;
            case 1:
                // Only RESULT_OK updates the country and shows its code with a leading "+".
                if (resultCode == Activity.RESULT_OK) {
                    mCountryName = data.getStringExtra("COUNTRY_NAME");
                    mCountryCode = data.getStringExtra("PHONE_CODE");
                    tv_phone.setText("+" + mCountryCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overloads the platform method with a request code: returns true when the permission is
     * granted, otherwise asks for it and returns false.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }
}
