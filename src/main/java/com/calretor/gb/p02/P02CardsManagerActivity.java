/*
 * Shows a lock's cards, lets the user rename or delete them, and opens the add screen while the
 * lock's card limit allows it. The list loads from the server on each resume: type "02" replaces
 * the static cardsList, and type "04" is then appended. Renaming is a single server PUT. Deletion
 * has two stages: a Bluetooth command to the lock, then, once the receiver gets
 * P01_DEL_ZMK_SUCCESS, a server DELETE for the row at currPosition. currPosition is set when a
 * swipe menu item is clicked and read later by the receiver, so the two stages share it.
 */
package com.calretor.gb.p02;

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
import com.calretor.ble.p02.P02MsgHandle;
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

public class P02CardsManagerActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = "P01CardsManagerActivity";
    private Context context;
    private RelativeLayout rel_back,rel_menu,rel_empty;
    private SwipeMenuListView lv_card_manager;
    /**
     * Static, so the list outlives this activity and is shared with other code. onCreate and
     * getBind's type "02" load clear it.
     */
    public static List<P01Pwd.DataBean> cardsList = new ArrayList<>();
    private P01CardAdapter cardsAdapter;
    private NetDeviceBean.DataBean lockBean;
    public static String mac;
    /**
     * Maximum number of cards, read once in initData from the lock's share-function JSON; toAddZMK
     * compares it with the current list size.
     */
    private int limitCount = 0;
    /**
     * Row index of the last swiped item; the receiver's success branch uses it to choose which
     * card delBind removes.
     */
    private int currPosition;
    /**
     * Guards registerReceiver in onResume so the receiver is never registered twice; onStop
     * unregisters it and resets the flag.
     */
    private boolean receiverRegistered;
    private Dialog delDialog,edtDialog;
    private TextView tv_msg,tv_msg2;
    private EditText edt_msg;
    /**
     * Built with the no-argument constructor during activity construction, so it runs on the main
     * thread's looper and can touch views. connectDevice passes it to
     * ConnectBleTask.connectDevice.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 10 ends the loading state and shows the "no scan" toast; message 20
                // shows the delete-failed toast. Any other message code is ignored.
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.del_card_fail));
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_manager);
        context = this;

        // Requires a "lock" extra; without it, the getDmac call below fails.
        lockBean = (NetDeviceBean.DataBean)getIntent().getSerializableExtra("lock");
        // cardsList is static, so cards from an earlier visit would show until the first server
        // reply; clearing it here prevents that.
        cardsList.clear();
        mac = lockBean.getDmac();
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
        if(!receiverRegistered){
            registerReceiver(receiver,filter);
            receiverRegistered = true;
        }
        // Called on every resume rather than in onCreate, so coming back from P02CardAddActivity
        // reloads the list with any card just added.
        getBind(lockBean.getDid() ,"02" );
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        // Unregisters without checking receiverRegistered, so it relies on onResume having
        // registered the receiver first, which the activity lifecycle guarantees.
        unregisterReceiver(receiver);
        receiverRegistered = false;
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so both dialogs
        // are dismissed here.
        if(delDialog!=null && delDialog.isShowing()){
            delDialog.dismiss();
            delDialog = null;
        }
        if(edtDialog!=null && edtDialog.isShowing()){
            edtDialog.dismiss();
            edtDialog = null;
        }
    }

    // Bluetooth state and card deletion results
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The branches are independent if statements on the action string; each intent matches
            // at most one of them.
            if(intent.getAction().equals(BluetoothService.action)){
                String state = intent.getStringExtra("status");
                // Any status other than the string "true" is treated as a disconnect and cancels
                // the pending connect task.
                if(!state.equals("true")){
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    ToastUtil.showToast(P02CardsManagerActivity.this, getString(R.string.ble_state_disconnect));
                }
            }
            if(intent.getAction().equals(BluetoothService.writeTimeoutAction)){
                // A write timeout counts as a failed delete: the peripheral is disconnected and
                // the loading state ends.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(P02CardsManagerActivity.this, getString(R.string.del_card_fail));
            }

            if(intent.getAction().equals("P01_DEL_ZMK_FAIL")){
                ConnectBleTask.stopConnect();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.del_card_fail));
            }
            if(intent.getAction().equals("P01_DEL_ZMK_SUCCESS")){
                ConnectBleTask.stopConnect();
                // The second stage of deletion. The lock has confirmed, so the server record at
                // currPosition is removed through delBind.
                delBind(cardsList.get(currPosition),currPosition);
            }
        }
    };

    /**
     * Sets up the swipe menu, the adapter and the click handling. The adapter wraps the static
     * cardsList itself, so later changes to that list show up after notifyDataSetChanged.
     */
    private void initView(){
        rel_empty = (RelativeLayout) findViewById(R.id.rel_empty);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
        lv_card_manager = (SwipeMenuListView) findViewById(R.id.lv_card_manager);
        rel_back.setOnClickListener(this);
        rel_menu.setOnClickListener(this);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Menu item order fixes the index passed to onMenuItemClick: rename is added first
            // (index 0) and delete second (index 1).
            @Override
            public void create(SwipeMenu menu) {
                // create "edt" item
                SwipeMenuItem edtItem = new SwipeMenuItem(getApplicationContext());
// set item background
                edtItem.setBackground(R.color.sbc_header_text);
// set item width
                edtItem.setWidth((int) getResources().getDimension(R.dimen.x60));
// set a title
                edtItem.setTitle(getString(R.string.rename));
                edtItem.setTitleSize(14);
                edtItem.setTitleColor(Color.WHITE);
// add to menu
                menu.addMenuItem(edtItem);

                // create "del" item
                SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
// set item background
                delItem.setBackground(R.color.red);
// set item width
                delItem.setWidth((int)getResources().getDimension(R.dimen.x60));
// set a title
                delItem.setTitle(getString(R.string.del));
                delItem.setTitleSize(14);
                delItem.setTitleColor(Color.WHITE);
// add to menu
                menu.addMenuItem(delItem);
            }
        };
