/*
 * Shows a two-tab screen whose pages are two TmAuthUserFragment instances built from the lock
 * passed in the launching Intent. onCreate inflates the layout, has ButterKnife fill the view
 * fields through TmAuthAddActivity_ViewBinding, reads the lock, and only then calls initData,
 * which needs those views to exist. A click on the back view ends the activity.
 */
package com.calretor.gb.tm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.calretor.adapter.MyPagerAdapters;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.tm.fragment.TmAuthUserFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class TmAuthAddActivity extends BaseActivity {

    RelativeLayout relBack;

    private String TAG = "TmAuthAddActivity";

    SlidingTabLayout tmAdminAddSt;
    ViewPager tmAdminAddVp;

    /**
     * Tab titles, read from resources when the activity object is constructed. Index 0 pairs with
     * the first fragment added in initData and index 1 with the second, so reordering one list
     * without the other mislabels the tabs.
     */
    private final String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.limit),
            MyApplication.getContext().getResources().getString(R.string.forever),
    };
    private NetDeviceBean.DataBean lockBean;
    private MyPagerAdapters mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tm_add_user);

        ButterKnife.bind(this);
        // Null if the Intent carried no "lock" extra; the same reference is handed to both
        // fragments.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    /**
     * Reached through the binding's click listener; only the back view is handled, and other ids
     * fall through doing nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }

    private void initData() {
        TmAuthUserFragment limitFragment = TmAuthUserFragment.newInstance(lockBean, "04", "1");
        TmAuthUserFragment foreverFragment = TmAuthUserFragment.newInstance(lockBean, "04", "0");
        mFragments.add(limitFragment);
        mFragments.add(foreverFragment);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(),mFragments,mTitles);
        tmAdminAddVp.setAdapter(mAdapter);
        tmAdminAddVp.setCurrentItem(0);
        // Attached after setAdapter so the tab strip can read the page count and titles from the
        // pager's adapter.
        tmAdminAddSt.setViewPager(tmAdminAddVp);
    }

}
