/*
 * Default header presenter: back and menu taps go to the Navigator, and the lifecycle callbacks
 * stay empty.
 */
package com.midenia.refactoring.presentation.main.header

import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.base.BasePresenterImpl

open class HeaderPresenter(val navigator: Navigator) : BasePresenterImpl(), HeaderContract.Presenter {

    override fun onBackButtonClicked() = navigator.back()

    override fun onMenuButtonClicked() = navigator.showMenu()
}
