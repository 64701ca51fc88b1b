/*
 * Hosts the temporary password screen. Five fragments, one per password mode, are placed in a
 * ViewPager whose tabs come from mTitles. The lock passed in the "lock" intent extra is kept in a
 * static field while the activity lives. The back view closes the screen, and the record icon
 * opens P01TempRecordActivity with the same lock. onDestroy clears the static lockBean, so it only
 * holds a value while this activity exists.
 */
package com.calretor.gb.p01;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calretor.adapter.MyPagerAdapters;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.tmppwd.P01CleanFragment;
import com.calretor.gb.p01.tmppwd.P01ForThwithFragment;
import com.calretor.gb.p01.tmppwd.P01LimitTimeFragment;
import com.calretor.gb.p01.tmppwd.P01LoopFragment;
import com.calretor.gb.p01.tmppwd.P01OnceFragment;
import com.calretor.util.ViewFindUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 * Description:临时密码
 */
public class P01TempPswActivity extends BaseActivity implements View.OnClickListener {


    private String TAG = "P01TempPswActivity";

    private Context context;
    /**
     * 锁信息
     */
    public static NetDeviceBean.DataBean lockBean;

    /**
     * Tab titles, resolved through the application context when the activity is constructed. Their
     * order must match the order in which initData adds fragments; for example, index 1 is on_time
     * and pairs with P01ForThwithFragment.
     */
    private final String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.limit), MyApplication.getContext().getResources().getString(R.string.on_time)
            , MyApplication.getContext().getResources().getString(R.string.single), MyApplication.getContext().getResources().getString(R.string.loop)
            , MyApplication.getContext().getResources().getString(R.string.clean)};

    private SlidingTabLayout tabLayout_4;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapters mAdapter;
    private RelativeLayout rel_back;
    ImageView recordTv;

    /**
     * The "lock" extra is required, because getDname is called on it without a null check. It is
     * read only after the pager and fragments are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_temp_psw);
        context = this;
        initView();
        initData();

        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        Logger.d("=====lockBean  ===" + lockBean.getDname());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static field so no lock value is left behind after the screen closes.
        lockBean = null;
    }

    /**
     * This method is empty and does not call super, so nothing is saved for recreation, including
     * the pager's fragment state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        recordTv = findViewById(R.id.p01_temp_list);
        rel_back.setOnClickListener(this);
        recordTv.setOnClickListener(this);

    }

    private void initData() {


        P01OnceFragment onceFragment = new P01OnceFragment();
        P01LimitTimeFragment limitTimeFragment = new P01LimitTimeFragment();
        P01CleanFragment cleanFragment = new P01CleanFragment();
        P01LoopFragment loopFragment = new P01LoopFragment();
        P01ForThwithFragment forThwithFragment = new P01ForThwithFragment();

        // Fragments are added in tab order: limit, on time, single, loop, clean.
        mFragments.add(limitTimeFragment);
        mFragments.add(forThwithFragment);
        mFragments.add(onceFragment);
        mFragments.add(loopFragment);
        mFragments.add(cleanFragment);

        View decorView = getWindow().getDecorView();
        ViewPager vp = ViewFindUtils.find(decorView, R.id.vp);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        vp.setAdapter(mAdapter);
        // With five pages, a limit of 5 keeps every fragment alive while swiping instead of
        // recreating it.
        vp.setOffscreenPageLimit(5);
        tabLayout_4 = ViewFindUtils.find(decorView, R.id.tl_4);
        tabLayout_4.setViewPager(vp);
        vp.setCurrentItem(0);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                this.finish();
                break;
            // Passes the same lock object on, so the record screen works with the same device.
            case R.id.p01_temp_list:
                Intent intent = new Intent();
                intent.setClass(context, P01TempRecordActivity.class);
                intent.putExtra("lock", lockBean);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
