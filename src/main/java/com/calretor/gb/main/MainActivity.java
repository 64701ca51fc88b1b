/*
 * Shows the signed-in user's locks as a horizontal pager, one lock per page, and runs Bluetooth
 * unlocking for each lock type from that screen. onResume fetches the device list with
 * getDeviceList, orders it with sortByType into the static lockList, and restores the last
 * selected page; currIndex and the static lockBean track the selection, which the snap helper and
 * switchToPosition change. Each open method disables paging, sets BluetoothService's device type
 * and connects or sends the command, and results come back as broadcasts that the receiver routes
 * to the handler for the current device type. A shared Timer runs a 15 s open timeout and a
 * post-open reset; both post to handler on the main thread. Every failure path, the timeout and
 * the reset re-enable paging and the open button.
 */
package com.calretor.gb.main;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.adapter.CustomLinearLayoutManager;
import com.calretor.adapter.MainRvLockTypeAdapter;
import com.calretor.application.MyApplication;
import com.calretor.bean.Member;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01TobeAuthUpBean;
import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.Responses;
import com.calretor.bean.TmTobeAuthBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.ble.a1.A1LockService;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.ble.box.BoxServer;
import com.calretor.ble.glock.GlockMsgHandle;
import com.calretor.ble.glock.GlockService;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.ble.tm.TMToBeAuthModle;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.AddDeviceTypeActivity;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.DeviceListActivity;
import com.calretor.gb.R;
import com.calretor.gb.a1.A1SettingActivity;
import com.calretor.gb.box.BoxSettingActivity;
import com.calretor.gb.glock.GlockSettingActivity;
import com.calretor.gb.offline.OfflineLockSetActivity;
import com.calretor.gb.other.AboutActivity;
import com.calretor.gb.other.SetLauActivity;
import com.calretor.gb.other.UseHelpActivity;
import com.calretor.gb.p01.P01SettingActivity;
import com.calretor.gb.p02.P02SettingActivity;
import com.calretor.gb.tm.TmSettingActivity;
import com.calretor.gb.user.LoginActivity;
import com.calretor.gb.user.MyAccountActivity;
import com.calretor.modle.AppUpdateModle;
import com.calretor.modle.DeviceAcceptModle;
import com.calretor.modle.P01ToBeAuthModle;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.MMKVUtils;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.ObjectSaveUtil;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.ImageViewPlus;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the one click listener for every drawer row, header view and add button; onClick
 * chooses what to do from the clicked view's id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code whose handler case stops the loading indicator and shows a request-failure
     * toast.
     */
    public static final int HANDLE_MSG_LOGOUT = 0x1e;
    /**
     * Message code posted by resetLockTask once the delay given to startResetTask has passed; the
     * handler case clears the open state and re-enables the open button and paging.
     */
    public static final int HANDLE_MSG_RESETLOCK = 0x32;

    private String TAG = "MainActivity";
    private RelativeLayout rel_device_list, rel_me_account;
    private RelativeLayout rel_user_log;
    private RelativeLayout rel_about;
    private RelativeLayout rel_add_device;
    private RelativeLayout rel_logout;
    private DrawerLayout mDrawerLayout;
    RelativeLayout rel_sliding;
    RelativeLayout rel_d_list;
    RelativeLayout rel_setting;
    private ImageViewPlus img_head, img_sliding_head;
    private TextView tv_user_name, tv_userId;
    RelativeLayout rel_device_name;
    private TextView tv_lock_name;
    private RelativeLayout rel_lan;
    private Dialog edtDialog;
    private EditText edt_msg;
    private TextView tv_msg;
    private Context context;
    /**
     * One Timer serves both the open-timeout task and the reset task. Its tasks only post messages
     * to handler, so all UI work stays on the main thread. onDestroy cancels it, and a cancelled
     * Timer throws IllegalStateException if asked to schedule again.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    /**
     * Pending open-timeout task. startOpenTask sets it and stopOpenTask cancels and clears it; it
     * is null when no open is in progress.
     */
    private TimerTask openTask;
    /**
     * True from onPause until the next onResume. Glock scans are started only while it is false,
     * so a backgrounded screen starts no new scans.
     */
    private boolean isActivityPuas;
    /**
     * Member profile read back from ObjectSaveUtil on each onResume to fill the avatar, nickname
     * and phone views; it is null when nothing has been saved.
     */
    private Member.DataBean dataBean;

    public RecyclerView pageRv;
    MainRvLockTypeAdapter mainRvLockTypeAdapter;
    CustomLinearLayoutManager layoutManager;

    //没有设备时显示的添加设备布局
    LinearLayout addDeviceLL;

    Button btnAdd;

    //检查更新
    AppUpdateModle appUpdateModle;
    DeviceAcceptModle deviceAcceptModle;
    P01ToBeAuthModle p01ToBeAuthModle;
    TMToBeAuthModle tmToBeAuthModle;


    /**
     * Locks in pager order; entry i is the adapter item at position i (getDeviceList sets it with
     * setPosition). Because the list is static, it outlives this instance until onDestroy or
     * logout clears it. The update* methods find entries by MAC, not by index.
     */
    public static List<NetDeviceBean.DataBean> lockList = new ArrayList<>();
    //当前选中的設備
    public static NetDeviceBean.DataBean lockBean;
    public static String userNo = "";

    /**
     * Index in lockList of the page now shown. getDeviceList resets it to 0 or to the restored
     * page, and the snap helper and switchToPosition move it.
     */
    int currIndex = 0;
    /**
     * Time of the last back press that showed the exit toast, used by onBackPressed for its
     * two-second double-press window.
     */
    private long exitTime = 0;
    /**
     * Pending TM authorizations fetched by openTmLock and passed to TmcMsgHandle.openLock once the
     * lock connects; the fetch-failure path clears it so stale entries are not sent.
     */
    List<TmTobeAuthBean.DataBean> tmLockAuthList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up in initView before initData attaches listeners and builds the
        // pager and models, because initData dereferences those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        context = this;
        initView();
        initData();

        // Asks for camera, location, Bluetooth and storage permissions together when the screen is
        // created.
        Util.getPermission(this, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE);

        MyMMKVLog.addLog(getStateInfo());

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityPuas = false;

        // readObject can return null, so the header keeps its layout defaults when no profile is
        // stored.
        dataBean = (Member.DataBean) ObjectSaveUtil.readObject(this);
        if (dataBean != null) {
            // The avatar goes into both the page header and the drawer header, with the default
            // image on load error; an empty URL skips loading so the default stays.
            if (!TextUtils.isEmpty(dataBean.getMappheadimgurl())) {
                Picasso.with(this).load(dataBean.getMappheadimgurl()).error(R.mipmap.img_head).into(img_head);
                Picasso.with(this).load(dataBean.getMappheadimgurl()).error(R.mipmap.img_head).into(img_sliding_head);
            }
            if (!TextUtils.isEmpty(dataBean.getMnickname())) {
                tv_user_name.setText(dataBean.getMnickname());
            }
            if (!TextUtils.isEmpty(dataBean.getMphone())) {
                tv_userId.setText("id:" + dataBean.getMphone());
            }
        }


        // The receiver is registered here and unregistered in onPause, so lock broadcasts are
        // handled only while the screen is in the foreground.
        registBroadcast();

        //默认状态
        getDeviceList();
        enableScroll();
        mainRvLockTypeAdapter.setCanOpenLock(true);

        //获取可绑定的设备信息
        deviceAcceptModle.getTransferDeviceList(this);
        appUpdateModle.checkUpdate();

        // From Android 8 installing an APK needs the user's grant. If it is granted, the tips
        // dialog is dismissed. If the user has just returned from granting it (onActivityResult
        // set isSetInstallPermission), the pending install runs, and the flag is reset so it runs
        // only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isEnable = this.getPackageManager().canRequestPackageInstalls();
            if (isEnable) {
                appUpdateModle.dimissTipsDialog();
            }
            if (AppUpdateModle.isSetInstallPermission && isEnable) {
                appUpdateModle.dimissTipsDialog();
                appUpdateModle.installApk(this);
                AppUpdateModle.isSetInstallPermission = false;
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the flag stops new glock scans from starting while the screen is hidden.
        isActivityPuas = true;

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        stopLoading();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, and
        // registration in registBroadcast can fail silently, so the call is guarded.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the lock whose MAC matches BluetoothService.mac as disconnected, then cancels both
        // timer tasks, stops connect attempts and turns off glock scanning.
        updateConnectState(false);
        stopOpenTask();
        stopResetTask();
        ConnectBleTask.stopConnect();
        glockService.setBleScan(false);
        glockService.scanGlockStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel the shared timer cannot schedule again; lockList is static, so clearing it
        // keeps a stale list from surviving the activity.
        timer.cancel();
        lockList.clear();
    }

    //**********************************************************************************************
    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last recorded one only records the time and toasts;
        // a press within 2000 ms exits. Example: a press at 10000 is recorded, a press at 11500
        // (difference 1500) exits, while a press at 12500 instead (difference 2500) would toast
        // again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, getString(R.string.press_login_out));
                }
            });
        } else {

            finish();
            MyApplication.getInstance().exit();
        }
    }


    @Override
    public void onClick(View v) {
        // One Intent serves every case, and each branch sets its target class with setClass.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rel_sliding:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.img_head:
            case R.id.rel_me_account:
                mDrawerLayout.closeDrawers();
                intent.setClass(context, MyAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_d_list:
            case R.id.rel_device_list:
                mDrawerLayout.closeDrawers();
                intent.setClass(context, DeviceListActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_logout:
                logoutTips();
                break;
            case R.id.rel_about:
                mDrawerLayout.closeDrawers();
                intent.setClass(context, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_user_log:
                mDrawerLayout.closeDrawers();
                intent.setClass(context, UseHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_add_device:
                mDrawerLayout.closeDrawers();
                intent.setClass(context, AddDeviceTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_lan:
                mDrawerLayout.closeDrawers();
                intent.setClass(context, SetLauActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_setting:
                toLockSetting();
                break;
            case R.id.rel_device_name:
                // The rename dialog opens only when there are locks, because showEdt reads
                // lockList at currIndex.
                if (lockList.size() != 0) {
                    showEdt(getString(R.string.edt_lock_name), getString(R.string.change_lock_name), currIndex);
                }
                break;
            case R.id.main_button_add_dev:
                intent.setClass(context, AddDeviceTypeActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Opens the settings screen for the selected lock, chosen by dtype, and does nothing if no
     * lock is selected or the type is not listed. Most types get the whole lockBean as an extra.
     * The offline lock (21) instead gets did, the user type as a string, its position and role.
     * P01 and P02 refuse a share type of "3" (the one-time authorization, per openP01) with a
     * permission toast.
     */
    void toLockSetting() {
        Intent intent = new Intent();
        if (lockBean == null) {
            Logger.d("=======????lockBean==null=");
            return;
        }

        if (!"".equals(lockBean.getDmac())) {
            intent.putExtra("mac", lockBean.getDmac());
        }
        // userNo is set from the lock's mcode before any settings screen starts, so that screen
        // and the Bluetooth commands see the selected lock's user code.
        MyApplication.userNo = lockBean.getMcode();
        if (lockBean.getDtype() == 11) {
            //A1门锁
            intent.setClass(context, A1SettingActivity.class);
            intent.putExtra("lockBean", lockBean);
            intent.putExtra("type", lockBean.getMdrole());
            startActivity(intent);

        } else if (lockBean.getDtype() == 13) {
            //盒子
            intent.setClass(context, BoxSettingActivity.class);
            intent.putExtra("lockBean", lockBean);
            startActivity(intent);
        } else if (lockBean.getDtype() == 14) {
            //挂锁
            intent.setClass(context, GlockSettingActivity.class);
            intent.putExtra("lockBean", lockBean);
            startActivity(intent);
        } else if (lockBean.getDtype() == 21) {
            intent.setClass(context, OfflineLockSetActivity.class);
            intent.putExtra("did", lockBean.getDid());
            intent.putExtra("dus", String.valueOf(lockBean.getDusrtype()));
            intent.putExtra("positions", currIndex);
            intent.putExtra("type", lockBean.getMdrole());
            startActivity(intent);

        } else if (lockBean.getDtype() == 1) {
            // Share type "3" is the one-time authorization, which is not allowed to open P01
            // settings; the screen stays put and only a toast shows.
            if(lockBean.getDsharetype()!=null&&lockBean.getDsharetype().equals("3")){
                ToastUtil.showToast(context, getString(R.string.qx_error));
                return;
            }


            intent.setClass(context, P01SettingActivity.class);
            intent.putExtra("lockBean", lockBean);
            startActivity(intent);

        } else if (lockBean.getDtype() == 2) {
            if(lockBean.getDsharetype()!=null&&lockBean.getDsharetype().equals("3")){
                ToastUtil.showToast(context, getString(R.string.qx_error));
                return;
            }

            intent.setClass(context, P02SettingActivity.class);
            intent.putExtra("lockBean", lockBean);
            startActivity(intent);
        } else if (lockBean.getDtype() == 41) {
            intent.setClass(context, TmSettingActivity.class);
            intent.putExtra("lockBean", lockBean);
            startActivity(intent);
        }

    }


    /**
     * Only looks up views; it must run before initData, which attaches listeners to these fields.
     */
    private void initView() {

        rel_sliding = (RelativeLayout) findViewById(R.id.rel_sliding);
        img_sliding_head = (ImageViewPlus) findViewById(R.id.img_sliding_head);
        rel_device_name = (RelativeLayout) findViewById(R.id.rel_device_name);
        tv_lock_name = (TextView) findViewById(R.id.tv_lock_name);
        rel_d_list = (RelativeLayout) findViewById(R.id.rel_d_list);
        rel_setting = (RelativeLayout) findViewById(R.id.rel_setting);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        img_head = (ImageViewPlus) findViewById(R.id.img_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_userId = (TextView) findViewById(R.id.tv_userId);
        rel_lan = (RelativeLayout) findViewById(R.id.rel_lan);
        rel_logout = (RelativeLayout) findViewById(R.id.rel_logout);
        rel_device_list = (RelativeLayout) findViewById(R.id.rel_device_list);
        rel_me_account = (RelativeLayout) findViewById(R.id.rel_me_account);
        rel_user_log = (RelativeLayout) findViewById(R.id.rel_user_log);
        rel_about = (RelativeLayout) findViewById(R.id.rel_about);
        rel_add_device = (RelativeLayout) findViewById(R.id.rel_add_device);
        pageRv = (RecyclerView) findViewById(R.id.main_rv);
        addDeviceLL = (LinearLayout) findViewById(R.id.main_linear_add_device);
        btnAdd = (Button) findViewById(R.id.main_button_add_dev);
    }

    private void initData() {

        rel_lan.setOnClickListener(this);
        rel_d_list.setOnClickListener(this);
        rel_device_name.setOnClickListener(this);
        rel_logout.setOnClickListener(this);
        rel_setting.setOnClickListener(this);
        rel_sliding.setOnClickListener(this);
        rel_device_list.setOnClickListener(this);
        rel_me_account.setOnClickListener(this);
        rel_user_log.setOnClickListener(this);
        rel_about.setOnClickListener(this);
        rel_add_device.setOnClickListener(this);
        img_head.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        // Builds the pager and creates mainRvLockTypeAdapter. onResume calls the adapter right
        // after onCreate, so this has to happen in onCreate.
        intiPageRv();

        // The models are created once here and used on every resume: update check,
        // transferable-device fetch, and the P01 and TM pending-authorization calls made by the
        // open methods.
        appUpdateModle = new AppUpdateModle(this);
        deviceAcceptModle = new DeviceAcceptModle();
        p01ToBeAuthModle=new P01ToBeAuthModle();
        tmToBeAuthModle=new TMToBeAuthModle();

    }


    void registBroadcast() {
        // One filter gathers the system Bluetooth state action, the BluetoothService actions and
        // the plain action names sent by the lock handlers. The same receiver takes them all and
        // routes them by the current device type.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothService.writeTimeoutAction);

        filter.addAction(BluetoothService.action);
        filter.addAction(BluetoothService.openFail);
        filter.addAction(BluetoothService.openFail2);
        filter.addAction(BluetoothService.times);
        filter.addAction(BluetoothService.msg);
        filter.addAction(BluetoothService.openSuccess);

        //挂锁
        filter.addAction("GL_OPEN_LOCK_SUCCESS");
        filter.addAction("GL_OPEN_LOCK_FAIL");
        filter.addAction("GL_DEV_ERREOR");
        filter.addAction("GL_GET_POWER_SUCCESS");


        //P01
        filter.addAction("P01_OPENLOCK_SUCCESS");
        filter.addAction("P01_OPENLOCK_FAIL");
        filter.addAction("P01_SY_INFO_END");
        filter.addAction("P01_SY_INFO_FAIL");
        filter.addAction("P01_SY_INFO_SUCCESS");
        filter.addAction("P01_GET_RECORD_FAIL");
        filter.addAction("P01_GET_RECORD_SUCCESS");


        //TM
        filter.addAction("TM_OPEN_LOCK_SUCCESS");
        filter.addAction("TM_OPEN_LOCK_FAIL");
        filter.addAction("TM_AUTH_SUCCESS");
        filter.addAction("TM_RECORD_GET");


        filter.addAction("getPowerSuccess");

        filter.addAction("openLockSuccess");
        filter.addAction("openLockFail");
        filter.addAction("openLockReset");
        filter.addAction("openLockEnd");

        filter.addAction("DEL_TO_BE_DEL_SUCCESS");

        try {
            // From API 33 the receiver is registered as not exported, so only this app's
            // broadcasts reach it, while protected system broadcasts such as the Bluetooth state
            // change are still delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            // A registration failure is only logged; onPause's guarded unregister tolerates the
            // receiver not being registered.
            Logger.d("=======" + e.getMessage());
        }


    }


    /**
     * Bluetooth on/off changes are handled first and return early. Every other action goes to each
     * handler whose device type BluetoothService reports as current. P01 and P02 share the "P01_*"
     * action names, so the type, not the action name, decides which handler reacts. Write timeouts
     * are logged whatever the type.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields the default of 10000, which is not STATE_ON, so only a
                // real switch-on stops the loading indicator.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        10000);
                if (blueState == BluetoothAdapter.STATE_ON) {
                    stopLoading();
                }
                return;
            }
            Logger.d("======mainactivity action "+intent.getAction());
            if (BluetoothService.getInstance().isDevTypeA1()) {
                handleA1(intent);
            }

            if (BluetoothService.getInstance().isDevTypeBox()) {
                handlerBox(intent);
            }

            if (BluetoothService.getInstance().isGlock()) {
                handlerGlock(intent);
            }

            if(BluetoothService.getInstance().isDevTypeP01()){
                handlerP01(intent);
            }

            if(BluetoothService.getInstance().isDevTypeP02()){
                handlerP02(intent);
            }

            if(BluetoothService.getInstance().isDevTypeTM()){
                handleTm(intent);
            }




            if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
                MyMMKVLog.addLog("write timeout");
            }

        }
    };


    //**********************************************************************************************

    /**
     * 初始化page
     */
    private void intiPageRv() {
        // The pager is horizontal with fixed-size items. CustomLinearLayoutManager can turn
        // scrolling off, which disableScroll uses while an open is in progress.
        pageRv.setHasFixedSize(true);
        layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pageRv.setLayoutManager(layoutManager);

        // The selected lock changes here, when the pager works out where a swipe will land, so the
        // switch runs once per fling. A drag released without a fling is picked up when scrolling
        // settles.
        final PagerSnapHelper snapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // Returns the adapter position the fling will settle on, or a negative value when
                // there is none; a negative result is passed back unchanged and the selection
                // stays.
                int targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (targetPos < 0) {
                    Logger.d("=========居然是负的");
                    return targetPos;
                }

                // Flinging back to the current page keeps the existing connection and state.
                if (currIndex == targetPos) {
                    Logger.d("=========相同不操作=" + targetPos);
                    return targetPos;
                }
                // A position equal to lockList.size() has no lock entry (lockList.get would
                // throw), so the snap goes ahead without a switch. Example: with 3 locks the valid
                // indexes are 0 to 2, and 3 is passed through.
                if (targetPos == lockList.size()) {
                    Logger.d("=========已经是最后一个=" + targetPos);
                    return targetPos;
                }
                Logger.d("=========targetPos " + targetPos);
                currIndex = targetPos;

                MyMMKVLog.addLog("切换 page=" + currIndex);
                // The previous lock's connection is dropped before the selection changes, so later
                // broadcasts refer to the new lock.
                BluetoothService.getInstance().disconnectPeripheral();

                lockBean = lockList.get(currIndex);
                // Status 0 shows the newly selected page as not connected until a connect
                // broadcast sets it to 1.
                lockBean.setStatus(0);
                mainRvLockTypeAdapter.notifyDataSetChanged();

                MyApplication.userNo = lockBean.getMcode();

                // Glock scanning is first switched on for every type. An A1 then stops any glock
                // scan. A glock sets the Bluetooth type, hides the glock UI and, when the screen
                // is in the foreground, starts a scan for this lock's MAC, turning the flag off
                // first.
                glockService.setBleScan(true);
                if (lockBean.getDtype() == 11) {
                    BluetoothService.getInstance().setDevTypeA1();
                    glockService.scanGlockStop();

                } else if (lockBean.getDtype() == 14) {
                    BluetoothService.getInstance().setDevTypeGlock();
                    updateShowGlockUI(false);
                    //去搜索挂锁 信号
                    if (!isActivityPuas) {
                       isBleEnable();
                        glockService.setBleScan(false);
                        glockService.scanGlock(lockBean.getDmac(), onScanCallback);

                    }
                }

                // Updates the title, the app-wide lock name and the saved "spoi" MAC, so the next
                // getDeviceList reopens this page.
                tv_lock_name.setText(lockList.get(currIndex).getDname());
                mainRvLockTypeAdapter.setCanOpenLock(true);


                MyApplication.getInstance().setLockName(lockList.get(currIndex).getDname());
                SharePrefUtil.putString("spoi", lockBean.getDmac());

                return targetPos;
            }
        };
        snapHelper.attachToRecyclerView(pageRv);
        // A drag released without a fling never reaches findTargetSnapPosition, so the settled
        // page is switched to here. After a fling, currIndex already equals the snapped position
        // and switchToPosition returns at once, so the switch is not done twice.
        pageRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        switchToPosition(layoutManager.getPosition(snapView));
                    }
                }
            }
        });

        // The adapter starts with no data; getDeviceList supplies the list through setNewData.
        mainRvLockTypeAdapter = new MainRvLockTypeAdapter(this, null);
        pageRv.setAdapter(mainRvLockTypeAdapter);
        mainRvLockTypeAdapter.bindToRecyclerView(pageRv);

    }

    /**
     * 切换到某一个锁
     */
    public void switchToPosition(int targetPos) {

        // Repeats the snap helper's switch for a given position, with the same guards: staying on
        // the current index or going to lockList.size() does nothing. Unlike the snap path, it
        // leaves the adapter's can-open flag as it is.
        if (currIndex == targetPos) {
            Logger.d("=========相同不操作=" + targetPos);
            return;
        }
        if (targetPos == lockList.size()) {
            Logger.d("=========已经是最后一个=" + targetPos);
            return;
        }

        currIndex = targetPos;
        BluetoothService.getInstance().disconnectPeripheral();

        lockBean = lockList.get(currIndex);
        lockBean.setStatus(0);

        mainRvLockTypeAdapter.notifyDataSetChanged();

        MyApplication.userNo = lockBean.getMcode();
        // Same per-type handling as the snap helper: A1 stops glock scanning, and a glock restarts
        // a MAC-filtered scan only while the screen is in the foreground.
        glockService.setBleScan(true);
        if (lockBean.getDtype() == 11) {
            BluetoothService.getInstance().setDevTypeA1();
            glockService.scanGlockStop();
        } else if (lockBean.getDtype() == 14) {
            BluetoothService.getInstance().setDevTypeGlock();
            updateShowGlockUI(false);
            //去搜索挂锁 信号
            if (!isActivityPuas) {
                isBleEnable();
                glockService.setBleScan(false);
                glockService.scanGlock(lockBean.getDmac(), onScanCallback);

            }
        }
        tv_lock_name.setText(lockList.get(currIndex).getDname());
        MyApplication.getInstance().setLockName(lockList.get(currIndex).getDname());
        SharePrefUtil.putString("spoi", lockBean.getDmac());


    }


    //**********************************************************************************************

    private void showEdt(String hint, String tips, final int position) {
        // An existing dialog that is not showing is reused, and only the text is refilled from the
        // lock at position, so the hint and tip stay as first set. OK and cancel set edtDialog to
        // null, so after them the next call builds a new dialog.
        if (edtDialog != null && !edtDialog.isShowing()) {
            edt_msg.setText(lockList.get(position).getDname());
            edtDialog.show();
        } else {
            edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
            edtDialog.setContentView(R.layout.dialog_ed_devname);
            edtDialog.setCancelable(false);
            tv_msg = (TextView) edtDialog.findViewById(R.id.dialog_devname_tips);
            tv_msg.setText(tips);
            edt_msg = (EditText) edtDialog.findViewById(R.id.dialog_devname_ed);
            edt_msg.setHint(hint);
            edt_msg.setText(lockList.get(position).getDname());
            RelativeLayout clean = (RelativeLayout) edtDialog.findViewById(R.id.dialog_devname_clean);
            clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edt_msg.setText("");
                }
            });
            RelativeLayout ok = (RelativeLayout) edtDialog.findViewById(R.id.dialog_devname_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact empty string is rejected, with a toast, and the dialog stays
                    // open; a name made of spaces is accepted.
                    final String changeName = edt_msg.getText().toString();

                    if (!"".equals(changeName)) {
                        if (edtDialog != null && edtDialog.isShowing()) {
                            edtDialog.dismiss();
                            edtDialog = null;
                        }

                        // Types 1, 2 and 41 are renamed through edDevice (OkGo PUT to editDevice);
                        // all others through changeName (Volley POST to apiDeviceUpdate). Both
                        // update the same list entry and title on success.
                        if (lockList.get(position).getDtype() == 1||lockList.get(position).getDtype() == 2||lockList.get(position).getDtype() == 41) {
                            edDevice(lockList.get(position).getDid(), changeName, position);
                        }else{
                            changeName(lockList.get(position).getDid(), changeName, position);
                        }


                    } else {
                        ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    }

                }
            });
            RelativeLayout cancel = (RelativeLayout) edtDialog.findViewById(R.id.dialog_devname_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel clears the field only when the dialog was showing, then drops the
                    // reference so the next rename rebuilds it.
                    if (edtDialog != null && edtDialog.isShowing()) {
                        edtDialog.dismiss();
                        edtDialog = null;
                        edt_msg.setText("");
                    }
                }
            });
            edtDialog.show();

        }

    }

    /**
     * Sends the lock's did and new dname as a JSON body; the token and member id from
     * SharePrefUtil are appended to the URL. isSuccess equal to 1 means success. positions comes
     * from showEdt, which onClick calls with currIndex, so setting the page title to the new name
     * matches the lock shown.
     */
    private void changeName(String did, final String dname, final int positions) {

        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> nameMap = new HashMap<>();
        nameMap.put("did", did);
        nameMap.put("dname", dname);
        JSONObject jsonObject = new JSONObject(nameMap);
        Logger.d("=====changeName json=" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceUpdate + token + "&mid=" + mid, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====修改:" + response.toString());
                Gson gson = new Gson();
                Responses responses = gson.fromJson(response.toString(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    edt_msg.setText("");
                    lockList.get(positions).setDname(dname);
                    tv_lock_name.setText(dname);
                    MyApplication.getInstance().setLockName(tv_lock_name.getText().toString());
                    ToastUtil.showToast(context, getString(R.string.change_success));
                } else {
                    // On a server-side failure the error code goes to Util.getError and the list
                    // is left unchanged.
                    Util.getError(responses.getErrorCode().toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the input is cleared and a request-failure toast is shown;
                // the name on the server and in the list stays as before.
                edt_msg.setText("");
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same rename as changeName, but through OkGo with a PUT to editDevice. The JSON body is sent
     * as a string and the response is parsed with GsonUtils.
     */
    public void edDevice(final String did, final String dname, final int positions) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> nameMap = new HashMap<>();
        nameMap.put("did", did);
        nameMap.put("dname", dname);
        JSONObject jsonObject = new JSONObject(nameMap);
        Logger.d("edDevice====" + jsonObject.toString());
        String url = P01Url.editDevice + token + "&mid=" + mid;
        Logger.d("edDeviceurl====" + url);
        OkGo.<String>put(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                Logger.d("editDevice====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {

                    edt_msg.setText("");
                    lockList.get(positions).setDname(dname);
                    tv_lock_name.setText(dname);
                    MyApplication.getInstance().setLockName(tv_lock_name.getText().toString());
                    ToastUtil.showToast(context, getString(R.string.change_success));
                } else {
                    Util.getError(responses.getErrorCode().toString());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                // The failure callback can arrive after the activity has started finishing, so the
                // views are touched only while it is still running.
                if (!isFinishing()) {
                    edt_msg.setText("");
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });

    }

    //**********************************************************************************************

    private void logoutTips() {
        // The button with id rel_check_cancel performs the logout, and the one with id
        // rel_check_call only closes the dialog.
        final Dialog logoutTipsDialog = new BaseDialog(context, R.style.MyDialogStyle);
        logoutTipsDialog.setContentView(R.layout.dialog_tips_two_btn);
        logoutTipsDialog.setCancelable(false);
        TextView tips = (TextView) logoutTipsDialog.findViewById(R.id.tv_msg);
        tips.setText(getResources().getString(R.string.my_account_logout_tips1));
        RelativeLayout rel_check_cancel = (RelativeLayout) logoutTipsDialog.findViewById(R.id.rel_check_cancel);
        rel_check_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutTipsDialog.dismiss();
                loginOut();
            }
        });
        RelativeLayout rel_check_call = (RelativeLayout) logoutTipsDialog.findViewById(R.id.rel_check_call);
        rel_check_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutTipsDialog.dismiss();
            }
        });
        logoutTipsDialog.show();

    }


    private void loginOut() {
        // Logout drops the Bluetooth connection, overwrites the stored token, clears the saved
        // password and the static lockList, then finishes before opening LoginActivity.
        ToastUtil.showToast(context, getString(R.string.logout_success));
        /**蓝牙断开**/
        BluetoothService.getInstance().disconnectPeripheral();
        /**更改SharePrefd**/
        SharePrefUtil.putString("token", "1");
        SharePrefUtil.putString("psw", "");

        if (lockList != null) {
            lockList.clear();
        }


        finish();
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);

    }


    //**********************************************************************************************


    public void getDeviceList() {
        // Loads the user's locks with a GET to listDeviceWithThird, with the token and member id
        // in the URL. On success it sorts and filters the list, then either shows the empty state
        // or fills the pager, restores the selected page and, for a glock, starts scanning.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> nameMap = new HashMap<>();
        // An empty map gives an empty JSON object as the request body.
        final JSONObject jsonObject = new JSONObject(nameMap);
        String url = P01Url.listDeviceWithThird + token + "&mid=" + mid;
        Logger.d("=========getDeviceList url:" + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                NetDeviceBean netDeviceBean = new Gson().fromJson(response.toString(), NetDeviceBean.class);
                Logger.d("=========主页获取设备列表:" + response.toString());
                if (netDeviceBean.getIsSuccess() == 1) {

                    // Clearing empties the old list object, which the adapter may still hold,
                    // before lockList is replaced by the new sorted list.
                    if (lockList != null) {
                        lockList.clear();
                    }

                    lockList = sortByType(netDeviceBean.getData());
                    // Walking from the end lets remove(j) run without shifting entries that have
                    // not been visited yet; entries of type 21 with user type 2 are dropped.
                    for (int j = lockList.size() - 1; j > 0; j--) {
                        if (lockList.get(j).getDtype() == 21) {
                            //离线锁-
                            if (lockList.get(j).getDusrtype()==2){
                                lockList.remove(j);
                            }
                        }
                    }

                    // With no locks the add-device layout is shown, the title resets to the
                    // default, lockBean becomes null and the saved lock JSON is emptied, so the
                    // open methods have nothing to act on.
                    if (lockList.size() == 0) {
                        //用户名下没有锁
                        addDeviceLL.setVisibility(View.VISIBLE);
                        tv_lock_name.setText(getString(R.string.main_lock_name));
                        MyApplication.getInstance().setLockName(tv_lock_name.getText().toString());
                        mainRvLockTypeAdapter.setNewData(lockList);
                        lockBean = null;
                        MMKVUtils.saveLock("");
                        return;
                    }
                    Logger.d("======主页获取设备列表.size " + lockList.size());

                    //用户名下有锁
                    for (int i = 0; i < lockList.size(); i++) {
                        lockList.get(i).setPosition(i);
                        if (BluetoothService.isConnect && BluetoothService.mac.equals(lockList.get(i).getDmac())) {
                            lockList.get(i).setStatus(1);
                            lockList.get(i).setGlockShowUI(true);
                        } else {
                            lockList.get(i).setGlockShowUI(false);
                            lockList.get(i).setStatus(0);
                        }

                    }
                    Logger.d("======main lockList.size " + lockList.size());

                    // The list is saved only after positions and statuses are set, so the stored
                    // JSON matches what the pager shows.
                    MMKVUtils.saveLock(GsonUtils.toJson(lockList));

                    mainRvLockTypeAdapter.setNewData(lockList);
                    addDeviceLL.setVisibility(View.GONE);
                    pageRv.setVisibility(View.VISIBLE);
                    //恢复上次选中的锁
                    String spoi = SharePrefUtil.getString("spoi", "");
                    currIndex = 0;
                    if (spoi != null && !"".equals(spoi)) {
                        for (int i = 0; i < lockList.size(); i++) {
                            if (spoi.equals(lockList.get(i).getDmac())) {
                                currIndex = i;
                                break;
                            }
                        }
                    }

                    // Any scan for a previously selected glock is stopped before the restored lock
                    // becomes lockBean.
                    glockService.scanGlockStop();


                    lockBean = lockList.get(currIndex);
                    MyApplication.userNo = lockBean.getMcode();

                    // Only a glock gets its Bluetooth type set and a scan started here, and only
                    // in the foreground; other types set their type when an open method runs.
                    if (lockBean.getDtype() == 14) {
                        BluetoothService.getInstance().setDevTypeGlock();
                        if (!isActivityPuas) {
                            glockService.scanGlock(lockBean.getDmac(), onScanCallback);
                        }
                    }
                    pageRv.scrollToPosition(currIndex);
                    tv_lock_name.setText(lockList.get(currIndex).getDname());
                    MyApplication.getInstance().setLockName(lockList.get(currIndex).getDname());


                } else {
                    // A failed response reports its error code, and the existing list and
                    // selection stay as they were.
                    Util.getError(netDeviceBean.getErrorCode().toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("=========获取设备列表 error:" + error.getMessage());

                // A network error empties the saved lock JSON, but the pager keeps showing
                // whatever lockList already held.
                MMKVUtils.saveLock("");

                ToastUtil.showToast(MainActivity.this.context, MainActivity.this.getString(R.string.request_fail));
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * 把锁按照1.A1，BOX，P01，TM，2.离线锁，3.挂锁，4.P02顺序排序
     */
    List<NetDeviceBean.DataBean> sortByType(List<NetDeviceBean.DataBean> dervise) {
        // Builds a new list in four passes over the input, each keeping input order. Pass one
        // takes types 11, 13, 1 and 41; pass two takes type 21 with user type 1; pass three takes
        // 14; pass four takes 2. Any other type is dropped. Example: [14, 2, 11, 21 own, 41, 21
        // other] becomes [11, 41, 21 own, 14, 2].
        List<NetDeviceBean.DataBean> newList = new ArrayList<>();
        // A null or empty input returns an empty list rather than null, so callers can take size()
        // directly.
        if (dervise == null || dervise.size() == 0) {
            return newList;
        }

        for (int i = 0; i < dervise.size(); i++) {
            if (dervise.get(i).getDtype() == 11 || dervise.get(i).getDtype() == 13 || dervise.get(i).getDtype() == 1|| dervise.get(i).getDtype() == 41) {
                newList.add(dervise.get(i));
            }
        }

        for (int i = 0; i < dervise.size(); i++) {
            if (dervise.get(i).getDtype() == 21 ) {
                //离线锁只添加自己的
                if (dervise.get(i).getDusrtype()==1){
                    NetDeviceBean.DataBean addBean = dervise.get(i);
                    newList.add(addBean);
                }

            }
        }

        for (int j = 0; j < dervise.size(); j++) {
            if (dervise.get(j).getDtype() == 14) {
                newList.add(dervise.get(j));
            }
        }

        for (int j = 0; j < dervise.size(); j++) {
            if (dervise.get(j).getDtype() == 2) {
                newList.add(dervise.get(j));
            }
        }
        return newList;

    }




    //打开A1锁
    public void openA1Lock() {
        // Returns early when Bluetooth is not enabled. Otherwise it flags BluetoothService to
        // send, locks paging, sets the A1 type and connects. The open command itself is sent by
        // handleA1 once the connected broadcast arrives, and connect results also reach handler.
        if (!isBleEnable()) {
            return;
        }
        BluetoothService.needSend = true;

        disableScroll();

        BluetoothService.getInstance().setDevTypeA1();
        MyMMKVLog.addLog("A1开锁 :" + lockBean.getDname() + lockBean.getDmac());
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    //打开盒子
    public void openBox() {
        // The device type is set inside each callback, so it stays as before until the server
        // answers about expired authorizations. On success the lists of expired passwords and
        // cards go to BoxMsgHandle.openBoxLock along with the auth key; on failure nulls are
        // passed, and the connect runs either way.
        if (!isBleEnable()) {
            return;
        }

        disableScroll();
        boxServer.getExpiredAuth(lockBean.getDid(), new BoxServer.GetToBeDelCallBack() {
            @Override
            public void onSuccess(List<String> psw, List<String> card) {
                BluetoothService.getInstance().setDevTypeBox();
                BoxMsgHandle.openBoxLock(lockBean.getDbtauthkey(), psw, card);
                MyMMKVLog.addLog("box开锁 :" + lockBean.getDname() + lockBean.getDmac());
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);

            }

            @Override
            public void onFail() {
                BluetoothService.getInstance().setDevTypeBox();
                BoxMsgHandle.openBoxLock(lockBean.getDbtauthkey(), null, null);
                MyMMKVLog.addLog("box开锁 :" + lockBean.getDname() + lockBean.getDmac());
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }
        });

    }

    //打开挂锁
    public void openGLock() {
        // No connect call is made here: the glock was already connected through the scan callback.
        // The open command goes straight out through GlockMsgHandle, and the timeout starts here
        // because no connected broadcast will start it.
        if (!isBleEnable()) {
            return;
        }

        disableScroll();
        BluetoothService.getInstance().setDevTypeGlock();
        glockService.scanGlockStop();
        GlockMsgHandle.openGLock(lockBean.getDbtauthkey());
        startOpenTask();
        MyMMKVLog.addLog("挂锁开锁");
    }


    //P01打开锁
    public void openP01() {
        // The P01 type is set before the pending-authorization request, so broadcasts during the
        // request route to handlerP01. With pending data, syncInfoMain prepares the sync, and the
        // open command is sent later on P01_SY_INFO_END. Without it, the open is prepared at once,
        // with user number "00" for the one-time share type "3" and mdnum otherwise.
        if (!isBleEnable()) {
            return;
        }

        disableScroll();
        BluetoothService.getInstance().setDevTypeP01();
        p01ToBeAuthModle.getUpdateAuth(lockBean, new P01ToBeAuthModle.GetUpdateAuthCallback() {
            @Override
            public void onSuccess(List<P01TobeAuthUpBean.DataBean> data) {

                // The stored encryption string is cleared before each new exchange, so the next
                // connection starts a fresh one.
                P01MsgHandle.cleanEncryStr();
                P01MsgHandle.syncInfoMain(lockBean.getDbtauthkey(),data);

                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);

            }

            @Override
            public void onFail() {
                P01MsgHandle.cleanEncryStr();
                String userid = SharePrefUtil.getString("userID", "");

                if(lockBean.getDsharetype()!=null&&lockBean.getDsharetype().equals("3")){
                    //一次性授权
                    P01MsgHandle.openLock(lockBean.getDbtauthkey(), userid, "00");
                }else{
                    P01MsgHandle.openLock(lockBean.getDbtauthkey(), userid, lockBean.getMdnum());
                }



                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
                MyMMKVLog.addLog("P01开锁");
            }
        });




    }

    //p02打开锁
    public void openP02(){
        // Same flow as openP01 without the pending-authorization step; the open is always prepared
        // with "00" as the user number.
        if (!isBleEnable()) {
            return;
        }
        disableScroll();

        BluetoothService.getInstance().setDevTypeP02();
        String userid = SharePrefUtil.getString("userID", "");

        P02MsgHandle.cleanEncryStr();
        P02MsgHandle.openLock(lockBean.getDbtauthkey(), userid, "00");

        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
        MyMMKVLog.addLog("P02开锁");

    }


    //TM打开锁
    public void openTmLock(){
        // Fetches the lock's pending TM authorizations into tmLockAuthList and connects either
        // way; handleTm sends the open command with that list after the connection is made.
        if (!isBleEnable()) {
            return;
        }
        disableScroll();
        BluetoothService.getInstance().setDevTypeTM();

        tmToBeAuthModle.getUpdateAuth(lockBean, new TMToBeAuthModle.GetUpdateAuthCallback() {
            @Override
            public void onSuccess(List<TmTobeAuthBean.DataBean> data) {
                tmLockAuthList = data;
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }

            @Override
            public void onFail() {
                MyMMKVLog.addLog("没有授权-->Tmc开锁");
                if(tmLockAuthList!=null){
                    tmLockAuthList.clear();
                }
                ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
            }
        });




    }

    //disable 左右滑动
    void disableScroll() {
        // Paging and the adapter's left/right swipe stay off for the whole open attempt. Every
        // success reset, failure and timeout path calls enableScroll to undo this.
        layoutManager.setScrollEnabled(false);
        mainRvLockTypeAdapter.disableRightLeft();
    }

    void enableScroll() {
        layoutManager.setScrollEnabled(true);
        mainRvLockTypeAdapter.enableRightLeft();
    }


    /**
     * 更新状态为开锁
     */
    private void setLockOpen() {

        // Marks the connected lock as open, cancels the open timeout and schedules the reset that
        // clears the open state. The delay is 2000 ms for a glock and 6000 + 2000 = 8000 ms for
        // types 11, 13, 1, 2 and 41. Any other type gets no reset task.
        mainRvLockTypeAdapter.stopAdmin();


        Logger.d("=======setLockOpen" + TimeUtils.getTimes(new Date()));
        //开锁成功
        updateLockOpenState(true);
        stopOpenTask();

        if (lockBean.getDtype() == 11) {
            //A1门锁
            startResetTask(6000 + 2000);
            // After an A1 opens, its to-be-deleted items are requested for the lock's did.
            A1LockService.getTobedelete(lockBean.getDid());

        } else if (lockBean.getDtype() == 13) {
            //盒子
            startResetTask(6000 + 2000);
        } else if (lockBean.getDtype() == 14) {
            //挂锁
            startResetTask(2000);
        } else if (lockBean.getDtype() == 1) {
            //P01
            startResetTask(6000 + 2000);
        } else if (lockBean.getDtype() == 2) {
            //P02
            startResetTask(6000 + 2000);
        }else if (lockBean.getDtype() == 41) {
            startResetTask(6000 + 2000);
        }

    }


    /**
     * 更新开锁/重置状态
     */
    private void updateLockOpenState(boolean isOpen) {

        // The entry is found by BluetoothService.mac, not by lockBean, so only the connected lock
        // changes. The "openState" payload asks the adapter for a partial rebind of that item;
        // with no MAC match nothing changes.
        for (int i = 0; i < lockList.size(); i++) {
            if (lockList.get(i).getDmac().equals(BluetoothService.mac)) {
                lockList.get(i).setOpen(isOpen);
                mainRvLockTypeAdapter.notifyItemChanged(i, "openState");
                break;
            }
        }

    }

    void updateConnectState(boolean isConnect) {
        // Status 1 means connected and 0 means not connected; only the first entry whose MAC
        // matches the connected one is updated and rebound with the "connectState" payload.
        for (int i = 0; i < lockList.size(); i++) {
            if (lockList.get(i).getDmac().equals(BluetoothService.mac)) {
                if (isConnect) {
                    lockList.get(i).setStatus(1);
                } else {
                    lockList.get(i).setStatus(0);
                }

                mainRvLockTypeAdapter.notifyItemChanged(i, "connectState");
                break;
            }
        }

    }

    void updateBattery(String powerStr) {
        // Stores the battery value as the string it was given, on the entry matching the connected
        // MAC, and rebinds it with the "battery" payload.
        for (int i = 0; i < lockList.size(); i++) {
            if (lockList.get(i).getDmac().equals(BluetoothService.mac)) {
                lockList.get(i).setDpower(powerStr);
                mainRvLockTypeAdapter.notifyItemChanged(i, "battery");
                break;
            }
        }

    }

    void updateShowGlockUI(boolean isShow) {
        // Shows or hides the glock-specific UI on the entry matching BluetoothService.mac, through
        // the "glockConnect" payload.
        for (int i = 0; i < lockList.size(); i++) {
            if (lockList.get(i).getDmac().equals(BluetoothService.mac)) {
                lockList.get(i).setGlockShowUI(isShow);
                mainRvLockTypeAdapter.notifyItemChanged(i, "glockConnect");
                break;
            }
        }
    }

    //**********************************************************************************************
    void handleA1(Intent intent) {
        if (intent.getAction().equals(BluetoothService.action)) {
            //连接成功->A1开锁
            ConnectBleTask.stopConnect();
            if (intent.getStringExtra("status").equals("true")) {
                Logger.d("=========A1已连接-->开锁" + TimeUtils.getTimes(new Date()));
                //A1已经处于连接状态
                updateConnectState(true);

                startOpenTask();

                // The A1 open command carries MyApplication.userNo, which every selection path
                // sets from the lock's mcode; the 15 s timeout starts just before the command is
                // sent.
                BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.OpenLock(MyApplication.userNo));
            }

            if (intent.getStringExtra("status").equals("false")) {
                //连接失败即视为开锁失败
                updateConnectState(false);
                mainRvLockTypeAdapter.stopAdmin();
                mainRvLockTypeAdapter.setCanOpenLock(true);
                enableScroll();

                MyMMKVLog.addLog("a1 connect openfail");
            }


        }

        if (intent.getAction().equals(BluetoothService.times)) {
            //获取电量
            Logger.d("=========同步时间成功-->获取电量");

            // After the time sync finishes, the battery request is sent 300 ms later on the main
            // thread rather than at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.getBattry());
                }
            }, 300);

        }

        if (intent.getAction().equals(BluetoothService.openSuccess)) {
            Logger.d("=========开锁成功");
            ToastUtil.showToast(context, getString(R.string.open_success));
            // The timeout is cancelled here and again inside setLockOpen; cancelling twice does
            // nothing extra because stopOpenTask checks for null.
            stopOpenTask();

            setLockOpen();

        }


        if (intent.getAction().equals(BluetoothService.openFail)) {
            ToastUtil.showToast(context, getString(R.string.open_fail));
            //开锁失败
            stopOpenTask();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            mainRvLockTypeAdapter.stopAdmin();
            enableScroll();

            // On failure the peripheral is disconnected and closed, then the list entry is marked
            // disconnected, so the next open starts a fresh connection.
            BluetoothService.getInstance().disconnectPeripheral();
            BluetoothService.getInstance().close();
            updateConnectState(false);
            MyMMKVLog.addLog("a1 openfail");

        }

        if (intent.getAction().equals(BluetoothService.openFail2)) {
            //设备异常，请重启设备
            showTipsDialog(getString(R.string.open_fail_2));
            stopOpenTask();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            mainRvLockTypeAdapter.stopAdmin();
            enableScroll();

            BluetoothService.getInstance().disconnectPeripheral();
            BluetoothService.getInstance().close();
            updateConnectState(false);
            MyMMKVLog.addLog("a1 openfail devReset");

        }

        //电量 过期密码、卡、指纹删除
        if (intent.getAction().equals(BluetoothService.msg)) {

            // A missing battery extra or the value "error" leaves the shown battery unchanged. The
            // same intent is then passed on for removing expired passwords, cards and
            // fingerprints.
            if (intent.getStringExtra("battery") != null && !"error".equals(intent.getStringExtra("battery"))) {
                updateBattery(intent.getStringExtra("battery"));
            }

            A1LockService.handleDelExpirePwdCardFinger(intent);
        }


    }



    private void handlerGlock(Intent intent) {
        // Glock connection broadcasts come from the scan callback's connect, not from openGLock. A
        // successful connection enables the open button, marks the lock connected and closed, and
        // shows the glock UI. A failed one resets the UI and restarts the MAC-filtered scan in the
        // foreground. Either way the method returns, so no other glock action is checked.
        if (intent.getAction().equals(BluetoothService.action)) {
            if (intent.getStringExtra("status").equals("true")) {
                //挂锁连接成功
                Logger.d("=======mian2 挂锁连接广播 true");
                mainRvLockTypeAdapter.setCanOpenLock(true);

                updateConnectState(true);
                updateLockOpenState(false);

                updateShowGlockUI(true);
            }

            if (intent.getStringExtra("status").equals("false")) {
                //挂锁连接失败
                mainRvLockTypeAdapter.stopAdmin();
                mainRvLockTypeAdapter.setCanOpenLock(true);
                updateConnectState(false);
                updateShowGlockUI(false);
                //去搜索挂锁 信号
                glockService.setBleScan(false);
                if (!isActivityPuas) {
                    glockService.scanGlock(lockBean.getDmac(), onScanCallback);
                }

                MyMMKVLog.addLog("gl connect openfail");

            }
            return;
        }

        // A failed glock open restores the controls and, in the foreground, scans again, since
        // reconnecting depends on the scan finding the lock.
        if (intent.getAction().equals("GL_OPEN_LOCK_FAIL")) {
            mainRvLockTypeAdapter.stopAdmin();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            enableScroll();

            stopOpenTask();
            ToastUtil.showToast(MainActivity.this, getString(R.string.open_fail));
            MyMMKVLog.addLog("gl openfail");
            //去搜索挂锁 信号
            if (!isActivityPuas) {
                glockService.scanGlock(lockBean.getDmac(), onScanCallback);
            }


        }

        if (intent.getAction().equals("GL_DEV_ERREOR")) {
            mainRvLockTypeAdapter.stopAdmin();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            enableScroll();
            stopOpenTask();
            ToastUtil.showToast(context, getString(R.string.glock_dev_error));
            MyMMKVLog.addLog("gl openfail f2");
            //去搜索挂锁 信号
            if (!isActivityPuas) {
                glockService.scanGlock(lockBean.getDmac(), onScanCallback);
            }

        }

        // On success the open state is set, an open record is added for the lock's did, and the
        // battery is requested; the reply arrives as GL_GET_POWER_SUCCESS below.
        if (intent.getAction().equals("GL_OPEN_LOCK_SUCCESS")) {
             setLockOpen();

            stopOpenTask();

            glockService.addRecord(lockBean.getDid());
            GlockMsgHandle.actionGetPower();

             ToastUtil.showToast(MainActivity.this, getString(R.string.open_success));


        }

        if (intent.getAction().equals("GL_GET_POWER_SUCCESS")) {
            //电量
            updateBattery(GlockMsgHandle.getPower() + "");
        }

    }


    //P01
    private void handlerP01(Intent intent) {
        if (intent.getAction().equals(BluetoothService.action)) {
            // openP01 already handed the sync or open data to P01MsgHandle before connecting, so a
            // successful connection only marks the lock connected and starts the timeout.
            ConnectBleTask.stopConnect();
            if (intent.getStringExtra("status").equals("true")) {
                Logger.d("=========P01已连接");
               updateConnectState(true);
                //正常流程
               startOpenTask();

            }

            if (intent.getStringExtra("status").equals("false")) {
                updateConnectState(false);
                mainRvLockTypeAdapter.stopAdmin();
                mainRvLockTypeAdapter.setCanOpenLock(true);
                enableScroll();

                MyMMKVLog.addLog("01 conn openfail");
            }
        }

        if (intent.getAction().equals("P01_OPENLOCK_FAIL")) {
            mainRvLockTypeAdapter.stopAdmin();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            enableScroll();
            stopOpenTask();
            //开锁失败
            String openBack = intent.getStringExtra("openlockBack");

            // An openlockBack extra of "fd" shows the permission-error toast; any other value, or
            // none, shows the generic open failure.
            if ("fd".equals(openBack)) {
                ToastUtil.showToast(MainActivity.this, getString(R.string.qx_error));
            }else{
                ToastUtil.showToast(MainActivity.this, getString(R.string.open_fail));

            }
            MyMMKVLog.addLog("01 openfail");
        }

        // For the one-time share type "3", the authorization is deleted on the server and, once
        // deleted, the list is reloaded so the used lock drops out. Otherwise the battery is shown
        // and uploaded and the lock's records are read for upload.
        if (intent.getAction().equals("P01_OPENLOCK_SUCCESS")) {
        //开锁成功
           setLockOpen();
            stopOpenTask();
            //获取电量 读取记录 记录同步到服务器
            if(lockBean.getDsharetype()!=null&&lockBean.getDsharetype().equals("3")){
                //一次性授权
                p01ToBeAuthModle.delAuthForOnceAuth(lockBean.getDid(), new P01ToBeAuthModle.DelOnceAuthCallback() {
                    @Override
                    public void delSuccess() {
                        //重新获取
                        getDeviceList();
                    }
                });
            }else{
                Logger.d("=====开锁成功-->读取记录");
                updateBattery(P01MsgHandle.getPower()+"");
                P01MsgHandle.readRecordMain(lockBean.getDbtauthkey());
                p01Service.upLoadP01Power(this, lockBean.getDid(), P01MsgHandle.getPower() + "");
            }






        }



        // Each authorization synced to the lock reports its authid, which is then removed from the
        // server's pending list so it is not sent again.
        if (intent.getAction().equals("P01_SY_INFO_SUCCESS")) {
            //同步信息成功
            //同步完后需要删除服务器记录
            String dels = intent.getStringExtra("authid");
            Logger.d("=====delis ==" + dels);
            p01ToBeAuthModle.delToBeUpdateAuth(dels);
        }

        // The end of the sync is what triggers the open: the command goes out only now, with "00"
        // for a one-time share and mdnum otherwise.
        if (intent.getAction().equals("P01_SY_INFO_END")) {
            String userid = SharePrefUtil.getString("userID", "");

            if(lockBean.getDsharetype()!=null&&lockBean.getDsharetype().equals("3")){
                //一次性授权
                P01MsgHandle.openLock(lockBean.getDbtauthkey(), userid, "00");
            }else{
                P01MsgHandle.openLock(lockBean.getDbtauthkey(), userid, lockBean.getMdnum());
            }


        }

        //获取记录失败
        if (intent.getAction().equals("P01_GET_RECORD_FAIL")) {

            // Stops the connect task and the loading indicator whether or not records were read,
            // so neither outlives the read.
            ConnectBleTask.stopConnectTask();
            stopLoading();
            ToastUtil.showToast(context, getString(R.string.control_fail));

        }

        //获取记录成功上传到服务器
        if (intent.getAction().equals("P01_GET_RECORD_SUCCESS")) {

            ConnectBleTask.stopConnectTask();

            // An empty record list ends the flow without an upload; otherwise the records are
            // uploaded for the lock's did.
            if (P01MsgHandle.getUploadRecordList().size() == 0) {

                stopLoading();
                return;
            }
            List<P01UploadRecord> p01UploadRecords = P01MsgHandle.getUploadRecordList();
            p01Service.uploadLog(this, lockBean.getDid(), p01UploadRecords);

        }


    }

    //P02
    private void handlerP02(Intent intent) {
        // P02 listens for the same "P01_*" action names as P01; the receiver sends them here only
        // while the device type is P02. There are no sync steps, since openP02 prepares the open
        // directly.
        if (intent.getAction().equals(BluetoothService.action)) {
            ConnectBleTask.stopConnect();
            if (intent.getStringExtra("status").equals("true")) {
                Logger.d("=========P01已连接");
                updateConnectState(true);
                //正常流程
                startOpenTask();

            }

            if (intent.getStringExtra("status").equals("false")) {
                updateConnectState(false);
                mainRvLockTypeAdapter.stopAdmin();
                mainRvLockTypeAdapter.setCanOpenLock(true);
                enableScroll();

                MyMMKVLog.addLog("01 conn openfail");
            }
        }

        if (intent.getAction().equals("P01_OPENLOCK_FAIL")) {
            mainRvLockTypeAdapter.stopAdmin();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            enableScroll();
            stopOpenTask();
            //开锁失败
            String openBack = intent.getStringExtra("openlockBack");

            if ("fd".equals(openBack)) {
                ToastUtil.showToast(MainActivity.this, getString(R.string.qx_error));
            }else{
                ToastUtil.showToast(MainActivity.this, getString(R.string.open_fail));

            }
            MyMMKVLog.addLog("01 openfail");
        }

        if (intent.getAction().equals("P01_OPENLOCK_SUCCESS")) {
            //开锁成功

            setLockOpen();
            stopOpenTask();
            //获取电量 读取记录 记录同步到服务器
            if(lockBean.getDsharetype()!=null&&lockBean.getDsharetype().equals("3")){
                //一次性授权
                p01ToBeAuthModle.delAuthForOnceAuth(lockBean.getDid(), new P01ToBeAuthModle.DelOnceAuthCallback() {
                    @Override
                    public void delSuccess() {

                        getDeviceList();

                    }
                });
            }else{
                Logger.d("=====开锁成功-->读取记录");
                P02MsgHandle.readRecordMain(lockBean.getDbtauthkey());
                updateBattery(P02MsgHandle.getPower()+"");
                p02Service.upLoadP01Power(lockBean.getDid(), P02MsgHandle.getPower() + "");
            }

        }

        //获取记录失败
        if (intent.getAction().equals("P01_GET_RECORD_FAIL")) {

            ConnectBleTask.stopConnectTask();
            stopLoading();
            ToastUtil.showToast(context, getString(R.string.control_fail));

        }

        //获取记录成功上传到服务器
        if (intent.getAction().equals("P01_GET_RECORD_SUCCESS")) {

            ConnectBleTask.stopConnectTask();

            // As for P01, an empty record list stops loading and skips the upload.
            if (P02MsgHandle.getUploadRecordList().size() == 0) {

                stopLoading();
                return;
            }
            List<P01UploadRecord> p01UploadRecords = P02MsgHandle.getUploadRecordList();
            p02Service.uploadLog(this, lockBean.getDid(), p01UploadRecords);

        }


    }


    //TM
    void handleTm(Intent intent){
        if (intent.getAction().equals(BluetoothService.action)) {
            ConnectBleTask.stopConnect();
            // After connecting, the TM open command is built from the lock's Bluetooth name, the
            // stored user id, the role, the sign key and the pending authorizations that
            // openTmLock fetched.
            if (intent.getStringExtra("status").equals("true")) {

                Logger.d("=========TM已连接-->开锁");
                updateConnectState(true);
                //正常流程
                startOpenTask();

                String userid = SharePrefUtil.getString("userID", "");
                TmcMsgHandle.openLock(lockBean.getDbtname(), userid, lockBean.getMdrole(), lockBean.getSignkey(), tmLockAuthList);

            }

            if (intent.getStringExtra("status").equals("false")) {
                updateConnectState(false);
                mainRvLockTypeAdapter.stopAdmin();
                mainRvLockTypeAdapter.setCanOpenLock(true);
                enableScroll();

                MyMMKVLog.addLog("tm connect openfail");
            }
        }

        // Each TM authorization that the lock accepts reports its authid, which is deleted from
        // the server's pending list.
        if (intent.getAction().equals("TM_AUTH_SUCCESS")) {
            //同步信息成功
            //同步完后需要删除服务器记录
            String dels = intent.getStringExtra("authid");
            Logger.d("=====tm del authid ==" + dels);
            tmService.delToBeUpdateAuth(dels);
        }


        if (intent.getAction().equals("TM_OPEN_LOCK_SUCCESS")) {
            //开锁成功
            ToastUtil.showToast(context, getString(R.string.open_success));
            // The battery is updated before setLockOpen, and the same value is uploaded for the
            // lock's did.
            updateBattery(""+TmcMsgHandle.getPower());
            stopOpenTask();
            setLockOpen();

            tmService.upLoadP01Power(this, lockBean.getDid(), TmcMsgHandle.getPower() + "");

        }


        if (intent.getAction().equals("TM_OPEN_LOCK_FAIL")) {
            //开锁失败
            ToastUtil.showToast(context, getString(R.string.open_fail));
            stopOpenTask();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            mainRvLockTypeAdapter.stopAdmin();
            enableScroll();
            BluetoothService.getInstance().disconnectPeripheral();
            BluetoothService.getInstance().close();
            updateConnectState(false);
            updateBattery(""+TmcMsgHandle.getPower());

            // Error code "04" (no permission to open, per the lock handler's comment) adds an
            // explanatory dialog on top of the failure toast.
            String error_code = intent.getStringExtra("tm_error_code");
            if ("04".equals(error_code)) {
                //无权限开锁
                showTipsDialog(getString(R.string.tm_open_no_user));
            }

        }

        //记录

        if (intent.getAction().equals("TM_RECORD_GET")) {

            // Records read from the TM lock are uploaded for the current lock's did.
            List<P01UploadRecord> records = TmcMsgHandle.getRecordList();
            tmService.uploadLog(this, lockBean.getDid(), records, null);

        }


    }

    //box
    private void handlerBox(Intent intent) {
        // The reset, fail, success and end actions each return at once, so one intent triggers at
        // most one of them and the DEL_TO_BE_DEL_SUCCESS check is skipped for them.
        if (intent.getAction().equals(BluetoothService.action)) {
            ConnectBleTask.stopConnect();
            if (intent.getStringExtra("status").equals("true")) {

                Logger.d("=========box已连接");
                updateConnectState(true);

                //正常流程
                startOpenTask();

            }

            if (intent.getStringExtra("status").equals("false")) {
                updateConnectState(false);
                mainRvLockTypeAdapter.stopAdmin();
                mainRvLockTypeAdapter.setCanOpenLock(true);
                enableScroll();

                MyMMKVLog.addLog("box conn openfail");
            }

        }

        if (intent.getAction().equals("getPowerSuccess")) {
            // The box reports power through BoxMsgHandle.power, which is shown as text on the
            // connected lock's entry.
            updateBattery(""+BoxMsgHandle.power);
        }

        if (intent.getAction().equals("openLockReset")) {

            //设备异常，请重启设备
            showTipsDialog(getString(R.string.open_fail_2));
            stopOpenTask();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            mainRvLockTypeAdapter.stopAdmin();
            enableScroll();

            BluetoothService.getInstance().disconnectPeripheral();
            BluetoothService.getInstance().close();
            updateConnectState(false);
            MyMMKVLog.addLog("box openfail devReset");

            return;
        }

        if (intent.getAction().equals("openLockFail")) {

            ToastUtil.showToast(context, getString(R.string.open_fail));
            //开锁失败
            stopOpenTask();
            mainRvLockTypeAdapter.setCanOpenLock(true);
            mainRvLockTypeAdapter.stopAdmin();
            enableScroll();
            BluetoothService.getInstance().disconnectPeripheral();
            BluetoothService.getInstance().close();

            updateConnectState(false);

            return;
        }

        if (intent.getAction().equals("openLockSuccess")) {
            Logger.d("=========开锁成功");
            ToastUtil.showToast(context, getString(R.string.open_success));
            stopOpenTask();
            setLockOpen();

            updateBattery(""+BoxMsgHandle.power);

            return;
        }

        if (intent.getAction().equals("openLockEnd")) {
            //开锁过程完成
            Logger.d("=====openLockEnd");

            return;
        }

        if (intent.getAction().equals("DEL_TO_BE_DEL_SUCCESS")) {
            // Confirms that the expired authorizations sent during openBox were removed, so the
            // cached list is cleared.
            boxServer.clearExpiredAuth();
        }
    }


    //**********************************************************************************************

    void startOpenTask() {

        // Arms a 15 × 1000 = 15000 ms open timeout; when it fires, message 0x28 is posted to
        // handler, which reports the open as failed and restores the controls. Every success and
        // failure path calls stopOpenTask to cancel it first.
        openTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0x28);
            }
        };
        timer.schedule(openTask, 1000 * 15);
    }

    void stopOpenTask() {
        // Cancelling the task before it runs keeps the timeout message from being posted; clearing
        // the field lets the next check skip it.
        if (openTask != null) {
            openTask.cancel();
            openTask = null;
        }
    }

    void showOpenBleLoading() {
        showLoading(getString(R.string.main_open_ble_loading));
    }

    //**********************************************************************************************

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The open timed out: controls are restored and, for a glock in the foreground,
                // scanning restarts so the lock can be connected again.
                case 0x28:
                    //开锁超时
                    stopOpenTask();
                    ToastUtil.showToast(context, getString(R.string.open_fail));
                    mainRvLockTypeAdapter.stopAdmin();
                    mainRvLockTypeAdapter.setCanOpenLock(true);
                    enableScroll();

                    if (!isActivityPuas) {
                        if (lockBean.getDtype() == 14) {
                            //扫描挂锁
                            glockService.scanGlock(lockBean.getDmac(), onScanCallback);
                        }
                    }

                    MyMMKVLog.addLog("main 开锁失败");
                    break;
                // A connection failure shows a toast, drops the peripheral and restores the open
                // button and paging.
                case 20:
                    ToastUtil.showToast(context, getString(R.string.connect_text6));
                    BluetoothService.getInstance().disconnectPeripheral();
                    mainRvLockTypeAdapter.stopAdmin();
                    mainRvLockTypeAdapter.setCanOpenLock(true);
                    enableScroll();

                    MyMMKVLog.addLog("main conn fail");
                    break;

                // The lock was not found in the scan; the open button and paging are restored
                // without a disconnect.
                case 10:
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    mainRvLockTypeAdapter.stopAdmin();
                    mainRvLockTypeAdapter.setCanOpenLock(true);
                    enableScroll();

                    MyMMKVLog.addLog("main no scan");
                    break;


                case HANDLE_MSG_LOGOUT:

                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                    break;

                // The reset delay set by setLockOpen has passed: the connected lock shows as
                // closed again and opening and paging are allowed.
                case HANDLE_MSG_RESETLOCK:
                    stopResetTask();
                    updateLockOpenState(false);
                    mainRvLockTypeAdapter.setCanOpenLock(true);
                    enableScroll();
                    MyMMKVLog.addLog("main 重置门锁状态");
                    break;
            }
        }
    };


    /**
     * Any scan result first disables opening. A result whose MAC matches the selected glock starts
     * a connection, whose result arrives as BluetoothService.action in handlerGlock, which
     * re-enables opening. Any other result re-enables opening at once.
     */
    GlockService.onScanCallback onScanCallback = new GlockService.onScanCallback() {
        @Override
        public void onScan(String devName, String mac) {
            mainRvLockTypeAdapter.setCanOpenLock(false);
            if (lockBean.getDtype() == 14 && lockBean.getDmac().equals(mac)) {
                //是当前挂锁 开始连接
                BluetoothService.getInstance().setDevTypeGlock();
                GlockMsgHandle.setActionType("");
                Logger.d("======已搜索到挂锁，开始连接 " + devName);
                BluetoothService.getInstance().connect(lockBean.getDmac());
            } else {
                //锁他妈变了，不是挂锁
                Logger.d("======锁他妈变了，不是挂锁" + lockBean.getDmac() + "X" + mac);
                mainRvLockTypeAdapter.setCanOpenLock(true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("=======onActivityResult: " + requestCode);

        // On Android 8+ this installs the APK when install permission is granted. Otherwise it
        // sets isSetInstallPermission and shows the tips dialog, and onResume finishes the install
        // once the user grants the permission.
        if (requestCode == 50000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean isEnable = this.getPackageManager().canRequestPackageInstalls();
                if (!isEnable) {
                    Logger.d("=======?????没安装权限 ");
                    AppUpdateModle.isSetInstallPermission = true;
                    appUpdateModle.showAppInstallTipsDialog(MainActivity.this);
                } else {
                    appUpdateModle.installApk(this);
                }
            }

        }
    }




    /**
     * Schedules the open-state reset after times milliseconds on the shared timer; when it fires,
     * HANDLE_MSG_RESETLOCK is posted for handler to process on the main thread.
     */
    void startResetTask(long times) {
        resetLockTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(HANDLE_MSG_RESETLOCK);

            }
        };
        timer.schedule(resetLockTask, times);
    }

    /**
     * Pending reset task. startResetTask sets it, and stopResetTask (run by the reset message and
     * by onStop) cancels and clears it.
     */
    private TimerTask resetLockTask;

    void stopResetTask() {
        if (resetLockTask != null) {
            resetLockTask.cancel();
            resetLockTask = null;
        }
    }


}
