/*
 * Sets up the process and holds its shared state. onCreate stores the instance and the application
 * context in statics, applies the saved language, starts logging, MMKV, OkGo, Tuya and the WeChat
 * API, and registers a receiver for Bluetooth on/off changes. Other classes read this state
 * through the static getters and the public fields userNo, api and language. It also keeps a list
 * of open activities, so screens can be finished by class name or all at once. A Volley queue is
 * created only when the first request arrives.
 */
package com.calretor.application;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calretor.ble.BlueToothStateReceiver;
import com.calretor.util.AppLanguageUtils;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.lzy.okgo.OkGo;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tuya.smart.sdk.TuyaSdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {
    //微信 AppID (placeholder: the sources hold no id)
    public static final String APP_ID = "wx0000000000000000";

    private static MyApplication instance;
    private static Context context;
    /**
     * 当前锁的用户编号, set by MainActivity for the selected lock.
     */
    public static String userNo = "";
    public static IWXAPI api;
    public static String language = "";

    private RequestQueue requestQueue;
    private List<Activity> activityList = new ArrayList<>();
    private String lockName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // These two are set first, so getInstance and getContext return this process's objects
        // from here on. Both are null until onCreate runs.
        instance = this;
        context = getApplicationContext();
        Logger.addLogAdapter(new AndroidLogAdapter());
        language = SharePrefUtil.getString("language", "");
        // The saved language (none yet: the device's); BaseActivity takes its key from these resources
        AppLanguageUtils.changeAppLanguage(this, AppLanguageUtils.getSupportLanguage(language));
        MMKV.initialize(this);
        MyMMKVLog.inti();
        OkGo.getInstance().init(this);
        TuyaSdk.init(this);
        // The API object and registerApp use the same APP_ID, so calls made through api go out
        // under that id.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        registerReceiver(new BlueToothStateReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request and reused for every later one. It is made with
        // the application context rather than an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes the open activities of that class, e.g. "DeviceListActivity".
     */
    public void removeActivity(String simpleName) {
        // An explicit Iterator lets matches be removed while walking the list. Calling remove on
        // the list inside a for-each loop would throw ConcurrentModificationException. Every
        // activity whose class name matches is finished, not just the first one.
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * Finishes every activity.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // The list is emptied only after the loop, because clearing it while iterating would break
        // the iteration.
        activityList.clear();
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    /**
     * Head of the shared password texts: the current lock's name.
     */
    public String getShearHead() {
        // Example: after setLockName("Door") this returns 【Door】.
        return "【" + lockName + "】";
    }
}
