/*
 * Drives the settings screen for one P01 lock: syncing the clock, syncing pending authorisations,
 * checking for firmware updates, transferring and deleting. Each Bluetooth action hands a command
 * to P01MsgHandle, then calls connectDevice(), and shows a loading indicator. Results come back as
 * broadcasts, which the receiver registered in onCreate() turns into toasts, server calls or the
 * OTA screen. Server calls go through OkGo and read token and member from SharePrefUtil. The
 * version check is a chain: the version broadcast uploads the versions and calls checkOta(), and a
 * confirmed OTA leads to the P01_SEND_OTA_SUCCESS broadcast, which opens P01OTAActivity with
 * binUrl, hVer and sVer.
 */
package com.calretor.gb.p01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01TobeAuthUpBean;
import com.calretor.bean.Responses;
import com.calretor.bean.UpdateOtaBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.url.UpdateUrl;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class P01SettingActivity extends BaseActivity {

    Context context;
    /**
     * Firmware download URL from the last successful checkOta() reply, passed on to
     * P01OTAActivity.
     */
    private  String binUrl="";
    /**
     * Hardware version, first set from the device and then overwritten by the server's OTA reply.
     */
    private  String hVer="";
    private  String sVer="";
    /**
     * The lock passed in under the "lockBean" extra. Its did, dmac, dbtauthkey and mdrole drive
     * every action on this screen.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Nulled whenever one of its buttons dismisses it, so the next showDel() builds a fresh
     * dialog.
     */
    private Dialog delDialog;
    TextView tv_msg;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.p01_set_update_hard)
    TextView p01SetUpdateHard;
    @BindView(R.id.p01_set_sytime)
    TextView p01SetSytime;
    @BindView(R.id.p01_set_syinfo)
    TextView p01SetSyinfo;
    @BindView(R.id.p01_set_transfer)
    TextView p01SetTransfer;
    @BindView(R.id.p01_set_del)
    TextView p01SetDel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_set);
        ButterKnife.bind(this);
        context = this;

        // The lock must be supplied by the caller; it is dereferenced on the next line with no
        // null check.
        lockBean= (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        // Only mdrole 0 keeps transfer and delete visible. Any other role hides both options.
        if(lockBean.getMdrole()!=0){
            p01SetTransfer.setVisibility(View.GONE);
            p01SetDel.setVisibility(View.GONE);
        }

        // Every result broadcast this screen reacts to is listed here. An action missing from this
        // filter is never delivered to the receiver below.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.writeTimeoutAction);
        filter.addAction("P01_SY_TIME_SUCCESS");
        filter.addAction("P01_SY_TIME_FAIL");
        filter.addAction("P01_GET_VERSION_FAIL");
        filter.addAction("P01_GET_VERSION_SUCCESS");
        filter.addAction("P01_SEND_OTA_SUCCESS");
        filter.addAction("P01_SEND_OTA_FAIL");
        filter.addAction("P01_SY_INFO_END");
        filter.addAction("P01_SY_INFO_FAIL");
        filter.addAction("P01_SY_INFO_SUCCESS");
        registerReceiver(receiver, filter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
        // Pairs with registerReceiver() in onCreate().
        unregisterReceiver(receiver);
    }

    /**
     * Receives status codes from ConnectBleTask, which gets this handler in connectDevice(). Code
     * 10 shows the no_scan string and code 20 the control_fail string; both clear the loading
     * indicator.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.no_scan));
                    break;
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.control_fail));
                    break;
            }
        }
    };


    /**
     * Each action is tested with its own if, so every branch runs only for its matching action
     * string.
     */
    BroadcastReceiver receiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothService.action)){
                ConnectBleTask.stopConnectTask();
                String status=intent.getStringExtra("status");
                // Only a "status" of exactly "true" counts as connected; any other value ends the
                // operation with a disconnect toast.
                if(!status.equals("true")){
                    stopLoading();
                    ToastUtil.showToast(context,getString(R.string.ble_state_disconnect));
                }
            }

            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)){
                // On a write timeout the link is torn down as well as the connect task, so a later
                // action starts from a fresh connection.
                BluetoothService.getInstance().disconnectPeripheral();
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.control_fail));
            }

            if (intent.getAction().equals("P01_SY_TIME_SUCCESS")){
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.tong_time_success));
            }

            if (intent.getAction().equals("P01_SY_TIME_FAIL")){
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.tong_time_fail));
            }

            if (intent.getAction().equals("P01_SY_INFO_FAIL")){
                stopLoading();
                ConnectBleTask.stopConnectTask();
                ToastUtil.showToast(context,getString(R.string.control_fail));
            }

            // Loading stays on here because more authorisations may follow. Each synced one is
            // removed on the server, and P01_SY_INFO_END ends the spinner.
            if (intent.getAction().equals("P01_SY_INFO_SUCCESS")){
                String authid=intent.getStringExtra("authid");
                Logger.d("====="+"delis =="+authid);
                delToBeUpdateAuth(authid);
            }

            if (intent.getAction().equals("P01_SY_INFO_END")){
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.set_syinfo_finish));
            }

            if (intent.getAction().equals("P01_GET_VERSION_FAIL")){
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.control_fail));
            }

            // The version pair is read back from P01MsgHandle: index 0 is hardware and index 1 is
            // software. The loading indicator stays up until checkOta() gets its reply.
            if (intent.getAction().equals("P01_GET_VERSION_SUCCESS")){
                String[] s=P01MsgHandle.getVersion();
                hVer=s[0];
                sVer=s[1];
                lockBean.setDhardver(hVer);
                lockBean.setDsoftver(sVer);
                p01Service.upLoadP01HardSoft(P01SettingActivity.this,lockBean.getDid(),hVer,sVer);
                checkOta(s[0],s[1]);
            }

            // hVer and sVer sent here are the server's values from checkOta(), not the ones read
            // from the device.
            if (intent.getAction().equals("P01_SEND_OTA_SUCCESS")){
                stopLoading();
                BluetoothService.getInstance().disconnectPeripheral();
                Intent intent1=new Intent();
                intent1.setClass(context, P01OTAActivity.class);
                intent1.putExtra("lock",lockBean);
                intent1.putExtra("binurl",binUrl);
                intent1.putExtra("hver",hVer);
                intent1.putExtra("sver",sVer);
                startActivity(intent1);
            }

            if (intent.getAction().equals("P01_SEND_OTA_FAIL")){
                stopLoading();
                ToastUtil.showToast(context,getString(R.string.control_fail));
            }


        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. A code of 20, such as one returned from the transfer
        // screen started with request code 20, closes this screen too.
        if(resultCode==20){
            finish();
        }
    }

    @OnClick({R.id.rel_back, R.id.p01_set_devinfo, R.id.p01_set_update_hard, R.id.p01_set_sytime, R.id.p01_set_syinfo, R.id.p01_set_transfer, R.id.p01_set_del})
    void onAboutClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.p01_set_devinfo:
                Intent intent=new Intent();
                intent.setClass(context,P01DevInfoActivity.class);
                intent.putExtra("lockBean",lockBean);
                startActivity(intent);
                break;
            case R.id.p01_set_update_hard:
                getDevVersion();
                break;
            // The sync command is given to P01MsgHandle first, and then the connection is opened.
            // Results arrive as P01_SY_TIME_* broadcasts.
            case R.id.p01_set_sytime:
                showLoading(getString(R.string.Loading));
                P01MsgHandle.syncTime(lockBean.getDbtauthkey());
                connectDevice();
                break;
            // Bluetooth is not touched yet: getUpdateAuth() first fetches the pending list and
            // connects only if that list is non-empty.
            case R.id.p01_set_syinfo:
                showLoading(getString(R.string.Loading));
                getUpdateAuth(lockBean.getDid());

                break;
            case R.id.p01_set_transfer:
                Intent intent1=new Intent();
                intent1.setClass(context,P01TransferDeviceActivity.class);
                intent1.putExtra("lock",lockBean);
                startActivityForResult(intent1,20);
                break;
            case R.id.p01_set_del:
                // Repeats the role check from onCreate(), even though the button is already hidden
                // for other roles.
                if(lockBean.getMdrole()!=0){
                    ToastUtil.showToast(context,getString(R.string.qx_error));
                }else {
                    showDel();
                }
                break;
        }
    }

    /**
     * A new dialog is built when none exists or the current one is showing. Otherwise the hidden
     * one is reused, and only its message is reset.
     */
    private void showDel() {
        if (delDialog == null || delDialog.isShowing()) {
            delDialog = new BaseDialog(this, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg= (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(getString(R.string.del_lock));
            // The rel_check_cancel view is the one that deletes: it closes the Bluetooth session
            // and calls delP01Device().
            delDialog.findViewById(R.id.rel_check_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    P01MsgHandle.disConnectP01();
                    delP01Device(lockBean.getDid());
                }
            });
            // The rel_check_call view only dismisses the dialog.
            delDialog.findViewById(R.id.rel_check_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
        } else {
            tv_msg.setText(getString(R.string.del_lock));
        }
        delDialog.show();
    }

    /**
     * Sends the device's versions with btproject "1" as a JSON POST. The reply decides whether an
     * update exists.
     */
    public void checkOta(String bthardver,String btsoftver){
        String url= UpdateUrl.checkOtaUpdate;
        Logger.d("checkOta url===="+url);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("btproject","1");
        paramsMap.put("bthardver",bthardver);
        paramsMap.put("btsoftver",btsoftver);

        JSONObject obj = new JSONObject(paramsMap);
        Logger.d("=======checkOta "+obj.toString());
        OkGo.<String>post(url).tag("checkOta").headers("tid","YOUR_TENANT_ID").headers("tkey","YOUR_TENANT_KEY")
                .upJson(obj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the activity is closing, so the UI is not
                        // touched then.
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        Logger.d("checkOta ===="+response.body());
                        UpdateOtaBean updateOtaBean = GsonUtils.fromJson(response.body(), UpdateOtaBean.class);
                        // An update is offered only when success is set and data is present. Its
                        // URL and versions are stored for the OTA screen before the prompt
                        // appears.
                        if(updateOtaBean.isSuccess()&&updateOtaBean.getData()!=null){
                            binUrl=updateOtaBean.getData().getBturl();
                            hVer=updateOtaBean.getData().getBthardver();
                            sVer=updateOtaBean.getData().getBtsoftver();

                            showOtaTipsDialog();
                        }else {
                            ToastUtil.showToast(context,getString(R.string.ota_no_need_update));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        ToastUtil.showToast(context,getString(R.string.request_fail));
                    }
                });
    }

    /**
     * Confirming sends OpenOTA with the lock's auth key. The outcome is handled by the
     * P01_SEND_OTA_* branches of the receiver.
     */
    public void showOtaTipsDialog(){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setCancelable(true);
        normalDialog.setTitle(getString(R.string.ota_dialog_tips));
        normalDialog.setMessage(getString(R.string.ota_dialog_info));
        normalDialog.setPositiveButton(getString(R.string.check_ble_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        P01MsgHandle.OpenOTA(lockBean.getDbtauthkey());

                    }
                });
        normalDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        normalDialog.create().show();
    }

    /**
     * Fetches the authorisations waiting to be pushed to this lock. The token goes in the query
     * string, and the log line leaves it out.
     */
    public void getUpdateAuth(String did){
        String token= SharePrefUtil.getString("token","");
        String mid=SharePrefUtil.getString("member","");

        String url= P01Url.getUpdateAuth+did+"?token="+token+"&mid="+mid;
        Logger.d("getUpdateAuth url===="+P01Url.getUpdateAuth+did+"?mid="+mid);

        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getUpdateAuth===="+response.body());
                        P01TobeAuthUpBean responses= GsonUtils.fromJson(response.body(),P01TobeAuthUpBean.class);
                        // An isSuccess of 1 with a null or empty list means there is nothing to
                        // sync, so the operation ends at once. Any other isSuccess shows the error
                        // code.
                        if(responses.getIsSuccess()==1){
                            if(responses.getData()==null||responses.getData().size()==0){
                                stopLoading();
                                ToastUtil.showToast(context,getString(R.string.set_syinfo_finish));
                            }else {
                                // The whole list goes to P01MsgHandle before connecting. Each
                                // synced item later comes back as a P01_SY_INFO_SUCCESS broadcast.
                                P01MsgHandle.syncInfoSetting(lockBean.getDbtauthkey(),responses.getData());
                                connectDevice();
                            }

                        }else {
                            stopLoading();
                            Util.getError(responses.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        ToastUtil.showToast(context,getString(R.string.request_fail));
                    }
                });
    }

    /**
     * Removes one synced authorisation from the server's pending list. Its id is sent both in the
     * path and in the JSON body.
     */
    public void delToBeUpdateAuth(String authId){
        String token= SharePrefUtil.getString("token","");
        String mid=SharePrefUtil.getString("member","");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id",authId);

        JSONObject obj = new JSONObject(paramsMap);
        Logger.d("delAuth data===="+obj.toString());

        String url=P01Url.delUpdateAuth+authId+"?token="+token+"&mid="+mid;
        Logger.d("delAuth url===="+P01Url.delUpdateAuth+authId+"?mid="+mid);

        OkGo.<String>delete(url).upJson(obj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The result is only logged, so a failed delete leaves no visible trace
                        // and the item may be offered again on the next sync.
                        Logger.d("delAuth back===="+response.body());
                        Responses responses= GsonUtils.fromJson(response.body(),Responses.class);
                        if(responses.getIsSuccess()==1){
                            Logger.d("delAuth success");
                        }else {
                            Logger.d("delAuth back===="+responses.getErrorDesc());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Logger.d("======"+response.getException().getMessage());
                    }
                });
    }

    /**
     * Deletes the lock from the account on the server.
     */
    public void delP01Device(String did){
        showLoading(getString(R.string.deling_device));
        String token= SharePrefUtil.getString("token","");
        String mid=SharePrefUtil.getString("member","");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("did",did);
        JSONObject obj = new JSONObject(paramsMap);
        Logger.d("delDevice===="+obj.toString());
        // The token is appended directly after P01Url.delDevice, so that constant has to end where
        // the token value belongs.
        String url= P01Url.delDevice+token+"&mid="+mid;
        Logger.d("delDeviceurl===="+P01Url.delDevice+"&mid="+mid);

        OkGo.<String>delete(url).upJson(obj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delDevice back===="+response.body());
                        stopLoading();
                        Responses responses= GsonUtils.fromJson(response.body(),Responses.class);
                        // Only a confirmed delete drops the Bluetooth link and closes the screen.
                        // A failure keeps the screen open and shows the error code.
                        if(responses.getIsSuccess()==1){
                            BluetoothService.getInstance().disconnectPeripheral();
                            ToastUtil.showToast(context,getString(R.string.del_success));
                            finish();
                        }else {
                            Util.getError(responses.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing()) {
                            return;
                        }
                        stopLoading();
                        ToastUtil.showToast(context,getString(R.string.request_fail));
                    }
                });
    }

    /**
     * Same pattern as the time sync: command first, then connect. Results arrive as
     * P01_GET_VERSION_* broadcasts.
     */
    private void getDevVersion(){
        showLoading(getString(R.string.Loading));
        P01MsgHandle.getDevVerSion(lockBean.getDbtauthkey());
        connectDevice();
    }


    /**
     * Marks the service for the P01 device type before connecting to the lock's MAC address.
     * Connection failures come back through the handler.
     */
    public void connectDevice() {
        BluetoothService.getInstance().setDevTypeP01();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }
}
