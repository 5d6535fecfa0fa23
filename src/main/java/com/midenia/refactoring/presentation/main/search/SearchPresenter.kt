/*
 * Runs the question search: it holds the current search text, the active result filter and the
 * latest result list, and each text or filter change starts a new search. A search maps the
 * repository's question list through a text match and a result-type check, switches to the Android
 * main thread and hands the list to the view. The list is also kept so later clicks index the same
 * list that is on screen. Subscriptions are collected in one CompositeDisposable that is cleared
 * on pause.
 */
package com.midenia.refactoring.presentation.main.search

import com.midenia.refactoring.data.questions.QuestionsRepository
import com.midenia.refactoring.data.test.TestRepository
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter
import com.midenia.refactoring.utils.plusAssign
import com.midenia.theorytest.model.Question
import com.midenia.theorytest.statistics.StatisticsService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class SearchPresenter(val view: SearchContract.View,
                      navigator: Navigator,
                      val questionsRepository: QuestionsRepository,
                      val statisticsService: StatisticsService,
                      val testRepository: TestRepository) : HeaderPresenter(navigator), SearchContract.Presenter {

    private var questionResultType: QuestionResultType = All
    private var searchText = ""
    /**
     * The last list sent to the view; onQuestionClick reads positions from it.
     */
    private var searchResults = emptyList<Question>()
    private val disposable = CompositeDisposable()

    override fun onPause() {
        super.onPause()
        // clear() disposes pending searches so no results reach the view after pause, and it keeps
        // the container usable for searches started later.
        disposable.clear()
    }

    override fun onSearchTextChanged(text: String) {
        searchText = text
        searchAndShowResults(text, questionResultType)
    }

    override fun onButtonAllClick() {
        onQuestionResultTypeChanged(searchText, All)
    }

    override fun onButtonCorrectClick() {
        onQuestionResultTypeChanged(searchText, Correct)
    }

    override fun onButtonWrongClick() {
        onQuestionResultTypeChanged(searchText, Wrong)
    }

    override fun onButtonFlaggedClick() {
        onQuestionResultTypeChanged(searchText, Flagged)
    }

    override fun onQuestionClick(position: Int) {
        // Rejects positions past the results, such as the list footer: with 3 results the footer
        // is position 3, and 3 <= 3 returns.
        if (searchResults.size <= position)
            return

        view.showQuestionsResults(searchResults, position)
    }

    private fun searchAndShowResults(text: String, resultType: QuestionResultType) {
        // The list is stored before the view gets it, so the positions on screen match
        // searchResults.
        disposable += search(text, resultType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    searchResults = it
                    view.showSearchResults(it)
                }
    }

    private fun search(text: String, resultType: QuestionResultType): Single<List<Question>> {
        return questionsRepository.getQuestions().map {
            it.filter { question -> questionHasText(text, question) && filterQuestionByResultType(question, resultType) }
        }
    }

    private fun questionHasText(text: String, question: Question): Boolean {
        // Both sides are lowercased, so matching ignores case; an empty text matches every
        // question.
        val lowerText = text.toLowerCase()
        return question.text.toLowerCase().contains(lowerText)
                || question.answers.any { it.text.toLowerCase().contains(lowerText) }
    }

    private fun filterQuestionByResultType(question: Question, resultType: QuestionResultType) : Boolean {
        // A stored result of 0 counts as unattempted, a positive one as correct and a negative one
        // as wrong; flagging is checked separately, and All or any other type lets every question
        // through.
        val questionResult = statisticsService.getQuestionResult(question.identifier)
        return when (resultType) {
            Unattempted -> questionResult == 0
            Correct -> questionResult > 0
            Wrong -> questionResult < 0
            Flagged -> statisticsService.isFlagged(question.identifier)
            else -> true
        }
    }

    private fun onQuestionResultTypeChanged(searchText: String, newType: QuestionResultType) {
        // Clicking the filter that is already active does nothing: no button update and no new
        // search.
        if (questionResultType == newType)
            return

        questionResultType = newType
        view.setButtonQuestionResultTypeState(questionResultType)
        searchAndShowResults(searchText, questionResultType)
    }
}
