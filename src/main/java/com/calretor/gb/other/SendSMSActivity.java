/*
 * Lets the user type or pick a phone number, then hands the message from the "msg" extra to an
 * external messaging app through an ACTION_VIEW smsto intent. It also picks a country code from
 * CountryListActivity, sets start and end times with one shared time picker, and toggles a
 * checkbox. Pressing enter shows a non-cancellable loading dialog and schedules an 8-second timer
 * task that posts message 10 to a main-thread handler to dismiss it. A SENT_SMS_ACTION broadcast
 * with RESULT_OK dismisses the dialog sooner and cancels the timer. Both receivers are registered
 * in onCreate and unregistered in onDestroy, which also stops the timer.
 */
package com.calretor.gb.other;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.util.CountryUtils;
import com.calretor.util.ToastUtil;
import com.calretor.view.BaseDialog;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;
import com.tuya.smart.sdk.TuyaSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SendSMSActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    private String TAG = "SendPswMsgActivity";
    private Context context;
    private EditText edt_user_phone;
    private TextView tv_s_time;
    private TextView tv_d_time;
    private RelativeLayout rel_back;
    private RelativeLayout rel_yong_psw;
    private RelativeLayout rel_sel_s,rel_sel_d,rel_lxr;
    private RelativeLayout rel_show_phone;
    private Button btn_enter;
    private CheckBox cb_del;
    private TextView tv_msg;
    private Dialog loadingDialog;
    private TextView  tv_phone;
    private String mCountryName, mCountryCode;
    /**
     * One picker serves both time rows; time1 records which row opened it.
     */
    TimePickerDialog mDialogAll;
    private String number;
    /**
     * Formats picked times as year-month-day with 24-hour time and seconds, in the default time
     * zone.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * True routes the picked time to tv_s_time and false routes it to tv_d_time.
     */
    private boolean time1 = true;
    /**
     * A Timer runs its tasks on a background thread, so the task posts to handler instead of
     * touching views.
     */
    private Timer timer = new Timer();
    /**
     * Holds the pending timeout so that either the sent receiver or the handler can cancel it and
     * clear it.
     */
    private TimerTask timerTask;
    private BroadcastReceiver sentReceiver, deliverReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_psw_msg);
        context = this;
        // Field initializers run before onCreate, so an absent extra replaces the empty default
        // with null.
        msg = getIntent().getStringExtra("msg");
        // sentIntent and deliverIntent are field initializers and already exist here; both use
        // request code 0 and no flags.
        sentPI = PendingIntent.getBroadcast(context,0,sentIntent,0);
        deliverPI = PendingIntent.getBroadcast(context,0,deliverIntent,0);
        // initView must find the views before initData attaches listeners to them.
        initView();
        initData();
        initCountryInfo();
        // The picker is built once here and reused each time either time row is tapped.
        initTimer();

        // The receiver is stored in a field so that onDestroy can unregister this same instance.
        context.registerReceiver(sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only RESULT_OK is handled; any other result code leaves the dialog to the
                // 8-second timeout.
                switch (getResultCode()){
                    case Activity.RESULT_OK:
                        if (loadingDialog!=null&&loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (timerTask!=null){
                            timerTask.cancel();
                            timerTask = null;
                        }
                        // runOnUiThread runs the toast at once when the caller is already on the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(SendSMSActivity.this.context,getString(R.string.msg_send_success));
                            }
                        });
                        break;
                }
            }
        },new IntentFilter(SENT_SMS_ACTION));

        // The delivery receiver shows a toast for any result code and leaves the dialog and timer
        // alone.
        context.registerReceiver(deliverReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(SendSMSActivity.this.context,getString(R.string.msg_had_receive));
                    }
                });

            }
        },new IntentFilter(DELIVERED_SMS_ACTION));
    }

    private void initTimer() {
        // The wheel range is 630720000000 ms (7300 days, or twenty 365-day years) on either side
        // of the current time, which is taken when the picker is built; Type.ALL shows wheels from
        // year down to minute.
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId(getString(R.string.cancel))
                .setSureStringId(getString(R.string.enter))
                .setTitleStringId("")
                .setYearText(getString(R.string.year))
                .setMonthText(getString(R.string.month))
                .setDayText(getString(R.string.day))
                .setHourText(getString(R.string.hour))
                .setMinuteText(getString(R.string.minute))
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - 630720000000L)
                .setMaxMillseconds(System.currentTimeMillis() + 630720000000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.main_color))
                .setWheelItemTextSize(15)
                .build();
    }

    /**
     * If a dialog exists and is hidden, only its text changes before it is shown again; in every
     * other case, including null or already showing, a new non-cancellable dialog is built and
     * assigned.
     */
    private void LoadingShow(String msg) {
        if (loadingDialog!=null&&!loadingDialog.isShowing()){
            tv_msg.setText(msg);
            loadingDialog.show();
        }else{
            loadingDialog = new BaseDialog(context,R.style.MyDialogStyle);
            loadingDialog.setContentView(R.layout.dialog_connecting);
            loadingDialog.setCancelable(false);
            // tv_msg belongs to the dialog's layout, so it is looked up through the dialog and not
            // the activity.
            tv_msg = (TextView) loadingDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            loadingDialog.show();
        }
    }

    /**
     * Falls back to the default country when the stored key is empty or null; a pick from the
     * country list later overwrites both values.
     */
    private void initCountryInfo() {
        String mCountryKey = CountryUtils.getCountryKey(TuyaSdk.getApplication());
        if (!TextUtils.isEmpty(mCountryKey)) {
            mCountryName = CountryUtils.getCountryTitle(mCountryKey);
            mCountryCode = CountryUtils.getCountryNum(mCountryKey);
        } else {
            String mDefaultCountry = CountryUtils.getCountryDefault(TuyaSdk.getApplication());
            mCountryName = CountryUtils.getCountryTitle(mDefaultCountry);
            mCountryCode = CountryUtils.getCountryNum(mDefaultCountry);
        }
    }

    /**
     * Each view shares this one listener, and onClick dispatches by view id.
     */
    private void initData() {
        btn_enter.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        rel_sel_d.setOnClickListener(this);
        rel_sel_s.setOnClickListener(this);
        rel_yong_psw.setOnClickListener(this);
        rel_show_phone.setOnClickListener(this);
        rel_lxr.setOnClickListener(this);
    }

    private void initView() {
        btn_enter = (Button) findViewById(R.id.btn_enter);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_yong_psw = (RelativeLayout) findViewById(R.id.rel_yong_psw);
        rel_sel_d = (RelativeLayout) findViewById(R.id.rel_sel_d);
        rel_sel_s = (RelativeLayout) findViewById(R.id.rel_sel_s);
        tv_s_time = (TextView) findViewById(R.id.tv_s_time);
        tv_d_time = (TextView) findViewById(R.id.tv_d_time);
        cb_del = (CheckBox) findViewById(R.id.cb_del);
        edt_user_phone = (EditText) findViewById(R.id.edt_user_phone);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        rel_show_phone = (RelativeLayout) findViewById(R.id.rel_show_phone);
        rel_lxr = (RelativeLayout) findViewById(R.id.rel_lxr);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
        // Cancelling ends the timer's thread; a cancelled Timer cannot take new tasks.
        timer.cancel();
        // Pairs with the two registerReceiver calls in onCreate.
        context.unregisterReceiver(sentReceiver);
        context.unregisterReceiver(deliverReceiver);

    }

    /**
     * The same string is used both as the pending intent action and as the receiver's filter, so
     * the two must match.
     */
    String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    Intent sentIntent = new Intent(SENT_SMS_ACTION);
    PendingIntent sentPI;
    private String msg = "";
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_lxr:
                // Picks one phone entry from the contacts provider; the result returns to
                // onActivityResult with request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK);

                intent.setType("vnd.android.cursor.dir/phone_v2");

                startActivityForResult(intent, 1);

                break;
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_sel_d:
                // false makes onDateSet write the picked time to tv_d_time.
                time1 = false;
                mDialogAll.show(getSupportFragmentManager(), "all");
                break;
            case R.id.rel_sel_s:
                time1 = true;
                mDialogAll.show(getSupportFragmentManager(), "all");
                break;
            case R.id.rel_yong_psw:
                // Tapping the row flips the checkbox, so the whole row acts as its touch target.
                if (cb_del.isChecked()){
                    cb_del.setChecked(false);
                }else{
                    cb_del.setChecked(true);
                }
                break;
            case R.id.rel_show_phone:
                Intent intent1 = new Intent(context, CountryListActivity.class);
                // Request code 2 marks the country list result in onActivityResult.
                startActivityForResult(intent1, 2);
                break;

            case R.id.btn_enter:
                String phone = edt_user_phone.getText().toString();
                // Only an empty field is refused; text with only spaces is not trimmed and is
                // passed on as a number.
                if("".equals(phone)||phone==null){
                    ToastUtil.showToast(context,getString(R.string.phone_empty));
                }else{
                    // The messaging app is opened first, and then the loading dialog is shown over
                    // this activity.
                    sendSMS(phone,msg);
                    LoadingShow(getString(R.string.Loading));

                    // Dismiss the loading dialog if no result arrives within 8 seconds
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(10);
                        }
                    };
                    // A one-shot task after 8000 ms; pressing enter again overwrites timerTask
                    // with the new task.
                    timer.schedule(timerTask, 8000);
                }
                break;
        }
    }

    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
    PendingIntent deliverPI;
    /**
     * Passes the number and body as the "address" and "sms_body" extras; startActivity throws
     * ActivityNotFoundException if no activity matches.
     */
    public void sendSMS(String phoneNumber, String message) {
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("address", phoneNumber);
        intent.putExtra("sms_body", message);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on that
     * thread's looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 10 is the only code sent, and only by the timeout task.
            if (msg.what==10){
                if (loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (timerTask!=null){
                    timerTask.cancel();
                    timerTask = null;
                }
            }
        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // data is null when the user leaves the picker without choosing.
                if (data == null)
                    return;
                Uri contactData = data.getData();
                // For a phone row, data1 holds the number; display_name is requested but not read.
                String[] projection = {"display_name", "data1"};
                Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                if (cursor != null) {
                    // Only the first row is read, since the picker returns a single entry.
                    cursor.moveToFirst();
                    // Spaces are stripped, e.g. "12 34 56" becomes "123456".
                    number = cursor.getString(cursor.getColumnIndex("data1")).replace(" ","");
                    Logger.d("====phone=" + number);
                    edt_user_phone.setText(number);
                    cursor.close();

                }
                break;
            case 2:
                // Only a confirmed pick changes the country; the code is shown with a plus sign,
                // e.g. "86" shows as "+86".
                if (resultCode == RESULT_OK) {
                    String countryName = data.getStringExtra("COUNTRY_NAME");
                    String countryCode = data.getStringExtra("PHONE_CODE");
                    mCountryName = countryName;
                    mCountryCode = countryCode;
                    tv_phone.setText("+" + countryCode);
                }
                break;


        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String text = getDateToString(millseconds);
        if (time1){
            tv_s_time.setText(text);
        }else{
            tv_d_time.setText(text);
        }
    }

    /**
     * Wraps the epoch milliseconds in a Date and formats it with the shared sf pattern.
     */
    public String getDateToString(long time) {
        Date d = new Date(time);
        return sf.format(d);
    }
}
