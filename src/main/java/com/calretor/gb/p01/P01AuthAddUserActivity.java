/*
 * Shows the add-authorized-user screen for one lock as four swipeable tabs. onCreate inflates the
 * layout, binds the views, and reads the lock passed in the intent under "lock". initData then
 * picks a user role from the lock's mdrole and builds one fragment per tab. It hands those
 * fragments, together with mTitles, to a pager adapter that the tab strip follows. Taps on the
 * back area reach onViewClicked through the binding class and close the screen.
 */
package com.calretor.gb.p01;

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
import com.calretor.gb.p01.auth.P01AuthUserFragment;
import com.calretor.gb.p01.auth.P01AuthUserLoopFragment;
import com.calretor.gb.p01.auth.P01AuthUserOnceFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class P01AuthAddUserActivity extends BaseActivity {

    private String TAG = "P01AuthAdd1Activity";

    /**
     * These four views are filled by ButterKnife.bind and are null before it runs. They are
     * package-private so the binding class in the same package can assign them.
     */
    RelativeLayout relBack;
    TextView p01AdminAddTitle;
    SlidingTabLayout p01AdminAddSt;
    ViewPager p01AdminAddVp;
    private NetDeviceBean.DataBean lockBean;

    private MyPagerAdapters mAdapter;

    /**
     * Tab titles are resolved from the application context when the activity object is
     * constructed. Their order must match the fragment order built in initData.
     */
    private final  String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.limit),
            MyApplication.getContext().getResources().getString(R.string.forever),
            MyApplication.getContext().getResources().getString(R.string.single),
            MyApplication.getContext().getResources().getString(R.string.loop)
    };
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_add_admin);
        // This must come after setContentView, because binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        // The intent must carry a "lock" extra, because initData calls getMdrole on it without a
        // null check.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        p01AdminAddTitle.setText(getString(R.string.add_auth_user));
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    } //不保存状态数据

    /**
     * Only rel_back is handled here; clicks from any other id fall through the switch and do
     * nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
        }
    }


    private void initData() {
        // Role choice works as follows: mdrole 0 or 1 gives "04", 4 gives "05", and any other
        // value keeps the default "04". For example, mdrole 2 yields "04".
        String userRole  = "04";
        if(lockBean.getMdrole()==0||lockBean.getMdrole()==1){
            userRole = "04";
        }else if(lockBean.getMdrole()==4){
            userRole = "05";
        }

        // The third argument differs per tab: "1", "0", "3" and "2" for the limit, forever, single
        // and loop tabs. Each fragment lines up with its title in mTitles by position.
        P01AuthUserFragment fragment1= P01AuthUserFragment.newInstance(lockBean,userRole,"1");//有效期
        P01AuthUserFragment fragment2 = P01AuthUserFragment.newInstance(lockBean,userRole,"0");//永久
        P01AuthUserOnceFragment fragment3 = P01AuthUserOnceFragment.newInstance(lockBean,userRole,"3");
        P01AuthUserLoopFragment fragment4 = P01AuthUserLoopFragment.newInstance(lockBean,userRole,"2");
        mFragments.add(fragment1);
        mFragments.add(fragment2);
        mFragments.add(fragment3);
        mFragments.add(fragment4);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        p01AdminAddVp.setAdapter(mAdapter);
        p01AdminAddVp.setCurrentItem(0);
        // A limit of 4 is more than the three other pages, so all four fragments stay alive while
        // swiping.
        p01AdminAddVp.setOffscreenPageLimit(4);
        // SlidingTabLayout reads its titles from the pager's adapter, so it is linked only after
        // setAdapter.
        p01AdminAddSt.setViewPager(p01AdminAddVp);
    }


}
