/*
 * The results screen's contract: a view adding nothing to BaseView, and a presenter taking back
 * and help taps.
 */
package com.midenia.refactoring.presentation.test.results

import com.midenia.refactoring.presentation.base.BasePresenter
import com.midenia.refactoring.presentation.base.BaseView

interface QuestionsResultsContract {

    interface View : BaseView

    interface Presenter : BasePresenter {
        fun onBackClick()
        fun onHelpClick()
    }
}
