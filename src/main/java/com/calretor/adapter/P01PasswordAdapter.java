/*
 * Shows password records as item_psw rows: a display name with the password itself in angle
 * brackets, and the date it was added. getView recycles rows through a ViewHolder stored in the
 * view tag and resets the shown fields on each bind. Names come from getShowName, which converts a
 * hexadecimal suffix in the note to decimal.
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

public class P01PasswordAdapter extends BaseAdapter {

    private List<P01Pwd.DataBean> list;
    private Context context;

    public P01PasswordAdapter(List<P01Pwd.DataBean> list, Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_psw, null);
            viewHolder.tv_psw = (TextView) view.findViewById(R.id.tv_psw);
            viewHolder.tv_psw_type = (TextView) view.findViewById(R.id.tv_psw_type);
            viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.rel_psw = (RelativeLayout) view.findViewById(R.id.rel_psw);
            viewHolder.rel_item_add = (RelativeLayout) view.findViewById(R.id.rel_item_add);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Reset on every bind so a recycled row shows the password row and hides the add row.
        viewHolder.rel_psw.setVisibility(View.VISIBLE);
        viewHolder.rel_item_add.setVisibility(View.GONE);

        String name = list.get(i).getBindnote();
        String mPsw = list.get(i).getBindcontext();
        // With a note the text reads like name <1234>; without one it starts with a space before
        // <1234>. A null password prints as <null> through string concatenation.
        if (!TextUtils.isEmpty(name)) {
            viewHolder.tv_psw.setText(getShowName(name) + " <" + mPsw + ">");

        } else {
            viewHolder.tv_psw.setText(" <" + mPsw + ">");

        }
        String date = list.get(i).getBindaddtime();
        // A missing date clears the field so a reused row does not show another record's date.
        if (!TextUtils.isEmpty(date)) {
            viewHolder.tv_date.setText(date);

        } else {
            viewHolder.tv_date.setText("");

        }
        return view;
    }

    static class ViewHolder {
        TextView tv_psw, tv_psw_type, tv_date;
        RelativeLayout rel_psw, rel_item_add;
    }

    /**
     * Strips every occurrence of the psw string and parses what remains as base 16: with psw text
     * K and note K1F the result is K31. Invalid or empty hex throws inside the try, is ignored,
     * and the raw note is returned.
     */
    private String getShowName(String name) {
        String key = context.getString(R.string.psw);
        try {
            String value = name.replace(key, "");
            Logger.d("==========value: " + value);
            return key + Integer.parseInt(value, 16);
        } catch (Exception e) {
        }
        return name;
    }
}
