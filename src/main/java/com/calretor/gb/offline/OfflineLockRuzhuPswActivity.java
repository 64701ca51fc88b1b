/*
 * Hosts four tabbed fragments in a ViewPager linked to a SlidingTabLayout, titled from string
 * resources in fragment order, and publishes the lock's data as static fields. onCreate builds the
 * tabs first. It then copies the "ukey", "did" and "dEndTime" intent extras and the serialized
 * "lockBean" into those fields. It also prompts to enable GPS when GpsUtil reports it off. The
 * save control opens OfflineLockRenewalActivity, and onDestroy empties the string fields but
 * leaves lockBean set.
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
import com.calretor.gb.offline.offlineruzhu.CqcFragment;
import com.calretor.gb.offline.offlineruzhu.CtsFragment;
import com.calretor.gb.offline.offlineruzhu.CysFragment;
import com.calretor.gb.offline.offlineruzhu.DcCFragment;
import com.calretor.util.GpsUtil;
import com.calretor.util.ViewFindUtils;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class OfflineLockRuzhuPswActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static state shared across the class: the fields hold this screen's intent values until
     * onDestroy resets them.
     */
    public static String did = "", endTime = "", type = "", key = "";
    private String TAG = "CreatePswActivity";
    private RelativeLayout rel_back, rel_save;

    private Context context;

    private MyPagerAdapters myPagerAdapters;
    private SlidingTabLayout tabLayout_4;
    /**
     * Four titles, listed in the same order as the four fragments added in initData.
     */
    private final String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.long_time),
            MyApplication.getContext().getResources().getString(R.string.year),
            MyApplication.getContext().getResources().getString(R.string.t_s),
            MyApplication.getContext().getResources().getString(R.string.clean_s)
    };
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Not reset in onDestroy, so it keeps the last lock after the screen closes, until another
     * onCreate overwrites it.
     */
    public static NetDeviceBean.DataBean lockBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_ruzhu);

        context = this;

        initView();
        initData();
        // These are assigned after initData, so code run inside initData still sees the previous
        // values of the static fields. getStringExtra returns null for a missing extra, so a field
        // can end up null rather than empty.
        key = getIntent().getStringExtra("ukey");
        did = getIntent().getStringExtra("did");
        endTime = getIntent().getStringExtra("dEndTime");
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");

        //GPS未开启时提示打开
        if (!GpsUtil.isOPen(this)) {
            GpsUtil.showGpsDialog(this);
        }
    }


    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_save = (RelativeLayout) findViewById(R.id.rel_save);
    }


    private void initData() {

        rel_back.setOnClickListener(this);
        rel_save.setOnClickListener(this);

        DcCFragment fragment1 = new DcCFragment();
        CysFragment fragment2 = new CysFragment();
        CtsFragment fragment3 = new CtsFragment();
        CqcFragment fragment4 = new CqcFragment();


        mFragments.add(fragment1);
        mFragments.add(fragment2);
        mFragments.add(fragment3);
        mFragments.add(fragment4);

        //从父容器中找到View视图
        View decorView = getWindow().getDecorView();
        ViewPager vp = (ViewPager) ViewFindUtils.find(decorView, R.id.vp);
        myPagerAdapters = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        vp.setAdapter(myPagerAdapters);
        tabLayout_4 = (SlidingTabLayout) ViewFindUtils.find(decorView, R.id.tl_4);
        tabLayout_4.setViewPager(vp);
        vp.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_save:
                // The intent carries no extras, so nothing reaches the next screen through it.
                intent.setClass(context, OfflineLockRenewalActivity.class);
                startActivity(intent);
                break;


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // type is never assigned in this class, only cleared here.
        endTime = "";
        type = "";
        did = "";
        key = "";
    }

    /**
     * super is not called, so nothing is written to outState and no view or fragment state is
     * saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

}
