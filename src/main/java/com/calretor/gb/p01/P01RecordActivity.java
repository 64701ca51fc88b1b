/*
 * Shows a lock's open records, loaded from a server in pages and listed in a RecyclerView that the
 * user can filter by open type and sort by time. The refresh button reads new records from the
 * lock over Bluetooth. The receiver tracks that read through broadcasts, uploads the records to
 * the server, asks the lock to delete them, and then reloads page 1. allLogList keeps every record
 * fetched since the last reset, and partList is the filtered, sorted subset the adapter shows.
 * currPage and isDevRecordEnd drive paging, and they are reset each time the list is reloaded from
 * page 1.
 */
package com.calretor.gb.p01;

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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calretor.adapter.P01LogAdapter;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01Log;
import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.DisplayUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.EmptyView;
import com.calretor.view.TriangleView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class P01RecordActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "P01RecordActivity";

    /**
     * True when the list is shown oldest-first. It starts false, which means the newest-first
     * order of sortTimeLater. The time header toggles it, and filtering and paging reapply
     * whichever order it selects.
     */
    private boolean sortTimeEarly;

    RelativeLayout relBack, relRefresh, p01RecordTimeRl, p01RecordOpenTypeRl;

    TextView p01RecordOpenDate, p01RecordOpenType;

    ImageView p01RecordTimeSortImg;

    SwipeRefreshLayout p01RecordRefresh;

    RecyclerView p01RecordRv;

    EmptyView emptyView;

    /**
     * Number of records asked for per page; a page shorter than this marks the end. The request
     * URL in getRecordByPage writes the same 10 literally, so the two must change together.
     */
    private final int PAGE_SIZE = 10;

    /**
     * One-based page index. Every reload (resume, pull-to-refresh, after a Bluetooth read or
     * upload) sets it back to 1.
     */
    int currPage = 1;

    /**
     * Set once the server returns a short or empty page. While set, scrolling loads no more pages
     * and later pages are not appended; each reload clears it.
     */
    boolean isDevRecordEnd;

    private Context context;
    private P01LogAdapter controlLogAdapter;

    private NetDeviceBean.DataBean lockBean;
    /**
     * Every record fetched from the server since the last reset, unfiltered. Filters rebuild
     * partList from this list, so it must keep all pages.
     */
    private List<P01Log.DataBean> allLogList = new ArrayList<>();
    /**
     * Backing list handed to the adapter. The code sorts and refills it and then notifies the
     * adapter, treating it as the adapter's data.
     */
    private List<P01Log.DataBean> partList = new ArrayList<>();

    /**
     * Open type of the active filter, or null when all records are shown.
     */
    private String openType;

    /**
     * Open-type filter menu, built once in intiPopwindow and reused for every tap on the open-type
     * header.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_record);
        ButterKnife.bind(this);
        // The lock passed by the caller under "lock". Its id drives paging and upload, its MAC the
        // Bluetooth connect and its auth key the record read, and onResume dereferences it at
        // once, so the extra is required.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        context = this;
        initData();
        intiPopwindow();
        // The receiver is registered here and unregistered in onDestroy. It covers connection
        // status, write timeout and the four record-read results.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_GET_RECORD_SUCCESS");
        filter.addAction("P01_GET_RECORD_FAIL");
        filter.addAction(P01MsgHandle.getRecordTimeOutAction);
        filter.addAction("P01_GET_RECORD_LOADING");
        registerReceiver(receiver, filter);

    }

    /**
     * Rebuilds the list from page 1 every time the screen comes to the foreground, so records
     * uploaded elsewhere or deleted from the lock show up without a manual refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currPage = 1;
        isDevRecordEnd = false;
        allLogList.clear();
        partList.clear();
        controlLogAdapter.setNewData(partList);
        getRecordByPage(lockBean.getDid(), currPage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back also drops any Bluetooth link and loading dialog, as onDestroy does,
        // so an in-progress read does not keep running behind the previous screen.
        stopLoading();
        BluetoothService.getInstance().disconnectPeripheral();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        BluetoothService.getInstance().disconnectPeripheral();
        stopLoading();
    }


    /**
     * Wires the header clicks, binds the adapter to partList, and sets up pull-to-refresh and
     * scroll-to-end paging.
     */
    private void initData() {
        relBack.setOnClickListener(this);
        relRefresh.setOnClickListener(this);
        p01RecordTimeRl.setOnClickListener(this);
        p01RecordOpenTypeRl.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        p01RecordRv.setLayoutManager(linearLayoutManager);
        controlLogAdapter = new P01LogAdapter(partList);
        p01RecordRv.setAdapter(controlLogAdapter);

        emptyView = new EmptyView(this);
        p01RecordRefresh.setColorSchemeResources(R.color.main_color);
        p01RecordRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currPage = 1;
                isDevRecordEnd = false;
                allLogList.clear();
                partList.clear();
                controlLogAdapter.setNewData(partList);
                // The empty footer clears any "load more" or "all loaded" text left from the
                // previous pass until the first page answers.
                controlLogAdapter.setFooterView(createFootView(""));
                getRecordByPage(lockBean.getDid(), currPage);
            }
        });

        p01RecordRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            // Detects that the list is scrolled to its very end: the last attached child's bottom
            // equals the list's bottom minus padding, and that child's adapter position is the
            // last item.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //最后可见viewItem
                View viewEndItem = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (viewEndItem == null) {
                    Logger.d("===========列表无数据");
                    return;
                }
                int lastBottom = viewEndItem.getBottom();
                int bottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(viewEndItem);
                if (lastBottom == bottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    // Loads the next page only if the server has not signalled the end and the
                    // adapter already holds at least a full page. For example, after 10 records
                    // currPage goes from 1 to 2. A filter that leaves fewer than 10 rows shown
                    // stops scroll loading.
                    if (isDevRecordEnd == false && controlLogAdapter.getData().size() >= PAGE_SIZE) {
                        //加载数据
                        currPage++;
                        Logger.d("======加载更多=====currPageRecord==" + currPage);
                        getRecordByPage(lockBean.getDid(), currPage);
                    } else {
                        Logger.d("======isDevRecordEnd==" + isDevRecordEnd);
                    }
                }
            }
        });
    }


    /**
     * Builds a 40dp-high, centred footer line. It is used blank on refresh, with load_more while
     * pages remain, and with load_all_finish at the end.
     */
    TextView createFootView(String msg) {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(this, 40));
        TextView textView = new TextView(this);
        textView.setLayoutParams(layoutParams);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.text_color));
        textView.setTextSize(14);
        return textView;
    }

    /**
     * Inflates the filter menu. Every dismissal restores the window alpha from 0.8 to 1 through
     * changeWindowAlpha. Each option sets the header label, dismisses the menu and either clears
     * the filter or calls updateListByType with its type code.
     */
    private void intiPopwindow() {
        View layout = LayoutInflater.from(context).inflate(R.layout.pop_p01_log, null);
        TriangleView triangleView = (TriangleView) layout.findViewById(R.id.item_export_tav);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeWindowAlpha(0.8f, 1f);
            }
        });
        // 设置按钮监听

        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_BACK:
                        popupWindow.dismiss();
                        changeWindowAlpha(0.8f, 1f);
                        return true;
                }

                return false;
            }
        });
        // Any touch on the menu layout dismisses it. It returns false so the touch is not consumed
        // here.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                changeWindowAlpha(0.8f, 1f);
                return false;
            }
        });


        LinearLayout allLinear = layout.findViewById(R.id.pop_p01_log_all_ll);
        // Clears the filter. partList is rebuilt only when its size differs from allLogList, since
        // equal sizes mean nothing is filtered out. The current sort direction is then reapplied
        // because allLogList keeps server order.
        allLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.all);
                openType = null;
                popupWindow.dismiss();
                if (partList.size() != allLogList.size()) {
                    partList.clear();
                    partList.addAll(allLogList);
                    if (sortTimeEarly){
                        sortTimeEarly(partList);
                    }else {
                        sortTimeLater(partList);
                    }
                    controlLogAdapter.notifyDataSetChanged();
                }
            }
        });
        LinearLayout appLinear = layout.findViewById(R.id.pop_p01_log_app_ll);
        appLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.app_open);
                popupWindow.dismiss();
                // Filters on the code "05", using the substring rule in updateListByType.
                updateListByType("05");
            }
        });
        LinearLayout pwdLinear = layout.findViewById(R.id.pop_p01_log_pwd_ll);
        pwdLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.psw_open);
                popupWindow.dismiss();
                updateListByType("01");
            }
        });
        LinearLayout fingerLinear = layout.findViewById(R.id.pop_p01_log_finger_ll);
        fingerLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.finger_open);
                popupWindow.dismiss();
                updateListByType("03");
            }
        });

        LinearLayout cardLinear = layout.findViewById(R.id.pop_p01_log_card_ll);
        cardLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.nfc_open);
                popupWindow.dismiss();
                // updateListByType keeps a record when this string contains its open type. So
                // "0204" keeps records whose type is "02" or "04", because "0204".contains("04")
                // is true.
                updateListByType("0204");
            }
        });
        LinearLayout tempLinear = layout.findViewById(R.id.pop_p01_log_temp_ll);
        tempLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.record_temp_pwd_open);
                popupWindow.dismiss();
                updateListByType("06");
            }
        });
    }

    /**
     * Drops the filter menu below the open-type header and fades the activity window from 1 down
     * to 0.7.
     */
    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(p01RecordOpenTypeRl);
        changeWindowAlpha(1f, 0.7f);
    }


    /**
     * Animates the window over 150 ms with a linear interpolator. Each frame sets FLAG_DIM_BEHIND
     * and writes the same value to both dimAmount and alpha. Opening runs 1 to 0.7 and closing
     * runs 0.8 to 1, so on close the value starts at 0.8, not 0.7.
     */
    void changeWindowAlpha(float fromAlpha, float toAlpha) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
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
        // Once the animation ends, its listeners are removed so this animator keeps no reference
        // to the activity.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                animation.removeAllListeners();
                animation.cancel();
            }
        });
        animator.cancel();
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            // Starts a Bluetooth read: it shows a loading dialog and empties both lists. It queues
            // a record read with the lock's auth key before connecting to the lock. Progress and
            // results arrive as the broadcasts handled by receiver.
            case R.id.rel_refresh:
                showLoading(getString(R.string.loading));
                partList.clear();
                allLogList.clear();
                controlLogAdapter.setNewData(partList);
                P01MsgHandle.readRecord(lockBean.getDbtauthkey());
                connectDevice();
                break;
            // Toggles the time order. The first tap sorts oldest-first and shows the down icon;
            // the next sorts newest-first and shows the up icon. Only partList is sorted, and
            // allLogList keeps server order.
            case R.id.p01_record_time_rl:
                if (!sortTimeEarly) {
                    sortTimeEarly(partList);
                    controlLogAdapter.notifyDataSetChanged();
                    sortTimeEarly = true;
                    p01RecordTimeSortImg.setImageResource(R.mipmap.down);
                } else {
                    sortTimeLater(partList);
                    controlLogAdapter.notifyDataSetChanged();
                    sortTimeEarly = false;
                    p01RecordTimeSortImg.setImageResource(R.mipmap.up);
                }
                break;
            case R.id.p01_record_open_type_rl:
                showAsDropDown(p01RecordOpenTypeRl);
                break;
        }
    }

    /**
     * Stores the type in openType so pages loaded later are filtered the same way. It then
     * rebuilds partList from allLogList, keeping records whose open type is a substring of type,
     * and reapplies the current sort. It removes the footer, since a filtered list shows no paging
     * text. An empty type leaves the list empty.
     */
    void updateListByType(String type) {
        openType = type;
        partList.clear();
        controlLogAdapter.notifyDataSetChanged();
        for (int i = 0; i < allLogList.size(); i++) {
            if (!TextUtils.isEmpty(type) && type.contains(allLogList.get(i).getDopentype())) {
                partList.add(allLogList.get(i));
            }
        }
        if (sortTimeEarly){
            sortTimeEarly(partList);
        }else {
            sortTimeLater(partList);
        }
        controlLogAdapter.notifyDataSetChanged();
        controlLogAdapter.removeAllFooterView();
    }


    /**
     * Receives connection results posted by ConnectBleTask.connectDevice, and runs the delayed
     * cleanRecord in uploadLog. Each of 10, 20 and 30 closes the loading dialog and shows a toast;
     * 10 shows no_scan and then also control_fail.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    // no break: the failure toast follows
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.control_fail));
                    break;
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.control_fail));
                    break;
            }

        }
    };

    public void connectDevice() {
        // Sets the service to the P01 device type before connecting by MAC, so what is received
        // after connecting is handled as P01 data.
        BluetoothService.getInstance().setDevTypeP01();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }


    /**
     * Handles the broadcasts of a Bluetooth record read. Every failure path stops the connect task
     * and the loading dialog. The read-fail and read-timeout paths also reload page 1 from the
     * server, so the list still shows the server's records.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // "true" means connected, so the retrying connect task is stopped. "false" means
                // the link dropped, so the peripheral is released and loading ends without a
                // toast.
                if (intent.getStringExtra("status").equals("true")) {
                    ConnectBleTask.stopConnectTask();
                }
                if (intent.getStringExtra("status").equals("false")) {
                    Logger.d("========p01记录断开连接");
                    BluetoothService.getInstance().disconnectPeripheral();
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                }
            }

            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
            }

            if (intent.getAction().equals("P01_GET_RECORD_FAIL")) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
                isDevRecordEnd = false;
                currPage = 1;
                getRecordByPage(lockBean.getDid(), currPage);
            }


            if (intent.getAction().equals(P01MsgHandle.getRecordTimeOutAction)) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
                isDevRecordEnd = false;
                currPage = 1;
                getRecordByPage(lockBean.getDid(), currPage);
            }

            // Shows read progress in the loading dialog as "currcount/totalcount", for example
            // "3/20"; missing extras read as 0.
            if (intent.getAction().equals("P01_GET_RECORD_LOADING")) {
                int currcount = intent.getIntExtra("currcount", 0);
                int totalcount = intent.getIntExtra("totalcount", 0);
                String unit = currcount + "/" + totalcount;
                showLoading(unit);

            }
            // When the read reports success, an empty record list means there is nothing to
            // upload, so the server list is reloaded. Otherwise the records go to uploadLog, which
            // reloads afterwards.
            if (intent.getAction().equals("P01_GET_RECORD_SUCCESS")) {
                ConnectBleTask.stopConnectTask();

                if (P01MsgHandle.getUploadRecordList().size() == 0) {
                    stopLoading();
                    isDevRecordEnd = false;
                    currPage = 1;
                    getRecordByPage(lockBean.getDid(), currPage);
                    return;
                }
                List<P01UploadRecord> uploadLockRecordList = P01MsgHandle.getUploadRecordList();
                uploadLog(lockBean.getDid(), uploadLockRecordList);
            }

        }
    };


    /**
     * Sorts in place in ascending order by each record's open time using its compareTo; a null
     * list is ignored.
     */
    void sortTimeEarly(List<P01Log.DataBean> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<P01Log.DataBean>() {
            @Override
            public int compare(P01Log.DataBean o1, P01Log.DataBean o2) {
                return o1.getDopentime().compareTo(o2.getDopentime());
            }
        });
    }

    /**
     * Same comparison with the operands swapped, giving descending (newest-first) order.
     */
    void sortTimeLater(List<P01Log.DataBean> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<P01Log.DataBean>() {
            @Override
            public int compare(P01Log.DataBean o1, P01Log.DataBean o2) {
                return o2.getDopentime().compareTo(o1.getDopentime());
            }
        });
    }


    /**
     * Fetches one page with a GET whose path is base URL + did/page/10 and whose query carries the
     * stored token and member id. The log line leaves the query string out.
     */
    public void getRecordByPage(String did, int currpage) {
        String url;
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");

        url = P01Url.getLogWithPagination + did + "/" + currpage + "/" + 10 + "?token=" + token + "&mid=" + member;
        Logger.d("getRecord Url====" + P01Url.getLogWithPagination + did + "/" + currpage + "/" + 10);

        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        p01RecordRefresh.setRefreshing(false);
                        Logger.d("getLog====" + response.body());
                        P01Log logList = GsonUtils.fromJson(response.body(), P01Log.class);

                        // Only a response whose isSuccess is 1 touches the lists. Any other
                        // response passes its error code to Util.getError.
                        if (logList.getIsSuccess() == 1) {
                            if (isFinishing()) {
                                return;
                            }
                            List<P01Log.DataBean> recordList = logList.getData();
                            if (recordList != null && recordList.size() > 0) {
                                // Pages arriving after the end was reached are dropped. Otherwise
                                // the page goes into allLogList, and either the filter is
                                // reapplied or the page is appended to the adapter. In
                                // newest-first mode the appended page keeps the order the server
                                // returned.
                                if (!isDevRecordEnd) {
                                    Logger.d("===========加载recordList" + recordList.size());
                                    allLogList.addAll(recordList);
                                    if (openType != null) {
                                        updateListByType(openType);
                                    } else {
                                        controlLogAdapter.addData(recordList);
                                        if (sortTimeEarly) {
                                            sortTimeEarly(partList);
                                            controlLogAdapter.notifyDataSetChanged();
                                        }
                                        controlLogAdapter.setFooterView(createFootView(getString(R.string.load_more)));
                                    }
                                }
                                // A short page marks the end. For example, 7 records is fewer than
                                // 10, so isDevRecordEnd is set and the footer reads
                                // load_all_finish.
                                if (recordList.size() < PAGE_SIZE) {
                                    isDevRecordEnd = true;
                                    controlLogAdapter.setFooterView(createFootView(getString(R.string.load_all_finish)));
                                }
                            } else {
                                // An empty page also marks the end and sets the empty view. The
                                // "all loaded" footer is shown only if earlier pages left rows in
                                // the adapter.
                                isDevRecordEnd = true;
                                controlLogAdapter.setEmptyView(emptyView);
                                if (controlLogAdapter.getData().size() > 0) {
                                    controlLogAdapter.setFooterView(createFootView(getString(R.string.load_all_finish)));
                                }
                            }
                        } else {
                            Util.getError(logList.getErrorCode().toString());
                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        p01RecordRefresh.setRefreshing(false);
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }

    //上传记录
    public void uploadLog(String deviceId, List<P01UploadRecord> list) {
        // The count is taken before invalid-time records are removed, so cleanRecord deletes every
        // record read from the lock, including the dropped ones. For example, 12 read with 2 bad
        // times gives 10 uploaded and cleanRecord(12).
        int delSize = list.size();
        removeErrorRecord(list);
        // With nothing valid left, the upload is skipped. The list is reloaded only once the lock
        // read is finished, and the lock is still told to delete what was read.
        if (list.size() == 0) {
            if (P01MsgHandle.isGetRecordFinish()) {
                stopLoading();
                currPage = 1;
                isDevRecordEnd = false;
                getRecordByPage(lockBean.getDid(), currPage);
            }
            Logger.d("=======记录上传完毕-->删除锁内记录-->下一页？");
            P01MsgHandle.cleanRecord(delSize);
            return;
        }
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");


        // The JSON body is {"did": deviceId, "loglist": [...]}, with each entry produced by
        // formatLog.
        Map<String, Object> params = new HashMap<>();
        params.put("did", deviceId);
        params.put("loglist", formatLog(list));

        final JSONObject data = new JSONObject(params);
        Logger.d("uploadLog data====" + data.toString());

        String uploadLogUrl = P01Url.addLog + token + "&mid=" + member;
        Logger.d("uploadLog url====" + P01Url.addLog);
        OkGo.<String>post(uploadLogUrl)
                .upJson(data.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("uploadLog ====" + response.body());
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        // After a successful upload, paging is reset, and the server list is
                        // reloaded if the lock has finished sending. The lock records are deleted
                        // 500 ms later on the handler. A rejected upload or network error deletes
                        // nothing, so those records stay on the lock.
                        if (responses.getIsSuccess() == 1) {
                            currPage = 1;
                            isDevRecordEnd = false;
                            if (P01MsgHandle.isGetRecordFinish()) {
                                stopLoading();
                                getRecordByPage(lockBean.getDid(), currPage);
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("=======记录上传完毕-->删除锁内记录-->下一页？");
                                    P01MsgHandle.cleanRecord(delSize);
                                }
                            }, 500);
                        } else {
                            Util.getError(responses.getErrorCode().toString());
                            stopLoading();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });

    }


    /**
     * Removes, in place through the iterator, each record whose operation time fails
     * TimeUtils.isNormalTime. Removing through the iterator avoids ConcurrentModificationException
     * during the loop.
     */
    void removeErrorRecord(List<P01UploadRecord> recordList) {
        Iterator<P01UploadRecord> recordIterator = recordList.iterator();
        while (recordIterator.hasNext()) {
            P01UploadRecord record = recordIterator.next();
            if (!TimeUtils.isNormalTime(record.getOprTime())) {
                Logger.d("======时间不对，移除");
                recordIterator.remove();
            }

        }
    }

    /**
     * Joins each record's type, info and time with "+", in that order; for example type "A", info
     * "B" and time "C" give "A+B+C". The output keeps the input's order and length.
     */
    List<String> formatLog(List<P01UploadRecord> recordList) {
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < recordList.size(); i++) {
            String oprType = recordList.get(i).getOprType();
            String oprInfo = recordList.get(i).getOprInfo();
            String oprTime = recordList.get(i).getOprTime();
            String record = oprType + "+" + oprInfo + "+" + oprTime;
            resultList.add(record);
        }
        return resultList;
    }
}
