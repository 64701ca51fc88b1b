/*
 * Lists the open records of one lock and lets the user reverse their order by time. The lock comes
 * from the "lockBean" intent extra, and its did is sent by POST to the record endpoint each time
 * the screen resumes and whenever refresh is tapped. A successful reply replaces the contents of
 * logTypeList, which is the same list object given to the adapter. The list is then sorted newest
 * first, and the sort view toggles between ascending and descending in place. The down flag and
 * the arrow icon track which order is showing.
 */
package com.calretor.gb.glock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 锁操作记录
 */
public class GlockRecordActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = GlockRecordActivity.class.getSimpleName();

    private RelativeLayout rel_back;
    private RelativeLayout rel_refresh;

    private RelativeLayout rel_open_type, rel_open_time;
    private ImageView img_time_sun;
    private TextView logType;
    private ListView lv_open_log;
    private ControlLogAdapter controlLogAdapter;
    private Context context;
    /**
     * false means the list is newest first with the up icon. true means oldest first with the down
     * icon.
     */
    private boolean down = false;

    /**
     * Never reassigned to a new list. Fetches clear and refill it, and the sort helpers return the
     * same object they were given, so the adapter's list stays the one shown.
     */
    private List<ControlLog.DataBean> logTypeList = new ArrayList<>();
    private NetDeviceBean.DataBean lockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_log);
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        context = this;
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is the first load as well as a reload
        // whenever the screen comes back.
        getRecord(lockBean.getDid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a progress view left open if the screen is destroyed while a request is in flight.
        stopLoading();
    }

    private void initData() {
        controlLogAdapter = new ControlLogAdapter(logTypeList, context); // 操作记录适配器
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
        logType.setText(R.string.app_open);
        lv_open_log = (ListView) findViewById(R.id.lv_open_log);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_refresh:
                getRecord(lockBean.getDid());
                break;
            case R.id.rel_open_time:
                // Example: open times 10:00, 12:00 and 11:00 arrive and are sorted to 12, 11, 10
                // with down false. The first tap gives 10, 11, 12 and sets down true. The next tap
                // restores 12, 11, 10.
                if (!down) {
                    logTypeList = invertOrderList2(logTypeList);
                    controlLogAdapter.notifyDataSetChanged();
                    down = true;
                    img_time_sun.setImageResource(R.mipmap.down);
                } else {
                    logTypeList = invertOrderList(logTypeList);
                    controlLogAdapter.notifyDataSetChanged();
                    down = false;
                    img_time_sun.setImageResource(R.mipmap.up);
                }
                break;
        }
    }

    /**
     * 按时间降序排列
     */
    private List<ControlLog.DataBean> invertOrderList(List<ControlLog.DataBean> list) {
        Collections.sort(list, new Comparator<ControlLog.DataBean>() {
            public int compare(ControlLog.DataBean a1, ControlLog.DataBean a2) {
                // Arguments are swapped so later open times come first. A null open time on the
                // left side throws NullPointerException.
                return a2.getDopentime().compareTo(a1.getDopentime());
            }
        });
        return list;
    }

    /**
     * 按时间升序排列
     */
    private List<ControlLog.DataBean> invertOrderList2(List<ControlLog.DataBean> list) {
        Collections.sort(list, new Comparator<ControlLog.DataBean>() {
            public int compare(ControlLog.DataBean a1, ControlLog.DataBean a2) {
                // Natural order of the open-time values. The list is sorted in place and the same
                // reference is returned.
                return a1.getDopentime().compareTo(a2.getDopentime());
            }
        });
        return list;
    }

    //获取锁操作记录
    private void getRecord(String did) {
        // Shown before sending. Both callbacks close it.
        showLoading(getString(R.string.Loading));
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("did", did);
        // The body is {"did": did}. The token and member id go in the query string.
        JSONObject mObject = new JSONObject(mMap);
        Logger.d("=====s:" + mObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.getRecord + token + "&mid=" + mid,
                mObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                stopLoading();
                Logger.d("=======查询操作记录列表:" + response.toString());
                ControlLog controlLog = new Gson().fromJson(response.toString(), ControlLog.class);
                // Only isSuccess == 1 with non-null data changes the list. Success with null data
                // leaves the previous records on screen.
                if (controlLog.getIsSuccess() == 1) {
                    if (controlLog.getData() != null) {
                        // Clearing and refilling keeps the list object the adapter holds instead
                        // of swapping in the reply's list.
                        if (logTypeList.size() != 0) {
                            logTypeList.clear();
                        }
                        logTypeList.addAll(controlLog.getData());
                        // Always sorts newest first after a fetch, and resets down and the icon to
                        // match.
                        invertOrderList(logTypeList);
                        down = false;
                        img_time_sun.setImageResource(R.mipmap.up);
                        controlLogAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The error code is passed on as a string. The list keeps its previous
                    // contents.
                    Util.getError(controlLog.getErrorCode().toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopLoading();
                // On network failure only a toast is shown. The list and the sort state are
                // unchanged.
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
