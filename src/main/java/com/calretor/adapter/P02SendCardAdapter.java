/*
 * Binds issued card records to item_p02_send_card rows. Each row shows the card name, or the card
 * string followed by the card number when the name is empty, plus either the end time or a lost
 * label. Lost or expired cards get grey text and a desaturated icon, while the rest get the normal
 * colour and an unfiltered icon.
 */
package com.calretor.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calretor.bean.P02SendCardRecordResponse;
import com.calretor.gb.R;
import com.calretor.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;

public class P02SendCardAdapter extends BaseQuickAdapter<P02SendCardRecordResponse.DataBean, BaseViewHolder> {

    public P02SendCardAdapter(List<P02SendCardRecordResponse.DataBean> list) {
        super(R.layout.item_p02_send_card, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, P02SendCardRecordResponse.DataBean item) {
        String c = mContext.getString(R.string.card);

        if (TextUtils.isEmpty(item.getCardname())) {
            helper.setText(R.id.p02_send_card_name, c + item.getCardno());
        } else {
            helper.setText(R.id.p02_send_card_name, item.getCardname());
        }

        // Status 1 counts as lost regardless of time; otherwise isTimeOut compares the parsed end
        // time with the current clock.
        if (item.getCardstatus().equals("1")) {
            helper.setText(R.id.p02_send_card_time, mContext.getString(R.string.p02_send_card_lost));
            helper.setTextColor(R.id.p02_send_card_time, mContext.getResources().getColor(R.color.gray_99));
            // Text colour and icon filter are set in every branch because rows are recycled and
            // would otherwise keep the previous card's grey look.
            setGrey((ImageView) helper.getView(R.id.p02_send_card_img));
        } else {
            if (isTimeOut(item.getCardendtime())) {
                helper.setText(R.id.p02_send_card_time, mContext.getString(R.string.p02_send_card_lost));
                helper.setTextColor(R.id.p02_send_card_time, mContext.getResources().getColor(R.color.gray_99));
                setGrey((ImageView) helper.getView(R.id.p02_send_card_img));
            } else {
                helper.setText(R.id.p02_send_card_time, item.getCardendtime());
                helper.setTextColor(R.id.p02_send_card_time, mContext.getResources().getColor(R.color.text_color_gray3));
                setNormal((ImageView) helper.getView(R.id.p02_send_card_img));
            }
        }
    }

    /**
     * True only when the end time is strictly earlier than now; an end equal to the current
     * instant counts as not expired.
     */
    private boolean isTimeOut(String end) {
        Date e = TimeUtils.timesToDate(end);
        Date n = new Date();
        return e.before(n);
    }

    private void setGrey(ImageView iv) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0); //0是纯灰，1是原图
        //设置灰度
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
        iv.setColorFilter(cmcf);
    }

    /**
     * Clearing the filter undoes setGrey on a recycled row.
     */
    private void setNormal(ImageView iv) {
        iv.setColorFilter(null);
    }
}
