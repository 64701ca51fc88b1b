/*
 * Lists the cards bound to one lock and lets the user add, rename or delete them. onResume
 * requests type "02" from the server, which clears the shared list, then chains a "04" request
 * that appends; each reply sorts the list by bind add time and refreshes the adapter. Renaming is
 * a single server call. Deleting first sends a delete command to the lock over Bluetooth through
 * P01MsgHandle and ConnectBleTask. Only the "P01_DEL_ZMK_SUCCESS" broadcast goes on to remove the
 * server record and the row at currPosition.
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

import com.calretor.adapter.P01CardAdapter;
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

import org.json.JSONObject;

/**
 * 锁卡片管理
 *
 */
public class P01CardsManagerActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private NetDeviceBean.DataBean lockBean;
    private RelativeLayout rel_back;
    private RelativeLayout rel_menu;
    private Dialog delDialog,edtDialog;
    /**
     * Set from the lock bean in onCreate. As a public static it keeps the last opened lock's MAC
     * after this screen is gone.
     */
    public static String mac;
    private EditText edt_msg;
    private TextView tv_msg,tv_msg2;
    private P01CardAdapter cardsAdapter;
    /**
     * Static and handed by reference to the adapter, so every add, clear and remove here is what
     * the list shows after notifyDataSetChanged. It outlives the activity and is cleared on each
     * onCreate and by each "02" query.
     */
    public static List<P01Pwd.DataBean> cardsList=new ArrayList<>();
    private SwipeMenuListView lv_card_manager;
    private RelativeLayout rel_empty;

    /**
     * Row chosen in the swipe menu. The delete callback acts on this index, so it must
     * still match the list when it returns.
     */
    private int currPosition;
    /**
     * Keeps onResume from registering the receiver a second time; onStop sets it back to false.
     */
    private boolean receiverRegistered;
    private String TAG = "P01CardsManagerActivity";
    /**
     * Filled once by initData from the "card" entry of the lock's share-function JSON, so it is 0
     * when that JSON is empty or lacks the key.
     */
    private int limitCount =0;//可添加卡的数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_manager);
        context = this;
        // The caller must pass the lock as the "lock" extra; the next line reads from it without a
        // null check.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        mac =lockBean.getDmac();
        // The list is static, so without this rows from a previously opened lock would show until
        // the first query returns.
        cardsList.clear();

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume unless already registered and unregistered in onStop, so
        // broadcasts are handled only while the screen is visible.
        IntentFilter filter = new IntentFilter();
        // 添加接收广播的类型
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_DEL_ZMK_FAIL");
        filter.addAction("P01_DEL_ZMK_SUCCESS");
        if (!receiverRegistered) {
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        // Runs on every resume, so coming back from P01AddCardsActivity reloads the list from the
        // server.
        getBind(lockBean.getDid(),"02");//查询会员卡和普通卡

    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        // Pairs with the registration in onResume; clearing the flag lets the next onResume
        // register again.
        unregisterReceiver(receiver);
        receiverRegistered = false;
        // Hiding the screen abandons any Bluetooth connect or card delete still in progress.
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog does not outlive its window.
        if (delDialog != null && delDialog.isShowing()){
            delDialog.dismiss();
            delDialog = null;
        }

    }


    private void initView() {
        rel_empty = (RelativeLayout) findViewById(R.id.rel_empty);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
        lv_card_manager = (SwipeMenuListView) findViewById(R.id.lv_card_manager);

        rel_back.setOnClickListener(this);
        rel_menu.setOnClickListener(this);
        // Item order sets the index passed to onMenuItemClick: rename is 0 and delete is 1.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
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

                // create delete item
                SwipeMenuItem delItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                delItem.setBackground(R.color.red);
                // set item width
                delItem.setWidth((int) getResources().getDimension(R.dimen.x60));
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
        // set creator
        lv_card_manager.setMenuCreator(creator);
        cardsAdapter = new P01CardAdapter(cardsList,context);
        lv_card_manager.setAdapter(cardsAdapter);

        rel_back.setOnClickListener(this);
        lv_card_manager.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // set MenuItemClickListener
        lv_card_manager.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                currPosition=position;
                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_card_name),getString(R.string.change_card_name),position);//修改名称

                        break;
                    case 1:
                        // Deleting needs Bluetooth on because the card is removed from the lock
                        // before its server record is. With Bluetooth off only a toast is shown
                        // and no dialog opens.
                        if (BluetoothService.getInstance().isOpenBle()){
                            showDel(getString(R.string.del_card),position);//删除
                        }else {
                            ToastUtil.showToast(context, getString(R.string.open_blue));
                        }

                        break;
                }
                // false : close the menu; true : not close the menu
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
            default:
                break;
        }
    }

    private void initData() {
        //获取可添加卡的最大数量
        limitCount =getCanAddCount(lockBean,"card");
    }
    /**
     * Opens the add screen unless the quota is used up, and the quota applies only when
     * getMdrole() is not 0. Example: limitCount 5 with 5 cards gives 5 - 5 = 0, so the toast
     * shows; with role 0 the add screen opens at any count. A missing share function gives
     * limitCount 0, so a non-zero role then gets the toast even with no cards.
     */
    void toAddZMK() {
        int addCountCuur =limitCount-cardsList.size();//剩余数量=最大数-当前数
        if (lockBean.getMdrole()!=0 && addCountCuur<=0){
            ToastUtil.showToast(context,getString(R.string.add_zmk_limit_card));
        }else {

            Intent intent=new Intent(context,P01AddCardsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("lock",lockBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**
     * Parses the device's share-function string as a JSON object and returns the int stored under
     * key. Returns 0 when the string is null or empty. It also returns 0 when parsing fails or the
     * key is missing or not numeric, since getInt then throws and the catch only logs. Example:
     * {"card":3} with key "card" gives 3.
     */
    private int getCanAddCount(NetDeviceBean.DataBean dev,String key){
        int lockCount =0; //可添加的数量
        //获取分享功能
        if (TextUtils.isEmpty(dev.getDsharefunction())){
            return lockCount;
        }
        try {
            JSONObject jSFunction= new JSONObject(dev.getDsharefunction());
            lockCount =jSFunction.getInt(key);
        }catch (Exception e){
            Logger.d("==========="+"解析json错误" +e.getMessage());
        }
        return lockCount;
    }


    /**
     * Receives the messages ConnectBleTask sends for the connection started in connectDevice. Both
     * handled codes end the loading indicator and report the delete as failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows two toasts one after another: the no-scan message, then the delete-failure
                // message.
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.no_scan));
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.del_card_fail));

                    break;
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.del_card_fail));
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Builds and shows the rename dialog for the card at position i. The dialog can't be cancelled
     * by back or an outside touch. Both of its buttons dismiss it and null edtDialog, so a later
     * call normally builds a new dialog bound to the position it was given.
     */
    private void showEdt(String hint,String tips, int i) {
        if (edtDialog!=null && !edtDialog.isShowing()){
            edt_msg.setText(hint);

            edtDialog.show();
        }else {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            tv_msg2 = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
            tv_msg2.setText(tips);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(hint);
            RelativeLayout rel_check_cancel = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String name = edt_msg.getText().toString();
                    // An empty name keeps the dialog open and shows a toast. The text is not
                    // trimmed, so a name made only of spaces is accepted.
                    if(!"".equals(name)) {
                        if (edtDialog != null && edtDialog.isShowing()) {
                            // The request uses the card at i, and the success callback renames
                            // the entry with the same id.
                            edBind(cardsList.get(i).getId(),name);

                            // The dialog closes as soon as the request is sent. A server error is
                            // only reported by Util.getError, and the list keeps the old name.
                            edtDialog.dismiss();
                            edtDialog = null;

                        }
                    }else{
                        ToastUtil.showToast(context,getString(R.string.name_not_empty));
                    }

                }
            });
            RelativeLayout rel_check_call = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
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
    /**
     * Builds and shows the delete confirmation for the card at position i. Like the rename dialog
     * it cannot be cancelled, and both buttons null delDialog.
     */
    private void showDel(String msg, int i) {
        if (delDialog!=null && !delDialog.isShowing()){
            tv_msg.setText(msg);
            delDialog.show();
        }else {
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
                    // The order here is: show loading, clear P01MsgHandle's stored state, hand it
                    // the lock's auth key, member number and the card's bind number, then connect.
                    // Loading stays visible until a broadcast or handler message reports the
                    // result, or until delBind answers.
                    showLoading(getString(R.string.deling_card));
                    P01MsgHandle.cleanEncryStr();
                    P01MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(),cardsList.get(i).getBindnum());
                    connectDevice();
                }
            });
            RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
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
     * 断开连接
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any "status" extra other than "true" counts as a disconnect: the connect task is
            // stopped and loading is hidden.
            if (intent.getAction().equals(BluetoothService.action)) {
                if (!intent.getStringExtra("status").equals("true")){
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    ToastUtil.showToast(P01CardsManagerActivity.this,getString(R.string.ble_state_disconnect));
                }

            }
            // A write timeout drops the Bluetooth link before the delete is reported as failed.
            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(P01CardsManagerActivity.this,getString(R.string.del_card_fail));
            }
            if (intent.getAction().equals("P01_DEL_ZMK_FAIL")) {
                ConnectBleTask.stopConnect();
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.del_card_fail));

            }
            // The lock has deleted the card, so the server record for the row at currPosition is
            // removed next. Loading stays up until delBind's reply.
            if (intent.getAction().equals("P01_DEL_ZMK_SUCCESS")) {
                ConnectBleTask.stopConnect();
                delBind(cardsList.get(currPosition),currPosition);
            }

        }
    };
    /**
     *  蓝牙连接
     */
    public void connectDevice() {//连接设备
        // The shared BluetoothService is set to the P01 device type before connecting. handler is
        // where the task's failure codes reach this screen.
        BluetoothService.getInstance().setDevTypeP01();
        ConnectBleTask.connectDevice(lockBean.getDmac(),handler);

    }
    /**
     * Requests the bindings of type carType for device did, sending the stored token and member id
     * as query parameters. This screen passes only "02" and "04".
     */
    public void getBind(String did,String carType){
        String token = SharePrefUtil.getString("token","");
        String member = SharePrefUtil.getString("member","");
        String url = P01Url.getBindv3+did +"/"+carType+"?token="+token+"&mid="+member;
        Logger.d("getBindurl===="+P01Url.getBindv3+did +"/"+carType);
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getBind====" +response.body());
                        P01Pwd p01Pwd =GsonUtils.fromJson(response.body(), P01Pwd.class);
                        if (p01Pwd.getIsSuccess()==1){
                            // "02" starts a fresh load: the list is cleared here and "04" is
                            // requested below, while the "04" reply only appends. Example: two
                            // "02" cards and one "04" card show as 2 rows, then as 3 once the
                            // second reply arrives.
                            if (carType.equals("02")){
                                cardsList.clear();
                            }
                            if(p01Pwd.getData()!=null && p01Pwd.getData().size()>0) {
                                cardsList.addAll(p01Pwd.getData());
                            }
                            if (carType.equals("02")){
                                getBind(did,"04");
                            }
                            //设置数据
                            if (cardsList.size()==0){
                                lv_card_manager.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            }else{
                                lv_card_manager.setVisibility(View.VISIBLE);
                                rel_empty.setVisibility(View.GONE);
                            }
                            // Sorting before notify means each reply, including the first partial
                            // one, is shown in add-time order.
                            if (cardsAdapter!=null){
                                sortByTime(cardsList);
                                cardsAdapter.notifyDataSetChanged();
                            }
                        }else {
                            // On a failed reply nothing is cleared, so the list keeps what it
                            // showed before.
                            Util.getError(p01Pwd.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // After finish() no toast is shown for a failed request.
                        if (!isFinishing()){
                            Logger.d("======"+response.getException().getMessage());
                            ToastUtil.showToast(context,getString(R.string.request_fail));
                        }
                    }

                });
    }
    /**
     * 根据添加时间顺序顺排序
     * @param mDatas
     * 依据json文件中的时间进行排序
     */
    void sortByTime(List<P01Pwd.DataBean> mDatas){
        // Sorts in place in the ascending natural order of getBindaddtime(). Collections.sort is
        // stable, so cards with equal times keep their order from the server.
        if (mDatas ==null){return;}
        Collections.sort(mDatas, new Comparator<P01Pwd.DataBean>() {
            @Override
            public int compare(P01Pwd.DataBean lhs, P01Pwd.DataBean rhs) {
                return lhs.getBindaddtime().compareTo(rhs.getBindaddtime()); //升序
            }
        });
    }
    /**
     * Renames a card on the server with a PUT whose JSON body carries id and bindnote. The token
     * is appended straight to P01Url.editBindv3, followed by "&mid=" and the member id.
     */
    public void edBind(final int id, final String changeName){
        String token =SharePrefUtil.getString("token","");
        String member =SharePrefUtil.getString("member","");
        HashMap<String,Object> params = new HashMap<>();
        params.put("id",id);
        params.put("bindnote",changeName);

        JSONObject jsonObject =new JSONObject(params);
        Logger.d("edBind===="+jsonObject.toString());
        String url =P01Url.editBindv3+token+"&mid="+member;
        Logger.d("edBindurl===="+P01Url.editBindv3);
        OkGo.<String>put(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("editDevice====" +response.body());

                        Responses responses =GsonUtils.fromJson(response.body(),Responses.class);
                        if (responses.getIsSuccess()==1){
                            // Only the local copy with this id changes, and only after the
                            // server accepts.
                            for (P01Pwd.DataBean bean : cardsList) {
                                if (bean.getId() == id) {
                                    bean.setBindnote(changeName);
                                }
                            }
                            if (cardsAdapter!=null){
                                cardsAdapter.notifyDataSetChanged();
                            }

                        }else {
                            Util.getError(responses.getErrorCode().toString());

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!isFinishing()){
                            Logger.d("===== "+response.getException().getMessage());
                            ToastUtil.showToast(context,getString(R.string.request_fail));
                        }
                    }

                });
    }
    /**
     * Deletes the binding with a DELETE whose JSON body holds only the card id, and on success
     * removes the row at pos.
     */
    public void delBind(P01Pwd.DataBean listBean, final int pos){
        String token =SharePrefUtil.getString("token","");
        String member =SharePrefUtil.getString("member","");
        HashMap<String,Object> params = new HashMap<>();
        params.put("id",listBean.getId());

        JSONObject jsonObject =new JSONObject(params);
        Logger.d("delBind===="+jsonObject.toString());
        String url = P01Url.delBindv3+token+"&mid="+member;
        Logger.d("delBindurl===="+P01Url.delBindv3);
        OkGo.<String>delete(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delDevice back====" +response.body());

                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        // Loading is hidden on any reply the parser accepts, whether it reports
                        // success or not.
                        stopLoading();
                        if (responses.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.del_card_success));//删除成功

                            // The row is removed only when the reply also carries data; otherwise
                            // the success toast shows and the list stays unchanged.
                            if(responses.getData()!=null) {
                                // pos is an int, so this removes by index, and that index must
                                // still match the row deleted from the lock.
                                cardsList.remove(pos);
                            }

                            if (cardsAdapter!=null){
                                cardsAdapter.notifyDataSetChanged();
                            }
                            //设置数据
                            if (cardsList.size()==0){
                                lv_card_manager.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            }else{
                                lv_card_manager.setVisibility(View.VISIBLE);
                                rel_empty.setVisibility(View.GONE);
                            }
                        } else {
                            Util.getError(responses.getErrorCode().toString());

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Loading is hidden here only while the screen is not finishing.
                        if (!isFinishing()){
                            ToastUtil.showToast(context,getString(R.string.request_fail));
                            stopLoading();

                        }
                    }

                });
    }
}
