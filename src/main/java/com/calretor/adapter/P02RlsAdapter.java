/*
 * Lists items by name in item_p02_rls_lock rows and registers the delete image as a child click
 * target, so taps on it reach the adapter's item child click listener rather than the row click.
 */
package com.calretor.adapter;

import com.calretor.bean.P02RlsBean;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class P02RlsAdapter extends BaseQuickAdapter<P02RlsBean, BaseViewHolder> {

    public P02RlsAdapter(List<P02RlsBean> list) {
        super(R.layout.item_p02_rls_lock, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, P02RlsBean item) {
        holder.setText(R.id.p02_rls_lock_name, item.getName());
        holder.addOnClickListener(R.id.p02_rls_del_img);
    }
}
