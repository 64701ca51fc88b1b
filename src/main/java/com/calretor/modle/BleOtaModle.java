/*
 * Downloads a firmware zip from a given URL into the app's external files folder, then updates a
 * Bluetooth device over Nordic DFU using the MAC address and name given to the constructor.
 * downloadZip sets zipPath, and its success callback starts otaUpdate, which reads that path,
 * registers the progress listener and starts DfuService. The listener drives one horizontal
 * progress dialog and ends with a success or failure alert. The host must call onDestroy when it
 * goes away, to unregister the listener and close the dialogs.
 */
package com.calretor.modle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Window;

import com.calretor.application.MyApplication;
import com.calretor.gb.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.orhanobut.logger.Logger;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class BleOtaModle {

    private Activity activity;
    private ProgressDialog dialog;
    private AlertDialog.Builder mBuilder;
    private String mac;
    private String saveName = "";
    /**
     * Resolved per instance from the application object, so the application must exist before
     * construction.
     */
    private String saveDir = MyApplication.getInstance().getExternalFilesDir("").getAbsolutePath();         //固件下载的路径
    /**
     * Set by downloadZip and read by otaUpdate, so a download must finish before the update
     * starts.
     */
    private String zipPath;
    private String dName;
    private Dialog tipsDialog;

    public BleOtaModle(Activity activity, String deviceName, String mac) {
        this.activity = activity;
        this.dName = deviceName;
        this.mac = mac;
        initDialog(activity, "");
    }

    /**
     * The object must not be used after this, because the listener and showTipsDialog read the
     * now-null activity field.
     */
    public void onDestroy() {
        DfuServiceListenerHelper.unregisterProgressListener(activity, mDfuProgressListener);
        dimissProgreDialog();
        dimissTipsDialog();
        activity = null;
    }

    /**
     * The file name is the last path segment of the URL; e.g. a URL ending in /fw/v2.zip saves as
     * v2.zip, and a URL ending in "/" gives an empty name.
     */
    public void downloadZip(Activity activity, String otaUrl) {
        String[] names = otaUrl.split("/");
        saveName = names[names.length - 1];
        zipPath = saveDir + File.separator + saveName;
        File file = new File(zipPath);
        // Deletes any earlier copy so the download writes a fresh file.
        if (file.exists()) {
            file.delete();
        }
        Logger.d("=====saveDir " + zipPath);
        GetRequest request = OkGo.get(otaUrl)
                .tag(activity);
        request.execute(new FileCallback(saveDir, saveName) {
            @Override
            public void downloadProgress(Progress progress) {
                // Same percentage as the app download, e.g. 512 of 2048 bytes gives 25.
                int start = (int) (progress.currentSize * 100 / progress.totalSize);
                Logger.d("=====" + start);
                updateProgress(activity.getString(R.string.app_update_download_tips), start);
            }

            // The DFU starts only after the zip is fully written to zipPath.
            @Override
            public void onSuccess(Response<File> response) {
                Logger.d("=====下载成功");
                //下载成功 开始升级
                otaUpdate(activity, dName, mac);
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                //下载出错
                Logger.d("=====下载失败" + response.getException().getMessage());
                // On failure the progress dialog stays open, showing the failure text at 0 rather
                // than closing.
                updateProgress(activity.getString(R.string.app_update_download_fail), 0);
            }
        });

    }

    /**
     * Bonding is not kept, and the device sends a receipt notification after every 10 packets to
     * pace the transfer.
     */
    private void otaUpdate(Activity activity, String deviceName, String address) {
        final DfuServiceInitiator starter = new DfuServiceInitiator(address).setDeviceName(deviceName).setKeepBond(false)
                .setPacketsReceiptNotificationsEnabled(true).setPacketsReceiptNotificationsValue(10);
        //Android8.0开始后台少了不少东西 这里要处理下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8+ the service runs without foreground status and with its notification
            // disabled.
            starter.setForeground(false);
            starter.setDisableNotification(true);
        }
        // Turns on the library's experimental buttonless Secure DFU option before starting.
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(zipPath);
        // The listener is registered before start so no early events are missed.
        DfuServiceListenerHelper.registerProgressListener(activity, mDfuProgressListener);
        // DfuService is the concrete service class the library runs.
        starter.start(activity, DfuService.class);

        updateProgress(activity.getString(R.string.ota_dialog_start_update), 0);
    }

    /**
     * Maps DFU events for any device onto the shared progress dialog and result alerts; it reads
     * the activity field, so it relies on onDestroy not having run yet.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            Logger.d("======duf:已连接 " + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Logger.d("======duf:开始升级" + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Logger.d("======duf:" + deviceAddress + " 进度： " + percent);
            // The library's percent is passed straight to the dialog, which uses the same 0–100
            // range.
            updateProgress(activity.getString(R.string.ota_dialog_start_update), percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Logger.d("======duf:onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Logger.d("======duf:onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Logger.d("======duf:连接断开");
            // A disconnect only closes the progress dialog; the success or failure alert comes
            // from the completion, abort or error events.
            dimissProgreDialog();
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Logger.d("======duf:升级完成");
            dimissProgreDialog();
            showTipsDialog(activity.getString(R.string.ota_dialog_update_success));
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Logger.d("======duf:升级出错");
            dimissProgreDialog();
            showTipsDialog(activity.getString(R.string.ota_dialog_update_fail));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Logger.d("======duf: 升级失败" + message);
            dimissProgreDialog();
            showTipsDialog(activity.getString(R.string.ota_dialog_update_fail));
        }
    };

    /**
     * Built once and then reused, so the positive-button listener from the first call stays in
     * place on later calls.
     */
    public void showOtaTipsDialog(final Activity activity, DialogInterface.OnClickListener callBackOtaCallBack) {
        if (tipsDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setTitle(activity.getString(R.string.ota_dialog_tips));
            alertDialogBuilder.setMessage(activity.getString(R.string.ota_dialog_info));
            alertDialogBuilder.setPositiveButton(activity.getString(R.string.check_ble_dialog_ok), callBackOtaCallBack);
            alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            tipsDialog = alertDialogBuilder.create();
        }
        tipsDialog.show();
    }

    public void dimissTipsDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
    }

    /**
     * The builder is cached but a new dialog is created on every call, so repeated results stack
     * separate alerts.
     */
    public void showTipsDialog(String tips) {
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setCancelable(true);
            mBuilder.setTitle(activity.getString(R.string.check_ble_dialog_tips));
            mBuilder.setMessage(tips);
            mBuilder.setPositiveButton(activity.getString(R.string.check_ble_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Reset on every call because the cached builder still holds the message from the first
        // call.
        mBuilder.setMessage(tips);
        mBuilder.create().show();
    }

    /**
     * Starts with an empty message; updateProgress sets the real text each time.
     */
    private void initDialog(Activity activity, String tips) {
        dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(tips);
    }

    private void updateProgress(String msg, int progress) {
        if (dialog == null) return;
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.setMessage(msg);
        dialog.setProgress(progress);

    }

    private void dimissProgreDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
