/*
 * Fragment for the questions results screen. newInstance stores a test id in the arguments bundle,
 * and createPresenter reads it back to build a QuestionsResultsPresenter with the app module's
 * test repository and the supplied navigator. The fragment inflates its layout, then connects the
 * header view's left and right buttons to the presenter's back and help handlers.
 */
package com.midenia.refactoring.presentation.test.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.test.BaseTestFragment
import com.midenia.refactoring.presentation.test.TestNavigator
import com.midenia.refactoring.presentation.test.view.TestHeaderView

class QuestionsResultsFragment : BaseTestFragment<QuestionsResultsContract.Presenter>(), QuestionsResultsContract.View {

    override fun createPresenter(navigator: TestNavigator): QuestionsResultsContract.Presenter {
        // A fragment created without arguments, or without this key, falls back to test id 0.
        val testId = arguments?.getInt(testIdKey) ?: 0
        return QuestionsResultsPresenter(
                testId = testId,
                testRepository = appModule.testRepository,
                navigator = navigator
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_questions_results, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TestHeaderView>(com.midenia.theorytest.R.id.headerView)
                .leftButtonListener = { presenter.onBackClick() }
        view.findViewById<TestHeaderView>(com.midenia.theorytest.R.id.headerView)
                .rightButtonListener = { presenter.onHelpClick() }
    }

    companion object {
        /**
         * newInstance writes under this key and createPresenter reads under it, so both must use
         * the same string.
         */
        private val testIdKey = "testIdKey"
        fun newInstance(testId: Int): QuestionsResultsFragment {
            val args = Bundle()
            args.putInt(testIdKey, testId)
            val fragment  = QuestionsResultsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
