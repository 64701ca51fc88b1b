/*
 * Runs a firmware update for one device, identified by its MAC. downloadZip fetches the firmware
 * file with OkGo into the app's external files directory and shows a horizontal progress dialog.
 * When the download succeeds, ScanManager looks for the device and BleManager connects to it. The
 * connection event starts OTAManager.startOTA with that file after a 2-second delay, and progress
 * and results go to the OtaCallback. Expected order: construct, setCallBack, downloadZip, and
 * finally onDestroy, which cancels pending work and releases the OTA manager.
 */
package com.calretor.ble.tm.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Window;

import com.calretor.application.MyApplication;
import com.calretor.ble.tm.ota.interfaces.BleEventCallback;
import com.calretor.gb.R;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IBluetoothCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Description:ota升级
 */
public class TmOTAModel {
    /**
     * Set to null in onDestroy; the scan success handler checks it so that no connection starts
     * after teardown.
     */
    private Activity activity;
    private BleManager bleManager;
    private OTAManager otaManager;
    private String mac;
    private String saveName = "";
    private String saveDir = MyApplication.getInstance().getExternalFilesDir("").getAbsolutePath();
    /**
     * Built by downloadZip and read by startOta, so an update needs a download first.
     */
    private String zipPath;

    /**
     * Builds the progress dialog against the given activity, registers the BLE connection listener
     * and creates the OTA manager, all before any download.
     */
    public TmOTAModel(Activity content, String mac) {
        this.activity = content;
        this.mac = mac;
        this.bleManager = BleManager.getInstance();
        initDialog(activity, "");
        setBleManagerListen();
        setOta();
    }


    /**
     * Cancels OkGo requests tagged with this activity (downloadZip tags with its own context
     * argument), drops any pending delayed startOta, unregisters both listeners and releases the
     * OTA manager. Nothing else should be called afterwards.
     */
    public void onDestroy() {
        OkGo.getInstance().cancelTag(activity);
        handler.removeCallbacksAndMessages(null);
        activity = null;
        otaCallback = null;
        bleManager.unregisterBleEventCallback(bleEventCallback);
        otaManager.unregisterBluetoothCallback(mOTABtEventCallback);
        otaManager.release();
    }


    /**
     * Bound to the constructing thread's looper; it only carries the delayed startOta.
     */
    private Handler handler = new Handler();

