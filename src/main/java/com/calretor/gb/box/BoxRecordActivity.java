/*
 * Shows the open-record log of a box lock and keeps it in step with the records stored in the
 * lock. On each resume it posts the device id to a record service and fills a RecyclerView with
 * the returned entries, newest first. The refresh row connects to the lock over Bluetooth and asks
 * for its stored records. A broadcast receiver takes the result, drops entries whose time fails a
 * check, stamps each with the device id and uploads them; on success it reloads the list and then
 * tells the lock to clear its records. allLogList holds the full server list, while partList is
 * the filtered and sorted view the adapter shows.
 */
package com.calretor.gb.box;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calretor.adapter.BoxRecordAdapter;
import com.calretor.bean.ControlLog;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.bean.UploadRecord;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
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

public class BoxRecordActivity extends BaseActivity {
    private String TAG = "BoxRecordActivity";
    private Context context;
    TextView boxRecordOpenType;
    private NetDeviceBean.DataBean lockBean;
    RelativeLayout boxRecordOpenTypeRl;
    /**
     * True when the list is shown oldest first; filters re-sort in this direction, and each server
     * reload resets it to false.
     */
    private boolean sortTimeEarly = false;
    /**
     * After getRecord the adapter holds this same list object, so every change is made in place
     * with clear and addAll, and the sort helpers return the list they were given.
     */
    private List<ControlLog.DataBean> partList = new ArrayList<>();
    /**
     * Full copy of the last server response; filters rebuild partList from it and never change it.
     */
    private List<ControlLog.DataBean> allLogList = new ArrayList<>();
    EmptyView emptyView;
    private BoxRecordAdapter recordListAdapter;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_record);
        ButterKnife.bind(this);
        context = this;
        // Comes from the "lock" extra; onResume, the Bluetooth request and the upload all read its
        // getters, so the activity cannot work without it.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction("getRecordSuccess");
        intentFilter.addAction("getRecordFail");
        // Covers the Bluetooth status broadcast and the two record result actions; it is
        // unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);

        initData();
        // Built once here and reused; it inflates through context, which is set just above.
        intiPopwindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so the filter label goes back to
        // all and the order to newest first.
        getRecord(lockBean.getDid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        // Stops any Bluetooth connection attempt still running while the screen is hidden.
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
        // unregisterReceiver throws if the receiver is not registered; that failure is only
        // logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.d("====unregisterReceiver错误:" + e.toString());
        }
    }

    RelativeLayout relBack;
    RelativeLayout relRefresh;
    TextView boxRecordOpenDate;
    ImageView boxRecordTimeSortImg;
    RelativeLayout boxRecordTimeRl;
    RecyclerView boxRecordRv;

    /**
     * The binding class calls this for four rows. Refresh does nothing unless isBleEnable returns
     * true.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_refresh:
                if (!isBleEnable()) return;
                getOpenRecordBox();
                break;
            case R.id.box_record_time_rl:
                // Example: while the list is newest first (flag false), a tap sorts it oldest
                // first and sets the flag; the next tap sorts it newest first again and clears the
                // flag.
                if (!sortTimeEarly) {
                    partList = invertOrderList2(partList);
                    recordListAdapter.notifyDataSetChanged();
                    sortTimeEarly = true;
                } else {
                    partList = invertOrderList(partList);
                    recordListAdapter.notifyDataSetChanged();
                    sortTimeEarly = false;
                }
                break;
            case R.id.box_record_open_type_rl:
                showAsDropDown(boxRecordOpenTypeRl);
                break;
        }
    }

    /**
     * The adapter starts with no data; getRecord later hands it partList through setNewData.
     */
    private void initData() {
        emptyView = new EmptyView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        boxRecordRv.setLayoutManager(layoutManager);
        recordListAdapter = new BoxRecordAdapter(null);
        boxRecordRv.setAdapter(recordListAdapter);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopLoading();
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
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A status broadcast ends the connect task; any status other than "true" closes
            // loading and drops the Bluetooth link.
            if (intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnect();
                if (!intent.getStringExtra("status").equals("true")) {
                    stopLoading();
                    BluetoothService.getInstance().disconnectPeripheral();
                }
            }
            // Every broadcast, status ones included, reaches handlerA3DeviceAction only while the
            // service is in box mode, which getOpenRecordBox sets.
            if (BluetoothService.getInstance().isDevTypeBox()) {
                handlerA3DeviceAction(intent);
            }
        }
    };

    private void intiPopwindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_p01_log, null);
        TriangleView exportView = contentView.findViewById(R.id.item_export_tav);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // Focusable, so the popup receives key events and the back-key listener below can close
        // it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores brightness from 0.8 to 1.0; opening dims from 1.0 to 0.7, so the
                // restore does not start from the exact dimmed value.
                changeWindowAlpha(0.8f, 1.0f);
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    changeWindowAlpha(0.8f, 1.0f);
                    return true;
                }
                return false;
            }
        });
        // A touch that reaches the content view closes the popup and restores brightness;
        // returning false leaves the event unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                changeWindowAlpha(0.8f, 1.0f);
                return false;
            }
        });
        ((LinearLayout) contentView.findViewById(R.id.pop_p01_log_all_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boxRecordOpenType.setText(R.string.all);
                popupWindow.dismiss();
                // Rebuilds only when the sizes differ; an equal size is taken to mean the full
                // list is already shown, so its order is left as it is. Example: 5 of 12 shown,
                // tap all, all 12 copied back and sorted in the current direction.
                if (partList.size() != allLogList.size()) {
                    partList.clear();
                    partList.addAll(allLogList);
                    if (sortTimeEarly) {
                        sortTimeEarly(partList);
                    } else {
                        sortTimeLater(partList);
                    }
                    recordListAdapter.notifyDataSetChanged();
                }

            }
        });
        ((LinearLayout) contentView.findViewById(R.id.pop_p01_log_app_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boxRecordOpenType.setText(R.string.app_open);
                popupWindow.dismiss();
                // The codes "01", "02" and "03" are matched against each entry's open type in
                // updateListByType.
                updateListByType("01");
            }
        });
        ((LinearLayout) contentView.findViewById(R.id.pop_p01_log_pwd_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boxRecordOpenType.setText(R.string.psw_open);
                popupWindow.dismiss();
                updateListByType("02");
            }
        });
        ((LinearLayout) contentView.findViewById(R.id.pop_p01_log_finger_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boxRecordOpenType.setText(R.string.finger_open);
                popupWindow.dismiss();
                updateListByType("03");
            }
        });
        ((LinearLayout) contentView.findViewById(R.id.pop_p01_log_card_ll)).setVisibility(View.GONE);
        ((LinearLayout) contentView.findViewById(R.id.pop_p01_log_temp_ll)).setVisibility(View.GONE);
    }

    /**
     * 更改列表
     *
     * @param openType 日志类型
     */
    void updateListByType(String openType) {
        // Keeps entries whose open type, turned into text, is contained in openType, not equal to
        // it. Example: with "02", a type of "02" matches, and so do "2", "0" and an empty string.
        // A null or empty openType leaves the list empty.
        partList.clear();
        recordListAdapter.notifyDataSetChanged();
        for (int i = 0; i < allLogList.size(); i++) {
            if (!TextUtils.isEmpty(openType)) {
                if (openType.contains(allLogList.get(i).getDopentype() + "")) {
                    partList.add(allLogList.get(i));
                }
            }
        }
        if (sortTimeEarly) {
            sortTimeEarly(partList);
        } else {
            sortTimeLater(partList);
        }
        recordListAdapter.notifyDataSetChanged();
        // Footers are removed after every filter.
        recordListAdapter.removeAllFooterView();
    }

    /**
     * 根据时间升序排序
     *
     * @param dataList
     */
    void sortTimeEarly(List<ControlLog.DataBean> dataList) {
        // A null list is left alone. Entries are ordered ascending by the compareTo of their open
        // times.
        if (dataList == null) {
            return;
        }
        Collections.sort(dataList, new Comparator<ControlLog.DataBean>() {
            @Override
            public int compare(ControlLog.DataBean o1, ControlLog.DataBean o2) {
                return o1.getDopentime().compareTo(o2.getDopentime());
            }
        });
    }

    /**
     * 根据时间降序排序
     *
     * @param dataList
     */
    void sortTimeLater(List<ControlLog.DataBean> dataList) {
        // Same comparison with the arguments swapped, giving descending order.
        if (dataList == null) {
            return;
        }
        Collections.sort(dataList, new Comparator<ControlLog.DataBean>() {
            @Override
            public int compare(ControlLog.DataBean o1, ControlLog.DataBean o2) {
                return o2.getDopentime().compareTo(o1.getDopentime());
            }
        });
    }

    /**
     * The popup always drops below the open-type row, whatever anchor is passed, and the window
     * dims from 1.0 to 0.7.
     */
    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(boxRecordOpenTypeRl);
        changeWindowAlpha(1.0f, 0.7f);
    }


    /**
     * 改变窗口透明度（弹出popupWindow的时候使屏幕变暗）
     *
     * @param from
     * @param to
     */
    void changeWindowAlpha(float from, float to) {
        // Each call runs a 150 ms linear animation. On each frame it adds FLAG_DIM_BEHIND and sets
        // both the dim amount and the window alpha to the current value.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float va = (float) valueAnimator.getAnimatedValue();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                lp.dimAmount = va;
                lp.alpha = va;
                getWindow().setAttributes(lp);
            }
        });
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

    /**
     * Shows loading, puts the service in box mode so the receiver passes record broadcasts on,
     * prepares the record request with the lock's auth key, then connects to its MAC. Connection
     * failures come back through handler.
     */
    void getOpenRecordBox() {
        showLoading(getString(R.string.Loading));
        BluetoothService.getInstance().setDevTypeBox();
        BoxMsgHandle.getRecord(lockBean.getDbtauthkey());
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * 倒序后的列表
     */
    private List<ControlLog.DataBean> invertOrderList(List<ControlLog.DataBean> partList) {
        Collections.sort(partList, new Comparator<ControlLog.DataBean>() {
            @Override
            public int compare(ControlLog.DataBean o1, ControlLog.DataBean o2) {
                return o2.getDopentime().compareTo(o1.getDopentime());
            }
        });
        return partList;
    }

    /**
     * Oldest-first twin of invertOrderList; it also sorts in place.
     */
    private List<ControlLog.DataBean> invertOrderList2(List<ControlLog.DataBean> partList) {
        Collections.sort(partList, new Comparator<ControlLog.DataBean>() {
            @Override
            public int compare(ControlLog.DataBean o1, ControlLog.DataBean o2) {
                return o1.getDopentime().compareTo(o2.getDopentime());
            }
        });
        return partList;
    }

    /**
     * On success it reads the parsed lock records, drops any with bad times, sets the device id on
     * each and uploads them. Loading stays open until the upload answers; an empty list before or
     * after filtering only closes loading. On failure it closes loading and shows the control-fail
     * toast.
     */
    private void handlerA3DeviceAction(Intent intent) {
        Logger.d("handlerA3DeviceAction =====" + intent.getAction());
        if (intent.getAction().equals("getRecordSuccess")) {
            List<UploadRecord> uploadRecords = BoxMsgHandle.getUploadRecordList();

            if (uploadRecords == null || uploadRecords.size() == 0) {
                stopLoading();
                return;
            }
            removeErrorRecord(uploadRecords);

            if (uploadRecords.size() == 0) {
                stopLoading();
                return;
            }

            for (int i = 0; i < uploadRecords.size(); i++) {
                uploadRecords.get(i).setDid(lockBean.getDid());
            }
            addRecord(uploadRecords);
        } else if (intent.getAction().equals("getRecordFail")) {
            stopLoading();
            ToastUtil.showToast(context, getString(R.string.control_fail));
        } else if (intent.getAction().equals("getRecordSuccess")) {

        } else if (intent.getAction().equals("getRecordFail")) {

        }
    }

    /**
     * Removes through the iterator, so the list can shrink during the loop; entries are dropped
     * when TimeUtils.isNormalTime rejects their open time.
     */
    void removeErrorRecord(List<UploadRecord> recordList) {
        for (Iterator<UploadRecord> it = recordList.iterator(); it.hasNext(); ) {
            UploadRecord uploadRecord = it.next();
            if (!TimeUtils.isNormalTime(uploadRecord.getDopentime())) {
                Logger.d("======时间不对，移除");
                it.remove();
            }
        }
    }

    /**
     * Posts {"list": records as JSON} with the token appended to the URL and mid as a query value;
     * the logged URL leaves the token out.
     */
    private void addRecord(List<UploadRecord> recordList) {
        removeErrorRecord(recordList);
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> param = new HashMap<>();
        param.put("list", Util.listToJson(recordList));
        JSONObject jsonObject = new JSONObject(param);
        Logger.d("uploadLog data====" + jsonObject.toString());
        String lkUrl = P01Url.addRecord + token + "&mid=" + mid;
        Logger.d("uploadLog url====" + P01Url.addRecord + "&mid=" + mid);
        OkGo.<String>post(lkUrl)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("uploadLog ====" + response.body());
                        // Each callback stops if the activity is finishing, so no UI work runs on
                        // a closing screen.
                        if (BoxRecordActivity.this.isFinishing()) return;
                        stopLoading();
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            getRecord(lockBean.getDid());
                            // The lock is cleared only after the server accepts the upload, 500 ms
                            // after the reload starts; if the upload is rejected or fails, the
                            // records stay in the lock for the next refresh.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("=======记录上传完毕-->删除锁内记录");
                                    BoxMsgHandle.cleanRecord(lockBean.getDbtauthkey());
                                }
                            }, 500);
                        } else {
                            Util.getError(responses.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (BoxRecordActivity.this.isFinishing()) return;
                        stopLoading();
                        ToastUtil.showToast(context, context.getString(R.string.request_fail));
                    }
                });
    }

    /**
     * Posts {"did": did}. On success with data it replaces both lists, sorts newest first, resets
     * the order flag and sets the label to all; null data leaves everything unchanged, and the
     * RecyclerView is hidden when the list is empty.
     */
    private void getRecord(String did) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> param = new HashMap<>();
        param.put("did", did);
        JSONObject jsonObject = new JSONObject(param);
        Logger.d("getRecord data====" + jsonObject.toString());
        String lkUrl = P01Url.getRecord + token + "&mid=" + mid;
        Logger.d("getRecord url====" + P01Url.getRecord + "&mid=" + mid);
        OkGo.<String>post(lkUrl)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getRecord ====" + response.body());
                        if (BoxRecordActivity.this.isFinishing()) return;
                        stopLoading();
                        ControlLog controlLog = GsonUtils.fromJson(response.body(), ControlLog.class);
                        if (controlLog.getIsSuccess() == 1) {
                            if (controlLog.getData() == null) return;
                            allLogList.clear();
                            partList.clear();
                            allLogList.addAll(controlLog.getData());
                            partList.addAll(allLogList);
                            if (allLogList.size() != 0) {
                                boxRecordRv.setVisibility(View.VISIBLE);
                            } else {
                                boxRecordRv.setVisibility(View.GONE);
                            }
                            partList = invertOrderList(partList);
                            sortTimeEarly = false;
                            // From here the adapter shares partList, which is why later filters
                            // change it in place.
                            recordListAdapter.setNewData(partList);
                            boxRecordOpenType.setText(R.string.all);
                        } else {
                            Util.getError(controlLog.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (BoxRecordActivity.this.isFinishing()) return;
                        stopLoading();
                        ToastUtil.showToast(context, context.getString(R.string.request_fail));
                    }
                });
    }
}
