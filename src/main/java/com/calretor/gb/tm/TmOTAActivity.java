/*
 * Runs a firmware update for one lock. It shows the file name taken from the download URL and,
 * once the user confirms, asks TmOTAModel to download the file and install it. Progress and
 * outcome come back through OtaCallback, which is set in onCreate before any download can start.
 * The current Bluetooth connection is dropped at the start, and the model is released in
 * onDestroy. After success, the hardware and software version strings passed in are reported for
 * the lock's did.
 */
package com.calretor.gb.tm;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.bean.NetDeviceBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.tm.ota.TmOTAModel;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.util.DialogUtil;

/**
 * 升级功能界面
 */

public class TmOTAActivity extends BaseActivity {

    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.ota_name)
    TextView otaName;
    @BindView(R.id.ota_size)
    TextView otaSize;
    @BindView(R.id.ota_pb)
    ProgressBar otaProgressBar;
    @BindView(R.id.ota_btn)
    Button otaBtn;
    @BindView(R.id.ota_content)
    TextView otaSendPack;

    /**
     * Filled from the "binurl", "hver" and "sver" extras; binUrl must not be null because onCreate
     * splits it at once.
     */
    String binUrl = "";
    private String hVer = "";
    private String sVer = "";

    TmOTAModel tmOTAModel;
    Context context;
    private NetDeviceBean.DataBean lockBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_tm_ota);
        ButterKnife.bind(this);
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        binUrl = getIntent().getStringExtra("binurl");
        hVer = getIntent().getStringExtra("hver");
        sVer = getIntent().getStringExtra("sver");
        tmOTAModel = new TmOTAModel(this, lockBean.getDmac());
        // Takes the last path segment as the shown name: "a/b/c.bin" gives "c.bin".
        String binname[] = binUrl.split("/");
        otaName.setText(binname[binname.length - 1]);
        //先断开当前的蓝牙连接
        BluetoothService.getInstance().disconnectPeripheral();
        setListen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tmOTAModel.onDestroy();
    }

    @OnClick({R.id.rel_back, R.id.ota_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.ota_btn:
                showStartTips();
                break;
        }
    }

    private void showStartTips() {
        DialogUtil.showCommonTipsDialog(this, null, getString(R.string.tm_ota_start_tips), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissBaseDialog();
                downloadBin();
            }
        });
    }

    void downloadBin(){
        otaSendPack.setText(getString(R.string.ota_dialog_start_update));
        // The button stays disabled for the whole update; noScan, fail and success each enable it
        // again.
        otaBtn.setEnabled(false);
        tmOTAModel.downloadZip(this, binUrl);
    }

    void setListen(){
        tmOTAModel.setCallBack(new TmOTAModel.OtaCallback() {
            @Override
            public void noScan() {
                tmOTAModel.showTipsDialog(getString(R.string.ota_dialog_update_fail));
                otaBtn.setEnabled(true);
            }

            @Override
            public void fail(String info) {
                tmOTAModel.showTipsDialog(info);
                otaBtn.setEnabled(true);
            }

            @Override
            public void progress(String content, int percent) {
                otaSendPack.setText(content);
                // The same percent drives both the text and the progress bar.
                otaSize.setText(percent+"%");
                otaProgressBar.setProgress(percent);
            }

            @Override
            public void success() {
                tmOTAModel.showTipsDialog(getString(R.string.ota_dialog_update_success));
                otaSendPack.setText(getString(R.string.ota_dialog_update_success));
                otaBtn.setEnabled(true);
                tmService.upLoadP01HardSoft(TmOTAActivity.this, lockBean.getDid(), hVer, sVer);
            }
        });
    }


}
