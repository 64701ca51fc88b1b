/*
 * Shows the passwords stored for one box lock and lets the user rename or delete them. The lock
 * comes in as the "lock" intent extra, and onResume loads its password list from the server with
 * getBind into the static pswList, which the swipe list's adapter displays. A rename goes straight
 * to editBind. A delete first runs a Bluetooth exchange (delPwdBox), and only calls delBind once
 * the receiver hears "delPasswordSuccess". delLvPositions and delRequested carry the chosen row
 * and the pending-delete state from the menu click to the BLE handler and the broadcast receiver.
 */
package com.calretor.gb.box;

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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.adapter.BoxPswAdapter;
import com.calretor.bean.AddBind;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.ble.box.BoxServer;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BoxPasswordManagerActivity extends BaseActivity {
    private Context context;
    private BoxPswAdapter passwordListAdapter;
    /**
     * Static, so every instance shares it and onCreate must clear it; row positions in the list,
     * menu and dialogs are indexes into this list, and the adapter holds this same object, so it
     * is always refilled in place rather than replaced.
     */
    public static List<AddBind.DataBean> pswList = new ArrayList<>();
    private Dialog edtDialog;
    private Dialog delDialog;
    TextView tv_msg;
    EditText edt_msg;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.rel_menu)
    RelativeLayout relMenu;
    @BindView(R.id.box_pwd_manger_swlv)
    SwipeMenuListView boxPwdMangerSwlv;
    @BindView(R.id.empty_ll)
    LinearLayout emptyLl;
    BoxServer boxServer;
    private NetDeviceBean.DataBean lockBean;
    public static String TAG = "BoxPasswordManagerActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_psw_list);
        ButterKnife.bind(this);
        context = this;
        // Every request and Bluetooth call reads did, dbtauthkey or dmac from this bean, so the
        // screen needs the extra to be present.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // Cleared before initData so the empty view shows until getBind reports rows; boxServer is
        // created before getLocalPwd so the receiver's "getLocalPwdSuccess" branch has it.
        pswList.clear();
        initData();
        boxServer = new BoxServer();
        getLocalPwd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.action);
        intentFilter.addAction("delPasswordSuccess");
        intentFilter.addAction("delPasswordFail");
        intentFilter.addAction("getLocalPwdSuccess");
        intentFilter.addAction("getLocalPwdFail");
        // The overload with a receiver flag exists from API 33; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so rows added in BoxPasswordAddActivity appear
        // without a manual refresh.
        getBind(lockBean.getDid());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any loading dialog and pending BLE connection are ended when the screen stops, before
        // the receiver that would report their result is removed.
        stopLoading();
        ConnectBleTask.stopConnect();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the failure is only logged.
            unregisterReceiver(receiver);
        }catch (Exception ex){
            Logger.d("========="+ex.getMessage());
        }
    }

    @OnClick({R.id.rel_back, R.id.rel_menu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_menu:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(this, BoxPasswordAddActivity.class);
                // The add screen gets the same lock bean this screen received.
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private void initData(){
        // After onCreate's clear this is always true, so the empty view is visible until a
        // non-empty getBind reply hides it.
        if (pswList.size() == 0) {
            emptyLl.setVisibility(View.VISIBLE);
        }
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建滑动item
                SwipeMenuItem editItem = new SwipeMenuItem(
                        getApplicationContext());
                editItem.setBackground(R.color.sbc_header_text);
                editItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                editItem.setTitle(getString(R.string.rename));
                editItem.setTitleSize(14);
                editItem.setTitleColor(Color.WHITE);
                // The order of addMenuItem sets the index the click listener sees: the rename item
                // is index 0 and the delete item is index 1.
                menu.addMenuItem(editItem);

                SwipeMenuItem delItem = new SwipeMenuItem(
                        getApplicationContext());
                delItem.setBackground(R.color.red);
                delItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                delItem.setTitle(getString(R.string.del));
                delItem.setTitleSize(14);
                delItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(delItem);

            }
        };

        passwordListAdapter = new BoxPswAdapter(this, pswList);
        boxPwdMangerSwlv.setMenuCreator(creator);
        boxPwdMangerSwlv.setAdapter(passwordListAdapter);
        boxPwdMangerSwlv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        boxPwdMangerSwlv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored for both menu items, but only the delete path reads it later, when
                // "delPasswordSuccess" arrives and delBind needs the row.
                delLvPositions = position;
                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_pwd_name), getString(R.string.change_pwd_name), position);
                        break;
                    case 1:
                        // isBleEnable comes from BaseActivity; when it returns false the delete
                        // dialog is not shown.
                        if(!isBleEnable()){
                            return false;
                        }
                        if (BluetoothService.getInstance().isOpenBle()) {
                            showDel(getString(R.string.del_psw),position);
                        } else {
                            ToastUtil.showToast(context, getString(R.string.open_blue));
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void showEdt(String hint, String tips, int pwdPosition) {
        // A dialog that still exists but is hidden is shown again; because both buttons null the
        // field on dismiss, a fresh dialog is normally built here.
        if (edtDialog != null && !edtDialog.isShowing()) {
            edt_msg.setText(hint);
            edtDialog.show();
        } else {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            TextView textOne = edtDialog.findViewById(R.id.dialog_ed_name_tips);
            textOne.setText(tips);
            edt_msg = edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(hint);
            RelativeLayout btn_check = edtDialog.findViewById(R.id.dialog_ed_name_ok);
            btn_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String vs1 = edt_msg.getText().toString();
                    // Only the exact empty string is rejected; a name made of spaces is sent.
                    if ("".equals(vs1)) {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    } else {
                        if (edtDialog != null && edtDialog.isShowing()) {
                            String did = lockBean.getDid();
                            String oldName = pswList.get(pwdPosition).getName();
                            String oldValue = pswList.get(pwdPosition).getValue();
                            // Stored names have the form "label#rest", and only the label is
                            // replaced. "Door#1234" renamed to "Back" becomes "Back#1234". A name
                            // without '#' is kept whole as the rest: "1234" becomes "Back#1234".
                            // With more than one '#', everything after the first is kept:
                            // "a#b#c" becomes "Back#b#c".
                            if (pswList.get(pwdPosition).getName().contains("#")) {
                                String name = vs1 + "#" + pswList.get(pwdPosition).getName().split("#", 2)[1];
                                String value = oldValue;
                                // The value is passed back unchanged as both old and new value, so
                                // the request changes only the name.
                                editBind(did, oldName, oldValue, name, value, pwdPosition);
                            } else {
                                String name = vs1 + "#" + pswList.get(pwdPosition).getName();
                                String value = oldValue;
                                editBind(did, oldName, oldValue, name, value, pwdPosition);
                            }
                            // Dismissed as soon as the request is sent, without waiting for the
                            // reply; the list row changes only when editBind's success callback
                            // runs.
                            edtDialog.dismiss();
                            edtDialog = null;
                        }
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
        }
    }

    private void showDel(String msg, int pwdPosition) {
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(msg);
            delDialog.show();
        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            RelativeLayout btn_check = delDialog.findViewById(R.id.rel_check_cancel);
            btn_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    delPwdBox(pwdPosition);
                }
            });
            // rel_check_call only closes the dialog; no request is made.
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
        }
    }


    /**
     * Only logs what the connection task posts during the local-password read; the password data
     * itself arrives through the "getLocalPwdSuccess" broadcast.
     */
    private Handler handlerGetLocal=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d("======handlerGetLocal"+msg);
        }
    };

    /**
     * The device type and the message carrying the lock's auth key are set before connectDevice
     * starts the connection to the lock's MAC address.
     */
    void getLocalPwd() {
        BluetoothService.getInstance().setDevTypeBox();
        BoxMsgHandle.getLocalPwd(lockBean.getDbtauthkey());
        ConnectBleTask.connectDevice(lockBean.getDmac(), handlerGetLocal);
    }

    /**
     * Receives results posted by the delete connection: 10 shows the no-scan toast, while 20 and
     * 30 are both treated as a failed delete. Each case ends the loading dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                case 30:
                    // Clearing the flag here keeps a later failed-status Bluetooth broadcast from
                    // showing a second failure toast for the same delete.
                    delRequested = false;
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.del_psw_fail));
                    break;

            }
        }
    };

    void delPwdBox(int position) {
        showLoading(getString(R.string.deling_psw));
        // The flag marks a delete in progress, so a failed Bluetooth status can be reported as a
        // delete failure; every outcome path clears it.
        delRequested = true;
        BluetoothService.getInstance().setDevTypeBox();
        // The lock is addressed with its auth key and the row's value, not its name; the name is
        // only needed later for delBind.
        BoxMsgHandle.delPwd(lockBean.getDbtauthkey(), pswList.get(position).getValue());
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every Bluetooth status broadcast stops the connect task. A status other than "true"
            // also disconnects and closes the service, and reports a failure only while a delete
            // is pending.
            if (intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnect();
                String status = intent.getStringExtra("status");
                if (!status.equals("true")) {
                    stopLoading();
                    BluetoothService.getInstance().disconnectPeripheral();//断开连接
                    BluetoothService.getInstance().close();//关闭service
                    if (delRequested) {
                        delRequested = false;
                        ToastUtil.showToast(context, getString(R.string.del_psw_fail));
                    }
                }
            }
            if (intent.getAction().equals("getLocalPwdSuccess")) {
                // Each entry is passed to addLocalPwd with element 1 before element 0, along with
                // the lock's did.
                List<String[]> list = BoxMsgHandle.getPwdList();
                for (int i = 0; i < list.size(); i++) {
                    boxServer.addLocalPwd(BoxPasswordManagerActivity.this, list.get(i)[1], list.get(i)[0], lockBean.getDid());
                }

            } else if (intent.getAction().equals("getLocalPwdFail")) {

            } else if (intent.getAction().equals("delPasswordSuccess")) {
                delRequested = false;
                // The server delete uses the name and value of the row recorded at the menu click,
                // and the same index is removed from pswList when the server confirms.
                delBind(lockBean.getDid(), pswList.get(delLvPositions).getName(), pswList.get(delLvPositions).getValue(),delLvPositions);
            } else if (intent.getAction().equals("delPasswordFail")) {
                delRequested = false;
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.del_psw_fail));
                
            }

        }
    };

    /**
     * 查询锁的绑定信息
     */
    public void getBind(String did) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        final Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("did", did);
        dataMap.put("bindType", "4");

        JSONObject dataJson = new JSONObject(dataMap);
        Logger.d("getBind ====" + dataJson.toString());

        // The token is appended directly to P01Url.getBind, followed by "&mid=" and the member id;
        // delBind and editBind build their URLs the same way.
        String getBind = P01Url.getBind + token + "&mid=" + mid;
        Logger.d("getBind url ====" + getBind);

        OkGo.<String>post(getBind).upJson(dataJson.toString()).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                // The request can finish after the screen is closing; the guard skips the loading
                // and view updates in that case.
                if (BoxPasswordManagerActivity.this.isFinishing()) {
                    return;
                }
                stopLoading();
                Logger.d("=======查询密码列表:" + response.body());
                AddBind result = GsonUtils.fromJson(response.body(), AddBind.class);
                // An isSuccess of 1 means success; any other value hands the error code to
                // Util.getError, and the list is left as it was.
                if (result.getIsSuccess() == 1) {
                    if (pswList.size() != 0) {
                        pswList.clear();
                    }
                    // A null or empty data list hides the list view and shows the empty view;
                    // otherwise the rows are copied in and the adapter is notified.
                    if (result.getData() == null || result.getData().size() == 0) {
                        emptyLl.setVisibility(View.VISIBLE);
                        boxPwdMangerSwlv.setVisibility(View.GONE);
                    } else {
                        emptyLl.setVisibility(View.GONE);
                        boxPwdMangerSwlv.setVisibility(View.VISIBLE);
                        pswList.addAll(result.getData());
                        passwordListAdapter.notifyDataSetChanged();
                    }

                } else {
                    Util.getError(result.getErrorCode().toString());
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (!BoxPasswordManagerActivity.this.isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }

    private int delLvPositions;
    private boolean delRequested;

    private void delBind(String did, String oldName, String oldValue, int delLvPosition) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        final Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("did", did);
        dataMap.put("oldName", oldName);
        dataMap.put("oldValue", oldValue);
        dataMap.put("bindType", "4");

        JSONObject dataJson = new JSONObject(dataMap);
        Logger.d("delBind ====" + dataJson.toString());

        String addBinds = P01Url.delBind + token + "&mid=" + mid;
        Logger.d("delBind url ====" + addBinds);

        OkGo.<String>post(addBinds).upJson(dataJson.toString()).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (BoxPasswordManagerActivity.this.isFinishing()) {
                    return;
                }
                stopLoading();
                Responses result = GsonUtils.fromJson(response.body(), Responses.class);
                Logger.d("======删除密码成功:" + result.toString());
                if (result.getIsSuccess() == 1) {
                    // A row is removed only when data is non-null and the index is still in range.
                    // For example, with 3 rows and index 3 nothing is removed, but the visibility
                    // and adapter refresh still run.
                    if (result.getData() != null && pswList.size() > delLvPosition) {
                        pswList.remove(delLvPosition);
                    }
                    if (pswList.size() == 0) {
                        boxPwdMangerSwlv.setVisibility(View.GONE);
                        emptyLl.setVisibility(View.VISIBLE);
                    } else {
                        boxPwdMangerSwlv.setVisibility(View.VISIBLE);
                        emptyLl.setVisibility(View.GONE);
                    }
                    passwordListAdapter.notifyDataSetChanged();
                } else {
                    Util.getError(result.getErrorCode().toString());

                }


            }

            @Override
            public void onError(Response<String> response) {
                if (!BoxPasswordManagerActivity.this.isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }

    
    private void editBind(String did, String oldName, String oldValue, String name, String value, int pwdPosition) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        final Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("did", did);
        dataMap.put("oldName", oldName);
        dataMap.put("oldValue", oldValue);
        dataMap.put("name", name);
        dataMap.put("value", value);
        dataMap.put("bindType", "4");

        JSONObject dataJson = new JSONObject(dataMap);
        Logger.d("editBind ====" + dataJson.toString());

        String editBind = P01Url.editBind + token + "&mid=" + mid;
        Logger.d("editBind url ====" + editBind);

        OkGo.<String>post(editBind).upJson(dataJson.toString()).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                if (BoxPasswordManagerActivity.this.isFinishing()) {
                    return;
                }
                stopLoading();
                Responses result = GsonUtils.fromJson(response.body(), Responses.class);
                Logger.d("======修改名字成功:" + result.toString());
                if (result.getIsSuccess() == 1) {
                    // The local name changes only after the server accepts the rename, so the list
                    // keeps showing what the server stores.
                    pswList.get(pwdPosition).setName(name);
                    passwordListAdapter.notifyDataSetChanged();
                } else {
                    Util.getError(result.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!BoxPasswordManagerActivity.this.isFinishing()) {
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }

}
