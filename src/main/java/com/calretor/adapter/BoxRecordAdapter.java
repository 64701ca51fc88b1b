/*
 * Lists unlock log entries in a quick-adapter list. Each row shows the open time as given and a
 * description built from the open type.
 */
package com.calretor.adapter;

import com.calretor.bean.ControlLog;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BoxRecordAdapter extends BaseQuickAdapter<ControlLog.DataBean, BaseViewHolder> {

    public BoxRecordAdapter(List<ControlLog.DataBean> data) {
        super(R.layout.item_p01_log, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ControlLog.DataBean item) {
        helper.setText(R.id.tv_open_date, item.getDopentime());
        helper.setText(R.id.tv_open_type, getOpenDate(item));
    }

    /**
     * Type 1 gives the app-unlock text. Type 2 gives the password label, the open id and the
     * unlock suffix, and type 3 does the same with the fingerprint label. Any other type yields an
     * empty string, which clears the row's type text.
     */
    private String getOpenDate(ControlLog.DataBean po1ControlLog) {
        String openDate = "";
        switch (po1ControlLog.getDopentype()) {
            case 1:
                openDate = mContext.getString(R.string.app_unlock);
                break;
            case 2:
                openDate = mContext.getString(R.string.psw) + po1ControlLog.getDopenid() + mContext.getString(R.string.unlock);
                break;
            case 3:
                openDate = mContext.getString(R.string.finger) + po1ControlLog.getDopenid() + mContext.getString(R.string.unlock);
                break;
        }
        return openDate;
    }
}
