/*
 * Shows temporary password records for one lock, split across five tabs. Each tab hosts a
 * P01TempRecordFragment created with the lock's did and a type code. The tab titles reuse the same
 * five labels as the password screen. The lock arrives in the "lock" intent extra and stays in a
 * static field until onDestroy.
 */
package com.calretor.gb.p01;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.adapter.MyPagerAdapters;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.tmppwd.P01TempRecordFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class P01TempRecordActivity extends BaseActivity {

    private Context context;

    @BindView(R.id.rel_back)
    RelativeLayout relBack;

    @BindView(R.id.p01_temp_record_st)
    SlidingTabLayout p01TempRecordSt;

    @BindView(R.id.p01_temp_record_vp)
    ViewPager p01TempRecordVp;

    private MyPagerAdapters mAdapter;
    /**
     * 锁信息
     */
    public static NetDeviceBean.DataBean lockBean;

    /**
     * Titles by tab index. initData adds fragments in type order 2, 6, 1, 3, 5, so the first tab,
     * limit, shows type "2" records.
     */
    private final String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.limit), MyApplication.getContext().getResources().getString(R.string.on_time)
            , MyApplication.getContext().getResources().getString(R.string.single), MyApplication.getContext().getResources().getString(R.string.loop)
            , MyApplication.getContext().getResources().getString(R.string.clean)};

    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_temp_list);
        // Binding must come before initData, which uses the bound pager and tab layout.
        ButterKnife.bind(this);
        context = this;
        // Read before initData because every fragment is built from lockBean.getDid(); a missing
        // extra would fail there.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        initData();
    }

    /**
     * Empty and without a super call, so no state is saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lockBean = null;
    }

    /**
     * Wired to the back view by P01TempRecordActivity_ViewBinding rather than by code in this
     * class.
     */
    @OnClick({R.id.rel_back})
    void onAboutClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }

    private void initData() {


        // Each fragment gets the lock's did and a type code passed as a string.
        P01TempRecordFragment typeTwoFragment = P01TempRecordFragment.newInstance(lockBean.getDid(), "2");
        P01TempRecordFragment typeOneFragment = P01TempRecordFragment.newInstance(lockBean.getDid(), "1");
        P01TempRecordFragment typeThreeFragment = P01TempRecordFragment.newInstance(lockBean.getDid(), "3");
        P01TempRecordFragment typeFiveFragment = P01TempRecordFragment.newInstance(lockBean.getDid(), "5");
        P01TempRecordFragment typeSixFragment = P01TempRecordFragment.newInstance(lockBean.getDid(), "6");

        mFragments.add(typeTwoFragment);
        mFragments.add(typeSixFragment);
        mFragments.add(typeOneFragment);
        mFragments.add(typeThreeFragment);
        mFragments.add(typeFiveFragment);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        p01TempRecordVp.setAdapter(mAdapter);
        p01TempRecordVp.setCurrentItem(0);
        // Five offscreen pages keep all tabs loaded. setViewPager then builds the tabs from the
        // adapter's titles.
        p01TempRecordVp.setOffscreenPageLimit(5);
        p01TempRecordSt.setViewPager(p01TempRecordVp);
    }
}
