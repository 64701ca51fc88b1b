/*
 * Feeds a list of unlock-record entries into a ListView. Each row shows the entry's open time and
 * a text describing how the door was opened. getView reuses rows through the ViewHolder tag, then
 * builds the open-type text in one of two ways. When dopenname is set, the name goes through
 * getData, is usually trimmed by openFormat, and is joined with the unlock string. When dopenname
 * is empty, dopentype alone picks a fixed string resource. The list is held as passed in, so the
 * owner must call notifyDataSetChanged after changing it.
 */
package com.calretor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calretor.bean.ControlLog;
import com.calretor.gb.R;
import com.calretor.util.Util;
import com.orhanobut.logger.Logger;

import java.util.List;

public class ControlLogAdapter extends BaseAdapter {


    /**
     * Kept as the caller's own list, not a copy; getCount, getItem and getView all read it
     * directly on every call.
     */
    private List<ControlLog.DataBean> list;
    private Context context;

    public ControlLogAdapter(List<ControlLog.DataBean> list, Context context) {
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
        // The row id is just the position, so an id follows the slot rather than the record if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A row is inflated only when no recycled view is offered. Its two TextViews are looked up
        // once and stored in the tag, so later reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_control_log, null);
            viewHolder.tv_open_date = (TextView) view.findViewById(R.id.tv_open_date);
            viewHolder.tv_open_type = (TextView) view.findViewById(R.id.tv_open_type);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both TextViews are written on every call, including with empty text, because a recycled
        // row still holds the previous entry's values.
        if (list.get(position).getDopentime() != null) {
            viewHolder.tv_open_date.setText(list.get(position).getDopentime());
        } else {
            viewHolder.tv_open_date.setText("");
        }
        // A non-empty dopenname takes priority over the fixed per-type strings in the else branch.
        // Only a null or "" name falls through to them.
        if (list.get(position).getDopenname() != null && !"".equals(list.get(position).getDopenname())) {
            Logger.d("dopen name 不为空=========");
            int dopentype = list.get(position).getDopentype();
            // Type 2 shows the mapped name up to its first '#', then a space and the unlock
            // string. For example, "Tom#123" gives "Tom" + " " + unlock. Without a '#', it falls
            // back to psw + dopenid + " " + unlock, so dopenid 3 gives psw + "3 " + unlock.
            if (dopentype == 2) {
                String name = list.get(position).getDopenname();
                String contentValues = getData(name);
                if (!TextUtils.isEmpty(contentValues) && contentValues.contains("#")) {
                    String[] formats = contentValues.split("#");
                    viewHolder.tv_open_type.setText(formats[0] + " " + context.getString(R.string.unlock));
                } else {
                    viewHolder.tv_open_type.setText(context.getString(R.string.psw) + list.get(position).getDopenid() + " " + context.getString(R.string.unlock));
                }
            } else if (dopentype == 9) {
                // Type 9 shows the mapped name. If dopenpass is not null, "" or the literal text
                // "null", ':' and the result of Util.buo8 on dopenpass are appended.
                if (list.get(position).getDopenpass() != null && !"".equals(list.get(position).getDopenpass()) && !"null".equals(list.get(position).getDopenpass())) {
                    viewHolder.tv_open_type.setText(getData(list.get(position).getDopenname()) + ":" + Util.buo8(list.get(position).getDopenpass()));
                } else {
                    viewHolder.tv_open_type.setText(getData(list.get(position).getDopenname()));
                }
            } else {
                // Any other type with a name shows the mapped name, cut at its first '#' by
                // openFormat, followed by a space and the unlock string. No dopenid is added here.
                String name = list.get(position).getDopenname();
                String contentValues = getData(name);
                String value = openFormat(contentValues);
                viewHolder.tv_open_type.setText(value + " " + context.getString(R.string.unlock));
            }
        } else {
            Logger.d("dopen name =========null");
            // Without a name, each known dopentype picks one string resource. Types 3 and 6 also
            // insert dopenid between the prefix and unlock with no spaces. Any unlisted type
            // clears the text so a reused row shows nothing stale.
            if (list.get(position).getDopentype() == 1) {
                viewHolder.tv_open_type.setText(context.getString(R.string.app_unlock));
            } else if (list.get(position).getDopentype() == 2) {
                viewHolder.tv_open_type.setText(context.getString(R.string.psw) + context.getString(R.string.unlock));
            } else if (list.get(position).getDopentype() == 3) {
                viewHolder.tv_open_type.setText(context.getString(R.string.finger) + list.get(position).getDopenid() + context.getString(R.string.unlock));
            } else if (list.get(position).getDopentype() == 4) {
                viewHolder.tv_open_type.setText(context.getString(R.string.temporary_password_unlock));
            } else if (list.get(position).getDopentype() == 5) {
                viewHolder.tv_open_type.setText(context.getString(R.string.prying));
            } else if (list.get(position).getDopentype() == 6) {
                viewHolder.tv_open_type.setText(context.getString(R.string.card) + list.get(position).getDopenid() + context.getString(R.string.unlock));
            } else if (list.get(position).getDopentype() == 7) {
                viewHolder.tv_open_type.setText(context.getString(R.string.open_the_door_with_one_click));
            } else if (list.get(position).getDopentype() == 8) {
                viewHolder.tv_open_type.setText(context.getString(R.string.administrator_password_unlock));
            } else if (list.get(position).getDopentype() == 9) {
                viewHolder.tv_open_type.setText(context.getString(R.string.generate_temporary_password));
            } else if (list.get(position).getDopentype() == 99) {
                viewHolder.tv_open_type.setText(context.getString(R.string.record_local_pwd));
            } else if (list.get(position).getDopentype() == 10) {
                viewHolder.tv_open_type.setText(context.getString(R.string.record_local_card));
            } else if (list.get(position).getDopentype() == 11) {
                viewHolder.tv_open_type.setText(context.getString(R.string.record_local_finger));
            } else {
                viewHolder.tv_open_type.setText("");
            }
        }
        return view;
    }

    /**
     * Returns the text before the first '#', or the whole string when it has no '#', or null for
     * null. Since split drops trailing empty parts, "abc#" gives "abc" and "#abc" gives "".
     */
    String openFormat(String contentValues) {
        if (contentValues != null) {
            if (contentValues.contains("#")) {
                String[] formats = contentValues.split("#");
                return formats[0];
            } else {
                return contentValues;
            }
        }
        return contentValues;

    }

    /**
     * Maps eight fixed names, each to its own localized string resource. Any other name is
     * returned unchanged. A String switch compares with equals, so a match must be exact, with no
     * trimming.
     */
    private String getData(String name) {
        String contentValues = name;
        switch (name) {
            case "获取单次密码":
                contentValues = context.getString(R.string.get_one_time_password);
                break;
            case "获取永久密码":
                contentValues = context.getString(R.string.get_permanent_password);
                break;
            case "获取清除密码":
                contentValues = context.getString(R.string.get_clear_password);
                break;
            case "获取限时密码":
                contentValues = context.getString(R.string.get_time_limited_password);
                break;
            case "获取循环密码":
                contentValues = context.getString(R.string.get_recurring_password);
                break;
            case "获取临时离线密码":
                contentValues = context.getString(R.string.get_temporary_offline_password);
                break;
            case "获取长租离线密码":
                contentValues = context.getString(R.string.get_long_term_rental_offline_password);
                break;
            case "获取续租离线密码":
                contentValues = context.getString(R.string.get_password_for_renewal_offline);
                break;

        }
        return contentValues;
    }

    class ViewHolder {
        TextView tv_open_date, tv_open_type;

    }
}
