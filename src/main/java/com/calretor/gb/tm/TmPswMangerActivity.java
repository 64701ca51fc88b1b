/*
 * Shows the passwords bound to one lock, passed in as the "lock" extra, and lets the user rename
 * or delete them. The passwords are loaded from the server into the static pswList, which backs a
 * swipe-menu list. Renaming is a single PUT request. Deleting is a chain: the confirm dialog
 * starts a Bluetooth connection, the receiver sends the delete command to the lock once connected,
 * and only the lock's success broadcast triggers delBind to remove the server record and the row.
 * currPosition, set when a swipe-menu item is clicked, ties these steps to one row; the receiver
 * lives from onResume to onStop and the list reloads on every resume.
 */
package com.calretor.gb.tm;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.adapter.P01PasswordAdapter;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01Pwd;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TmPswMangerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = "TmPswMangerActivity";
    private Context context;
    private RelativeLayout rel_back;
    private RelativeLayout rel_menu;
    private RelativeLayout rel_empty;
    private SwipeMenuListView lv_psw;
    private NetDeviceBean.DataBean lockBean;
    private Dialog edtDialog;
    private EditText edt_msg;
    private Dialog delDialog;
    private TextView tv_msg;
    /**
     * Row chosen in the swipe menu; the receiver and delBind read it later, after the Bluetooth
     * round trip, so it must still index the same row when the lock answers.
     */
    private int currPosition;
    /**
     * Keeps onResume from registering the receiver a second time; onStop clears it after
     * unregistering.
     */
    private boolean receiverRegistered;
    /**
     * Static, so it outlives this instance; the adapter built in initView is given this list,
     * onCreate clears it and getBind refills it.
     */
    public static List<P01Pwd.DataBean> pswList = new ArrayList<>();
    private P01PasswordAdapter pswAdapter;
    /**
     * Static copy of the lock's MAC, set in onCreate.
     */
    public static String mac;
    /**
     * Runs on the main thread and is handed to ConnectBleTask.connectDevice; code 10 ends loading
     * with a no-scan toast, code 20 with a delete-failure toast, and any other code is ignored.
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
                    ToastUtil.showToast(context, getString(R.string.del_psw_fail));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw);
        // The "lock" extra is required: the next lines call getDmac on it without a null check.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // Drops rows left from a previously opened lock so they do not show before getBind
        // answers.
        pswList.clear();
        mac = lockBean.getDmac();
        // context must be set before initView, which builds the adapter with it.
        context = this;
        initView();
        // initData computes limitCount, which toAddZMK reads.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the connect status, the write timeout, the lock's delete result and
        // auth-success broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("TM_DEL_ZMK_FAIL");
        filter.addAction("TM_DEL_ZMK_SUCCESS");
        filter.addAction("TM_AUTH_SUCCESS");
        // onResume runs on every return to the screen, so the flag prevents a duplicate
        // registration.
        if (!receiverRegistered) {
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        // Reloads from the server each time the screen resumes, so a password added in
        // TmPswAddActivity appears on return.
        getBind(lockBean.getDid());
    }

    @Override
    protected void onStop() {
        // Leaving the screen abandons a pending delete: loading stops, the Bluetooth connect is
        // cancelled and broadcasts from the lock are no longer received.
        super.onStop();
        stopLoading();
        ConnectBleTask.stopConnect();
        unregisterReceiver(receiver);
        receiverRegistered = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a still-open delete dialog so it is not left attached to a destroyed window.
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        // rel_back closes the screen; rel_menu opens the add screen, subject to the limit check in
        // toAddZMK.
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_menu:
                toAddZMK();
                break;
        }
    }

    private void initData() {
        // Reads the "pass" entry of the lock's share settings; toAddZMK only applies it when
        // mdrole is not 0.
        limitCount = getCanAddCount(lockBean, "pass");
    }

    private void initView() {
        rel_empty = findViewById(R.id.rel_empty);
        rel_menu = findViewById(R.id.rel_menu);
        rel_back = findViewById(R.id.rel_back);
        lv_psw = findViewById(R.id.lv_psw);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Item order fixes the index seen in onMenuItemClick: rename is added first (0),
            // delete second (1).
            @Override
            public void create(SwipeMenu menu) {
                //修改密码名称
                SwipeMenuItem editServiceItem = new SwipeMenuItem(
                        getApplicationContext());
                editServiceItem.setBackground(R.color.sbc_header_text);
                // set item width
                editServiceItem.setWidth((int) TmPswMangerActivity.this.getResources().getDimension(R.dimen.x60));
                // set item title
                editServiceItem.setTitle(getString(R.string.rename));
                // set item title fontsize
                editServiceItem.setTitleSize(14);
                // set item title font color
                editServiceItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(editServiceItem);
                //删除密码
                SwipeMenuItem deleteServiceItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteServiceItem.setBackground(R.color.red);
                // set item width
                deleteServiceItem.setWidth((int) TmPswMangerActivity.this.getResources().getDimension(R.dimen.x60));
                // set item title
                deleteServiceItem.setTitle(getString(R.string.del));
                // set item title fontsize
                deleteServiceItem.setTitleSize(14);
                // set item title font color
                deleteServiceItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteServiceItem);
            }
        };
        // set creator
        lv_psw.setMenuCreator(creator);
        pswAdapter = new P01PasswordAdapter(pswList, context);
        lv_psw.setAdapter(pswAdapter);
        lv_psw.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lv_psw.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // currPosition is saved before either action so the later callbacks work on this
                // row.
                currPosition = position;
                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_pwd_name), getString(R.string.change_pwd_name), position);
                        break;
                    case 1:
                        // Deletion goes through the lock over Bluetooth, so when isBleEnable
                        // reports false no dialog is opened.
                        if (!isBleEnable()) {
                            return false;
                        }
                        showDel(getString(R.string.del_psw), position);
                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });

        rel_menu.setOnClickListener(this);
        rel_back.setOnClickListener(this);
    }

    void toAddZMK() {
        // Example: limitCount 3 and 3 rows gives canuse 0, so a user with mdrole other than 0 gets
        // the limit toast, while mdrole 0 may add regardless of the count.
        int canuse = limitCount - pswList.size();
        //是否有密码数量限制
        if (lockBean.getMdrole() == 0 || canuse > 0) {
            Intent intent = new Intent();
            intent.setClass(context, TmPswAddActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("lock", lockBean);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtil.showToast(context, getString(R.string.add_zmk_limit_pwd));
        }
    }

    //获得密码可用次数
    int limitCount = 0;

    /**
     * Returns 0 when the share settings are null or empty, are not valid JSON, or lack the key
     * (getInt throws and the exception is only logged); for {"pass":5} and key "pass" it returns
     * 5.
     */
    private int getCanAddCount(NetDeviceBean.DataBean dataBean, String key) {
        int count = 0;
        if (TextUtils.isEmpty(dataBean.getDsharefunction())) {
            return count;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(dataBean.getDsharefunction());
            count = json.getInt(key);
        } catch (Exception e) {
            Logger.d("===========解析json错误" + e.getMessage());
        }

        return count;
    }


    @Override
    public void onItemClick(AdapterView<?> baseAdapter, View view, int position, long l) {
        showDel(getString(R.string.del_psw), position);
    }

    private void showEdt(String msg, String tips, final int position) {
        // A new dialog is built when none exists or one is already on screen; each button that
        // dismisses it also nulls the field, so the next call builds it afresh.
        if (edtDialog == null || edtDialog.isShowing()) {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);

            TextView tv_tips = edtDialog.findViewById(R.id.dialog_ed_name_tips);
            tv_tips.setText(tips);
            edt_msg = edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(msg);
            RelativeLayout btn_sure = edtDialog.findViewById(R.id.dialog_ed_name_ok);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = edt_msg.getText().toString();
                    // Only an exactly empty string is rejected; a name of spaces passes.
                    if ("".equals(name)) {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                        return;
                    }
                    if (edtDialog != null && edtDialog.isShowing()) {
                        // Renames the server record by the row's id; position was captured when
                        // the dialog was built.
                        edBind(pswList.get(position).getId(), name);
                        edtDialog.dismiss();
                        edtDialog = null;
                    }
                }
            });
            RelativeLayout btn_cancel = edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (edtDialog != null && edtDialog.isShowing()) {
                        edtDialog.dismiss();
                        edtDialog = null;
                    }
                }
            });
            edtDialog.show();
        } else {
            // Reuse path: msg is set as the text here, while a freshly built dialog uses it as the
            // hint.
            edt_msg.setText(msg);
            edtDialog.show();
        }

    }

    private void showDel(String msg, final int position) {
        // Built and reused the same way as the rename dialog.
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            // Confirm button (id rel_check_cancel): it dismisses the dialog, shows the loading
            // indicator and starts the Bluetooth connection; the rest of the delete runs in the
            // receiver.
            RelativeLayout btn_sure = delDialog.findViewById(R.id.rel_check_cancel);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    showLoading(getString(R.string.deling_psw));
                    connectDevice();
                }
            });
            // Cancel button (id rel_check_call) only closes the dialog; nothing is sent to the
            // lock or server.
            RelativeLayout btn_cancel = delDialog.findViewById(R.id.rel_check_call);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }

                }
            });
            delDialog.show();
        } else {
            tv_msg.setText(msg);
            delDialog.show();
        }

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connection result: stops the connect task, then on status "true" sends the delete
            // command for the row at currPosition, signed with the lock's signkey; any other
            // status ends the delete with a disconnected toast.
            if (intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnectTask();
                String scan = intent.getStringExtra("status");
                if (scan.equals("true")) {
                    String userid = SharePrefUtil.getString("userID", "");
                    String bindnum = pswList.get(currPosition).getBindnum();
                    TmcMsgHandle.delPwd(lockBean.getDbtname(), userid, bindnum, lockBean.getSignkey());
                } else {
                    stopLoading();
                    ToastUtil.showToast(TmPswMangerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            // A write that timed out drops the Bluetooth link and reports the delete as failed.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                stopLoading();
                ToastUtil.showToast(TmPswMangerActivity.this, getString(R.string.del_psw_fail));
            }

            if (intent.getAction().equals("TM_DEL_ZMK_FAIL")) {
                ConnectBleTask.stopConnect();
                stopLoading();
                ToastUtil.showToast(TmPswMangerActivity.this, getString(R.string.del_psw_fail));
            }
            // The lock removed the password; the server record is deleted next, and the loading
            // indicator stays up until delBind's reply.
            if (intent.getAction().equals("TM_DEL_ZMK_SUCCESS")) {
                ConnectBleTask.stopConnect();
                delBind(pswList.get(currPosition), currPosition);

            }

            //TM_AUTH_SUCCESS
            if (intent.getAction().equals("TM_AUTH_SUCCESS")) {
                // The auth id is only logged and handed on; the password list is not changed here.
                String authid = intent.getStringExtra("authid");
                Logger.d("=====tm del authid ==" + authid);
                tmService.delToBeUpdateAuth(authid);
            }
        }
    };

    public void connectDevice() {
        // The service is switched to its TM device type before connecting by MAC; the next step
        // runs in the receiver's BluetoothService.action branch.
        BluetoothService.getInstance().setDevTypeTM();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }


    public void getBind(String id) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // token and mid come from shared preferences, empty when absent; the lock id and the fixed
        // "/01" segment form the path.
        String tempUrl = P01Url.getBindv3 + id + "/01?token=" + token + "&mid=" + mid;
        Logger.d("getBindurl====" + P01Url.getBindv3 + id + "/01");
        OkGo.<String>get(tempUrl).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String back = response.body();
                Logger.d("getBind====" + back);
                P01Pwd pswBack = GsonUtils.fromJson(back, P01Pwd.class);
                // isSuccess 1 means the data can be used; any other value hands errorCode to
                // Util.getError and leaves the list as it was.
                if (pswBack.getIsSuccess() == 1) {
                    // Old rows are replaced, not merged, so repeated resumes do not duplicate
                    // entries.
                    if (pswList.size() != 0) {
                        pswList.clear();
                    }
                    if (pswBack.getData() != null) {
                        pswList.addAll(pswBack.getData());
                    }
                    // Toggles between the list and the empty placeholder.
                    if (pswList.size() == 0) {
                        lv_psw.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_psw.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }
                    //更新ui
                    if (pswAdapter != null) {
                        // Sorting happens before notify so the adapter shows rows oldest first.
                        sortByTime(pswList);
                        pswAdapter.notifyDataSetChanged();
                    }
                } else {
                    Util.getError(pswBack.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // No toast once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                Logger.d("======" + response.getException().getMessage());
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    void sortByTime(List<P01Pwd.DataBean> bindsBeans) {//sort time
        if (bindsBeans == null) {
            return;
        }
        //sort
        Collections.sort(bindsBeans, new Comparator<P01Pwd.DataBean>() {
            @Override
            public int compare(P01Pwd.DataBean o1, P01Pwd.DataBean o2) {

                // Ascending by add time, using the natural order of the bindaddtime values: the
                // earlier of two entries comes first.
                return o1.getBindaddtime().compareTo(o2.getBindaddtime());
            }
        });
    }

    //修该绑定名称
    public void edBind(int id, String name) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        final String finalName = name;
        final int finalId = id;
        // Body is {"id":id,"bindnote":name}; token and mid go in the query, appended straight
        // after editBindv3.
        Map<String, Object> mapPram = new HashMap<>();
        mapPram.put("id", id);
        mapPram.put("bindnote", name);
        JSONObject json = new JSONObject(mapPram);
        Logger.d("edBind====" + json.toString());

        String tempUrl = P01Url.editBindv3 + token + "&mid=" + mid;
        Logger.d("edBindurl====" + P01Url.editBindv3);
        OkGo.<String>put(tempUrl).upJson(json.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String back = response.body();
                Logger.d("editDevice====" + back);
                Responses resBack = GsonUtils.fromJson(back, Responses.class);
                if (resBack.getIsSuccess() == 1) {
                    // Updates the row matched by id, wherever it sits in the list when the
                    // response arrives.
                    for (P01Pwd.DataBean bean : pswList) {
                        if (bean.getId() == finalId) {
                            bean.setBindnote(finalName);
                        }
                    }
                    if (pswAdapter != null) {
                        pswAdapter.notifyDataSetChanged();
                    }
                } else {
                    Util.getError(resBack.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (isFinishing()) {
                    return;
                }
                Logger.d("===== " + response.getException().getMessage());
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    //删除密码
    public void delBind(P01Pwd.DataBean bindsBean, final int positions) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> mapPram = new HashMap<>();
        mapPram.put("id", bindsBean.getId());
        JSONObject json = new JSONObject(mapPram);
        Logger.d("delBind====" + json.toString());
        // DELETE with a JSON body {"id":id}; the URL is built like edBind's.
        String tempUrl = P01Url.delBindv3 + token + "&mid=" + mid;
        Logger.d("delBindurl====" + P01Url.delBindv3);
        OkGo.<String>delete(tempUrl).upJson(json.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String back = response.body();
                Logger.d("delDevice back====" + back);
                Responses resBack = GsonUtils.fromJson(back, Responses.class);
                // The loading indicator from the delete dialog ends here whatever the server
                // answers.
                stopLoading();

                if (resBack.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.del_psw_success));

                    //数据更新
                    if (resBack.getData() != null) {
                        // Removal is by the index passed in, which the receiver took from
                        // currPosition.
                        pswList.remove(positions);
                    }
                    if (pswAdapter != null) {
                        pswAdapter.notifyDataSetChanged();
                    }
                    if (pswList.size() == 0) {
                        lv_psw.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_psw.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }


                } else {
                    Util.getError(resBack.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On failure the toast and the end of loading happen only if the activity is not
                // finishing.
                if (!isFinishing()) {
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                    stopLoading();
                }
            }
        });
    }
}
