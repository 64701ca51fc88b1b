/*
 * A firmware-update screen for a lock, driven by a P01OtaModle built from the lock's getDmac
 * value. The lock bean, file URL and versions arrive as intent extras. Pressing the update button
 * disables it and hands the URL to the model's downloadZip. The model reports back through an
 * OtaCallback, which drives the packet text and progress bar and re-enables the button on success
 * or failure. onDestroy releases the model.
 */
package com.calretor.gb.box;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calretor.bean.NetDeviceBean;
import com.calretor.ble.p01.P01OTA;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.modle.P01OtaModle;
import com.orhanobut.logger.Logger;

public class Box8421OTAActivity extends BaseActivity {

    Context context;
    RelativeLayout relBack;
    TextView otaName;
    TextView otaSize;
    TextView otaSendPack;
    ProgressBar otaProgressBar;
    Button otaBtn;
    private NetDeviceBean.DataBean lockBean;

    String binUrl = "";
    private String hVer = "";
    private String sVer = "";
    P01OtaModle p01OtaModle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ota);
        ButterKnife.bind(this);

        // The "lock" extra must be present, because the model constructor below dereferences it.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        binUrl = getIntent().getStringExtra("binurl");
        hVer = getIntent().getStringExtra("hver");
        sVer = getIntent().getStringExtra("sver");

        p01OtaModle = new P01OtaModle(this, lockBean.getDmac());
        Logger.d("=====binUrl:" + binUrl);
        // Shows the URL's last path segment as the file name; for example, "x/y/fw.bin" yields
        // "fw.bin". This assumes "binurl" was supplied.
        String ss[] = binUrl.split("/");
        otaName.setText(ss[ss.length - 1]);
        // The callback can only be registered after p01OtaModle exists.
        setListen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        p01OtaModle.onDestroy();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.ota_btn:
                downloadBin();
                break;
        }
    }

    void setListen() {
        p01OtaModle.setCallBack(new P01OTA.OtaCallback() {
            @Override
            public void fail() {
                // Both outcomes re-enable the button, so the user can retry or start again.
                p01OtaModle.showTipsDialog(getString(R.string.ota_dialog_update_fail));
                otaBtn.setEnabled(true);
            }

            @Override
            public void success() {
                p01OtaModle.showTipsDialog(getString(R.string.ota_dialog_update_success));
                otaBtn.setEnabled(true);
            }

            @Override
            public void progress(int current, int total) {
                String text = getString(R.string.ota_send_data) + " " + current + "/" + total;
                otaSendPack.setText(text);
                // Converts packet counts to a percentage with integer division; for example, 30 of
                // 120 gives 25, so total must be non-zero.
                otaProgressBar.setProgress(current * 100 / total);
            }
        });
    }

    void downloadBin() {
        otaSendPack.setText(getString(R.string.ota_dialog_start_update));
        // Keeps a second download from starting until a callback re-enables the button.
        otaBtn.setEnabled(false);
        p01OtaModle.downloadZip(this, binUrl);
    }


}
