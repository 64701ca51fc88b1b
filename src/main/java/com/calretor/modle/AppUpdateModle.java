/*
 * Checks a server once per process for a newer app version and, if one exists, shows an optional
 * or forced update dialog. Accepting it downloads the APK into the app's external files folder, or
 * reuses an earlier complete download of the same version. It then opens the system installer. The
 * version of the last complete download is kept in shared preferences under APP_DOWNLOAD_VER, and
 * the field lastVersion carries the server's version from the check to the download. Installing
 * needs the unknown-sources permission on Android 8 and later, and an APK signed exactly like the
 * installed app.
 */
package com.calretor.modle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Window;

import com.calretor.application.MyApplication;
import com.calretor.bean.UpdateAppBean;
import com.calretor.gb.R;
import com.calretor.url.UpdateUrl;
import com.calretor.util.GsonUtils;
import com.calretor.util.PackageUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.view.AppUpdateDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppUpdateModle {

    /**
     * Fixed file name, so every download overwrites the same file at apkPath.
     */
    public static final String saveName = "xiaosuozhineng" + ".apk";                            //下载成功后apk的名字
    /**
     * Resolved when the class is first loaded, so the application instance must already exist by
     * then.
     */
    public static final String saveDir = MyApplication.getInstance().getExternalFilesDir("").getAbsolutePath();         //apk下载的路径
    /**
     * Preference key for the version of the last fully downloaded APK; an empty value means no
     * download or an interrupted one.
     */
    private static final String APP_DOWNLOAD_VER = "appver";
    public static final String apkPath = saveDir + File.separator + saveName;
    /**
     * Request code for the unknown-app-sources settings screen, so the activity's result handler
     * can tell that return apart.
     */
    public static final int install = 50000;
    public static boolean isSetInstallPermission = false;

    /**
     * Static, so it is shared by every instance and resets only when the process restarts.
     */
    public static boolean needUpdate = true;                            //app第一次启动后 在服务码检测app是否需要更新

    private ProgressDialog downLoadProgressDialog;
    /**
     * Filled from the server response in checkUpdate, then read by appIsDown and handed on to
     * downloadApp.
     */
    private String lastVersion = "";
    private Activity activity;
    private AppUpdateDialog appUpdateDialog;
    private Dialog tipsDialog;

    /**
     * Both dialogs are built here, so they belong to this activity's window for the whole life of
     * the object.
     */
    public AppUpdateModle(Activity activity) {
        this.activity = activity;
        appUpdateDialog = new AppUpdateDialog(activity);
        initDialog(activity, activity.getString(R.string.app_update_download_tips));
    }

    public void checkUpdate() {
        if (!needUpdate) {
            Logger.d("======= 已经校验过了不需要更新");
            return;
        }
        // Cleared before the request goes out, so a failed or erroring check is not retried in
        // this process.
        needUpdate = false;

        String aversion = PackageUtils.getVersionName(activity);  //app当前版本
        String aname = "1";
        String atype = "0";
        Map<String, String> maps = new HashMap<>();
        maps.put("aversion", aversion);
        maps.put("aname", aname);
        maps.put("atype", atype);
        // Produces a body like {"aversion":"2.1.0","aname":"1","atype":"0"}, with the current
        // version name first.
        JSONObject json = new JSONObject(maps);
        Logger.d("=======checkUpdate url " + UpdateUrl.apiAppVersionCheck);
        Logger.d("=======checkUpdate " + json.toString());
        // The "checkOta" tag lets OkGo cancel this request by that name.
        OkGo.<String>post(UpdateUrl.apiAppVersionCheck).headers("tid", "YOUR_TENANT_ID")
                .headers("tkey", "YOUR_TENANT_KEY").upJson(json.toString())
                .tag("checkOta")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Drops the result if the activity is closing, since the dialog needs a
                        // live window.
                        if (activity.isFinishing()) return;
                        Logger.d("checkUpdate =====" + response.body());
                        UpdateAppBean updateAppBean = GsonUtils.fromJson(response.body(), UpdateAppBean.class);
                        // Success with null data is also read as "no newer version", so nothing is
                        // shown.
                        if (updateAppBean.isSuccess()) {
                            if (updateAppBean.getData() != null) {
                                //有新的版本 弹出对话框
                                lastVersion = updateAppBean.getData().getAversion();
                                String title = activity.getString(R.string.app_update_info) + updateAppBean.getData().getAversion();
                                String content = updateAppBean.getData().getAcontent();
                                //  0:一般升级
                                //	1:强制升级
                                if (updateAppBean.getData().getAupflag() == 0) {
                                    showAppUpdateDialog(title, content, false, updateAppBean.getData().getAurl());
                                } else {
                                    showAppUpdateDialog(title, content, true, updateAppBean.getData().getAurl());
                                }

                            }
                        } else {
                            Logger.d("=====app没有更新");
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Logger.d("=======error:" + response.getException().getMessage());
                    }
                });
    }

    private void showAppUpdateDialog(String title, String content, boolean forceUpdate, String url) {
        appUpdateDialog.showAppUpdateDialog(title, content, forceUpdate,
            new AppUpdateDialog.OnUpdateOkCallBack() {
                @Override
                public void onOk() {
                    appUpdateDialog.dismiss();
                    // Uses the lastVersion field as it is at click time, so a later check would
                    // change what gets stored.
                    downloadApp(activity, lastVersion, url);
                }
            });
    }

    /**
     * APP下载成功就不在重新下载 直接弹出安装界面
     */
    private boolean appIsDown() {
        // Returns true only when the file exists and the saved version equals lastVersion; e.g. a
        // file with saved "2.1.0" and lastVersion "2.1.0" gives true, but a saved "" gives false.
        File file = new File(apkPath);
        String downlastVersion = SharePrefUtil.getString(APP_DOWNLOAD_VER, "");//下载成功后保存下载apk的版本

        if (!file.exists()) {
            Logger.d("======appIsDown 文件不存在 ");
            return false;
        }

        // The saved version is cleared before every download and written only on success, so an
        // empty value with an existing file means a partial download.
        if (TextUtils.isEmpty(downlastVersion)) {
            Logger.d("======appIsDown 文件下载中断");
            return false;
        }
        //如果文件存，在，下次最下的版本号 和上次下载的不一样，那么 还需要下载最新
        if (!downlastVersion.equals(lastVersion)) {
            Logger.d("======appIsDown 文件不一致，不是最新");
            return false;
        }

        return true;
    }

    /**
     * The lastVersion parameter shadows the field and is final so the download callback can store
     * it.
     */
    private void downloadApp(Activity activity, final String lastVersion, String appUrl) {

        //文件存在 并且版本号一致，直接弹出安装界面
        if (appIsDown()) {
            //弹出安装界面
            installApk(activity);
            return;
        }

        File file = new File(apkPath);
        // Removes any stale or partial APK so FileCallback writes a fresh file.
        if (file.exists()) {
            file.delete();
        }
        //重新下载 清空已保存的版本
        SharePrefUtil.putString(APP_DOWNLOAD_VER, "");

        Logger.d("=====saveDir " + saveDir);
        Logger.d("=====appUrl " + appUrl);
        // Tagging with the activity lets its pending download be cancelled through OkGo by that
        // activity.
        GetRequest request = OkGo.get(appUrl)
                .tag(activity);
        request.execute(new FileCallback(saveDir, saveName) {
            @Override
            public void downloadProgress(Progress progress) {
                // Multiplies before dividing so long arithmetic keeps precision; e.g. 3,000,000 of
                // 12,000,000 bytes gives 25.
                int start = (int) (progress.currentSize * 100 / progress.totalSize);
                updateProgress(activity.getString(R.string.app_update_download_tips), start);
            }

            // The version is saved only after the whole file is written, which is what appIsDown
            // depends on to skip a later download.
            @Override
            public void onSuccess(Response<File> response) {
                //下载成功 保存下载apk本地的版本
                SharePrefUtil.putString(APP_DOWNLOAD_VER, lastVersion);
                dimissProgreDialog();
                //弹出安装界面
                installApk(activity);
            }

            @Override
            public void onError(Response<File> response) {
                // The preference is cleared again so a failed download is never taken as complete.
                super.onError(response);
                //下载出错
                SharePrefUtil.putString(APP_DOWNLOAD_VER, "");
                Logger.d("=====下载失败" + response.getException().getMessage());
                dimissProgreDialog();
                ToastUtil.showToast(activity, activity.getString(R.string.app_update_download_fail));
            }
        });
    }

    /**
     * Public so it can be called again after the user grants the install permission, as the tips
     * dialog's OK button does.
     */
    public void installApk(Activity activity) {
        //判断是否是android8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8+, without the permission it opens this app's unknown-sources page and
            // returns without installing; the caller must invoke this again afterwards.
            boolean canRequestPackageInstalls = activity.getPackageManager().canRequestPackageInstalls();
            if (!canRequestPackageInstalls) {
                //请求安装未知来源应用的权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, install);
                ToastUtil.showToastLong(activity, activity.getString(R.string.app_update_install_tips));
                return;
            }
        }

        File file = new File(apkPath);
        // A package that fails the check is deleted and its saved version cleared, so the next
        // attempt downloads again.
        if (!isSignedLikeInstalledApp(activity, file)) {
            Logger.d("======installApk 安装包签名与当前应用不一致");
            file.delete();
            SharePrefUtil.putString(APP_DOWNLOAD_VER, "");
            ToastUtil.showToast(activity, activity.getString(R.string.app_update_download_fail));
            return;
        }
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(activity, "com.calretor.gb", file);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        activity.startActivity(it);
    }

    /**
     * True only when the archive parses, has signatures and the same package name as this app, and
     * its signature array equals the installed one element by element in the same order.
     */
    private boolean isSignedLikeInstalledApp(Activity activity, File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] current = installed.signatures;
            return current != null && Arrays.equals(current, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The dialog is built on the first call and then reused, so its OK button keeps the activity
     * passed to that first call.
     */
    public void showAppInstallTipsDialog(final Activity activity) {
        if (tipsDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setTitle(activity.getString(R.string.check_ble_dialog_tips));
            alertDialogBuilder.setMessage(activity.getString(R.string.app_update_install_tips));
            alertDialogBuilder.setPositiveButton(activity.getString(R.string.check_ble_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    installApk(activity);
                }
            });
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
     * Horizontal style with its default maximum of 100 matches the 0–100 percentages passed to
     * updateProgress.
     */
    private void initDialog(Activity activity, String tips) {
        downLoadProgressDialog = new ProgressDialog(activity);
        // Must be requested before the dialog is first shown.
        downLoadProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downLoadProgressDialog.setCanceledOnTouchOutside(false);
        downLoadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downLoadProgressDialog.setMessage(tips);
    }

    /**
     * The dialog is shown lazily on the first progress report, so it appears only once a download
     * has started.
     */
    private void updateProgress(String msg, int progress) {
        if (downLoadProgressDialog == null) return;
        if (!downLoadProgressDialog.isShowing()) {
            downLoadProgressDialog.show();
        }
        downLoadProgressDialog.setMessage(msg);
        downLoadProgressDialog.setProgress(progress);
    }

    private void dimissProgreDialog() {
        if (downLoadProgressDialog != null && downLoadProgressDialog.isShowing()) {
            downLoadProgressDialog.dismiss();
        }
    }
}
