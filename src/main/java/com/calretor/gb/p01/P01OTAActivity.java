/*
 * Runs a firmware update for one lock: the screen shows the firmware file name, and the button
 * downloads the file through P01OtaModle, which reports back through the OtaCallback set in
 * setListen. The button stays disabled from the start of a download until success or failure
 * re-enables it. Progress updates the sent/total text and the bar. On failure, a command closing
 * the update is prepared with the lock's auth key and the lock is reconnected.
 */
package com.calretor.gb.p01;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.ble.p01.P01OTA;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.modle.P01OtaModle;
import com.calretor.util.ToastUtil;

public class P01OTAActivity extends BaseActivity {

    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.ota_name)
    TextView otaName;
    @BindView(R.id.ota_send_pack)
    TextView otaSendPack;
    @BindView(R.id.ota_size)
    TextView otaSize;
    @BindView(R.id.ota_progressBar)
    ProgressBar otaProgressBar;
    @BindView(R.id.ota_btn)
    Button otaBtn;
    private NetDeviceBean.DataBean lockBean;
    private String hVer = "";
    private String sVer = "";
    String binUrl = "";

    P01OtaModle p01OtaModle;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ota);
        ButterKnife.bind(this);
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // The intent must carry the lock and "binurl"; the model is built from the lock's MAC.
        binUrl = getIntent().getStringExtra("binurl");
        hVer = getIntent().getStringExtra("hver");
        sVer = getIntent().getStringExtra("sver");
        p01OtaModle = new P01OtaModle(this, lockBean.getDmac());
        // The shown name is the last path segment: "a/b/fw.bin" splits into a, b, fw.bin and shows
        // fw.bin.
        String name[] = binUrl.split("/");
        otaName.setText(name[name.length - 1]);
        setListen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands cleanup to the model created in onCreate.
        p01OtaModle.onDestroy();
    }

    @OnClick({R.id.rel_back, R.id.ota_btn})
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
                // Tells the user, builds the command that closes the update with the lock's auth
                // key, reconnects to the lock, and re-enables the button for a retry.
                p01OtaModle.showTipsDialog(getString(R.string.ota_dialog_update_fail));
                P01MsgHandle.closeOta(lockBean.getDbtauthkey());
                connectDevice();
                otaBtn.setEnabled(true);
            }

            @Override
            public void success() {
                p01OtaModle.showTipsDialog(getString(R.string.ota_dialog_update_success));
                otaBtn.setEnabled(true);
            }

            @Override
            public void progress(int sendLength, int filesLength) {
                String sendData = getString(R.string.ota_send_data) + " " + sendLength + "/" + filesLength;
                otaSendPack.setText(sendData);
                // Integer percent: 3000 of 12000 gives 3000*100/12000 = 25; multiplying first
                // keeps the fraction from truncating to 0.
                otaProgressBar.setProgress(sendLength * 100 / filesLength);
            }
        });
    }

    /**
     * 连接设备
     */
    public void connectDevice() {
        //封装指令，连接设备
        BluetoothService.getInstance().setDevTypeP01();
        ConnectBleTask.connectDevice(lockBean.getDmac(), handler);
    }
    void downloadBin() {
        otaSendPack.setText(getString(R.string.ota_dialog_start_update));
        // Disabled here and re-enabled only by success or fail, so the button cannot start a
        // second download meanwhile.
        otaBtn.setEnabled(false);
        p01OtaModle.downloadZip(this, binUrl);
    }

    /**
     * Receives messages from the reconnect started in fail; 10 and 20 each end loading with a
     * toast.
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
}
