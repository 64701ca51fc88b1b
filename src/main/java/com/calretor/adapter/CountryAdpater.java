/*
 * Supplies only the row-filling step for the ContactListAdapter base class. Context, layout and
 * items are passed straight through to it.
 */
package com.calretor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calretor.bean.CountryViewBean;
import com.calretor.gb.R;
import com.calretor.view.ContactItemInterface;
import com.calretor.view.ContactListAdapter;
import com.tuya.smart.android.common.utils.L;

import java.util.List;

public class CountryAdpater extends ContactListAdapter {

    private final static String TAG="CountryAdpater";
    public CountryAdpater(Context context, int layoutRes, List<ContactItemInterface> items) {
        super(context, layoutRes, items);
    }

    @Override
    public void populateDataForRow(View parentView, ContactItemInterface item, int position) {
        // Only CountryViewBean items get text. Any other item type leaves nameView as it already
        // was.
        TextView tv_language = (TextView) parentView.findViewById(R.id.nameView);
        if (item instanceof CountryViewBean) {
            CountryViewBean countryItem = (CountryViewBean) item;
            tv_language.setText(countryItem.getCountryName());
            L.d(TAG,"countryItem"+tv_language);
        }
    }

}
