package com.example.ligup.ligup.util.tabAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the caller's own list, so fragments added to it show after notifyDataSetChanged.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    public TabsPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
