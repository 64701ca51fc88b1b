/*
 * Lists the unlock records of one lock. Pages come from the server by device id; each page is
 * added to allLogList and, through the open-type filter, to the list shown by the adapter. The
 * refresh button reads records from the lock over Bluetooth through P02MsgHandle, and the
 * broadcast receiver takes it from there: it shows progress, uploads records with valid times,
 * clears them from the lock and reloads page 1 from the server. The pagination fields (currPage,
 * isDevRecordEnd), the filter (filterType) and the sort direction (sortTimeEarly) are shared by
 * scroll loading, pull-to-refresh, the popup filter and the receiver. onCreate must bind the
 * views, build the adapter and register the receiver before onResume makes its first request.
 */
package com.calretor.gb.p02;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calretor.adapter.P01LogAdapter;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01Log;
import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p02.P02MsgHandle;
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

/**
 * 开锁记录
 */
public class P02RecordActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.p01_record_refresh)
    SwipeRefreshLayout p01RecordRefresh;
    @BindView(R.id.p02_record_rv)
    RecyclerView p01RecordRv;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.rel_refresh)
    RelativeLayout relRefresh;
    @BindView(R.id.p01_record_time_rl)
    RelativeLayout p01RecordTimeRl;
    @BindView(R.id.p01_record_open_type_rl)
    RelativeLayout p01RecordOpenTypeRl;
    @BindView(R.id.p01_record_open_date)
    TextView p01RecordOpenDate;
    @BindView(R.id.p01_record_open_type)
    TextView p01RecordOpenType;
    @BindView(R.id.p02_record_time_sort_img)
    ImageView p01RecordTimeSortImg;
    /**
     * Built in initData over partList; every later list change goes through it, so it must exist
     * before onResume runs.
     */
    private P01LogAdapter controlLogAdapter;
    private Context context;
    private String TAG = "P01RecordActivity";
    /**
     * True means ascending (earliest first). The time header toggles it, and any later filter
     * change sorts with the current value.
     */
    private boolean sortTimeEarly = false;
    /**
     * Page size sent to the server. A page returning fewer rows than this marks the end of the
     * records.
     */
    private final int PAGE_SIZE = 10;
    /**
     * 1-based page index. Every full reload resets it to 1, and scroll loading increments it.
     */
    int currPage = 1;
    /**
     * Set once a page comes back short or empty. While set, scroll loading stops and later page
     * results are not added to the lists.
     */
    boolean isDevRecordEnd;
    EmptyView emptyView;

    /**
     * Every record fetched from the server so far, whatever the filter. The filter rebuilds the
     * shown list from this list.
     */
    private List<P01Log.DataBean> allLogList = new ArrayList<>();
    /**
     * Records that pass the current filter. These are what the adapter shows and what the sort
     * buttons reorder.
     */
    private List<P01Log.DataBean> partList = new ArrayList<>();
    /**
     * Null means no filter. Otherwise it holds one or more concatenated type codes, and a record
     * matches when its open-type code occurs inside the string.
     */
    private String filterType;
    private PopupWindow popupWindow;
    /**
     * Taken from the "lock" intent extra. Every request and the Bluetooth calls read its did, mac
     * or auth key, so the extra is required.
     */
    private NetDeviceBean.DataBean lockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_record);

        // Views must be bound before initData attaches listeners to them.
        ButterKnife.bind(this);

        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        context = this;

        // Creates the adapter and the list listeners. onResume relies on the adapter, so this must
        // run first.
        initData();

        intiPopwindow();

        // Each action listed here is handled by the receiver below. The receiver is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_GET_RECORD_SUCCESS");
        filter.addAction("P01_GET_RECORD_FAIL");
        filter.addAction(P02MsgHandle.getRecordTimeOutAction);
        filter.addAction("P01_GET_RECORD_LOADING");
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //刷新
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
        // Leaving with back hides any progress dialog and drops the Bluetooth link.
        stopLoading();
        BluetoothService.getInstance().disconnectPeripheral();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreate, then drops the Bluetooth link so no
        // connection outlives the screen.
        unregisterReceiver(receiver);

        BluetoothService.getInstance().disconnectPeripheral();

        stopLoading();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();

                break;
            case R.id.rel_refresh:
                // Device refresh: both lists are emptied, the lock auth key is handed to
                // readRecord and a connection is started. Results arrive later as broadcasts to
                // the receiver.
                showLoading(getString(R.string.loading));
                partList.clear();
                allLogList.clear();
                controlLogAdapter.setNewData(partList);
                P02MsgHandle.readRecord(lockBean.getDbtauthkey());
                connectDevice();
                break;
            case R.id.p01_record_time_rl:

                // Sorts only the shown list. allLogList keeps server order until a filter rebuild
                // sorts the shown copy again.
                if (sortTimeEarly == false) {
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
     * 初始化数据
     */
    private void initData() {
        relBack.setOnClickListener(this);
        relRefresh.setOnClickListener(this);
        p01RecordTimeRl.setOnClickListener(this);
        p01RecordOpenTypeRl.setOnClickListener(this);

        // Sets up the list, the empty view, pull-to-refresh and scroll-based paging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(P02RecordActivity.this);
        p01RecordRv.setLayoutManager(layoutManager);
        controlLogAdapter = new P01LogAdapter(partList);
        p01RecordRv.setAdapter(controlLogAdapter);

        emptyView = new EmptyView(P02RecordActivity.this);

        //下拉刷新
        p01RecordRefresh.setColorSchemeResources(R.color.main_color);
        p01RecordRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as onResume, plus a blank footer so an earlier "all loaded" text does
                // not stay visible during the reload.
                currPage = 1;
                isDevRecordEnd = false;
                allLogList.clear();
                partList.clear();
                controlLogAdapter.setNewData(partList);
                controlLogAdapter.setFooterView(createFootView(""));
                getRecordByPage(lockBean.getDid(), currPage);

            }
        });

        //List滑动监听
        p01RecordRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the last laid-out child. A null child means nothing is laid out yet.
                View view = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (view == null) {
                    Logger.d("===========列表无数据");
                } else {
                    //判断列表是否滑到底部
                    int itemBottom = view.getBottom();
                    int listBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    int lastItemPosition = recyclerView.getLayoutManager().getPosition(view);
                    // The bottom counts as reached only when the last child's bottom lines up with
                    // the list's inner bottom and that child is the adapter's last item. For
                    // example, with 10 items shown and the end not yet reached, this requests page
                    // 2.
                    if ((itemBottom == listBottom) && (lastItemPosition == recyclerView.getLayoutManager().getItemCount() - 1)) {
                        // Fewer than PAGE_SIZE items means the first page was already short, so
                        // there is nothing more to page in.
                        if (isDevRecordEnd == false && controlLogAdapter.getData().size() >= PAGE_SIZE) {
                            currPage += 1;
                            Logger.d("======加载更多=====currPageRecord==" + currPage);
                            getRecordByPage(lockBean.getDid(), currPage);

                        } else {
                            Logger.d("======isDevRecordEnd==" + isDevRecordEnd);
                        }
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

    }

    /**
     * Builds a centered 40dp text row used as the adapter footer for "load more", "all loaded" or
     * a blank placeholder.
     */
    TextView createFootView(String textString) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 40));
        TextView footView = new TextView(this);
        footView.setLayoutParams(lp);
        footView.setText(textString);
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(getResources().getColor(R.color.text_color));
        footView.setTextSize(14);

        return footView;
    }

    /**
     * pop处理
     */
    private void intiPopwindow() {
        // Builds the open-type filter popup once. Each option sets the header label, updates the
        // filter and closes the popup.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_p01_log, null);
        TriangleView triangleView = contentView.findViewById(R.id.item_export_tav);
        // The content view must be focusable in touch mode to receive the back key in the key
        // listener below.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, however it happens, animates the window back toward full
                // opacity.
                changeWindowAlpha(0.8f, 1);
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key code 4 is the back key. It closes the popup and reports the key as handled.
                if (keyCode == 4) {
                    popupWindow.dismiss();
                    changeWindowAlpha(0.8f, 1);
                    return true;
                }
                return false;
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup content closes it. Returning false leaves the touch
                // unconsumed so normal view handling continues.
                popupWindow.dismiss();
                changeWindowAlpha(0.8f, 1);
                return false;
            }
        });

        LinearLayout llAll = contentView.findViewById(R.id.pop_p01_log_all_ll);
        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.all);
                // Null clears the filter, so later pages are shown unfiltered.
                filterType = null;
                popupWindow.dismiss();

                // Equal sizes mean nothing is filtered out, so the rebuild and re-sort are
                // skipped.
                if (partList.size() != allLogList.size()) {
                    partList.clear();
                    partList.addAll(allLogList);
                    if (sortTimeEarly) {
                        sortTimeEarly(partList);
                    } else {
                        sortTimeLater(partList);
                    }
                    controlLogAdapter.notifyDataSetChanged();
                }
            }
        });

        // app
        LinearLayout llApp = contentView.findViewById(R.id.pop_p01_log_app_ll);
        llApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.app_open);
                popupWindow.dismiss();
                updateListByType("05");
            }
        });

        //pwd
        LinearLayout llPwd = contentView.findViewById(R.id.pop_p01_log_pwd_ll);
        llPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.psw_open);
                popupWindow.dismiss();
                updateListByType("01");
            }
        });

        //finger
        LinearLayout llFinger = contentView.findViewById(R.id.pop_p01_log_finger_ll);
        llFinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.finger_open);
                popupWindow.dismiss();
                updateListByType("03");
            }
        });

        //card
        LinearLayout llCard = contentView.findViewById(R.id.pop_p01_log_card_ll);
        llCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.nfc_open);
                popupWindow.dismiss();
                // This string lists several type codes. updateListByType matches any record whose
                // code occurs in it.
                updateListByType("02040708");
            }
        });

        //temp
        LinearLayout llTemp = contentView.findViewById(R.id.pop_p01_log_temp_ll);
        llTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.record_temp_pwd_open);
                popupWindow.dismiss();
                updateListByType("06");
            }
        });

    }

    public void showAsDropDown(View parent) {
        // Anchors the popup under the open-type header, then dims the activity window from 1 to
        // 0.7.
        popupWindow.showAsDropDown(p01RecordOpenTypeRl);
        // 弹出时的阴影
        changeWindowAlpha(1f, 0.7f);
    }

    /**
     * 修改背景透明度
     *
     * @param from 起始透明度
     * @param end  终了透明度
     */
    void changeWindowAlpha(float from, float end) {
        // Animates both the window dim amount and the window alpha linearly over 150 ms, writing
        // the window attributes on every frame. The popup opens with 1 to 0.7 and closes with 0.8
        // to 1.
        ValueAnimator animator = ValueAnimator.ofFloat(from, end);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = value;
                params.alpha = value;
                getWindow().setAttributes(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // Drops the update listener once the animation ends, so no further frames touch
                // the window attributes.
                animation.removeAllListeners();
                animation.cancel();
            }
        });
        animator.cancel();
        animator.start();
    }

    /**
     * 显示筛选的开门方式列表
     *
     * @param type
     */
    void updateListByType(String type) {
        // Stores the filter first, so pages fetched later are filtered the same way.
        filterType = type;
        partList.clear();
        controlLogAdapter.notifyDataSetChanged();
        for (int i = 0; i < allLogList.size(); i++) {
            if (!TextUtils.isEmpty(type)) {
                // Matches by substring. With type "02040708", a record of type "04" is kept and
                // one of type "05" is dropped.
                if (type.contains(allLogList.get(i).getDopentype())) {
                    partList.add(allLogList.get(i));
                }
            }
        }

        // Rebuilding from allLogList loses any earlier ordering, so the current sort direction is
        // applied again.
        if (sortTimeEarly) {
            sortTimeEarly(partList);
        } else {
            sortTimeLater(partList);
        }

        controlLogAdapter.notifyDataSetChanged();

        // Footers are removed after filtering. The next page load puts a footer back.
        controlLogAdapter.removeAllFooterView();

    }

    /**
     * 连接设备p02
     */
    public void connectDevice() {
        // Switches the service to P02 mode before connecting. Connection failures come back
        // through handler messages.
        BluetoothService.getInstance().setDevTypeP02();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }


    /**
     * 时间早-》晚
     */
    void sortTimeEarly(List<P01Log.DataBean> list) {

        // Compares open times as strings, so the order is chronological only when every time
        // string uses the same fixed-width format.
        if (list == null) {
            return;
        }
        //排序
        Collections.sort(list, new Comparator<P01Log.DataBean>() {
            @Override
            public int compare(P01Log.DataBean o1, P01Log.DataBean o2) {

                return o1.getDopentime().compareTo(o2.getDopentime());
            }
        });
    }

    /**
     * 时间晚-》早
     */
    void sortTimeLater(List<P01Log.DataBean> list) {

        if (list == null) {
            return;
        }
        //排序
        Collections.sort(list, new Comparator<P01Log.DataBean>() {
            @Override
            public int compare(P01Log.DataBean o1, P01Log.DataBean o2) {

                return o2.getDopentime().compareTo(o1.getDopentime());
            }
        });
    }

    /**
     * 获取开门记录
     */
    public void getRecordByPage(String lockSn, int page) {
        // Builds the path from did, page and PAGE_SIZE, with token and mid as query parameters.
        // For example, page 2 ends in "/2/10?token=…". The logged URL leaves the token out.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        String url = P01Url.getLogWithPagination + lockSn + "/" + page + "/" + PAGE_SIZE + "?token=" + token + "&mid=" + mid;
        Logger.d("getRecord Url====" + P01Url.getLogWithPagination + lockSn + "/" + page + "/" + PAGE_SIZE + "?mid=" + mid);


        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                // Stops the pull-to-refresh spinner whatever the server reports.
                p01RecordRefresh.setRefreshing(false);
                P01Log bean = GsonUtils.fromJson(response.body(), P01Log.class);
                if (bean.getIsSuccess() == 1) {
                    if (isFinishing()) {
                        return;
                    }
                    List<P01Log.DataBean> recordList = bean.getData();
                    if (null != recordList && recordList.size() > 0) {
                        // Once the end has been reached, any page that arrives later is ignored
                        // and the lists are left unchanged.
                        if (isDevRecordEnd == false) {
                            Logger.d("===========加载recordList" + recordList.size());
                            // The full page goes into allLogList, but the adapter only gets the
                            // rows that pass filterType.
                            allLogList.addAll(recordList);
                            List<P01Log.DataBean> shownList = new ArrayList<>();
                            for (P01Log.DataBean item : recordList) {
                                if (filterType == null || filterType.contains(item.getDopentype())) {
                                    shownList.add(item);
                                }
                            }
                            controlLogAdapter.addData(shownList);
                            controlLogAdapter.setFooterView(createFootView(getString(R.string.load_more)));
                        }

                        // A short page ends paging. For example, a page of 7 rows first sets the
                        // "load more" footer and then replaces it with "all loaded".
                        if (recordList.size() < PAGE_SIZE) {
                            isDevRecordEnd = true;
                            controlLogAdapter.setFooterView(createFootView(getString(R.string.load_all_finish)));
                        }
                    } else {
                        // An empty page also ends paging. The empty view shows when the adapter
                        // holds nothing, and the footer only when it holds rows.
                        isDevRecordEnd = true;
                        controlLogAdapter.setEmptyView(emptyView);

                        if (controlLogAdapter.getData().size() > 0) {
                            controlLogAdapter.setFooterView(createFootView(getString(R.string.load_all_finish)));
                        }
                    }

                } else {
                    // Any isSuccess other than 1 is passed to Util.getError as the server's error
                    // code.
                    Util.getError(bean.getErrorCode().toString());

                }

            }

            @Override
            public void onError(Response<String> response) {
                // Skips UI work if the activity is closing.
                if (isFinishing()) {
                    return;
                }

                p01RecordRefresh.setRefreshing(false);
                stopLoading();
                ToastUtil.showToast(P02RecordActivity.this, getString(R.string.request_fail));

            }
        });

    }

    /**
     * 上传记录
     */
    public void uploadLog(String lockSn, List<P01UploadRecord> recordList) {

        // Captured before invalid records are removed, so the later cleanRecord count covers every
        // record read from the lock. For example, 12 read with 2 bad times uploads 10 and clears
        // 12.
        final int delSize = recordList.size();
        // Removes records in place from the list passed in.
        removeErrorRecord(recordList);

        // Nothing valid to upload. If the lock read has finished, the server page 1 is reloaded,
        // and the lock records are still cleared.
        if (recordList.size() == 0) {
            //记录数 -->获取完毕？ ：有些记录存在，显示在历史数据里
            if (P02MsgHandle.isGetRecordFinish()) {
                stopLoading();
                currPage = 1;
                isDevRecordEnd = false;
                getRecordByPage(lockBean.getDid(), currPage);
            }

            Logger.d("=======记录上传完毕-->删除锁内记录-->下一页？");
            P02MsgHandle.cleanRecord(delSize);
            return;
        }

        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("did", lockSn);
        // Each record is sent as a "type+info+time" string, built by formatLog.
        jsonParams.put("loglist", formatLog(recordList));

        JSONObject jsonObject = new JSONObject(jsonParams);
        Logger.d("uploadLog data====" + jsonObject.toString());

        // The token is appended straight onto addLog. The logged URL leaves the token out.
        String url = P01Url.addLog + token + "&mid=" + mid;
        Logger.d("uploadLog url====" + P01Url.addLog + "&mid=" + mid);

        OkGo.<String>post(url).upJson(jsonObject.toString()).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("uploadLog ====" + response.body());
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        // After a successful upload, paging restarts, and page 1 is reloaded only
                        // if the lock read has finished.
                        if (responses.getIsSuccess() == 1) {
                            currPage = 1;
                            isDevRecordEnd = false;

                            if (P02MsgHandle.isGetRecordFinish()) {
                                stopLoading();
                                getRecordByPage(lockBean.getDid(), currPage);
                            }

                            // The lock records are cleared 500 ms later on the UI handler, using
                            // the count taken before filtering.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("=======记录上传完毕-->删除锁内记录-->下一页？");
                                    P02MsgHandle.cleanRecord(delSize);
                                }
                            }, 500);

                        } else {
                            // On a server-side failure the lock records are not cleared, so they
                            // remain on the lock.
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
                        ToastUtil.showToast(P02RecordActivity.this, getString(R.string.request_fail));

                    }
                });
    }

    /**
     * Drops records whose operation time fails TimeUtils.isNormalTime.
     */
    void removeErrorRecord(List<P01UploadRecord> list) {
        Iterator<P01UploadRecord> iterator = list.iterator();
        while (iterator.hasNext()) {
            P01UploadRecord p01UploadRecord = iterator.next();
            if (!TimeUtils.isNormalTime(p01UploadRecord.getOprTime())) {
                Logger.d("======时间不对，移除");
                iterator.remove();
            }
        }

    }

    /**
     * Joins type, info and time with "+" in the same order as the records.
     */
    List<String> formatLog(List<P01UploadRecord> recordList) {
        List<String> logList = new ArrayList<>();

        for (int i = 0; i < recordList.size(); i++) {
            String log = recordList.get(i).getOprType() + "+" + recordList.get(i).getOprInfo() + "+" + recordList.get(i).getOprTime();
            logList.add(log);
        }

        return logList;
    }


    /**
     * Handles Bluetooth connection state, write timeouts and the record-read progress, success and
     * failure broadcasts. Each action is checked separately.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            //连接状态改变的广播
            if (arg1.getAction().equals(BluetoothService.action)) {
                // A connected status stops the retrying connect task. A disconnected status also
                // drops the link and hides progress.
                if (arg1.getStringExtra("status").equals("true")) {
                    //停止连接的任务
                    ConnectBleTask.stopConnectTask();
                }
                if (arg1.getStringExtra("status").equals("false")) {
                    Logger.d("========p01记录断开连接");
                    BluetoothService.getInstance().disconnectPeripheral();
                    ConnectBleTask.stopConnectTask();

                    stopLoading();
                }

            }
            // A command write timed out: the link is dropped and the user is told the operation
            // failed.
            if (arg1.getAction().equals(BluetoothService.writeTimeoutAction)) {
                //发送指令超时
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();

                stopLoading();
                ToastUtil.showToast(arg0, getString(R.string.control_fail));

            }

            // Reading from the lock failed, so the screen falls back to reloading the server
            // records from page 1.
            if (arg1.getAction().equals("P01_GET_RECORD_FAIL")) {
                ConnectBleTask.stopConnectTask();

                stopLoading();
                ToastUtil.showToast(arg0, getString(R.string.control_fail));

                isDevRecordEnd = false;
                currPage = 1;
                getRecordByPage(lockBean.getDid(), currPage);

            }

            // Same fallback when reading from the lock times out.
            if (arg1.getAction().equals(P02MsgHandle.getRecordTimeOutAction)) {

                ConnectBleTask.stopConnectTask();

                stopLoading();
                ToastUtil.showToast(arg0, getString(R.string.control_fail));

                isDevRecordEnd = false;
                currPage = 1;
                getRecordByPage(lockBean.getDid(), currPage);

            }
            if (arg1.getAction().equals("P01_GET_RECORD_LOADING")) {
                // Missing extras default to 0. Reading 3 of 20 shows "3/20".
                String currCount = arg1.getIntExtra("currcount",0) + "";
                String totalCount = arg1.getIntExtra("totalcount",0) + "";
                String currProgress = currCount + "/" + totalCount;

               showLoading(currProgress);
            }
            if (arg1.getAction().equals("P01_GET_RECORD_SUCCESS")) {

                ConnectBleTask.stopConnectTask();

                // The lock returned no records, so there is nothing to upload and the server list
                // is simply reloaded.
                if (P02MsgHandle.getUploadRecordList().size() == 0) {
                    stopLoading();
                    isDevRecordEnd = false;
                    currPage = 1;
                    getRecordByPage(lockBean.getDid(), currPage);
                    return;
                }

                // The handler's list goes to uploadLog, which removes invalid records from it in
                // place.
                List<P01UploadRecord> uploadRecordList = P02MsgHandle.getUploadRecordList();
                uploadLog(lockBean.getDid(), uploadRecordList);

            }

        }
    };

    /**
     * Receives messages from ConnectBleTask. Code 10 shows the no-scan toast, and codes 20 and 30
     * show the control-failure toast. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    //搜索超时
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.control_fail));

                    break;

                default:
                    break;
            }
        }
    };
}
