/*
 * Shows a lock's open records, fetched from the server 10 per page, with an open-type filter popup
 * and a time-sort toggle. Each record fetched since the last reset is kept in allLogList. partList
 * holds the rows the adapter shows: all of them, or only those matching openType, sorted in the
 * direction sortTimeEarly selects. The refresh button fetches pending authorizations, then
 * connects to the lock over Bluetooth. Broadcasts handled by the receiver carry the flow on: they
 * read records from the lock, upload them through tmService and reload page 1 from the server.
 * Connection failure and a record-read timeout also fall back to reloading page 1.
 */
package com.calretor.gb.tm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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

import com.calretor.adapter.TmLogAdapter;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01Log;
import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.TmTobeAuthBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.tm.TMToBeAuthModle;
import com.calretor.ble.tm.TmService;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.DisplayUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TmRecordActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "TmRecordActivity";
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.rel_refresh)
    RelativeLayout relRefresh;
    @BindView(R.id.p01_record_open_type)
    TextView p01RecordOpenType;
    @BindView(R.id.p01_record_open_date)
    TextView p01RecordOpenDate;
    @BindView(R.id.p01_record_time_sort_img)
    ImageView p01RecordTimeSortImg;
    @BindView(R.id.p01_record_time_rl)
    RelativeLayout p01RecordTimeRl;
    @BindView(R.id.p01_record_open_type_rl)
    RelativeLayout p01RecordOpenTypeRl;
    @BindView(R.id.p01_record_refresh)
    SwipeRefreshLayout p01RecordRefresh;
    @BindView(R.id.p01_record_rv)
    RecyclerView p01RecordRv;
    /**
     * false means newest first, using sortTimeLater. The header arrow is set to up in this state
     * and to down for oldest first.
     */
    private boolean sortTimeEarly = false;        //默认时间倒序
    private PopupWindow popupWindow;
    private Context context;
    private TmLogAdapter controlLogAdapter;
    /**
     * The scroll listener and the last-page check in getRecordByPage compare against a literal 10,
     * so they have to change together with this value.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Only the scroll listener increments this; every reload of the first page sets it back to 1.
     */
    int currPage = 1;                       //当前页数 远程日志从1开始
    /**
     * Set once a page comes back with fewer than 10 records or none. While it is set, scrolling
     * requests no further pages and late pages are not appended.
     */
    boolean isDevRecordEnd;
    /**
     * Open type of the active filter, or null when all records are shown.
     */
    private String openType;
    EmptyView emptyView;
    /**
     * Unfiltered source that updateListByType and the All option rebuild partList from; it grows
     * by one server page at a time.
     */
    private List<P01Log.DataBean> allLogList = new ArrayList<>();
    /**
     * The adapter is built on this list and given it again through setNewData. It is sorted and
     * filtered in place, so each change needs notifyDataSetChanged before it shows.
     */
    private List<P01Log.DataBean> partList = new ArrayList<>();
    private NetDeviceBean.DataBean lockBean;
    /**
     * Pending authorizations for this lock, filled by connectDevice and passed to
     * TmcMsgHandle.readRecord once the lock reports connected.
     */
    List<TmTobeAuthBean.DataBean> tmLockAuthList = new ArrayList<>();

    TMToBeAuthModle tmToBeAuthModle;

    /**
     * Gets status codes from ConnectBleTask.connectDevice. Code 10 shows the no_scan message, and
     * 20 and 30 both show control_fail. Each of these ends the loading dialog; other codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_record);
        ButterKnife.bind(this);
        // lockBean comes from the "lock" extra and is dereferenced without a null check by
        // onResume and every request, so the caller has to supply it.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        context = this;
        // initData creates controlLogAdapter, and onResume uses it straight after onCreate, so
        // this call has to come first.
        initData();
        intiPopwindow();
        tmToBeAuthModle = new TMToBeAuthModle();

        // The receiver stays registered until onDestroy, so Bluetooth results that arrive while
        // the screen is paused are still handled.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction(TmcMsgHandle.getRecordTimeOutAction);
        filter.addAction("TM_AUTH_SUCCESS");
        filter.addAction("TM_RECORD_GET");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen. It drops the loaded pages and
        // asks for page 1 again, with the paging state reset to match.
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
        // Leaving by the back key ends the loading dialog and the lock connection; onDestroy
        // repeats both.
        stopLoading();
        BluetoothService.getInstance().disconnectPeripheral();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first keeps further Bluetooth broadcasts from reaching the receiver while
        // the connection is torn down.
        unregisterReceiver(receiver);
        BluetoothService.getInstance().disconnectPeripheral();
        stopLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_refresh:
                // Both lists are cleared here but currPage is not. The device flow ends with the
                // receiver reloading page 1, which resets the paging then.
                showLoading(getString(R.string.loading));
                partList.clear();
                allLogList.clear();
                controlLogAdapter.setNewData(partList);
                connectDevice();
                break;
            case R.id.p01_record_time_rl:
                //时间排序
                if (!sortTimeEarly) {
                    // Example: on the first tap sortTimeEarly is false, so partList is sorted
                    // oldest first and the flag becomes true. The next tap restores newest first.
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


    private void initData() {

        relBack.setOnClickListener(this);
        relRefresh.setOnClickListener(this);
        p01RecordTimeRl.setOnClickListener(this);
        p01RecordOpenTypeRl.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        p01RecordRv.setLayoutManager(manager);
        controlLogAdapter = new TmLogAdapter(partList);
        p01RecordRv.setAdapter(controlLogAdapter);
        emptyView = new EmptyView(this);

        p01RecordRefresh.setColorSchemeResources(R.color.main_color);
        p01RecordRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as onResume, plus a blank footer so the old load more or all loaded
                // text does not stay visible while page 1 loads.
                currPage = 1;
                isDevRecordEnd = false;
                allLogList.clear();
                partList.clear();
                controlLogAdapter.setNewData(partList);
                controlLogAdapter.setFooterView(createFootView(""));
                getRecordByPage(lockBean.getDid(), currPage);

            }
        });

        // A next page is requested only when the last laid-out child's bottom lines up exactly
        // with the list's bottom minus its padding, and that child is the last adapter item.
        p01RecordRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //最后一个可见的item到达列表底部时加载更多
                View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChildView != null) {
                    int lastChildBottom = lastChildView.getBottom();
                    int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();

                    int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);
                    //到达底部
                    if (lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        //数据已经加载完
                        if (isDevRecordEnd || controlLogAdapter.getData().size() < 10) {
                            Logger.d("======isDevRecordEnd==" + isDevRecordEnd);
                        } else {
                            // Example: with 10 rows shown and the end flag clear, reaching the
                            // bottom raises currPage from 1 to 2 and requests page 2. If a filter
                            // leaves fewer than 10 rows in the adapter, no further pages are
                            // requested.
                            currPage++;
                            Logger.d("======加载更多=====currPageRecord==" + currPage);
                            getRecordByPage(lockBean.getDid(), currPage);
                        }

                    }
                } else {
                    Logger.d("===========列表无数据");
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    /**
     * Footer for the paging messages: a full-width, 40dp high, centered TextView with text size
     * 14, in TextView's default unit of sp.
     */
    TextView createFootView(String content) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 40));
        TextView mFootView = new TextView(this);
        mFootView.setLayoutParams(params);
        mFootView.setText(content);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setTextColor(getResources().getColor(R.color.text_color));
        mFootView.setTextSize(14);
        return mFootView;
    }

    /**
     * Builds the filter popup once. Each option sets the header label, dismisses the popup and
     * rebuilds partList from allLogList.
     */
    private void intiPopwindow() {
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_p01_log, null);
        TriangleView triangleView = (TriangleView) popView.findViewById(R.id.item_export_tav);
        // Both the view and the window are focusable so that back key presses reach the key
        // listener below.
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        // However the popup closes, the window dim is animated back to full brightness.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeWindowAlpha(0.8F, 1.0F);
            }
        });

        popView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    changeWindowAlpha(0.8F, 1.0F);
                    return true;
                }
                return false;
            }

        });

        // Any touch that reaches the root view closes the popup. Returning false leaves the event
        // unconsumed.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                changeWindowAlpha(0.8F, 1.0F);
                return false;
            }
        });

        LinearLayout p01LogAllLl = (LinearLayout) popView.findViewById(R.id.pop_p01_log_all_ll);
        p01LogAllLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.all);
                // Null means no filter, so getRecordByPage appends later pages directly instead of
                // refiltering.
                openType = null;
                popupWindow.dismiss();
                // Only the sizes are compared. When partList already holds as many rows as
                // allLogList, it is taken to be the full list and is left untouched.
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

        LinearLayout p01LogAppLl = (LinearLayout) popView.findViewById(R.id.pop_p01_log_app_ll);
        p01LogAppLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.app_open);
                popupWindow.dismiss();
                // The code string is matched against each record's open type in updateListByType.
                updateListByType("04");
            }
        });

        LinearLayout p01LogPwdLl = (LinearLayout) popView.findViewById(R.id.pop_p01_log_pwd_ll);
        p01LogPwdLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.psw_open);
                popupWindow.dismiss();
                updateListByType("02");

            }
        });

        LinearLayout p01LogFingerLl = (LinearLayout) popView.findViewById(R.id.pop_p01_log_finger_ll);
        p01LogFingerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.finger_open);
                popupWindow.dismiss();
                updateListByType("01");
            }
        });

        LinearLayout p01LogCardLl = (LinearLayout) popView.findViewById(R.id.pop_p01_log_card_ll);
        p01LogCardLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.nfc_open);
                popupWindow.dismiss();
                updateListByType("03");
            }
        });

        LinearLayout p01LogtempLl = (LinearLayout) popView.findViewById(R.id.pop_p01_log_temp_ll);
        // This option is hidden. Its code "0506" would keep records whose open type is "05" or
        // "06", because the match uses contains.
        p01LogtempLl.setVisibility(View.GONE);
        p01LogtempLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p01RecordOpenType.setText(R.string.tm_record_other_open);
                popupWindow.dismiss();
                updateListByType("0506");

            }
        });
    }

    /**
     * The popup is anchored below p01RecordOpenTypeRl, and the activity window fades from 1.0 to
     * 0.7 while it is open.
     */
    public void showAsDropDown(View view) {
        popupWindow.showAsDropDown(p01RecordOpenTypeRl);
        changeWindowAlpha(1.0F, 0.7F);
    }


    /**
     * Animates the window's dim amount and alpha together from a to b, linearly over 150 ms, and
     * writes the value to the window attributes on each frame. Example: opening the popup runs 1.0
     * to 0.7; closing it runs 0.8 to 1.0.
     */
    void changeWindowAlpha(float a, float b) {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(a, b);
        alphaAnim.setDuration(150);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // dimAmount only has an effect while FLAG_DIM_BEHIND is set.
                lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                lp.dimAmount = value;
                lp.alpha = value;
                getWindow().setAttributes(lp);
            }
        });
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                animation.removeAllListeners();
                animation.cancel();
            }
        });
        alphaAnim.cancel();
        alphaAnim.start();
    }


    /**
     * Stores the code as the active filter, rebuilds partList with each record whose open type is
     * contained in the code, and re-sorts in the current direction. Example: "02" keeps type "02"
     * records; "0506" keeps "05" and "06". The footer is removed, so no paging text shows under a
     * filtered list.
     */
    void updateListByType(String openType) {
        this.openType = openType;
        partList.clear();
        controlLogAdapter.notifyDataSetChanged();
        for (int i = 0; i < allLogList.size(); i++) {

            if (!TextUtils.isEmpty(openType) && openType.contains(allLogList.get(i).getDopentype())) {
                partList.add(allLogList.get(i));
            }
        }
        if (sortTimeEarly) {
            sortTimeEarly(partList);
        } else {
            sortTimeLater(partList);
        }
        controlLogAdapter.notifyDataSetChanged();
        controlLogAdapter.removeAllFooterView();
    }

    /**
     * Oldest first, by comparing the open-time strings with String.compareTo. This is a
     * character-by-character order, not a parsed date. Collections.sort is stable, so records with
     * equal times keep their relative order.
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
     * Newest first, the reverse of sortTimeEarly. This is the default order.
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
     * 分页获取远程日志，页码从1开始
     *
     * @param did
     */
    public void getRecordByPage(String did, int pageIndex) {
        // Token and member id come from shared preferences. Example: page 2 requests the base path
        // + did + "/2/10" with token and mid as query parameters. Only the path is logged, not the
        // token.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        String path = P01Url.getLogWithPagination + did + "/" + pageIndex + "/" + PAGE_SIZE;
        String url = path + "?token=" + token + "&mid=" + mid;
        Logger.d("getRecord Url====" + path);
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The swipe spinner stops on every successful reply, even when the activity is
                // finishing.
                p01RecordRefresh.setRefreshing(false);
                Logger.d("getLog====" + response.body());
                P01Log object = GsonUtils.fromJson(response.body(), P01Log.class);
                if (object.getIsSuccess() == 1) {
                    // Once the activity is finishing, the reply does not touch the lists or the
                    // adapter.
                    if (isFinishing()) {
                        return;
                    }
                    List<P01Log.DataBean> logListTem = object.getData();
                    if (null != logListTem && logListTem.size() > 0) {
                        // A page that arrives after the end flag is set is not appended, though
                        // the footer checks below still run.
                        if (!isDevRecordEnd) {
                            allLogList.addAll(logListTem);
                            if (openType != null) {
                                // With a filter active, the whole accumulated list is refiltered
                                // and re-sorted, which also removes the footer.
                                updateListByType(openType);
                            } else {
                                // Without a filter the page is appended as received. Only
                                // oldest-first mode re-sorts here; newest-first leaves the new
                                // rows in the order they came.
                                controlLogAdapter.addData(logListTem);
                                if (sortTimeEarly) {
                                    sortTimeEarly(partList);
                                    controlLogAdapter.notifyDataSetChanged();
                                }
                                controlLogAdapter.setFooterView(createFootView(getString(R.string.load_more)));
                            }
                        }
                        // A short page is taken as the last one. Example: 7 records set the end
                        // flag and swap the footer for the all loaded text.
                        if (logListTem.size() < 10) {
                            //远程日志记录已经加载完
                            isDevRecordEnd = true;
                            controlLogAdapter.setFooterView(createFootView(getString(R.string.load_all_finish)));

                        }

                    } else {
                        //没有数据
                        isDevRecordEnd = true;
                        // An empty or missing data list also ends paging. The all loaded footer is
                        // added only if earlier pages left rows in the adapter.
                        controlLogAdapter.setEmptyView(emptyView);
                        if (controlLogAdapter.getData().size() > 0) {
                            controlLogAdapter.setFooterView(createFootView(getString(R.string.load_all_finish)));
                        }
                    }

                } else {
                    // For any isSuccess other than 1, the error code goes to Util.getError and the
                    // lists stay as they were.
                    Util.getError(object.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a failed request, the dialog and spinner stop and a request_fail toast shows,
                // unless the activity is finishing. The paging fields are left unchanged.
                if (!isFinishing()) {
                    stopLoading();
                    p01RecordRefresh.setRefreshing(false);
                    Logger.d("=======error:" + response.getException().getMessage());
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }

        });

    }

    // 删除时间格式异常和晚于当前时间的记录
    private void removeErrorRecord(List<P01Log.DataBean> recordlist) {
        Iterator<P01Log.DataBean> it = recordlist.iterator();
        while (it.hasNext()) {
            P01Log.DataBean record = it.next();
            if (!TimeUtils.isNormalTime(record.getDopentime())) {
                Logger.d("======时间不对，移除");
                it.remove();
            }
            if (TimeUtils.isAfterCurrTime(record.getDopentime())) {
                Logger.d("======时间超过当前时间，移除");
                it.remove();
            }

        }
    }


    private void distinctRecord(List<P01Log.DataBean> recordlist) {
        Set set = new HashSet();
        Iterator<P01Log.DataBean> it = recordlist.iterator();
        while (it.hasNext()) {
            P01Log.DataBean record = it.next();
            if (set.contains(record.getDopentime())) {
                Logger.d("======重复，移除 类型：" + record.getDopentype() + " 时间" + record.getDopentime());
                it.remove();
            } else {
                set.add(record.getDopentime());
            }
        }

    }


    /**
     * Handles the Bluetooth steps started by connectDevice. The actions are tested one after
     * another, not with else, and several of them end by reloading page 1 from the server.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // A connection result of either kind ends the pending connect attempt.
                ConnectBleTask.stopConnect();
                // A status of "true" means the lock is connected. Its records are read with this
                // user's id, the lock's name, role and sign key, and the pending authorizations.
                if (intent.getStringExtra("status").equals("true")) {
                    Logger.d("=========TM已连接-->读取记录");
                    String userId = SharePrefUtil.getString("userID", "");
                    TmcMsgHandle.readRecord(lockBean.getDbtname(), userId, lockBean.getMdrole(), lockBean.getSignkey(), tmLockAuthList);
                }
                // A status of "false" means connecting failed, so the screen falls back to the
                // server's page 1 with the paging state reset.
                if (intent.getStringExtra("status").equals("false")) {
                    stopLoading();
                    MyMMKVLog.addLog("tm connect openfail");
                    isDevRecordEnd = false;
                    currPage = 1;
                    getRecordByPage(lockBean.getDid(), currPage);
                }
            }
            if (intent.getAction().equals("TM_AUTH_SUCCESS")) {
                //删除已授权成功的待更新授权
                String authid = intent.getStringExtra("authid");
                Logger.d("=====tm del authid ==" + authid);
                tmService.delToBeUpdateAuth(authid);
            }
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                // A write timeout drops the link and the connect task. Unlike the read timeout
                // below, it does not reload from the server.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
            }

            if (intent.getAction().equals(TmcMsgHandle.getRecordTimeOutAction)) {
                // A record-read timeout stops the connect task and reloads page 1; it does not
                // disconnect here.
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.control_fail));
                isDevRecordEnd = false;
                currPage = 1;
                getRecordByPage(lockBean.getDid(), currPage);
            }

            if (intent.getAction().equals("TM_RECORD_GET")) {
                // Records read from the lock are taken from TmcMsgHandle and uploaded under this
                // lock's did. Success and failure both reload page 1, so the list shows what the
                // server holds; failure also shows control_fail.
                List<P01UploadRecord> recordList = TmcMsgHandle.getRecordList();
                tmService.uploadLog(TmRecordActivity.this, lockBean.getDid(), recordList, new TmService.UpLoadSuccessCallBack() {
                    @Override
                    public void onSuccess() {
                        isDevRecordEnd = false;
                        currPage = 1;
                        getRecordByPage(lockBean.getDid(), currPage);
                    }

                    @Override
                    public void onFail() {
                        isDevRecordEnd = false;
                        currPage = 1;
                        getRecordByPage(lockBean.getDid(), currPage);
                        ToastUtil.showToast(context, getString(R.string.control_fail));
                    }
                });

            }
        }
    };

    /**
     * Sets BluetoothService to this lock type and fetches pending authorizations for the lock. It
     * then connects to the lock's MAC, passing handler for ConnectBleTask's status codes.
     */
    public void connectDevice() {
        BluetoothService.getInstance().setDevTypeTM();
        tmToBeAuthModle.getUpdateAuth(lockBean, new TMToBeAuthModle.GetUpdateAuthCallback() {
            @Override
            public void onSuccess(List<TmTobeAuthBean.DataBean> authList) {
                // Replaces the list object; readRecord is later given this field.
                tmLockAuthList = authList;
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }

            @Override
            public void onFail() {
                MyMMKVLog.addLog("没有授权-->Tmc开锁");
                // A failed lookup still connects. The list is emptied in place so readRecord gets
                // no leftover authorizations. The null check covers a null list stored by an
                // earlier onSuccess.
                if (tmLockAuthList != null) {
                    tmLockAuthList.clear();
                }
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }
        });

    }
}
