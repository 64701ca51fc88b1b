/*
 * Shows the member's locks in four swipeable sections fetched from the server, and lets the user
 * pick, rename or delete a lock, running the Bluetooth steps that some deletions need first.
 * getDeviceList splits the server reply by dtype into the A1/BOX/TM/p01, offline, padlock and p02
 * lists, and the search box drives the same adapters. Swipe menu index 0 opens the rename dialog,
 * which routes to edDevice or changeName by dtype. Index 1 checks mdrole and either goes to a
 * server-only delete or, for dtype 11 and 41, starts a BLE connect whose broadcasts reach handleA1
 * or handleTM before the server delete. The fields a1Lock, delTMLock and type carry the chosen
 * lock from a dialog click to the later broadcast or network callback, and tapping a row saves its
 * MAC under the "spoi" preference and closes the screen.
 */
package com.calretor.gb;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.adapter.DeviceListAdapter;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.url.P01Url;
import com.calretor.util.DialogUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.PutRequest;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the back and add-device bars wired in initData; every
 * other listener is an anonymous class.
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String TAG = "DeviceListActivity";
    private RelativeLayout rel_back;
    private RelativeLayout rel_menu;
    private SearchView sv_device_name;
    private TextView tv_blue;
    private SwipeMenuListView lv_a1;
    private TextView tv_unline;
    private SwipeMenuListView lv_unline;

    //A1/BOX/Tm/p01
    private List<NetDeviceBean.DataBean> a1DeviceList = new ArrayList();
    /**
     * Each *Search list holds the filtered rows for its section; getDeviceList refills it with
     * every row, and searchDev rebuilds it from scratch on each query change.
     */
    private List<NetDeviceBean.DataBean> a1DeviceListSearch = new ArrayList();
    /**
     * Adapter for the section holding dtype 11, 13, 41 and 1. Clearing the search box replaces it
     * with a new instance, so callbacks always read it through this field.
     */
    private DeviceListAdapter a1Adatper;
    /**
     * Row last chosen from the first section's swipe menu. handleA1 later reads its mcode for the
     * reset command and its did and dusrtype for the server delete, so it must still be the same
     * lock when the broadcasts arrive.
     */
    private NetDeviceBean.DataBean a1Lock;
    /**
     * Set only when the TM delete is confirmed in showDelTM; handleTM uses its dbtname and
     * publickey for the reset and its did for delTmDevice.
     */
    NetDeviceBean.DataBean delTMLock;
    //A2-离线锁
    private List<NetDeviceBean.DataBean> offlineDevList = new ArrayList();
    private List<NetDeviceBean.DataBean> offlineDevListSearch = new ArrayList();
    /**
     * Adapter for dtype 21 rows whose dusrtype is 1.
     */
    private DeviceListAdapter offlineAdapter;
    //A4-挂锁
    private List<NetDeviceBean.DataBean> glockDeviceList = new ArrayList();
    private List<NetDeviceBean.DataBean> glockDeviceListSearch = new ArrayList();
    private TextView tv_glock;
    private SwipeMenuListView lv_Glock;
    /**
     * Adapter for dtype 14 rows.
     */
    private DeviceListAdapter glockAdapter;
    //p02
    private List<NetDeviceBean.DataBean> p02DeviceList = new ArrayList();
    private List<NetDeviceBean.DataBean> p02DeviceListSearch = new ArrayList();
    /**
     * Adapter for dtype 2 rows.
     */
    private DeviceListAdapter p02Adapter;
    private TextView tv_p02;
    private SwipeMenuListView lv_p02;

    /**
     * There is one instance of each dialog. Each is set to null after it is dismissed, so the next
     * request builds a fresh dialog with listeners bound to the new lock.
     */
    private Dialog delDialog, edtDialog;
    /**
     * Touch-down coordinates shared by the touch listeners of all four lists; they are reset to 0
     * on ACTION_UP.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Outer container of the four lists; the list touch listeners tell it whether it may take over
     * the gesture.
     */
    private ScrollView scrollView;
    private EditText edt_msg;
    /**
     * Reassigned by whichever rename or delete dialog was built last, so it points into that
     * dialog's layout.
     */
    private TextView tv_msg;
    /**
     * Names the flow in progress ("A1", "box", "tm", "p01", "A2", "A4", "p02"). Only "A1" is acted
     * on, in delDevice, where it drops the Bluetooth link after a successful delete.
     */
    private String type;
    /**
     * True while showDelA1 has also registered the receiver for BluetoothService.msg; onPause
     * resets it so the next A1 delete registers again.
     */
    public static boolean register = false;


    /**
     * Main-thread handler passed to ConnectBleTask.connectDevice. Codes 10 and 20 end the loading
     * state with a no-scan or a control-failed toast, and handleA1 also uses it to delay the reset
     * command.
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
                    ToastUtil.showToast(context, getString(R.string.control_fail));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches adapters and listeners to
        // the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        context = this;
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        // Registers the receiver for connection status, write timeout and the two TM reset
        // results, then reloads the list, so returning from the add-device screen shows the
        // current server state.
        super.onResume();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BluetoothService.action);
        myIntentFilter.addAction(BluetoothService.writeTimeoutAction);
        myIntentFilter.addAction("TM_RESET_LOCK_FAIL");
        myIntentFilter.addAction("TM_RESET_LOCK_SUCCESS");
        registerReceiver(receiver, myIntentFilter);
        getDeviceList();
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is only logged. Unregistering removes every action, including
        // the msg action added by showDelA1, which is why register goes back to false.
        super.onPause();
        register = false;
        try {
            unregisterReceiver(receiver);
        }catch (Exception e){
            Logger.d("====="+e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        // Clears the loading view, closes any open rename or delete dialog, and asks
        // ConnectBleTask to stop connecting.
        super.onStop();
        stopLoading();
        // A dialog field is set to null only if the dialog was showing; a built dialog that is
        // hidden is kept for reuse.
        if (delDialog != null) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                delDialog = null;
            }
        }
        if (edtDialog != null) {
            if (edtDialog.isShowing()) {
                edtDialog.dismiss();
                edtDialog = null;
            }
        }
        ConnectBleTask.stopConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initView() {
        // Each lookup reads the activity_device_list layout set in onCreate, so this must run
        // after setContentView.
        rel_back = findViewById(R.id.rel_back);
        rel_menu = findViewById(R.id.rel_menu);
        sv_device_name = findViewById(R.id.sv_device_name);
        scrollView = findViewById(R.id.scrollView);
        tv_blue = findViewById(R.id.tv_blue);
        lv_a1 = findViewById(R.id.lv_a1);
        tv_unline = findViewById(R.id.tv_unline);
        lv_unline = findViewById(R.id.lv_unline);
        tv_glock = findViewById(R.id.devlist_glock_tv);
        lv_Glock = findViewById(R.id.devlist_glock_lv);
        tv_p02 = findViewById(R.id.devlist_p02_tv);
        lv_p02 = findViewById(R.id.devlist_p02_lv);
    }

    private void initData() {
        // Wires the two bars, the search box, one adapter per live list, the shared swipe menus,
        // and a menu and row-click listener for each section.
        rel_back.setOnClickListener(this);
        rel_menu.setOnClickListener(this);
        setSearch();
        a1Adatper = new DeviceListAdapter(a1DeviceList, context);
        lv_a1.setAdapter(a1Adatper);
        offlineAdapter = new DeviceListAdapter(offlineDevList, context);
        lv_unline.setAdapter(offlineAdapter);
        glockAdapter = new DeviceListAdapter(glockDeviceList, context);
        lv_Glock.setAdapter(glockAdapter);
        p02Adapter = new DeviceListAdapter(p02DeviceList, context);
        lv_p02.setAdapter(p02Adapter);
        setCommonSwipeMenuListView(lv_a1);
        setCommonSwipeMenuListView(lv_unline);
        setCommonSwipeMenuListView(lv_Glock);
        setCommonSwipeMenuListView(lv_p02);
        // Menu index follows the order in which setCommonSwipeMenuListView adds items: 0 is
        // rename, 1 is delete. The row comes from the adapter, so after a search the position
        // refers to the filtered list.
        lv_a1.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                a1Lock = (NetDeviceBean.DataBean) a1Adatper.getItem(position);
                switch (index) {
                    case 0:
                        // Rename needs no role check for dtype 11, 13 and 41, while p01 (dtype 1)
                        // needs mdrole 0; any other dtype in this section opens nothing.
                        if (a1Lock.getDtype() == 11) {//A1
                            showEdt(a1Lock, position);
                        } else if (a1Lock.getDtype() == 13) {//BOX
                            showEdt(a1Lock, position);
                        } else if (a1Lock.getDtype() == 41) {//TM
                            showEdt(a1Lock, position);
                        } else if (a1Lock.getDtype() == 1) {
                            type = "p01";
                            if (a1Lock.getMdrole() != 0) {
                                ToastUtil.showToast(context, getString(R.string.qx_error));
                                return false;
                            }
                            showEdt(a1Lock, position);
                        }
                        break;
                    case 1:
                        // A1 delete requires mdrole 1 and Bluetooth on, because showDelA1 resets
                        // the lock over BLE before the server record is removed.
                        if (a1Lock.getDtype() == 11) {//A1
                            if (a1Lock.getMdrole() != 1) {
                                ToastUtil.showToast(context, getString(R.string.cannot_control));
                                return false;
                            }
                            if (!isBleEnable())
                                return false;
                            type = "A1";
                            showDelA1(a1Lock);
                        } else if (a1Lock.getDtype() == 13) {//BOX
                            if (a1Lock.getMdrole() != 1) {
                                ToastUtil.showToast(context, getString(R.string.cannot_control));
                                return false;
                            }
                            BluetoothService.getInstance().disconnectPeripheral();
                            type = "box";
                            showDelByNet(a1Lock, false);
                        } else if (a1Lock.getDtype() == 41) {//TM
                            if (a1Lock.getMdrole() != 0) {
                                ToastUtil.showToast(context, getString(R.string.cannot_control));
                                return false;
                            }
                            if (!isBleEnable())
                                return false;
                            type = "tm";
                            showDelTM(a1Lock);
                        } else if (a1Lock.getDtype() == 1) {//p01
                            if (a1Lock.getMdrole() != 0) {
                                ToastUtil.showToast(context, getString(R.string.qx_error));
                                return false;
                            }
                            BluetoothService.getInstance().disconnectPeripheral();
                            type = "p01";
                            showDelByNet(a1Lock, true);
                        }
                        break;
                }
                // Returning false lets the swipe library close the menu after the tap; the early
                // returns after a refused check close it too.
                return false;
            }
        });
        // Selecting a row stores its MAC under the "spoi" preference and finishes the activity
        // without a result intent.
        lv_a1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetDeviceBean.DataBean dev = (NetDeviceBean.DataBean) a1Adatper.getItem(position);
                SharePrefUtil.putString("spoi",dev.getDmac());
                Logger.d("======devlist==" + dev.getDname() + " " + dev.getDmac());
                finish();
            }
        });
        // Offline locks have no role or Bluetooth check: rename and delete both go straight to the
        // server.
        lv_unline.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                NetDeviceBean.DataBean dev = (NetDeviceBean.DataBean) offlineAdapter.getItem(position);
                switch (index) {
                    case 0:
                        showEdt(dev, position);
                        break;
                    case 1:
                        type = "A2";
                        showDelByNet(dev, false);
                        break;
                }
                return false;
            }
        });
        lv_unline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetDeviceBean.DataBean dev  = (NetDeviceBean.DataBean) offlineAdapter.getItem(position);
                SharePrefUtil.putString("spoi",dev.getDmac());
                Logger.d("======devlist==" + dev.getDname() + " " + dev.getDmac());
                finish();
            }
        });

        // A4-挂锁
        lv_Glock.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                NetDeviceBean.DataBean dev = (NetDeviceBean.DataBean) glockAdapter.getItem(position);
                switch (index) {
                    case 0:
                        showEdt(dev, position);
                        break;
                    case 1:
                        // Padlocks can be deleted only with mdrole 1, while rename is open to any
                        // role.
                        if (dev.getMdrole() != 1) {
                            ToastUtil.showToast(context, getString(R.string.device_glock_cant_del));
                            return false;
                        }
                        type = "A4";
                        showDelByNet(dev, false);
                        break;
                }
                return false;
            }
        });

        lv_Glock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetDeviceBean.DataBean dev = (NetDeviceBean.DataBean) glockAdapter.getItem(position);
                SharePrefUtil.putString("spoi",dev.getDmac());
                Logger.d("======devlist==" + dev.getDname() + " " + dev.getDmac());
                finish();
            }
        });


        lv_p02.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                NetDeviceBean.DataBean dev = (NetDeviceBean.DataBean) p02Adapter.getItem(position);
                switch (index) {
                    case 0:
                        type = "p02";
                        showEdt(dev, position);
                        break;
                    case 1:
                        type = "p02";
                        // The BLE link is dropped first, then the mdrole 0 check decides whether
                        // the net-delete dialog opens.
                        BluetoothService.getInstance().disconnectPeripheral();
                        if (dev.getMdrole() != 0) {
                            ToastUtil.showToast(context, getString(R.string.qx_error));
                            return false;
                        }
                        showDelByNet(dev, true);
                        break;
                }
                return false;
            }
        });

        lv_p02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same selection behaviour as the other sections, without the log line.
                NetDeviceBean.DataBean dev = (NetDeviceBean.DataBean) p02Adapter.getItem(position);
                SharePrefUtil.putString("spoi",dev.getDmac());
                finish();
            }
        });
    }

    void setCommonSwipeMenuListView(SwipeMenuListView listView) {
        // 1 is the library's left-swipe direction, which reveals the menu at the row's right edge.
        listView.setSwipeDirection(1);
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "edit name" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // The item added first gets menu index 0 (rename) and the delete item added next
                // gets index 1, matching the switch cases in initData.
                openItem.setBackground(R.color.text_color_grayc);
                // Both items take their width from the x60 dimension, converted to pixels and
                // truncated to int.
                openItem.setWidth((int) context.getResources().getDimension(R.dimen.x60));
                openItem.setIcon(R.mipmap.change);
                menu.addMenuItem(openItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(R.color.red);
                deleteItem.setWidth((int) context.getResources().getDimension(R.dimen.x60));
                deleteItem.setIcon(R.mipmap.shanchu);
                menu.addMenuItem(deleteItem);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Records where the finger went down; ACTION_MOVE measures its offsets
                        // from here.
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int xx = (int) event.getX();
                        int yy = (int) event.getY();
                        if ((downX - xx) > 10 || (downX - xx) < 10) {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        }

                        // This vertical test runs last, so it decides the outcome. A move of 80 px
                        // or more up or down lets the ScrollView intercept and scroll, and
                        // anything smaller keeps the gesture in the list for swiping. For example,
                        // a touch down at y=300 that moves to y=250 gives 50, so the list keeps
                        // it, while a move to y=200 gives 100, so the ScrollView takes over.
                        if ((downY - yy) >= 80 || (downY - yy) <= -80) {
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clears the shared start point at the end of each gesture.
                        downX = 0;
                        downY = 0;

                        break;
                }
                // Returning false leaves the event to the list itself, so swipe menus and row
                // clicks still work.
                return false;
            }
        });
    }

    //搜索
    void setSearch() {
        // Reaches SearchView's private mSearchPlate field by reflection to make its background
        // transparent. If the field is missing, the exception is only printed and search still
        // works.
        Class<?> argClass = sv_device_name.getClass();
        try {
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            ownField.setAccessible(true);
            View mView = (View) ownField.get(sv_device_name);
            mView.setBackgroundResource(R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sv_device_name.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.d("==========搜索字符:" + newText);
                // All four filtered lists are emptied first, so each query builds its result from
                // the full lists and not from the previous result.
                a1DeviceListSearch.clear();
                offlineDevListSearch.clear();
                glockDeviceListSearch.clear();
                p02DeviceListSearch.clear();
                // An empty query restores every section: new adapters over the full lists replace
                // the fields, and resetList shows or hides each section by its full size.
                if ("".equals(newText)) {
                    a1Adatper = new DeviceListAdapter(a1DeviceList, context);
                    lv_a1.setAdapter(a1Adatper);
                    offlineAdapter = new DeviceListAdapter(offlineDevList, context);
                    lv_unline.setAdapter(offlineAdapter);
                    glockAdapter = new DeviceListAdapter(glockDeviceList, context);
                    lv_Glock.setAdapter(glockAdapter);
                    p02Adapter = new DeviceListAdapter(p02DeviceList, context);
                    lv_p02.setAdapter(p02Adapter);
                    resetList(a1DeviceList, tv_blue, lv_a1);
                    resetList(offlineDevList, tv_unline, lv_unline);
                    resetList(glockDeviceList, tv_glock, lv_Glock);
                    resetList(p02DeviceList, tv_p02, lv_p02);
                    return false;
                }
                // Any other text filters each section on its own and hides sections with no match.
                searchDev(newText, a1DeviceList, a1DeviceListSearch, a1Adatper, tv_blue, lv_a1);
                searchDev(newText, offlineDevList, offlineDevListSearch, offlineAdapter, tv_unline, lv_unline);
                searchDev(newText, glockDeviceList, glockDeviceListSearch, glockAdapter, tv_glock, lv_Glock);
                searchDev(newText, p02DeviceList, p02DeviceListSearch, p02Adapter, tv_p02, lv_p02);
                return false;
            }
        });
    }

    void searchDev(String newText, List<NetDeviceBean.DataBean> list, List<NetDeviceBean.DataBean> listSearch,
                   DeviceListAdapter adapter, TextView tv, SwipeMenuListView lv) {
        // Copies rows whose dname contains the query in all-lowercase or all-uppercase form into
        // listSearch and points the adapter at that list. For example, typing "ab" matches names
        // containing "ab" or "AB". Rows with a null name are skipped, and an empty full list
        // returns early, leaving the section hidden as resetList left it.
        if (list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getDname();
            if (name != null) {
                if (name.contains(newText.toLowerCase()) || name.contains(newText.toUpperCase())) {
                    listSearch.add(list.get(i));
                }
            }
        }
        // The adapter now reads listSearch, which is why getDeviceList later hands it the full
        // list again.
        adapter.updateData(listSearch);
        if (listSearch.size() != 0) {
            tv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the menu bar opens AddDeviceTypeActivity, and onResume reloads
        // the list on return.
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_menu:
                Intent intent = new Intent();
                intent.setClass(context, AddDeviceTypeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 修改设备名称对话框
     */
    private void showEdt(NetDeviceBean.DataBean item, int position) {
        // If a dialog is already built but not on screen, it is shown again with the new name
        // instead of being rebuilt.
        if (edtDialog != null && !edtDialog.isShowing()) {
            edt_msg.setText(item.getDname());
            edtDialog.show();
            return;
        }
        edtDialog = new BaseDialog(context, R.style.MyDialogStyle);
        edtDialog.setContentView(R.layout.dialog_ed_devname);
        // The dialog is not cancelable, so it closes only through its cancel or OK buttons, and
        // both of them set the field to null.
        edtDialog.setCancelable(false);
        tv_msg = edtDialog.findViewById(R.id.dialog_devname_tips);
        tv_msg.setText(getString(R.string.change_lock_name));
        edt_msg = edtDialog.findViewById(R.id.dialog_devname_ed);
        edt_msg.setHint(getString(R.string.edt_lock_name));
        edt_msg.setText(item.getDname());
        RelativeLayout rel_clean = edtDialog.findViewById(R.id.dialog_devname_clean);
        rel_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_msg.setText("");
            }
        });
        RelativeLayout rel_ok = edtDialog.findViewById(R.id.dialog_devname_ok);
        rel_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = edt_msg.getText().toString();
                // An empty name is refused with a toast and the dialog stays open.
                if ("".equals(str)) {
                    ToastUtil.showToast(context, getString(R.string.name_not_empty));
                    return;
                }
                // The dialog is closed and set to null before the request is sent, so the next
                // rename builds a fresh dialog for its own row.
                if (edtDialog != null) {
                    if (edtDialog.isShowing()) {
                        edtDialog.dismiss();
                        edtDialog = null;
                        edt_msg.setText("");
                    }
                }
                // dtype 41, 1 and 2 are renamed through edDevice (PUT), and 11, 13, 14 and 21
                // through changeName (POST); any other dtype sends nothing.
                if (item.getDtype() == 41) {
                    edDevice(item.getDid(), str, item.getDtype(), position);
                } else if (item.getDtype() == 1 | item.getDtype() == 2) {
                    edDevice(item.getDid(), str, item.getDtype(), position);
                } else if (item.getDtype() == 11) {
                    changeName(item.getDid(), str, item.getDtype(), position);
                } else if (item.getDtype() == 13) {
                    changeName(item.getDid(), str, item.getDtype(), position);
                } else if (item.getDtype() == 14) {
                    changeName(item.getDid(), str, item.getDtype(), position);
                } else if (item.getDtype() == 21) {
                    changeName(item.getDid(), str, item.getDtype(), position);
                }
            }
        });

        RelativeLayout rel_cancel = edtDialog.findViewById(R.id.dialog_devname_cancel);
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtDialog != null) {
                    if (edtDialog.isShowing()) {
                        edtDialog.dismiss();
                        edtDialog = null;
                        edt_msg.setText("");
                    }
                }
            }
        });
        edtDialog.show();
    }

    /**
     * 是否删除
     */
    private void showDelA1(NetDeviceBean.DataBean item) {
        // Same reuse rule as showEdt, except that only the message text is reset.
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(getString(R.string.del_lock));
            delDialog.show();
            return;
        }
        delDialog = new BaseDialog(context, R.style.MyDialogStyle);
        delDialog.setContentView(R.layout.dialog_tips_two_btn);
        delDialog.setCancelable(false);
        tv_msg = delDialog.findViewById(R.id.tv_msg);
        tv_msg.setText(getString(R.string.del_lock));
        RelativeLayout rel_check_cancel = delDialog.findViewById(R.id.rel_check_cancel);
        // rel_check_cancel starts the deletion here, while rel_check_call only closes the dialog.
        rel_check_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delDialog != null) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
                // Adds the BluetoothService.msg action, which carries the cleanQuan reset result,
                // at most once until onPause resets register; a failure to register is only
                // logged.
                if(!register) {
                    register = true;
                    try {
                        IntentFilter myIntentFilter = new IntentFilter();
                        myIntentFilter.addAction(BluetoothService.msg);
                        registerReceiver(receiver, myIntentFilter);
                    } catch (Exception e) {
                        Logger.d("=====" + e.getMessage());
                    }
                }
                // The loading state stays up until a handler code, handleA1 or delDevice ends it.
                showLoading(getString(R.string.deling_device));
                // The device type must be set before connecting, because the receiver routes
                // broadcasts by isDevTypeA1 or isDevTypeTM.
                BluetoothService.getInstance().setDevTypeA1();
                connectDevice(item.getDmac());
            }
        });
        RelativeLayout rel_check_call = delDialog.findViewById(R.id.rel_check_call);
        rel_check_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delDialog != null) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            }
        });
        delDialog.show();
    }

    /**
     * Asks for confirmation in DialogUtil's dialog. On confirm it records the lock in delTMLock,
     * marks the BLE type as TM and connects, after which handleTM drives the reset and the server
     * delete.
     */
    private void showDelTM(final NetDeviceBean.DataBean tmLock) {
        DialogUtil.showCommonTipsDialog(this, null, getString(R.string.tm_del_lock_tips), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissBaseDialog();
                showLoading(getString(R.string.deling_device));
                delTMLock = tmLock;
                BluetoothService.getInstance().setDevTypeTM();
                connectDevice(delTMLock.getDmac());
            }
        });
    }

    /**
     * 网络删除设备
     */
    private void showDelByNet(NetDeviceBean.DataBean item, boolean net) {
        // Used by the BOX, p01, offline, padlock and p02 deletes; a built dialog that is hidden is
        // reused, and only its message text is reset.
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(getString(R.string.del_lock));
            delDialog.show();
            return;
        }
        delDialog = new BaseDialog(context, R.style.MyDialogStyle);
        delDialog.setContentView(R.layout.dialog_tips_two_btn);
        delDialog.setCancelable(false);
        tv_msg = delDialog.findViewById(R.id.tv_msg);
        tv_msg.setText(getString(R.string.del_lock));
        RelativeLayout rel_check_cancel = delDialog.findViewById(R.id.rel_check_cancel);
        rel_check_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delDialog != null) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
                // With net true (p01 and p02) the P01 link is dropped and delP01Device sends a
                // DELETE. With net false the BluetoothService link is closed and delDevice posts
                // with the row's dusrtype.
                if (net) {
                    P01MsgHandle.disConnectP01();
                    delP01Device(item.getDid());
                } else {
                    BluetoothService.getInstance().disconnectPeripheral();
                    BluetoothService.getInstance().close();
                    delDevice(item.getDid(), item.getDusrtype());
                }
            }
        });
        RelativeLayout rel_check_call = delDialog.findViewById(R.id.rel_check_call);
        rel_check_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delDialog != null) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            }
        });
        delDialog.show();
    }

    public void connectDevice(String mac) {
        // Clears BluetoothService.needSend before starting the connect task, and hands the task
        // this activity's handler, whose codes 10 and 20 end the attempt with a toast.
        BluetoothService.needSend = false;
        ConnectBleTask.connectDevice(mac, handler);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is routed by the device type set before connecting; the two checks
            // are independent, so every handler whose type check passes sees the intent.
            if(BluetoothService.getInstance().isDevTypeA1()){
                handleA1(intent);
            }
            if(BluetoothService.getInstance().isDevTypeTM()){
                handleTM(intent);
            }
        }
    };

    void handleA1(Intent intent) {
        // On a connection status the connect task is stopped. "true" sends the A1 reset command
        // 500 ms later, and any other value ends loading with a connect-failed toast.
        if (intent.getAction().equals(BluetoothService.action)) {
            ConnectBleTask.stopConnectTask();
            String status = intent.getStringExtra("status");
            if (status.equals("true")) {
                // The delayed command runs on handler and uses a1Lock's mcode, so a1Lock must
                // still be the lock chosen for deletion.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothService.getInstance().sendOrder(A1LockCmdBuilder.ResetLock(a1Lock.getMcode()));
                    }
                }, 500);
            } else {
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.connect_text6));
            }
        }
        if (intent.getAction().equals(BluetoothService.msg)) {
            // A cleanQuan of "1" means the reset succeeded and the server delete follows, "0" ends
            // the flow as a reset failure, and messages without cleanQuan are ignored here.
            if (intent.getStringExtra("cleanQuan") != null) {
                if ("1".equals(intent.getStringExtra("cleanQuan"))) {
                    delDevice(a1Lock.getDid(), a1Lock.getDusrtype());
                } else if ("0".equals(intent.getStringExtra("cleanQuan"))) {//重置失败
                    ConnectBleTask.stopConnectTask();
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.device_reset_f));
                }
            }
        }
    }

    void handleTM(Intent intent) {
        // Four outcomes move the TM delete along. A connection sends the reset with the lock's BLE
        // name, the saved userID and its public key. A failed connection, a write timeout or
        // TM_RESET_LOCK_FAIL ends it with a toast, and TM_RESET_LOCK_SUCCESS deletes the server
        // record.
        if (intent.getAction().equals(BluetoothService.action)) {
            ConnectBleTask.stopConnectTask();
            String status = intent.getStringExtra("status");
            if (status.equals("true")) {
                // userID falls back to an empty string when it was never saved.
                String userId = SharePrefUtil.getString("userID", "");
                TmcMsgHandle.delDevReset(delTMLock.getDbtname(), userId, delTMLock.getPublickey());
            } else {
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.ble_state_disconnect));
            }
        }
        if (intent.getAction().equals(BluetoothService.writeTimeoutAction)) {
            // A write timeout drops both the BLE link and the connect task before ending the
            // loading state.
            BluetoothService.getInstance().disconnectPeripheral();
            ConnectBleTask.stopConnectTask();
            stopLoading();
            ToastUtil.showToast(context, getString(R.string.control_fail));
        }
        if (intent.getAction().equals("TM_RESET_LOCK_FAIL")) {
            ConnectBleTask.stopConnectTask();
            stopLoading();
            ToastUtil.showToast(context, getString(R.string.device_reset_f));
        }
        if (intent.getAction().equals("TM_RESET_LOCK_SUCCESS")) {
            ConnectBleTask.stopConnectTask();
            delTmDevice(delTMLock.getDid());
        }
    }

    public void delTmDevice(String did) {
        // Sends an OkGo DELETE with the did as JSON to delDeviceTH, with the token and member id
        // from preferences in the query string. On success it ends loading, drops the link and
        // reloads the list when isSuccess is 1; any other result goes to Util.getError.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("delDevice====" + jsonObject.toString());
        String url = P01Url.delDeviceTH + token + "&mid=" + mid;
        // the token is left out of the log
        Logger.d("delDeviceurl====" + P01Url.delDeviceTH + "***&mid=" + mid);
        DeleteRequest<String> request = OkGo.<String>delete(url)
                .upJson(jsonObject.toString());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back====" + response.body());
                stopLoading();
                BluetoothService.getInstance().disconnectPeripheral();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.del_success));
                    getDeviceList();
                } else {
                    Util.getError(responses.getErrorCode());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // If the activity is finishing, an error leaves the BLE and loading state
                // untouched.
                if (isFinishing()) {
                    return;
                }
                BluetoothService.getInstance().disconnectPeripheral();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    public void delP01Device(String did) {
        // Same request shape as delTmDevice but against delDevice. It does not end the loading
        // state on success, since the net path in showDelByNet never shows it.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("delDevice====" + jsonObject.toString());
        String url = P01Url.delDevice + token + "&mid=" + mid;
        // the token is left out of the log
        Logger.d("delDeviceurl====" + P01Url.delDevice + "***&mid=" + mid);
        DeleteRequest<String> request = OkGo.<String>delete(url)
                .upJson(jsonObject.toString());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delDevice back====" + response.body());
                BluetoothService.getInstance().disconnectPeripheral();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.del_success));
                    getDeviceList();
                } else {
                    Util.getError(responses.getErrorCode());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (isFinishing()) {
                    return;
                }
                BluetoothService.getInstance().disconnectPeripheral();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    /**
     * 删除门锁
     */
    private void delDevice(String dId, int dUserType) {
        // Shows loading itself, then posts did and dusrtype (an int in the JSON) to apiDeviceDel
        // through the app's shared Volley queue.
        showLoading(getString(R.string.deling_device));
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", dId);
        map.put("dusrtype", dUserType);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====s:" + jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceDel + token + "&mid=" + mid,
                jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject j) {
                        // Both outcomes stop the connect task and the loading state, which also
                        // ends the A1 BLE flow that led here.
                        ConnectBleTask.stopConnectTask();
                        stopLoading();
                        Logger.d("=====删除设备:" + j.toString());
                        Responses responses = new Gson().fromJson(j.toString(), Responses.class);
                        if (responses.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.del_success));
                            getDeviceList();
                            // Only the A1 flow keeps the BLE link open up to this point; the
                            // net-delete path closed it before posting.
                            if ("A1".equals(type)) {
                                BluetoothService.getInstance().disconnectPeripheral();
                                BluetoothService.getInstance().close();
                            }
                        } else {
                            Util.getError(responses.getErrorCode());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ConnectBleTask.stopConnectTask();
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 修改门锁名称
     */

    public void edDevice(String dId, final String dName, int type, int position) {
        // Renames through an OkGo PUT of did and dname. The int parameter type hides the String
        // field of the same name, and on success it picks the adapter that renames the row at
        // position: 1, 11, 13 and 41 go to the first section, 2 to p02, 14 to padlocks and 21 to
        // offline.
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", dId);
        map.put("dname", dName);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("edDevice====" + jsonObject.toString());
        String url = P01Url.editDevice + token + "&mid=" + mid;
        // the token is left out of the log
        Logger.d("edDeviceurl====" + P01Url.editDevice + "***&mid=" + mid);
        PutRequest<String> request = OkGo.<String>put(url)
                .upJson(jsonObject.toString());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("editDevice====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // The shared edit text is cleared on every response, because a later showEdt may
                // reuse the dialog that owns it.
                edt_msg.setText("");
                if (responses.getIsSuccess() == 1) {
                    if (type == 1
                            || type == 11 || type == 13 || type == 41) {
                        a1Adatper.updateName(dName, position);
                    } else if (type == 2) {
                        p02Adapter.updateName(dName, position);
                    } else if (type == 14) {
                        glockAdapter.updateName(dName, position);
                    } else if (type == 21) {
                        offlineAdapter.updateName(dName, position);
                    }
                    ToastUtil.showToast(context, getString(R.string.change_success));
                } else {
                    Util.getError(responses.getErrorCode().toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (isFinishing()) {
                    return;
                }
                edt_msg.setText("");
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    /**
     * 修改门锁名称
     */
    private void changeName(String dId, final String dName, int type, int position) {
        // Volley POST counterpart of edDevice against apiDeviceUpdate; it chooses the adapter by
        // dtype the same way, except that 41 is not listed.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", dId);
        map.put("dname", dName);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====s:" + jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceUpdate + token + "&mid=" + mid,
                jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject j) {
                        Logger.d("=====修改:" + j.toString());
                        Responses responses = new Gson().fromJson(j.toString(), Responses.class);
                        edt_msg.setText("");
                        if (responses.getIsSuccess() == 1) {
                            if (type == 1
                                    || type == 11 || type == 13) {
                                a1Adatper.updateName(dName, position);
                            } else if (type == 2) {
                                p02Adapter.updateName(dName, position);
                            } else if (type == 14) {
                                glockAdapter.updateName(dName, position);
                            } else if (type == 21) {
                                offlineAdapter.updateName(dName, position);
                            }
                            ToastUtil.showToast(context, getString(R.string.change_success));
                        } else {
                            Util.getError(responses.getErrorCode().toString());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                edt_msg.setText("");
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        // GETs listDeviceWithThird with the token and member id, then rebuilds all four sections
        // from the reply.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        String url = P01Url.listDeviceWithThird + token + "&mid=" + mid;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject j) {
                        NetDeviceBean netDeviceBean = new Gson().fromJson(j.toString(), NetDeviceBean.class);
                        Logger.d("=====获取设备列表list:" + j.toString());
                        if (netDeviceBean.getIsSuccess() == 1) {
                            // Full and filtered lists are cleared together, so this reply replaces
                            // any filtered view.
                            if (a1DeviceList.size() != 0) {
                                a1DeviceList.clear();
                                a1DeviceListSearch.clear();
                            }
                            if (offlineDevList.size() != 0) {
                                offlineDevList.clear();
                                offlineDevListSearch.clear();
                            }
                            if (glockDeviceList.size() != 0) {
                                glockDeviceList.clear();
                                glockDeviceListSearch.clear();
                            }
                            if (p02DeviceList.size() != 0) {
                                p02DeviceList.clear();
                                p02DeviceListSearch.clear();
                            }
                            // Rows are split by dtype: 11, 13, 41 and 1 go to the first section, 2
                            // to p02 and 14 to padlocks. dtype 21 goes to offline only when
                            // dusrtype is 1, and any other row is dropped; for example, dtype 21
                            // with dusrtype 2 shows nowhere.
                            for (int i = 0; i < netDeviceBean.getData().size(); i++) {
                                if (netDeviceBean.getData().get(i).getDtype() == 11
                                        || netDeviceBean.getData().get(i).getDtype() == 13
                                        || netDeviceBean.getData().get(i).getDtype() == 41
                                        || netDeviceBean.getData().get(i).getDtype() == 1) {//A1

                                    a1DeviceList.add(netDeviceBean.getData().get(i));
                                } else if (netDeviceBean.getData().get(i).getDtype() == 2) {
                                    //p02
                                    p02DeviceList.add(netDeviceBean.getData().get(i));
                                } else if (netDeviceBean.getData().get(i).getDtype() == 14) {
                                    //挂锁
                                    glockDeviceList.add(netDeviceBean.getData().get(i));
                                } else if (netDeviceBean.getData().get(i).getDtype() == 21
                                        && netDeviceBean.getData().get(i).getDusrtype() == 1) {
                                    offlineDevList.add(netDeviceBean.getData().get(i));
                                }
                            }
                            // The filtered copies start out equal to the full lists.
                            a1DeviceListSearch.addAll(a1DeviceList);
                            offlineDevListSearch.addAll(offlineDevList);
                            glockDeviceListSearch.addAll(glockDeviceList);
                            p02DeviceListSearch.addAll(p02DeviceList);
                            Logger.d("======A1-P0-Tm" + a1DeviceList.size());
                            Logger.d("======离线锁" + offlineDevList.size());
                            Logger.d("======挂锁" + glockDeviceList.size());
                            Logger.d("======p02" + p02DeviceList.size());
                            resetList(a1DeviceList, tv_blue, lv_a1);
                            resetList(offlineDevList, tv_unline, lv_unline);
                            resetList(glockDeviceList, tv_glock, lv_Glock);
                            resetList(p02DeviceList, tv_p02, lv_p02);
                            // Adapters are pointed back at the full lists, undoing any earlier
                            // searchDev, while the text in the search box is left as typed.
                            a1Adatper.updateData(a1DeviceList);
                            offlineAdapter.updateData(offlineDevList);
                            glockAdapter.updateData(glockDeviceList);
                            p02Adapter.updateData(p02DeviceList);
                        } else {
                            Util.getError(netDeviceBean.getErrorCode().toString());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed list request leaves the current sections as they were.
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    void resetList(List<NetDeviceBean.DataBean> list, TextView tv, SwipeMenuListView lv) {
        // Shows a section's title and list only when the list has rows; zero rows hide both with
        // GONE so they take no space.
        if (list.size() != 0) {
            tv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
        }
    }
}
