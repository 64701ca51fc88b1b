/*
 * Base screen for the app's activities. On creation it builds new device service objects, fixes
 * the window orientation and status bar colour, registers itself with the application, and listens
 * for connectivity changes until it is destroyed. A foreground flag toggled in onResume and
 * onPause decides whether a network-loss toast appears. Subclasses call isBleEnable before
 * Bluetooth work; it checks the adapter, both location permissions and GPS in turn, and shows a
 * tips dialog on the first failure. A lazily built loading dialog and a reused alert builder serve
 * all calls, so showLoading and stopLoading act on the same instance.
 */
package com.calretor.gb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calretor.application.MyApplication;
import com.calretor.application.NetWorkChangReceiver;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.box.BoxServer;
import com.calretor.ble.glock.GlockService;
import com.calretor.ble.p01.P01Service;
import com.calretor.ble.tm.TmService;
import com.calretor.gb.p01.P01RecordActivity;
import com.calretor.gb.p02.modle.P02Service;
import com.calretor.util.AppLanguageUtils;
import com.calretor.util.GpsUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;

public class BaseActivity extends FragmentActivity {
    /**
     * Private with no writer, so onCreate always takes the portrait branch.
     */
    private boolean isAllowScreenRoate = true;
    /**
     * Matched in onActivityResult, where any result for this code recreates the activity so
     * attachBaseContext applies the language again.
     */
    private static final int CHANGE_LANGUAGE_REQUEST_CODE = 1;
    /**
     * Public so subclasses can reach them; each onCreate assigns newly constructed objects to
     * these fields.
     */
    public P01Service p01Service;
    public P02Service p02Service;
    public GlockService glockService;
    public TmService tmService;
    public BoxServer boxServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glockService = new GlockService();
        p01Service = new P01Service();
        p02Service = new P02Service();
        tmService = new TmService();
        boxServer = new BoxServer();
        // Runs before any content is set; below Lollipop the helper leaves the status bar
        // unchanged.
        setWindowStatusBarColor(this, R.color.gray_99);
        if (!isAllowScreenRoate) {
            // 横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {// 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        MyApplication.getInstance().addActivity(BaseActivity.this);
        // Must run in onCreate because onDestroy unregisters netWorkChangReceiver unconditionally.
        registerReceiver();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the language key from the incoming context, since this activity's own resources
        // are not attached yet, and hands the wrapped context to the superclass.
        final String language = newBase.getString(R.string.app_language_pref_key);
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, language));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode is checked, so even a cancelled result triggers recreate.
        if (requestCode == CHANGE_LANGUAGE_REQUEST_CODE) {
            recreate(); //recreate此Activity
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read by the network callback so the disconnect toast appears only while this screen is
        // in front.
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        unregisterReceiver(netWorkChangReceiver);
    }

    /**
     * False until the first onResume; package-private so the anonymous callback below can read it.
     */
    boolean isForeground = false;

    private NetWorkChangReceiver netWorkChangReceiver;

    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkChangReceiver = new NetWorkChangReceiver();
        netWorkChangReceiver.setNetCallback(new NetWorkChangReceiver.NetCallback() {
            @Override
            public void onDisConnect() {
                if (isForeground) {
                    ToastUtil.showToastLong(BaseActivity.this, getString(R.string.request_fail));
                }
            }
        });
        // Registered on this activity's context, so its lifetime ends with the unregister in
        // onDestroy.
        registerReceiver(netWorkChangReceiver, filter);
    }

    /**
     * Any exception, such as a missing colour resource, is printed and swallowed so a theming
     * failure does not propagate to the caller.
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorResId));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog variant that resolves the colour through the dialog's own context; a null window
     * causes a NullPointerException that the catch absorbs.
     */
    public static void setWindowStatusBarColor(Dialog dialog, int colorResId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(dialog.getContext().getResources().getColor(colorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断用户是否授予权限
     *
     * @param permission
     * @return true表示没有此权限，false表示有此权限
     */
    protected boolean lacksPermission(String permission) {
        // Only PERMISSION_DENIED counts as lacking, so any other state reads as granted.
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * @return true 打开
     */
    public boolean isBleEnable() {
        // Checks run in a fixed order and stop at the first failure, so at most one dialog appears
        // per call; with Bluetooth and GPS both off, only the Bluetooth prompt is shown.
        if (!BluetoothService.getInstance().isOpenBle()) {
            showTipsDialog(getString(R.string.open_blue));
            return false;
        }
        // Coarse and fine location are checked separately but share one prompt text.
        if (lacksPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showTipsDialog(getString(R.string.check_ble_dialog_dingwei));
            return false;

        }
        if (lacksPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showTipsDialog(getString(R.string.check_ble_dialog_dingwei));
            return false;

        }
        if (!GpsUtil.isOPen(this)) {
            showTipsDialog(getString(R.string.check_ble_dialog_opengps));
            return false;

        }
        return true;
    }

    /**
     * 获取手机权限和蓝牙权限
     */
    protected String getStateInfo() {
        // Reports the same four conditions isBleEnable tests, but never stops early or shows
        // dialogs; sections are appended directly into one string.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("厂商:" + Build.BRAND + "型号:" + Build.MODEL).append("Android version：" + android.os.Build
                .VERSION.SDK_INT + "app版本：" + Util.getVersionName(this));
        if (BluetoothService.getInstance().isOpenBle()) {
            stringBuilder.append("蓝牙已开启");
        } else {
            stringBuilder.append("蓝牙关闭");
        }
        if (lacksPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            stringBuilder.append("ACCESS_COARSE_LOCATION 禁止");
        } else {
            stringBuilder.append("ACCESS_COARSE_LOCATION 已授权");
        }
        if (lacksPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            stringBuilder.append("ACCESS_FINE_LOCATION 禁止");
        } else {
            stringBuilder.append("ACCESS_FINE_LOCATION 已授权");
        }
        if (GpsUtil.isOPen(this)) {
            stringBuilder.append("Gps 打开");
        } else {
            stringBuilder.append("Gps 没打开");
        }
        return stringBuilder.toString();

    }

    /**
     * Cached after the first showTipsDialog so the title and button are set once; each call still
     * creates a new dialog from it.
     */
    private AlertDialog.Builder mBuilder;

    /**
     * 提示弹窗
     *
     * @param content
     */
    public void showTipsDialog(final String content) {
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
            mBuilder.setCancelable(true);
            mBuilder.setTitle(getString(R.string.check_ble_dialog_tips));
            mBuilder.setMessage(content);
            mBuilder.setPositiveButton(getString(R.string.check_ble_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Reset on every call because the cached builder still holds the message from the first
        // call.
        mBuilder.setMessage(content);
        // create() yields a fresh AlertDialog each time, so repeated calls can stack several
        // visible dialogs.
        mBuilder.create().show();
    }

    /**
     * Null until the first showLoading and again after stopLoading dismisses it; while it is
     * non-null, tv_msg points into its layout.
     */
    private Dialog loadingDialog;

    /**
     * 加载进度弹窗
     */
    public void showLoading(String msg) {
        // Reuses the existing dialog and updates only its text; the cancel behaviour chosen at
        // creation stays unchanged.
        if (loadingDialog != null) {
            tv_msg.setText(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog = new BaseDialog(this, R.style.MyDialogStyle);
            loadingDialog.setContentView(R.layout.dialog_connecting);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Only the recording screen, matched by simple class name, lets Back cancel the
            // loader, which also drops the BLE connection through onKeyListener.
            if (BaseActivity.this.getClass().getSimpleName().equals(P01RecordActivity.class.getSimpleName())) {
                loadingDialog.setCancelable(true);
                loadingDialog.setOnKeyListener(onKeyListener);
            } else {
                loadingDialog.setCancelable(false);
                loadingDialog.setOnKeyListener(null);
            }
            // Looked up after setContentView, since the view does not exist before the layout is
            // inflated.
            tv_msg = loadingDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            loadingDialog.show();
        }
    }

    TextView tv_msg;

    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {//监听返回键
            // Acts on key-down only, so one Back press triggers one disconnect; returning false
            // lets the dialog's own cancel handling still run.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                stopLoading();
                BluetoothService.getInstance().disconnectPeripheral();
                return false;
            }
            return false;
        }
    };

    public void stopLoading() {
        if (loadingDialog != null) {
            // Only a showing dialog is dismissed and released; a dialog hidden another way stays
            // cached and is shown again by the next showLoading.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

    }

    /**
     * 获取方法和行号
     */
    public String callMethodAndLine() {
        // Frame 0 is this method, 1 its caller and 2 the caller's caller, so if bar in Foo.java
        // calls log, which calls this, the result is "(Foo.java:N):-->>bar", where N is bar's
        // line.
        final StackTraceElement stackTraceElement = new Exception().getStackTrace()[2];
        String result = "(" + stackTraceElement.getFileName();//文件名
        result += ":" + stackTraceElement.getLineNumber() + ")";//行号
        return result + ":-->>" + stackTraceElement.getMethodName();//方法名
    }
}
