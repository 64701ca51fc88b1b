/*
 * Shows the fingerprint entries the server stores for one box lock and lets the user rename or
 * delete them. The lock comes from the "lock" intent extra; getBind refills the static fingerList
 * and the swipe list's adapter on every resume, while onCreate also asks the device over Bluetooth
 * for its local fingerprints and passes each one to BoxServer.addLocalFinger. Deleting works on
 * the device first and the server second: a confirmed swipe delete sends BoxMsgHandle.delFinger
 * over a ConnectBleTask connection, and delBind runs only from the delFingerSuccess broadcast.
 * Renaming calls only editBind. delLvPositions carries the tapped row from the menu click to that
 * broadcast.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.adapter.A1FingerAdapter;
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
import com.calretor.util.MyMMKVLog;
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

public class BoxFingerManagerActivity extends BaseActivity {
    public static String TAG = "BoxFingerManagerActivity";
    /**
     * Static, so the list outlives this activity; it is cleared on each onCreate. Menu positions and delLvPositions index straight into it, so it must not change
     * between a tap and the matching broadcast or response.
     */
    public static List<AddBind.DataBean> fingerList = new ArrayList<>();
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.tv_lock_name)
    TextView tvLockName;
    @BindView(R.id.rel_menu)
    RelativeLayout relMenu;
    @BindView(R.id.lv_finger_manager)
    SwipeMenuListView lvFingerManager;
    @BindView(R.id.rel_empty)
    RelativeLayout relEmpty;
    @BindView(R.id.img_empty)
    ImageView imgEmpty;
    /**
     * Set on every swipe-menu tap, rename included; the delFingerSuccess broadcast reads it to
     * pick the server entry to remove.
     */
    private int delLvPositions;
    private Context context;
    private A1FingerAdapter fingerprintListAdapter;
    /**
     * Device record from the "lock" extra: its did keys every server call, its dmac picks the
     * Bluetooth device, and its dbtauthkey goes into each BoxMsgHandle command.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Both dialog fields are set to null whenever their buttons dismiss them, so the next showDel
     * or showEdt builds a fresh dialog.
     */
    private Dialog delDialog;
    private Dialog edtDialog;
    /**
     * Views inside the current dialogs, kept so the reuse branch of showDel and showEdt can change
     * their text without looking them up again.
     */
    private TextView tv_msg;
    private EditText edt_msg;
    /**
     * Created in onCreate and used only to pass on each local fingerprint read from the device on
     * getLocalFingerSuccess.
     */
    BoxServer boxServer;
    /**
     * getLocalPwd hands this handler to ConnectBleTask, and it only logs; the screen acts on the
     * read through the receiver's getLocalFinger actions.
     */
    private Handler handlerGetLocal = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d("======handlerGetLocal" + msg);
        }
    };

    /**
     * delFingerBox hands this handler to ConnectBleTask; what 10 shows the no_scan toast, 20 and
     * 30 share the del_psw_fail toast, each clears loading, and any other value is ignored.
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
                case 30:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.del_psw_fail));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprints_manager);
        ButterKnife.bind(this);
        context = this;
        // Every later step reads lockBean, so the screen expects the "lock" extra to be present.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // Clearing here drops rows left by an earlier instance before initData decides whether to
        // show the empty view.
        fingerList.clear();
        boxServer = new BoxServer();

        // initData sets up the adapter and menus before getLocalPwd starts the Bluetooth read; the
        // server list itself arrives later from getBind in onResume.
        initData();
        getLocalPwd();
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("=====" + TAG + ": action====" + intent.getAction());
            // A connection status broadcast always stops the connect task; a status other than
            // "true" also clears loading and closes the Bluetooth link.
            if (intent.getAction().equals(BluetoothService.action)) {
                ConnectBleTask.stopConnect();
                if (!intent.getStringExtra("status").equals("true")) {//断开蓝牙
                    stopLoading();
                    BluetoothService.getInstance().disconnectPeripheral();
                    BluetoothService.getInstance().close();
                }
            }
            // delLvPositions still holds the row chosen in the swipe menu, so the server deletion
            // targets the entry that was just deleted on the device.
            if (intent.getAction().equals("delFingerSuccess")) {
                //删除后台指纹记录
                delBind(lockBean.getDid(), fingerList.get(delLvPositions).getName(), fingerList.get(delLvPositions).getValue(), delLvPositions);
            } else if (intent.getAction().equals("delFingerFail")) {
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.del_finger_fail));
            } else if (intent.getAction().equals("getLocalFingerSuccess")) {
                // Element 0 of each entry is passed as both the name and the value argument, so an
                // entry {"5", ...} becomes addLocalFinger(this, "5", "5", did).
                List<String[]> pwdList = BoxMsgHandle.getPwdList();
                for (int i = 0; i < pwdList.size(); i++) {
                    boxServer.addLocalFinger(BoxFingerManagerActivity.this, pwdList.get(i)[0], pwdList.get(i)[0], lockBean.getDid());
                }
            } else if (intent.getAction().equals("getLocalFingerFail")) {
                // A failed local read is only logged; the list shown still comes from the server.
                MyMMKVLog.addLog("BoxMsgHandle.getLocalFingerFail");
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start, matching the unregister in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction("delFingerFail");
        filter.addAction("delFingerSuccess");
        filter.addAction("getLocalFingerSuccess");
        filter.addAction("getLocalFingerFail");
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so entries added in
        // BoxFingerAddActivity appear on return.
        getBind(lockBean.getDid());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // and the catch turns that into a log line.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.d("=========" + e.getMessage());
        }
        // Broadcasts sent while the screen is stopped are not received, because the receiver has
        // just been removed; loading and the connection are ended here to match.
        stopLoading();
        ConnectBleTask.stopConnect();
    }


    @OnClick({R.id.rel_back, R.id.rel_menu})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            // Opens BoxFingerAddActivity and passes the same lock record under the "lock" key.
            case R.id.rel_menu:
                intent.setClass(this, BoxFingerAddActivity.class);
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private void initData() {
        // fingerList was just cleared in onCreate, so the empty view stays visible until getBind
        // reports entries.
        if (fingerList.size() == 0) {
            relEmpty.setVisibility(View.VISIBLE);
        }
        fingerprintListAdapter = new A1FingerAdapter(fingerList, this);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // The order of addMenuItem calls sets the index the click listener receives: rename is
            // 0 and delete is 1.
            @Override
            public void create(SwipeMenu menu) {
                // create "rename" item
                SwipeMenuItem renameItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                renameItem.setBackground(R.color.sbc_header_text);
                // set item width
                float width = getResources().getDimension(R.dimen.x60);
                renameItem.setWidth((int) width);
                // set item title
                renameItem.setTitle(getString(R.string.rename));
                // set item title fontsize
                renameItem.setTitleSize(14);
                // set item title font color
                renameItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(renameItem);

                // create "delete" item
                SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                delItem.setBackground(R.color.red);
                // set item width
                width = getResources().getDimension(R.dimen.x60);
                delItem.setWidth((int) width);
                // set item title
                delItem.setTitle(getString(R.string.del));
                // set item title fontsize
                delItem.setTitleSize(14);
                // set item title font color
                delItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(delItem);
            }
        };
        lvFingerManager.setMenuCreator(creator);
        // This second adapter, built with context, is the one attached to the list; it wraps the
        // static fingerList, so changes to that list appear after notifyDataSetChanged.
        fingerprintListAdapter = new A1FingerAdapter(fingerList, context);
        lvFingerManager.setAdapter(fingerprintListAdapter);
        // Rows open their menu by swiping left.
        lvFingerManager.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lvFingerManager.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored before the branch so the delete path can find the row again when
                // delFingerSuccess arrives.
                delLvPositions = position;
                switch (index) {
                    case 0:
                        //修改指纹名称
                        showEdt(getString(R.string.edt_finger_name), getString(R.string.change_finger_name), position);
                        break;
                    case 1:
                        //删除
                        if (BluetoothService.getInstance().isOpenBle()) {
                            showDel(getString(R.string.del_finger), position);
                        } else {
                            ToastUtil.showToast(context, getString(R.string.open_blue));
                        }
                        break;
                }
                return false;
            }
        });
    }


    private void showEdt(String hint, String tips, int position) {
        // A new dialog is built when none is kept or the kept one is showing; otherwise the kept
        // dialog is shown again with edt_msg's text set to hint, and its listeners keep the
        // position from when it was built.
        if (edtDialog == null || edtDialog.isShowing()) {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            // Because the dialog cannot be cancelled, only its two buttons close it, and both set
            // edtDialog to null.
            edtDialog.setCancelable(false);
            TextView tv_tips = edtDialog.findViewById(R.id.dialog_ed_name_tips);
            tv_tips.setText(tips);
            edt_msg = edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(hint);
            RelativeLayout rel_ok = edtDialog.findViewById(R.id.dialog_ed_name_ok);
            rel_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = edt_msg.getText().toString();
                    // An empty name keeps the dialog open and shows a toast; text made only of
                    // spaces passes this check.
                    if (!"".equals(name)) {
                        if (edtDialog != null && edtDialog.isShowing()) {
                            // The old and new value are the same stored value, so only the name
                            // changes: renaming "A" to "B" with value "7" posts oldName A,
                            // oldValue 7, name B, value 7.
                            editBind(lockBean.getDid(), fingerList.get(position).getName(), fingerList.get(position).getValue(), name, fingerList.get(position).getValue(), position);
                            edtDialog.dismiss();
                            edtDialog = null;
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    }
                }
            });
            RelativeLayout rel_cancel = edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            rel_cancel.setOnClickListener(new View.OnClickListener() {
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
            edt_msg.setText(hint);
            edtDialog.show();
        }
    }

    private void showDel(String msg, int position) {
        // Same reuse rule as showEdt: in the reuse branch only the message text changes, and the
        // confirm listener keeps its original position.
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            // rel_check_cancel acts as the confirm button here: it closes the dialog, shows the
            // deleting message and starts delFingerBox for the captured position.
            RelativeLayout rel_ok = delDialog.findViewById(R.id.rel_check_cancel);
            rel_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    BoxFingerManagerActivity.this.showLoading(getString(R.string.deling_finger));
                    delFingerBox(position);
                }
            });
            // rel_check_call only closes the dialog.
            RelativeLayout rel_cancel = delDialog.findViewById(R.id.rel_check_call);
            rel_cancel.setOnClickListener(new View.OnClickListener() {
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

    /**
     * The device type and the local-finger command are both set before connectDevice starts the
     * link; the results are handled by the receiver's getLocalFinger actions.
     */
    void getLocalPwd() {
        BluetoothService.getInstance().setDevTypeBox();
        BoxMsgHandle.getLocalFinger(lockBean.getDbtauthkey());
        ConnectBleTask.connectDevice(lockBean.getDmac(), handlerGetLocal);
    }

    void delFingerBox(int i) {
        // Loading stays up until delFingerFail, a failed connection status, a handler message, the
        // delBind response or onStop clears it.
        showLoading(getString(R.string.deling_finger));
        BluetoothService.getInstance().setDevTypeBox();
        // The device is given only the value of row i, not its name.
        BoxMsgHandle.delFinger(lockBean.getDbtauthkey(), fingerList.get(i).getValue());
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * 查询蓝牙指纹列表
     */
    public void getBind(String did) {
        // member and token come from shared preferences and default to empty strings.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> parm = new HashMap<>();
        parm.put("did", did);
        // All three server calls here send bindType "3".
        parm.put("bindType", "3");
        JSONObject jsonObject = new JSONObject(parm);
        Logger.d("getBind ====" + jsonObject.toString());
        // The token is appended directly to P01Url.getBind and member follows as the mid
        // parameter; the logged URL leaves the token out.
        String getBind_url = P01Url.getBind + token + "&mid=" + member;
        Logger.d("getBind url ====" + P01Url.getBind + "&mid=" + member);
        OkGo.<String>post(getBind_url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Responses that arrive after finish() are dropped, so the views and
                        // loading state of a closing screen are left alone.
                        if (BoxFingerManagerActivity.this.isFinishing()) {
                            return;
                        }
                        stopLoading();
                        AddBind addBind = GsonUtils.fromJson(response.body(), AddBind.class);
                        Logger.d("=======查询指纹列表:" + response.toString());
                        // When isSuccess is 1 the whole list is replaced: with no data the empty
                        // view is shown and the list hidden, otherwise the rows are added and the
                        // adapter refreshed.
                        if (addBind.getIsSuccess() == 1) {
                            if (fingerList.size() != 0) {
                                fingerList.clear();
                            }
                            if (addBind.getData() == null || addBind.getData().size() == 0) {
                                relEmpty.setVisibility(View.VISIBLE);
                                lvFingerManager.setVisibility(View.GONE);
                            } else {
                                relEmpty.setVisibility(View.GONE);
                                lvFingerManager.setVisibility(View.VISIBLE);
                                fingerList.addAll(addBind.getData());
                                fingerprintListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any other isSuccess value passes the errorCode to Util.getError and
                            // leaves fingerList untouched.
                            Util.getError(addBind.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure clears loading and shows request_fail unless the
                        // screen is finishing.
                        if (!BoxFingerManagerActivity.this.isFinishing()) {
                            stopLoading();
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });
    }

    /**
     * 更改蓝牙指纹密码名称
     */
    private void editBind(String did, String oldName, String oldValue, final String name, String value, int positions) {
        // Called only from the rename dialog's confirm button; the request carries both the old
        // and the new name and value.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> parm = new HashMap<>();
        parm.put("did", did);
        parm.put("oldName", oldName);
        parm.put("oldValue", oldValue);
        parm.put("name", name);
        parm.put("value", value);
        parm.put("bindType", "3");
        JSONObject jsonObject = new JSONObject(parm);
        Logger.d("editBind ====" + jsonObject.toString());
        String editBind_url = P01Url.editBind + token + "&mid=" + member;
        Logger.d("editBind url ====" + P01Url.editBind + "&mid=" + member);
        OkGo.<String>post(editBind_url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (BoxFingerManagerActivity.this.isFinishing()) {
                            return;
                        }
                        stopLoading();
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        Logger.d("======修改名字成功:" + responses.toString());
                        if (responses.getIsSuccess() == 1) {
                            // positions is the row captured when the rename dialog was built; only
                            // the local copy's name changes, and the list is not reloaded.
                            fingerList.get(positions).setName(name);
                            fingerprintListAdapter.notifyDataSetChanged();
                        } else {
                            Util.getError(responses.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!BoxFingerManagerActivity.this.isFinishing()) {
                            stopLoading();
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });
    }

    /**
     * 删除蓝牙指纹密码
     */
    private void delBind(String did, String oldName, String oldValue, int positions) {
        // Called only from the delFingerSuccess broadcast, after the device has reported the
        // deletion.
        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> parm = new HashMap<>();
        parm.put("did", did);
        parm.put("oldName", oldName);
        parm.put("oldValue", oldValue);
        parm.put("bindType", "3");
        JSONObject jsonObject = new JSONObject(parm);
        Logger.d("delBind ====" + jsonObject.toString());
        String delBind_url = P01Url.delBind + token + "&mid=" + member;
        Logger.d("delBind url ====" + P01Url.delBind + "&mid=" + member);
        OkGo.<String>post(delBind_url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (BoxFingerManagerActivity.this.isFinishing()) {
                            return;
                        }
                        stopLoading();
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        Logger.d("======修改名字成功:" + responses.toString());
                        if (responses.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.del_finger_success));
                            if (responses.getData() != null) {
                                // The row is removed locally only when data is non-null; otherwise
                                // the success toast still shows and the row stays until the next
                                // getBind.
                                fingerList.remove(positions);
                            }
                            // Visibility is recomputed after the removal, so deleting the last row
                            // switches to the empty view.
                            if (fingerList.size() == 0) {
                                lvFingerManager.setVisibility(View.GONE);
                                relEmpty.setVisibility(View.VISIBLE);
                            } else {
                                fingerprintListAdapter.notifyDataSetChanged();
                                lvFingerManager.setVisibility(View.VISIBLE);
                                relEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            Util.getError(responses.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // As in getBind, a failed request only clears loading and shows a toast,
                        // so the device and server lists can differ until the next resume.
                        if (!BoxFingerManagerActivity.this.isFinishing()) {
                            stopLoading();
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });
    }
}
