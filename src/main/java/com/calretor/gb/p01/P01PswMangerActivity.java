/*
 * Shows the passwords bound to one lock, fetched from the server, and lets the user rename or
 * delete them through a left-swipe menu. Rename goes straight to the server through edBind. Delete
 * first sends a command to the lock over Bluetooth through P01MsgHandle and connectDevice, and
 * delBind removes the entry on the server and from the list only after the "P01_DEL_ZMK_SUCCESS"
 * broadcast arrives. The static pswList is shared with the adapter and refilled by getBind on
 * every onResume. currPosition carries the chosen row from the swipe menu to that later broadcast.
 * The receiver is registered in onResume and unregistered in onStop, so lock results that arrive
 * while the screen is stopped are not handled here.
 */
package com.calretor.gb.p01;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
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

public class P01PswMangerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = "P01PswMangerActivity";

    private RelativeLayout rel_menu;
    private RelativeLayout rel_back;
    private RelativeLayout rel_empty;
    private SwipeMenuListView lv_psw;

    private Dialog delDialog;
    private Dialog edtDialog;


    private EditText edt_msg;
    private TextView tv_msg;

    private P01PasswordAdapter pswAdapter;
    private NetDeviceBean.DataBean lockBean;
    /**
     * Set from the lock extra in each onCreate; because it is static, it keeps the address of the
     * last screen created.
     */
    public static String mac;

    /**
     * This list is static and is the same instance the adapter holds. It outlives this screen, is
     * cleared on each onCreate, and every change to it must be followed by notifyDataSetChanged.
     */
    public static List<P01Pwd.DataBean> pswList = new ArrayList<>();
    private Context context;
    /**
     * Set when a swipe menu item is chosen. The lock's delete-success broadcast reads it later,
     * after asynchronous work.
     */
    private int currPosition;

    /**
     * Guards onResume so the receiver is registered only once until onStop clears it again.
     */
    private boolean receiverRegistered;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw);
        // The intent must carry a "lock" extra; without it lockBean is null and the next line
        // throws.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        mac = lockBean.getDmac();
        // The static list survives earlier screens, so it is emptied before the adapter is built
        // around it.
        pswList.clear();
        context = this;
        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers link-state changes, write timeouts and the lock's delete result, which are all
        // the broadcasts the Bluetooth delete flow reports through.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction(BluetoothService.writeTimeoutAction);
        intentFilter.addAction("P01_DEL_ZMK_FAIL");
        intentFilter.addAction("P01_DEL_ZMK_SUCCESS");
        if (!receiverRegistered) {
            // From Android 13 on, a receiver registered at runtime must declare whether other apps
            // may send to it; RECEIVER_NOT_EXPORTED keeps them out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);//注冊
            } else {
                registerReceiver(receiver, intentFilter);//注冊
            }
            receiverRegistered = true;
        }
        // The list is fetched again each time the screen returns, so a password added on
        // P01AddPswActivity appears on return.
        getBind(lockBean.getDid());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends any loading indicator and any Bluetooth connect attempt before
        // the receiver goes away.
        stopLoading();
        ConnectBleTask.stopConnect();
        unregisterReceiver(receiver);//注销
        receiverRegistered = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dialog is dismissed only while it is showing, so a dialog that exists but is hidden
        // keeps its reference.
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
        rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        lv_psw = (SwipeMenuListView) findViewById(R.id.lv_psw);

        // Index 0 of the menu is rename and index 1 is delete, and onMenuItemClick switches on
        // these same indexes, so the order of the addMenuItem calls matters.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "rename" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(R.color.sbc_header_text);
                // set item width
                openItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                // set item title
                openItem.setTitle(getString(R.string.rename));
                // set item title fontsize
                openItem.setTitleSize(14);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.red);
                // set item width
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                deleteItem.setTitle(getString(R.string.del));
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };


        lv_psw.setMenuCreator(creator);
        pswAdapter = new P01PasswordAdapter(pswList, context);
        lv_psw.setAdapter(pswAdapter);
        lv_psw.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lv_psw.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored before the switch so that the delete-success broadcast can find this row
                // after the Bluetooth round trip.
                currPosition = position;
                switch (index) {
                    case 0:
                        //选择编辑名称
                        showEdt(getString(R.string.edt_pwd_name),
                                getString(R.string.change_pwd_name), position);
                        break;
                    case 1:
                        // Deleting needs Bluetooth, so when isBleEnable returns false no delete
                        // dialog opens.
                        if (!isBleEnable()) {
                            return false;
                        }
                        String delete = getString(R.string.del_psw);
                        showDel(delete, position);
                        break;
                }
                // Returning false lets the swipe list close the open menu after the click.
                return false;
            }
        });


        rel_menu.setOnClickListener(this);
        rel_back.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_menu:
                //跳转至添加密码
                toAddZMK();
                break;
            default:
                break;
        }
    }

    private void initData() {
        //获取权限
        limitCount = getCanAddCount(lockBean, "pass");
    }

    /**
     * Maximum number of passwords a non-zero role may add; it is 0 when the share rules are empty
     * or unreadable.
     */
    int limitCount = 0;

    void toAddZMK() {
        // For example, a limit of 3 with 3 passwords listed gives i = 0, so a role other than 0
        // sees the limit toast, while role 0 always reaches the add screen.
        int i = limitCount - pswList.size();
        if (lockBean.getMdrole() != 0 && i <= 0) {
            ToastUtil.showToast(context, getString(R.string.add_zmk_limit_pwd));
        } else {
            Intent intent = new Intent();
            intent.setClass(context, P01AddPswActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("lock", lockBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 解析权限
     */
    private int getCanAddCount(NetDeviceBean.DataBean dataBean, String type) {
        // Dsharefunction holds a JSON object whose integer under type is the limit; for example
        // {"pass":3} with type "pass" gives 3. A missing key or malformed JSON falls into the
        // catch and yields 0.
        if (TextUtils.isEmpty(dataBean.getDsharefunction())) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(dataBean.getDsharefunction());
            int count = jsonObject.getInt(type);
            return count;
        } catch (Exception e) {
            Logger.d("===========" + "解析json错误" + e.getMessage());
            return 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String delete = getString(R.string.del_psw);
        showDel(delete, position);
    }

    /**
     * A new dialog is built when none exists or the old one is still showing. Otherwise the kept
     * dialog is shown again, with content put in as the field's text rather than its hint.
     */
    private void showEdt(String content, String text, int position) {
        if (edtDialog == null || edtDialog.isShowing()) {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            TextView dialog_ed_name_tips = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
            dialog_ed_name_tips.setText(text);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(content);
            RelativeLayout rel_ok = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
            // The position is captured when the dialog is built, so the rename applies to the row
            // that was swiped at that time.
            rel_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击确定
                    String trim = edt_msg.getText().toString();
                    // Only an exactly empty string is rejected, and the dialog stays open for
                    // another try; a name made of spaces passes.
                    if ("".equals(trim)) {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                        return;
                    }
                    if (edtDialog != null && edtDialog.isShowing()) {
                        // Only the request is sent here; the shown name changes later in edBind's
                        // callback, once the server confirms.
                        edBind(pswList.get(position).getId(), trim);
                        edtDialog.dismiss();
                        edtDialog = null;
                    }
                }
            });

            RelativeLayout rel_cancel = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            rel_cancel.setOnClickListener(new View.OnClickListener() {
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
            edt_msg.setText(content);
            edtDialog.show();
        }
    }


    private void showDel(String psw, int currPosition) {
        // The currPosition parameter hides the field of the same name, and the confirm listener
        // below reads this parameter.
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(psw);

            RelativeLayout rel_ok = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            rel_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击确定
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    // Only the lock command is sent here. The server entry stays until the lock
                    // reports success through the P01_DEL_ZMK_SUCCESS broadcast, which then calls
                    // delBind.
                    showLoading(getString(R.string.deling_psw));
                    //蓝牙删除密码
                    P01MsgHandle.cleanEncryStr();
                    String ak = lockBean.getDbtauthkey();
                    String mdnum = lockBean.getMdnum();
                    String bindnum = pswList.get(currPosition).getBindnum();
                    // delZMK takes the lock's auth key, its mdnum and the row's bindnum, and
                    // connectDevice then opens the link to the lock.
                    P01MsgHandle.delZMK(ak, mdnum, bindnum);
                    connectDevice();


                }
            });

            RelativeLayout rel_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            rel_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
            delDialog.show();
        } else {
            tv_msg.setText(psw);
            delDialog.show();
        }
    }


    public void connectDevice() {
        //连接蓝牙
        BluetoothService.getInstance().setDevTypeP01();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * Built while the activity is created on the main thread, so its messages are handled there
     * and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both known codes end the loading state; 10 shows the no-device toast and 20 the
            // delete-failed toast. Other codes are ignored.
            switch (msg.what) {
                case 10:
                    //未搜到设备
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


    /**
     * Takes the token and member id from preferences and puts them in the query string with the
     * lock id. On success the reply replaces pswList, the empty view is toggled, and the list is
     * sorted before the adapter refreshes.
     */
    public void getBind(String did) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        String urls = P01Url.getBindv3 + did + "/01?token=" + token + "&mid=" + member;
        Logger.d("getBindurl====" + urls);
        OkGo.<String>get(urls)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getBind====" + response.body());
                        P01Pwd p01_pwd = GsonUtils.fromJson(response.body(), P01Pwd.class);
                        // An isSuccess of 1 means success; any other value passes the error code
                        // to Util.getError and leaves the list as it was.
                        if (p01_pwd.getIsSuccess() == 1) {
                            if (pswList.size() != 0) {
                                pswList.clear();
                            }
                            if (p01_pwd.getData() != null) {
                                pswList.addAll(p01_pwd.getData());
                            }
                            if (pswList.size() == 0) {
                                lv_psw.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            } else {
                                lv_psw.setVisibility(View.VISIBLE);
                                rel_empty.setVisibility(View.GONE);
                            }
                            if (pswAdapter != null) {
                                // Sorting in place reorders the same list the adapter holds, so
                                // the refresh that follows shows the new order.
                                sortByTime(pswList);
                                pswAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Util.getError(p01_pwd.getErrorCode().toString());
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Once the activity is finishing, no toast is shown.
                        if (isFinishing()) {
                            return;
                        }
                        Logger.d("======" + response.getException().getMessage());
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }

    void sortByTime(List<P01Pwd.DataBean> fRecordList) {
        if (fRecordList == null) {
            return;
        }
        // Compares the bindaddtime strings character by character in ascending order, so the
        // result follows time order only when every value uses the same fixed-width layout.
        Collections.sort(fRecordList, new Comparator<P01Pwd.DataBean>() {
            @Override
            public int compare(P01Pwd.DataBean o1, P01Pwd.DataBean o2) {
                String date1 = o1.getBindaddtime();
                String date2 = o2.getBindaddtime();
                return date1.compareTo(date2);
            }
        });
    }

    /**
     * 删除密码--平台
     */
    public void delBind(P01Pwd.DataBean dataBean, int currPosition) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");

        Map<String, Object> params = new HashMap<>();
        params.put("id", dataBean.getId());
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("delBind====" + jsonObject.toString());

        String urls = P01Url.delBindv3 + token + "&mid=" + member;
        Logger.d("delBindurl====" + urls);
        OkGo.<String>delete(urls)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delDevice back====" + response.body());
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        // The loading state ends on any server reply, whether or not it reports
                        // success.
                        stopLoading();
                        if (responses.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.del_psw_success));
                            // The row leaves the list only when the reply carries data; a success
                            // with null data shows the success toast but keeps the row until the
                            // next getBind.
                            if (responses.getData() != null) {
                                // currPosition is an int, so this removes by index and not by
                                // object.
                                pswList.remove(currPosition);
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
                            Util.getError(responses.getErrorCode().toString());
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                        stopLoading();
                    }
                });
    }

    /**
     * Sends the id and the new bindnote as a JSON body in a PUT request and updates the local list
     * only after the server confirms.
     */
    public void edBind(int id, String name) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");

        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("bindnote", name);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("edBind====" + jsonObject.toString());

        String urls = P01Url.editBindv3 + token + "&mid=" + member;
        Logger.d("edBindurl====" + urls);
        OkGo.<String>put(urls)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("editDevice====" + response.body());
                        Responses info = GsonUtils.fromJson(response.body(), Responses.class);
                        if (info.getIsSuccess() == 1) {
                            // The row is located by the id that was sent.
                            for (P01Pwd.DataBean bean : pswList) {
                                if (bean.getId() == id) {
                                    // Every row whose id matches gets the new note.
                                    bean.setBindnote(name);
                                }
                            }
                            if (pswAdapter != null) {
                                pswAdapter.notifyDataSetChanged();
                            }

                        } else {
                            Util.getError(info.getErrorCode().toString());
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

    /**
     * Handles the four actions registered in onResume; each test is separate, and at most one
     * action matches a given intent.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)) {
                // Any link-state broadcast ends the pending connect task, whether the link came up
                // or went down.
                ConnectBleTask.stopConnectTask();
                String status = intent.getStringExtra("status");
                // The status extra must be present; any value other than "true" counts as a lost
                // link.
                if (!status.equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(P01PswMangerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                //数据下发超时
                BluetoothService.getInstance().disconnectPeripheral();
                stopLoading();
                ToastUtil.showToast(P01PswMangerActivity.this, getString(R.string.del_psw_fail));
            }
            if (intent.getAction().equals("P01_DEL_ZMK_FAIL")) {
                //删除失败
                ConnectBleTask.stopConnect();
                stopLoading();
                ToastUtil.showToast(P01PswMangerActivity.this, getString(R.string.del_psw_fail));
            }
            if (intent.getAction().equals("P01_DEL_ZMK_SUCCESS")) {
                //删除成功
                ConnectBleTask.stopConnect();
                // currPosition is the row last chosen in the swipe menu, and it is looked up again
                // when the broadcast arrives.
                delBind(pswList.get(currPosition), currPosition);

            }
        }
    };


}
