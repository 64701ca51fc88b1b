/*
 * Builds the rows from CountryUtils, sorts them in place with ContactItemComparator, and hands
 * that same list to the adapter. The position of a tapped row therefore indexes countryList
 * directly.
 */
package com.calretor.gb.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calretor.adapter.CountryAdpater;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.util.CountryUtils;
import com.calretor.view.ContactItemComparator;
import com.calretor.view.ContactItemInterface;

import java.util.Collections;
import java.util.List;

/**
 * Country list for the phone code, sorted by name. A tap returns RESULT_OK with "COUNTRY_NAME"
 * and "PHONE_CODE" (digits without "+"); back returns nothing.
 */
public class CountryListActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rel_back;
    private ListView countryLv;
    private List<ContactItemInterface> countryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        countryLv = (ListView) findViewById(R.id.country_lv);
        // Only the back row uses the activity's onClick; list taps have their own listener.
        rel_back.setOnClickListener(this);

        countryList = CountryUtils.getCountryList();
        // This must run before setAdapter, because the adapter shows this same list and is never
        // told about later changes.
        Collections.sort(countryList, new ContactItemComparator());
        countryLv.setAdapter(new CountryAdpater(this, R.layout.item_country, countryList));
        countryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactItemInterface item = countryList.get(position);
                Intent intent = new Intent();
                // The name is found by looking the key up again in CountryUtils, so it is empty
                // for a key that the table lacks.
                intent.putExtra("COUNTRY_NAME", CountryUtils.getCountryTitle(item.getKey()));
                intent.putExtra("PHONE_CODE", item.getNumber());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Leaving without setResult gives the caller RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }
}
