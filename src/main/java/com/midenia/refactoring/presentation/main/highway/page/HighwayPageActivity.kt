/*
 * Hosts a stack of page fragments. Each openPage adds a new page over the container and records it
 * on the back stack. Back navigation pops one page at a time and finishes the activity when only
 * the first page is left. The intent factory carries the starting paragraph, section and page.
 */
package com.midenia.refactoring.presentation.main.highway.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.BaseActivity

class HighwayPageActivity : BaseActivity(), Navigator {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_highway_page)
        // Only on a fresh start: after recreation the fragment manager restores the stack itself,
        // and a second add would duplicate it. Missing extras default to 0, and no anchor is
        // passed.
        if (savedInstanceState == null) {
            openPage(
                intent.getIntExtra(PARAGRAPH, 0),
                intent.getIntExtra(SECTION, 0),
                intent.getIntExtra(PAGE, 0),
                null
            )
        }
    }

    override fun onBackPressed() {
        closePage()
    }

    override fun closePage() {
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun openPage(paragraph: Int, section: Int, page: Int, anchor: String?) {
        supportFragmentManager.beginTransaction()
            .add(R.id.container, HighwayPageFragment.newInstance(paragraph, section, page, anchor))
            .addToBackStack(null)
            .commit()
    }

    companion object Factory {

        private const val PARAGRAPH = "paragraph"
        private const val SECTION = "section"
        private const val PAGE = "page"

        /**
         * JvmOverloads lets Java callers omit page, which then defaults to 0.
         */
        @JvmOverloads
        fun intent(context: Context, paragraph: Int, section: Int, page: Int = 0) =
            Intent(context, HighwayPageActivity::class.java).apply {
                putExtra(PARAGRAPH, paragraph)
                putExtra(SECTION, section)
                putExtra(PAGE, page)
            }

    }
}
