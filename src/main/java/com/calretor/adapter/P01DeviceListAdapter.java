/*
 * Binds a list of device records to rows of the item_device layout for a ListView-style widget.
 * getView reuses row views through a ViewHolder kept in each view's tag, then fills the device
 * name, an end-time text and a role label from each record. updateName edits a record in the
 * shared list in place and calls notifyDataSetChanged so visible rows redraw, and because the list
 * is held by reference, changes the caller makes to it also show after the next redraw.
 */
package com.calretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.application.MyApplication;
import com.calretor.bean.Member;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.R;
import com.calretor.util.ObjectSaveUtil;

import java.util.List;

public class P01DeviceListAdapter extends BaseAdapter {

    private List<NetDeviceBean.DataBean> list;
    private Context context;

    public P01DeviceListAdapter( List<NetDeviceBean.DataBean> list, Context context) {
        this.list = list;
        this.context = context;

    }

    /**
     * Renames the record at index and redraws; an index at or past the list size is ignored with
     * no error.
     */
    public void updateName(String name, int index) {
        if (list.size() > index) {
            list.get(index).setDname(name);
            notifyDataSetChanged();
        }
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
        // The row position doubles as the item id, so an id follows the position rather than the
        // record when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle: inflate one, look up its children once and
        // keep them in the tag; a recycled row reuses the stored holder and skips the lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_device, null);
            viewHolder.linear_manager = (LinearLayout) view.findViewById(R.id.linear_manager);
            viewHolder.rel_user = (RelativeLayout) view.findViewById(R.id.rel_user);
            viewHolder.tv_battery = (TextView) view.findViewById(R.id.tv_battery);
            viewHolder.tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
            viewHolder.tv_times = (TextView) view.findViewById(R.id.tv_times);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_device_name.setText(list.get(i).getDname());


        Member.DataBean userInfo = (Member.DataBean) ObjectSaveUtil.readObject(MyApplication.getContext());

        // A null end time, or one whose text form is empty or the word null, shows the forever_you
        // string; anything else is shown as its string value.
        if (list.get(i).getDendtime() != null) {
            if ("".equals(String.valueOf(list.get(i).getDendtime())) || "null".equals(String.valueOf(list.get(i).getDendtime()))) {
                viewHolder.tv_times.setText(context.getResources().getString(R.string.forever_you));
            } else {
                viewHolder.tv_times.setText(String.valueOf(list.get(i).getDendtime()));
            }
        } else {
            viewHolder.tv_times.setText(context.getResources().getString(R.string.forever_you));
        }
        // Role codes 0, 1, 4 and 5 each select their own label; every other code falls through to
        // user_manager_shoum.
        if (list.get(i).getMdrole() == 0) {
            viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.level_4_detail));
        } else if (list.get(i).getMdrole() == 1) {
            viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.manager));
        } else if (list.get(i).getMdrole() == 4) {
            viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.auth_p01_zk));
        } else if (list.get(i).getMdrole() == 5) {
            viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.auth_p01_tzr));
        } else {
            viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.user_manager_shoum));
        }
        return view;
    }
    static class ViewHolder {
        LinearLayout linear_manager;
        RelativeLayout rel_user;
        TextView tv_battery, tv_device_name, tv_times, tv_name;
    }
}
