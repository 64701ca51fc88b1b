/*
 * Binds temporary password records to item_p01_temp_limit rows through BaseQuickAdapter. convert
 * picks a type label and whether the validity line is shown from the record's pass type, then
 * writes the label with the password and the creation date. getWeekStr and getHour format the
 * repeating schedule shown for type 3.
 */
package com.calretor.adapter;

import android.text.TextUtils;
import android.view.View;

import com.calretor.bean.P01TmpRecordBean;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class P01TmpRecordAdapter extends BaseQuickAdapter<P01TmpRecordBean.DataBean, BaseViewHolder> {

    public P01TmpRecordAdapter(List<P01TmpRecordBean.DataBean> list) {
        super(R.layout.item_p01_temp_limit, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, P01TmpRecordBean.DataBean item) {
        String once = mContext.getString(R.string.temp_pwd_once);
        String limit = mContext.getString(R.string.temp_pwd_limit);
        String ontime = mContext.getString(R.string.temp_pwd_ontime);
        String clean = mContext.getString(R.string.temp_pwd_clean);
        String loop = mContext.getString(R.string.temp_pwd_loop);
        String val = mContext.getString(R.string.temp_pwd_ys) + "  ";
        // Type 1 keeps the once label with no validity line; 2 shows start and end as given under
        // the limit label; 3 shows a weekday group and padded hours under the loop label; 5 and 6
        // use the clean and ontime labels with no line; any other type leaves the label empty and
        // the line visible.
        if (item.getDpasstype().equals("1")) {
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.GONE);
        } else if (item.getDpasstype().equals("2")) {
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.VISIBLE);
            helper.setText(R.id.p01_tmp_limit_time, val + item.getDpassstart() + " -- " + item.getDpassend());
            once = limit;
        } else if (item.getDpasstype().equals("3")) {
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.VISIBLE);
            helper.setText(R.id.p01_tmp_limit_time, val + getWeekStr(item.getDlooptype()) + "  " + getHour(item.getDpassstart()) + " -- " + getHour(item.getDpassend()));
            once = loop;
        } else if (item.getDpasstype().equals("5")) {
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.GONE);
            once = clean;
        } else if (item.getDpasstype().equals("6")) {
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.GONE);
            once = ontime;
        } else {
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.VISIBLE);
            once = "";
        }
        helper.setText(R.id.p01_tmp_type_name, once + "  " + item.getDpass());
        helper.setText(R.id.p01_tmp_type_date, item.getDaddtime());
    }

    /**
     * Builds a ten-entry table on each call: indexes 0 to 6 use sund through satd, 7 is workd, 8
     * weekend and 9 everyd, so loop type 7 gives the workd string. The key must be decimal text
     * from 0 to 9; other values throw from parseInt or get.
     */
    private String getWeekStr(String key) {
        List<String> list = new ArrayList<>();
        list.add(mContext.getString(R.string.sund));
        list.add(mContext.getString(R.string.mond));
        list.add(mContext.getString(R.string.tusd));
        list.add(mContext.getString(R.string.wend));
        list.add(mContext.getString(R.string.thrd));
        list.add(mContext.getString(R.string.frid));
        list.add(mContext.getString(R.string.satd));
        list.add(mContext.getString(R.string.workd));
        list.add(mContext.getString(R.string.weekend));
        list.add(mContext.getString(R.string.everyd));
        return list.get(Integer.parseInt(key));
    }

    /**
     * Pads a single-digit hour and adds zero minutes and seconds: 8 becomes 08:00:00, 14 becomes
     * 14:00:00, and null or empty gives empty text.
     */
    private String getHour(String hour) {
        if (TextUtils.isEmpty(hour)) return "";
        if (hour.length() == 1) {
            return "0" + hour + ":00:00";
        }
        return hour + ":00:00";
    }
}
