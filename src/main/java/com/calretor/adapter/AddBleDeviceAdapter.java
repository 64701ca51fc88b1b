/*
 * Shows scanned Bluetooth devices in a ListView. Each row has a name, an address and a connect
 * button, and rows are recycled through a tagged ViewHolder. Devices whose isHuanxing flag is 1
 * are drawn in the main color and the rest in grays. A press on a row's button hands that device's
 * name, address and type to the CallBack passed at construction.
 */
package com.calretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calretor.bean.AddBluetoothDevice;
import com.calretor.gb.R;

import java.util.List;

public class AddBleDeviceAdapter extends BaseAdapter {

    private List<AddBluetoothDevice> list;
    private Context context;
    /**
     * Invoked from every connect click without a null check, so the constructor must receive a
     * non-null callback.
     */
    private CallBack callBack;

    public AddBleDeviceAdapter(List<AddBluetoothDevice> list, Context context,CallBack callBack) {
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    static class ViewHolder{
        Button btn_connect;
        TextView tv_device_name;
        TextView tv_device_mac;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_ble_device, null);
            holder.btn_connect = (Button) convertView.findViewById(R.id.btn_connect);
            holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.tv_device_mac = (TextView) convertView.findViewById(R.id.tv_device_mac);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final AddBluetoothDevice bluetoothDevice = list.get(position);
        holder.tv_device_name.setText(bluetoothDevice.getBluetoothDevice().getName());
        holder.tv_device_mac.setText(bluetoothDevice.getBluetoothDevice().getAddress());
        // Both branches set both colors, because a recycled row may still carry the highlight of a
        // previous device.
        if (bluetoothDevice.isHuanxing()==1){
            holder.tv_device_name.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.tv_device_mac.setTextColor(context.getResources().getColor(R.color.main_color));
        }else{
            holder.tv_device_name.setTextColor(context.getResources().getColor(R.color.text_color_gray6));
            holder.tv_device_mac.setTextColor(context.getResources().getColor(R.color.text_color_gray9));
        }

        // A new listener replaces the old one on each bind, and it captures this position's
        // device, so a reused button always reports the row it now shows.
        holder.btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    callBack.itemClick(bluetoothDevice.getBluetoothDevice().getName(),bluetoothDevice.getBluetoothDevice().
                            getAddress(),bluetoothDevice.getType());


            }
        });
        // Records the row position on the button.
        holder.btn_connect.setTag(position);
        return convertView;
    }

    /**
     * Receives the chosen device's name, address and type when its connect button is pressed.
     */
    public interface  CallBack{
        void itemClick(String name,String deviceAddress,String type);
    }
}
