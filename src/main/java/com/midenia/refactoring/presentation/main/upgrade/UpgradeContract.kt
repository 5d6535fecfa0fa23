/*
 * Defines the contract between the upgrade screen's presenter and view, both extending the header
 * contract. The presenter takes user clicks and purchase activity results. The view shows prices,
 * a wait screen, and the outcome messages for purchase, restoration and consumption.
 */
package com.midenia.refactoring.presentation.main.upgrade

import android.app.PendingIntent
import android.content.Intent
import com.midenia.refactoring.data.purchase.ProductInfo
import com.midenia.refactoring.presentation.main.header.HeaderContract

interface UpgradeContract {
    interface Presenter : HeaderContract.Presenter {
        fun onConsumeClick()
        fun onUnlockFreeContentClick()
        fun onRestoreClick()
        fun onBuyTopicsClick()
        /**
         * Receives the activity result of the PendingIntent launched through startBuyIntent.
         */
        fun onBuyIntentResult(requestCode: Int, resultCode: Int, data: Intent)
        /**
         * Lets the presenter know that the success message has been displayed.
         */
        fun onSuccessMessageWasShowed()
    }

    interface View : HeaderContract.View {
        fun startBuyIntent(intent: PendingIntent)
        fun showSuccessfulPurchaseMessage()
        fun showEmptyRestorationMessage()
        fun showSuccessRestorationMessage()
        fun showFailedRestorationMessage()
        fun showProductsWasConsumedMessage(result: Int)
        fun setWaitScreen(isShown: Boolean)
        fun showPurchasePrice(info: ProductInfo)
        fun showPurchaseError()
    }
}
