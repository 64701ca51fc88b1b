/*
 * Lists the passwords bound to one lock (bindType "4"), fetched from the server, and lets the user
 * rename or delete them. A rename goes only to the server through editBind. A delete goes through
 * the lock first: showDel leads to connectDevice, the BluetoothService broadcasts are handled in
 * receiver, which sends the clear command, and on the lock's answer delBind removes the entry on
 * the server and in the list. The list lives in the static pswList, which the adapter shares. The
 * row being deleted is carried from the swipe click to the broadcasts by currPositions, so the
 * list must not change between those two points.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.adapter.A1PswAdapter;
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

public class A1PswMangerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SwipeMenuListView lv_psw;
    private Context context;
    private RelativeLayout rel_menu, rel_empty, rel_back;
    /**
     * Public and static, so it outlives this screen. It is the same instance handed to
     * A1PswAdapter, so every refresh clears and refills it in place rather than replacing it.
     */
    public static List<AddBind.DataBean> pswList = new ArrayList<>();
    private A1PswAdapter a1PswAdapter;


    private Dialog delDialog, edtDialog;
    private TextView tv_msg;
    /**
     * Row index taken from the last swipe-menu click. The receiver later reads it to pick which
     * password to clear on the lock and then on the server.
     */
    private int currPositions;
    private NetDeviceBean.DataBean lockBean;
    private EditText edt_msg;
    private String TAG = "PswActivity";
    /**
     * Static copy of the lock's MAC address, set in onCreate from the "lock" extra.
     */
    public static String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw);
        // The "lock" extra is required, because the next lines dereference lockBean without a null
        // check.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // Empties the static list left over from an earlier visit before the adapter is bound to
        // it. The fetch in onResume then fills it.
        pswList.clear();
        mac = lockBean.getDmac();
        context = this;
        initView();
        initData();
    }

    /**
     * Registered on every start and unregistered in onStop, so broadcasts are only handled while
     * the screen is visible. The list is also reloaded on each resume, which picks up passwords
     * added in the add screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.msg);
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.times);
        filter.addAction(BluetoothService.writeTimeoutAction);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBind(lockBean.getDid());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends any pending delete: the loading view is closed and the BLE
        // connection attempt is stopped.
        stopLoading();
        ConnectBleTask.stopConnect();
        // unregisterReceiver throws if the receiver is not registered, so a failure here is only
        // logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.d("=====" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the delete dialog is dismissed here. The rename dialog is dismissed by its own
        // buttons.
        if (null != delDialog && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;

        }
    }


    private void initView() {
        rel_empty = (RelativeLayout) findViewById(R.id.rel_empty);
        rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        lv_psw = (SwipeMenuListView) findViewById(R.id.lv_psw);
    }

    private void initData() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Items are added in menu order, so the rename item has index 0 and the delete
                // item has index 1 in onMenuItemClick below.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(R.color.sbc_header_text);
                openItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                openItem.setTitle(getString(R.string.rename));
                openItem.setTitleSize(14);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(R.color.red);
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                deleteItem.setTitle(getString(R.string.del));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);


            }
        };


        lv_psw.setMenuCreator(creator);

        a1PswAdapter = new A1PswAdapter(pswList, context);
        lv_psw.setAdapter(a1PswAdapter);
        lv_psw.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lv_psw.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored before any dialog opens, so the later BLE broadcasts act on this row.
                currPositions = position;
                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_pwd_name), getString(R.string.change_pwd_name), position);

                        break;
                    case 1:
                        // Deletion needs the lock itself. If isBleEnable returns false, nothing
                        // happens and the menu closes. If Bluetooth is off, only a toast is shown.
                        if (!isBleEnable())
                            return false;
                        if (BluetoothService.getInstance().isOpenBle()) {
                            showDel(getString(R.string.del_psw), position);
                        } else {
                            ToastUtil.showToast(context, getString(R.string.open_blue));
                        }
                        break;

                }
                // false : close the menu; true : not close the menu
                return false;

            }

        });

        rel_menu.setOnClickListener(this);
        rel_back.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();

        switch (id) {

            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_menu:
                // Passes the same lock on to the add screen. Passwords added there show up here
                // when onResume fetches the list again.
                intent.setClass(context, A1AddPswActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens the same delete prompt as the swipe menu, for row i.
        showDel(getString(R.string.del_psw), i);
    }


    private void showEdt(String msg, String msgTips, final int positions) {
        // An existing dialog that is not showing is reused with only its text updated. Otherwise a
        // new one is built, and its confirm handler captures positions.
        if (null != edtDialog && !edtDialog.isShowing()) {
            edt_msg.setText(msg);
            edtDialog.show();
        } else {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);

            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            TextView tv_edt_name = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
            tv_edt_name.setText(msgTips);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(msg);
            RelativeLayout rel_check_call = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String eddName = edt_msg.getText().toString();
                    // An empty name shows a toast and leaves the dialog open.
                    if (!"".equals(eddName)) {
                        if (null != edtDialog && edtDialog.isShowing()) {

                            String did = lockBean.getDid();
                            String oldName = pswList.get(positions).getName();
                            String oldValue = pswList.get(positions).getValue();
                            String newName = "";
                            // The password value stays the same. Old name and value identify the
                            // entry on the server, and only the name changes.
                            String newValue = pswList.get(positions).getValue();
                            // Only the part before '#' is replaced, and the second '#' segment is
                            // kept. For example, "Front#1234" renamed to "Home" becomes
                            // "Home#1234". A name without '#', such as "1234", becomes
                            // "Home#1234". "a#b#c" becomes "Home#b", because only index 1 of the
                            // split is kept.
                            if (pswList.get(positions).getName().contains("#")) {
                                String twoName = pswList.get(positions).getName().split("#")[1];
                                newName = eddName + "#" + twoName;
                                editBind(did, oldName, oldValue, newName, newValue, positions);


                            } else {
                                newName = eddName + "#" + pswList.get(positions).getName();
                                editBind(did, oldName, oldValue, newName, newValue, positions);
                            }


                            edtDialog.dismiss();
                            // Nulling the field makes the next showEdt build a fresh dialog bound
                            // to the new row.
                            edtDialog = null;
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    }
                }
            });

            RelativeLayout rel_check_cancel = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != edtDialog && edtDialog.isShowing()) {
                        edtDialog.dismiss();
                        edtDialog = null;
                    }
                }
            });

            edtDialog.show();
        }


    }


    private void showDel(String msg, final int position) {
        // Same reuse-or-build pattern as showEdt. The row to delete is not taken from position but
        // from currPositions.
        if (null != delDialog && !delDialog.isShowing()) {
            tv_msg.setText(msg);
            delDialog.show();
        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            // The view with id rel_check_cancel starts the delete: the dialog closes, a loading
            // view opens, and the BLE connection begins. The loading view stays until a broadcast,
            // the handler or delBind closes it.
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != delDialog && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    showLoading(getString(R.string.deling_psw));
                    connectDevice();

                }
            });

            RelativeLayout rel_check_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            // The view with id rel_check_call only closes the dialog.
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != delDialog && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });

            delDialog.show();
        }


    }

    public void connectDevice() {
        // needSend and the A1 device type are set on the shared BluetoothService before
        // connecting. Connection problems come back through handler, and the connected-and-ready
        // step comes back as broadcasts to receiver.
        BluetoothService.needSend = true;
        BluetoothService.getInstance().setDevTypeA1();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Both handled codes end the pending delete by closing the loading view. what 10 shows
            // the no_scan toast and what 20 shows the delete-failed toast. Any other code is
            // ignored.
            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.del_psw_fail));
                    break;
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // Any connection-state broadcast stops the connect task. The status extra "true"
                // means connected, and any other value ends the delete with a disconnect toast.
                ConnectBleTask.stopConnectTask();
                if (!intent.getStringExtra("status").equals("true")) {//断开连接
                    stopLoading();
                    ToastUtil.showToast(A1PswMangerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }

            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {//发送超时
                // If a write to the lock timed out, the peripheral is disconnected and the delete
                // is reported as failed.
                BluetoothService.getInstance().disconnectPeripheral();
                stopLoading();
                ToastUtil.showToast(A1PswMangerActivity.this, getString(R.string.del_psw_fail));
            }

            if (intent.getAction().equals(BluetoothService.times)) {//发送删除密码指令
                // The list may have been refilled by getBind since the swipe. If currPositions is
                // now past its end, the delete is abandoned rather than indexing out of range.
                if ((pswList.size() <= currPositions)) {
                    ConnectBleTask.stopConnect();
                    stopLoading();
                    ToastUtil.showToast(A1PswMangerActivity.this, getString(R.string.del_psw_fail));
                    return;
                }
                // The clear command is built from the stored password value and the user number.
                // The lock's reply arrives later as a msg broadcast carrying "delPsw".
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.CleanLockPsw(pswList.get(currPositions).getValue(), MyApplication.userNo));
            }

            if (intent.getAction().equals(BluetoothService.msg)) {//处理返回的数据
                // msg broadcasts without a "delPsw" extra belong to other exchanges and are
                // ignored.
                if (null == intent.getStringExtra("delPsw") || "".equals(intent.getStringExtra("delPsw")))
                    return;
                Logger.d("=====删除密码结果:" + intent.getStringExtra("delPsw"));
                // Any reply other than "error" counts as success on the lock. The server entry is
                // then deleted using the same row's name and value, and the loading view stays
                // open until delBind answers.
                if (!intent.getStringExtra("delPsw").equals("error")) {
                    ConnectBleTask.stopConnect();
                    delBind(lockBean.getDid(), pswList.get(currPositions).getName(), pswList.get(currPositions).getValue(), currPositions);
                } else {
                    ConnectBleTask.stopConnect();
                    stopLoading();
                    ToastUtil.showToast(A1PswMangerActivity.this, getString(R.string.del_psw_fail));

                }
            }
        }
    };

    private void getBind(String did) {
        // The member id and token come from shared preferences and default to empty strings. Both
        // travel in the URL, and the filter fields go in the JSON body.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("bindType", "4");

        JSONObject json = new JSONObject(map);
        Logger.d("===== getBind json" + json.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, P01Url.getBind + token + "&mid=" + member, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success is signalled by isSuccess == 1 in the body, not by the HTTP status. Any
                // other value is passed to Util.getError with the error code.
                AddBind addDevice = new Gson().fromJson(response.toString(), AddBind.class);
                Logger.d("===== getBind 查询密码列表:" + response.toString());
                if (addDevice.getIsSuccess() == 1) {
                    // The list is refilled in place so the adapter, which holds the same list,
                    // sees the new rows. A null or empty data array leaves it empty.
                    if (pswList.size() != 0) {
                        pswList.clear();
                    }

                    if (addDevice.getData() != null && addDevice.getData().size() != 0) {
                        pswList.addAll(addDevice.getData());
                    }

                    // The list view and the empty-state view are toggled so exactly one of them is
                    // visible.
                    if (pswList.size() == 0) {
                        lv_psw.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_psw.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }

                    if (null != a1PswAdapter) {
                        // Sorting happens before notifyDataSetChanged, so rows are shown in sorted
                        // order and indexes such as currPositions refer to the sorted list.
                        sortByTime(pswList);
                        a1PswAdapter.notifyDataSetChanged();
                    }

                } else {
                    Util.getError(addDevice.getErrorCode().toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d("===== " + volleyError.getMessage());
                ToastUtil.showToast(context, getString(R.string.request_fail));

            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Sorts in place in ascending order by the compareTo of each entry's getTime value. A null
     * list is left alone. An entry whose getTime returns null would throw.
     */
    void sortByTime(List<AddBind.DataBean> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<AddBind.DataBean>() {
            @Override
            public int compare(AddBind.DataBean o1, AddBind.DataBean o2) {
                return o1.getTime().compareTo(o2.getTime());
            }
        });
    }


    /**
     * Sends the old name and value as the key and the new name and value as the update. On
     * success, only the local row's name is changed, without fetching the list again.
     */
    private void editBind(String did, String oldName, String oldValue, final String newName, String newValue, final int positions) {

        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("oldName", oldName);
        map.put("oldValue", oldValue);
        map.put("name", newName);
        map.put("value", newValue);
        map.put("bindType", "4");

        JSONObject json = new JSONObject(map);
        Logger.d("===== editBind json" + json.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, P01Url.editBind + token + "&mid=" + member, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Responses editBind = new Gson().fromJson(response.toString(), Responses.class);
                Logger.d("===== editBind" + response.toString());
                if (editBind.getIsSuccess() == 1) {
                    // positions is the row captured when the rename dialog was built. The list is
                    // not re-sorted, so the row keeps its place.
                    pswList.get(positions).setName(newName);
                    if (null != a1PswAdapter) {
                        a1PswAdapter.notifyDataSetChanged();
                    }

                } else {
                    Util.getError(editBind.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d("===== " + volleyError.getMessage());
                ToastUtil.showToast(context, getString(R.string.request_fail));

            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Last step of a delete, reached only after the lock accepted the clear command. The name and
     * value identify the server entry to remove.
     */
    private void delBind(String did, String oldName, String oldValue, final int positions) {

        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("oldName", oldName);
        map.put("oldValue", oldValue);
        map.put("bindType", "4");

        JSONObject json = new JSONObject(map);
        Logger.d("===== delBind json=" + json.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, P01Url.delBind + token + "&mid=" + member, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The loading view is closed first, so it ends whether the server accepted or
                // refused the delete.
                stopLoading();
                Responses delBind = new Gson().fromJson(response.toString(), Responses.class);
                Logger.d("======delBind 删除密码成功" + response.toString());
                if (delBind.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.del_psw_success));
                    // The row is removed only when the response also carries non-null data.
                    // Otherwise the success toast still shows but the list keeps the row until the
                    // next fetch.
                    if (null != delBind.getData()) {
                        pswList.remove(positions);
                    }

                    if (null != a1PswAdapter) {
                        a1PswAdapter.notifyDataSetChanged();
                    }
                    // Same visibility toggle as in getBind, so deleting the last password shows
                    // the empty state.
                    if (pswList.size() == 0) {
                        lv_psw.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_psw.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }
                } else {
                    Util.getError(delBind.getErrorCode().toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.d("======delBind onErrorResponse" + volleyError.getMessage());
                ToastUtil.showToast(context, getString(R.string.request_fail));
                // A network failure closes the loading view too. Since the lock already cleared
                // the password, the server entry remains until a later delete.
                stopLoading();

            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }


}
