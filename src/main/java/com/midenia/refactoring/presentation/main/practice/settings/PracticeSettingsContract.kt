/*
 * Practice settings: the view shows progress, the number of questions for each practice type, the
 * selected Type and a series of intro steps, and starts a test with the chosen questions; the
 * presenter takes the start tap, one tap per Type and the intro's close.
 */
package com.midenia.refactoring.presentation.main.practice.settings

import com.midenia.refactoring.interactor.practice.settings.model.Type
import com.midenia.refactoring.presentation.main.header.HeaderContract

interface PracticeSettingsContract {

    interface View : HeaderContract.View {
        fun setProgressView(isVisible: Boolean)
        fun setNumberOfAvailableQuestions(all: Int, wrong: Int, new: Int, wrongNew: Int)
        fun setType(type: Type)
        fun showIntroStart()
        fun showIntroQuestionsTypeSelection()
        fun showIntroAutoMove()
        fun showIntroTestStart()
        fun closeIntro()
        fun startTest(questions: List<String>)
    }

    interface Presenter : HeaderContract.Presenter {
        fun onStartButtonClicked()
        fun onAllClick()
        fun onWrongClick()
        fun onNewClick()
        fun onNewWrongClick()
        fun onIntroClosed()
    }
}
