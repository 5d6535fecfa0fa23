/*
 * Presenter for the results screen, holding the test id, repository and navigator it is
 * constructed with. A back click is passed straight to navigator.back().
 */
package com.midenia.refactoring.presentation.test.results

import com.midenia.refactoring.data.test.TestRepository
import com.midenia.refactoring.presentation.test.BaseTestPresenter
import com.midenia.refactoring.presentation.test.TestNavigator

class QuestionsResultsPresenter(
        private val testId: Int,
        private val testRepository: TestRepository,
        private val navigator: TestNavigator)
    : BaseTestPresenter(), QuestionsResultsContract.Presenter {

    // Public methods
    override fun onBackClick() = navigator.back()
    override fun onHelpClick() {
    }

}
