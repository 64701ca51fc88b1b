/*
 * Hosts four fragments in a tabbed ViewPager, one per temporary-password kind (time limit, single,
 * loop, clear). It also exposes the device's key, did, end time and type from the launching Intent
 * through public static fields. The fragments read those statics when they build requests, for
 * example A1CleanFragment reads key and did. So the statics hold the Intent's values only between
 * onCreate and onDestroy, which resets them to empty strings. The back button finishes the
 * activity, and a GPS dialog is shown on start when GpsUtil reports location off.
 */
package com.calretor.gb.a1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.calretor.adapter.MyPagerAdapters;
import com.calretor.application.MyApplication;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.a1.tempwd.A1CleanFragment;
import com.calretor.gb.a1.tempwd.A1LoopFragment;
import com.calretor.gb.a1.tempwd.A1OnceFragment;
import com.calretor.gb.a1.tempwd.A1TimeLimitFragment;
import com.calretor.util.GpsUtil;
import com.calretor.util.ViewFindUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 * 发送密码
 */
public class A1TempPswActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "SendPswActivity";

    private Context context;
    private SlidingTabLayout tabLayout_4;
    private MyPagerAdapters mAdapter;
    private RelativeLayout rel_back;

    /**
     * Titles are read once when the activity is constructed, and their order must match
     * mFragments: index 0 time limit, 1 single, 2 loop, 3 clear.
     */
    private final String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.limit),//限时
            MyApplication.getContext().getResources().getString(R.string.single),//单次
            MyApplication.getContext().getResources().getString(R.string.loop),//循环
            MyApplication.getContext().getResources().getString(R.string.clean)//清空
    };
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Static so fragments can read them without a reference to this activity; only one set of
     * values exists, so a second launch overwrites the first.
     */
    public static String type = "";
    public static String endTime = "";
    public static String did = "";
    public static String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_psw);
        context = this;
        // The pager is built before the extras below are read; this works because the shown
        // fragment reads the statics on a button tap, after onCreate has filled them.
        initView();
        initData();

        key = getIntent().getStringExtra("ukey");
        did = getIntent().getStringExtra("did");
        endTime = getIntent().getStringExtra("dEndTime");
        type = getIntent().getStringExtra("type");
        // A type extra holding the literal text "null" is replaced by "0.0".
        if (type.equals("null")) {
            type = "0.0";
        }
        Logger.d("=====did:" + did);
        Logger.d("=====type:" + type);
        if (!GpsUtil.isOPen(this)) {
            GpsUtil.showGpsDialog(this);
        }
    }

    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
    }

    private void initData() {
        rel_back.setOnClickListener(this);
        A1TimeLimitFragment f1 = new A1TimeLimitFragment();
        A1OnceFragment f2 = new A1OnceFragment();
        A1LoopFragment f3 = new A1LoopFragment();
        A1CleanFragment f4 = new A1CleanFragment();


        mFragments.add(f1);
        mFragments.add(f2);
        mFragments.add(f3);
        mFragments.add(f4);

        View decorView = getWindow().getDecorView();
        ViewPager vp = ViewFindUtils.find(decorView, R.id.vp);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        vp.setAdapter(mAdapter);
        tabLayout_4 = ViewFindUtils.find(decorView, R.id.tl_4);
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

    /**
     * Empty body without a super call, so no view or fragment state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        type = "";
        endTime = "";
        did = "";
        key = "";
    }
}
