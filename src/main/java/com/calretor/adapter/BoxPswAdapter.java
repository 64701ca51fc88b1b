/*
 * Shows password entries in a ListView using the item_psw layout. Rows are recycled through a
 * ViewHolder kept in the view tag. Each bind shows the password row, hides the add row, and writes
 * the decoded name and the time. getShowName turns the hexadecimal suffix that follows the
 * password label into decimal.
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

public class BoxPswAdapter extends BaseAdapter {
    private List<AddBind.DataBean> list;
    private Context context;

    /**
     * Takes the Context first and the list second, the reverse of the other list adapters here.
     */
    public BoxPswAdapter(Context context, List<AddBind.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    static class ViewHolder {
        TextView tv_date;
        TextView tv_psw;
        TextView tv_psw_type;
        RelativeLayout rel_psw;
        RelativeLayout rel_item_add;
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
                    .inflate(R.layout.item_psw, null);
            holder.tv_psw = (TextView) convertView.findViewById(R.id.tv_psw);
            holder.tv_psw_type = (TextView) convertView.findViewById(R.id.tv_psw_type);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.rel_psw = (RelativeLayout) convertView.findViewById(R.id.rel_psw);
            holder.rel_item_add = (RelativeLayout) convertView.findViewById(R.id.rel_item_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reapplied on every bind, since a recycled view may come from a row in another state.
        holder.rel_psw.setVisibility(View.VISIBLE);
        holder.rel_item_add.setVisibility(View.GONE);
        // A non-empty name is decoded for display; an empty one clears any text left from the
        // previous row.
        if (!"".equals(list.get(position).getName())) {
            holder.tv_psw.setText(getShowName(list.get(position).getName()));
        } else {
            holder.tv_psw.setText("");
        }

        // An empty time clears the date view; otherwise the time string is shown as given.
        if (!"".equals(list.get(position).getTime())) {
            holder.tv_date.setText(list.get(position).getTime());
        } else {
            holder.tv_date.setText("");
        }
        return convertView;
    }

    /**
     * Removes the password label and reads the remainder as base 16, so the label followed by "2A"
     * becomes the label followed by "42". An empty or non-hex remainder makes parsing throw, and
     * the name is returned unchanged.
     */
    private String getShowName(String name) {
        String str = context.getString(R.string.psw);
        try {
            String value = name.replace(str, "");
            Logger.d("==========value: " + value);
            name = str + Integer.parseInt(value, 16);
        } catch (Exception e) {
        }

        return name;
    }
}
