/*
 * Lets the user type and confirm a new lock password, writes it to the BLE lock and then registers
 * it with the server. The Save click validates the input, shows loading and starts a connection
 * through ConnectBleTask, passing a handler that turns message codes 10 and 20 into toasts.
 * BluetoothService broadcasts drive the rest: the times action sends the SetLockPsw command, and a
 * msg action carrying an addLock result posts that result to the addBind endpoint. If the server
 * rejects the bind or the request fails, a CleanLockPsw command removes the password from the
 * lock.
 */
package com.calretor.gb.a1;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class A1AddPswActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_msg;
	private String TAG = "AddNewPswActivity";
	private EditText edt_psw, edt_psw2;
	private Button btn_save;
	private RelativeLayout rel_back;
	/**
	 * Comes from the "lock" extra; its mac, id and optional start and end times feed both the BLE
	 * command and the bind request.
	 */
	private NetDeviceBean.DataBean lockBean;
	private String mac;
	/**
	 * Built lazily by showEnter and set back to null when either dialog button dismisses it, so
	 * the next call rebuilds it.
	 */
	private Dialog enterDialog;
	private Context context;
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_psw);
		context = this;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothService.msg);
		intentFilter.addAction(BluetoothService.action);
		intentFilter.addAction(BluetoothService.times);
		intentFilter.addAction(BluetoothService.writeTimeoutAction);
		// The receiver stays registered until onDestroy, so broadcasts can still arrive after
		// onStop has ended loading and the connection.
		registerReceiver(receiver, intentFilter);
		// The caller must supply a "lock" extra, since getDmac is called on the result without a
		// null check.
		lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra(
				"lock");
		mac = lockBean.getDmac();
		initView();
		initData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen abandons any add in progress by ending the loading view and the BLE
		// connection.
		stopLoading();
		ConnectBleTask.stopConnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		timer.cancel();
	}

	private void initData() {
		btn_save.setOnClickListener(this);
		rel_back.setOnClickListener(this);
	}

	private void initView() {
		edt_psw = (EditText) findViewById(R.id.edt_psw);
		edt_psw2 = (EditText) findViewById(R.id.edt_psw2);
		btn_save = (Button) findViewById(R.id.btn_save);
		rel_back = (RelativeLayout) findViewById(R.id.rel_back);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rel_back:
				finish();
				break;
			case R.id.btn_save:
				// Returns without validating anything when isBleEnable reports false.
				if (!isBleEnable()) {
					return;
				}
				String psw = edt_psw.getText().toString();
				String psw2 = edt_psw2.getText().toString();
				if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw2)) {
					ToastUtil.showToast(context, getString(R.string.msg_empty));
					return;
				}
				// Only the first field's length is checked; the equality check below forces the
				// second to match. For example, a 5-character password is rejected and a
				// 10-character one passes.
				if (psw.length() < 6 || psw.length() > 10) {
					ToastUtil
							.showToast(context, getString(R.string.psw_not_rights));
					return;
				}
				if (!psw.equals(psw2)) {
					ToastUtil.showToast(context, getString(R.string.psw_not_same));
					return;
				}
				// Loading stays visible until a broadcast, a handler message or the server
				// response stops it.
				showLoading(getString(R.string.adding_psw));
				connectDevice();
				break;
			default:
				break;
		}
	}

	/**
	 * Shows a two-button tip with msg. Cancel only dismisses the dialog, while the other button
	 * also closes the screen. If the dialog already exists and is hidden, only its text is
	 * replaced before it is shown again.
	 */
	private void showEnter(String msg) {
		if (enterDialog == null) {
			enterDialog = new BaseDialog(context, R.style.MyDialogStyle);
			enterDialog.setContentView(R.layout.dialog_tips_two_btn);
			enterDialog.setCancelable(false);
			tv_msg = (TextView) enterDialog.findViewById(R.id.tv_msg);
			tv_msg.setText(msg);
			RelativeLayout rel_check_cancel = (RelativeLayout) enterDialog
					.findViewById(R.id.rel_check_cancel);
			rel_check_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (enterDialog != null && enterDialog.isShowing()) {
						enterDialog.dismiss();
						enterDialog = null;
					}
				}
			});
			RelativeLayout rel_check_call = (RelativeLayout) enterDialog
					.findViewById(R.id.rel_check_call);
			rel_check_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (enterDialog != null && enterDialog.isShowing()) {
						enterDialog.dismiss();
						enterDialog = null;
						finish();
					}
				}
			});
			enterDialog.show();
		} else {
			if (!enterDialog.isShowing()) {
				tv_msg.setText(msg);
				enterDialog.show();
			}
		}
	}

	/**
	 * Each action is tested in its own if block, so one intent only runs the block for its own
	 * action.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any status report ends the connect task, but only a status other than "true" stops
			// loading and reports a disconnect.
			if (intent.getAction().equals(BluetoothService.action)) {
				ConnectBleTask.stopConnectTask();
				String connectStatus = intent.getStringExtra("status");
				if (!connectStatus.equals("true")) {
					stopLoading();
					ToastUtil.showToast(A1AddPswActivity.this,
							getString(R.string.ble_state_disconnect));
				}
			}

			if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
				BluetoothService.getInstance().disconnectPeripheral();
				ConnectBleTask.stopConnectTask();
				stopLoading();
				ToastUtil.showToast(context, getString(R.string.add_psw_fail));
			}

			// Reads the password field at the moment of this broadcast, so text edited after Save
			// is what gets sent.
			if (intent.getAction().equals(BluetoothService.times)) {
				String psw = edt_psw.getText().toString();
				// A lock with a validity period gets the password limited to that time range
				if (lockBean.getDstarttime() != null
						&& !"".equals(lockBean.getDstarttime().toString())) {
					Logger.d("=======SetLockPsw 开始时间:"
							+ lockBean.getDstarttime().toString());
					Logger.d("=======SetLockPsw 结束时间:"
							+ lockBean.getDendtime().toString());
					// When a start time is present the end time must be too, because its toString
					// is called unguarded; Util.getTimeS combines both for the command.
					BluetoothService
							.getInstance()
							.sendOrder(
									A1LockCmdBuilder.SetLockPsw(MyApplication.userNo, psw,
											Util.getTimeS(lockBean
													.getDstarttime().toString(), lockBean
													.getDendtime().toString())));
				} else {
					// Without a start time the password is set with no time limit.
					BluetoothService.getInstance().sendOrder(
							A1LockCmdBuilder.SetLockPsw(MyApplication.userNo, psw));
				}
			}

			if (intent.getAction().equals(BluetoothService.msg)) {
				// Msg broadcasts without a non-empty addLock extra are ignored and leave loading
				// in place.
				if (intent.getStringExtra("addLock") == null
						|| "".equals(intent.getStringExtra("addLock"))) {
					return;
				}
				stopLoading();
				ConnectBleTask.stopConnect();
				// Any value other than "error" is taken as the lock's result for this password and
				// sent to the server with it.
				if (!intent.getStringExtra("addLock").equals("error")) {
					String addLockResult = intent.getStringExtra("addLock");
					String psw = edt_psw.getText().toString();
					addBind(psw, addLockResult, lockBean.getDid());
				} else {
					ToastUtil.showToast(context, getString(R.string.add_psw_fail));
				}
			}
		}
	};

	public void connectDevice() {
		// Sets the service's static needSend flag and A1 device type before ConnectBleTask starts
		// connecting to the lock's mac.
		BluetoothService.needSend = true;
		BluetoothService.getInstance().setDevTypeA1();
		ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
	}

	private void addBind(String psw, String addPswResult, String did) {
		String typeStr = getString(R.string.psw);
		String uid = SharePrefUtil.getString("member", "");
		String tokenStr = SharePrefUtil.getString("token", "");
		Map<String, String> map = new HashMap<>();
		map.put("did", did);
		// Joins the localized password label, the lock result, '#' and the password; a label "P",
		// result "3" and password "123456" give "P3#123456".
		map.put("name", typeStr + addPswResult + "#" + psw);
		map.put("value", addPswResult);
		map.put("bindType", "4");
		JSONObject object = new JSONObject(map);
		Logger.d("=====addBind:" + did);
		// The URL is P01Url.addBind followed by the stored token, "&mid=" and the stored member
		// id.
		JsonObjectRequest addBindReq = new JsonObjectRequest(Request.Method.POST,
				P01Url.addBind + tokenStr + "&mid=" + uid, object,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Responses responses = new Gson().fromJson(
								response.toString(), Responses.class);
						Logger.d("======添加密码:" + response.toString());
						// An isSuccess value of 1 closes the screen. Any other value reports the
						// error code, then sends CleanLockPsw so the lock drops the password the
						// server did not record.
						if (responses.getIsSuccess() == 1) {
							stopLoading();
							ToastUtil
									.showToast(context, getString(R.string.add_psw_success));
							finish();
						} else {
							Util.getError(responses.getErrorCode());
							ToastUtil.showToast(context, getString(R.string.add_psw_fail));
							BluetoothService.getInstance().sendOrder(
									A1LockCmdBuilder.CleanLockPsw(addPswResult, MyApplication.userNo));
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure rolls back the same way, removing the password from the lock.
				stopLoading();
				ToastUtil.showToast(context, getString(R.string.request_fail));
				BluetoothService.getInstance().sendOrder(
						A1LockCmdBuilder.CleanLockPsw(addPswResult, MyApplication.userNo));
			}
		});
		MyApplication.getInstance().addToRequestQueue(addBindReq);
	}

	/**
	 * Receives codes from ConnectBleTask; code 10 shows the no-scan toast, code 20 shows the
	 * add-failure toast, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10:
					stopLoading();
					noScan_result();
					break;
				case 20:
					stopLoading();
					ToastUtil.showToast(context, getString(R.string.add_psw_fail));
					break;
				default:
					break;
			}
		}
	};

	private void noScan_result() {
		ToastUtil.showToast(context, getString(R.string.no_scan));
	}

}
