/*
 * Takes feedback text from an edit field. On commit it writes the stored log lines followed by
 * that text into a dated file under the app's files directory, then posts the file as a multipart
 * upload with token and member id in the query. The loading indicator shown at the start of
 * uploadLog is stopped when no file is written, on success, and on error while the activity is
 * alive. sendWx shares a file with the package com.tencent.mm through a content or file Uri,
 * chosen by API level, once isInstallApp confirms the package is present.
 */
package com.calretor.gb.other;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.orhanobut.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate fills these fields; feedBackEd is read by getLog when building
     * the file.
     */
    @BindView(R.id.feed_back_back)
    RelativeLayout feedBackBack;
    @BindView(R.id.feed_back_ed)
    EditText feedBackEd;
    @BindView(R.id.feed_back_commit)
    Button feedBackCommit;

    /**
     * Same object as this; used by the callbacks for toasts and by isInstallApp for the package
     * manager.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ButterKnife.bind(this);
        context = this;
    }

    /**
     * Back finishes the screen. Commit starts uploadLog, which reads the edit field itself rather
     * than taking a parameter.
     */
    @OnClick(value = {R.id.feed_back_back, R.id.feed_back_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.feed_back_back:
                finish();
                break;
            case R.id.feed_back_commit:
                uploadLog();
                break;
        }
    }

    /**
     * 上传日志
     */
    void uploadLog() {
        // Shown before any work, so each return path below has to stop it.
        showLoading(getString(R.string.loading));

        String number= SharePrefUtil.getString("phone","");

        // The path is the stored phone value, an underscore and the current day, e.g.
        // <filesDir>/123_yyyy-MM-dd.txt for phone 123. Commits on the same day overwrite one file.
        String filePath=  MyApplication.getInstance().getFilesDir().getAbsolutePath()+ File.separator+number+"_"+getCurrTimes()+".txt";
        boolean flag=getLog(filePath);
        if(!flag)
        {
            stopLoading();
            ToastUtil.showToast(context,"没有日志");
            return;
        }

        String member = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");

        // Token and member id go in the query string as stored; the file is the multipart field
        // named file.
        String url = P01Url.uploadlog + "?token=" +token + "&mid="+member;
        Logger.d("=========url " +P01Url.uploadlog);
        final File file = new File(filePath);
        Logger.d("=========file"+file.exists()+" "+file.getAbsolutePath());
        OkGo.<String>post(url)
                .tag(this)
                .isMultipart(true)// 强制使用 multipart/form-data 表单上传
                .params("file",file)
                .execute(new StringCallback() {
                    @Override
                    public void uploadProgress(Progress progress) {
                        // Integer percent; for example, 300 of 1200 bytes gives 30000 / 1200 = 25.
                        Logger.d("=========uploadLog "+progress.currentSize * 100 / progress.totalSize);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        stopLoading();
                        Logger.d("=========uploadLog "+response.body());
                        Responses responses= GsonUtils.fromJson(response.body(),Responses.class);
                        // Only a reply with isSuccess equal to 1 schedules the file for deletion
                        // at VM exit. Any other value passes the error code to Util.getError, and
                        // the file stays.
                        if (responses.getIsSuccess() == 1) {
                            ToastUtil.showToast(context,"上传成功");
                            file.deleteOnExit();// 退出程序删除
                        } else {
                            Util.getError(responses.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        // Once the activity is finishing, the loader and toast are left alone.
                        if (!isFinishing()) {
                            stopLoading();
                            Logger.d("=========uploadLog "+response.getException().getMessage());
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });


    }
    /**
     * 获取日志并与反馈问题一起写入文件
     * @param filePath 文件路径
     * @return 是否写入成功
     */
    boolean getLog(String filePath)
    {
        // A null or empty log list returns false before any file is created, with a toast in both
        // cases.
        List<String> logList = MyMMKVLog.getLogList();
        if (logList == null) {
            ToastUtil.showToast(this,"没有日志");
            return false;
        }
        if(logList.size()==0)
        {
            ToastUtil.showToast(this,"没有日志");
            return false;
        }
        // Trimmed, so leading and trailing whitespace in the feedback is dropped; an empty field
        // still produces a file.
        String content=feedBackEd.getText().toString().trim();
        BufferedWriter pw = null;
        try {
            File file = new File(filePath);
            // An existing file is only marked for deletion at VM exit and is then truncated by the
            // FileWriter, which opens it without append. A missing file is created.
            if (file.exists())
            {
                file.deleteOnExit();
            } else {
                file.createNewFile();
            }
            pw = new BufferedWriter(new FileWriter(filePath), 1024*10);// 缓冲区10K
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < logList.size(); i++)
            {
                stringBuilder.append(logList.get(i));
                stringBuilder.append(System.lineSeparator());
            }
            pw.write(stringBuilder.toString());
            // Logs come first, then a marker line, then the feedback text with no trailing line
            // separator.
            pw.write("============反馈问题："+System.lineSeparator());
            pw.write(content);
            pw.flush();//写入文件
            // Closing flushes and releases the FileWriter. An IOException skips to the catch,
            // which closes the writer if it was opened and falls through to return false.
            pw.close();
            stringBuilder.setLength(0);
            return true;
        } catch (IOException e) {
            try {
                if (pw != null) {
                    pw.close();
                }
            } catch (IOException e1) {
            }
        }
        return false;
    }

    /**
     * Formats only the date, so the file name changes once per day.
     */
    private static String getCurrTimes() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());

    }

    /**
     * @param filePath 文件路径
     */
    public void sendWx(Activity context, String filePath) {
        // Without the target package only a toast is shown.
        if (!isInstallApp()) {
            ToastUtil.showToast(context, "请先安装微信");
            return;
        }


        // From API 30, read access to the content Uri is granted directly to com.tencent.mm, on
        // top of the flags on the intent sent to its ShareImgUI activity through a chooser.
        if (Build.VERSION.SDK_INT >= 30) {
            Logger.d("=====>=30");
            // The authority "com.calretor.gb" must match a FileProvider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri= FileProvider.getUriForFile(this,"com.calretor.gb",new File(filePath));
            Logger.d("=====>=30 "+uri.toString());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            grantUriPermission(
                    "com.tencent.mm", uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags overwrites earlier flags; FLAG_ACTIVITY_NEW_TASK is added afterwards.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM,uri);
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "分享文件"));

        }else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // From API 23 a content Uri is sent; below that, a file Uri goes in as the
            // extra.
            if (Build.VERSION.SDK_INT >= 23) {
                Uri uri = FileProvider.getUriForFile(context, "com.calretor.gb", new File(filePath));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            }
            // Read permission matters only for the content Uri branch; a file Uri carries no
            // grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("*/*");
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "分享文件"));

        }


    }

    /**
     * 判断是否安装微信
     *
     * @return true:已安装
     */
    boolean isInstallApp() {
        // Uses the context field, so it depends on onCreate having run. A missing package throws
        // NameNotFoundException, which falls through to return false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }




}
