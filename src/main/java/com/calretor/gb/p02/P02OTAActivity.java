/*
 * Runs a firmware update for one device over Bluetooth and shows its progress. onCreate reads the
 * device bean, firmware URL and version strings from the Intent, shows the file name taken from
 * the URL and registers callbacks on the OTA model. Pressing the update button disables it and
 * asks the model to download the firmware. The model then reports through those callbacks. On
 * failure the screen closes the OTA session, reconnects through ConnectBleTask, whose results come
 * back to the local Handler, and re-enables the button.
 */
package com.calretor.gb.p02;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calretor.bean.NetDeviceBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p01.P01OTA;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.modle.P01OtaModle;
import com.calretor.util.ToastUtil;

public class P02OTAActivity extends BaseActivity {
    RelativeLayout relBack;
    TextView otaName;
    TextView otaSize;
    TextView otaSendPack;
    ProgressBar otaProgressBar;
    Button otaBtn;
    Context context;

    /**
     * Comes from the "lock" extra; onCreate needs it non-null because the model is built from its
     * MAC.
     */
    private NetDeviceBean.DataBean lockBean;
    P01OtaModle p01OtaModle;
    /**
     * Holds the "binurl" extra, used both to name the file on screen and as the download source.
     */
    String binUrl = "";
    private String hVer = "";
    private String sVer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ota);
        ButterKnife.bind(this);
        this.lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        this.binUrl = getIntent().getStringExtra("binurl");
        this.hVer = getIntent().getStringExtra("hver");
        this.sVer = getIntent().getStringExtra("sver");

        // The model is tied to this device's MAC for the whole life of the screen and released in
        // onDestroy.
        p01OtaModle = new P01OtaModle(this, this.lockBean.getDmac());
        // Only the last path segment is shown, for example ".../fw/p02.bin" shows "p02.bin".
        String[] s = this.binUrl.split("/");
        otaName.setText(s[s.length - 1]);
        setListen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the model created in onCreate when the screen is destroyed.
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
        this.p01OtaModle.setCallBack(new P01OTA.OtaCallback() {
            @Override
            public void fail() {
                // On failure the OTA session is closed with the device auth key and the device is
                // reconnected before the button is re-enabled.
                p01OtaModle.showTipsDialog(getString(R.string.ota_dialog_update_fail));
                P02MsgHandle.closeOta(lockBean.getDbtauthkey());
                connectDevice();
                otaBtn.setEnabled(true);
            }

            @Override
            public void success() {
                p01OtaModle.showTipsDialog(getString(R.string.ota_dialog_update_success));
                otaBtn.setEnabled(true);
            }

            @Override
            public void progress(int a, int b) {
                String s = getString(R.string.ota_send_data) + " " + a + "/" + b;
                otaSendPack.setText(s);
                // Integer percent of packets sent, for example 37 of 120 gives 3700 / 120 = 30.
                int i = a * 100 / b;
                otaProgressBar.setProgress(i);
            }
        });
    }

    public void connectDevice() {
        BluetoothService.getInstance().setDevTypeP02();
        // Connection results arrive as messages on the handler below.
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }

    /**
     * what 10 stops loading and shows the no_scan text, and what 20 does the same with
     * control_fail; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.no_scan));
                    break;
                case 20:
                    stopLoading();
                    ToastUtil.showToast(context, getString(R.string.control_fail));
                    break;
            }
        }
    };

    void downloadBin() {
        otaSendPack.setText(getString(R.string.ota_dialog_start_update));
        // The button stays disabled until the success or fail callback re-enables it, so a second
        // update cannot start while one is running.
        otaBtn.setEnabled(false);
        this.p01OtaModle.downloadZip(this, this.binUrl);
    }
}
