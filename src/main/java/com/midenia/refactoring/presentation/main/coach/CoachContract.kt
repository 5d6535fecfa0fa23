/*
 * Coach screen: the presenter gives the view the coach progress percent to display.
 */
package com.midenia.refactoring.presentation.main.coach

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface CoachContract {
    interface View : HeaderContract.View {
        fun showCoachResult(percent: Int)
    }

    interface Presenter : HeaderContract.Presenter
}
