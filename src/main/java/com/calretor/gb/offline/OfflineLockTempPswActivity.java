/*
 * Screen with three swipeable tabs for an offline lock's temporary passwords, each tab backed by
 * its own fragment and joined to a ViewPager and a SlidingTabLayout. The launch extras for key,
 * device id, end time and lock bean are copied into public static fields, so they are reachable
 * without an instance. onCreate also prompts the user to enable location when GpsUtil reports it
 * off.
 */
package com.calretor.gb.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.calretor.adapter.MyPagerAdapters;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.offline.offlinetemp.CsFragment;
import com.calretor.gb.offline.offlinetemp.QcFragment;
import com.calretor.gb.offline.offlinetemp.XhsFragment;
import com.calretor.util.GpsUtil;
import com.calretor.util.ViewFindUtils;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class OfflineLockTempPswActivity extends BaseActivity implements View.OnClickListener{
    private String TAG ="CreatePswActivity";
    private Context context;
    /**
     * These statics keep the values of the latest launch until onDestroy resets the four strings
     * to empty; lockBean is not reset there.
     */
    public static String key = "";
    private RelativeLayout rel_back;
    public static  NetDeviceBean.DataBean lockBean;
    private MyPagerAdapters mAdapter;
    /**
     * The titles are read from application resources when the instance is built. They are listed
     * in the same order as the fragments added in initData: CsFragment, XhsFragment, QcFragment.
     */
    private final String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.single)
            , MyApplication.getContext().getResources().getString(R.string.h_s)
            ,MyApplication.getContext().getResources().getString(R.string.clean_s)};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private SlidingTabLayout tabLayout_4;
    public static String type = "",endTime = "",did = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_psw);
        context = this;
        initView();
        initData();

        // The statics are assigned after initData has already created the fragments and set the
        // adapter.
        key = getIntent().getStringExtra("ukey");
        did = getIntent().getStringExtra("did");
        endTime = getIntent().getStringExtra("dEndTime");
        lockBean= (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        if(!GpsUtil.isOPen(this)) {
            GpsUtil.showGpsDialog(this);
        }
    }
    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
    }
    private void initData() {
        rel_back.setOnClickListener(this);

        CsFragment csFragment = new CsFragment();
        XhsFragment xhsFragment = new XhsFragment();
        QcFragment qcFragment = new QcFragment();
        mFragments.add(csFragment);
        mFragments.add(xhsFragment);
        mFragments.add(qcFragment);
        // The ViewPager and the tab strip are found through the window's decor view. The tab strip
        // is bound only after the pager has its adapter, and page 0 is selected.
        View decorView = getWindow().getDecorView();
        ViewPager vp = (ViewPager) ViewFindUtils.find(decorView, R.id.vp);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        vp.setAdapter(mAdapter);

        tabLayout_4 = (SlidingTabLayout) ViewFindUtils.find(decorView, R.id.tl_4);
        tabLayout_4.setViewPager(vp);

        vp.setCurrentItem(0);

    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        endTime = "";
        type = "";
        did ="";
        key = "";
    }

    /**
     * Overriding without calling super means the framework writes none of the activity's view or
     * fragment state into the bundle.
     */
    @Override
    protected void onSaveInstanceState( Bundle outState) {
    }
}
