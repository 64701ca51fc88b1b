/*
 * Shows lock choices with a checked or unchecked icon taken from each bean's selection flag, and
 * getSelLock collects the chosen beans.
 */
package com.calretor.adapter;

import com.calretor.bean.P02RlsSelBean;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class P02RlsSelAdapter extends BaseQuickAdapter<P02RlsSelBean, com.chad.library.adapter.base.BaseViewHolder> {

    public P02RlsSelAdapter(List<P02RlsSelBean> list) {
        super(R.layout.item_p02_rls_sel_lock, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, P02RlsSelBean item) {
        holder.setText(R.id.p02_rls_lock_name, item.getLock().getDname());
        if (item.isSel()) {
            holder.setImageResource(R.id.p02_rls_sel_img, R.mipmap.check);
        } else {
            holder.setImageResource(R.id.p02_rls_sel_img, R.mipmap.uncheck);
        }
    }

    /**
     * Returns a new list of the selected beans in data order; it is empty when nothing is
     * selected, and holds the same bean objects the adapter uses.
     */
    public List<P02RlsSelBean> getSelLock() {
        List<P02RlsSelBean> list = new ArrayList<>();
        for (int i = 0; i < this.getData().size(); i++) {
            if (this.getData().get(i).isSel()) {
                list.add(this.getData().get(i));
            }
        }

        return list;
    }
}
