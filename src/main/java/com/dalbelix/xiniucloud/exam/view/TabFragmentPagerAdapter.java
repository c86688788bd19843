package com.dalbelix.xiniucloud.exam.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, of which only the first count are shown. setDat changes
 * that count when the questions are filtered; the fragments themselves are reused.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;
    private int count;

    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
        this.count = list == null ? 0 : list.size();
    }

    /**
     * count may not exceed the size of the list.
     */
    public void setDat(int count) {
        this.count = list == null ? 0 : Math.min(count, list.size());
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Pages beyond the count are dropped from the pager; the rest stay where they are.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = list.indexOf(object);
        return index >= 0 && index < count ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
