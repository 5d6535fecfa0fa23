/*
 * Paged highway reader outside the header contract: the view shows pages, updates its header and
 * moves one page back or forward; the presenter takes resume, pause, next, previous, back and
 * page-opened events.
 */
package com.midenia.refactoring.presentation.main.highway.page

import com.midenia.refactoring.presentation.main.highway.page.model.HeaderModel
import com.midenia.refactoring.presentation.main.highway.page.model.PagesModel

interface HighwayPageContract {
    interface View {
        fun showPages(model: PagesModel)
        fun updateHeader(header: HeaderModel)
        fun showPrevPage()
        fun showNextPage()
    }

    interface Presenter {
        fun onResume()
        fun onPause()
        fun onNextClick()
        fun onPrevClick()
        fun onBackClick()
        fun onPageOpened(position: Int)
    }
}
