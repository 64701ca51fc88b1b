/*
 * Hosts three tabbed fragments in a ViewPager linked to a SlidingTabLayout, with titles taken from
 * string resources. The public static fields did, endTime, type and key are shared state that
 * other classes can read without an instance. onDestroy resets them to empty strings so a later
 * screen starts without old values. Only the back control gets a click handler in this class.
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
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.offline.offlinerenewal.XcCFragment;
import com.calretor.gb.offline.offlinerenewal.XtsFragment;
import com.calretor.gb.offline.offlinerenewal.XysFragment;
import com.calretor.util.ViewFindUtils;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class OfflineLockRenewalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the values outlive any one instance and are shared by every user of the class
     * until onDestroy clears them.
     */
    public static String did = "", endTime = "", type = "", key = "";
    private String TAG = "CreatePsw3Activity";
    private RelativeLayout rel_back, rel_save;

    private Context context;

    private MyPagerAdapters mAdapter;
    private SlidingTabLayout tabLayout_4;
    /**
     * Resolved through the application context when the activity is constructed. The three titles
     * are listed in the same order as the three fragments added in initData.
     */
    private final String[] mTitles = {
            MyApplication.getContext().getResources().getString(R.string.long_time),
            MyApplication.getContext().getResources().getString(R.string.year),
            MyApplication.getContext().getResources().getString(R.string.t_s)
    };
    private ArrayList<Fragment> mFragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_renewa);

        context = this;

        initView();
        initData();
    }


    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_save = (RelativeLayout) findViewById(R.id.rel_save);
    }


    private void initData() {

        rel_back.setOnClickListener(this);

        XcCFragment fragment1 = new XcCFragment();
        XysFragment fragment2 = new XysFragment();
        XtsFragment fragment3 = new XtsFragment();


        mFragments.add(fragment1);
        mFragments.add(fragment2);
        mFragments.add(fragment3);

        //从父容器中找到View视图
        View decorView = getWindow().getDecorView();
        // Looked up from the decor view, so these ids must exist somewhere in the window's layout.
        ViewPager vp = (ViewPager) ViewFindUtils.find(decorView, R.id.vp);
        mAdapter = new MyPagerAdapters(getSupportFragmentManager(), mFragments, mTitles);
        vp.setAdapter(mAdapter);
        tabLayout_4 = (SlidingTabLayout) ViewFindUtils.find(decorView, R.id.tl_4);
        // The pager's adapter is set before this call because the tab layout reads it to build its
        // tabs.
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



        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here, not in onPause, keeps the values available while the screen is only in
        // the background.
        endTime = "";
        type = "";
        did = "";
        key = "";
    }

}
