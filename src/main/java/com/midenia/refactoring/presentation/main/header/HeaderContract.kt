package com.midenia.refactoring.presentation.main.header

import com.midenia.refactoring.presentation.base.BasePresenter
import com.midenia.refactoring.presentation.base.BaseView

/**
 * A screen under the common header: title, menu, back and action buttons.
 */
interface HeaderContract {
    interface View : BaseView

    interface Presenter : BasePresenter {
        fun onBackButtonClicked()
        fun onMenuButtonClicked()
    }
}
