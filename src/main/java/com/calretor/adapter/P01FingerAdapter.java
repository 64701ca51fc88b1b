/*
 * Shows fingerprint records as rows of the item_finger layout, with a display name and the date
 * each was added. getView recycles rows through a ViewHolder stored in the view tag and resets
 * every field on each bind. The name comes from getShowName, which turns a hexadecimal suffix in
 * the note into a decimal number.
 */
package com.calretor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.bean.P01Pwd;
import com.calretor.gb.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class P01FingerAdapter extends BaseAdapter {

    private List<P01Pwd.DataBean> list;
    private Context context;

    public P01FingerAdapter(List<P01Pwd.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_finger, null);
            viewHolder.tv_finger_name = (TextView) view.findViewById(R.id.tv_finger_name);
            viewHolder.tv_finger_date = (TextView) view.findViewById(R.id.tv_finger_date);
            viewHolder.rel_item1 = (RelativeLayout) view.findViewById(R.id.rel_item1);
            viewHolder.rel_item_add = (RelativeLayout) view.findViewById(R.id.rel_item_add);
            viewHolder.rel_change_finger = (RelativeLayout) view.findViewById(R.id.rel_change_finger);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Visibility is reset on every bind because a recycled row may come from any position;
        // this keeps the data row shown and the add row hidden.
        viewHolder.rel_item1.setVisibility(View.VISIBLE);
        viewHolder.rel_item_add.setVisibility(View.GONE);
        String name = list.get(i).getBindnote();
        // Empty or null notes and dates are set to blank text rather than skipped, so a reused row
        // never keeps the previous record's text.
        if (!TextUtils.isEmpty(name)) {
            viewHolder.tv_finger_name.setText(getShowName(name));

        } else {
            viewHolder.tv_finger_name.setText("");

        }
        String date = list.get(i).getBindaddtime();
        if (!TextUtils.isEmpty(date)) {
            viewHolder.tv_finger_date.setText(date);

        } else {
            viewHolder.tv_finger_date.setText("");

        }
        return view;
    }

    class ViewHolder {
        TextView tv_finger_name, tv_finger_date;
        RelativeLayout rel_change_finger, rel_item1, rel_item_add;
    }

    /**
     * Removes every occurrence of the finger string from the note and reads the rest as base 16:
     * with finger text K and note K0A the result is K10. If the rest is not valid hex, including
     * when nothing is left, parseInt throws, the exception is swallowed and the note is returned
     * unchanged.
     */
    private String getShowName(String name) {
        String f = context.getString(R.string.finger);
        try {
            String value = name.replace(f, "");
            Logger.d("==========value: " + value);
            return f + Integer.parseInt(value, 16);
        } catch (Exception e) {
        }
        return name;
    }
}