// set creator
        lv_card_manager.setMenuCreator(creator);

        // The adapter is created before any data arrives and shows an empty list until getBind
        // fills cardsList.
        cardsAdapter = new P01CardAdapter(cardsList,context);
        lv_card_manager.setAdapter(cardsAdapter);
        rel_back.setOnClickListener(this);

        // Only a left swipe reveals the rename and delete items.
        lv_card_manager.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        lv_card_manager.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Stored before any dialog opens, because the delete result comes back
                // asynchronously through the receiver, which has no other way to know the row.
                currPosition = position;
                switch (index) {
                    case 0:
                        showEdt(getString(R.string.edt_card_name), getString(R.string.change_card_name),position);
                        break;
                    case 1:
                        // Bluetooth must be on before the delete dialog is shown; otherwise the
                        // user only gets a prompt to turn it on.
                        if(BluetoothService.getInstance().isOpenBle())
                            showDel(getString(R.string.del_card),position);
                        else
                            ToastUtil.showToast(context,getString(R.string.open_blue));
                        break;
                }
                // Returning false lets the swipe list close the menu after the click.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // rel_back closes the screen and rel_menu starts adding a card.
        switch (v.getId()){
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_menu:
                toAddZMK();
                break;
        }
    }

    /**
     * If the share-function data is missing or unparsable, limitCount stays 0.
     */
    private void initData(){
        limitCount = getCanAddCount(lockBean, "card");
    }

    void toAddZMK(){
        // Example: with limitCount 5 and 3 cards listed, canAddCount is 2, so the add screen
        // opens. With 5 cards it is 0, and only a user whose mdrole is 0 gets through, since that
        // role skips the limit.
        int canAddCount = limitCount-cardsList.size();
        if(lockBean.getMdrole()==0||canAddCount>0){
            Intent intent = new Intent(context, P02CardAddActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("lock", lockBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            ToastUtil.showToast(context,getString(R.string.add_zmk_limit_card));
        }
    }

    // Reads the allowed count for the given field from the lock's share function JSON
    private int getCanAddCount(NetDeviceBean.DataBean mLock,String filed){
        // An empty or null share-function string means no allowance, so the result is 0 without
        // parsing.
        if(TextUtils.isEmpty(mLock.getDsharefunction()))
            return 0;

        int canAdd = 0;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(mLock.getDsharefunction());
            // For example, the string {"card":3} gives 3. A missing key or invalid JSON throws, is
            // logged, and leaves canAdd at 0.
            canAdd = jsonObject.getInt(filed);
        } catch (Exception e) {
            Logger.d("==========="+"解析json错误"+e.getMessage());
        }
        return canAdd;
    }

    /**
     * Opens the rename dialog for a row. Both buttons null edtDialog when they dismiss it, so the
     * next call usually builds a new dialog whose OK listener holds that call's position.
     */
    private void showEdt(String msg,String title,int position){
        // Reuse branch: only taken when a dialog object exists but is hidden. It refills the text
        // field and shows the dialog again.
        if(edtDialog!=null && !edtDialog.isShowing()){
            edt_msg.setText(msg);
            edtDialog.show();
        }else{
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_edt_name);
            edtDialog.setCancelable(false);
            tv_msg2 = (TextView) edtDialog.findViewById(R.id.dialog_ed_name_tips);
            tv_msg2.setText(title);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_ed_name_ed);
            edt_msg.setHint(msg);

            RelativeLayout rel_check_ok = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_ok);
            rel_check_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msg = edt_msg.getText().toString();
                    // An empty name is rejected with a toast and the dialog stays open. Any
                    // non-empty text, even whitespace, is sent.
                    if(!"".equals(msg)){
                        if (edtDialog != null && edtDialog.isShowing()) {
                            // Looks up the card's server id by row position; edBind later finds
                            // the local row by that id, not by position.
                            edBind(cardsList.get(position).getId(), msg);
                            edtDialog.dismiss();
                            edtDialog = null;
                        }
                    }else {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    }
                }
            });

            RelativeLayout rel_check_cancel = (RelativeLayout) edtDialog.findViewById(R.id.dialog_ed_name_cancel);
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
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
     * Opens the delete confirmation for a row. As in showEdt, both buttons null delDialog, so a
     * later call builds a new dialog that holds the new position.
     */
    private void showDel(String msg,int position){
        if(delDialog!=null && !delDialog.isShowing()){
            tv_msg.setText(msg);
            delDialog.show();
        }else{
            delDialog = new BaseDialog(context, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);

            // confirms deletion: sends the delete command to the lock over Bluetooth
            RelativeLayout rel_check_ok = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            rel_check_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    // The loading state started here is ended by the handler, the receiver's
                    // failure branches, or delBind's response.
                    showLoading(getString(R.string.deling_card));
                    // The previous encrypted string in P02MsgHandle is cleared first. delZMK then
                    // prepares the delete command from the lock's Bluetooth auth key, its mdnum
                    // and the card's bindnum.
                    P02MsgHandle.cleanEncryStr();
                    P02MsgHandle.delZMK(lockBean.getDbtauthkey(), lockBean.getMdnum(), cardsList.get(position).getBindnum());
                    // Only the lock connection starts here. The server record is deleted later, in
                    // the receiver's success branch.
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
     * The device type is set to P02 on the shared BluetoothService before the connection starts.
     * Connection progress messages go to this activity's handler.
     */
    public void connectDevice() {
        BluetoothService.getInstance().setDevTypeP02();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * Fetches the cards of one type for a lock id. Type "02" resets cardsList; any other type only
     * appends to it.
     */
    public void getBind(String did,final String carType) {
        String token = SharePrefUtil.getString("token", "");
        String userMail = SharePrefUtil.getString("member", "");
        // The token and member id come from shared preferences and go into the query string; if
        // they are missing, empty strings are sent.
        OkGo.<String>get(P01Url.getBindv3 + did +"/"+carType+"?token="+ token + "&mid=" + userMail)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        P01Pwd personBeanL =  GsonUtils.fromJson(response.body(), P01Pwd.class);
                        // If the request fails (isSuccess not 1), the list is left unchanged and
                        // the "04" request never runs.
                        if(personBeanL.getIsSuccess()==1){
                            if(carType.equals("02")){
                                // Clearing happens only once the "02" reply arrives, so the old
                                // rows stay on screen until it does.
                                cardsList.clear();
                            }
                            if(personBeanL.getData()!=null && personBeanL.getData().size()>0)
                                cardsList.addAll(personBeanL.getData());

                            // after type "02", also load type "04"
                            if(carType.equals("02")){
                                getBind(did,"04");
                            }

                            // Switches between the list and the empty view after each reply. With
                            // both types requested, this runs twice, and the second reply decides
                            // the final state.
                            if(cardsList.size()==0){
                                lv_card_manager.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            }else {
                                lv_card_manager.setVisibility(View.VISIBLE);
                                rel_empty.setVisibility(View.GONE);
                            }
                            // The list is sorted again after each reply, so "04" cards are merged
                            // into the "02" cards by time rather than placed after them.
                            if(cardsAdapter!=null){
                                sortByTime(cardsList);
                                cardsAdapter.notifyDataSetChanged();
                            }
                        }else{
                            Util.getError(personBeanL.getErrorCode().toString());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        if(P02CardsManagerActivity.this.isFinishing()) return;
                        Logger.d("======"+response.getException().getMessage());
                        ToastUtil.showToast(context,getString(R.string.request_fail));
                    }
                });
    }

    /**
     * Sorts the given list in place in ascending natural order of bindaddtime, oldest first. Row
     * positions therefore follow this order.
     */
    void sortByTime(List<P01Pwd.DataBean> cardsList){
        if(cardsList == null) return;
        Collections.sort(cardsList, new Comparator<P01Pwd.DataBean>()
        {
            @Override
            public int compare(P01Pwd.DataBean o1, P01Pwd.DataBean o2)
            {
                return o1.getBindaddtime().compareTo(o2.getBindaddtime());
            }

        });
    }

    /**
     * Renames a card on the server. On success, it patches the local rows instead of reloading the
     * list.
     */
    public void edBind(int id,final String changeName) {
        String token = SharePrefUtil.getString("token", "");
        String userMail = SharePrefUtil.getString("member", "");
        // The request body is {"id": <card id>, "bindnote": <new name>}.
        Map jsonMap = new HashMap();
        jsonMap.put("id",id);
        jsonMap.put("bindnote",changeName);
        JSONObject jsonObject = new JSONObject(jsonMap);
        // The token and member id are appended to the editBindv3 base URL, which must already end
        // where the token value begins.
        OkGo.<String>put(P01Url.editBindv3 + token + "&mid=" + userMail)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Responses responses =  GsonUtils.fromJson(response.body(), Responses.class);
                        // Every row whose id matches gets the new name; if no row matches, the
                        // list is left as it is.
                        if(responses.getIsSuccess()==1){
                            // Writes the new name to the row with this id.
                            for(P01Pwd.DataBean card : cardsList){
                                if(card.getId()==id){
                                    card.setBindnote(changeName);
                                }
                            }
                            if(cardsAdapter!=null){
                                cardsAdapter.notifyDataSetChanged();
                            }
                        }else {
                            Util.getError(responses.getErrorCode().toString());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        if(P02CardsManagerActivity.this.isFinishing()) return;
                        Logger.d("===== "+response.getException().getMessage());
                        ToastUtil.showToast(context,getString(R.string.request_fail));
                    }
                });
    }

    /**
     * Deletes a card's server record by id. On success it removes the row at the given position,
     * which callers take from currPosition.
     */
    public void delBind(P01Pwd.DataBean bean  ,final int positions) {
        String token = SharePrefUtil.getString("token", "");
        String userMail = SharePrefUtil.getString("member", "");
        Map jsonMap = new HashMap();
        // The body carries only the id, sent as JSON with the DELETE request.
        jsonMap.put("id",bean.getId());
        JSONObject jsonObject = new JSONObject(jsonMap);
        OkGo.<String>delete(P01Url.delBindv3 + token + "&mid=" + userMail)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Responses responses =  GsonUtils.fromJson(response.body(), Responses.class);
                        // Loading stops before the success check, so the spinner ends whether the
                        // server accepts the delete or reports an error.
                        stopLoading();
                        if(responses.getIsSuccess()==1){
                            ToastUtil.showToast(context,getString(R.string.del_card_success));
                            // The local row is removed only when the response carries data; a
                            // success response without data leaves the row in place.
                            if(responses.getData()!=null){
                                cardsList.remove(positions);
                            }
                            if(cardsAdapter!=null){
                                cardsAdapter.notifyDataSetChanged();
                            }
                            // After a removal that empties the list, the empty view replaces the
                            // list view.
                            if(cardsList.size()==0){
                                lv_card_manager.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            }else {
                                lv_card_manager.setVisibility(View.VISIBLE);
                                rel_empty.setVisibility(View.GONE);
                            }
                        }else {
                            Util.getError(responses.getErrorCode().toString());
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // Once the activity is finishing, error responses produce no toast.
                        if(P02CardsManagerActivity.this.isFinishing()) return;
                        ToastUtil.showToast(context,getString(R.string.request_fail));
                        stopLoading();
                    }
                });
    }
}
