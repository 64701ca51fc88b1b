/*
 * Lists a lock's temporary password records in two tabs. Each tab is a TmTempRecordFragment built
 * from the lock's did and a type string, inside a ViewPager linked to a SlidingTabLayout. The lock
 * comes from the "lock" extra, is held in a public static field and is cleared in onDestroy; the
 * back button is the only control handled.
 */
package com.calretor.gb.tm;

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
import com.calretor.gb.tm.fragment.TmTempRecordFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class TmTempRecordActivity extends BaseActivity {
    private Context context;
    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.p01_temp_record_st)
    SlidingTabLayout p01TempRecordSt;
    @BindView(R.id.p01_temp_record_vp)
    ViewPager p01TempRecordVp;

    /**
     * Must be non-null before initData runs, because initData reads its did.
     */
    public static NetDeviceBean.DataBean lockBean;

    private MyPagerAdapters mAdapter;

    /**
     * The order must match mFragments: tab 0 shows on_time and tab 1 shows limit.
     */
    private final String[] mTitles =
            {MyApplication.getContext().getResources().getString(R.string.on_time),
                    MyApplication.getContext().getResources().getString(R.string.limit)};
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_temp_list);
        ButterKnife.bind(TmTempRecordActivity.this);
        context = TmTempRecordActivity.this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        initData();
    }

    //不保存页面状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lockBean = null;
    }

    /**
     * Only rel_back is bound here, so the switch has a single case.
     */
    @OnClick(R.id.rel_back)
    void onAboutClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }

    //初始化页面数据
    private void initData() {
        TmTempRecordFragment fragment1 = TmTempRecordFragment.newInstance(lockBean.getDid(), "2");
        TmTempRecordFragment fragment2 = TmTempRecordFragment.newInstance(lockBean.getDid(), "1");
        // Added in reverse order of creation, so the type "1" fragment becomes tab 0 under on_time
        // and the type "2" fragment tab 1 under limit.
        mFragments.add(fragment2);
        mFragments.add(fragment1);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        p01TempRecordVp.setAdapter(mAdapter);
        p01TempRecordVp.setCurrentItem(0);
        // With two pages, a limit of 5 keeps both record fragments alive across tab switches.
        p01TempRecordVp.setOffscreenPageLimit(5);
        p01TempRecordSt.setViewPager(p01TempRecordVp);
    }
}
