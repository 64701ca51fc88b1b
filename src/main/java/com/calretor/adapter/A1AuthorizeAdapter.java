/*
 * Binds each authorized-user record to one row of the item_authorize layout in a quick-adapter
 * list, which calls convert once per visible row with a recycled holder. convert fills three
 * views: a head image loaded through Picasso, a role label chosen from the numeric role, and a
 * phone line built from the phone and extension fields. The Context given to the constructor
 * serves both image loading and string lookup.
 */
package com.calretor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.bean.Authorize;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class A1AuthorizeAdapter extends BaseQuickAdapter<Authorize.DataBean, BaseViewHolder> {

    private Context context;

    public A1AuthorizeAdapter(List<Authorize.DataBean> data, Context context) {
        super(R.layout.item_authorize, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Authorize.DataBean item) {
        ImageView imageView = helper.getView(R.id.item_auth_head);
        TextView roleView = helper.getView(R.id.item_auth_role_name);
        TextView phoneView = helper.getView(R.id.item_auth_phone);
        String headUrl = item.getMappheadimgurl();
        // An empty or null URL loads the bundled image with memory and network caching off;
        // otherwise the URL is fetched with that image shown while loading and on error.
        if (TextUtils.isEmpty(headUrl)) {
            Picasso.with(context)
                    .load(R.mipmap.pic1)
                    .error(R.mipmap.pic1)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imageView);
        } else {
            Picasso.with(context)
                    .load(headUrl)
                    .error(R.mipmap.pic1)
                    .error(R.mipmap.pic1)
                    .placeholder(R.mipmap.pic1)
                    .into(imageView);
        }
        // Roles 0, 1, 2 and 3 map to the level 2, 4, 1 and 3 texts; any other value sets nothing,
        // so the row keeps whatever text it showed for an earlier item.
        if (item.getMdrole() == 0) {
            roleView.setText(context.getResources().getString(R.string.level_2_detail));
        } else if (item.getMdrole() == 1) {
            roleView.setText(context.getResources().getString(R.string.level_4_detail));
        } else if (item.getMdrole() == 2) {
            roleView.setText(context.getResources().getString(R.string.level_1_detail));
        } else if (item.getMdrole() == 3) {
            roleView.setText(context.getResources().getString(R.string.level_3_detail));
        }

        // With extension "A" and phone "B" the row shows "A/B"; with no phone the line is cleared
        // even when an extension is present.
        if (!TextUtils.isEmpty(item.getMphone())) {
            if (!TextUtils.isEmpty(item.getExt1())) {
                phoneView.setText(item.getExt1() + "/" + item.getMphone());
            } else {
                phoneView.setText(item.getMphone());
            }
        } else {
            phoneView.setText("");
        }

    }
}
