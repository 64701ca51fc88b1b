/*
 * Lists password entries in a ListView, recycling rows through a tagged ViewHolder. Each bind
 * shows the password row, hides the add row, formats the name and writes the time. Names come in
 * three forms. A name with one "#" is split into a hex-numbered part and a label. A name with
 * another count of "#" has them removed. A plain name is combined with the entry's value.
 * getShowName decodes the numbered part from hexadecimal to decimal.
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

public class A1PswAdapter extends BaseAdapter {
    private List<AddBind.DataBean> list;
    private Context context;

    public A1PswAdapter(List<AddBind.DataBean> list, Context context) {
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
            // Reset on each bind, because a recycled row may have been shown in another state.
            holder.rel_psw.setVisibility(View.VISIBLE);
            holder.rel_item_add.setVisibility(View.GONE);
            if (!"".equals(list.get(position).getName())) {

                // names of the form "<number>#<label>" are shown as "<number><label>"
                if (list.get(position).getName().contains("#")) {
                    // split drops trailing empty strings, so "abc#" yields one part and "#x"
                    // yields two, the first empty.
                    String [] list1 = list.get(position).getName().split("#");
                    // With the password label followed by "0A#door", the first part decodes to the
                    // label followed by "10", and the row shows that text followed by "<door>".
                    // For "#x", the empty first part fails to parse and the row shows "<x>".
                    if (list1.length == 2) {
                        String passwordName = getShowName(list1[0]) + "<" + list1[1]+">";
                        holder.tv_psw.setText(passwordName);
                    }
                    else {
                        // For "abc#" or "a#b#c" the split does not give exactly two parts, so the
                        // "#" characters are removed, giving "abc".
                        String passwordName = list.get(position).getName().replace("#", "");
                        holder.tv_psw.setText(passwordName);
                    }
                }
                else {
                    // A name without "#" is shown as the password label, the entry's value, and
                    // the name in angle brackets.
                    String passwordName = context.getString(R.string.psw) + list.get(position).getValue()
                            + "<" + list.get(position).getName() + ">";
                    holder.tv_psw.setText(passwordName);
                }

            } else {
                holder.tv_psw.setText("");
            }
            if (!"".equals(list.get(position).getTime())) {
                holder.tv_date.setText(list.get(position).getTime());
            } else {
                holder.tv_date.setText(list.get(position).getTime());
            }

        return convertView;
    }

    /**
     * Removes the password label and reads what is left as hex, so the label followed by "1F"
     * becomes the label followed by "31". When the rest is not valid hex, the input is returned as
     * given.
     */
    private String getShowName(String name) {
        String str = context.getString(R.string.psw);
        try {
            String value = name.replace(str, "");
            Logger.d("==========value: " + value);
            name = str + Integer.parseInt(value, 16);
        }catch (Exception e){}

        return name;
    }

    class ViewHolder {
        TextView tv_psw;
        TextView tv_psw_type;
        TextView tv_date;
        RelativeLayout rel_psw;
        RelativeLayout rel_item_add;
    }
}
