/*
 * Shows a user's devices in a ListView. Each row has the device name, an end time or a "forever"
 * text, and a role label. The list is set in the constructor, replaced whole by updateData, or
 * changed in place by updateName; both update methods redraw with notifyDataSetChanged. A null or
 * empty input is swapped for a new empty ArrayList, so the list field is never null. Role labels
 * are read through MyApplication's context, and how mdrole is translated depends on dtype.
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
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {


    private List<NetDeviceBean.DataBean> list;
    private Context context;

    public DeviceListAdapter(List<NetDeviceBean.DataBean> list, Context context) {
        this.context = context;
        // An empty input is replaced too, not kept. Items the caller later adds to that same empty
        // list will not appear until updateData is called.
        if (list != null && list.size() > 0) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }

    }

    /**
     * Renames the entry at postion in place and redraws. The check is size > postion, so with 3
     * devices only positions 0 to 2 are updated and larger values are ignored.
     */
    public void updateName(String name, int postion) {
        if (list != null && list.size() > postion) {
            list.get(postion).setDname(name);
            notifyDataSetChanged();
        }

    }

    /**
     * Replaces the whole list rather than merging into it, with the same null-or-empty rule as the
     * constructor, then redraws.
     */
    public void updateData(List<NetDeviceBean.DataBean> list) {
        if (list != null && list.size() > 0) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
        notifyDataSetChanged();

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
        // A row is inflated only when nothing is recycled. Its child views are looked up once and
        // kept in the tag for later reuse.
        if (convertView == null) {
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
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }


        viewHolder.tv_device_name.setText(list.get(position).getDname());
        // The end time is shown only when its string form is neither "" nor "null". A null value,
        // "" or "null" all show forever_you instead.
        if (list.get(position).getDendtime() != null) {
            if (!"".equals(String.valueOf(list.get(position).getDendtime())) && !"null".equals(String.valueOf(list.get(position).getDendtime()))) {
                viewHolder.tv_times.setText(String.valueOf(list.get(position).getDendtime()));
            } else {
                viewHolder.tv_times.setText(context.getResources().getString(R.string.forever_you));
            }
        } else {
            viewHolder.tv_times.setText(context.getResources().getString(R.string.forever_you));
        }
        // dtype 1, 2 and 41 use one mdrole table: 0 gives level_4_detail, 1 manager, 4 auth_p01_zk
        // and 5 auth_p01_tzr. Every other dtype uses a second table: 1 gives level_4_detail, 2
        // manager and 3 level_3_detail. Unlisted roles in either table show user_manager_shoum.
        // For example, mdrole 1 shows manager for dtype 2 but level_4_detail for dtype 5.
        if (list.get(position).getDtype() == 1 || list.get(position).getDtype() == 2 || list.get(position).getDtype() == 41) {
            if (list.get(position).getMdrole() == 0) {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.level_4_detail));
            } else if (list.get(position).getMdrole() == 1) {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.manager));
            } else if (list.get(position).getMdrole() == 4) {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.auth_p01_zk));
            } else if (list.get(position).getMdrole() == 5) {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.auth_p01_tzr));
            } else {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.user_manager_shoum));
            }
        } else {

            if (list.get(position).getMdrole() == 1) {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.level_4_detail));
            } else if (list.get(position).getMdrole() == 2) {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.manager));
            } else if (list.get(position).getMdrole() ==3) {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.level_3_detail));
            }else {
                viewHolder.tv_name.setText(MyApplication.getContext().getResources().getString(R.string.user_manager_shoum));
            }
        }

        return view;
    }

    static class ViewHolder {
        LinearLayout linear_manager;
        RelativeLayout rel_user;
        TextView tv_battery;
        TextView tv_device_name, tv_times, tv_name;
    }
}
