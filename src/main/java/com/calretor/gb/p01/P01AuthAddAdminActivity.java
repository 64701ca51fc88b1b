/*
 * Shows two P01AuthAdminFragment pages for the lock passed in the "lock" extra, in tabs titled
 * limited and permanent, linked through a ViewPager and a SlidingTabLayout. The view fields and
 * the back-button click are wired by P01AuthAddAdminActivity_ViewBinding, and onViewClicked
 * handles only the back button.
 */
package com.calretor.gb.p01;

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
import com.calretor.gb.p01.auth.P01AuthAdminFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class P01AuthAddAdminActivity extends BaseActivity {
    RelativeLayout relBack;
    SlidingTabLayout p01AdminAddSt;
    ViewPager p01AdminAddVp;
    private String TAG = "P01AuthAdd1Activity";
    /**
     * Titles are read from the application context at construction, and their order must match
     * mFragments: index 0 limited, index 1 permanent.
     */
    private final String[] mTitles = {MyApplication.getContext().getResources().getString(R.string.limit), MyApplication.getContext().getResources().getString(R.string.forever)};
    private MyPagerAdapters mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_add_admin);
        ButterKnife.bind(this);
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        initData();
    }
    /**
     * The override does not call super, so the framework saves no instance state for this
     * activity, including fragment state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }
    private NetDeviceBean.DataBean lockBean;
    private void initData() {
        // Both pages get the lock and "01"; the third argument is "1" for the first page and "0"
        // for the second.
        P01AuthAdminFragment authCustom = P01AuthAdminFragment.newInstance(lockBean,"01","1");
        P01AuthAdminFragment authCyclic = P01AuthAdminFragment.newInstance(lockBean,"01","0");
        mFragments.add(authCustom);
        mFragments.add(authCyclic);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments,mTitles);
        p01AdminAddVp.setAdapter(mAdapter);
        p01AdminAddVp.setCurrentItem(0);
        // The tab layout is attached after the adapter is set because it reads the page count and
        // titles from the pager.
        p01AdminAddSt.setViewPager(p01AdminAddVp);
    }
}
