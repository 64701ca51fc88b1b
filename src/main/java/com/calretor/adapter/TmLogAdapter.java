package com.calretor.adapter;

import com.calretor.bean.P01Log;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * TM unlock log list. Each row shows the open time and a text built from the open type code.
 */
public class TmLogAdapter extends BaseQuickAdapter<P01Log.DataBean, BaseViewHolder> {

    public TmLogAdapter(List<P01Log.DataBean> list) {
        super(R.layout.item_p01_log, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, P01Log.DataBean item) {
        helper.setText(R.id.tv_open_date, item.getDopentime());
        helper.setText(R.id.tv_open_type, getOpenDate(item));
    }

    /**
     * TM codes, as filtered in TmRecordActivity: 01 finger, 02 password and 03 card put the
     * record's own open name before the unlock word, 04 is an app unlock, 05 and 06 are the other
     * ways. Any other code gives an empty string.
     */
    private String getOpenDate(P01Log.DataBean item) {
        String go = mContext.getString(R.string.unlock);
        String type = item.getDopentype();
        String show = "";
        switch (type) {
            case "01":
            case "02":
            case "03":
                show = item.getDopenname() + go;
                break;
            case "04":
                show = "APP " + go;
                break;
            case "05":
            case "06":
                show = mContext.getString(R.string.tm_record_other_open);
                break;
        }
        return show;
    }
}
