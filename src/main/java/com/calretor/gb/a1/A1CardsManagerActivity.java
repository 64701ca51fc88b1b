/*
 * Lists the door cards bound to one smart lock and lets the user rename or delete them. onResume
 * fetches the bindings from the server into the static cardsList, which is sorted by time and
 * shown in a swipe list. Swipe item 0 renames a card through editBind. Swipe item 1 deletes a
 * card: after the user confirms, the app connects to the lock over Bluetooth, and the registered
 * receiver sends the delete command when the times broadcast arrives. Only once the lock replies
 * without "error" does delBind remove the server binding. currPositions links the swipe action to
 * the later broadcast steps.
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
import com.calretor.adapter.A1CardsAdapter;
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
import java.util.Timer;

import org.json.JSONObject;

/**
 * A1 门卡列表
 */

public class A1CardsManagerActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "CardsManagerActivity";
    private RelativeLayout rel_empty, rel_menu, rel_back;
    /**
     * Static, so it outlives each activity instance; onCreate clears it, and the adapter is built
     * on this same list object, so it must be refilled in place and never replaced.
     */
    public static List<AddBind.DataBean> cardsList = new ArrayList<>();
    private SwipeMenuListView lv_card_manager;
    private Context context;
    /**
     * Static copy of the lock's dmac, set in onCreate from the "lock" extra.
     */
    public static String mac;
    private A1CardsAdapter a1CardsAdapter;
    private NetDeviceBean.DataBean lockBean;
    private Dialog edtDialog, delDialog;
    private TextView tv_msg, tv_msg2;
    private EditText edt_msg;
    /**
     * Row index of the card last acted on from the swipe menu; the receiver reads it to pick the
     * card for the Bluetooth delete command and for delBind.
     */
    private int currPositions;
    /**
     * In the code shown, the timer is only cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Receives messages on the main thread. connectDevice passes this handler to ConnectBleTask;
     * what 10 and what 20 both end the loading state, each with its own toast.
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
                    ToastUtil.showToast(context, getString(R.string.del_card_fail));
            }
        }
    };

    /**
     * The launching intent must carry a Serializable "lock" extra; getDmac is called on it with no
     * null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_manager);
        context = this;
        //传过来的智能锁的信息
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // Clears rows left in the static list by an earlier instance before the adapter is
        // attached.
        cardsList.clear();
        mac = lockBean.getDmac();
        initView();
        initData();
    }

    /**
     * The receiver is registered here and unregistered in onStop, so Bluetooth broadcasts are
     * handled only while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.msg);//收到蓝牙广播
        filter.addAction(BluetoothService.action);//蓝牙断开
        filter.addAction(BluetoothService.times);//收到后发送删卡指令
        filter.addAction(BluetoothService.writeTimeoutAction);//注册蓝牙发送消息超时广播
        registerReceiver(receiver, filter);
    }

    /**
     * Refetches on every resume, so cards added in A1AddCardsActivity appear when the user
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //查询门卡
        getBind(lockBean.getDid());
    }

    /**
     * Stops any pending loading indicator and Bluetooth connection attempt so a delete does not
     * carry on in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        ConnectBleTask.stopConnect();
        // Any exception from unregistering is only logged.
        try {
            this.unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.d("=====" + e.getMessage());
        }
    }

    /**
     * Dismisses a still-open delete dialog so it is not left attached to a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
            delDialog = null;
        }
    }

    private void initView() {
        rel_empty = (RelativeLayout) findViewById(R.id.rel_empty);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
        lv_card_manager = (SwipeMenuListView) findViewById(R.id.lv_card_manager);
    }

    private void initData() {
        rel_back.setOnClickListener(this);
        rel_menu.setOnClickListener(this);

        // Menu items are added in order, so index 0 is rename and index 1 is delete, which is what
        // onMenuItemClick switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 第一步：创建swipeItem
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                editItem.setBackground(R.color.sbc_header_text);
                // 设置宽度
                editItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                // 设置菜单的标题
                editItem.setTitle(getString(R.string.rename));
                // 设置标题大小
                editItem.setTitleSize(14);
                // 设置标题字体颜色
                editItem.setTitleColor(Color.WHITE);
                // 添加swipeItem
                menu.addMenuItem(editItem);

                // 创建一个swipeItem
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.red);
                // 设置宽度
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.x60));
                // 设置标题
                deleteItem.setTitle(getString(R.string.del));
                // 设置标题大小
                deleteItem.setTitleSize(14);
                // 设置标题字体颜色
                deleteItem.setTitleColor(Color.WHITE);
                // 添加swipeitem
                menu.addMenuItem(deleteItem);
            }
        };
        lv_card_manager.setMenuCreator(creator);
        a1CardsAdapter = new A1CardsAdapter(cardsList, context);
        lv_card_manager.setAdapter(a1CardsAdapter);
        rel_back.setOnClickListener(this);

        // Rows open their menu only when swiped to the left.
        lv_card_manager.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        lv_card_manager.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int positions, SwipeMenu menu, int index) {
                // Saved before either dialog opens, because the delete flow finishes later in the
                // broadcast receiver, which reads this field.
                currPositions = positions;
                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_card_name), getString(R.string.change_card_name), positions);
                        break;
                    case 1:
                        //删除
                        if (BluetoothService.getInstance().isOpenBle()) {
                            showDel(getString(R.string.del_card), positions);
                        } else {
                            ToastUtil.showToast(context, getString(R.string.open_blue));
                        }
                        break;
                }
                // false : 关闭菜单; true : 不关闭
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
            // Opens the add-card screen for the same lock by passing lockBean under the "lock" key
            // that onCreate reads.
            case R.id.rel_menu:
                Intent cardIntent = new Intent(context, A1AddCardsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                cardIntent.putExtras(bundle);
                startActivity(cardIntent);
                break;
        }
    }

    //显示编辑弹窗

    private void showEdt(String hint, String tips, final int positions) {
        // A new dialog is built when none exists or when one is already showing; a hidden,
        // existing dialog is reshown with the hint placed in its text field instead.
        if (edtDialog == null || edtDialog.isShowing()) {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            tv_msg2 = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
            tv_msg2.setText(tips);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(hint);
            RelativeLayout dialog_ed_name_ok, dialog_ed_name_cancel;
            dialog_ed_name_ok = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
            dialog_ed_name_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newName = edt_msg.getText().toString();
                    // An empty name is rejected with a toast. The dialog stays open, so the user
                    // can retry.
                    if (!"".equals(newName)) {
                        if (edtDialog != null && edtDialog.isShowing()) {
                            // The card's current value is passed as both oldValue and value, so
                            // only the name changes on the server.
                            editBind(lockBean.getDid(), cardsList.get(positions).getName(), cardsList.get(positions).getValue(), newName, cardsList.get(positions).getValue(), positions);
                            edtDialog.dismiss();
                            edtDialog = null;
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    }
                }
            });
            dialog_ed_name_cancel = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            dialog_ed_name_cancel.setOnClickListener(new View.OnClickListener() {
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
            edt_msg.setText(hint);
            edtDialog.show();
        }
    }

    private void showDel(String msg, final int positions) {
        // Follows the same build-or-reuse rule as showEdt; the tap handlers capture positions when
        // the dialog is built.
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);

            // By the shown code, rel_check_cancel is the confirm action: it closes the dialog,
            // shows the loading state and starts the Bluetooth connection that leads to the delete
            // command.
            delDialog.findViewById(R.id.rel_check_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    showLoading(getString(R.string.deling_card));
                    connectDevice();
                }
            });
            // rel_check_call only closes the dialog without deleting anything.
            delDialog.findViewById(R.id.rel_check_call).setOnClickListener(new View.OnClickListener() {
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
            tv_msg.setText(msg);
            delDialog.show();
        }
    }

    public void connectDevice() {
        // Sets needSend and the A1 device type on BluetoothService before connecting. After
        // connecting, the service broadcasts the times action, and the receiver answers it with
        // the delete command.
        BluetoothService.needSend = true;
        BluetoothService.getInstance().setDevTypeA1();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * 查询门卡列表
     *
     * @param did
     */
    private void getBind(final String did) {
        // The member id and token come from shared preferences; the token is appended directly to
        // the getBind URL, followed by the mid query parameter.
        String mid = SharePrefUtil.getString("member", "");
        String auth = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        //bindType: 2是门卡
        map.put("bindType", "2");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("===== getBind json" + jsonObject.toString());
        JsonObjectRequest StringRequest = new JsonObjectRequest(Request.Method.POST, P01Url.getBind + auth + "&mid=" + mid,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AddBind addBind = new Gson().fromJson(response.toString(), AddBind.class);
                Logger.d("========" + "查询门卡列表:" + response.toString());
                // On success, the list is emptied and refilled rather than reassigned, because the
                // adapter holds this exact list object. A null or empty data array leaves it
                // empty, and the empty-state view is shown.
                if (addBind.getIsSuccess() == 1) {
                    if (cardsList.size() != 0)
                        cardsList.clear();
                    if (addBind.getData() != null) {
                        if (addBind.getData().size() != 0) {
                            cardsList.addAll(addBind.getData());
                        }
                    }
                    if (cardsList.size() == 0) {
                        lv_card_manager.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_card_manager.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }
                    if (a1CardsAdapter != null) {
                        // Sorting happens after the refill and before notifyDataSetChanged, so row
                        // positions, and therefore currPositions, refer to the sorted order.
                        sortByTime(cardsList);
                        a1CardsAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed result is passed to Util.getError with the server's error code, and
                    // the list is left as it was.
                    Util.getError(addBind.getErrorCode().toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("===== getBind onErrorResponse " + error.getMessage());
                ToastUtil.showToast(A1CardsManagerActivity.this.context,getString(R.string.request_fail));
            }
        });

        MyApplication.getInstance().addToRequestQueue(StringRequest);
    }

    /**
     * 按时间升序
     */
    void sortByTime(List<AddBind.DataBean> sortList) {
        if (sortList == null)
            return;

        // 排序
        Collections.sort(sortList, new Comparator<AddBind.DataBean>() {
            @Override
            public int compare(AddBind.DataBean s1, AddBind.DataBean s2) {
                // Ordering depends entirely on compareTo of whatever getTime returns.
                return s1.getTime().compareTo(s2.getTime());
            }
        });
    }


    /**
     * 编辑门卡名称
     *
     * @param did      设备id
     * @param oldName  原名称
     * @param oldValue 原用户id
     * @param name     新名字
     * @param value    新用户id
     */
    private void editBind(final String did, final String oldName, String oldValue, final String name, String value, final int positions) {
        String mid = SharePrefUtil.getString("member", "");
        String auth = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("oldName", oldName);
        map.put("oldValue", oldValue);
        map.put("name", name);
        map.put("value", value);
        //bindType: 2是门卡
        map.put("bindType", "2");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("===== editBind json =" + jsonObject.toString());
        JsonObjectRequest StringRequest = new JsonObjectRequest(Request.Method.POST, P01Url.editBind + auth + "&mid=" + mid,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Responses res = new Gson().fromJson(response.toString(), Responses.class);
                Logger.d("===== editBind " + "查询门卡列表:" + response.toString());
                // On success, only the local row's name is updated and the list is not refetched,
                // so its order does not change.
                if (res.getIsSuccess() == 1) {
                    cardsList.get(positions).setName(name);
                    if (a1CardsAdapter != null)
                        a1CardsAdapter.notifyDataSetChanged();
                } else {
                    Util.getError(res.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("=====" + error.getMessage());
                ToastUtil.showToast(A1CardsManagerActivity.this.context,getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(StringRequest);
    }

    /**
     * Removes one door-card binding on the server. It is called only from the receiver, after the
     * lock has confirmed the card deletion over Bluetooth.
     */
    private void delBind(final String did, String name, String value, final int positions) {
        String mid = SharePrefUtil.getString("member", "");
        String auth = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("oldName", name);
        map.put("oldValue", value);
        //bindType: 2是门卡
        map.put("bindType", "2");
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====delBind json= " + jsonObject.toString());
        JsonObjectRequest StringRequest = new JsonObjectRequest(Request.Method.POST, P01Url.delBind + auth + "&mid=" + mid,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading state started in showDel ends here on every server reply, and in the
                // error listener below.
                stopLoading();
                Responses responses = new Gson().fromJson(response.toString(), Responses.class);
                Logger.d("=====" + "删除门卡:" + response.toString());
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.del_card_success));
                    // The row is removed only when the response carries data; a success without
                    // data shows the success toast but keeps the row until the next getBind.
                    if (responses.getData() != null) {
                        cardsList.remove(positions);
                    }
                    if (a1CardsAdapter != null) {
                        a1CardsAdapter.notifyDataSetChanged();
                    }
                    if (cardsList.size() == 0) {
                        lv_card_manager.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        lv_card_manager.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }
                } else {
                    Util.getError(responses.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("=====" + error.getMessage());
                ToastUtil.showToast(A1CardsManagerActivity.this.context,getString(R.string.request_fail));
                stopLoading();
            }
        });
        MyApplication.getInstance().addToRequestQueue(StringRequest);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The disconnect broadcast always stops the connect task. A status extra of "true" is
            // treated as normal, and any other value ends the loading state with a disconnect
            // toast.
            if (intent.getAction().equals(BluetoothService.action)) {
                //蓝牙断开
                ConnectBleTask.stopConnectTask();

                // The status extra is dereferenced directly, so the broadcast must always include
                // it.
                if (!intent.getStringExtra("status").equals("true")) {
                    stopLoading();
                    ToastUtil.showToast(A1CardsManagerActivity.this,getString(R.string.ble_state_disconnect));
                }
            }
            // A write timeout aborts the delete: the peripheral is disconnected, the task is
            // stopped and a failure toast is shown.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                //断开
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(A1CardsManagerActivity.this, getString(R.string.del_card_fail));

            }
            // Builds the A1 delete command from the user number and the value of the card at
            // currPositions, then sends it to the connected lock.
            if (intent.getAction().equals(BluetoothService.times)) {
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.DelCards(MyApplication.userNo, cardsList.get(currPositions).getValue()));
            }
            // Only msg broadcasts with a non-empty delCards extra are handled here, so other
            // Bluetooth replies on the same action are ignored.
            if (intent.getAction().equals(BluetoothService.msg) && intent.getStringExtra("delCards") != null && !"".equals(intent.getStringExtra("delCards"))) {
                Logger.d("===== 操作回复1:" + intent.getStringExtra("delCards"));
                // Any reply other than "error" counts as success: the Bluetooth task stops and the
                // server binding for the same card is removed. The server is changed only after
                // the lock confirms the delete.
                if (!intent.getStringExtra("delCards").equals("error")) {
                    Logger.d("===== 长度:" + cardsList.size());
                    ConnectBleTask.stopConnectTask();
                    delBind(lockBean.getDid(), cardsList.get(currPositions).getName(), cardsList.get(currPositions).getValue(), currPositions);
                } else {
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.del_card_fail));
                }
            }
        }
    };
}
