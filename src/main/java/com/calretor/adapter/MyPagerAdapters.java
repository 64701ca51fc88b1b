/*
 * Serves a list of fragments, and optionally tab titles, to a ViewPager by position. Fragments and
 * titles are stored as given. getCount and getItem read the fragment list, and getPageTitle reads
 * the titles array at the same index. When titles are used, the array needs at least as many
 * entries as there are fragments.
 */
package com.calretor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyPagerAdapters extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    private String[] mTitles;

    public MyPagerAdapters(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    public MyPagerAdapters(FragmentManager fm, List<Fragment> mFragments) {
        super(fm);
        this.mFragments = mFragments;
    }

    public MyPagerAdapters(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * @param position 这里只用到这个参数，指向当前的 item 是哪个 Fragment 吧
     * @return 用哪个 Fragment
     */
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

}
