/*
 * Serves ViewPager2 pages straight from a fragment list held by reference. Each page position
 * returns the fragment at that index, and the page count follows the list's size at the moment it
 * is asked.
 */
package com.pelveren.lercenker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages over the caller's own fragment list. The list is read live, so the caller fills it and
 * then calls notifyDataSetChanged.
 */
public class ViewPager2FragmentStateAdapter extends FragmentStateAdapter {

    private final List<? extends Fragment> fragments;

    public ViewPager2FragmentStateAdapter(@NonNull Fragment host, List<? extends Fragment> fragments) {
        super(host);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty pager instead of failing here.
        return fragments == null ? 0 : fragments.size();
    }
}
