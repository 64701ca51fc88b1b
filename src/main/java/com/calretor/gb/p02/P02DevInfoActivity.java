/*
 * Shows the stored details of one device, draws a QR code for it and shares that QR image with one
 * fixed external app. onCreate fills the text views from the serialized device bean passed in the
 * launching Intent, and onResume rebuilds the QR bitmap each time the screen comes back. A long
 * press on the QR image, wired up by the matching binding class, calls onShear. That call saves
 * the bitmap as a JPEG in the app's external files folder, then posts the send step to the UI
 * thread. The send step first checks that the target package is installed, then wraps a
 * FileProvider URI in a share Intent aimed at that package.
 */
package com.calretor.gb.p02;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.util.QrUtils;
import com.calretor.util.ToastUtil;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class P02DevInfoActivity extends BaseActivity {

    /**
     * These view fields are package-private so the binding class can assign them during
     * ButterKnife.bind, and they stay null before bind runs or after unbind.
     */
    RelativeLayout relBack;
    TextView p01InfoName;
    TextView p01InfoBleName;
    TextView p01InfoMac;
    TextView p01InfoPower;
    TextView p01InfoVersion;
    ImageView p02DevQr;
    private Context context;
    private String TAG = "P01DevInfoActivity";
    /**
     * Read once in onCreate from the "lockBean" extra; every later step that needs the MAC reads
     * it from here.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Written in onResume and read by onShear, so the shared image is always the one drawn on the
     * last resume.
     */
    Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p02_devinfo);
        ButterKnife.bind(this);
        context = this;
        // The extra key must match the one the launching screen used, or this is null and no text
        // is filled in.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        if (null != lockBean) {
            p01InfoName.setText(lockBean.getDname());
            p01InfoBleName.setText(lockBean.getDbtname());
            p01InfoMac.setText(lockBean.getDmac());
            // The version is shown as hardware and software joined by an underscore, for example
            // "H1" and "S2" give "H1_S2", and only when the hardware version is non-empty.
            if (!TextUtils.isEmpty(lockBean.getDhardver())) {
                p01InfoVersion.setText(lockBean.getDhardver() + "_" + lockBean.getDsoftver());
            }

            // A power value of 85 is shown as "85%", and an empty string falls back to "0%".
            String power = lockBean.getDpower().toString();
            if (TextUtils.isEmpty(power)) {
                p01InfoPower.setText("0%");
            } else {
                p01InfoPower.setText(power + "%");
            }
        }
    }

    /**
     * 生成二维码
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The QR payload is a fixed URL prefix followed by the device MAC, drawn at 200 by 200
        // pixels.
        qrBitmap = QrUtils.createQRImage("https://device.vendor.example/device/wx/" + lockBean.getDmac(), 200, 200);
        p02DevQr.setImageBitmap(qrBitmap);
    }


    public void onViewClicked() {
        finish();
    }

    /**
     * Returning false tells the long-click listener that the event was not consumed.
     */
    public boolean onShear() {
        shareImage(qrBitmap);
        return false;
    }

    private void shareImage(Bitmap bitmap) {
        saveBitmap(bitmap);
    }

    /**
     * One fixed file name is reused, so each share replaces the previous image on disk.
     */
    private void saveBitmap(Bitmap bitmap) {
        try {
            String dir = MyApplication.getInstance().getExternalFilesDir("").getAbsolutePath();
            final String path = dir + File.separator + "qr.jpg";
            File file = new File(path);
            // Parent folders are created only when the file is missing; an existing file is simply
            // truncated by the stream below.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 80; the stream is flushed and closed before the share is posted, so
            // the receiver reads a complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            // Posting to the image view queues the share on the UI thread, after the current click
            // handling finishes.
            p02DevQr.post(new Runnable() {
                @Override
                public void run() {
                    shareImage(P02DevInfoActivity.this, path);
                }
            });

        } catch (IOException e) {
            // Any IOException from creating or writing the file ends here with a failure toast,
            // and no share Intent is sent.
            e.printStackTrace();
            ToastUtil.showToast(context, "分享失败");
        }
    }

    public void shareImage(Activity activity, String path) {
        // When the target package is not installed, a toast is shown and nothing is shared.
        boolean installApp = isInstallApp();
        if (!installApp) {
            ToastUtil.showToast(activity, "请先安装微信");
            return;
        }
        // The authority string must match a FileProvider declared for this app, or getUriForFile
        // throws.
        Uri contentUri = FileProvider.getUriForFile(this, "com.calretor.gb", new File(path));
        // API 30 and up: the content URI goes in EXTRA_STREAM and read access is granted to the
        // target package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Logger.d("=====>=30");
            Logger.d("=====>=30 " + contentUri.toString());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // An explicit grant lets the named package read the URI even though the Intent is
            // wrapped in a chooser.
            grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // The component pins the Intent to one activity in the target package, and
            // createChooser then wraps it with the chooser title.
            shareIntent.setComponent(
                    new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "分享文件"));

        } else {
            Intent wechatIntent = new Intent(Intent.ACTION_SEND);
            // From M up the content URI is sent; below M a file URI is put in the extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                wechatIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                wechatIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path))); //传输图片或者文件 采用流的方式
            }
            wechatIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            wechatIntent.setType("image/*"); //分享文件
            // The grant uses the content URI even when the extra holds a file URI below API 23.
            grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            wechatIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(wechatIntent, "分享文件"));//选择分享窗口提示语句。
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false
     * here.
     */
    boolean isInstallApp() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("======微信无法检测");
            return false;
        }
    }
}
