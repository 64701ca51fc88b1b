/*
 * Shows the cards bound to one lock, loaded from the server, and lets the user rename or delete
 * each one from a left-swipe menu, or open the add screen when the sharing quota allows it.
 * Renaming is a single PUT request. Deleting first connects to the lock over Bluetooth and sends a
 * delete command, and only when the lock broadcasts success is the server record removed. The
 * swiped row index is kept in currPosition so the broadcast receiver, which runs later, knows
 * which card to act on. The receiver is registered in onResume and unregistered in onStop, and the
 * list is fetched again on every resume, so cards added on the add screen appear on return.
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

import com.calretor.adapter.P01CardAdapter;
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

public class TmCardManagerActivity extends BaseActivity implements View.OnClickListener {

    private String TAG=TmCardManagerActivity.class.getSimpleName();
    private RelativeLayout rel_back, rel_menu;
    private RelativeLayout rel_empty;
    private Context context;
    private SwipeMenuListView lv_card_manager;
    private P01CardAdapter cardsAdapter;
    /**
     * The adapter is built on this same list object, so in-place changes followed by
     * notifyDataSetChanged update the rows. It is cleared in onCreate so a newly opened screen
     * does not start with another lock's cards.
     */
    public static List<P01Pwd.DataBean> cardsList = new ArrayList<>();
    public static String mac;//蓝牙的mac地址
    private NetDeviceBean.DataBean lockBean;
    /**
     * Row index of the last swipe-menu click. The receiver reads it later to pick the card's
     * bindnum for the device command and the card to remove from the server.
     */
    private int currPosition;
    /**
     * Maximum number of cards allowed, read from the lock's share-function JSON. It is 0 when that
     * JSON is empty, unparsable or has no "card" key.
     */
    private int limitCount=0;
    /**
     * Prevents a second registration when onResume runs again after only onPause. It also keeps
     * onStop from unregistering a receiver that is not registered, which throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_manager);
        context = this;
        // The caller must pass a NetDeviceBean.DataBean under "lock". It is dereferenced at once
        // for the MAC, so a missing extra fails here.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        cardsList.clear();
        mac = lockBean.getDmac();
        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //注册广播
        IntentFilter filter=new IntentFilter();
        // Connection status and write timeout come from BluetoothService. The three TM actions
        // report the lock's answer to the delete command.
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("TM_DEL_ZMK_FAIL");
        filter.addAction("TM_DEL_ZMK_SUCCESS");
        filter.addAction("TM_AUTH_SUCCESS");
        if (!receiverRegistered) {
            registerReceiver(receiver,filter);
            receiverRegistered = true;
        }
        //获取卡
        getBind(lockBean.getDid(),"02");

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen mid-delete ends the spinner and the Bluetooth connection. The
        // receiver is also gone, so no later result is handled.
        stopLoading();
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing at destroy are dismissed so their windows do not outlive the
        // activity. Nulling the fields makes a later showEdt or showDel build fresh ones.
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
        lv_card_manager = (SwipeMenuListView) findViewById(R.id.lv_card_manager);
        rel_back.setOnClickListener(this);
        rel_menu.setOnClickListener(this);
        // 创建菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Items are added in order, and that order is the index seen in onMenuItemClick: 0
                // is rename, 1 is delete.
                SwipeMenuItem del1 = new SwipeMenuItem(getApplicationContext());
                del1.setBackground(R.color.sbc_header_text);
                del1.setWidth((int) getResources().getDimension(R.dimen.x60));
                del1.setTitle(getString(R.string.rename));
                del1.setTitleSize(14);
                del1.setTitleColor(Color.WHITE);
                menu.addMenuItem(del1);

                SwipeMenuItem del2 = new SwipeMenuItem(getApplicationContext());
                del2.setBackground(R.color.red);
                del2.setWidth((int) getResources().getDimension(R.dimen.x60));
                del2.setTitle(getString(R.string.del));
                del2.setTitleSize(14);
                del2.setTitleColor(Color.WHITE);
                menu.addMenuItem(del2);
            }
        };
        lv_card_manager.setMenuCreator(creator);
        cardsAdapter = new P01CardAdapter(cardsList, context);
        lv_card_manager.setAdapter(cardsAdapter);
        rel_back.setOnClickListener(this);

        lv_card_manager.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lv_card_manager.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored before branching because the delete flow finishes asynchronously in the
                // receiver, which has no other way to know the row.
                currPosition = position;
                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_card_name), getString(R.string.change_card_name), position);
                        break;
                    case 1:
                        // Deletion goes through the lock first, so Bluetooth must be on before the
                        // confirm dialog is offered.
                        if (BluetoothService.getInstance().isOpenBle()) {
                            showDel(getString(R.string.del_card), position);
                        } else {
                            ToastUtil.showToast(context, getString(R.string.open_blue));
                        }
                        break;
                }
                // Returning false lets SwipeMenuListView close the swipe menu after the click.
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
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
        limitCount=getCanAddCount(lockBean,"card");
    }

    /**
     * 跳转添加页面
     */
    void toAddZMK() {

        // Free slots equal the limit minus the cards already listed. For example, a limit of 5
        // with 5 cards gives 0, which blocks adding. When getMdrole() is 0, the limit check is
        // skipped entirely.
        int allowAddCount=limitCount-cardsList.size();
        if(lockBean.getMdrole()!=0&&allowAddCount<=0){
            ToastUtil.showToast(context,getString(R.string.add_zmk_limit_card));
            return;
        }

        Intent intent=new Intent(context,TmCardAddActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("lock",lockBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    ///获取可以添加多少卡
    private int getCanAddCount(NetDeviceBean.DataBean lockBean,String dataKey){
        int count;
        // An empty share-function string yields 0 without parsing. For example, {"card":3} with
        // dataKey "card" yields 3. A parse error or a missing key is logged and also yields 0.
        if(TextUtils.isEmpty(lockBean.getDsharefunction())){
            return 0;
        }
        try {
            JSONObject jsonObject=new JSONObject(lockBean.getDsharefunction());
            count=jsonObject.getInt(dataKey);
        } catch (Exception e) {
            Logger.d("===========解析json错误"+e.getMessage());
            count=0;
        }
        return count;
    }

    private Dialog edtDialog;
    private TextView tv_msg2;
    private EditText edt_msg;

    /**
     * 修改卡名称弹框
     */
    private void showEdt(String content, String title, int position) {
        // An existing dialog is reused only when it is not showing. The confirm and cancel buttons
        // null the field after dismissing, so most calls take the else branch and build a new
        // dialog.
        if (edtDialog != null && !edtDialog.isShowing()) {
            edt_msg.setText(content);
            edtDialog.show();
        } else {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            tv_msg2 = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
            tv_msg2.setText(title);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(content);
            // 确定
            RelativeLayout rel_ok = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
            rel_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String changeName = edt_msg.getText().toString();
                    // Only an exactly empty string is rejected; a name of spaces passes. The list
                    // entry changes only after the server confirms in edBind.
                    if (!"".equals(changeName)) {
                        if (edtDialog != null && edtDialog.isShowing()) {
                            edBind(cardsList.get(position).getId(), changeName);
                            edtDialog.dismiss();
                            edtDialog = null;
                        }
                    }else {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    }
                }
            });
            // 取消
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
        }

    }

    //删除确认弹框
    private Dialog delDialog;
    private TextView tv_msg;
    private void showDel(String content, int position) {
        if (null != delDialog && !delDialog.isShowing()) {
            tv_msg.setText(content);
            delDialog.show();
        } else {
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(content);

            // 确认删除
            RelativeLayout rel_cancel = (RelativeLayout) delDialog
                    .findViewById(R.id.rel_check_cancel);
            // Despite its id, this button confirms the deletion. It closes the dialog, shows the
            // loading state and starts the Bluetooth connection; the outcome arrives through
            // handler and receiver.
            rel_cancel.setOnClickListener(new View.OnClickListener() {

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
            // 关闭弹框
            RelativeLayout rel_call = (RelativeLayout) delDialog
                    .findViewById(R.id.rel_check_call);
            rel_call.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
     * 确认删除后连接设备
     */
    public void connectDevice() {
        // Sets the TM device type on the shared BluetoothService before connecting. Failures come
        // back as handler codes, and success comes back as a BluetoothService.action broadcast
        // with status "true".
        BluetoothService.getInstance().setDevTypeTM();

        ConnectBleTask.connectDevice(lockBean.getDmac(),handler);
    }

    /**
     * 获取卡信息
     * @param type 02卡
     */
    public void getBind(String deviceId,final String type){
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // Token and member id come from shared preferences and travel as query parameters. The
        // logged URL leaves them out.
        final String url = P01Url.getBindv3 + deviceId + "/" + type+ "?token=" + token + "&mid=" + mid;
        Logger.d("getBindurl" + "====" + P01Url.getBindv3 + deviceId + "/" + type);
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getBind" + "====" + response.body());
                        P01Pwd p01Pwd = GsonUtils.fromJson(response.body(), P01Pwd.class);
                        // A value of 1 means success. Any other value is passed to Util.getError
                        // with the error code.
                        if (p01Pwd.getIsSuccess() == 1) {
                            // Only type "02" clears the list first, so a load replaces the cards;
                            // other types would be appended.
                            if (type.equals("02")) {
                                cardsList.clear();
                            }
                            if(null != p01Pwd.getData() && p01Pwd.getData().size()>0){
                                cardsList.addAll(p01Pwd.getData());
                            }
                            // Switches between the list and the empty view according to the merged
                            // result.
                            if (cardsList.size() == 0) {
                                lv_card_manager.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            } else {
                                lv_card_manager.setVisibility(View.VISIBLE);
                                rel_empty.setVisibility(View.GONE);
                            }
                            if (cardsAdapter != null) {
                                // Sorting happens before notifying so rows show in ascending
                                // bindaddtime order.
                                sortByTime(cardsList);
                                cardsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Util.getError(p01Pwd.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Errors that arrive while the activity is finishing are dropped, so no
                        // toast is shown for a closing screen.
                        if (isFinishing()) {
                            return;
                        }

                        Logger.d("======" + response.getException().getMessage());
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }

    /**
     * 根据时间排序
     */
    void sortByTime(List<P01Pwd.DataBean> cardsList) {
        if (null == cardsList) {
            return;
        }
        // Times are compared as strings, so the order is chronological only when the time text
        // sorts lexically, as fixed-width year-first text does. Collections.sort is stable, so
        // equal times keep the server's order.
        Collections.sort(cardsList, new Comparator<P01Pwd.DataBean>() {
            @Override
            public int compare(P01Pwd.DataBean bean1, P01Pwd.DataBean bean2) {
                return bean1.getBindaddtime().compareTo(bean2.getBindaddtime());
            }
        });
    }

    /**
     * 修改卡名称
     */
    public void edBind(int id, final String changeName) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        // The body is {"id":…,"bindnote":…}. Only "&mid=" is appended after the token, so
        // editBindv3 ends where the token value goes.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("bindnote", changeName);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("edBind" + "====" + jsonObject.toString());
        final String url = P01Url.editBindv3 + token + "&mid=" + mid;
        Logger.d("edBind" + "url" + "====" + P01Url.editBindv3);
        OkGo.<String>put(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("editDevice" + "====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    // Every cached entry with the matching id is renamed in place instead of
                    // reloading the list from the server.
                    for (P01Pwd.DataBean card : cardsList) {
                        if (card.getId() == id) {
                            card.setBindnote(changeName);
                        }
                    }
                    if (cardsAdapter != null) {
                        cardsAdapter.notifyDataSetChanged();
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

                Logger.d("===== " + response.getException().getMessage());
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });

    }

    /**
     * 删除卡
     */
    public void delBind(final P01Pwd.DataBean card_info, final int positions) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");

        Map<String, Object> params = new HashMap<String, Object>();
        // The card is identified to the server only by its id, sent as JSON in the DELETE body.
        params.put("id", card_info.getId());

        JSONObject jsonObject = new JSONObject(params);
        Logger.d("delBind" + "====" + jsonObject.toString());
        final String url = P01Url.delBindv3 + token + "&mid=" + mid;
        Logger.d("delBind" + "url" + "====" + P01Url.delBindv3);
        OkGo.<String>delete(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back" + "====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // The spinner stops before the result is checked, so it ends on both success and
                // server-reported failure.
                stopLoading();
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context,getString(R.string.del_card_success));
                    // The row is removed locally by position only when the response carries data.
                    // Otherwise the list stays as is until the next getBind on resume.
                    if (null != responses.getData()) {
                        cardsList.remove(positions);
                    }
                    if (cardsAdapter != null) {
                        cardsAdapter.notifyDataSetChanged();
                    }
                    // Same empty-view switch as after loading, so deleting the last card shows the
                    // empty view.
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
     * Message codes come from ConnectBleTask, which receives this handler in connectDevice. Both
     * cases end the loading state and report the failure.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 20:
                    //删除失败
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.del_card_fail));
                    break;
                case 10:
                    //未扫描到设备
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.no_scan));
                    break;
            }
        }
    };

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are tested one after another rather than as alternatives. Each branch
            // handles one stage of the delete: connection result, write timeout, lock failure,
            // lock success, and auth id.
            if(intent.getAction().equals(BluetoothService.action)){
                String status=intent.getStringExtra("status");
                // On "true" the delete command goes to the lock with its Bluetooth name, the
                // stored userID, the card's bindnum as authid and the lock's sign key. Any other
                // status stops the connect task and ends the attempt.
                if(status.equals("true")){
                    //发送删除命令到设备
                    String member =  SharePrefUtil.getString("userID", "");
                    String authid = cardsList.get(currPosition).getBindnum();
                    TmcMsgHandle.delCard(lockBean.getDbtname(),member,authid,lockBean.getSignkey());

                }else{
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    ToastUtil.showToast(TmCardManagerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if(intent.getAction().equals(BluetoothService.writeTimeoutAction)){
                // A write that timed out leaves the lock in an unknown state, so the peripheral is
                // disconnected and the task stopped before reporting failure.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                //删除失败
                stopLoading();
                ToastUtil.showToast(TmCardManagerActivity.this,getString(R.string.del_card_fail));
            }

            if(intent.getAction().equals("TM_DEL_ZMK_FAIL")){
                //断开蓝牙
                ConnectBleTask.stopConnect();
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.del_card_fail));
            }

            if(intent.getAction().equals("TM_DEL_ZMK_SUCCESS")){
                //断开蓝牙
                ConnectBleTask.stopConnect();

                //删除服务器上的对应记录
                P01Pwd.DataBean cardInfo=cardsList.get(currPosition);
                delBind(cardInfo,currPosition);
            }

            if(intent.getAction().equals("TM_AUTH_SUCCESS")){
                // The authid carried by the broadcast is logged and passed to delToBeUpdateAuth.
                String authid=intent.getStringExtra("authid");
                Logger.d("=====tm del authid =="+authid);
                tmService.delToBeUpdateAuth(authid);
            }
        }
    };
}
