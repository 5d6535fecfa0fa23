/*
 * Builds one QuestionFragment per position. setCount stores the new count and notifies the pager;
 * because every page reports POSITION_NONE, all pages are then rebuilt and reload their state.
 */
package com.midenia.theorytest.ui.test.question;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.midenia.theorytest.ui.test.question.view.QuestionFragment;

/**
 * One QuestionFragment per question. setCount rebuilds the pages, so they show the new state.
 */
public class QuestionPageAdapter extends FragmentStatePagerAdapter {
    /**
     * This is the number of pages, set in the constructor and changed only through setCount.
     */
    private int count;

    public QuestionPageAdapter(FragmentManager fm, int count) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return QuestionFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as gone, so notifyDataSetChanged recreates each live page instead
        // of keeping it.
        return POSITION_NONE;
    }
}
