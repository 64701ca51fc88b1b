/*
 * Binds each authorized person into a list row with an avatar, a role label and a phone line. The
 * avatar loads from mappheadimgurl through Picasso, or from the pic1 mipmap when the URL is empty.
 * Memory and network caching are both turned off, so cached copies are skipped on each bind.
 */
package com.calretor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calretor.bean.P01AuthDetailBean;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class P01AuthorizeAdapter extends BaseQuickAdapter<P01AuthDetailBean, BaseViewHolder> {

    private Context context;

    public P01AuthorizeAdapter(List<P01AuthDetailBean> data, Context context) {
        super(R.layout.item_p01_authorize, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, P01AuthDetailBean item) {
        //加载头像
        String mappheadimgurl = item.getMappheadimgurl();
        ImageView imageView = (ImageView) holder.getView(R.id.p01_auth_item_head);
        if (!TextUtils.isEmpty(mappheadimgurl)) {
            Picasso.with(context).load(mappheadimgurl).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
        } else {
            Picasso.with(context).load(R.mipmap.pic1).error(R.mipmap.pic1).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
        }
        //权限及名称显示
        String mdrole = item.getMdrole();
        // mdrole is compared as an exact string. "01" gives level_1_detail, "05" gives
        // auth_p01_tzr, and "04" or any other value gives level_2_detail. So "1" without the
        // leading zero also shows level_2_detail.
        if (mdrole.equals("01")) {
            holder.setText(R.id.p01_auth_item_name, context.getResources().getString(R.string.level_1_detail));
        } else if (mdrole.equals("04")) {
            holder.setText(R.id.p01_auth_item_name, context.getResources().getString(R.string.level_2_detail));
        }else if (mdrole.equals("05")) {
            holder.setText(R.id.p01_auth_item_name, context.getResources().getString(R.string.auth_p01_tzr));
        } else {
            holder.setText(R.id.p01_auth_item_name, context.getResources().getString(R.string.level_2_detail));
        }
        //手机号,名称显示
        String mphone = item.getMphone();
        String mrename = item.getMrename();
        // The phone line is "mrename/mphone" when both are set, only mphone when the name is
        // empty, and blank when the phone is empty even if a name exists. For example, a name
        // "Home" with phone "555" gives "Home/555".
        if (!TextUtils.isEmpty(mphone)) {
            if (TextUtils.isEmpty(mrename)) {
                holder.setText(R.id.p01_auth_item_phone, mphone);
            } else {
                holder.setText(R.id.p01_auth_item_phone, mrename + "/" + mphone);
            }
        } else {
            holder.setText(R.id.p01_auth_item_phone, "");
        }
    }
}
