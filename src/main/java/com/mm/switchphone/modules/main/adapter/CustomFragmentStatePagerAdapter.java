/*
 * Supplies a ViewPager with a fixed array of fragments given at construction: the page count is
 * the array length, and each position always returns the same fragment instance. Titles are
 * optional; without setTitles every title is null, and with them the array must be at least as
 * long as pages.
 */
package com.mm.switchphone.modules.main.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mm.switchphone.base.MvpFragment;
import com.mm.switchphone.widget.SmartFragmentStatePagerAdapter;

/**
 * Pager over a fixed array of fragments, titled by setTitles (same order as the fragments).
 */
public class CustomFragmentStatePagerAdapter extends SmartFragmentStatePagerAdapter {

    public MvpFragment[] pages;
    public String[] titles;

    public CustomFragmentStatePagerAdapter(FragmentManager fragmentManager, MvpFragment[] pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles[position];
    }
}
