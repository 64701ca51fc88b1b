/*
 * Draws each temporary-password record as an item_p01_temp_limit row. The label and the validity
 * line are chosen from the record's dpasstype, and the password and its creation time are shown
 * beside them.
 */
package com.calretor.gb.tm.fragment;

import android.text.TextUtils;
import android.view.View;

import com.calretor.bean.P01TmpRecordBean;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TmTmpRecordAdapter extends BaseQuickAdapter<P01TmpRecordBean.DataBean, BaseViewHolder> {

    public TmTmpRecordAdapter(List<P01TmpRecordBean.DataBean> data) {
        super(R.layout.item_p01_temp_limit, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, P01TmpRecordBean.DataBean item) {
        // The limit label is the default and is kept only for type "2"; the other branches replace
        // it.
        String tempTye = mContext.getString(R.string.temp_pwd_limit);
        String tempType1 = mContext.getString(R.string.temp_pwd_ontime);
        mContext.getString(R.string.temp_pwd_clean);
        mContext.getString(R.string.temp_pwd_loop);
        String ys = mContext.getString(R.string.temp_pwd_ys) + "  ";

        // For "1" the validity line is hidden and the on-time label is used. For "2" it shows the
        // range, so start "08:00" and end "18:00" give the ys label plus "  08:00 -- 18:00". Any
        // other type shows an empty validity line and no label.
        if (item.getDpasstype().equals("1")) {
            // Visibility is set in every branch because row holders are recycled, and a row hidden
            // for a type "1" item would otherwise stay hidden when reused.
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.GONE);
            tempTye = tempType1;
        } else if (item.getDpasstype().equals("2")) {
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.VISIBLE);
            helper.setText(R.id.p01_tmp_limit_time, ys + item.getDpassstart() + " -- " + item.getDpassend());
        } else {
            helper.getView(R.id.p01_tmp_limit_time).setVisibility(View.VISIBLE);
            helper.setText(R.id.p01_tmp_limit_time, "");
            tempTye = "";
        }

        // The name line is the label, two spaces, then the password; with an unknown type the
        // label is empty, so the line starts with the two spaces.
        helper.setText(R.id.p01_tmp_type_name, tempTye + "  " + item.getDpass());
        helper.setText(R.id.p01_tmp_type_date, item.getDaddtime());
    }

    private String getWeekStr(String dweek) {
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

        int i = Integer.parseInt(dweek);
        return list.get(i);
    }

    private String getHour(String dbegintime) {
        if (TextUtils.isEmpty(dbegintime)) {
            return "";
        }
        String s = "";
        if (dbegintime.length() == 1) {
            s = "0" + dbegintime + ":00" + ":" + "00";
        } else {
            s = dbegintime + ":00" + ":" + "00";
        }
        return s;
    }
}
