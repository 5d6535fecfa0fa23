/*
 * Gets its pages from the data set. Because getItemPosition always returns POSITION_NONE,
 * notifyDataSetChanged destroys and rebuilds every page. instantiateItem and destroyItem keep
 * registeredFragments in step with the pages that exist, which lets getRegisteredFragment find a
 * live page.
 */
package com.midenia.theorytest.ui.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.midenia.theorytest.ui.fragments.QuestionPageFragment;

/**
 * Question pages made by the data set. notifyDataSetChanged rebuilds every page, and the pages
 * alive now can be looked up by position.
 */
public class QuestionPageAdapter extends FragmentStatePagerAdapter {
    private final QuestionPageFragment.QuestionFragmentDataSet dataSet;
    private final SparseArray<QuestionPageFragment> registeredFragments = new SparseArray<>();

    public QuestionPageAdapter(FragmentManager fm, QuestionPageFragment.QuestionFragmentDataSet dataSet) {
        // Only the page on screen is resumed; the other kept pages stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.dataSet = dataSet;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return dataSet.createPageFragment(position);
    }

    @Override
    public int getCount() {
        return dataSet.getCount();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may hand back a restored fragment instead of calling getItem, so the
        // registration here covers both cases.
        QuestionPageFragment fragment = (QuestionPageFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The entry is removed before the page is torn down, so lookups return null from then on.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Null when the page at this position does not exist now.
     */
    public QuestionPageFragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
