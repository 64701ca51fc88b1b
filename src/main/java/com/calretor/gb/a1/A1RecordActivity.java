/*
 * Shows the open records of one lock, passed in the Intent extra "lock", and reads new records out
 * of the lock over Bluetooth so they can be uploaded. On each resume, getRecord fetches the server
 * list into logAll and the displayed logTypeList. The popup rows filter logAll by dopentype, and
 * the time header re-sorts the shown list, with down recording the chosen order. Refresh checks
 * GPS and Bluetooth, then connectDevice starts a connection whose progress arrives as broadcasts
 * to receiver. After the lock's time sync, receiver asks for the record count, requests pages of
 * 12 records, collects them in uploadRecordList and hands them to addRecord. A successful upload
 * refetches the server list and sends updateLogNum to the lock 500 ms later.
 */
package com.calretor.gb.a1;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.adapter.ControlLogAdapter;
import com.calretor.application.MyApplication;
import com.calretor.bean.ControlLog;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.bean.UploadRecord;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GpsUtil;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the back, refresh, open-type and open-time header views wired in
 * initData; the popup rows use their own anonymous listeners.
 */
public class A1RecordActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout rel_back;
    private RelativeLayout rel_refresh;
    private RelativeLayout rel_open_type;
    private String TAG = "RecordActivity";
    private RelativeLayout rel_open_time;
    private TextView logType;
    /**
     * When false the shown list is newest first (invertOrderList); when true it is oldest first
     * (invertOrderList2). Every filter re-sorts by this flag, so choosing a filter keeps the
     * current order.
     */
    private boolean down = false;
    private ListView lv_open_log;
    private NetDeviceBean.DataBean lockBean;
    private ControlLogAdapter controlLogAdapter;
    /**
     * Holds the server records left after getRecord drops bad times and dopentype 8, in
     * newest-first order. The filters only read this list and never change it.
     */
    private List<ControlLog.DataBean> logAll = new ArrayList<>();//记录全部
    /**
     * Holds the list the adapter displays. The adapter keeps this very object, so it must be
     * changed in place. The sort helpers sort in place and return the same list, which is why
     * assigning their result back here is harmless.
     */
    private List<ControlLog.DataBean> logTypeList = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Holds the records read from the lock during one refresh. It is cleared only by the refresh
     * click, so comparing its size with totalCount counts just this session's records.
     */
    private List<UploadRecord> uploadRecordList=new ArrayList<>();

    //=================获取记录用到的相关参数==============================
    private String numStr = "";//活动记录条数
    private int totalCount=0;//总条数
    private int pageCount=0;//总页数
    /**
     * This index is 1-based and is also the page number sent in GetLockLog as a decimal string.
     */
    private int currPageIndex=1; //当前页(默认第一页)
    /**
     * Counts up to 12 records per page, then resets for the next page.
     */
    private int currPageNum=0;//当前页已获取条数
    private ImageView img_time_sun;

    /**
     * The receiver is registered before any connection can start. initView must run before
     * initData and initPopWindows, because both use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_log);
        context = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction(BluetoothService.msg);
        intentFilter.addAction(BluetoothService.times);
        intentFilter.addAction(BluetoothService.writeTimeoutAction);
        registerReceiver(receiver, intentFilter);
        initView();
        initData();
        initPopWindows();


    }

    /**
     * Refetches the server list on every return to the screen. lockBean is set in initData during
     * onCreate, which always runs first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getRecord(lockBean.getDid());
    }

    /**
     * Reads the lock passed by the caller. A missing "lock" extra leaves lockBean null, and
     * onResume would then throw a NullPointerException on getDid.
     */
    private void initData() {
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // The adapter is bound to logTypeList itself; later updates only call
        // notifyDataSetChanged.
        controlLogAdapter = new ControlLogAdapter(logTypeList, context);
        lv_open_log.setAdapter(controlLogAdapter);
        rel_open_time.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        rel_refresh.setOnClickListener(this);
        rel_open_type.setOnClickListener(this);
    }

    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_refresh = (RelativeLayout) findViewById(R.id.rel_refresh);
        rel_open_type = (RelativeLayout) findViewById(R.id.rel_open_type);
        img_time_sun = (ImageView) findViewById(R.id.img_time_sun);
        rel_open_time = (RelativeLayout) findViewById(R.id.rel_open_time);
        logType = (TextView) findViewById(R.id.tv_open_type);
        lv_open_log = (ListView) findViewById(R.id.lv_open_log);
    }

    /**
     * Builds the open-type popup once. Each row keeps the logAll records with certain dopentype
     * codes, re-sorts them by the current down flag, notifies the adapter, sets the header text
     * and dismisses the popup.
     */
    private void initPopWindows() {

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_log, null);

        // Making the content view focusable lets it receive the back key in the key listener
        // below.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(
                contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setFocusable(true);
        // Restores full window alpha and dim whenever the popup closes, undoing the fade applied
        // in showAsDropDown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeWindowAlpha(0.8f, 1f);
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup rather than the activity; returning true consumes the key.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    popupWindow.dismiss();
                    changeWindowAlpha(0.8f, 1f);
                    return true;
                }
                return false;
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // A touch that reaches the content view dismisses the popup; returning false
                // leaves the event unconsumed.
                popupWindow.dismiss();
                changeWindowAlpha(0.8f, 1f);
                return false;
            }
        });

        RelativeLayout rel_all = (RelativeLayout) contentView.findViewById(R.id.rel_all);
        rel_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logType.setText(R.string.all);
                popupWindow.dismiss();
                // logTypeList is always a subset of logAll, so equal sizes mean it already shows
                // everything and no rebuild is needed. The header text is reset either way.
                if(logTypeList.size()!=logAll.size()){
                    logTypeList.clear();
                    // Copies the records into the adapter's list rather than replacing the list,
                    // then applies the current order.
                    logTypeList.addAll(logAll);
                    if (down){
                        logTypeList = invertOrderList2(logTypeList);
                    }else {
                        logTypeList = invertOrderList(logTypeList);
                    }
                    controlLogAdapter.notifyDataSetChanged();
                }
            }
        });

        RelativeLayout rel_open_type_finger = (RelativeLayout) contentView.findViewById(R.id.rel_open_type_finger);
        rel_open_type_finger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTypeList.clear();
                for (int i = 0; i < logAll.size(); i++) {
                    // Keeps only records with dopentype 3. The contains check, which relies on
                    // DataBean equality, skips duplicates.
                    if (logAll.get(i).getDopentype() == 3) {
                        if (!logTypeList.contains(logAll.get(i))) {
                            logTypeList.add(logAll.get(i));
                        }
                    }
                }
                // Applies the order the user last chose, so filtering never flips the time sort.
                if (down){
                    logTypeList = invertOrderList2(logTypeList);
                }else {
                    logTypeList = invertOrderList(logTypeList);
                }
                controlLogAdapter.notifyDataSetChanged();
                logType.setText(R.string.finger_open);
                popupWindow.dismiss();
            }
        });

        RelativeLayout rel_open_type_pwd = (RelativeLayout) contentView.findViewById(R.id.rel_open_type_pwd);
        rel_open_type_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTypeList.clear();
                for (int i = 0; i < logAll.size(); i++) {
                    // This row accepts two codes, 2 and 8.
                    if (logAll.get(i).getDopentype() == 2||logAll.get(i).getDopentype()==8) {
                        if (!logTypeList.contains(logAll.get(i))) {
                            logTypeList.add(logAll.get(i));
                        }
                    }
                }
                if (down){
                    logTypeList = invertOrderList2(logTypeList);
                }else {
                    logTypeList = invertOrderList(logTypeList);
                }
                controlLogAdapter.notifyDataSetChanged();
                logType.setText(R.string.psw_open);
                popupWindow.dismiss();
            }
        });

        RelativeLayout rel_open_type_temp = (RelativeLayout) contentView.findViewById(R.id.rel_open_type_temp);
        rel_open_type_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTypeList.clear();
                for (int i = 0; i < logAll.size(); i++) {
                    // Keeps records with dopentype 4.
                    if (logAll.get(i).getDopentype() == 4) {
                        if (!logTypeList.contains(logAll.get(i))) {
                            logTypeList.add(logAll.get(i));
                        }
                    }
                }
                if (down){
                    logTypeList = invertOrderList2(logTypeList);
                }else {
                    logTypeList = invertOrderList(logTypeList);
                }
                controlLogAdapter.notifyDataSetChanged();
                logType.setText(R.string.psw_open);
                popupWindow.dismiss();
            }
        });


        RelativeLayout rel_open_type_app = (RelativeLayout) contentView.findViewById(R.id.rel_open_type_app);
        rel_open_type_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTypeList.clear();
                for (int i = 0; i < logAll.size(); i++) {
                    // Keeps records with dopentype 1.
                    if (logAll.get(i).getDopentype() == 1) {
                        if (!logTypeList.contains(logAll.get(i))) {
                            logTypeList.add(logAll.get(i));
                        }
                    }
                }
                if (down){
                    logTypeList = invertOrderList2(logTypeList);
                }else {
                    logTypeList = invertOrderList(logTypeList);
                }
                controlLogAdapter.notifyDataSetChanged();
                logType.setText(R.string.app_open);
                popupWindow.dismiss();
            }
        });

        RelativeLayout rel_open_type_yijian = (RelativeLayout) contentView.findViewById(R.id.rel_open_type_yijian);
        rel_open_type_yijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTypeList.clear();
                for (int i = 0; i < logAll.size(); i++) {
                    // Keeps records with dopentype 7.
                    if (logAll.get(i).getDopentype() == 7) {
                        if (!logTypeList.contains(logAll.get(i))) {
                            logTypeList.add(logAll.get(i));
                        }
                    }
                }
                if (down){
                    logTypeList = invertOrderList2(logTypeList);
                }else {
                    logTypeList = invertOrderList(logTypeList);
                }
                controlLogAdapter.notifyDataSetChanged();
                logType.setText(R.string.one_open);
                popupWindow.dismiss();
            }
        });

        RelativeLayout rel_open_type_nfc = (RelativeLayout) contentView.findViewById(R.id.rel_open_type_nfc);
        rel_open_type_nfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTypeList.clear();
                for (int i = 0; i < logAll.size(); i++) {
                    // Keeps records with dopentype 6.
                    if (logAll.get(i).getDopentype() == 6) {
                        if (!logTypeList.contains(logAll.get(i))) {
                            logTypeList.add(logAll.get(i));
                        }
                    }
                }
                if (down){
                    logTypeList = invertOrderList2(logTypeList);
                }else {
                    logTypeList = invertOrderList(logTypeList);
                }
                controlLogAdapter.notifyDataSetChanged();
                logType.setText(R.string.nfc_open);
                popupWindow.dismiss();
            }
        });

        RelativeLayout rel_open_type_qiaomen = (RelativeLayout) contentView.findViewById(R.id.rel_open_type_qiaomen);
        rel_open_type_qiaomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTypeList.clear();
                for (int i = 0; i < logAll.size(); i++) {
                    // Keeps records with dopentype 5.
                    if (logAll.get(i).getDopentype() == 5) {
                        if (!logTypeList.contains(logAll.get(i))) {
                            logTypeList.add(logAll.get(i));
                        }
                    }
                }
                if (down){
                    logTypeList = invertOrderList2(logTypeList);
                }else {
                    logTypeList = invertOrderList(logTypeList);
                }
                controlLogAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
                logType.setText(R.string.qiao_open);
            }
        });

        RelativeLayout rel_open_type_create_temp = (RelativeLayout) contentView.findViewById(R.id.rel_open_type_create_temp);
        rel_open_type_create_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logTypeList.clear();
                for (int i = 0; i < logAll.size(); i++) {
                    // Keeps records with dopentype 9.
                    if (logAll.get(i).getDopentype() == 9) {
                        if (!logTypeList.contains(logAll.get(i))) {
                            logTypeList.add(logAll.get(i));
                        }
                    }
                }
                if (down){
                    logTypeList = invertOrderList2(logTypeList);
                }else {
                    logTypeList = invertOrderList(logTypeList);
                }
                controlLogAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
                logType.setText(R.string.create_psws);
            }
        });

    }

    /**
     * Always anchors the popup under rel_open_type, whatever view is passed in, and then fades the
     * window from 1 to 0.8.
     */
    public void showAsDropDown(View v) {
        // 显示在 rel_open_type 控件的下方
        popupWindow.showAsDropDown(rel_open_type);
        changeWindowAlpha(1f, 0.8f);
    }

    /**
     * Animates the window's alpha and dim amount together, in a straight line from start to end
     * over 150 ms. For example, it runs 1 to 0.8 when the popup shows and 0.8 to 1 when it closes.
     * FLAG_DIM_BEHIND is set on every frame so that dimAmount takes effect.
     */
    void changeWindowAlpha(final float start, final float end) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(start, end);
        alphaAnimator.setDuration(150);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = alpha;
                params.alpha = alpha;
                getWindow().setAttributes(params);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // clear listener
                animation.removeAllListeners();
                animation.cancel();
            }
        });
        alphaAnimator.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_open_time:
                // Toggles the shown list between ascending (invertOrderList2) and descending
                // (invertOrderList) time order. The arrow icon follows the down flag.
                if (!down) {
                    logTypeList = invertOrderList2(logTypeList);
                    controlLogAdapter.notifyDataSetChanged();
                    down = true;
                    img_time_sun.setImageResource(R.mipmap.up);
                } else {
                    logTypeList = invertOrderList(logTypeList);
                    controlLogAdapter.notifyDataSetChanged();
                    down = false;
                    img_time_sun.setImageResource(R.mipmap.down);
                }
                break;
            case R.id.rel_refresh:
                // Nothing starts unless GPS and Bluetooth are both on.
                if (checkBle()) {
                    // Clearing first makes the count compared with totalCount start from zero for
                    // this refresh.
                    uploadRecordList.clear();
                    showLoading(getString(R.string.Loading));
                    connectDevice();
                }
                break;
            case R.id.rel_open_type:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showAsDropDown(v);
                }
                break;
        }

    }

    /**
     * Leaving the screen hides the loading indicator and stops any connection attempt through
     * ConnectBleTask.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a popup that is still showing keeps its window from outliving the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // unregisterReceiver throws if the receiver is not registered, so the exception is only
        // logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.d("错误:" + e.toString());
        }
    }

    /**
     * Returns true only when location services are on and Bluetooth is open. GPS is checked first;
     * a failed check shows the GPS dialog or a toast and returns false.
     */
    boolean checkBle() {
        if (!GpsUtil.isOPen(A1RecordActivity.this)) {
            GpsUtil.showGpsDialog(A1RecordActivity.this);
            return false;
        }
        if (!BluetoothService.getInstance().isOpenBle()) {
            ToastUtil.showToast(context, getString(R.string.open_blue));
            return false;
        }
        return true;
    }

    /**
     * Marks the Bluetooth service for A1 commands and starts connecting to the lock's MAC address.
     * ConnectBleTask reports through handler, while connection and data events arrive as
     * broadcasts to receiver.
     */
    public void connectDevice() {
        BluetoothService.needSend = true;
        BluetoothService.getInstance().setDevTypeA1();
        ConnectBleTask.connectDevice(lockBean.getDmac(),handler);
    }

    /**
     * Handles only what values 10 and 20. Both end the loading state with a toast, and other codes
     * are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // 未扫描到设备
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                    // 操作超时
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.control_fail));
                    break;
            }
        }
    };

    /**
     * Drives the record read as a chain of broadcasts: connection status, time sync, record count,
     * then one msg broadcast per record. The action checks run in sequence, and each intent is
     * handled by the branch matching its action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // A status of "true" stops the connect task. A status of "false" disconnects,
                // stops the task and ends the loading state.
                if (intent.getStringExtra("status").equals("true")) {
                    ConnectBleTask.stopConnectTask();
                }
                if (intent.getStringExtra("status").equals("false")) {
                    BluetoothService.getInstance().disconnectPeripheral();
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                }
            }

            // Once the lock's time is synced, asks the lock for its record count, which comes back
            // as a msg broadcast carrying logNum.
            if (intent.getAction().equals(BluetoothService.times)) {
                Logger.d("======同步时间完成-->获取记录");
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.GetLockLogPage(MyApplication.userNo));
            }

            if (intent.getAction().equals(BluetoothService.msg)) {
                //1.接收记录数量
                if(intent.getStringExtra("logNum")!=null&&!"".equals(intent.getStringExtra("logNum"))){
                    // An "error" count ends the refresh with a failure toast.
                    if("error".equals(intent.getStringExtra("logNum"))){
                        ConnectBleTask.stopConnectTask();
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.control_fail));
                        return;
                    }
                    numStr=intent.getStringExtra("logNum");
                    // A count of "0000" means there are no records to read, so nothing is
                    // requested or uploaded.
                    if("0000".equals(numStr)){
                        Logger.d("=======没有未读记录-->完成");
                        ToastUtil.showToast(context, getString(R.string.record_no_log));
                        ConnectBleTask.stopConnectTask();
                        stopLoading();
                        return;
                    }else{
                        //2.计算总页数
                        pageCount=0;
                        // Resets page tracking for this read. uploadRecordList is not cleared
                        // here, only by the refresh click.
                        currPageIndex=1;
                        currPageNum=0;
                        // The count is parsed as decimal, and pages hold 12 records, rounded up.
                        // For example, "0025" gives totalCount 25, and 25 % 12 = 1, so pageCount
                        // is 3; "0024" gives exactly 2 pages.
                        totalCount=Integer.parseInt(numStr);
                        if (totalCount % 12 != 0) {
                            //有零头
                            pageCount = totalCount / 12 + 1;
                        } else {
                            //没零头
                            pageCount = totalCount / 12;
                        }

                        Logger.d("=======记录条数:"+totalCount);
                        Logger.d("=======页数总数:"+pageCount);

                        //3.获取第一页数据
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.GetLockLog(MyApplication.userNo,"1"));
                        // Returning here keeps a count broadcast from also entering the record
                        // branch below.
                        return;
                    }

                }

                //3.获取并上传记录
                if(intent.getStringExtra("openType")!=null&&!"".equals(intent.getStringExtra("openType"))){
                    // Each record broadcast carries openId, openType and openDate. If any field is
                    // empty, the record is dropped without being counted.
                    String recordId = intent.getStringExtra("openId");//记录ID(4字节)
                    String openType=intent.getStringExtra("openType");
                    String openDate=intent.getStringExtra("openDate");

                    if(TextUtils.isEmpty(recordId)||TextUtils.isEmpty(openType)||TextUtils.isEmpty(openDate)){
                        Logger.d("========数据错误");
                        return;
                    }

                    //手动更新当前页获取条数
                    currPageNum++;

                    Logger.d("=====开锁类型:"+openType+" 开锁ID:"+recordId+" 开锁时间:"+openDate);
                    UploadRecord uploadRecord=new UploadRecord();
                    uploadRecord.setDopentime(openDate);
                    uploadRecord.setDid(lockBean.getDid());
                    // openType is hexadecimal, so "0A" becomes dopentype 10.
                    uploadRecord.setDopentype(Integer.parseInt(openType,16));

                    // The record ID is converted from hexadecimal to a decimal string, for example
                    // "0000001F" to "31", before it is passed to Util.buo.
                    String id=String.valueOf(Integer.parseInt(recordId,16));
                    uploadRecord.setDopenid(Util.buo(id));

                    uploadRecordList.add(uploadRecord);

                    Logger.d("=====第"+currPageIndex+"页 第"+currPageNum+"条 ("+uploadRecordList.size()+"/" +totalCount+")" );

                    // Completion is judged by total size first. With 25 records, the 25th record
                    // triggers the upload even though page 3 holds only one record.
                    if(uploadRecordList.size()==totalCount){
                        Logger.d("=====记录已全部获取上传");
                        //记录已全部获取上传
                        handler.removeCallbacks(getRecordTimeOutRunnable);
                        addRecord(uploadRecordList);
                    }else{
                        // A full page of 12 either ends the read, if it was the last page, or
                        // requests the next page by its decimal index.
                        if(currPageNum==12){
                            if(currPageIndex>=pageCount){
                                handler.removeCallbacks(getRecordTimeOutRunnable);
                                addRecord(uploadRecordList);
                                return;
                            }
                            //5.当前页已收完-->获取下页数据
                            currPageNum=0;
                            currPageIndex++;
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.GetLockLog(MyApplication.userNo,currPageIndex+""));
                        }else{
                            //4.单页接收超时-->返回数据丢包
                            handler.removeCallbacks(getRecordTimeOutRunnable);
                            // Each record on a partial page restarts a 5 s timer, so the timeout
                            // fires 5 s after the last record if the page never fills.
                            handler.postDelayed(getRecordTimeOutRunnable,5000);
                        }
                    }
                }
            }

            //写入通道超时(开始上传数据)
            if(intent.getAction().equals(BluetoothService.writeTimeoutAction)){
                Logger.d("======写超时上传数据");

                // A write timeout uploads whatever has been collected, if anything.
                if(uploadRecordList==null||uploadRecordList.size()==0){
                    return;
                }
                addRecord(uploadRecordList);
            }
        }
    };

    //单页接收时间超时-->上传已获取数据
    Runnable getRecordTimeOutRunnable =new Runnable() {
        @Override
        public void run() {
            Logger.d("======返回数据不够一页，丢包");
            //当前页清0
            currPageNum=0;
            // Moves on to the next page and requests it before checking for the end. With
            // pageCount 3, a timeout on page 3 makes currPageIndex 4, which equals pageCount + 1,
            // so the collected records are uploaded. A timeout on an earlier page only requests
            // the next one.
            currPageIndex++;
            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.GetLockLog(MyApplication.userNo,currPageIndex+""));
            if(currPageIndex==(pageCount+1)) {
                //获取当前页时，最后一页，但未返回足够的记录的
                if (uploadRecordList == null || uploadRecordList.size() == 0) {
                    return;
                }
                addRecord(uploadRecordList);
            }
        }
    };


    /**
     * Sorts in place, newest first, by comparing dopentime strings in reverse. It returns the same
     * list object, so the adapter keeps seeing it. The order is chronological only as far as the
     * string form of the time sorts that way.
     */
    private List<ControlLog.DataBean> invertOrderList(List<ControlLog.DataBean> originalList) {
        Collections.sort(originalList, new Comparator<ControlLog.DataBean>() {
            @Override
            public int compare(ControlLog.DataBean personGroup, ControlLog.DataBean t1) {
                return t1.getDopentime().compareTo(personGroup.getDopentime());
            }
        });
        return originalList;
    }

    /**
     * Same in-place sort as invertOrderList, but oldest first.
     */
    private List<ControlLog.DataBean> invertOrderList2(List<ControlLog.DataBean> originalList) {
        Collections.sort(originalList, new Comparator<ControlLog.DataBean>() {
            @Override
            public int compare(ControlLog.DataBean personGroup, ControlLog.DataBean t1) {
                return personGroup.getDopentime().compareTo(t1.getDopentime());
            }
        });
        return originalList;
    }


    /**
     * Drops records whose time fails TimeUtils.isNormalTime, which also shrinks the caller's list,
     * then posts the rest. The token and member id from shared preferences go in the URL.
     */
    private void addRecord(List<UploadRecord> uploadRecordList) {
        removeErrorRecord(uploadRecordList);
        // If every record was dropped, the read ends with the no-records toast and nothing is
        // sent.
        if(uploadRecordList.size()==0) {
            stopLoading();
            ToastUtil.showToast(context, getString(R.string.record_no_log));
            return;
        }
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<String, Object>();
        String list = Util.listToJson(uploadRecordList);
        // The value is the string returned by Util.listToJson, so the request body holds the list
        // as a JSON string rather than a nested array.
        map.put("list", list);
        JSONObject s = new JSONObject(map);
        Logger.d("=====s:" + s.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, P01Url.addRecord + token + "&mid=" + member, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                Logger.d("=====上传操作记录列表:" + s.toString());
                Responses responses = new Gson().fromJson(s.toString(), Responses.class);
                // On success, the server list is refetched, and that refetch also stops the
                // connect task and the loading indicator. updateLogNum is then sent to the lock
                // 500 ms later.
                if (responses.getIsSuccess() == 1) {
                    //延时发送指令删除锁内记录
                    getRecord(lockBean.getDid());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("=======记录上传完毕-->删除锁内记录");
                            BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.updateLogNum(MyApplication.userNo));
                        }
                    },500);

                } else {
                    // A server-side failure ends the connection task and the loading state, and
                    // passes the error code to Util.getError.
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    Util.getError(responses.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error ends the connection task and the loading state with a
                // request-failed toast.
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Uses the iterator's own remove, so elements can be dropped while iterating without a
     * ConcurrentModificationException.
     */
    void removeErrorRecord(List<UploadRecord> originalList){
        for (Iterator<UploadRecord> iterator = originalList.iterator(); iterator.hasNext();) {
            UploadRecord item = iterator.next();
            String date=item.getDopentime();
            boolean isTrue= TimeUtils.isNormalTime(date);
            if(!isTrue){
                iterator.remove();
            }
        }
    }


    /**
     * Posts the lock id and, on success with data, rebuilds both lists from the response. A null
     * data field leaves the shown list as it was, and request errors only show a toast.
     */
    private void getRecord(String did) {
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("did", did);
        JSONObject s = new JSONObject(map);
        Logger.d("=====a1 getRecord:" + s.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, P01Url.getRecord + token + "&mid=" + member, s, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                Logger.d("=====查询操作记录列表:" + s.toString());
                ControlLog controlLog = new Gson().fromJson(s.toString(), ControlLog.class);
                if (controlLog.getIsSuccess() == 1) {
                    // Success here also ends any Bluetooth read started by refresh, since
                    // addRecord reaches this point after uploading.
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    if (controlLog.getData() != null) {
                        logTypeList.clear();
                        logAll.clear();
                        logTypeList.addAll(controlLog.getData());

                        //过滤不正常时间记录
                        removeErrorNetRecord(logTypeList);


                        if(logTypeList.size()!=0){
                            for (int i = 0; i < logTypeList.size(); i++) {
                                // Removes server records with dopentype 8. Stepping i back by one
                                // rechecks the element that shifted into the removed slot.
                                if(logTypeList.get(i).getDopentype()==8){
                                    logTypeList.remove(i);
                                    i--;
                                }
                            }
                        }

                        // The fresh list is shown newest first, with down and the icon reset to
                        // match, and the header is reset to "all". logAll is filled after sorting,
                        // so it holds the same order.
                        logTypeList = invertOrderList(logTypeList);
                        down = false;
                        img_time_sun.setImageResource(R.mipmap.down);
                        logAll.addAll(logTypeList);
                        controlLogAdapter.notifyDataSetChanged();
                        logType.setText(R.string.all);
                    }
                } else {
                    Util.getError(controlLog.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Applies the same time filter as removeErrorRecord, for server records, before they are
     * sorted.
     */
    void removeErrorNetRecord(List<ControlLog.DataBean> originalList){
        for (Iterator<ControlLog.DataBean> iterator = originalList.iterator(); iterator.hasNext();) {
            ControlLog.DataBean item = iterator.next();
            String date=item.getDopentime();
            boolean isTrue= TimeUtils.isNormalTime(date);
            if(!isTrue){
                iterator.remove();
            }
        }
    }

}
