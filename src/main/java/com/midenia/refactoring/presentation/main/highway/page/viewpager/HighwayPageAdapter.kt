/*
 * Gives a pager one fragment per page, each built from the PageModel at the same position, so the
 * page count is the list size.
 */
package com.midenia.refactoring.presentation.main.highway.page.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.midenia.refactoring.presentation.main.highway.page.model.PageModel
import com.midenia.refactoring.presentation.main.highway.page.viewpager.view.HighwayWebViewFragment

class HighwayPageAdapter(fm: FragmentManager, val pages: List<PageModel>):
        FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Positions run from zero to pages.size minus one.
        return HighwayWebViewFragment.newInstance(pages[position])
    }

    override fun getCount(): Int {
        return pages.size
    }
}
