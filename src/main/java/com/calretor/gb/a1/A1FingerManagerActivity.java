/*
 * Shows the fingerprint bindings of one lock, fetched from the server, and lets the user rename or
 * delete them from a left-swipe menu. onResume calls getBind, which refills the shared static
 * fingerList, sorts it by time and refreshes the adapter. Renaming only calls the server through
 * editBind. Deleting has two stages: it opens a Bluetooth connection, sends a clean command to the
 * lock when the service broadcasts the times action, and calls delBind only after the lock's
 * delFinger reply arrives. currPositions carries the chosen row from the swipe click to the
 * broadcast receiver, which is registered in onStart and unregistered in onStop.
 */
package com.calretor.gb.a1;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.adapter.A1FingerAdapter;
import com.calretor.application.MyApplication;
import com.calretor.bean.AddBind;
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
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class A1FingerManagerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Public and static, so other classes can read it; onCreate sets it to the lock's dmac.
     */
    public static String mac;
    private String TAG = "FingerManagerActivity";
    private RelativeLayout rel_empty, rel_back, rel_menu;
    private SwipeMenuListView lv_finger_manager;
    /**
     * Static list shared by every instance. The same list object is handed to the adapter, so it
     * is changed in place and then notifyDataSetChanged is called, never replaced.
     */
    public static List<AddBind.DataBean> fingerList = new ArrayList<>();
    private A1FingerAdapter a1FingerAdapter;
    private Context context;
    private Dialog delDialog, edtDialog;
    private TextView tv_msg;
    private EditText edt_msg;
    /**
     * Read from the "lock" extra. onCreate calls getDmac on it straight away, so the extra must be
     * supplied.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Index of the row last swiped. The receiver reads it later, so it means whatever row sits at
     * that index when the broadcast arrives.
     */
    private int currPositions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fingerprints_manager);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // The list is static and may still hold rows from an earlier screen, so it is emptied
        // before the first fetch.
        fingerList.clear();
        mac = lockBean.getDmac();
        initView();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so Bluetooth replies are handled only
        // while the screen is visible.
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(BluetoothService.msg);
        ifilter.addAction(BluetoothService.action);
        ifilter.addAction(BluetoothService.times);
        ifilter.addAction(BluetoothService.writeTimeoutAction);
        registerReceiver(receiver, ifilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so fingerprints added in A1AddFingerActivity appear when the
        // user returns.
        getBind(lockBean.getDid());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends any loading indicator and any pending Bluetooth connection, so a
        // delete in progress is abandoned.
        stopLoading();
        ConnectBleTask.stopConnect();
        // unregisterReceiver throws if the receiver is not registered. Here the exception is only
        // logged.
        try {
            unregisterReceiver(receiver);
        }catch (Exception e){
            Logger.d("====="+e.getMessage());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a delete dialog that is still showing is dismissed and released here.
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;
        }

    }

    private void initView() {

        rel_empty = (RelativeLayout) findViewById(R.id.rel_empty);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
        lv_finger_manager = (SwipeMenuListView) findViewById(R.id.lv_finger_manager);

    }

    private void initData() {

        a1FingerAdapter = new A1FingerAdapter(fingerList, context);
        lv_finger_manager.setAdapter(a1FingerAdapter);

        rel_back.setOnClickListener(this);
        rel_menu.setOnClickListener(this);

        // Each row gets two items in this order. Their indexes, 0 for rename and 1 for delete, are
        // what onMenuItemClick switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "rename" item
                SwipeMenuItem timeItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                timeItem.setBackground(R.color.sbc_header_text);
                // set item width
                timeItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                timeItem.setTitle(getString(R.string.rename));
                timeItem.setTitleSize(14);
                timeItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(timeItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.red);
                // set item width
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                deleteItem.setTitle(getString(R.string.del));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        lv_finger_manager.setMenuCreator(creator);

        a1FingerAdapter = new A1FingerAdapter(fingerList, context);
        lv_finger_manager.setAdapter(a1FingerAdapter);

        rel_back.setOnClickListener(this);

        // Rows open their menu only when swiped to the left.
        lv_finger_manager.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // listen for menu item clicks
        lv_finger_manager.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {


                // Saved before any dialog opens, because the delete result comes back later
                // through the broadcast receiver rather than through this callback.
                currPositions = position;

                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_finger_name), getString(R.string.change_finger_name), position);

                        break;
                    case 1:
                        // Deletion goes through the lock over Bluetooth, so with Bluetooth off
                        // only a toast is shown and no dialog opens.
                        if (BluetoothService.getInstance().isOpenBle()) {
                            showDel(getString(R.string.del_finger), position);
                        } else {
                            ToastUtil.showToast(context, getString(R.string.open_blue));
                        }
                        break;
                }

                // Returning false lets the list close the swipe menu after the click.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_menu:
                // The lock bean is passed on under the same "lock" key that this screen reads in
                // onCreate.
                Intent A1AddFingerActivity = new Intent(context, A1AddFingerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                A1AddFingerActivity.putExtras(bundle);
                startActivity(A1AddFingerActivity);
                break;
        }
    }

    private void showEdt(String msg, String tips, final int position) {

        // Only a dialog that still exists and is not showing is reused; it gets new text and keeps
        // its old listeners. Both buttons set the field to null after dismissing, so a new dialog
        // is usually built.
        if (edtDialog != null && !edtDialog.isShowing()) {
            edt_msg.setText(msg);
            edtDialog.show();
            return;
        }

        edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
        edtDialog.setContentView(R.layout.dialog_edt_name);
        // The dialog cannot be cancelled with back or an outside touch; it closes only through its
        // buttons.
        edtDialog.setCancelable(false);

        TextView tip = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
        tip.setText(tips);
        edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
        edt_msg.setHint(msg);
        RelativeLayout ok = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = edt_msg.getText().toString();
                // An empty name shows a toast and leaves the dialog open. Any other text,
                // including spaces, is sent.
                if (!"".equals(newName)) {
                    if (edtDialog != null && edtDialog.isShowing()) {
                        // The row's current value is sent as both old and new value, so only the
                        // name changes. position is the index captured when this dialog was built.
                        editBind(lockBean.getDid(), fingerList.get(position).getName(), fingerList.get(position).getValue(),
                                newName, fingerList.get(position).getValue(), position);
                        edtDialog.dismiss();
                        edtDialog = null;
                    }
                } else {
                    ToastUtil.showToast(context, getString(R.string.name_not_empty));
                }

            }
        });
        RelativeLayout cancel = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtDialog != null && edtDialog.isShowing()) {
                    edtDialog.dismiss();
                    edtDialog = null;
                }
            }
        });

        edtDialog.show();
    }

    private void showDel(String msg, final int position) {

        // Same reuse rule as the rename dialog. Both buttons also null delDialog after dismissing,
        // so a new dialog is normally built.
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(msg);
            delDialog.show();
            return;
        }

        delDialog = new BaseDialog(context, R.style.MyDialogStyle);
        delDialog.setContentView(R.layout.dialog_tips_two_btn);
        delDialog.setCancelable(false);
        tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        RelativeLayout rel_check_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
        rel_check_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                    delDialog = null;
                }
                // This button, with id rel_check_cancel, confirms the delete. It shows loading and
                // starts the connection; the rest continues in the receiver.
                showLoading(getString(R.string.deling_finger));
                connectDevice();
            }
        });
        RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
        rel_check_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rel_check_call button only closes the dialog; nothing is deleted.
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                    delDialog = null;
                }
            }
        });

        delDialog.show();
    }


    public void connectDevice() {

        // The service flag and the A1 device type are set before connecting. The handler gets the
        // connect task's failure messages.
        BluetoothService.needSend = true;
        BluetoothService.getInstance().setDevTypeA1();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);

    }

    private void getBind(final String did) {

        // Stored credentials: the token is added to the URL and the member goes in as the mid
        // parameter.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        // bindType "3" is sent by all three requests in this class: query, edit and delete.
        map.put("bindType", "3");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====getBind：" + jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.getBind + token + "&mid=" + member,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override

            public void onResponse(JSONObject jsonObject) {

                AddBind devs = new Gson().fromJson(jsonObject.toString(), AddBind.class);
                Logger.d("=====查询指纹列表:" + jsonObject.toString());
                // isSuccess equal to 1 counts as success. Any other value passes the error code to
                // Util.getError and leaves the list as it was.
                if (devs.getIsSuccess() == 1) {
                    // Cleared and refilled in place so the adapter keeps the same list reference.
                    // A null or empty data field leaves the list empty.
                    if (fingerList.size() != 0)
                        fingerList.clear();
                    if (devs.getData() != null && devs.getData().size() != 0)
                        fingerList.addAll(devs.getData());
                    // With no rows the list view is hidden and the empty view shown; otherwise the
                    // reverse.
                    if (fingerList.size() == 0) {
                        lv_finger_manager.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_finger_manager.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }
                    if (a1FingerAdapter != null) {
                        // Sorting happens before the adapter is notified, so rows appear in time
                        // order.
                        sortByTime(fingerList);
                        a1FingerAdapter.notifyDataSetChanged();
                    }
                } else {
                    Util.getError(devs.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    //按时间排序--升序
    void sortByTime(List<AddBind.DataBean> list) {
        if (list == null) {
            return;
        }
        // Rows are sorted ascending with each row's time compareTo, so the result follows that
        // type's natural order. A null time on the left-hand row throws a NullPointerException.
        Collections.sort(list, new Comparator<AddBind.DataBean>() {
            @Override
            public int compare(AddBind.DataBean group1, AddBind.DataBean group2) {
                return group1.getTime().compareTo(group2.getTime());
            }
        });
    }

    //编辑指纹
    private void editBind(final String did, final String oldName, final String oldValue, final String name, final String newValue, final int positions) {

        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        // Sends old and new name and value together so the server can find the binding by its old
        // pair.
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("oldName", oldName);
        map.put("oldValue", oldValue);
        map.put("name", name);
        map.put("value", newValue);
        map.put("bindType", "3");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====s:" + jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.editBind + token + "&mid=" + member,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override

            public void onResponse(JSONObject jsonObject) {

                // On success only the local row's name is updated; the list is not fetched again.
                Responses responses = new Gson().fromJson(jsonObject.toString(), Responses.class);
                Logger.d("======查询指纹列表:" + jsonObject.toString());
                if (responses.getIsSuccess() == 1) {

                    // positions is the index captured when the rename dialog was built. If the
                    // list changed since, a different row is renamed.
                    fingerList.get(positions).setName(name);

                    if (a1FingerAdapter != null) {
                        a1FingerAdapter.notifyDataSetChanged();
                    }

                } else {
                    Util.getError(responses.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    //删除指纹
    private void delBind(final String did, final String name, final String value, final int positions) {

        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        // Only the old name and value are sent to identify the binding to remove.
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("oldName", name);
        map.put("oldValue", value);
        map.put("bindType", "3");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====s:" + jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.delBind + token + "&mid=" + member,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override

            public void onResponse(JSONObject jsonObject) {
                // Loading is stopped first, so it ends whatever the server answers.
                stopLoading();
                Responses responses = new Gson().fromJson(jsonObject.toString(), Responses.class);
                Logger.d("======删除指纹:" + jsonObject.toString());
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(A1FingerManagerActivity.this, getString(R.string.del_finger_success));
                    // The local row is removed only when the response carries data. The adapter
                    // and the empty view are refreshed either way.
                    if (responses.getData() != null) {
                        fingerList.remove(positions);
                    }
                    if (a1FingerAdapter != null) {
                        a1FingerAdapter.notifyDataSetChanged();
                    }
                    if (fingerList.size() == 0) {
                        lv_finger_manager.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_finger_manager.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }
                } else {
                    Util.getError(responses.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
                // A network failure leaves the list unchanged, even though the lock has already
                // confirmed the delete.
                stopLoading();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Gets messages from ConnectBleTask during a delete. What 10 and 20 show is only one of two
     * failure toasts, and both end loading; other codes are ignored.
     */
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
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.del_finger_fail));
                    break;
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //广播发送、修改界面状态
            if (intent.getAction().equals(BluetoothService.action)) {
                // Any connection status ends the connect task. A status other than "true" also
                // ends loading with a disconnect toast. A missing status extra throws a
                // NullPointerException.
                ConnectBleTask.stopConnectTask();
                if (!intent.getStringExtra("status").equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(A1FingerManagerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            //广播发送、发送失败
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                // A write timeout disconnects the device, ends the connect task and reports the
                // delete as failed.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(A1FingerManagerActivity.this, getString(R.string.del_finger_fail));
            }
            //广播发送、蓝牙作连接命令通知的广播
            if (intent.getAction().equals(BluetoothService.times)) {
                // On the times action the clean command is built from the chosen row's value and
                // MyApplication.userNo and sent to the lock. isAddModle is set to true first.
                BluetoothService.isAddModle = true;
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanFingerLock(fingerList.get(currPositions).getValue(), MyApplication.userNo));
            }
            //广播发送、蓝牙另行命令回复处理广播
            if (intent.getAction().equals(BluetoothService.msg)) {
                // Only replies carrying a non-empty delFinger extra matter here. "error" means
                // failure; any other text means the lock removed the fingerprint.
                if (intent.getStringExtra("delFinger") != null && !"".equals(intent.getStringExtra("delFinger"))) {
                    Logger.d("======删除指纹回复:" + intent.getStringExtra("delFinger"));
                    if (!intent.getStringExtra("delFinger").equals("error")) {
                        // The Bluetooth connection is stopped before the server delete, which then
                        // takes the same row chosen through currPositions.
                        ConnectBleTask.stopConnect();
                        delBind(lockBean.getDid(), fingerList.get(currPositions).getName(), fingerList.get(currPositions).getValue(), currPositions);
                    } else {
                        // On failure the connect task is ended and loading stopped, so the user
                        // can retry from the swipe menu.
                        ConnectBleTask.stopConnectTask();
                        stopLoading();
                        ToastUtil.showToast(A1FingerManagerActivity.this, getString(R.string.del_finger_fail));
                    }
                }
            }

        }
    };
}
