/*
 * Shows the stored details of one lock, read from the "lockBean" intent extra: name, Bluetooth
 * name, MAC, version and battery power. The back button closes the screen.
 */
package com.calretor.gb.p01;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;

/**
 *  P01没有GPRS设备相关信息
 */
public class P01DevInfoActivity extends BaseActivity {

    private Context context;
    private NetDeviceBean.DataBean lockBean;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.p01_info_name)
    TextView p01InfoName;
    @BindView(R.id.p01_info_ble_name)
    TextView p01InfoBleName;
    @BindView(R.id.p01_info_mac)
    TextView p01InfoMac;
    @BindView(R.id.p01_info_power)
    TextView p01InfoPower;
    @BindView(R.id.p01_info_version)
    TextView p01InfoVersion;
    private String TAG = "P01DevInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_devinfo);
        // Binding must follow setContentView so the annotated views exist.
        ButterKnife.bind(this);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        // Without the extra the views keep whatever text the layout gives them.
        if (lockBean!=null){
            p01InfoName.setText(lockBean.getDname());
            p01InfoBleName.setText(lockBean.getDbtname());
            p01InfoMac.setText(lockBean.getDmac());
            // The version row is filled only when a hardware version exists, shown as
            // hardware_software, for example "1.0" and "2.3" give "1.0_2.3".
            if (!TextUtils.isEmpty(lockBean.getDhardver())){
                p01InfoVersion.setText(lockBean.getDhardver()+"_"+lockBean.getDsoftver());

            }
            // An empty power string shows "0%"; otherwise a percent sign is appended, so 80 shows
            // as "80%".
            String showPower =lockBean.getDpower().toString();
            if (TextUtils.isEmpty(showPower)){
                p01InfoPower.setText("0%");
            }else {
                p01InfoPower.setText(showPower+"%");
            }

        }
    }

    @OnClick(R.id.rel_back)
    public void onViewClicked() {
        finish();
    }
}
