package com.mitara.pro.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with optional tab titles. Non-current pages get a false user-visible hint,
 * so a SupportFragment loads its data only when its page is first shown.
 * The lists are copied, so callers may refill theirs for a new adapter.
 */
public class LazyPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fm;
    private final List<Fragment> fragments;
    private final List<String> titles;

    @SuppressWarnings("deprecation")
    public LazyPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fm = fm;
        this.fragments = new ArrayList<>(fragments);
        this.titles = titles == null ? null : new ArrayList<>(titles);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null || position >= titles.size() ? null : titles.get(position);
    }

    /**
     * Fragments already removed by removeAllFragments() are skipped.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (((Fragment) object).isAdded()) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Removes this adapter's fragments from the manager, so an adapter set up next on the same
     * pager creates its own fragments instead of finding these under the same page tags.
     */
    public void removeAllFragments() {
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
