/*
 * Header presenter for the in-app purchase screen. It sends the unlock click to the share screen
 * and, after the success message, refreshes the menu and then goes back.
 */
package com.midenia.refactoring.presentation.main.inapppurchase

import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

class InAppPurchasePresenter(navigator: Navigator): HeaderPresenter(navigator),
    InAppPurchaseContract.Presenter {
    override fun onUnlockExtraTopicsClick() {
        navigator.showShareFragment()
    }

    override fun onSuccessMessageWasShowed() {
        navigator.updateMenu()
        navigator.back()
    }
}