    /**
     * 下载zip
     */
    public void downloadZip(final Activity context, String url) {
        // The file name is the last path segment, e.g. ".../fw/update.zip" gives "update.zip".
        // Java's split drops trailing empty strings, so a URL ending in "/" yields the segment
        // before the slash.
        String[] useInfo = url.split("/");
        saveName = useInfo[useInfo.length - 1];
        zipPath = saveDir + File.separator + saveName;
        File file = new File(zipPath);
        // An older file of the same name is removed first, so after a failed download no earlier
        // copy is left at zipPath.
        if (file.exists()) {
            file.delete();
        }
        Logger.d("######saveDir " + zipPath);
        OkGo.<File>get(url)
                .tag(context)
                .execute(new FileCallback(saveDir, saveName) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        // Multiplying before dividing keeps integer precision, e.g. 512000 of
                        // 2048000 bytes gives 51200000 / 2048000 = 25.
                        int p = (int) (progress.currentSize * 100 / progress.totalSize);
                        Logger.d("######" + p);
                        updateProgress(context.getString(R.string.app_update_download_tips), p);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        Logger.d("######下载成功");
                        dimissProgreDialog();
                        otaUpdate(mac);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);

                        Logger.d("######下载失败" + response.getException().getMessage());
                        updateProgress(context.getString(R.string.app_update_download_fail), 0);
                    }
                });
    }

    /**
     * Once the device is found, any currently connected device is disconnected and the found one
     * is connected. The result arrives in onBleConnection, which starts the update. If the scan
     * times out, otaCallback.noScan is called instead.
     */
    private void otaUpdate(String mac) {
        ScanManager.getDevName(mac, new ScanManager.GetDevNameCallBack() {
            @Override
            public void success(BluetoothDevice device) {
                if (activity == null) {
                    return;
                }
                if (bleManager.getConnectedBtDevice() != null) {
                    bleManager.disconnectBleDevice(bleManager.getConnectedBtDevice());
                }
                bleManager.connectBleDevice(device);
            }

            @Override
            public void fail() {
                if (otaCallback != null) {
                    otaCallback.noScan();
                }
            }
        });
    }

    private BleEventCallback bleEventCallback;

    private void setBleManagerListen() {
        // Only onBleConnection acts; every other event is just logged.
        bleEventCallback = new BleEventCallback() {
            @Override
            public void onAdapterChange(boolean bEnabled) {
                Logger.d("######onAdapterChange");
            }

            @Override
            public void onDiscoveryBleChange(boolean bEnabled) {
                Logger.d("######onDiscoveryBleChange");
            }

            @Override
            public void onDiscoveryBle(BluetoothDevice device, BleScanInfo info) {
                Logger.d("######onDiscoveryBle");
            }

            @Override
            public void onBleConnection(BluetoothDevice device, int status) {
                Logger.d("######======onBleConnection status==" + status);
                // Starts the update only when the state is connected and BleManager still reports
                // a connected device. Any other status is only logged and otaCallback hears
                // nothing.
                if (status == BluetoothProfile.STATE_CONNECTED && BleManager.getInstance().getConnectedBtDevice() != null) {
                    Logger.d("######=======onBleConnection 开始升级 status==" + status);
                    // The 2000 ms delay is posted on the model's handler, so onDestroy's
                    // removeCallbacksAndMessages cancels it if teardown comes first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startOta();
                        }
                    }, 2000);
                } else {
                    Logger.d("######======onBleConnection 断开？ status==" + status);
                }
            }

            @Override
            public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices) {
                Logger.d("######onBleServiceDiscovery status==" + status);
            }

            @Override
            public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, int status) {
                Logger.d("######onBleNotificationStatus status==" + status);
            }

            @Override
            public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
                Logger.d("######onBleDataBlockChanged status==" + status);
            }

            @Override
            public void onBleDataNotification(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
                Logger.d("######onBleDataNotification status==");
            }

            @Override
            public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status) {
                Logger.d("######onBleWriteStatus status==");
            }

            @Override
            public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {
                Logger.d("######onConnectionUpdated status==");
            }
        };

        bleManager.registerBleEventCallback(bleEventCallback);
    }


    /**
     * The OTA manager gets the application context rather than the activity. Its adapter-status
     * listener does nothing but is kept so onDestroy can unregister it.
     */
    private void setOta() {
        otaManager = new OTAManager(MyApplication.getInstance());
        mOTABtEventCallback = new BtEventCallback() {
            @Override
            public void onAdapterStatus(boolean bEnabled, boolean bDiscovery) {
            }
        };

        otaManager.registerBluetoothCallback(mOTABtEventCallback);

    }


    /**
     * 开始ota
     */
    private void startOta() {
        // A second connection event during a running update does not start another one.
        if (otaManager.isOTA()) {
            Logger.d("====正在OTA，不执行操作");
            return;
        }
        // Whether the file exists is only logged; startOTA is still called with the path.
        File zip = new File(zipPath);
        Logger.d("====文件位置：" + zipPath + " 是否存在：" + zip.exists());
        otaManager.getBluetoothOption().setFirmwareFilePath(zipPath);
        otaManager.startOTA(new IUpgradeCallback() {
            @Override
            public void onStartOTA() {
                if (otaCallback != null) {
                    otaCallback.progress(activity.getString(R.string.tm_ota_check_file_tips), 0);
                }
            }

            @Override
            public void onProgress(int type, float progress) {
                // Type 0 is shown with the file-check text and any other type with the update
                // text. The float is truncated, e.g. 57.9 becomes 57.
                if (type == 0) {
                    if (otaCallback != null) {
                        otaCallback.progress(activity.getString(R.string.tm_ota_check_file_tips), (int) progress);
                    }
                } else {
                    if (otaCallback != null) {
                        otaCallback.progress(activity.getString(R.string.tm_ota_update_tips), (int) progress);
                    }
                }
            }

            @Override
            public void onStopOTA() {
                // The end of the update is reported to the caller as success.
                if (otaCallback != null) {
                    otaCallback.success();
                }
            }

            @Override
            public void onCancelOTA() {
                if (otaCallback != null) {
                    otaCallback.fail(activity.getString(R.string.tm_ota_update_cancel));
                }

            }

            @Override
            public void onError(BaseError error) {
                // A null error is ignored, with no callback.
                if (error != null) {
                    Logger.d("====onError：" + error.toString());
                    if (otaCallback != null) {
                        otaCallback.fail(activity.getString(R.string.tm_ota_update_fail));
                    }
                }
            }

            @Override
            public void onNeedReconnect(String s) {

            }
        });
    }

    private IBluetoothCallback mOTABtEventCallback;

    private OtaCallback otaCallback;

    /**
     * Should be set before downloadZip, because scan and update results are only delivered while
     * this is non-null; onDestroy clears it.
     */
    public void setCallBack(OtaCallback callBack) {
        this.otaCallback = callBack;
    }

    /**
     * fail gets a localized message, progress gets a label with a 0–100 value, and noScan means
     * the device was not seen within the scan timeout.
     */
    public interface OtaCallback {
        void fail(String str);

        void success();

        void progress(String type, int p);

        /**
         * 没有扫描到
         */
        void noScan();
    }


    private Dialog tipsDialog;

    /**
     * 显示Dialog
     */
    public void showOtaTipsDialog(Activity content, DialogInterface.OnClickListener clickedListener) {
        // The dialog is built once from the first call's activity and listener; later calls show
        // that same dialog and ignore their arguments.
        if (tipsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(content);
            builder.setCancelable(true);
            builder.setTitle(content.getString(R.string.ota_dialog_tips));
            builder.setMessage(content.getString(R.string.ota_dialog_info));
            builder.setPositiveButton(content.getString(R.string.check_ble_dialog_ok), clickedListener);
            builder.setNegativeButton(content.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            tipsDialog = builder.create();
        }

        tipsDialog.show();
    }


    public void dimissTipsDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
    }


    private AlertDialog.Builder mBuilder;

    /**
     * 显示Dialog
     */
    public void showTipsDialog(String content) {
        // The builder is kept, but each call sets the new message and creates and shows a fresh
        // dialog from it.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setCancelable(true);
            mBuilder.setTitle(activity.getString(R.string.check_ble_dialog_tips));
            mBuilder.setMessage(content);
            mBuilder.setPositiveButton(activity.getString(R.string.check_ble_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        mBuilder.setMessage(content);
        mBuilder.create().show();
    }

    private ProgressDialog dialog;

    /**
     * A horizontal progress dialog without a title that ignores outside touches; it is not shown
     * until updateProgress first runs.
     */
    private void initDialog(Activity activity, String mMessage) {
        dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(mMessage);
    }

    /**
     * Shows the dialog on the first update, then refreshes both the message and the value on every
     * call.
     */
    private void updateProgress(String str, int p) {
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.setMessage(str);
        dialog.setProgress(p);
    }

    private void dimissProgreDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
