/*
 * Shows a lock's temporary passwords in two tabs, a TmNowPwdFragment page and a TmLimitPwdFragment
 * page, inside a ViewPager tied to a SlidingTabLayout. The list icon opens TmTempRecordActivity
 * for the same lock. The lock comes from the "lock" extra and is kept in a public static field
 * from onCreate until onDestroy sets it back to null.
 */
package com.calretor.gb.tm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.adapter.MyPagerAdapters;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.tm.fragment.TmLimitPwdFragment;
import com.calretor.gb.tm.fragment.TmNowPwdFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class TmTempPswActivity extends BaseActivity {
    private String TAG = "TmTempPswActivity";
    private Context context;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.tm_temp_list)
    ImageView tmTempList;
    @BindView(R.id.tm_temp_stab)
    SlidingTabLayout tmTempStab;
    @BindView(R.id.tm_temp_stab_vp)
    ViewPager tmTempStabVp;

    /**
     * Static, so it can be read without an instance; it is null before onCreate and after
     * onDestroy.
     */
    public static NetDeviceBean.DataBean lockBean;
    private MyPagerAdapters mAdapter;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Read through the application context while the activity object is built, before onCreate.
     * The order must match mFragments: on_time for the first page, limit for the second.
     */
    private final String[] mTitles =
            {MyApplication.getContext().getResources().getString(R.string.on_time),
                    MyApplication.getContext().getResources().getString(R.string.limit)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tm_tmp_pwd);
        ButterKnife.bind(TmTempPswActivity.this);
        context = TmTempPswActivity.this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        Logger.d("=====lockBean  ===" + lockBean.getDname());
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lockBean = null;
    }

    //初始化页面数据
    private void initData() {
        TmNowPwdFragment fragment1 = new TmNowPwdFragment();
        TmLimitPwdFragment fragment2 = new TmLimitPwdFragment();
        mFragments.add(fragment1);
        mFragments.add(fragment2);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        tmTempStabVp.setAdapter(mAdapter);
        // With only two pages, a limit of 5 keeps both fragments alive when the user switches
        // tabs.
        tmTempStabVp.setOffscreenPageLimit(5);
        tmTempStabVp.setCurrentItem(0);
        tmTempStab.setViewPager(tmTempStabVp);
    }

    @OnClick({R.id.rel_back, R.id.tm_temp_list})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.tm_temp_list:
                Intent intent = new Intent();
                intent.setClass(context, TmTempRecordActivity.class);
                // Passes the lock on under the same "lock" key that this screen reads.
                intent.putExtra("lock", lockBean);
                context.startActivity(intent);
                break;
        }
    }

    //不保存页面状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

}
