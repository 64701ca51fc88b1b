/*
 * Lists the fingerprint bindings of one lock in a swipe list, where each row can be renamed or
 * deleted, and opens the add screen while the lock's quota allows. Renaming goes straight to the
 * server through edBind. Deleting is a chain: the confirm dialog calls connectDevice, the receiver
 * gets the connection status and sends the delete command to the lock, and only the lock's success
 * broadcast leads to delBind removing the binding on the server and from the list. The static
 * fingerList backs the adapter and is read at every step, and currPosition ties the asynchronous
 * steps to the chosen row. onResume registers the receiver and reloads the list, and onStop
 * unregisters it and stops any connection.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.adapter.P01FingerAdapter;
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

/**
 * 指纹管理界面
 */

public class TmFingerManagerActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private RelativeLayout rel_empty;
    private RelativeLayout rel_back;
    private RelativeLayout rel_menu;
    private SwipeMenuListView lv_finger_manager;
    private P01FingerAdapter fingerAdapter;
    private int limitCount;
    /**
     * Shared by the adapter, which is built on this same list, so every change here must be
     * followed by notifyDataSetChanged to show on screen.
     */
    public static List<P01Pwd.DataBean> fingerList = new ArrayList<>();
    private Dialog edtDialog;
    private NetDeviceBean.DataBean lockBean;
    private Dialog delDialog;
    private TextView tv_msg;
    private EditText edt_msg;
    /**
     * Set from the lock's dmac in onCreate; it is static, so it keeps the last opened lock's value
     * across instances.
     */
    public static String mac;
    private String TAG = "TmFingerManagerActivity";
    /**
     * Row last acted on from the swipe menu. The whole asynchronous delete chain reads it
     * later. A reload from getBind re-sorts the list, which can change which row
     * this index points to.
     */
    private int currPosition;
    /**
     * Keeps onResume from registering the receiver twice when the activity resumes without passing
     * through onStop; onStop resets it after unregistering.
     */
    private boolean receiverRegistered;


    //蓝牙连接失败的消息：10为未扫描到设备，20为删除失败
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprints_manager);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // Cleared before the first load so rows left in the static list by an earlier instance,
        // possibly of another lock, are not shown.
        fingerList.clear();
        // Requires the "lock" extra: mac, the quota, every request and the delete command all read
        // lockBean.
        mac= lockBean.getDmac();
        initView();
        initData();
    }

    /**
     * 注册监听的广播
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("TM_DEL_ZMK_FAIL");
        filter.addAction("TM_DEL_ZMK_SUCCESS");

        if (!receiverRegistered) {
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        // Reloads on every resume, so a fingerprint added in TmFingerAddActivity shows up on
        // return.
        getBind(lockBean.getDid());
    }

    /**
     * 取消注册广播监听
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Any delete in progress is abandoned here: the spinner ends, the connection stops, and
        // later broadcasts from the lock are no longer received.
        stopLoading();

        ConnectBleTask.stopConnect();
        unregisterReceiver(receiver);
        receiverRegistered = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;
        }
        if (edtDialog != null && edtDialog.isShowing()) {
            edtDialog.dismiss();
            edtDialog = null;
        }
    }


    private void initView() {
        rel_empty = (RelativeLayout) findViewById(R.id.rel_empty);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
        lv_finger_manager = (SwipeMenuListView) findViewById(R.id.lv_finger_manager);
        rel_back.setOnClickListener(this);
        rel_menu.setOnClickListener(this);
        fingerAdapter = new P01FingerAdapter(fingerList, context);
        lv_finger_manager.setAdapter(fingerAdapter);
        // The order in which items are added fixes the index seen in onMenuItemClick: 0 is rename,
        // 1 is delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "rename" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(R.color.sbc_header_text);
                openItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                openItem.setTitle(getString(R.string.rename));
                openItem.setTitleSize(14);
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.red);
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                deleteItem.setTitle(getString(R.string.del));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        lv_finger_manager.setMenuCreator(creator);
        lv_finger_manager.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lv_finger_manager.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored before dispatch because the receiver and delBind read it later, long
                // after this callback returns.
                currPosition=position;
                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_finger_name),getString(R.string.change_finger_name),position);
                        break;
                    case 1:
                        // Only delete needs Bluetooth on; rename talks to the server alone.
                        if (BluetoothService.getInstance().isOpenBle()) {
                            showDel(getString(R.string.del_finger),position);
                        }else {
                            ToastUtil.showToast(context,getString(R.string.open_blue));
                        }
                        break;
                }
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
        // Read once at creation, so a quota change on the server shows only when the screen is
        // opened again.
        limitCount = getCanAddCount(lockBean, "finger");

    }

    void toAddZMK() {
        //剩余可以添加的数量
        int surplusCount = limitCount - fingerList.size();

        // A role of 0 skips the quota check entirely.
        if (lockBean.getMdrole() != 0) {
            if (surplusCount <= 0) {
                ToastUtil.showToast(context, getString(R.string.add_zmk_limit_finger));
                return;
            }
        }

        Intent i = new Intent(context, TmFingerAddActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("lock", lockBean);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * 密码，指纹，房卡，ic卡，感应的可使用数量
     */
    private int getCanAddCount(NetDeviceBean.DataBean dataBean, String key) {
        // Parses a JSON object held as a string; for {"finger":3} and key "finger" it returns 3.
        String dataStr = dataBean.getDsharefunction();
        if (TextUtils.isEmpty(dataStr)) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            return jsonObject.getInt(key);
        } catch (Exception e) {
            Logger.d("===========解析json错误" + e.getMessage());
        }
        return 0;
    }

    private void showEdt(String tip,String tips,int position) {
        // A new dialog is built when none exists or the current one is showing; after confirm or
        // cancel the field is nulled, so each rename normally builds a fresh dialog.
        if (edtDialog == null || edtDialog.isShowing()) {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            TextView title_tv = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
            title_tv.setText(tips);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(tip);
            RelativeLayout rel_back = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
            rel_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String newName = edt_msg.getText().toString();
                    // Only an exactly empty name is refused and the dialog stays open; a name of
                    // spaces is sent as is.
                    if ("".equals(newName)) {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    } else {
                        if (edtDialog != null && edtDialog.isShowing()) {
                            // The server id comes from the row at position. The local name update
                            // in edBind's callback uses the same id.
                            edBind(fingerList.get(position).getId(), newName);
                            edtDialog.dismiss();
                            edtDialog = null;
                        }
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
        } else {
            edt_msg.setText(tip);
            edtDialog.show();
        }
    }

    private void showDel(String tip,int position) {
        // Same reuse pattern as showEdt: build when absent or showing, otherwise reuse the hidden
        // dialog with new text.
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(tip);
            RelativeLayout rel_check_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            // The view with id rel_check_cancel is the one that starts the delete; the rest runs
            // through the handler and the receiver.
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    showLoading(getString(R.string.deling_finger));
                    connectDevice();
                }
            });

            RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            // The view with id rel_check_call only closes the dialog, and nothing is deleted.
            rel_check_call.setOnClickListener(new View.OnClickListener() {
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
            tv_msg.setText(tip);
            delDialog.show();
        }
    }

    //连接设备，连接结果由广播返回
    public void connectDevice() {
        // The device type is set before connecting so the service handles this lock's protocol;
        // connection failures reach handler, and the status arrives as a broadcast.
        BluetoothService.getInstance().setDevTypeTM();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }



    public void getBind(String did) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // The lock's did goes into the path, and the token and member id saved in shared
        // preferences go into the query.
        String url = P01Url.getBindv3 + did + "/03?token=" + token + "&mid=" + mid;
        Logger.d("getBindurl====" + url);
        OkGo.get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("getBind====" + response.body());
                P01Pwd bean = GsonUtils.fromJson(response.body(), P01Pwd.class);
                // On success the list is replaced as a whole; a null or empty data array leaves it
                // empty and shows the empty view.
                if (bean.getIsSuccess() == 1) {
                    if (fingerList.size() != 0) {
                        fingerList.clear();
                    }
                    if (bean.getData() != null && bean.getData().size() > 0) {
                        fingerList.addAll(bean.getData());
                    }
                    if (fingerList.size() == 0) {
                        lv_finger_manager.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_finger_manager.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }
                    if (fingerAdapter != null) {
                        // The list is sorted before the adapter is notified, so screen positions
                        // match the sorted order that currPosition later indexes.
                        sortByTime(fingerList);
                        fingerAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Failures reported by the server go to Util.getError with their error code,
                    // and the list keeps its old rows.
                    Util.getError(bean.getErrorCode().toString());
                }
            }
            @Override
            public void onError(Response<String> response) {
                // The toast is skipped once the activity is finishing.
                if (!isFinishing()) {
                    Logger.d("======" + response.getException().getMessage());
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }
    /*
     * 按添加时间升序排列
     * */
    void sortByTime(List<P01Pwd.DataBean> datas) {
        if (datas == null) {
            return;
        }
        // Compares bindaddtime as plain strings, so ascending order matches time order only when
        // all values share one fixed-width format; "9" sorts after "10", for example.
        Collections.sort(datas, new Comparator<P01Pwd.DataBean>() {
            @Override
            public int compare(P01Pwd.DataBean bean1, P01Pwd.DataBean bean2) {
                String str2 = bean1.getBindaddtime();
                String str3 = bean2.getBindaddtime();
                // A null bindaddtime on bean1 throws here, since compareTo is called on it.
                return str2.compareTo(str3);
            }
        });
    }



    /**
     * Sends {"id":bindid,"bindnote":changeName} as JSON in a PUT. On success only the local name
     * of the row with bindid changes; the list is not reloaded.
     */
    public void edBind(int bindid, String changeName) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap<>();
        map.put("id", bindid);
        map.put("bindnote", changeName);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("edBind====" + jsonObject.toString());
        String url = P01Url.editBindv3 + token + "&mid=" + mid;
        Logger.d("edBindurl====" + url);
        OkGo.<String>put(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("editDevice====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // Updates every row with this id in place; if none match, nothing changes but
                    // the adapter is still notified.
                    for (P01Pwd.DataBean bean : fingerList) {
                        if (bean.getId() == bindid) {
                            bean.setBindnote(changeName);
                        }
                    }
                    if (fingerAdapter != null) {
                        fingerAdapter.notifyDataSetChanged();
                    }
                } else {
                    Util.getError(responses.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!isFinishing()) {
                    Logger.d("===== " + response.getException().getMessage());
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }

    /**
     * Removes by position, not by id, so the row at position must still be the one whose bindnum
     * was sent to the lock.
     */
    public void delBind(P01Pwd.DataBean zmkBean, int position) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");

        Map<String, Object> map = new HashMap<>();
        map.put("id", zmkBean.getId());
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("delBind====" + jsonObject.toString());
        String url = P01Url.delBindv3 + token + "&mid=" + mid;
        Logger.d("delBindurl====" + url);
        // The id travels as a JSON body on the DELETE request, not in the URL.
        OkGo.<String>delete(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // The spinner ends before the result is checked, so it stops on both server
                // success and server failure.
                stopLoading();
                if (responses.getIsSuccess() == 1) {

                    ToastUtil.showToast(context, getString(R.string.del_finger_success));
                    if (responses.getData() != null) {
                        // The local row is removed only when the response carries data; for
                        // example, deleting position 2 of 4 rows leaves 3, and the list stays
                        // visible.
                        fingerList.remove(position);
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
                    Util.getError(responses.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Both the toast and stopLoading are skipped once the activity is finishing.
                if (!isFinishing()) {
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                    stopLoading();
                }
            }
        });
    }

    /**
     * Each broadcast is tested against all four actions in turn; one intent matches at most one of
     * them.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // The connect task is stopped as soon as any status arrives, whether connected or
                // not.
                ConnectBleTask.stopConnectTask();
                String status = intent.getStringExtra("status");
                // A status of "true" means connected: the delete command carries the lock's
                // dbtname and signkey, the userID from preferences and the bindnum of row
                // currPosition.
                if (status.equals("true")) {
                    String momberID_Str = SharePrefUtil.getString("userID", "");
                    String keyId= fingerList.get(currPosition).getBindnum();
                    TmcMsgHandle.delFinger(lockBean.getDbtname(),
                            momberID_Str,
                            keyId,
                            lockBean.getSignkey());
                } else {
                    stopLoading();
                    ToastUtil.showToast(TmFingerManagerActivity.this, getString(R.string.ble_state_disconnect));
                }

            }

            // A write that times out drops the connection and ends the delete as failed; the
            // server binding is left alone.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(TmFingerManagerActivity.this, getString(R.string.del_finger_fail));

            }

            // The lock refused the delete, so the server is not asked to delete either.
            if (intent.getAction().equals("TM_DEL_ZMK_FAIL")) {
                ConnectBleTask.stopConnect();
                stopLoading();
                ToastUtil.showToast(TmFingerManagerActivity.this, getString(R.string.del_finger_fail));

            }

            // Only after the lock confirms is the server binding removed, so server and lock stay
            // in step.
            if (intent.getAction().equals("TM_DEL_ZMK_SUCCESS")) {
                ConnectBleTask.stopConnect();
                delBind(fingerList.get(currPosition),currPosition);
            }
        }
    };

}
