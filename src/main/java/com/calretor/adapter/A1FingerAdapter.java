/*
 * Fills a ListView with fingerprint entries through the usual convertView and ViewHolder pattern.
 * Inflation and view lookup happen once per new row. Every bind then resets visibility and writes
 * the name and date from the entry at that position. Fingerprint names are shown with their
 * hexadecimal suffix converted to decimal by getShowName.
 */
package com.calretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.bean.AddBind;
import com.calretor.gb.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class A1FingerAdapter extends BaseAdapter {
    private List<AddBind.DataBean> list;
    private Context context;

    public A1FingerAdapter(List<AddBind.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The row position is returned as the id, so an id names a place in the list, not a
        // particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a fresh one is inflated and
        // its holder attached as the tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_finger, null);
            holder.tv_finger_name = (TextView) convertView.findViewById(R.id.tv_finger_name);
            holder.tv_finger_date = (TextView) convertView.findViewById(R.id.tv_finger_date);
            holder.rel_item1 = (RelativeLayout) convertView.findViewById(R.id.rel_item1);
            holder.rel_item_add = (RelativeLayout) convertView.findViewById(R.id.rel_item_add);
            holder.rel_change_finger = (RelativeLayout) convertView.findViewById(R.id.rel_change_finger);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            // The entry row is made visible and the add row hidden on every call, since a reused
            // view may carry another row's state.
            holder.rel_item1.setVisibility(View.VISIBLE);
            holder.rel_item_add.setVisibility(View.GONE);
            if (!"".equals(list.get(position).getName())) {
                holder.tv_finger_name.setText(getShowName(list.get(position).getName()));
            } else {
                holder.tv_finger_name.setText("");
            }
            if (!"".equals(list.get(position).getTime())) {
                holder.tv_finger_date.setText(list.get(position).getTime());
            } else {
                holder.tv_finger_date.setText(list.get(position).getTime());
            }

        return convertView;
    }


    /**
     * Holds the row's child views so that reused rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_finger_name;
        TextView tv_finger_date;
        RelativeLayout rel_item1;
        RelativeLayout rel_item_add;
        RelativeLayout rel_change_finger;

    }

    /**
     * Strips the fingerprint label wherever it appears and parses the remainder in base 16, so the
     * label followed by "0F" becomes the label followed by "15". An empty or non-hex remainder
     * throws, and the original name is returned.
     */
    private String getShowName(String name) {
        String str = context.getString(R.string.finger);
        try {
            String value = name.replace(str, "");
            Logger.d("==========value: " + value);
            name = str + Integer.parseInt(value, 16);
        }catch (Exception e){}

        return name;
    }

}
