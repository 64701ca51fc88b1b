/*
 * Binds unlock log entries to item_p01_log rows through BaseQuickAdapter, showing the open time
 * and a text built from the entry's open-type code.
 */
package com.calretor.adapter;

import com.calretor.bean.P01Log;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class P01LogAdapter extends BaseQuickAdapter<P01Log.DataBean, BaseViewHolder> {

    public P01LogAdapter(List<P01Log.DataBean> list) {
        super(R.layout.item_p01_log, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, P01Log.DataBean item) {
        helper.setText(R.id.tv_open_date, item.getDopentime());
        helper.setText(R.id.tv_open_type, getOpenDate(item));
    }

    /**
     * Maps the two-character type code to a label. Codes 00 to 04, 08, 09 and 0B prefix the
     * entry's open name to the unlock word; 05 uses the fixed text APP; 06 and 07 add the unlock
     * word to their own string; 0A, 10 and 11 show their string alone. Matching is exact and
     * case-sensitive, so 0a or any unlisted code yields an empty string.
     */
    private String getOpenDate(P01Log.DataBean item) {
        String go = mContext.getString(R.string.unlock);
        String type = item.getDopentype();
        String show = "";
        switch (type) {
            case "00":
            case "01":
            case "02":
            case "03":
            case "04":
            case "08":
            case "09":
            case "0B":
                show = item.getDopenname() + go;
                break;
            case "05":
                show = "APP " + go;
                break;
            case "06":
                show = mContext.getString(R.string.lock_type_06) + go;
                break;
            case "07":
                show = mContext.getString(R.string.lock_type_07) + go;
                break;
            case "0A":
                show = mContext.getString(R.string.lock_type_0a);
                break;
            case "10":
                show = mContext.getString(R.string.lock_type_10);
                break;
            case "11":
                show = mContext.getString(R.string.lock_type_11);
                break;

        }
        return show;
    }
}
