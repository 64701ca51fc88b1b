/*
 * Shows a screen for adding an authorised user to a lock. It reads the lock from the launching
 * intent and binds its views through the generated binding class. It then fills a tabbed pager
 * with four fragments, each given the same lock and member type plus its own mode string, and ties
 * the sliding tab strip to that pager. Taps on the back row reach onViewClicked, which closes the
 * screen.
 */
package com.calretor.gb.p02;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calretor.adapter.MyPagerAdapters;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p02.auth.P02AuthUserFragment;
import com.calretor.gb.p02.auth.P02AuthUserLoopFragment;
import com.calretor.gb.p02.auth.P02AuthUserOnceFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class P02AuthAddUserActivity extends BaseActivity {

    RelativeLayout relBack;

    TextView p01AdminAddTitle;

    private String TAG = "P01AuthAdd1Activity";

    SlidingTabLayout p01AdminAddSt;

    ViewPager p01AdminAddVp;

    /**
     * Tab titles are read from the application context when the activity object is constructed,
     * before onCreate runs; their order matches the order in which initData adds the fragments.
     */
    private final String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.limit),
            MyApplication.getContext().getResources().getString(R.string.forever),
            MyApplication.getContext().getResources().getString(R.string.single),
            MyApplication.getContext().getResources().getString(R.string.loop)};
    private MyPagerAdapters mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private NetDeviceBean.DataBean lockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, since the binder looks the views up inside the
        // window's decor view.
        setContentView(R.layout.activity_p01_add_admin);
        ButterKnife.bind(this);
        // initData dereferences lockBean without a check, so the intent must carry a "lock" extra.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        p01AdminAddTitle.setText(getString(R.string.add_auth_user));
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved
    }


    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }
    private void initData() {
        // Roles 0 and 1 give "04", role 4 gives "05", and any other role falls back to "04"; for
        // example, mdrole 2 yields "04".
        String memberType = lockBean.getMdrole() == 0 ||
                (lockBean.getMdrole() == 1) ? "04" : (lockBean.getMdrole() == 4) ? "05" : "04";

        P02AuthUserFragment fragment1 = P02AuthUserFragment.newInstance(lockBean, memberType, "1");
        P02AuthUserFragment fragment2 = P02AuthUserFragment.newInstance(lockBean, memberType, "0");
        P02AuthUserOnceFragment fragmentOnce = P02AuthUserOnceFragment.newInstance(lockBean, memberType, "3");
        P02AuthUserLoopFragment fragmentLoop = P02AuthUserLoopFragment.newInstance(lockBean, memberType, "2");
        mFragments.add(fragment1);
        mFragments.add(fragment2);
        mFragments.add(fragmentOnce);
        mFragments.add(fragmentLoop);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        p01AdminAddVp.setAdapter(mAdapter);
        p01AdminAddVp.setCurrentItem(0);
        // Keep all four pages loaded so switching tabs does not recreate them
        p01AdminAddVp.setOffscreenPageLimit(4);
        // This comes after setAdapter because the tab strip builds its tabs from the pager's
        // adapter.
        p01AdminAddSt.setViewPager(p01AdminAddVp);
    }
}
