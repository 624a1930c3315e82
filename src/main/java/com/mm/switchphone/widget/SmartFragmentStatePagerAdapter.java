/*
 * Adds a position-to-fragment map to `FragmentStatePagerAdapter` so callers can reach the fragment
 * currently alive for a page. Entries are added when the pager instantiates a page and removed
 * when it destroys one, so only live fragments are held.
 */
package com.mm.switchphone.widget;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class SmartFragmentStatePagerAdapter
        extends FragmentStatePagerAdapter {

    // Sparse array to keep track of registered fragments in memory
  public SparseArray<Fragment> fragments = new SparseArray<Fragment>();

  // Constructor of the class
  public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
    super(fragmentManager);
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // Removed before `super` destroys the fragment, so the map never hands out a destroyed
    // instance.
    fragments.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  @NonNull
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    // Stores the instance that `super` returned, whether restored or newly created, so the map
    // matches what the pager shows.
    fragments.put(position, fragment);
    return fragment;
  }
}
