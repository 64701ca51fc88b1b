/*
 * Binds scanned Bluetooth devices to item_ble_device rows in a quick-adapter list. Name and
 * address go into text views, colors depend on the isHuanxing flag, and the connect button reports
 * the row's device through an optional CallBack set after construction.
 */
package com.calretor.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calretor.bean.AddBluetoothDevice;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AddBleRvAdapter extends BaseQuickAdapter<AddBluetoothDevice, BaseViewHolder> {

    private CallBack callBack;

    public AddBleRvAdapter(List<AddBluetoothDevice> data) {
        super(R.layout.item_ble_device, data);

    }

    /**
     * May be called at any time, including with null; clicks read the field when they happen, so
     * the latest value is used.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void convert(BaseViewHolder helper, final AddBluetoothDevice item) {
        helper.setText(R.id.tv_device_name, item.getBluetoothDevice().getName());
        helper.setText(R.id.tv_device_mac, item.getBluetoothDevice().getAddress());
        TextView tv_device_name = helper.getView(R.id.tv_device_name);
        TextView tv_device_mac = helper.getView(R.id.tv_device_mac);
        // A flag of 1 uses the main color; any other value resets both texts to grays, clearing
        // color left by a recycled row.
        if (item.isHuanxing() == 1) {
            tv_device_name.setTextColor(mContext.getResources().getColor(R.color.main_color));
            tv_device_mac.setTextColor(mContext.getResources().getColor(R.color.main_color));
        } else {
            tv_device_name.setTextColor(mContext.getResources().getColor(R.color.text_color_gray6));
            tv_device_mac.setTextColor(mContext.getResources().getColor(R.color.text_color_gray9));
        }
        Button btn_connect = helper.getView(R.id.btn_connect);
        // Each bind installs a listener bound to this item; a click with no callback set does
        // nothing.
        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.itemClick(item.getBluetoothDevice().getName(), item.getBluetoothDevice().getAddress(), item.getType());
                }
            }
        });
    }

    public interface CallBack {
        void itemClick(String name, String deviceAddress, String type);
    }
}
