/*
 * Question search: the presenter takes text changes, one filter button per QuestionResultType and
 * result taps by position; the view lists matching questions, marks the active filter and opens
 * the results at a position.
 */
package com.midenia.refactoring.presentation.main.search

import com.midenia.refactoring.presentation.main.header.HeaderContract
import com.midenia.theorytest.model.Question

interface SearchContract {

    interface View : HeaderContract.View {
        fun showSearchResults(questions: List<Question>)
        fun setButtonQuestionResultTypeState(questionResultType: QuestionResultType)
        fun showQuestionsResults(questions: List<Question>, position: Int)
    }

    interface Presenter : HeaderContract.Presenter {
        fun onSearchTextChanged(text: String)
        fun onButtonAllClick()
        fun onButtonCorrectClick()
        fun onButtonWrongClick()
        fun onButtonFlaggedClick()
        fun onQuestionClick(position: Int)
    }
}
