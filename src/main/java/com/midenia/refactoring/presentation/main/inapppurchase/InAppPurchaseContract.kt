/*
 * Contract for the in-app purchase screen: both roles extend the header contract, and the
 * presenter adds unlock-click and success-message callbacks.
 */
package com.midenia.refactoring.presentation.main.inapppurchase

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface InAppPurchaseContract {
    interface View : HeaderContract.View {

    }

    interface Presenter : HeaderContract.Presenter {
        fun onUnlockExtraTopicsClick()
        fun onSuccessMessageWasShowed()
    }
}
