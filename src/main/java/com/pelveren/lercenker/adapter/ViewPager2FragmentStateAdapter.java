package com.pelveren.lercenker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages of a ViewPager2 from a list of fragments that the host fills and may null.
 */
public class ViewPager2FragmentStateAdapter extends FragmentStateAdapter {
    private final List<? extends Fragment> mFragments;

    public ViewPager2FragmentStateAdapter(@NonNull Fragment host, List<? extends Fragment> fragments) {
        super(host);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
}
