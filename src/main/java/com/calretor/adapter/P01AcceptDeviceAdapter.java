/*
 * Binds pending device transfers into list rows, each showing the lock name, the sending user, and
 * accept and cancel buttons. Each button hands the row's item to the callback given through
 * setCallback, so the callback should be set before rows can be tapped.
 */
package com.calretor.adapter;

import android.view.View;

import com.calretor.bean.P01TransferDevice;
import com.calretor.gb.R;
import com.calretor.view.TransferAcceptDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class P01AcceptDeviceAdapter extends BaseQuickAdapter<P01TransferDevice.DataBean, BaseViewHolder> {

    private TransferAcceptDialog.AcceptLockCallBack acceptLockCallBack;


    public P01AcceptDeviceAdapter(List<P01TransferDevice.DataBean> data) {
        super(R.layout.item_p01_accept_device,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final P01TransferDevice.DataBean item) {
        holder.setText(R.id.p01_tf_accept_lockname,item.getDname());
        // The user line is the zysb_tf_user text followed directly by mname, with no separator.
        holder.setText(R.id.p01_tf_accept_user,mContext.getString(R.string.zysb_tf_user)+item.getMname());
        // Listeners are attached again on every bind. Because each one captures the final item, a
        // recycled row always reports the record it now shows.
        holder.getView(R.id.p01_tf_accept_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptLockCallBack.onAcceptLock(item);
            }
        });
        holder.getView(R.id.p01_tf_accept_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(acceptLockCallBack!=null){
                    acceptLockCallBack.onNotAccept(item);
                }
            }
        });
    }

    public void setCallback(TransferAcceptDialog.AcceptLockCallBack callback){
        acceptLockCallBack = callback;
    }
}
