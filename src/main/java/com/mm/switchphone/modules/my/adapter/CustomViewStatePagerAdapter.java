/*
 * Pager adapter over a fixed array of prebuilt page views, where each view serves as its own page
 * key. instantiateItem detaches a page from any old parent before adding it to the pager, and
 * destroyItem only removes it from the pager, so the same view objects are reused.
 * notifyDataSetChanged arms a counter so that the next getItemPosition calls report POSITION_NONE,
 * which makes the pager rebuild its pages.
 */
package com.mm.switchphone.modules.my.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CustomViewStatePagerAdapter extends PagerAdapter{

    public View[] pages;
    public String[] titles;
    /**
     * Number of upcoming getItemPosition calls that still answer POSITION_NONE;
     * notifyDataSetChanged sets it to the page count.
     */
    public int forceRecreateCount = 0;
    public CustomViewStatePagerAdapter(View[] pages) {
        this.pages = pages;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.removeView(pages[position]);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // For example, with 3 pages the first 3 calls after a data change return POSITION_NONE,
        // and later calls fall back to the default position.
        if (forceRecreateCount > 0) {
            forceRecreateCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title falls back to the position as text, so an untitled page 2 is titled "2".
        return titles[position] == null ? "" + position : titles[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View child = pages[position];
        try {
            ViewParent parent = child.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(child); // if child already has a parent, must remove it before adding
            }
            container.addView(child);
        } catch (Exception e){
            e.printStackTrace();
        }
        return child;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        forceRecreateCount = getCount();
        super.notifyDataSetChanged();
    }
}
