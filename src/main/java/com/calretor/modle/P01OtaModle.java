/*
 * Downloads a zip file from a URL into the app's external files directory while a horizontal
 * progress dialog shows the percentage. On success it passes that file's path and the device
 * address given to the constructor to P01OTA, setting the path first and then connecting. Callers
 * also get two other dialogs: a cached confirm dialog whose positive button runs a caller-supplied
 * listener, and a plain message dialog. A callback registered through setCallBack is handed to
 * P01OTA. onDestroy dismisses the dialogs, detaches the callback, disconnects and drops the P01OTA
 * instance, so no other method should be called after it.
 */
package com.calretor.modle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Window;

import com.calretor.application.MyApplication;
import com.calretor.ble.p01.P01OTA;
import com.calretor.gb.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.io.File;

public class P01OtaModle {
    private String mac;
    private P01OTA p01OTA;
    private Activity activity;
    private String zipPath;
    private String saveName = "";
    /**
     * Resolved once per instance from the application's external files directory with an empty
     * type, which is that directory's root; every download is written here.
     */
    private String saveDir = MyApplication.getInstance().getExternalFilesDir("").getAbsolutePath();
    /**
     * Created by the constructor and reused for both the download progress and the
     * download-failure message.
     */
    private ProgressDialog dialog;
    /**
     * Kept after the first showTipsDialog call, so later calls only replace the message.
     */
    private AlertDialog.Builder mBuilder;
    private Dialog tipsDialog;

    /**
     * The progress dialog is built here and bound to this activity, so updateProgress finds one
     * from the start; the P01OTA instance has no callback until setCallBack is called.
     */
    public P01OtaModle(Activity activity, String mac) {
        this.activity = activity;
        this.mac = mac;
        p01OTA = new P01OTA();
        initDialog(activity, "");
    }

    /**
     * Dialogs are dismissed before the activity reference is cleared, and the callback is detached
     * before disconnecting; once p01OTA is null, otaUpdate and setCallBack would throw
     * NullPointerException.
     */
    public void onDestroy() {
        dimissProgreDialog();
        dimissTipsDialog();
        activity = null;
        p01OTA.setOtaCallback(null);
        p01OTA.disconnectDevice();
        p01OTA = null;
    }

    /**
     * The file name is the text after the last slash, e.g. a URL ending in /fw/p01.zip saves to
     * saveDir/p01.zip; any existing file of that name is deleted first so no leftover copy
     * remains. The request is tagged with the activity so it can be cancelled by that tag.
     */
    public void downloadZip(final Activity activity, String url) {
        String[] list = url.split("/");
        saveName = list[list.length - 1];
        zipPath = saveDir + File.separator + saveName;
        File file = new File(zipPath);
        if (file.exists()) file.delete();
        Logger.d("=====saveDir " + zipPath);
        OkGo.<File>get(url)
                .tag(activity)
                .execute(new FileCallback(saveDir, saveName) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        // Multiplying by 100 in a long before dividing keeps the percentage exact,
                        // e.g. 512000 of 2048000 bytes gives 51200000 / 2048000 = 25; dividing
                        // first would give 0 until the download completes.
                        long byte0 = progress.currentSize * 100;
                        int num = (int) (byte0 / progress.totalSize);
                        Logger.d("=====" + num);
                        // The first progress event opens the dialog, since updateProgress shows it
                        // when hidden.
                        updateProgress(activity.getString(R.string.app_update_download_tips), num);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        Logger.d("=====下载成功");
                        // The dialog is closed before the update starts; the address used is the
                        // one given to the constructor.
                        dimissProgreDialog();
                        otaUpdate(mac, zipPath);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        Logger.d("=====下载失败" + response.getException().getMessage());
                        // The dialog stays open showing the failure text with the bar reset to 0;
                        // nothing retries the download.
                        updateProgress(activity.getString(R.string.app_update_download_fail), 0);
                    }
                });
    }

    /**
     * The file path is set on P01OTA before connect is called; this method uses its mac argument,
     * not the field.
     */
    public void otaUpdate(String mac, String file_path) {
        p01OTA.setOTA_FilePath(file_path);
        p01OTA.connectDevice(mac);
    }

    /**
     * Must be called before onDestroy, which nulls p01OTA.
     */
    public void setCallBack(P01OTA.OtaCallback callback) {
        p01OTA.setOtaCallback(callback);
    }

    /**
     * The dialog is built only on the first call, so later calls show it again with the first
     * call's activity and listener; the negative button only dismisses it.
     */
    public void showOtaTipsDialog(final Activity activity, DialogInterface.OnClickListener listener) {
        if (tipsDialog == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.ota_dialog_tips));
            dialog.setMessage(activity.getString(R.string.ota_dialog_info));
            dialog.setPositiveButton(activity.getString(R.string.check_ble_dialog_ok), listener);
            dialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            tipsDialog = dialog.create();
        }
        tipsDialog.show();
    }

    public void dimissTipsDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
    }

    /**
     * Uses the activity given to the constructor; each call creates and shows a new dialog from
     * the cached builder, so repeated calls can stack several dialogs.
     */
    public void showTipsDialog(String msg){
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setCancelable(true);
            mBuilder.setTitle(activity.getString(R.string.check_ble_dialog_tips));
            mBuilder.setMessage(msg);
            mBuilder.setPositiveButton(activity.getString(R.string.check_ble_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
        }
        mBuilder.setMessage(msg);
        mBuilder.create().show();
    }

    /**
     * contentID is the initial message text; horizontal style is what makes setProgress draw a
     * bar, and touches outside the dialog do not close it.
     */
    private void initDialog(Activity activity, String contentID) {
        dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(contentID);
    }

    /**
     * Does nothing if the dialog was never created, and shows it if hidden before updating text
     * and bar, so callers need no separate show call.
     */
    private void updateProgress(String content, int progress) {
        if (dialog == null) return;
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.setMessage(content);
        dialog.setProgress(progress);
    }

    /**
     * Only dismisses a dialog that is showing, so repeated calls do nothing.
     */
    private void dimissProgreDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
