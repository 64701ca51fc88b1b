/*
 * Shows the fingerprints bound to one lock and lets the user rename or delete them by swiping a
 * row. It also opens the add screen while the lock's limit allows. onResume registers the receiver
 * and calls getBind, which refills the shared static fingerList from the server, sorts it by bind
 * time and shows either the list or the empty view. Renaming is a server PUT in edBind that
 * patches the matching row only after success. Deletion has two stages: the confirm dialog builds
 * a delete command and starts a Bluetooth connection, and only the P01_DEL_ZMK_SUCCESS broadcast
 * calls delBind to remove the server record at the row index kept in currPosition.
 */
package com.calretor.gb.p01;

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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.adapter.P01FingerAdapter;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01Pwd;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p01.P01MsgHandle;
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

public class P01FingerManagerActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rel_empty, rel_back, rel_menu;
    private SwipeMenuListView lv_finger_manager;
    private String TAG = "P01FingerManagerActivity";
    private Context context;
    private Dialog edtDialog, delDialog;
    /**
     * Public and static, so it keeps the MAC of the most recently opened lock beyond this
     * instance; set once in onCreate.
     */
    public static String mac;
    private NetDeviceBean.DataBean lockBean;
    /**
     * The adapter holds this exact list object, so it is always changed in place (clear, addAll,
     * remove) and never reassigned. It is static, so its contents outlive this activity; it is
     * cleared on each onCreate.
     */
    public static List<P01Pwd.DataBean> fingerList = new ArrayList<>();
    private P01FingerAdapter fingerAdapter;
    private EditText edt_msg;
    private TextView tv_msg;
    /**
     * Set on every swipe-menu click. The delete-success broadcast acts on this index rather than
     * on a captured position.
     */
    private int currPosition;//作为列表中的位置
    /**
     * Maximum fingerprint count read from the lock's share-function JSON in initData; 0 when that
     * JSON is empty, lacks the key or fails to parse.
     */
    private int limitCount;
    /**
     * Tracks registration so that onResume, which runs again on every return to this screen,
     * registers receiver at most once between stops.
     */
    private boolean receiverRegistered;
    /**
     * Handed to ConnectBleTask.connectDevice; messages 10 and 20 each end the loading overlay with
     * a toast, and any other code is ignored.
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
    /**
     * Active only between onResume and onStop, for the four actions in onResume's filter; every
     * branch ends the pending deletion except the success branch, which hands off to delBind.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // Any status other than the exact string "true" is handled as a lost connection:
                // the connect task stops and loading ends.
                if (!intent.getStringExtra("status").equals("true")) {
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    ToastUtil.showToast(P01FingerManagerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            // A timed-out write drops the peripheral before stopping the task, then reports the
            // deletion as failed.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(P01FingerManagerActivity.this, getString(R.string.del_finger_fail));
            }
            if (intent.getAction().equals("P01_DEL_ZMK_FAIL")) {
                ConnectBleTask.stopConnect();
                stopLoading();
                ToastUtil.showToast(P01FingerManagerActivity.this, getString(R.string.del_finger_fail));
            }
            // The server record is removed only after the lock confirms; loading stays on until
            // delBind's response, and the row is picked by currPosition, so it must still point at
            // the row chosen in the swipe menu.
            if (intent.getAction().equals("P01_DEL_ZMK_SUCCESS")) {
                ConnectBleTask.stopConnect();
                delBind(fingerList.get(currPosition), currPosition);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprints_manager);
        context = this;
        // The launching intent must carry the lock under "lock"; its MAC, id and keys feed every
        // request and Bluetooth command here.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        mac = lockBean.getDmac();
        // Because fingerList is static, entries from a previously opened lock would otherwise show
        // until getBind returns.
        fingerList.clear();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_DEL_ZMK_FAIL");
        filter.addAction("P01_DEL_ZMK_SUCCESS");
        if (!receiverRegistered) {
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        // Refetching on every resume makes fingerprints added in P01AddFingerActivity appear on
        // return.
        getBind(lockBean.getDid());
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        ConnectBleTask.stopConnect();
        // Pairs with the registration in onResume and resets the flag so the next resume registers
        // again.
        unregisterReceiver(receiver);
        receiverRegistered = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delDialog != null && delDialog.isShowing()) {
            // Dismisses any dialog still showing so it does not outlive the activity's window.
            delDialog.dismiss();
            delDialog = null;
        }
        if (edtDialog != null && edtDialog.isShowing()) {
            edtDialog.dismiss();
            edtDialog = null;
        }
    }

    /**
     * Wires the back and add buttons, binds the adapter to fingerList and gives each row a
     * left-swipe menu with rename first and delete second.
     */
    private void initView() {
        rel_empty = (RelativeLayout) findViewById(R.id.rel_empty);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
        lv_finger_manager = (SwipeMenuListView) findViewById(R.id.lv_finger_manager);
        rel_back.setOnClickListener(this);
        rel_menu.setOnClickListener(this);
        // The adapter is built on fingerList itself, so every later in-place change shows after
        // notifyDataSetChanged.
        fingerAdapter = new P01FingerAdapter(fingerList, context);
        lv_finger_manager.setAdapter(fingerAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建重命名 item
                SwipeMenuItem item = new SwipeMenuItem(
                        getApplicationContext());
                // 设置item背景
                item.setBackground(R.color.sbc_header_text);
                // 设置item宽度
                item.setWidth((int) getResources().getDimension(R.dimen.x60));
                // 设置item名称
                item.setTitle(getString(R.string.rename));
                // 设置item字体大小
                item.setTitleSize(14);
                // 设置item字体颜色
                item.setTitleColor(Color.WHITE);
                // 添加到菜单中
                menu.addMenuItem(item);
                // 创建删除 item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.red);
                // 设置item宽度
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                // 设置item名称
                deleteItem.setTitle(getString(R.string.del));
                // 设置item字体大小
                deleteItem.setTitleSize(14);
                // 设置item字体颜色
                deleteItem.setTitleColor(Color.WHITE);
                // 添加到菜单中
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_finger_manager.setMenuCreator(creator);
        // 设置滑动方式为左滑
        lv_finger_manager.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // 设置菜单项的点击监听
        lv_finger_manager.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Recorded for both menu items; the delete-success broadcast later reads it.
                currPosition = position;
                // Indexes follow the order in which the creator adds items: 0 is rename, 1 is
                // delete.
                switch (index) {
                    case 1:// 删除
                        // Deletion must reach the lock over Bluetooth first, so it needs Bluetooth
                        // on; renaming only talks to the server and has no such check.
                        if (BluetoothService.getInstance().isOpenBle()) {
                            showDel(getString(R.string.del_finger), position);
                        } else {
                            ToastUtil.showToast(context, getString(R.string.open_blue));
                        }
                        break;
                    case 0:// 修改
                        showEdt(getString(R.string.edt_finger_name), getString(R.string.change_finger_name), position);
                        break;
                }
                // Returning false lets the swipe list close the opened menu.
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
                toAddZMK();
                break;
        }
    }

    private void initData() {
        limitCount = getCanAddCount(lockBean, "finger");
    }

    /**
     * Opens the add screen while slots remain. With limitCount 5 and 3 listed fingerprints,
     * totalNum is 2 and the screen opens; with 5 listed it is 0, so a non-zero role gets the limit
     * toast, while role 0 skips the check. The count uses the list as last fetched.
     */
    void toAddZMK() {
        // 判断加指纹的数量
        int totalNum = limitCount - fingerList.size();
        // 角色不为0且已达到限制数量时不能添加
        if (lockBean.getMdrole() != 0 && totalNum <= 0) {
            ToastUtil.showToast(context, getString(R.string.add_zmk_limit_finger));
            return;
        }
        Intent intent = new Intent(context, P01AddFingerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lock", lockBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Reads one integer from the lock's dsharefunction JSON by key: {"finger":3} with key "finger"
     * gives 3. An empty string, a missing or non-numeric key, or invalid JSON all give 0, which
     * blocks adding for non-zero roles.
     */
    private int getCanAddCount(NetDeviceBean.DataBean lockBean, String key) {
        if (TextUtils.isEmpty(lockBean.getDsharefunction())) {
            return 0;
        } else {
            try {
                JSONObject jRoot = new JSONObject(lockBean.getDsharefunction());
                return jRoot.getInt(key);
            } catch (Exception e) {
                Logger.d("===========解析json错误" + e.getMessage());
                return 0;
            }
        }
    }

    /**
     * Both buttons dismiss the dialog and set edtDialog to null, so a rename normally builds a new
     * dialog whose confirm listener captures the current position; the first branch reuses a
     * dialog that was built but is hidden.
     */
    private void showEdt(String text, String message, final int position) {
        if (edtDialog != null && !edtDialog.isShowing()) {
            edt_msg.setText(text);
            edtDialog.show();
        } else {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            TextView dialog_ed_name_tips = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
            dialog_ed_name_tips.setText(message);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(text);
            RelativeLayout rel_check_call = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = edt_msg.getText().toString();
                    // Only the exact empty string is refused; the request is sent before the
                    // dialog closes, and the list changes later only if the server accepts.
                    if (!"".equals(name)) {
                        if (edtDialog != null && edtDialog.isShowing()) {
                            //请求修改
                            edBind(fingerList.get(position).getId(), name);
                            edtDialog.dismiss();
                            edtDialog = null;
                        }
                    } else {
                        ToastUtil.showToast(context,
                                getString(R.string.name_not_empty));
                    }
                }
            });
            RelativeLayout rel_check_cancel = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (edtDialog != null && edtDialog.isShowing()) {
                        edtDialog.dismiss();
                        edtDialog = null;
                    }
                }
            });
            edtDialog.show();
        }
    }

    /**
     * Built the same way as the rename dialog: both buttons null delDialog after dismissing, and
     * the listener captures the swiped position.
     */
    private void showDel(String message, final int position) {
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(message);
            delDialog.show();
        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(message);
            RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    //封装指令，连接设备
                    showLoading(getString(R.string.deling_finger));
                    P01MsgHandle.cleanEncryStr();
                    P01MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(), fingerList.get(position).getBindnum());
                    connectDevice();//连接
                }
            });
            RelativeLayout rel_check_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
            delDialog.show();
        }
    }

    /**
     * 连接设备
     */
    public void connectDevice() {
        // Selects the P01 device type on the shared service before connecting to the lock's MAC;
        // handler receives the task's messages.
        BluetoothService.getInstance().setDevTypeP01();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * 获取绑定指纹数据
     */
    public void getBind(final String did) {
        // Token and member id come from shared preferences; the URL is the lock id followed by
        // "/03", with both values as query parameters.
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        String url = P01Url.getBindv3 + did + "/03?token=" + token + "&mid=" + member;
        Logger.d("getBindurl====" + url);
        OkGo
                .<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getBind====" + response.body());
                        P01Pwd pwd = GsonUtils.fromJson(response.body(), P01Pwd.class);
                        // Only isSuccess 1 updates the list; any other value passes the error code
                        // to Util.getError and keeps the current rows.
                        if (pwd.getIsSuccess() == 1) {
                            // Cleared and refilled in place because the adapter holds this list
                            // object.
                            if (fingerList.size() != 0) {
                                fingerList.clear();
                            }
                            if (pwd.getData() != null) {
                                if (pwd.getData().size() > 0) {
                                    fingerList.addAll(pwd.getData());
                                }
                            }
                            if (fingerList.size() == 0) {
                                lv_finger_manager.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            } else {
                                lv_finger_manager.setVisibility(View.VISIBLE);
                                rel_empty.setVisibility(View.GONE);
                            }
                            if (fingerAdapter != null) {
                                // Sorting in place, ascending by bind time, before notifying keeps
                                // the shown positions equal to the fingerList indexes that rename
                                // and delete use.
                                sortByTime(fingerList);
                                fingerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Util.getError(pwd.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // No toast once the activity is finishing.
                        if (!isFinishing()) {
                            Logger.d("======" + response.getException().getMessage());
                            ToastUtil.showToast(context,
                                    getString(R.string.request_fail));
                        }
                    }
                });
    }

    /**
     * Sorts the given list in place by comparing getBindaddtime values; a null list is left alone.
     */
    void sortByTime(List<P01Pwd.DataBean> mList) {
        if (mList == null) return;
        Collections.sort(mList, new Comparator<P01Pwd.DataBean>() {
            @Override
            public int compare(P01Pwd.DataBean o1, P01Pwd.DataBean o2) {
                return o1.getBindaddtime().compareTo(o2.getBindaddtime());
            }
        });
    }

    /**
     * 修改指纹名称
     */
    public void edBind(final int id, final String changeName) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // The body is {"id": id, "bindnote": name}, for example {"id":12,"bindnote":"Thumb"}, sent
        // as JSON in a PUT.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("bindnote", changeName);
        JSONObject jRoot = new JSONObject(params);
        Logger.d("edBind====" + jRoot.toString());
        String url = P01Url.editBindv3 + token + "&mid=" + member;
        Logger.d("edBindurl====" + url);
        OkGo
                .<String>put(url)
                .upJson(jRoot.toString())//json传递
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("editDevice====" + response.body());
                        Responses pwd = GsonUtils.fromJson(response.body(), Responses.class);
                        if (pwd.getIsSuccess() == 1) {
                            // Applied locally only after the server reports success, at the row
                            // with the renamed id.
                            for (P01Pwd.DataBean bean : fingerList) {
                                if (bean.getId() == id) {
                                    bean.setBindnote(changeName);
                                    break;
                                }
                            }
                            if (fingerAdapter != null) {
                                fingerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Util.getError(pwd.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!isFinishing()) {
                            Logger.d("===== " + response.getException().getMessage());
                            ToastUtil.showToast(context,
                                    getString(R.string.request_fail));
                        }
                    }
                });
    }

    /**
     * 删除指纹
     */
    public void delBind(P01Pwd.DataBean s, final int positios) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // Only the record id is sent, as a JSON body on a DELETE request.
        Map<String, Object> params = new HashMap<>();
        params.put("id", s.getId());
        JSONObject jRoot = new JSONObject(params);
        Logger.d("delBind====" + jRoot.toString());
        String url = P01Url.delBindv3 + token + "&mid=" + member;
        Logger.d("delBindurl====" + url);
        OkGo
                .<String>delete(url)
                .upJson(jRoot.toString())//json传递
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delDevice back====" + response.body());
                        Responses d = GsonUtils.fromJson(response.body(), Responses.class);
                        // Any parsed response ends the loading started when the deletion was
                        // confirmed.
                        stopLoading();
                        if (d.getIsSuccess() == 1) {
                            ToastUtil.showToast(context,
                                    getString(R.string.del_finger_success));
                            // The row is removed locally by index, with no refetch, and only when
                            // the response carries data; positios is an int, so remove drops by
                            // position, and the empty view then follows the new size.
                            if (d.getData() != null) {
                                fingerList.remove(positios);
                            }
                            if (fingerAdapter != null) {
                                fingerAdapter.notifyDataSetChanged();
                            }
                            if (fingerList.size() == 0) {
                                lv_finger_manager.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            } else {
                                lv_finger_manager.setVisibility(View.VISIBLE);
                                rel_empty.setVisibility(View.GONE);
                            }

                        } else {
                            Util.getError(d.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // When finishing, neither the toast nor stopLoading runs.
                        if (!isFinishing()) {
                            ToastUtil.showToast(context,
                                    getString(R.string.request_fail));
                            stopLoading();
                        }
                    }
                });
    }
}
