/*
 * Splash screen contract: the view shows a start button, and the presenter receives its click.
 */
package com.midenia.refactoring.presentation.launch.splash

import com.midenia.refactoring.presentation.base.BasePresenter
import com.midenia.refactoring.presentation.base.BaseView

interface SplashContract {
    interface View : BaseView {
        fun showStartButton()
    }

    interface Presenter : BasePresenter {
        fun onStartButtonClicked()
    }
}
