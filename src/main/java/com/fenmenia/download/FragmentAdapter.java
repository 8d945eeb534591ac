/*
 * Feeds a view pager with a fixed count of eight pages, where each page is built by
 * SampleFragment.getInstance from its position, 0 through 7.
 */
package com.fenmenia.download;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

class FragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    FragmentAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return SampleFragment.getInstance(position);
    }

    @Override
    public int getCount() {
        return 8;
    }
}
