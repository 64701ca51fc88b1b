/*
 * Lists a lock's operation records fetched from the server, with a 15-second timeout. Each
 * onResume schedules a TimerTask on the shared Timer, shows the loading dialog and posts a request
 * carrying the lock's did. The reply cancels the pending task, and the reply, a request error or
 * the timeout each dismiss the dialog. The timer thread reaches the UI only through handler
 * message 10. A successful reply refills logList in place with the returned records minus those of
 * dopentype 8, sorts them by descending dopentime and notifies the adapter bound to logList in
 * initData.
 */
package com.calretor.gb.offline;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.calretor.view.BaseDialog;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OfflineLockRecordActivity extends BaseActivity implements View.OnClickListener {

	public static String TAG = "ControlLog2Activity";
	private ListView lv_open_log;
	private RelativeLayout rel_back;
	private ControlLogAdapter controlLogAdapter;
	/**
	 * The adapter holds this exact list object, so its contents must be changed in place rather
	 * than the field pointed at a new list.
	 */
	private List<ControlLog.DataBean> logList = new ArrayList<>();
	private List<ControlLog.DataBean> logList2 = new ArrayList<>();
	private Dialog loadingDialog;
	private TextView tv_msg;
	/**
	 * One Timer serves the activity's whole life; its TimerTasks are single-use, so onResume
	 * creates a new one each time.
	 */
	private Timer timer = new Timer();
	private TimerTask timerTask;
	private Context context;
	private NetDeviceBean.DataBean lockBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_log);

		context = this;
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A TimerTask that has run or been cancelled cannot be scheduled again, hence a new one on
		// every resume. run executes on the Timer thread, so it only posts a message instead of
		// touching views.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(10);
			}
		};
		timer.schedule(timerTask, 15000);
		LoadingShow(getString(R.string.Loading));
		// lockBean was read from the "lock" extra in initData, which onCreate has already run, so
		// it is set by the first onResume.
		getRecord(lockBean.getDid());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending timeout and drops any timeout message already queued, so no failure
		// toast appears while paused. A request already sent is not cancelled and can still update
		// the list.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		handler.removeMessages(10);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the Timer's thread; nothing can be scheduled on it afterwards.
		timer.cancel();
	}

	private void initView() {
		lv_open_log = (ListView) findViewById(R.id.lv_log);
		rel_back = (RelativeLayout) findViewById(R.id.rel_back);
	}


	private void initData() {
		lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");

		rel_back.setOnClickListener(this);

		controlLogAdapter = new ControlLogAdapter(logList, context);
		lv_open_log.setAdapter(controlLogAdapter);


	}

	private void LoadingShow(String str) {
		// The dialog is reused whenever it exists, and shown if hidden. Otherwise a new one is
		// built and tv_msg is rebound to it.
		if (loadingDialog != null) {
			tv_msg.setText(str);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			loadingDialog = new BaseDialog(context, R.style.MyDialogStyle);
			loadingDialog.setContentView(R.layout.dialog_connecting);
			loadingDialog.setCancelable(false);
			tv_msg = (TextView) loadingDialog.findViewById(R.id.tv_msg);
			tv_msg.setText(str);
			loadingDialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rel_back:
				finish();
				break;


		}

	}

	/**
	 * 超时定时器
	 */
	private Handler handler = new Handler() {
		// Built without a Looper argument while the activity is constructed on the main thread, so
		// messages from the Timer thread are handled on the main thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 10 means 15000 ms passed without a reply: the task is cleared, the dialog
			// dismissed and a failure toast shown. A reply that arrives later is still processed.
			if (msg.what == 10) {
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				ToastUtil.showToast(context, getString(R.string.control_fail));
			}
		}
	};

	//顺序倒转
	private List<ControlLog.DataBean> invertOrderList(List<ControlLog.DataBean> originList) {

		// Sorts in place with the arguments swapped, so the largest dopentime comes first: values
		// A < B < C end up as C, B, A. The same list object is returned.
		Collections.sort(originList, new Comparator<ControlLog.DataBean>() {
			@Override
			public int compare(ControlLog.DataBean lhs, ControlLog.DataBean rhs) {
				return rhs.getDopentime().compareTo(lhs.getDopentime());
			}

		});

		return originList;
	}


	//查询操作记录
	private void getRecord(String did) {
		// Member id and token come from shared preferences, defaulting to empty strings, and go
		// into the query string; only did goes in the JSON body.
		String mid = SharePrefUtil.getString("member", "");
		String token = SharePrefUtil.getString("token", "");
		Map<String, String> map = new HashMap<>();
		map.put("did", did);
		JSONObject json = new JSONObject(map);
		Logger.d("=====" + json.toString());
		JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, P01Url.getRecord + token + "&mid=" + mid, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						//这里开始解析数据

						Logger.d("=====查询操作记录列表:" + response.toString());
						ControlLog controlLog = new Gson().fromJson(response.toString(), ControlLog.class);
						// The reply arrived, so the timeout is cancelled before it can run. If it
						// already ran, timerTask is null here and the dialog was already
						// dismissed.
						if (timerTask != null) {
							timerTask.cancel();
							timerTask = null;
						}
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}

						// Any isSuccess other than 1 leaves the previous list on screen and passes
						// the error code to Util.getError.
						if (controlLog.getIsSuccess() == 1) {

							if (controlLog.getData() != null) {

								// Clearing first makes a repeated onResume replace the records
								// instead of appending to them.
								if (logList.size() != 0) {
									logList.clear();
								}
								logList.addAll(controlLog.getData());

								//去掉类型为8的记录
								if (logList.size() != 0) {
									// After remove(i) the next element shifts into slot i, so i is
									// decremented to test that slot again. For types [8, 8, 3]:
									// i=0 removes the first 8, i returns to 0 and removes the
									// second, then 3 is kept and the loop ends with [3].
									for (int i = 0; i < logList.size(); i++) {
										int dopentype = logList.get(i).getDopentype();
										if (dopentype == 8) {
											logList.remove(i);
											i--;
										}
									}
								}
								//排序倒转
								logList = invertOrderList(logList);
								logList2.addAll(logList);
								// Volley calls back on the main thread, so the adapter can be
								// notified here directly.
								controlLogAdapter.notifyDataSetChanged();
							}


						} else {
							Util.getError(controlLog.getErrorCode().toString());

						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//这里对异常进行处理
				ToastUtil.showToast(context, getString(R.string.request_fail));
				// Same cleanup as a reply, so neither the spinner nor a later timeout toast
				// outlives a failed request.
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}


}
