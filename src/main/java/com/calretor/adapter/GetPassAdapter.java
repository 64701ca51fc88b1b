/*
 * Lists password entries in a ListView. Each row shows the entry's name and a label chosen by its
 * type. A row inflates item_get_pass once and caches six child views in a ViewHolder tag. On every
 * call, getView then makes rel_item1 visible, hides rel_item_add, and fills the two TextViews.
 */
package com.calretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.bean.GetPassBean;
import com.calretor.gb.R;
import com.calretor.view.ImageViewPlus;

import java.util.List;

public class GetPassAdapter extends BaseAdapter {

    private List<GetPassBean.DataBean> list;
    private Context context;

    public GetPassAdapter(List<GetPassBean.DataBean> list, Context context) {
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

        ViewHolder viewHolder;
        View view;

        // A new row is inflated only when no recycled view is offered. Otherwise the cached holder
        // is taken back from the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_get_pass, null);
            viewHolder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            viewHolder.tv_finger_name = (TextView) view.findViewById(R.id.tv_finger_name);
            viewHolder.img_finger = (ImageViewPlus) view.findViewById(R.id.img_finger);
            viewHolder.rel_item1 = (RelativeLayout) view.findViewById(R.id.rel_item1);
            viewHolder.rel_item_add = (RelativeLayout) view.findViewById(R.id.rel_item_add);
            viewHolder.rel_change_finger = (RelativeLayout) view.findViewById(R.id.rel_change_finger);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Visibility is set on every bind because a recycled row keeps whatever visibility it last
        // had.
        viewHolder.rel_item1.setVisibility(View.VISIBLE);
        viewHolder.rel_item_add.setVisibility(View.GONE);

        // tv_phone shows the name, or is cleared when the name is empty.
        if (!"".equals(list.get(position).getName())) {
            viewHolder.tv_phone.setText(list.get(position).getName());
        } else {
            viewHolder.tv_phone.setText("");
        }
        // Type "2" shows title_xs and type "3" shows title_xh. Other types clear
        // tv_finger_name.
        if (list.get(position).getType().equals("2")) {
            viewHolder.tv_finger_name.setText(context.getResources().getString(R.string.title_xs));
        } else if (list.get(position).getType().equals("3")) {
            viewHolder.tv_finger_name.setText(context.getResources().getString(R.string.title_xh));
        } else {
            viewHolder.tv_finger_name.setText("");
        }


        return view;
    }

    class ViewHolder {
        TextView tv_phone, tv_finger_name;
        RelativeLayout rel_item1, rel_change_finger, rel_item_add;
        ImageViewPlus img_finger;
    }
}
