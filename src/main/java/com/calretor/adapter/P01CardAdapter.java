/*
 * Lists bound cards in a ListView. Each row shows a display name built from bindnote and the time
 * the card was added. getView reuses rows through a ViewHolder tag, keeps rel_item1 shown and
 * hides rel_item_add. getShowName turns a note made of the card text plus a hex number into the
 * card text plus that number in decimal. If parsing fails, the note is kept as it is.
 */
package com.calretor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.bean.P01Pwd;
import com.calretor.gb.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class P01CardAdapter extends BaseAdapter {

    private List<P01Pwd.DataBean> list;
    private Context context;

    public P01CardAdapter(List<P01Pwd.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view;

        // A row is inflated only when nothing is recycled. Its four child views are cached in the
        // tag so reuse skips the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_cards, null);
            viewHolder.tv_finger_name = (TextView) view.findViewById(R.id.tv_finger_name);
            viewHolder.tv_card_date = (TextView) view.findViewById(R.id.tv_card_date);
            viewHolder.rel_item1 = (RelativeLayout) view.findViewById(R.id.rel_item1);
            viewHolder.rel_item_add = (RelativeLayout) view.findViewById(R.id.rel_item_add);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Set on every bind since a recycled row keeps its last visibility.
        viewHolder.rel_item1.setVisibility(View.VISIBLE);
        viewHolder.rel_item_add.setVisibility(View.GONE);

        // Empty or null fields are written as empty text rather than skipped, so a reused row
        // shows no stale values.
        String bindnote = list.get(position).getBindnote();
        if(!TextUtils.isEmpty(bindnote)){
            viewHolder.tv_finger_name.setText(getShowName(bindnote));
        }else {
            viewHolder.tv_finger_name.setText("");
        }

        String bindaddtime = list.get(position).getBindaddtime();
        if(!TextUtils.isEmpty(bindaddtime)){
            viewHolder.tv_card_date.setText(bindaddtime);
        }else {
            viewHolder.tv_card_date.setText("");
        }

        return view;
    }

    /**
     * Removes every occurrence of the localized card text from the note, parses what remains as
     * base 16, and appends the decimal value to the card text. For example, if the card text were
     * "Card", "Card1A" gives "Card26". An empty remainder, non-hex characters or a value beyond
     * the int range throws, and the note is returned unchanged.
     */
    private String getShowName(String bindnote) {
        String text = context.getString(R.string.card);
        try{
            String value = bindnote.replace(text,"");
            Logger.d("==========value: "+value);
            text = text+Integer.parseInt(value,16);
            return text;
        }catch (Exception e){

        }
        return bindnote;
    }

    class ViewHolder {
        TextView tv_finger_name,  tv_card_date;
        RelativeLayout rel_item1, rel_item_add;

    }
}
