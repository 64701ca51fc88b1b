/*
 * Shows selectable week items with a radio button each; tapping the button flips the item's check
 * flag and redraws, and getSel encodes all flags as a string.
 */
package com.calretor.adapter;

import android.view.View;
import android.widget.RadioButton;

import com.calretor.bean.SelItem;
import com.calretor.gb.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelWeekAdapter extends BaseQuickAdapter<SelItem, com.chad.library.adapter.base.BaseViewHolder> {

    public SelWeekAdapter(List list) {
        super(R.layout.item_week, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelItem item) {
        helper.setText(R.id.item_week_name, item.getName());
        RadioButton rb = helper.getView(R.id.item_week_radioButton);
        if (item.isCheck()) {
            rb.setChecked(true);
        } else {
            rb.setChecked(false);
        }
        // A new listener is attached on every bind and captures this row's item, so the toggle
        // acts on the item currently shown; notifyDataSetChanged then rebinds rows to match the
        // flags.
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isCheck()) {
                    item.setCheck(false);
                } else {
                    item.setCheck(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * One character per item in data order, 1 for checked and 0 otherwise: checked, unchecked,
     * checked gives 101, and empty data gives an empty string.
     */
    public String getSel() {
        List<SelItem> list = getData();
        String sel = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck()) {
                sel += "1";
            } else {
                sel += "0";
            }
        }
        return sel;
    }
}
